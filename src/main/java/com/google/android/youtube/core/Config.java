package com.google.android.youtube.core;

/**
 * The app's fixed settings, reached through {@link BaseApplication#getConfig()}.
 */
public class Config {

  /** Whether the player downloads the stream into a file by ranges instead of streaming it. */
  public boolean enableAwfulPlayer() {
    return false;
  }

  /**
   * Sampling weight of the playback statistics pings, in tenths (0 = never, 10 = always). Views
   * are counted through these pings when it is 10 and {@link #getNoCountingStreamParameter()} is
   * not empty.
   */
  public int getVssSamplingWeight() {
    return 10;
  }

  /** Name of the stream URL parameter that tells the media server not to count the view. */
  public String getNoCountingStreamParameter() {
    return "nocount";
  }

  /** Buffered time ahead below which the file-backed player pauses to buffer; > 0. */
  public int getAwfulPlayerBufferLowMillis() {
    return 3000;
  }

  /** Buffered time ahead at which the file-backed player resumes playing; > 0. */
  public int getAwfulPlayerBufferFullMillis() {
    return 15000;
  }
}
