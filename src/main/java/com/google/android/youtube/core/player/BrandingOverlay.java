/*
 * Declares what the player needs from a branding overlay: a view to add to its layout, and calls
 * to show and hide it.
 */
package com.google.android.youtube.core.player;

import android.view.View;

/**
 * An optional overlay that brands the player, e.g. with a watermark.
 */
public interface BrandingOverlay {

  View getView();

  void show();

  void hide();
}
