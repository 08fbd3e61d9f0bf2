/*
 * Passes the account name and item URI to a signup screen: makeIntent stores them as extras under
 * the two keys, and onCreate reads them back into mUsername and mUri. Subclasses must call
 * super.onCreate before reading those fields; an intent built without the extras leaves them null.
 */
package com.google.android.plus1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the screen that asks the user to join the social service before using +1.
 */
public abstract class BasePlusOneSignupActivity extends Activity {
  protected static final String EXTRA_USERNAME = "plusOneUsername";
  protected static final String EXTRA_URI = "plusOneUri";

  /** The account that wants to +1, from the starting intent. */
  protected String mUsername;
  /** The item to +1, from the starting intent. */
  protected Uri mUri;

  /**
   * Builds the intent that starts {@code cls} for the user and item.
   */
  public static Intent makeIntent(Context ctx, Class<? extends BasePlusOneSignupActivity> cls,
      String username, Uri uri) {
    Intent intent = new Intent(ctx, cls);
    intent.putExtra(EXTRA_USERNAME, username);
    intent.putExtra(EXTRA_URI, uri);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    mUsername = intent.getStringExtra(EXTRA_USERNAME);
    // The Uri was stored as a Parcelable by putExtra, so it is read back with getParcelableExtra.
    mUri = intent.getParcelableExtra(EXTRA_URI);
  }
}
