package com.google.android.youtube.core.player;

import static org.junit.Assert.fail;

import java.io.IOException;

import stubs.GDataServer;

/** Starts the GData stand-in for the player's hosts and reads back the requests it got. */
public final class StandIn {

  private static final String[] HOSTS = {"video.google.com", "s2.youtube.com",
      "pubads.g.doubleclick.net", "v1.cache.googlevideo.com"};
  private static GDataServer server;

  private StandIn() {
  }

  public static void start() throws IOException {
    server = GDataServer.start(0);
    for (String host : HOSTS) {
      // Each host gets its own base from the server, under the property name rewrite.<host>.
      System.setProperty("rewrite." + host, server.getBase(host));
    }
  }

  public static void stop() {
    server.stop();
    for (String host : HOSTS) {
      // Clearing these keeps later tests in the same JVM from being routed to a stopped server.
      System.clearProperty("rewrite." + host);
    }
  }

  public static String base(String host) {
    return server.getBase(host);
  }

  /** Waits for a request whose path and query start with the prefix, and returns them. */
  public static String await(String prefix) {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      for (GDataServer.Request request : server.getRequests()) {
        // Returns the first match in the order getRequests lists them.
        if (request.uri.startsWith(prefix)) {
          return request.uri;
        }
      }
      // With a condition that is already true, waitFor only idles the main looper once, so the
      // scan repeats without sleeping.
      PlayerTestSupport.waitFor("a moment", () -> true);
    }
    // The failure message lists every request received, and the return below it is never reached.
    fail("no request " + prefix + " in " + server.getRequests());
    return null;
  }
}
