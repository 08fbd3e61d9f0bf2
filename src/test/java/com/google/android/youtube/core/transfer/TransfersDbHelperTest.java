/*
 * Stores a transfer whose input extras hold a Bitmap, updates it, closes the store, and reopens it
 * by name. restore then delivers the stored list to a main-looper Handler as message.obj, and the
 * test pumps the looper until the list arrives. The restored transfer must carry the updated
 * status and byte counts and a thumbnail of the same dimensions.
 */
package com.google.android.youtube.core.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The stored queue keeps a thumbnail Bitmap extra, which is stored as PNG bytes. */
@RunWith(RobolectricTestRunner.class)
public class TransfersDbHelperTest {

  @Test
  public void storedTransferComesBackWithItsThumbnail() throws Exception {
    TransfersDbHelper store =
        TransfersDbHelper.getInstance(RuntimeEnvironment.getApplication(), "test.db");
    Bundle input = new Bundle();
    input.putString("upload_title", "a.mp4");
    input.putParcelable("upload_file_thumbnail", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
    store.insert(new Transfer("/sdcard/a.mp4", "http://u/1", Transfer.Status.RUNNING, 0, 0,
        input, new Bundle()));
    // The update reuses the same file path, and the single restored row below carries the updated
    // values, not the inserted ones.
    store.update(new Transfer("/sdcard/a.mp4", "http://u/1", Transfer.Status.FAILED, 5, 10,
        input, new Bundle()));
    // The store is closed before being reopened, so restore reads what was written.
    store.close();

    final List<Transfer> restored = new ArrayList<Transfer>();
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
        // restore hands the list over as the message's obj, cast here to a list of transfers.
        restored.addAll((List<Transfer>) message.obj);
      }
    };
    TransfersDbHelper.getInstance(RuntimeEnvironment.getApplication(), "test.db")
        .restore(handler, 1);
    // Gives restore about 5 s to post its result, idling the main looper each round so the handler
    // runs.
    for (int i = 0; i < 500 && restored.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Exactly one row: the update replaced the inserted transfer rather than adding a second one.
    assertEquals(1, restored.size());
    Transfer transfer = restored.get(0);
    assertEquals(Transfer.Status.FAILED, transfer.status);
    assertEquals(5, transfer.bytesTransfered);
    assertEquals(10, transfer.bytesTotal);
    assertEquals("a.mp4", transfer.inputExtras.getString("upload_title"));
    Bitmap thumbnail = transfer.inputExtras.getParcelable("upload_file_thumbnail");
    // Dimensions are compared because the Bitmap comes back as a new object built from the stored
    // bytes.
    assertEquals(8, thumbnail.getWidth());
    assertEquals(6, thumbnail.getHeight());
  }
}
