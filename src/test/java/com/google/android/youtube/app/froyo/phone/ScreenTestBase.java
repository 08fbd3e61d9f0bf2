/*
 * Shared setup and helpers for screen tests that run real activities under Robolectric against the
 * GDataServer started once per test class through RunApp. Tests sign in through the Robolectric
 * account manager, start activities through their full lifecycle, then drive them by finding views
 * by text or tag and clicking. They call idle so main-looper work and background loads complete.
 * Results are read back as screen text, started intents, the latest dialog, or the requests logged
 * by the server.
 */
package com.google.android.youtube.app.froyo.phone;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.GDataServer;
import stubs.RunApp;

/** Runs the screens against the stand-ins (stubs/data), as RunApp does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

  static final String ACCOUNT = "user@example.com";
  static GDataServer gdata;

  @BeforeClass
  public static void startStandIns() throws IOException {
    gdata = RunApp.startStandIns();
  }

  @AfterClass
  public static void stopStandIns() {
    RunApp.stopStandIns();
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Adds one account with a token; the app's authorizer signs in with it. */
  static void signIn() {
    // The preference names the account the app should use, matching the account added here with
    // its youtube token.
    Account account = new Account(ACCOUNT, "com.google");
    shadowOf(AccountManager.get(app())).addAccount(account);
    AccountManager.get(app()).setAuthToken(account, "youtube", "token");
    app().getSharedPreferences("youtube", 0).edit().putString("user_account", ACCOUNT).commit();
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup() takes the activity through create, start, post-create, resume and visible, so its
    // views exist before the test touches them.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static String waitFor(Activity activity, String text) {
    return RunApp.waitFor(activity, text);
  }

  /**
   * Runs 20 rounds of draining the main looper and sleeping 25 ms, about half a second in all, so
   * work posted from background threads during one sleep runs in the next round.
   */
  static void idle() {
    for (int i = 0; i < 20; i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** The requests the GData stand-in got whose path and query contain {@code part}. */
  static List<String> requests(String part) {
    List<String> found = new ArrayList<String>();
    for (GDataServer.Request request : gdata.getRequests()) {
      // Matching is a plain substring test on the request's string form, so a part such as
      // q=bread&time=all_time only matches if the parameters appear in that order.
      if (request.toString().contains(part)) {
        found.add(request.toString());
      }
    }
    return found;
  }

  static String screenText(Activity activity) {
    return RunApp.screenText(activity);
  }

  /** Waits up to 10 s for a request of the method whose path contains {@code part}. */
  static void waitForRequest(String method, String part) {
    // Each round is one idle of 20 sleeps of 25 ms, so 40 rounds sleep at least 20 s in all before
    // the AssertionError lists every logged request.
    for (int i = 0; i < 40; i++) {
      idle();
      for (GDataServer.Request request : gdata.getRequests()) {
        // Unlike requests, this compares the method exactly and searches only the uri.
        if (request.method.equals(method) && request.uri.contains(part)) {
          return;
        }
      }
    }
    throw new AssertionError("no " + method + " " + part + " in " + gdata.getRequests());
  }

  static Intent nextStarted(Activity activity) {
    return shadowOf(activity).getNextStartedActivity();
  }

  static AlertDialog latestDialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Only direct children of the header are collected, in layout order, so index 0 is the first
   * image button.
   */
  static List<ImageButton> headerImageButtons(Activity activity) {
    List<ImageButton> buttons = new ArrayList<ImageButton>();
    ViewGroup header = (ViewGroup) activity.findViewById(com.google.android.youtube.R.id.header);
    for (int i = 0; i < header.getChildCount(); i++) {
      if (header.getChildAt(i) instanceof ImageButton) {
        buttons.add((ImageButton) header.getChildAt(i));
      }
    }
    return buttons;
  }

  /** Opens the row's toolbar (its anchor carries the row's item as tag) and picks {@code item}. */
  static void clickToolbarItem(Activity activity, int listId, int position, String item) {
    AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
    // getView builds a new row for the item rather than using the on-screen one; the anchor is the
    // view whose tag equals the adapter's item and that has a click listener.
    View row = list.getAdapter().getView(position, null, list);
    Object tag = list.getAdapter().getItem(position);
    find(row, view -> tag.equals(view.getTag()) && view.hasOnClickListeners()).performClick();
    idle();
    // The toolbar is taken to be the latest dialog shown after the anchor click.
    Dialog toolbar = ShadowDialog.getLatestDialog();
    clickText(toolbar.getWindow().getDecorView(), item);
    idle();
  }

  /** Clicks the view showing {@code text}, or its nearest clickable ancestor. */
  static void clickText(View root, String text) {
    View view = findText(root, text);
    // Walks up while the view lacks a click listener; if no ancestor has one, the topmost view is
    // clicked. A null from findText throws a NullPointerException here.
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  static View findText(View root, String text) {
    return find(root, view -> view instanceof TextView
        && text.equals(((TextView) view).getText().toString()));
  }

  /** The first view of the tree under {@code view} that {@code match} accepts, or null. */
  static View find(View view, Predicate<View> match) {
    // Depth-first in child order, testing each view before its children, so the root itself can
    // match.
    if (match.test(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Picks the list item of an AlertDialog whose text is {@code text}. */
  static void chooseItem(AlertDialog dialog, String text) {
    android.widget.ListView list = dialog.getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Items are compared through String.valueOf, so they must render as exactly the given text;
      // the position is also passed as the id.
      if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
        return;
      }
    }
    throw new AssertionError("no item " + text);
  }

  static void clickRow(Activity activity, int listId, int position) {
    AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
    View row = list.getAdapter().getView(position, null, list);
    // The row is freshly built, and the item id comes from the adapter's getItemId, as the list's
    // click listener would get from a tap.
    list.performItemClick(row, position, list.getAdapter().getItemId(position));
  }
}
