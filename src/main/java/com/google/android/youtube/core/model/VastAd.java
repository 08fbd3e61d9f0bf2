/*
 * Carries one parsed ad as an immutable set of URIs: the media, where a tap leads, and the
 * tracking addresses for impression, the quartile points, completion and close. The Builder takes
 * each URI through its own fluent setter, and build hands itself to the private constructor, which
 * copies all nine. A setter left uncalled leaves its URI null. Nothing here checks the URIs or
 * sends any request.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

/**
 * A pre-roll ad from a VAST document. A null streamUri means there is no ad to play (its
 * impression is still pinged). Every ping URI may be null.
 */
public final class VastAd {

  /** The ad's MediaFile. */
  public final Uri streamUri;
  /** Where a tap on the ad leads (ClickThrough). */
  public final Uri clickthroughUri;
  /** Pinged when the ad is tapped (ClickTracking). */
  public final Uri clickthroughPingUri;
  public final Uri impressionUri;
  /**
   * The three quartile URIs stand for a quarter, half and three quarters of the ad played, as VAST
   * defines them. Each is only stored here.
   */
  public final Uri firstQuartilePingUri;
  public final Uri midpointPingUri;
  public final Uri thirdQuartilePingUri;
  public final Uri completePingUri;
  /**
   * Like every ping URI in this class, it is only held. Requesting it is left to the code that
   * reads the ad.
   */
  public final Uri closePingUri;

  private VastAd(Builder builder) {
    streamUri = builder.streamUri;
    clickthroughUri = builder.clickthroughUri;
    clickthroughPingUri = builder.clickthroughPingUri;
    impressionUri = builder.impressionUri;
    firstQuartilePingUri = builder.firstQuartilePingUri;
    midpointPingUri = builder.midpointPingUri;
    thirdQuartilePingUri = builder.thirdQuartilePingUri;
    completePingUri = builder.completePingUri;
    closePingUri = builder.closePingUri;
  }

  @Override
  public String toString() {
    // Only the stream, click-through and impression URIs are printed. The six tracking URIs are
    // left out of the text.
    return "VastAd[stream=" + streamUri + ", clickthrough=" + clickthroughUri + ", impression="
        + impressionUri + "]";
  }

  public static final class Builder {
    private Uri streamUri;
    private Uri clickthroughUri;
    private Uri clickthroughPingUri;
    private Uri impressionUri;
    private Uri firstQuartilePingUri;
    private Uri midpointPingUri;
    private Uri thirdQuartilePingUri;
    private Uri completePingUri;
    private Uri closePingUri;

    public Builder streamUri(Uri streamUri) {
      this.streamUri = streamUri;
      return this;
    }

    public Builder clickthroughUri(Uri clickthroughUri) {
      this.clickthroughUri = clickthroughUri;
      return this;
    }

    public Builder clickthroughPingUri(Uri clickthroughPingUri) {
      this.clickthroughPingUri = clickthroughPingUri;
      return this;
    }

    public Builder impressionUri(Uri impressionUri) {
      this.impressionUri = impressionUri;
      return this;
    }

    public Builder firstQuartilePingUri(Uri firstQuartilePingUri) {
      this.firstQuartilePingUri = firstQuartilePingUri;
      return this;
    }

    public Builder midpointPingUri(Uri midpointPingUri) {
      this.midpointPingUri = midpointPingUri;
      return this;
    }

    public Builder thirdQuartilePingUri(Uri thirdQuartilePingUri) {
      this.thirdQuartilePingUri = thirdQuartilePingUri;
      return this;
    }

    public Builder completePingUri(Uri completePingUri) {
      this.completePingUri = completePingUri;
      return this;
    }

    public Builder closePingUri(Uri closePingUri) {
      this.closePingUri = closePingUri;
      return this;
    }

    /**
     * Each call makes a new ad from the builder's current values, so the builder can be reused
     * without touching ads already built.
     */
    public VastAd build() {
      return new VastAd(this);
    }
  }
}
