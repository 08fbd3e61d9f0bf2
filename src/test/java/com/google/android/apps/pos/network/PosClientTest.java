/*
 * Drives PosClient against a PosServer started fresh for each test and checks what it returns for
 * sign-up state, batch get, insert and delete. The client helper builds a new client per call, so
 * the only state shared between calls in a test is what the server keeps. The server is told per
 * token which user is signed up and which status code to fail with. That is how the error tests
 * show which codes become PosAuthorizationException and which become plain PosException.
 */
package com.google.android.apps.pos.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.SignUpState;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.PosServer;

public class PosClientTest {

  /**
   * Two item addresses; B is never +1'd, so it shows the empty-count case next to A.
   */
  private static final String A = "http://www.example.com/watch?v=a";
  private static final String B = "http://www.example.com/watch?v=b";

  private PosServer server;

  @Before
  public void setUp() throws Exception {
    // A new server per test, stopped in tearDown, keeps users, +1s and forced failures from
    // reaching the next test.
    server = PosServer.start(0);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Each client carries the fixed app id and the given token; a null token makes an anonymous
   * caller.
   */
  private PosClient client(String token) {
    PosClient client = new PosClient(server.getBase(), "/rpc", new NetHttpTransport(), null,
        new JacksonFactory());
    client.setAppId("com.example.app");
    client.setAccessToken(token);
    return client;
  }

  @Test
  public void signUpStateOfTokenAndOfAnonymousCaller() throws Exception {
    // The first argument is the token the client sends, so client("alice") is the signed-up user
    // Alice.
    server.setUser("alice", true, "Alice");
    SignUpState state = client("alice").createGetSignUpStateRequest().execute();
    assertTrue(state.isSignedUp());
    assertEquals("Alice", state.getDisplayName());
    // The response id reports which RPC method answered.
    assertEquals("pos.plusones.getSignUpState", state.getResponseId());

    // A caller with no token is not signed up.
    assertFalse(client(null).createGetSignUpStateRequest().execute().isSignedUp());
  }

  @Test
  public void insertIsSeenByLaterGetWithCountAndViewerFlagThenDeleteRemovesIt() throws Exception {
    server.setUser("bob", true, "Bob");
    // Bob and Alice each insert A, so A's global count becomes 2 with two people listed; Alice was
    // never set up with setUser, yet her insert still counts.
    client("bob").createBatchInsertRequest(new String[] {A}).execute();
    PosClient alice = client("alice");
    alice.createBatchInsertRequest(new String[] {A}).execute();

    // Items come back in the order asked, and an id never +1'd still gets an entry with count 0
    // rather than being left out.
    Plusone[] items = alice.createBatchGetRequest(new String[] {A, B}).execute().getItems();
    assertEquals(2, items.length);
    assertEquals(A, items[0].getId());
    assertEquals(Boolean.TRUE, items[0].isSetByViewer());
    assertEquals(2, items[0].getMetadata().getGlobalCounts().getCount().intValue());
    assertEquals(2, items[0].getMetadata().getGlobalCounts().getPeople().length);
    assertEquals(B, items[1].getId());
    assertEquals(Boolean.FALSE, items[1].isSetByViewer());
    assertEquals(0, items[1].getMetadata().getGlobalCounts().getCount().intValue());

    // Deleting only Alice's +1 takes A from 2 to 1, flips her viewer flag to false and leaves Bob
    // as the one person.
    alice.createBatchDeleteRequest(new String[] {A}).execute();
    Plusone after = alice.createBatchGetRequest(new String[] {A}).execute().getItems()[0];
    assertEquals(Boolean.FALSE, after.isSetByViewer());
    assertEquals(1, after.getMetadata().getGlobalCounts().getCount().intValue());
    assertEquals("Bob",
        after.getMetadata().getGlobalCounts().getPeople()[0].getDisplayName());
  }

  @Test
  public void emptyBatchMakesNoCall() throws Exception {
    // Any call from an anonymous caller would now fail with 500, so a successful zero-length
    // answer shows the empty batch never reaches the server.
    server.failToken(null, 500);
    assertEquals(0, client(null).createBatchGetRequest(new String[0]).execute().getItems().length);
  }

  @Test
  public void error401BecomesPosAuthorizationException() throws Exception {
    // A 401 becomes PosAuthorizationException for both the batch get and the sign-up state
    // request, and the exception keeps the server's error code.
    server.failToken("stale", 401);
    try {
      client("stale").createBatchGetRequest(new String[] {A}).execute();
      fail();
    } catch (PosAuthorizationException e) {
      assertEquals(401, e.posError.getCode());
    }
    try {
      client("stale").createGetSignUpStateRequest().execute();
      fail();
    } catch (PosAuthorizationException expected) {
    }
  }

  @Test
  public void otherErrorCodeBecomesPlainPosException() throws Exception {
    // A 503 must land in the PosException catch with its code and a null message; the first catch
    // fails the test if it is reported as an authorization error.
    server.failToken("alice", 503);
    try {
      client("alice").createBatchInsertRequest(new String[] {A}).execute();
      fail();
    } catch (PosAuthorizationException e) {
      fail("not an authorization error");
    } catch (PosException e) {
      assertEquals(503, e.posError.getCode());
      assertNull(e.getMessage());
    }
    // Code 0 lifts the failure for the token; the failed insert left no +1 behind, so the viewer
    // flag for A is still false.
    server.failToken("alice", 0);
    Plusone item = client("alice").createBatchGetRequest(new String[] {A}).execute().getItems()[0];
    assertEquals(Boolean.FALSE, item.isSetByViewer());
  }
}
