/*
 * Opens a ToolbarHelper dialog registered under id 18 in DialogActivity and adds two items. The
 * toolbar is attached to two row views, each with its own target. Clicking a row shows the
 * toolbar; clicking an item then closes it and tells the listener the target of the row clicked
 * last, so each item click acts on the most recently opened row.
 */
package com.google.android.youtube.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.youtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A row's toolbar acts on the item it was opened for. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarHelperTest {

  @Test
  public void toolbarActsOnTheItemItWasOpenedFor() {
    HeaderHelperTest.DialogActivity activity =
        Robolectric.buildActivity(HeaderHelperTest.DialogActivity.class).setup().get();
    final ToolbarHelper<String> toolbar =
        new ToolbarHelper<String>(activity, 18, ToolbarHelper.Position.BELOW);
    activity.dialogs.put(18, toolbar.onCreateDialog());
    final View flag = toolbar.addItem(R.string.flag, R.drawable.flag_drawable);
    final View copy = toolbar.addItem(R.string.copy_url_button_text, R.drawable.copy_url_drawable);
    final List<String> acted = new ArrayList<String>();
    toolbar.setOnToolbarItemSelectedListener(new ToolbarHelper.OnToolbarItemSelectedListener<String>() {
      public boolean onToolbarItemSelected(View item, String target) {
        // Items are told apart by identity with the views addItem returned, then labelled with the
        // target, e.g. "flag video B".
        acted.add((item == flag ? "flag " : item == copy ? "copy " : "? ") + target);
        return true;
      }
    });

    View rowA = new View(activity);
    View rowB = new View(activity);
    toolbar.attachToView(rowA, "video A");
    toolbar.attachToView(rowB, "video B");

    rowB.performClick();
    // Calling onCreateDialog again is expected to give back the same dialog, which is what makes
    // these isShowing checks meaningful.
    assertTrue(toolbar.onCreateDialog().isShowing());
    flag.performClick();
    // Choosing an item dismisses the toolbar.
    assertFalse(toolbar.onCreateDialog().isShowing());

    rowA.performClick();
    // Opening from rowA after rowB switches the target, so the list ends with "copy video A".
    copy.performClick();
    assertEquals("[flag video B, copy video A]", acted.toString());
  }

}
