/*
 * Checks BasePlusOneButton end to end against a local PosServer, through a real PlusOneController
 * and ApiaryPlusOneApi. TestButton answers the username at once and records the last icon and text
 * it was told to show, so each test can read what the button shows. Server work waits in a queued
 * executor until the test runs it. Tests follow start, run the queue, then tap, and check which
 * activity was launched or which icon and text remain.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.plus1.PlusOneTestSupport.QueueExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PosServer;

@RunWith(RobolectricTestRunner.class)
public class BasePlusOneButtonTest {
  private static final Uri A = Uri.parse("http://www.example.com/watch?v=a");

  /** A plain button: reports what it shows, and always has the same user. */
  static class TestButton extends BasePlusOneButton {
    /**
     * Set in setUp and handed back for any username, so the button always uses the test's
     * controller.
     */
    PlusOneController controller;
    /**
     * Holds the last icon the button chose: "error", "progress", "on" or "off".
     */
    String icon;
    CharSequence text;

    TestButton(Context context) {
      super(context);
    }

    /**
     * Both lookups report the username inline, so the button has its user before any queued work
     * runs.
     */
    @Override protected void peekUsernameAsync() {
      gotUsername("alice@example.com");
    }

    @Override protected void getUsernameAsync() {
      gotUsername("alice@example.com");
    }

    /**
     * The annotation shows the total count as plain text.
     */
    @Override protected CharSequence makeAnnotationString(PlusOne plusOne) {
      return "count " + plusOne.totalPlusOneCount;
    }

    @Override protected void showErrorIcon() {
      icon = "error";
    }

    @Override protected void showProgressIcon() {
      icon = "progress";
    }

    @Override protected void showOnIcon() {
      icon = "on";
    }

    @Override protected void showOffIcon() {
      icon = "off";
    }

    @Override protected void setText(CharSequence text) {
      this.text = text;
    }

    @Override protected String getPermissionNeededDescription() {
      return "needs permission";
    }

    /**
     * Putting the clicked flag in the text lets a test tell an error found on load from one found
     * after a tap.
     */
    @Override protected String getErrorDescription(Exception e, boolean clicked) {
      return "error, clicked=" + clicked;
    }

    @Override protected PlusOneController getPlusOneController(String username) {
      return controller;
    }

    /**
     * The signup activity must be concrete; the one declared in PlusOneSignupActivityTest is
     * reused here.
     */
    @Override protected Class<? extends BasePlusOneSignupActivity> getSignupActivityClass() {
      return PlusOneSignupActivityTest.AppSignup.class;
    }
  }

  private PosServer server;
  private QueueExecutor background;
  private Activity activity;
  private TestButton button;

  @Before
  public void setUp() throws Exception {
    server = PosServer.start(0);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    AccountManager accountManager = AccountManager.get(activity);
    Account alice = new Account("alice@example.com", "com.google");
    shadowOf(accountManager).addAccount(alice);
    // The token is stored under the +1 token type, and the server is keyed by this token value.
    accountManager.setAuthToken(alice, "Manage your +1's", "tok-alice");
    ApiaryPlusOneApi api = PlusOneTestSupport.api(accountManager, alice, server);
    background = new QueueExecutor();
    button = new TestButton(activity);
    // The direct executor delivers listener callbacks inline, while server calls sit in the
    // background queue until runAll.
    button.controller =
        new PlusOneController(api, new PlusOneMemoryStore(), Runnable::run, background);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void tapWhenNotSignedUpStartsTheSignupActivity() throws Exception {
    // The token belongs to a user who has not signed up.
    server.setUser("tok-alice", false, "Alice");
    button.start(activity, A);
    background.runAll();
    // Tapping before sign-up does not toggle the +1; it launches the signup activity with the
    // username as the "plusOneUsername" extra, and the icon stays off.
    button.performClick();

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PlusOneSignupActivityTest.AppSignup.class.getName(),
        started.getComponent().getClassName());
    assertEquals("alice@example.com", started.getStringExtra("plusOneUsername"));
    assertEquals("off", button.icon);
  }

  @Test
  public void errorShowsErrorAndTapRetries() throws Exception {
    // Every call with this token now fails with 503, so the first load shows the error icon, and
    // its text says it was not caused by a tap.
    server.failToken("tok-alice", 503);
    button.start(activity, A);
    background.runAll();
    assertEquals("error", button.icon);
    assertEquals("error, clicked=false", button.text);

    // With the failure lifted, a tap on the error state retries the load, and once the queue runs
    // the icon returns to off.
    server.failToken("tok-alice", 0);
    button.performClick();
    background.runAll();
    assertEquals("off", button.icon);
  }
}
