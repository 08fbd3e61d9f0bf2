/*
 * Groups the high- and low-quality streams chosen for a video with a flag saying whether the
 * player may switch between them. The constructor stores all three as given and checks nothing.
 */
package com.google.android.youtube.core.model;

/**
 * The streams picked for a video: the high and low quality one. Either may be null when the video
 * has none of that quality.
 */
public final class VideoStreams {

  public final Stream hi;
  public final Stream lo;
  /** True when hi and lo differ, so the user can switch between them. */
  public final boolean supportsQualityToggle;

  public VideoStreams(Stream hi, Stream lo, boolean supportsQualityToggle) {
    this.hi = hi;
    this.lo = lo;
    this.supportsQualityToggle = supportsQualityToggle;
  }

  @Override
  public String toString() {
    return "VideoStreams[hi=" + hi + ", lo=" + lo + ", toggle=" + supportsQualityToggle + "]";
  }
}
