/*
 * Builds a horizontal list-item row in code: a framed thumbnail on the left, with a hidden anchor
 * view stacked over it, and a vertically centred text label beside it. The constructor reads the
 * StackButton styleable attributes once, for the placeholder image, the text padding and the text
 * size, and then recycles them. The thumbnail setters pick a scale type by source: bitmaps are
 * cropped to fill the fixed thumbnail box, while resource images, including the placeholder, are
 * centred without scaling. Callers fetch the anchor view to place a contextual menu over the
 * thumbnail.
 */
package com.google.android.youtube.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.R;

/**
 * This widget is the conventional way of display a list item with a thumbnail.
 */
public class StackButton extends LinearLayout {

  private final TextView textView;
  private final ImageView thumbnailView;
  private final int missingThumbnailResId;

  private final View contextualMenuAnchorView;

  /**
   * defStyle is not forwarded, so all setup runs through the two-argument constructor.
   */
  public StackButton(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs);
  }

  public StackButton(Context context) {
    // With null attrs every styleable lookup falls back to its default: ic_no_thumb, 5 px padding
    // and no explicit text size.
    this(context, null);
  }

  public StackButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StackButton);

    Resources resources = context.getResources();

    // Read here and used later by setThumbnailMissing; ic_no_thumb applies when the attribute is
    // absent.
    missingThumbnailResId = a.getResourceId(R.styleable.StackButton_missingThumbnail,
        R.drawable.ic_no_thumb);

    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.setBackgroundResource(R.drawable.bg_stack_normal);
    addView(frameLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
    // The thumbnail and the anchor both get this same pixel size, so in the FrameLayout the anchor
    // exactly covers the thumbnail.
    int thumbnailWidth =
        resources.getDimensionPixelSize(R.dimen.thumbnail_width);
    int thumbnailHeight =
        resources.getDimensionPixelSize(R.dimen.thumbnail_height);
    thumbnailView = new ImageView(context);
    frameLayout.addView(thumbnailView, new FrameLayout.LayoutParams(thumbnailWidth,
        thumbnailHeight));

    // The anchor starts GONE, and nothing here makes it visible; it is only handed out through
    // getContextualMenuAnchor.
    contextualMenuAnchorView = new ImageView(context);
    contextualMenuAnchorView.setBackgroundResource(
        R.drawable.contextual_menu_anchor);
    contextualMenuAnchorView.setVisibility(View.GONE);
    frameLayout.addView(contextualMenuAnchorView, new FrameLayout.LayoutParams(thumbnailWidth,
        thumbnailHeight));

    textView = new TextView(context);
    int padding = a.getDimensionPixelSize(R.styleable.StackButton_textPadding, 5);
    textView.setPadding(padding, padding, padding, padding);
    textView.setTextColor(
        resources.getColorStateList(R.color.primary_text));
    textView.setGravity(Gravity.CENTER_VERTICAL);
    // -1 works as a sentinel, so the size is applied only for a positive pixel value (a 14 px
    // attribute gives setTextSize(PX, 14)); otherwise the TextView keeps its default size.
    int textSize = a.getDimensionPixelSize(R.styleable.StackButton_textSize, -1);
    if (textSize > 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.FILL_PARENT));
    // Recycled after the last attribute read, because the TypedArray must not be used once
    // recycled.
    a.recycle();
  }

  public void setThumbnail(Bitmap bitmap) {
    // CENTER_CROP scales the bitmap to fill the thumbnail box and crops the overflow.
    thumbnailView.setScaleType(ScaleType.CENTER_CROP);
    thumbnailView.setImageBitmap(bitmap);
  }

  public void setThumbnail(int resId) {
    thumbnailView.setScaleType(ScaleType.CENTER);
    thumbnailView.setImageResource(resId);
  }

  public void setThumbnailMissing() {
    thumbnailView.setScaleType(ScaleType.CENTER);
    thumbnailView.setImageResource(missingThumbnailResId);
  }

  public View getContextualMenuAnchor() {
    return contextualMenuAnchorView;
  }

  public void setText(String text) {
    textView.setText(text);
  }
}
