/*
 * Turns a Requester into one that returns at once and does the work on an executor. Callbacks then
 * arrive on the executor's thread, so UI code wraps them in ActivityCallback.
 */
package com.google.android.youtube.core.async;

import java.util.concurrent.Executor;

/** Runs the target's requests on an executor; callbacks then arrive on executor threads. */
public final class AsyncRequester<R, E> implements Requester<R, E> {

  private final Executor executor;
  private final Requester<R, E> target;

  /**
   * Private, so create is the only way in; it lets the type arguments be inferred.
   */
  private AsyncRequester(Executor executor, Requester<R, E> target) {
    this.executor = executor;
    this.target = target;
  }

  public static <R, E> AsyncRequester<R, E> create(Executor executor, Requester<R, E> target) {
    return new AsyncRequester<R, E>(executor, target);
  }

  @Override
  public void request(final R request, final Callback<R, E> callback) {
    // The executor decides ordering and concurrency, so two requests may run at the same time or
    // out of order.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        target.request(request, callback);
      }
    });
  }
}
