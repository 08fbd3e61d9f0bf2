/*
 * Holds the player and playback settings. Only enableAwfulPlayer reads the preferences, freshly on
 * each call, so a changed setting applies at the next call. The other methods return fixed values.
 */
package com.google.android.youtube.core;

/**
 * The app's settings, reached through {@link BaseApplication#getConfig()}: fixed values, and the
 * per-device ones read from the app's preferences.
 */
public class Config {

  private final BaseApplication application;

  public Config(BaseApplication application) {
    this.application = application;
  }

  /**
   * Whether the player downloads the stream into a file by ranges instead of streaming it; the
   * preference "enableAwfulPlayer", false by default.
   */
  public boolean enableAwfulPlayer() {
    // Because there is no caching, toggling the preference affects the next player that asks.
    return application.getPreferences().getBoolean("enableAwfulPlayer", false);
  }

  /**
   * Sampling weight of the playback statistics pings, in tenths (0 = never, 10 = always). Views
   * are counted through these pings when it is 10 and {@link #getNoCountingStreamParameter()} is
   * not empty.
   */
  public int getVssSamplingWeight() {
    // Always 10, so with the non-empty "nocount" parameter the condition in the comment above
    // holds.
    return 10;
  }

  /** Name of the stream URL parameter that tells the media server not to count the view. */
  public String getNoCountingStreamParameter() {
    return "nocount";
  }

  /** Buffered time ahead below which the file-backed player pauses to buffer; > 0. */
  public int getAwfulPlayerBufferLowMillis() {
    // With these values the player pauses when less than 3 s is buffered and resumes at 15 s, so
    // each refill gathers 12 s.
    return 3000;
  }

  /** Buffered time ahead at which the file-backed player resumes playing; > 0. */
  public int getAwfulPlayerBufferFullMillis() {
    return 15000;
  }
}
