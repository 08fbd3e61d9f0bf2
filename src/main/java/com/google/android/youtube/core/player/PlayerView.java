/*
 * Holds the video SurfaceView centred in a layout that takes a 16:9 height from its width unless
 * its height is fixed exactly. setVideoSize stores the video's pixel size in volatile fields,
 * which the inner surface view reads when measured, shrinking one side to keep the video's own
 * ratio. The outer view decides the box and the inner one fits the picture inside it.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PlayerView extends RelativeLayout {

  /**
   * Width-to-height ratio used to size the outer view when its height is not fixed.
   */
  public static final float ASPECT_RATIO = 1.777f;

  private volatile int videoHeight;
  private volatile int videoWidth;

  private final InternalSurfaceView surfaceView;

  public PlayerView(Context context) {
    super(context);
    surfaceView = new InternalSurfaceView(context);
    init(context);
  }

  public PlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new InternalSurfaceView(context);
    init(context);
  }

  private void init(Context context) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(surfaceView, params);
  }

  public SurfaceView getSurfaceView() {
    return surfaceView;
  }

  public void setVideoSize(int width, int height) {
    // Nothing here requests a new layout; the new size is used at the next measure pass.
    this.videoWidth = width;
    this.videoHeight = height;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    if (heightMode == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      // Example: a width of 1280 gives (int)(1280 / 1.777) = 720 for the height, and both are then
      // passed on as exact sizes.
      int width = MeasureSpec.getSize(widthMeasureSpec);
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec((int) (width / ASPECT_RATIO), MeasureSpec.EXACTLY));
    }
  }

  private class InternalSurfaceView extends SurfaceView {

    public InternalSurfaceView(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // getDefaultSize returns the spec size for EXACTLY and AT_MOST specs and the video size only
      // for UNSPECIFIED.
      int width = getDefaultSize(videoWidth, widthMeasureSpec);
      int height = getDefaultSize(videoHeight, heightMeasureSpec);
      // Without a known video size the surface simply takes the space it is given.
      if ((videoWidth > 0) && (videoHeight > 0)) {

        // relative difference between the video and the view aspect ratio
        float ratioDelta = (float) (videoWidth * height) / (videoHeight * width) - 1.0f;
        // Example: a 640x480 video in a 1280x720 box gives 640*720/(480*1280) - 1 = -0.25, so
        // width becomes 720*640/480 = 960 and the surface is 960x720; differences within 1% leave
        // the box untouched.
        if (ratioDelta > 0.01f) {
          height = width * videoHeight / videoWidth;
        } else if (ratioDelta < -0.01f) {
          width = height * videoWidth / videoHeight;
        }
      }
      setMeasuredDimension(width, height);
    }
  }

}
