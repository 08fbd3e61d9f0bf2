/*
 * Declares the two outcomes a Requester reports, each carrying the request it answers.
 */
package com.google.android.youtube.core.async;

/** Receives the outcome of a request: exactly one of the two methods, with the request given. */
public interface Callback<R, E> {

  void onResponse(R request, E response);

  void onError(R request, Exception exception);
}
