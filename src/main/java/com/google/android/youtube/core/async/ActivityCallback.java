/*
 * Wraps a Callback so that results coming from worker threads, such as those of AsyncRequester,
 * reach the target on the activity's UI thread.
 */
package com.google.android.youtube.core.async;

import android.app.Activity;

/** Forwards both calls to the target on the activity's UI thread (inline when already on it). */
public class ActivityCallback<R, E> implements Callback<R, E> {

  private final Activity activity;
  private final Callback<R, E> target;

  public ActivityCallback(Activity activity, Callback<R, E> target) {
    this.activity = activity;
    this.target = target;
  }

  @Override
  public void onResponse(final R request, final E response) {
    // The request and the result are captured as finals so the Runnable can pass them on
    // unchanged.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onResponse(request, response);
      }
    });
  }

  @Override
  public void onError(final R request, final Exception exception) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onError(request, exception);
      }
    });
  }
}
