/*
 * Defines the single asynchronous entry point that every requester in this package implements and
 * chains through.
 */
package com.google.android.youtube.core.async;

/**
 * Answers requests through a callback. Implementations call back with the same request object
 * they were given (callers compare requests by identity), also for cache hits and retries.
 */
public interface Requester<R, E> {

  void request(R request, Callback<R, E> callback);
}
