/*
 * Extends the shared sign-up activity by looking up, on creation, a launch intent for the Google+
 * app package and keeping it in mLaunchPlusIntent.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * A signup activity for the Google+ application, allowing the user to start the Google+ app.
 */
public abstract class BasePlusOneAppSignupActivity extends BasePlusOneSignupActivity {
  private static final String TAG = "PlusOneActivity";

  private static final Intent DOWNLOAD_ES_INTENT = new Intent(
      Intent.ACTION_VIEW,
      Uri.parse("market://details?id=com.google.android.apps.plus"));

  private Intent mLaunchPlusIntent;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // Returns null when the package is not installed or has no launcher activity, which also
      // leaves the field null.
      mLaunchPlusIntent = getPackageManager().getLaunchIntentForPackage(
          "com.google.android.apps.plus");
    } catch (Exception e) {
      // Not-installed is logged at info level and any other exception at error level; neither is
      // rethrown, so onCreate always completes.
      if (e instanceof PackageManager.NameNotFoundException) {
        if (Log.isLoggable(TAG, Log.INFO)) {
          Log.i(TAG, "Google+ app is not installed");
        }
      } else {
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Unexpected exception: " + e.toString());
        }
      }
    }
  }

}
