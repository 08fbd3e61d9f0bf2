/*
 * Checks the browser signup activity's life cycle with Robolectric: it stays open until a redirect
 * arrives as a new intent, and then finishes with that address as its result. Without the user
 * extra that makeIntent adds, it finishes as soon as it is created. The empty subclasses give the
 * tests concrete activity classes to build.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlusOneSignupActivityTest {
  private static final Uri A = Uri.parse("http://www.example.com/watch?v=a");

  /**
   * Also named as the signup activity by BasePlusOneButtonTest.
   */
  public static class AppSignup extends BasePlusOneAppSignupActivity {
  }

  public static class BrowserSignup extends BasePlusOneBrowserSignupActivity {
  }

  @Test
  public void browserSignupStaysUntilTheRedirectThenReportsIt() {
    // makeIntent carries the username and the item address that the activity reads when created.
    Intent intent = BasePlusOneSignupActivity.makeIntent(RuntimeEnvironment.getApplication(),
        BrowserSignup.class, "alice@example.com", A);
    ActivityController<BrowserSignup> controller =
        Robolectric.buildActivity(BrowserSignup.class, intent).create();
    // After create the activity waits for the browser instead of finishing.
    assertFalse(controller.get().isFinishing());

    Uri redirect = Uri.parse("http://www.example.com/signup/done?status=ok");
    // The redirect comes as an ACTION_VIEW intent delivered to the running activity.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, redirect));
    BrowserSignup activity = controller.get();
    // The redirect ends the activity with RESULT_OK, and the result intent's data is the redirect
    // address unchanged.
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(redirect, shadowOf(activity).getResultIntent().getData());
  }

  @Test
  public void browserSignupWithoutTheUserExtraFinishesAtOnce() {
    // A bare intent has no username extra, so the activity finishes during create.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserSignup.class);
    assertTrue(Robolectric.buildActivity(BrowserSignup.class, intent).create().get()
        .isFinishing());
  }
}
