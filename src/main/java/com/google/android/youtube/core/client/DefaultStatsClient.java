/*
 * Pings a uri by running a GET on the given executor through an HttpFetcher built from the
 * UriRewriter, and drops the body. The callback runs on the executor's thread and is keyed by the
 * uri as passed in, not the rewritten one. An IOException goes to onError; success goes to
 * onResponse with a null value.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.UriRewriter;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Sends stats pings as GET requests on the executor and ignores the body. The callback hears the
 * ping's original uri.
 */
public class DefaultStatsClient implements StatsClient {

  private final Executor executor;
  private final HttpFetcher fetcher;

  public DefaultStatsClient(Executor executor, UriRewriter uriRewriter) {
    this.executor = Preconditions.checkNotNull(executor);
    this.fetcher = new HttpFetcher(Preconditions.checkNotNull(uriRewriter));
  }

  public void ping(final Uri uri, final Callback<Uri, Void> callback) {
    executor.execute(new Runnable() {
      public void run() {
        try {
          fetcher.get(uri);
        } catch (IOException e) {
          callback.onError(uri, e);
          return;
        }
        // Reached only when get returned without throwing, so one ping never fires both onError
        // and onResponse.
        callback.onResponse(uri, null);
      }
    });
  }
}
