package com.google.android.youtube.core.async;

import android.app.Activity;
import android.os.Looper;

/** Forwards both calls to the target on the activity's UI thread. */
public class ActivityCallback<R, E> implements Callback<R, E> {

  private final Activity activity;
  private final Callback<R, E> target;

  public ActivityCallback(Activity activity, Callback<R, E> target) {
    this.activity = activity;
    this.target = target;
  }

  @Override
  public void onResponse(final R request, final E response) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onResponse(request, response);
      }
    });
  }

  @Override
  public void onError(final R request, final Exception exception) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onError(request, exception);
      }
    });
  }

  private void runOnUiThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      activity.runOnUiThread(runnable);
    }
  }
}
