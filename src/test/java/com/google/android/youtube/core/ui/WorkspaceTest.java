/*
 * Robolectric tests that build a LinearLayout holding a TabRow and a Workspace with three tagged
 * children. They check that Workspace.attachToTabRow fills the row with one tab per child,
 * labelled by the child's tag. They check that taps on tabs and children added or removed at run
 * time keep the row and the workspace in step. They also check that StatusHelper shows and hides a
 * panel's progress, message and retry views. setUp runs before each test, so every test starts
 * from a fresh activity and views that are not yet attached.
 */
package com.google.android.youtube.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Workspace tabs kept in step with the TabRow, and the panel status. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

  private Activity activity;
  private Workspace workspace;
  private TabRow tabRow;
  /**
   * Each reported selection is stored as "index method", so a test can compare the whole history
   * as one string.
   */
  private final List<String> selections = new ArrayList<String>();

  @Before
  public void setUp() {
    // setup() takes the activity through create, start and resume, so setContentView below
    // attaches the views to a running activity.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout root = new LinearLayout(activity);
    tabRow = new TabRow(activity);
    // attachToTabRow finds both views through the activity by these ids, so the ids must be set
    // before the views are added.
    tabRow.setId(R.id.tabrow);
    workspace = new Workspace(activity);
    workspace.setId(R.id.workspace);
    String[] labels = {"Uploads", "Playlists", "Subscriptions"};
    int[] ids = {R.id.uploads, R.id.playlists, R.id.subscriptions};
    for (int i = 0; i < labels.length; i++) {
      View child = new View(activity);
      child.setId(ids[i]);
      // The tag becomes the tab's label: child 2 tagged "Subscriptions" is read back as label(2).
      child.setTag(labels[i]);
      workspace.addView(child);
    }
    root.addView(tabRow);
    root.addView(workspace);
    activity.setContentView(root);
  }

  /**
   * Each child of the row is cast to TextView, so this only works while tabs are TextViews.
   */
  private String label(int i) {
    return ((TextView) tabRow.getChildAt(i)).getText().toString();
  }

  @Test
  public void tabsSwitchByTap() {
    // The last argument is the id of the child to show first; playlists is child 1, so index 1 is
    // selected and tab 1 is highlighted.
    Workspace attached = Workspace.attachToTabRow(activity, R.id.workspace, R.id.tabrow,
        R.id.playlists);
    assertEquals(workspace, attached);
    assertEquals(1, workspace.getSelectedTabIndex());
    assertEquals(3, tabRow.getChildCount());
    assertEquals("Subscriptions", label(2));
    assertTrue(tabRow.getChildAt(1).isSelected());

    workspace.setOnTabSelectedListener(new AbstractWorkspace.OnTabSelectedListener() {
      public void onTabSelected(int tabIndex, AbstractWorkspace.SelectionMethod method) {
        selections.add(tabIndex + " " + method);
      }
    });
    // performClick goes through the tab's click listener, so the listener sees this change with
    // method TAP.
    tabRow.getChildAt(2).performClick();
    assertEquals(2, workspace.getSelectedTabIndex());
    assertTrue(tabRow.getChildAt(2).isSelected());
    assertFalse(tabRow.getChildAt(1).isSelected());
    assertEquals("[2 TAP]", selections.toString());

    // Moves set by the screen itself are not reported, and only move the highlight with false.
    workspace.setCurrentScreen(0);
    // With false, only the highlight moves: the workspace stays on screen 0, and neither this move
    // nor setCurrentScreen adds to the selections.
    tabRow.focusTab(1, false);
    assertEquals(0, workspace.getSelectedTabIndex());
    assertEquals("[2 TAP]", selections.toString());
  }

  @Test
  public void tabRowFollowsChildrenAddedAtRunTime() {
    // Passing 0 as the child id leaves the first tab selected, as the next line checks.
    Workspace.attachToTabRow(activity, R.id.workspace, R.id.tabrow, 0);
    assertEquals(0, workspace.getSelectedTabIndex());
    View bio = new View(activity);
    bio.setTag("Artist");
    // The new child goes in at position 0, but the row only changes once updateTabRow runs: the
    // count goes from 3 to 4 and "Artist" becomes label 0.
    workspace.addView(bio, 0);
    workspace.updateTabRow();
    assertEquals(4, tabRow.getChildCount());
    assertEquals("Artist", label(0));
    workspace.removeView(bio);
    // After the child is removed, a second update is needed before the first label reads "Uploads"
    // again.
    workspace.updateTabRow();
    assertEquals("Uploads", label(0));
  }

  @Test
  public void statusCoversPanelAndRetries() {
    // The panel starts as an empty FrameLayout; createFromParent fills it with the progress bar,
    // message and retry views that are found by id below.
    FrameLayout panel = new FrameLayout(activity);
    // A one-element array lets the anonymous listener count its calls.
    final int[] retries = {0};
    StatusHelper status = StatusHelper.createFromParent(activity, panel,
        new StatusHelper.OnRetryListener() {
          public void onRetry() {
            retries[0]++;
          }
        });
    // init leaves the panel GONE until a message is set.
    status.init();
    assertEquals(View.GONE, panel.getVisibility());

    // With true, a loading message shows the progress bar and keeps the retry view hidden.
    status.setMessage(R.string.loading, true);
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals(View.VISIBLE, panel.findViewById(R.id.progressbar).getVisibility());
    assertEquals(View.GONE, panel.findViewById(R.id.retry).getVisibility());

    // The error text replaces the progress bar, and a click on the retry view reaches
    // OnRetryListener exactly once.
    status.setErrorMessage("Failed", true);
    assertEquals("Failed", ((TextView) panel.findViewById(R.id.message)).getText().toString());
    assertEquals(View.GONE, panel.findViewById(R.id.progressbar).getVisibility());
    panel.findViewById(R.id.retry).performClick();
    assertEquals(1, retries[0]);

    // hide collapses the whole panel back to GONE.
    status.hide();
    assertEquals(View.GONE, panel.getVisibility());
  }

}
