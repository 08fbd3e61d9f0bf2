/*
 * A subtype of WatchInfoHelper whose constructor hands every argument to super in the same order,
 * storing and adding nothing.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.player.Director;
import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.plus1.PlusOneClient;

/** The phone watch page's info panel: WatchInfoHelper as it is. */
public class PanelledWatchInfoHelper extends WatchInfoHelper {

  public PanelledWatchInfoHelper(Activity activity, View parent, Analytics analytics,
      Navigation navigation, Director director, Requesters requesters,
      StatusHelper.OnRetryListener onRetryListener, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient) {
    // The argument order must match WatchInfoHelper's constructor, because nothing here reorders
    // or checks it.
    super(activity, parent, analytics, navigation, director, requesters, onRetryListener,
        userAuthorizer, plusOneClient);
  }
}
