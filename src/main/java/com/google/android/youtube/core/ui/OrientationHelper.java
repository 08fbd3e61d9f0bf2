/*
 * Listens to the sensor's angle, and once that angle agrees with the orientation the activity was
 * locked to, unlocks rotation and disables itself.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * After the activity was forced into landscape or portrait, gives rotation back to the sensor once
 * the device is physically turned to match, then stops listening. {@link #enable()} starts it,
 * {@link #disable()} stops it.
 */
public class OrientationHelper extends OrientationEventListener {

  private final Activity activity;

  public OrientationHelper(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  @Override
  public void onOrientationChanged(int degrees) {
    // Reported when the device lies flat and no angle is known.
    if (degrees == ORIENTATION_UNKNOWN) {
      return;
    }
    // The bands leave gaps: 90 counts as landscape and 0 or 180 as portrait, while 45 or 130 is
    // neither, so nothing changes until the device is clearly turned.
    boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
    boolean portrait = degrees < 30 || degrees > 330 || (degrees > 150 && degrees < 210);
    int requested = activity.getRequestedOrientation();
    if ((requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && landscape)
        || (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && portrait)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      disable();
    }
  }

}
