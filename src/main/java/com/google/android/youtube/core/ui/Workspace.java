/*
 * Static helpers that look up a workspace and its tab row in an activity's layout, link them and
 * choose the first screen to show.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The workspace used by the screens, with the ways to attach it to its {@link TabRow}.
 */
public class Workspace extends AbstractWorkspace {

  public Workspace(Context context) {
    super(context);
  }

  public Workspace(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Attaches the workspace and tab row with these ids, and shows the child with the view id
   * {@code selectedTabId}, or the first one when it is 0 or no child.
   */
  public static Workspace attachToTabRow(Activity activity, int workspaceId, int tabRowId,
      int selectedTabId) {
    // Both ids must name a Workspace and a TabRow; any other view type fails the cast.
    Workspace workspace = (Workspace) activity.findViewById(workspaceId);
    attachToTabRow(activity, workspace, (TabRow) activity.findViewById(tabRowId));
    View selected = selectedTabId == 0 ? null : workspace.findViewById(selectedTabId);
    // findViewById also finds deeper descendants, for which indexOfChild returns -1, and Math.max
    // turns that into 0. An id naming the third direct child shows screen 2.
    workspace.setCurrentScreen(selected == null ? 0 : Math.max(0, workspace.indexOfChild(selected)));
    return workspace;
  }

  public static Workspace attachToTabRow(Activity activity, Workspace workspace, TabRow tabRow) {
    workspace.setTabRow(tabRow);
    return workspace;
  }

}
