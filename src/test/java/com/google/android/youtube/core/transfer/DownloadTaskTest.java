/*
 * Runs DownloadTask synchronously against the StandIn server serving the stored ad file, and
 * records each listener callback as a string in call order. The tests check that writing starts at
 * the requested offset and leaves earlier bytes untouched, both with and without a range request
 * (the last constructor argument). They also check that a missing resource is a fatal error and
 * that cancelling before run stops after the size report.
 */
package com.google.android.youtube.core.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.youtube.core.player.StandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DownloadTask fills a part of a buffer file from the stand-in, as the file-backed player asks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

  /**
   * Holds callbacks in arrival order, so the assertions also check their sequence.
   */
  private final List<String> reports = new ArrayList<String>();
  /**
   * Keeps the last error so a test can inspect its fatal flag.
   */
  private TransferException error;

  private final TransferTask.Listener listener = new TransferTask.Listener() {
    public void onSize(String filePath, long bytesTotal) {
      reports.add("size " + bytesTotal);
    }

    public void onProgress(String filePath, long offset) {
      reports.add("at " + offset);
    }

    public void onCanceled(String filePath) {
      reports.add("canceled");
    }

    public void onCompleted(String filePath, Bundle outputExtras) {
      reports.add("completed");
    }

    public void onError(String filePath, TransferException e) {
      reports.add("error");
      error = e;
    }
  };

  @BeforeClass
  public static void startStandIn() throws Exception {
    StandIn.start();
  }

  @AfterClass
  public static void stopStandIn() {
    StandIn.stop();
  }

  private static String media(String path) {
    return StandIn.base("pubads.g.doubleclick.net") + path;
  }

  @Test
  public void downloadsFromAnOffsetIntoTheFileInPlace() throws Exception {
    byte[] source = Files.readAllBytes(Paths.get("stubs/data/pubads.g.doubleclick.net/media/ad1.mp4"));
    File buffer = File.createTempFile("awf-test", ".tmp");
    byte[] old = new byte[source.length];
    // Filling with 7s makes any overwrite of the region before the offset detectable.
    Arrays.fill(old, (byte) 7);
    Files.write(buffer.toPath(), old);

    // The write starts at 600 with a step of 256. Progress is reported at 600 + 256 - 1 = 855,
    // then 1111, and finally at 1305, the last byte, even though that step is short.
    new DownloadTask(media("/media/ad1.mp4"), buffer.getPath(), 600, 0, listener, 256, true, true).run();

    // The whole size first, then absolute offsets of the last byte written, every 256 bytes.
    assertEquals(List.of("size 1306", "at 855", "at 1111", "at 1305", "completed"), reports);
    byte[] result = Files.readAllBytes(buffer.toPath());
    // Bytes before the offset keep the 7s.
    assertArrayEquals(Arrays.copyOf(old, 600), Arrays.copyOf(result, 600));
    // Everything from the offset on matches the source file.
    assertArrayEquals(Arrays.copyOfRange(source, 600, source.length),
        Arrays.copyOfRange(result, 600, result.length));
    buffer.delete();
  }

  @Test
  public void withoutARangeRequestTheBytesBeforeTheOffsetAreSkipped() throws Exception {
    byte[] source = Files.readAllBytes(Paths.get("stubs/data/pubads.g.doubleclick.net/media/ad1.mp4"));
    File buffer = File.createTempFile("awf-test", ".tmp");
    // The size still reports the whole 1306 bytes. Progress starts at 1000 + 256 - 1 = 1255, and
    // the file's last byte 1305 closes it.
    new DownloadTask(media("/media/ad1.mp4"), buffer.getPath(), 1000, 0, listener, 256, true, false).run();
    assertEquals(List.of("size 1306", "at 1255", "at 1305", "completed"), reports);
    byte[] result = Files.readAllBytes(buffer.toPath());
    // Only the region from the offset on is compared, because the temp file started empty.
    assertArrayEquals(Arrays.copyOfRange(source, 1000, source.length),
        Arrays.copyOfRange(result, 1000, result.length));
    buffer.delete();
  }

  @Test
  public void missingResourceIsAFatalError() throws Exception {
    File buffer = File.createTempFile("awf-test", ".tmp");
    new DownloadTask(media("/media/none.mp4"), buffer.getPath(), 0, 0, listener, 256, true, true).run();
    // No size report comes before the error, so the failure is seen before any length is known.
    assertEquals(List.of("error"), reports);
    assertTrue(error.fatal);
    buffer.delete();
  }

  @Test
  public void canceledTaskStops() throws Exception {
    File buffer = File.createTempFile("awf-test", ".tmp");
    DownloadTask task =
        new DownloadTask(media("/media/ad1.mp4"), buffer.getPath(), 0, 0, listener, 256, true, true);
    // Cancelling before run still lets the size be reported, but no progress or completion
    // follows.
    task.cancel();
    task.run();
    assertEquals(List.of("size 1306", "canceled"), reports);
    buffer.delete();
  }
}
