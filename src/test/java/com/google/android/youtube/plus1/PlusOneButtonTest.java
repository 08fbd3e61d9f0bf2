package com.google.android.youtube.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.plus1.ApiaryPlusOneApi;
import com.google.android.youtube.R;
import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.common.base.Suppliers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import stubs.PosServer;

/** The +1 button and client of the app, against the +1 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlusOneButtonTest.TestApplication.class)
public class PlusOneButtonTest {

  /**
   * The auth token type under which each account's +1 token is stored; the server identifies users
   * by these token values, as setUser shows.
   */
  private static final String PLUS_ONE_TOKEN_TYPE = "Manage your +1's";

  /** The app's base application, with a sign-in that runs blocking look-ups inline. */
  public static class TestApplication extends BaseApplication {
    UserAuthorizer userAuthorizer;

    @Override
    public UserAuthorizer getUserAuthorizer() {
      // The authorizer is built on first use and then reused, so the test and the app share one
      // instance.
      if (userAuthorizer == null) {
        userAuthorizer = new UserAuthorizer(AccountManager.get(this),
            PreferenceManager.getDefaultSharedPreferences(this), Runnable::run);
      }
      return userAuthorizer;
    }
  }

  /** Holds background tasks until the test runs them. */
  static class QueueExecutor implements Executor {
    final List<Runnable> tasks = new ArrayList<Runnable>();

    @Override
    public void execute(Runnable task) {
      tasks.add(task);
    }

    /**
     * Tasks run first in, first out. The main looper is idled after each task, so results posted
     * back to the main thread arrive before the next task; tasks queued meanwhile also run, until
     * the list is empty.
     */
    void runAll() {
      while (!tasks.isEmpty()) {
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  private final Video video = new Video.Builder().id("plus1vid").build();
  /**
   * The same Uri is used for the button, for Bob's +1 and for the server reads, so all three refer
   * to one item.
   */
  private final Uri uri = PlusOneUtil.makePlusOneUri(video);
  private final Account alice = new Account("alice@example.com", "com.google");

  private PosServer server;
  private Activity activity;
  private AccountManager accountManager;
  private UserAuthorizer userAuthorizer;
  private QueueExecutor background;
  private SignedInListenerPlusOneClient client;

  @Before
  public void setUp() throws Exception {
    server = PosServer.start(0);
    System.setProperty("rewrite.www.googleapis.com", server.getBase());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    accountManager = AccountManager.get(activity.getApplication());
    shadowOf(accountManager).addAuthenticator("com.google");
    shadowOf(accountManager).addAccount(alice);
    accountManager.setAuthToken(alice, UserAuthorizer.AUTH_TOKEN_TYPE, "yt-alice");
    // Alice holds both a sign-in token and a +1 token; Bob gets only the +1 token.
    accountManager.setAuthToken(alice, PLUS_ONE_TOKEN_TYPE, "tok-alice");
    userAuthorizer = ((BaseApplication) activity.getApplication()).getUserAuthorizer();
    background = new QueueExecutor();
    // The main-thread executor runs work inline, while background work waits in the queue for
    // runAll.
    client = new SignedInListenerPlusOneClient("com.example.app", "key", accountManager,
        userAuthorizer, Runnable::run, background);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * The callback ignores the outcome; idling the looper and then running the background queue lets
   * sign-in finish before the test goes on.
   */
  private void signIn() {
    userAuthorizer.authenticate(activity, new UserAuthorizer.Authenticatee() {
      public void onAuthenticated(UserAuth userAuth) {
      }

      public void onNotAuthenticated() {
      }

      public void onAuthenticationError(Exception exception) {
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    background.runAll();
  }

  /** Bob +1s the video through his own client, so Alice sees a count of 1. */
  private void bobPlusOnes() throws Exception {
    // Bob is only added to AccountManager and never signed in; his +1 goes to the server directly.
    Account bob = new Account("bob@example.com", "com.google");
    shadowOf(accountManager).addAccount(bob);
    accountManager.setAuthToken(bob, PLUS_ONE_TOKEN_TYPE, "tok-bob");
    new ApiaryPlusOneApi(accountManager, bob, Suppliers.ofInstance("key"), "com.example.app")
        .setPlusOne(uri, true);
  }

  /** The art the button's icon shows, as the drawable state shared by its resource. */
  private static Drawable.ConstantState iconOf(PlusOneButton button) {
    // Child 0 is the icon view and child 1 the count text. Icons are compared by ConstantState,
    // because separate getDrawable calls return different objects that share one state.
    return button.getChildAt(0).getBackground().getConstantState();
  }

  private Drawable.ConstantState iconOf(int drawableId) {
    return activity.getResources().getDrawable(drawableId).getConstantState();
  }

  /**
   * A new API object reads Alice's own value from the server, apart from whatever the button
   * shows.
   */
  private Boolean aliceValueOnServer() throws Exception {
    return new ApiaryPlusOneApi(accountManager, alice, Suppliers.ofInstance("key"),
        "com.example.app").getPlusOne(uri).value;
  }

  @Test
  public void signedInUserSeesCountAndTogglesPlusOne() throws Exception {
    signIn();
    bobPlusOnes();
    assertTrue(client.canUserPlusOne(alice.name));

    PlusOneButton button = new PlusOneButton(activity);
    button.init(activity, client);
    button.setUri(uri);
    // setUri starts a load; the looper and the queue have to be drained before the count appears.
    shadowOf(Looper.getMainLooper()).idle();
    background.runAll();
    TextView text = (TextView) button.getChildAt(1);
    // Only Bob's +1 is counted, so the text reads "1 +1" and the icon is the off art.
    assertEquals("1 +1", text.getText().toString());
    // Makes sure the two icons differ, so the icon checks can tell on from off.
    assertNotEquals(iconOf(R.drawable.ic_plusone_standard_on),
        iconOf(R.drawable.ic_plusone_standard_off));
    assertEquals(iconOf(R.drawable.ic_plusone_standard_off), iconOf(button));

    // The first click gives Alice's +1: the count goes from 1 to 2, the icon turns on, and the
    // server stores true.
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    background.runAll();
    assertEquals("2 +1's", text.getText().toString());
    assertEquals(iconOf(R.drawable.ic_plusone_standard_on), iconOf(button));
    assertEquals(Boolean.TRUE, aliceValueOnServer());

    // The second click takes it back: the count returns to 1 and the server stores false.
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    background.runAll();
    assertEquals("1 +1", text.getText().toString());
    assertEquals(Boolean.FALSE, aliceValueOnServer());
  }

  @Test
  public void signedOutUserCannotPlusOne() {
    // The first call may queue background work; after runAll, a null user and an account that does
    // not exist both give false.
    client.canUserPlusOne(null);
    background.runAll();
    assertFalse(client.canUserPlusOne(null));
    assertFalse(client.canUserPlusOne("gone@example.com"));
  }

  @Test
  public void notSignedUpAccountCannotPlusOne() {
    // The server is told to report Alice's token with false, and after sign-in the client refuses
    // her.
    server.setUser("tok-alice", false, "Alice");
    signIn();
    assertFalse(client.canUserPlusOne(alice.name));
  }

  @Test
  public void styleGivesTheButtonItsDefaults() {
    PlusOneButton button = new PlusOneButton(activity);
    TextView text = (TextView) button.getChildAt(1);
    // A button built with no attributes has two lines of text at 13 sp; scaledDensity * 13 is that
    // size in pixels.
    assertEquals(2, text.getMaxLines());
    assertEquals(activity.getResources().getDisplayMetrics().scaledDensity * 13,
        text.getTextSize(), 0.01);
  }
}
