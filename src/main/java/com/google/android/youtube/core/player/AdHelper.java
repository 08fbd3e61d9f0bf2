/*
 * Wraps the ads client so that each pre-roll request answers its caller exactly once, keyed by the
 * caller's video id. request builds a one-shot callback around the caller's callback and hands it
 * to AdsClient.requestAd along with the current HQ preference. A RuntimeException thrown
 * synchronously by that call is sent down the same one-shot path.
 */
package com.google.android.youtube.core.player;

import android.content.SharedPreferences;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.client.AdsClient;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests the pre-roll ad of a video. Each request calls back exactly once, with the video id it
 * was given: a null ad or an error both mean "play the video". The GData client is not needed:
 * the ad document names its media file itself. The clock and preferences are not needed either:
 * nothing is kept when an ad ends.
 */
public class AdHelper {

  private final AdsClient adsClient;
  /**
   * Read on each request() call, so a change applies to the next request and not to one already
   * sent.
   */
  private boolean preferHQ;

  public AdHelper(Clock clock, SharedPreferences preferences, AdsClient adsClient,
      GDataClient gdataClient) {
    this.adsClient = Preconditions.checkNotNull(adsClient);
  }

  public void setPreferHQ(boolean preferHQ) {
    this.preferHQ = preferHQ;
  }

  public void request(final String videoId, final Callback<String, VastAd> callback) {
    // Shared by both callback paths and the catch block. compareAndSet lets the first of them win,
    // so a client that answers and then throws, or answers twice, still reaches the caller once.
    final AtomicBoolean answered = new AtomicBoolean();
    Callback<String, VastAd> once = new Callback<String, VastAd>() {
      public void onResponse(String request, VastAd ad) {
        if (answered.compareAndSet(false, true)) {
          // Reports the id given to request() rather than the client's request argument.
          callback.onResponse(videoId, ad);
        }
      }

      public void onError(String request, Exception exception) {
        if (answered.compareAndSet(false, true)) {
          callback.onError(videoId, exception);
        }
      }
    };
    try {
      adsClient.requestAd(videoId, preferHQ, once);
    } catch (RuntimeException e) {
      L.w("ad request failed", e);
      // A client that throws before answering still produces exactly one onError for the caller.
      once.onError(videoId, e);
    }
  }

  public void onAdEnded() {
  }
}
