/*
 * Draws one line of subtitle text over the video, pinned to the bottom centre of a RelativeLayout
 * parent. Its text size follows the measured width and the display density, with a floor, and is
 * then scaled by the font size level set by SubtitleHelper. setSubtitle shows the overlay with new
 * text and hide makes it invisible; the text view is rebuilt when the size must shrink.
 */
package com.google.android.youtube.core.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SubtitleOverlay extends FrameLayout {

  public static final int DEFAULT_FONT_SIZE_LEVEL = 2;
  public static final int MAX_FONT_SIZE_LEVEL = 4;

  private final Activity activity;
  private TextView textView;
  /**
   * Levels run up to MAX_FONT_SIZE_LEVEL, and each step above or below DEFAULT_FONT_SIZE_LEVEL
   * scales the text by 1.4.
   */
  private int fontSizeLevel = DEFAULT_FONT_SIZE_LEVEL;

  public SubtitleOverlay(Activity activity) {
    super(activity);
    this.activity = activity;
    setFontSizeLevel(DEFAULT_FONT_SIZE_LEVEL);
    textView = createTextView(null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // This margin is given in raw pixels, not scaled for density.
    params.bottomMargin = 32;
    setLayoutParams(params);
    hide();
  }

  /**
   * Assigns the new view to the textView field as well as returning it, and attaches it to this
   * overlay.
   */
  private TextView createTextView(CharSequence text) {
    textView = new TextView(getContext());
    textView.setBackgroundColor(0x88000000);
    textView.setTextColor(Color.WHITE);
    textView.setIncludeFontPadding(false);
    textView.setPadding(4, 4, 4, 4);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setText(text);
    addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return textView;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = getMeasuredWidth();
    float density = metrics.density;
    // Example: a width of 1280 at density 2 gives 0.028125 * 1280 / 2 = 18; level 4 then gives 18
    // * 1.4^2 = 35.28, and any base under 13 is raised to 13 before scaling.
    float subtitleTextSize = 0.028125f * width / density;
    if (subtitleTextSize < 13.0f) {
      subtitleTextSize = 13.0f;
    }
    subtitleTextSize =
        subtitleTextSize * (float) Math.pow(1.4f, fontSizeLevel - DEFAULT_FONT_SIZE_LEVEL);
    // setTextSize takes scaled pixels while getTextSize gives pixels, so both are compared in
    // pixels.
    if ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize,
        getResources().getDisplayMetrics()) < (int) textView.getTextSize()) {
      // recreate the text view when the text size shrinks
      removeView(textView);
      // The argument is read from the old view before the call replaces the field, so the current
      // text carries over.
      textView = createTextView(textView.getText());
    }
    textView.setTextSize(subtitleTextSize);
    // The child is measured again so its height reflects the new text size.
    measureChild(textView, widthMeasureSpec, heightMeasureSpec);
  }

  public void setSubtitle(String subtitle) {
    textView.setText(subtitle);
    setVisibility(View.VISIBLE);
  }

  public void hide() {
    setVisibility(View.INVISIBLE);
  }

  public void setFontSizeLevel(int fontSizeLevel) {
    // Only stored; it takes effect at the next measure pass.
    this.fontSizeLevel = fontSizeLevel;
  }

}
