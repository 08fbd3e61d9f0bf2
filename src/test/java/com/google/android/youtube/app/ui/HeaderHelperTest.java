/*
 * Builds a HeaderHelper on a real activity showing the home layout, with a Navigation recorder
 * that logs every call as a string. The test checks that added buttons land directly in the header
 * view group, that they hide and show again, that the title text shows, and that tapping the
 * header's first child records exactly one toHome call.
 */
package com.google.android.youtube.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The header's buttons. */
@RunWith(RobolectricTestRunner.class)
public class HeaderHelperTest {

  /** Routes showDialog(id) to the dialogs the test registers. */
  public static class DialogActivity extends Activity {
    /**
     * Tests fill this by dialog id. ToolbarHelperTest also registers its dialog here.
     */
    final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

    @Override
    protected Dialog onCreateDialog(int id) {
      // SparseArray.get returns null for an id nobody registered, so showDialog with such an id
      // gets no dialog.
      return dialogs.get(id);
    }
  }

  private DialogActivity activity;
  private final List<String> navigated = new ArrayList<String>();
  private HeaderHelper header;

  @Before
  public void setUp() {
    // setup runs create, start and resume, so the window exists before the layout is replaced.
    activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
    // The home layout supplies the header and header_title views the helper works on.
    activity.setContentView(R.layout.home_activity);
    // Each Navigation call is added to navigated, e.g. "toHome" for a call without arguments.
    header = new HeaderHelper(activity, PagedHelpersTest.recorder(Navigation.class, navigated));
  }

  @Test
  public void headerShowsItsButtonsAndLogoGoesHome() {
    View search = header.addImageButton(R.drawable.search_drawable);
    Button upload = header.addTextButton(R.string.upload);
    assertEquals(activity.getString(R.string.upload), upload.getText().toString());
    assertEquals(View.VISIBLE, search.getVisibility());
    // Identity comparison checks that the button was added to the header view group itself, not
    // nested deeper.
    assertTrue(upload.getParent() == activity.findViewById(R.id.header));

    header.hideButton(upload);
    // hideButton uses GONE, so the button takes no space rather than just turning invisible.
    assertEquals(View.GONE, upload.getVisibility());
    header.setButtonVisibility(upload, true);
    assertEquals(View.VISIBLE, upload.getVisibility());

    header.setTitle("Videos");
    TextView title = (TextView) activity.findViewById(R.id.header_title);
    assertEquals("Videos", title.getText().toString());
    assertEquals(View.VISIBLE, title.getVisibility());

    ((android.view.ViewGroup) activity.findViewById(R.id.header)).getChildAt(0).performClick();
    assertEquals("[toHome]", navigated.toString());
  }

}
