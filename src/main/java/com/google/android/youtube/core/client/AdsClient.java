/*
 * Declares the ad lookup, where the callback gets the video id it was asked for, with either the
 * parsed ad or the failure.
 */
package com.google.android.youtube.core.client;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.model.VastAd;

/** Pre-roll ads: fetches and parses the VAST document for a video from the ad server. */
public interface AdsClient {

  void requestAd(String videoId, boolean preferHq, Callback<String, VastAd> callback);
}
