/*
 * Draws a button with no background whose text gets a glow while focused, selected or pressed. The
 * glow comes from drawing the text five times with blur masks of growing radius, then drawing a
 * plain white copy of the text on top.
 */
package com.google.android.youtube.app.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.youtube.R;

public final class GlowingButton extends Button {

  /**
   * Radii are 2i+1 for i from 0 to 4, giving 1, 3, 5, 7 and 9; SOLID keeps the glyph opaque and
   * blurs only outside it.
   */
  private static final BlurMaskFilter[] BLUR_FILTERS;
  static {
    BLUR_FILTERS = new BlurMaskFilter[5];
    for (int i = 0; i < BLUR_FILTERS.length; i++) {
      int range = 2 * i + 1;
      BLUR_FILTERS[i] = new BlurMaskFilter(range, BlurMaskFilter.Blur.SOLID);
    }
  }

  private final Paint paint = new Paint();
  private final Rect clip = new Rect();

  public GlowingButton(Context context) {
    super(context);
    init(context);
  }

  public GlowingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    setTextColor(context.getResources().getColorStateList(R.color.header_text));
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.LEFT);

    setBackgroundDrawable(null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // super.onDraw has already drawn the normal text; the glow and the white text are drawn over
    // it only in these states.
    if (isFocused() || isSelected() || isPressed()) {
      String text = getText().toString();
      canvas.getClipBounds(clip);
      paint.setTextSize(getTextSize());

      // First draw the glow background
      paint.setColor(0xFFC14242);
      // Uses the same left offset and baseline as the button's own text, so the overlay lines up
      // with it.
      int x = clip.left + getTotalPaddingLeft();
      int y = getBaseline();
      for (BlurMaskFilter blurFilter : BLUR_FILTERS) {
        paint.setMaskFilter(blurFilter);
        canvas.drawText(text, x, y, paint);
      }

      // Now draw the normal text
      paint.setMaskFilter(null);
      paint.setColor(Color.WHITE);
      canvas.drawText(text, x, y, paint);
    }
  }

}
