/*
 * Leaves onAuthenticated to subclasses and handles the other two outcomes for them; the activity
 * supplies the context for the toast.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;

import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * Base of an action done once the user is signed in. A sign-in error is shown as a toast; a
 * declined sign-in does nothing.
 */
public abstract class DefaultAuthenticatee implements UserAuthorizer.Authenticatee {

  // Private, so that subclasses nested in other classes still see their enclosing activity.
  private final Activity activity;

  public DefaultAuthenticatee(Activity activity) {
    // A null activity fails here rather than later, when an error toast is needed.
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
  }

  public void onNotAuthenticated() {
  }

  public void onAuthenticationError(Exception exception) {
    L.e("Authentication error", exception);
    ErrorHelper.showToast(activity, exception);
  }

}
