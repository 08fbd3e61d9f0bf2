package com.google.android.youtube.app.froyo.phone;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.app.YouTubeApplication;

/**
 * The settings the app reads from its "youtube" preferences: high quality by default, the subtitle
 * size and the upload network policy; and clearing the search history.
 */
public class SettingsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getPreferenceManager().setSharedPreferencesName("youtube");
    addPreferencesFromResource(R.xml.settings);
    findPreference("clear_history").setOnPreferenceClickListener(
        new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
            ((YouTubeApplication) getApplication()).getRecentSuggestions().clearHistory();
            Toast.makeText(SettingsActivity.this, R.string.search_history_cleared,
                Toast.LENGTH_SHORT).show();
            return true;
          }
        });
  }
}
