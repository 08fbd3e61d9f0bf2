/*
 * Exercises PlusOneController with a real ApiaryPlusOneApi against a local PosServer, an in-memory
 * store and a queue that holds background work. Listener calls run inline, so a local edit shows
 * at once, while reads and syncs to the server wait until the test runs the queue. Edits stay in
 * the store as pending operations until a sync succeeds, and reads lay them over the server's
 * answer. The tests also cover the account status listener, where a local opted-in state is kept,
 * and a 401 that clears the account's token.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.android.plus1.PlusOneTestSupport.QueueExecutor;
import com.google.android.plus1.PlusOneTestSupport.Recorder;
import com.google.common.collect.ImmutableSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PosServer;

@RunWith(RobolectricTestRunner.class)
public class PlusOneControllerTest {
  /**
   * Tokens are stored under this type; the 401 test reads it back under the same type to see the
   * token was dropped.
   */
  private static final String TOKEN_TYPE = "Manage your +1's";
  private static final Uri A = Uri.parse("http://www.example.com/watch?v=a");
  private static final Uri B = Uri.parse("http://www.example.com/watch?v=b");

  private PosServer server;
  private AccountManager accountManager;
  private Account alice;
  private ApiaryPlusOneApi api;
  private PlusOneMemoryStore store;
  private QueueExecutor background;
  private PlusOneController controller;
  private Recorder<PlusOne> listener;

  @Before
  public void setUp() throws Exception {
    server = PosServer.start(0);
    accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    alice = new Account("alice@example.com", "com.google");
    shadowOf(accountManager).addAccount(alice);
    accountManager.setAuthToken(alice, TOKEN_TYPE, "tok-alice");
    api = PlusOneTestSupport.api(accountManager, alice, server);
    store = new PlusOneMemoryStore();
    background = new QueueExecutor();
    controller = new PlusOneController(api, store, Runnable::run, background);
    listener = new Recorder<>();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Another user +1's the item straight through the server. */
  private void plusOneAsBob(Uri uri) throws Exception {
    Account bob = new Account("bob@example.com", "com.google");
    shadowOf(accountManager).addAccount(bob);
    accountManager.setAuthToken(bob, TOKEN_TYPE, "tok-bob");
    server.setUser("tok-bob", true, "Bob");
    PlusOneTestSupport.api(accountManager, bob, server).setPlusOne(uri, true);
  }

  @Test
  public void readsStateOfUrisThenEditShowsAtOnceAndSyncs() throws Exception {
    plusOneAsBob(A);
    // Listening to two addresses queues a server read; results come only when the queue runs.
    controller.addPlusOneListener(ImmutableSet.of(A, B), listener);
    background.runAll();

    assertEquals(2, listener.values.size());
    // The two values are not checked for order, so the one for A is picked by its address.
    PlusOne a = listener.values.get(0).uri.equals(A) ? listener.values.get(0)
        : listener.values.get(1);
    // Bob's +1 counts toward the total, but the viewer, Alice, has not +1'd A, so the value is
    // false with count 1.
    assertEquals(Boolean.FALSE, a.value);
    assertEquals(1, a.totalPlusOneCount);
    assertEquals(ImmutableSet.of(new PlusOnePerson("Bob", "http://127.0.0.1/tok-bob.png")),
        a.plusOneFriends);

    // The edit reaches the listener at once as true with count 2, Bob's plus Alice's, while the
    // server still says false because the sync is only queued.
    controller.edit().setPlusOne(A, true);
    assertEquals(Boolean.TRUE, listener.last().value);
    assertEquals(2, listener.last().totalPlusOneCount);
    assertEquals(Boolean.FALSE, api.getPlusOne(A).value);

    background.runAll();
    assertEquals(Boolean.TRUE, api.getPlusOne(A).value);
    assertEquals(2, api.getPlusOne(A).totalPlusOneCount);
    // A successful sync removes the pending operation from the store.
    assertTrue(store.getOperations().isEmpty());
  }

  @Test
  public void pendingEditIsLaidOverServerValueUntilSynced() throws Exception {
    plusOneAsBob(A);
    // Queues a sync before any listener exists.
    controller.edit().setPlusOne(A, true);
    controller.addPlusOneListener(ImmutableSet.of(A), listener);
    // Heard from memory at once: the edit over an unknown value.
    assertEquals(new PlusOne.Builder().setUri(A).setValue(true).setTotalPlusOneCount(1).build(),
        listener.last());

    // The refresh runs before the sync: the server's false/1 arrives and the edit is laid over it.
    background.runLast();
    assertEquals(Boolean.TRUE, listener.last().value);
    assertEquals(2, listener.last().totalPlusOneCount);
    assertEquals(Boolean.FALSE, api.getPlusOne(A).value);

    // Running the rest sends the held sync, and the server then agrees.
    background.runAll();
    assertEquals(Boolean.TRUE, api.getPlusOne(A).value);
  }

  @Test
  public void failedSyncStaysPendingAndGoesOutWithTheNextSync() throws Exception {
    controller.addPlusOneListener(ImmutableSet.of(A), listener);
    background.runAll();
    // The 503 makes the edit's sync fail once the queue runs.
    server.failToken("tok-alice", 503);
    controller.edit().setPlusOne(A, true);
    background.runAll();

    // The failed operation stays pending and the listener keeps the edited value.
    assertEquals(1, store.getOperations().size());
    assertEquals(Boolean.TRUE, listener.last().value);

    server.failToken("tok-alice", 0);
    // A new read succeeds but does not send the pending edit; the listener still sees true because
    // the edit is laid over the server's false.
    controller.addPlusOneListener(ImmutableSet.of(A), listener);
    background.runAll();
    assertEquals(Boolean.TRUE, listener.last().value);
    assertEquals(Boolean.FALSE, api.getPlusOne(A).value);

    // The next edit's sync sends both pending operations, A's held one and B's new one, which
    // empties the store.
    controller.edit().setPlusOne(B, true);
    background.runAll();
    assertTrue(store.getOperations().isEmpty());
    assertEquals(Boolean.TRUE, api.getPlusOne(A).value);
    assertEquals(Boolean.TRUE, api.getPlusOne(B).value);
  }

  @Test
  public void accountStatusListenersHearTheAccountsStateAndOptedInIsKept() throws Exception {
    server.setUser("tok-alice", false, "Alice");
    Recorder<PlusOneStatus> status = new Recorder<>();
    // Adding a status listener queues a read of the account's sign-up state and display name.
    controller.addAccountStatusListener(status);
    background.runAll();
    assertEquals(new PlusOneStatus(false, "Alice"), status.last());

    // Not opted in locally: a refresh asks the server again.
    server.setUser("tok-alice", true, "Alice");
    // The last status was not opted in, so the refresh asks the server again.
    controller.refreshAccountStatus();
    background.runAll();
    assertEquals(new PlusOneStatus(true, "Alice"), status.last());

    // Opted in locally: trusted, the server is not asked.
    server.setUser("tok-alice", false, "Alice");
    // The server now says not signed up, yet the status stays true because the opted-in state is
    // kept locally.
    controller.refreshAccountStatus();
    background.runAll();
    assertEquals(new PlusOneStatus(true, "Alice"), status.last());
  }

  @Test
  public void unauthorizedAnswerInvalidatesTokenAndEndsInAuthException() throws Exception {
    // A 401 for the token makes the read fail.
    server.failToken("tok-alice", 401);
    controller.addPlusOneListener(ImmutableSet.of(A), listener);
    background.runAll();

    // No value is delivered, the error is PlusOneAuthException, and the token is gone from the
    // account manager under the +1 token type.
    assertTrue(listener.values.isEmpty());
    assertTrue(listener.errors.get(0) instanceof ApiaryPlusOneApi.PlusOneAuthException);
    assertNull(accountManager.peekAuthToken(alice, TOKEN_TYPE));
  }
}
