/*
 * Draws a playlist's stack thumbnail into a new bitmap the size of a thumbnail. It draws the stack
 * background, then up to three frames stepped right and upward, each holding one scaled bitmap.
 * blend does this for the loaded bitmaps, and generatePlaceholder does it with no bitmaps, giving
 * three empty frames.
 */
package com.google.android.youtube.app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.youtube.R;
import com.google.android.youtube.core.async.BitmapBlendRequester;

import java.util.List;

/**
 * Draws a playlist's "stack" thumbnail: up to three video thumbnails, offset from each other, on
 * the stack background. The placeholder is the same stack with empty frames.
 */
public class StackBitmapBlender implements BitmapBlendRequester.BitmapBlender {

  private static final int MAX_FRAMES = 3;

  private final Resources resources;

  public StackBitmapBlender(Resources resources) {
    this.resources = resources;
  }

  public Bitmap blend(List<Bitmap> bitmaps) {
    return draw(resources, bitmaps);
  }

  public static Bitmap generatePlaceholder(Resources resources) {
    return draw(resources, null);
  }

  private static Bitmap draw(Resources resources, List<Bitmap> bitmaps) {
    int width = resources.getDimensionPixelSize(R.dimen.thumbnail_width);
    int height = resources.getDimensionPixelSize(R.dimen.thumbnail_height);
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Drawable background = resources.getDrawable(R.drawable.bg_stack_normal);
    background.setBounds(0, 0, width, height);
    background.draw(canvas);

    // The step is a sixteenth of the width but at least one pixel. For example, with a 160×90
    // thumbnail the offset is 10, and each frame is 160−40=120 wide and 90−40=50 high.
    int offset = Math.max(1, width / 16);
    int frameWidth = width - offset * (MAX_FRAMES + 1);
    int frameHeight = height - offset * (MAX_FRAMES + 1);
    Paint framePaint = new Paint();
    framePaint.setColor(resources.getColor(R.color.stack_frame));
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // Placeholder mode always draws three frames. Blend mode draws one per bitmap up to three, so
    // an empty list leaves only the background.
    int count = bitmaps == null ? MAX_FRAMES : Math.min(MAX_FRAMES, bitmaps.size());
    // The first bitmap is drawn last, at the front: the lowest and leftmost frame.
    for (int i = count - 1; i >= 0; i--) {
      // In the 160×90 example, frame 0 sits at left 10, top 30, frame 1 at 20, 20, and frame 2 at
      // 30, 10. The last one ends at right 150 and bottom 60, inside the bitmap.
      int left = offset * (i + 1);
      int top = offset * (MAX_FRAMES - i);
      Rect frame = new Rect(left, top, left + frameWidth, top + frameHeight);
      canvas.drawRect(frame, framePaint);
      // A null entry leaves its frame as a plain colored rectangle. With a null source rectangle
      // the whole bitmap is scaled into the frame, filtered by bitmapPaint.
      if (bitmaps != null && bitmaps.get(i) != null) {
        canvas.drawBitmap(bitmaps.get(i), null, frame, bitmapPaint);
      }
    }
    return result;
  }

}
