package com.google.android.plus1;

import android.content.Intent;
import android.os.Bundle;

/**
 * A signup activity that will open the web signup in the default browser.
 */
public abstract class BasePlusOneBrowserSignupActivity extends BasePlusOneWebSignupActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Don't stay here unless launched with the +1 username extra.
    if (!isFromActivity(getIntent())) {
      finish();
    }
  }

  /**
   * Only launches from the +1 flow carry this extra; the browser redirect back from web signup
   * does not.
   */
  protected boolean isFromActivity(Intent intent) {
    return intent.hasExtra("plusOneUsername");
  }

  @Override protected void onNewIntent(Intent intent) {
    // An intent with the extra replaces the current one. One without it is treated as the signup
    // redirect, and its data URI holds the result.
    if (isFromActivity(intent)) {
      // Update intent but don't process the results or close this activity.
      setIntent(intent);
    } else {
      // Launched by the browser redirect.
      processSignupResultUriAndFinish(intent.getData());
    }
  }
}
