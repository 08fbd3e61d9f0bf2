/*
 * Gathers device helpers used by the application and screens; instances keep no state.
 */
package com.google.android.youtube.app;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

/**
 * Helpers that depend on the platform and device.
 */
public class YouTubePlatformUtil {

  /** Puts {@code text} on the clipboard. */
  public void copyToClipboard(Context context, String text) {
    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
  }

  /** Whether the display is large enough for 720p: its longer side has at least 1280 pixels. */
  public boolean screenMayPlay720P(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Orientation does not matter: 720x1280 and 1280x720 both give 1280 and pass, while 800x480
    // gives 800 and fails.
    return Math.max(metrics.widthPixels, metrics.heightPixels) >= 1280;
  }

  /** Refreshes the home-screen widget after the home feed changed; the app has no widget. */
  public void refreshWidget(Context context) {
  }

}
