/*
 * Shows each tip as a long toast the first time it is asked for. It remembers shown tips as
 * boolean flags in the "youtube" preferences, one key per tip. Each public method only names its
 * key and message and goes through maybeShow.
 */
package com.google.android.youtube.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.youtube.R;

/**
 * One-time tips, each shown as a toast at most once per install.
 */
public class PromoHelper {

  private final Context context;
  private final SharedPreferences preferences;

  public PromoHelper(Context context) {
    this.context = context;
    this.preferences = context.getSharedPreferences("youtube", Context.MODE_PRIVATE);
  }

  public void maybeShowMusicPromo() {
    maybeShow("promo_music", R.string.promo_music);
  }

  public void maybeShow3dPromo() {
    maybeShow("promo_3d", R.string.promo_3d);
  }

  public void maybeShowPlaylistPromo() {
    maybeShow("promo_playlist", R.string.promo_playlist);
  }

  public void maybeShowFullscreenPromo() {
    maybeShow("promo_fullscreen", R.string.promo_fullscreen);
  }

  public void maybeShowFullscreen3dPromo() {
    maybeShow("promo_fullscreen_3d", R.string.promo_fullscreen_3d);
  }

  public void maybeShowTabsPromo() {
    maybeShow("promo_tabs", R.string.promo_tabs);
  }

  private void maybeShow(String key, int messageId) {
    // For example, the first maybeShowTabsPromo finds no "promo_tabs" key, reads false, stores
    // true and shows the toast. Every later call, even after a restart, reads true and does
    // nothing. The flag is committed synchronously before the toast is shown.
    if (!preferences.getBoolean(key, false)) {
      preferences.edit().putBoolean(key, true).commit();
      Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }
  }

}
