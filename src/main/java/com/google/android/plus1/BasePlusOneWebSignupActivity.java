/*
 * Adds to the signup base a way to end the web signup by handing the outcome back through the
 * activity result.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.net.Uri;

/**
 * A signup activity whose signup happens on the web; the web page redirects back with a result
 * URI.
 */
public abstract class BasePlusOneWebSignupActivity extends BasePlusOneSignupActivity {

  /**
   * Reports the signup result to the caller (RESULT_OK with the redirect URI as data, or
   * RESULT_CANCELED when there is none) and finishes.
   */
  protected void processSignupResultUriAndFinish(Uri resultUri) {
    if (resultUri != null) {
      setResult(RESULT_OK, new Intent().setData(resultUri));
    } else {
      setResult(RESULT_CANCELED);
    }
    // finish runs in both branches, so the screen always closes after the result is set.
    finish();
  }
}
