/*
 * The abstract application base that core code sees. Subclasses must supply the UserAuthorizer.
 * The base supplies one Config and opens the "youtube" preferences file.
 */
package com.google.android.youtube.core;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.youtube.core.async.UserAuthorizer;

/** The core-level view of the application, used by code outside the app package. */
public abstract class BaseApplication extends Application {

  /**
   * Config only stores the application reference, and reads preferences on each call, so building
   * it during field initialization does not touch preferences.
   */
  private final Config config = new Config(this);

  public abstract UserAuthorizer getUserAuthorizer();

  public Config getConfig() {
    return config;
  }

  /** The "youtube" preferences file. */
  public SharedPreferences getPreferences() {
    // Looked up on every call rather than cached. This is the same file SettingsActivity and
    // PromoHelper use.
    return getSharedPreferences("youtube", MODE_PRIVATE);
  }
}
