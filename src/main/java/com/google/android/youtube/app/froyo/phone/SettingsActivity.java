/*
 * Shows the settings screen from the settings XML resource, keeping its values in the app's
 * "youtube" preferences file.
 */
package com.google.android.youtube.app.froyo.phone;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.youtube.R;

/**
 * The settings the app reads from its "youtube" preferences: high quality by default, the subtitle
 * size and the upload network policy.
 */
public class SettingsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before addPreferencesFromResource, so the preferences are read from and
    // written to "youtube", the file BaseApplication.getPreferences and PromoHelper also open.
    getPreferenceManager().setSharedPreferencesName("youtube");
    addPreferencesFromResource(R.xml.settings);
  }
}
