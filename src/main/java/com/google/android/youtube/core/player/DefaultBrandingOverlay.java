/*
 * Builds an ImageView from a drawable resource, pins it to the top-left corner and toggles its
 * visibility. The host adds getView() to its layout.
 */
package com.google.android.youtube.core.player;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A watermark in the top-left corner of the player. It starts hidden.
 */
public class DefaultBrandingOverlay implements BrandingOverlay {

  private final ImageView view;

  public DefaultBrandingOverlay(Activity activity, int drawableResId) {
    view = new ImageView(activity);
    view.setImageResource(drawableResId);
    // These alignment rules and margins only take effect when the parent is a RelativeLayout.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.leftMargin = 8;
    params.topMargin = 8;
    view.setLayoutParams(params);
    hide();
  }

  public View getView() {
    return view;
  }

  public void show() {
    view.setVisibility(View.VISIBLE);
  }

  public void hide() {
    // INVISIBLE keeps the watermark's space in the layout, so showing it again does not shift
    // other views.
    view.setVisibility(View.INVISIBLE);
  }
}
