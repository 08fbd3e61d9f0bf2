/*
 * The contract for pings; the callback is keyed by the pinged uri and carries no value.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.async.Callback;

/** Sends playback statistics pings: an asynchronous GET whose body is ignored. */
public interface StatsClient {

  void ping(Uri uri, Callback<Uri, Void> callback);
}
