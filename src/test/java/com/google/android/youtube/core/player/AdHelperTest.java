/*
 * Calls AdHelper.request with hand-written AdsClient implementations and records every callback
 * passed on as a string. Each test can then check that the caller got exactly one answer, keyed by
 * the requested video id. The clients misbehave on purpose: they answer twice, use the wrong key,
 * send an error and then a success, or throw.
 */
package com.google.android.youtube.core.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.client.AdsClient;
import com.google.android.youtube.core.model.VastAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AdHelper answers each request exactly once, with the video id it was given. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

  /**
   * JUnit builds a new test instance for each test method, so every test starts with an empty
   * list.
   */
  private final List<String> answers = new ArrayList<String>();

  private final Callback<String, VastAd> recorder = new Callback<String, VastAd>() {
    public void onResponse(String videoId, VastAd ad) {
      answers.add("ad " + videoId + " " + ad);
    }

    public void onError(String videoId, Exception e) {
      answers.add("error " + videoId + " " + e.getMessage());
    }
  };

  /**
   * Only the AdsClient is given. The other three constructor arguments are null, so these tests
   * rely on request and setPreferHQ not using them.
   */
  private AdHelper helper(AdsClient client) {
    return new AdHelper(null, null, client, null);
  }

  @Test
  public void noAdIsOneAnswerWithTheVideoId() {
    final List<Boolean> hq = new ArrayList<Boolean>();
    AdHelper helper = helper(new AdsClient() {
      public void requestAd(String videoId, boolean preferHq, Callback<String, VastAd> cb) {
        hq.add(preferHq);
        // A client that answers twice and with another key is still heard once, as the request.
        cb.onResponse("other", null);
        cb.onResponse(videoId, null);
      }
    });
    // The preference set here must reach the client as preferHq, which the list records.
    helper.setPreferHQ(true);
    helper.request("v1", recorder);
    assertEquals(List.of("ad v1 null"), answers);
    assertEquals(List.of(true), hq);
  }

  @Test
  public void failedRequestIsOneErrorWithTheVideoId() {
    helper(new AdsClient() {
      public void requestAd(String videoId, boolean preferHq, Callback<String, VastAd> cb) {
        // The error comes first, so the later success is dropped and only the error reaches the
        // recorder.
        cb.onError(videoId, new Exception("down"));
        cb.onResponse(videoId, null);
      }
    }).request("v2", recorder);
    assertEquals(List.of("error v2 down"), answers);
  }

  @Test
  public void throwingClientStillAnswers() {
    helper(new AdsClient() {
      public void requestAd(String videoId, boolean preferHq, Callback<String, VastAd> cb) {
        // The exception escapes requestAd, yet the helper still reports one error for v3; its
        // message is not checked.
        throw new IllegalStateException("broken");
      }
    }).request("v3", recorder);
    assertEquals(1, answers.size());
    assertTrue(answers.get(0).startsWith("error v3"));
  }
}
