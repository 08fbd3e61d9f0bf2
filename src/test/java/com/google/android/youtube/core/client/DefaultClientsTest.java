/*
 * Robolectric tests of DefaultAdsClient against the StandIn server, which starts once before the
 * class and stops after it. Each test requests an ad by id through a direct executor, so the
 * callback has already run when requestAd returns and the Result can be checked at once. One test
 * requires a wrapper document to be followed to its inner ad. The other requires that a document
 * with no ad gives neither a response nor an error.
 */
package com.google.android.youtube.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.youtube.core.client.DefaultMusicClientTest.Result;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.player.StandIn;
import com.google.android.youtube.core.utils.UriRewriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executor;

/** The ads client's wrapper and no-ad documents, which the player's tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class DefaultClientsTest {

  /**
   * Runs each task on the calling thread, which makes the client's callbacks synchronous.
   */
  private static final Executor DIRECT = Runnable::run;
  private final UriRewriter rewriter = new UriRewriter(null);

  @BeforeClass
  public static void startStandIn() throws Exception {
    StandIn.start();
  }

  @AfterClass
  public static void stopStandIn() {
    StandIn.stop();
  }

  @Test
  public void wrapperIsFollowedAndInnerValuesWin() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("wrapped1", false, answer);
    assertEquals("wrapped1", answer.request);
    // The stream address and the impression address must come from the inner ad, not from the
    // wrapper.
    assertEquals("http://pubads.g.doubleclick.net/media/ad1.mp4?q=low", answer.response.streamUri.toString());
    assertTrue(answer.response.impressionUri.toString().endsWith("ad=ad1&event=impression"));
  }

  @Test
  public void documentWithoutAnAdIsNoAd() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("noad2", false, answer);
    assertEquals("noad2", answer.request);
    // A null response together with a null error marks the no-ad case, which is distinct from a
    // failed request.
    assertNull(answer.response);
    assertNull(answer.error);
  }
}
