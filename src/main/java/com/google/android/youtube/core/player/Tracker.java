/*
 * Reports playback of one video and its optional ad to analytics and to remote stats URLs. It is a
 * Handler whose messages run on a looper thread that newInstance creates. Player events arrive as
 * numbered messages. handleMessage sends ad events to the ad's ping URIs (impression, quartiles,
 * complete, close, clickthrough) and sends video events to analytics, to three CVSS tracking-point
 * pings and to a sampled series of VSS pings. trackVideoInit resets the VSS state, and
 * trackVideoPrepare must supply the stream URI. The first VSS ping fires on the first non-ad
 * preparation message; later ones repeat through HANDLE_VSS_PING with growing delays, up to 400
 * pings. Between pings, watched ranges in seconds and a buffering count are collected, sent with
 * the next ping, then cleared.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.client.StatsClient;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tracker extends Handler implements Callback<Uri, Void> {

  private static final Uri STATS_BASE_URI = Uri.parse("http://video.google.com/s");
  private static final Uri CVSS_BASE_URI = Uri.parse("http://s2.youtube.com/s?ns=yt");

  // Preference ordered
  private static final String[] ITAG_CANDIDATES = {"17", "18", "22", "36", "61", "63"};
  // Delays between successive VSS pings; the last one repeats
  private static final long[] VSS_PING_INTERVALS = new long[] {10000, 20000, 40000};
  /**
   * One shared generator serves playback IDs and the VSS sampling draw.
   */
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  /**
   * These private codes start at 101, apart from the small player event codes (1 to 10) that
   * handleMessage also switches on.
   */
  private static final int HANDLE_RESET = 101;
  private static final int HANDLE_RELEASE = 102;
  private static final int HANDLE_CLICKTHROUGH = 103;
  private static final int HANDLE_VSS_PING = 104;

  private final Analytics analytics;
  private final StatsClient statsClient;
  private final String version;
  /**
   * Watched ranges as (start, end) pairs in whole seconds, each longer than 3 seconds; cleared
   * after every VSS ping.
   */
  private final ArrayList<Pair<Integer, Integer>> playbackSegments;
  /**
   * Out of 10: pings are sent when the weight exceeds a draw in 0..9, and the weight is reported
   * divided by 10.
   */
  private final int vssSamplingWeight;
  private final Clock clock;

  /**
   * Last known position in whole seconds (milliseconds / 1000), used for segments and error
   * reports.
   */
  private int playbackPosition;
  /**
   * Lowest ad quartile (1 to 3) not yet handled; 5 marks the ad as already closed.
   */
  private int nextQuartile;
  private boolean playingAd;

  /**
   * Next CVSS tracking point, 1 to 3; once it reaches 4, no condition matches until
   * doResetForReplay.
   */
  private int nextTrackingPoint;
  private boolean shouldCountPlaybacks;
  private boolean trackingPlayback;

  private Video video;
  private VastAd ad;
  private Stream.Quality quality;

  private Uri videoStreamUri;
  private long sessionStartTimestamp;
  private boolean isSendingVssPings;
  private boolean recordingPlaybackSegment;
  private int playbackSegmentStartTime;
  private int numBufferingEvents;
  private int numVssPingsSent;
  private long lastVssPingTime;
  private boolean videoPrepared;

  /**
   * The CVSS ID is regenerated for each tracked playback or replay; the VSS ID lasts from one
   * trackVideoInit to the next.
   */
  String cvssPlaybackId;
  String vssPlaybackId;
  /**
   * Set when a play ends so that the stop message that follows does not also log PlayStopped.
   */
  private boolean playEnded;

  public Tracker(Context context, Analytics analytics, StatsClient statsClient, Clock clock,
      String version, int vssSamplingWeight, boolean shouldCountPlaybacks) {
    this.analytics = Preconditions.checkNotNull(analytics);
    this.statsClient = Preconditions.checkNotNull(statsClient);
    this.version = version;
    this.playbackSegments = new ArrayList<Pair<Integer, Integer>>();
    this.clock = clock;
    this.vssSamplingWeight = vssSamplingWeight;
    this.shouldCountPlaybacks = shouldCountPlaybacks;
  }

  public void reset(Video video, VastAd ad, Stream.Quality quality) {
    // Posts the arguments to the tracker's own looper, so doReset runs in order with the other
    // queued messages.
    sendMessage(Message.obtain(this, HANDLE_RESET, new Object[] {video, ad, quality}));
  }

  /* package */void doReset(Video video, VastAd ad, Stream.Quality quality) {
    this.video = video;
    this.quality = quality;
    // CVSS tracking is on only for claimed videos, and only those get a fresh playback ID and
    // tracking point.
    trackingPlayback = video.claimed;
    if (trackingPlayback) {
      doResetForReplay();
    }
    this.ad = ad;
    // An ad without a stream URI is not counted as playing, so no quartile or segment logic
    // applies to it.
    playingAd = ad != null && ad.streamUri != null;
    nextQuartile = 1;
  }

  private void doResetForReplay() {
    cvssPlaybackId = newPlaybackId();
    nextTrackingPoint = 1;
  }

  public void release() {
    sendEmptyMessage(HANDLE_RELEASE);
  }

  public void pingClickthrough() {
    sendEmptyMessage(HANDLE_CLICKTHROUGH);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case HANDLE_RESET:
        doReset((Video) ((Object[]) msg.obj)[0], (VastAd) ((Object[]) msg.obj)[1],
            (Stream.Quality) ((Object[]) msg.obj)[2]);
        break;
      case HANDLE_RELEASE:
        // Quitting the looper ends the thread from newInstance; pending messages are then dropped,
        // including any scheduled VSS ping.
        Looper.myLooper().quit();
        removeCallbacksAndMessages(null);
        break;
      case 2:
        startPlaybackSegment();
        break;
      case 3:
        finishPlaybackSegment();
        break;
      case 5:
        // arg1 is the position in milliseconds and obj the duration in milliseconds; for example
        // 12500 ms is stored as 12 s.
        playbackPosition = msg.arg1 / 1000;
        if (playingAd) {
          int quartile = safeGetQuartile(msg.arg1, (Integer) msg.obj);
          if (quartile >= nextQuartile) {
            // Walks down from the reached quartile and pings only the first one that has a URI.
            // Jumping from quartile 1 to 3 sends the third-quartile ping alone. Quartile 4 maps to
            // no URI, so it falls back to 3 if that is still pending.
            for (int i = quartile; i >= nextQuartile; i--) {
              if (ping(getQuartilePingUri(i))) {
                break;
              }
            }
            nextQuartile = quartile + 1;
          }
        } else if (trackingPlayback
            && ((nextTrackingPoint == 1 && msg.arg1 >= 0)
                || (nextTrackingPoint == 2 && msg.arg1 >= 20000)
                || (nextTrackingPoint == 3 && msg.arg1 >= 30000))) {
          ping(getCvssPingUri(video.id, cvssPlaybackId, nextTrackingPoint, msg.arg1));
          nextTrackingPoint++;
        }
        break;
      case 10:
        finishPlaybackSegment();
        playbackPosition = msg.arg1 / 1000;
        break;
      // Buffering counts only after preparation. It closes the open segment, and the message
      // handled next reopens it from the current position.
      case 6:
        if (videoPrepared) {
          numBufferingEvents++;
          finishPlaybackSegment();
        }
        break;
      case 7:
        if (videoPrepared) {
          startPlaybackSegment();
        }
        break;
      case 8:
        if (playingAd) {
          // The ad is finished, so later events are treated as main-video events.
          ping(ad.completePingUri);
          playingAd = false;
        } else {
          analytics.trackPlaybackEvent("PlayEnded", video, quality);
          if (trackingPlayback) {
            // A new CVSS ID and point 1 let a replay of the same video be tracked as a separate
            // playback.
            doResetForReplay();
          }
          finishPlaybackSegment();
        }
        playbackPosition = 0;
        playEnded = true;
        break;
      case HANDLE_CLICKTHROUGH:
        if (playingAd) {
          ping(ad.clickthroughPingUri);
        }
        break;
      case 1:
        // The impression is pinged for a playing ad and also for an ad that has no stream.
        if (playingAd || (ad != null && ad.streamUri == null)) {
          ping(ad.impressionUri);
        }
        // videoPrepared limits the first VSS ping and PlayStarted to once per trackVideoInit, and
        // never during an ad.
        if (!playingAd && !videoPrepared) {
          videoPrepared = true;
          trackPrepared();
          trackStarted();
        }
        playEnded = false;
        break;
      case 4:
        if (playingAd) {
          ping(ad.closePingUri);
        } else {
          if (!playEnded) {
            analytics.trackPlaybackEvent("PlayStopped", video, quality, playbackPosition);
          } else {
            playEnded = false;
          }
          finishPlaybackSegment();
        }
        break;
      case 9:
        if (playingAd) {
          // The close ping is skipped if it was already sent, which is marked by nextQuartile 5.
          if (nextQuartile != 5) {
            ping(ad.closePingUri);
            nextQuartile = 5;
          }
          playingAd = false;
          analytics.trackEvent("AdPlayError", null, playbackPosition);
        } else {
          if (msg.obj != null) {
            analytics.trackPlaybackEvent("PlayErrorException", video, quality, playbackPosition);
          } else if (msg.arg1 == MediaPlayer.MEDIA_ERROR_UNKNOWN && msg.arg2 != 0) {
            analytics.trackPlaybackEvent("PlayErrorMediaUnknown" + msg.arg2, video, quality,
                playbackPosition);
          } else {
            analytics.trackPlaybackEvent("PlayError" + msg.arg1, video, quality, playbackPosition);
          }
          finishPlaybackSegment();
        }
        break;
      case HANDLE_VSS_PING:
        // Stops the periodic chain at 400 pings, because sendVssPing only schedules its successor
        // when it runs.
        if (numVssPingsSent < 400) {
          sendVssPing();
        }
        break;
    }
  }

  /* package */static int safeGetQuartile(int positionMillis, int durationMillis) {
    // Integer division gives 0 to 4; for example 30000 ms of 40000 ms gives 120000 / 40000 = 3. A
    // zero or negative duration gives 0.
    return durationMillis > 0 ? positionMillis * 4 / (durationMillis) : 0;
  }

  private Uri getQuartilePingUri(int quartile) {
    Uri quartilePingUri = null;
    switch (quartile) {
      case 1:
        quartilePingUri = ad.firstQuartilePingUri;
        break;
      case 2:
        quartilePingUri = ad.midpointPingUri;
        break;
      case 3:
        quartilePingUri = ad.thirdQuartilePingUri;
        break;
    }
    return quartilePingUri;
  }

  /**
   * Returns whether a request was issued, which lets the quartile loop stop at the first URI that
   * exists; failures are only logged through onError.
   */
  private boolean ping(Uri uri) {
    boolean pinged = false;
    if (uri != null) {
      L.d("Pinging " + uri);
      statsClient.ping(uri, this);
      pinged = true;
    }
    return pinged;
  }

  static Uri getCvssPingUri(String videoId, String playbackId, int trackingPoint,
      int positionMillis) {
    // Start and end both carry the current position, for example "20.0" for 20000 ms.
    String positionString = formatToSeconds(positionMillis);
    return CVSS_BASE_URI.buildUpon()
        .appendQueryParameter("docid", videoId)
        .appendQueryParameter("plid", playbackId)
        .appendQueryParameter("ps", "android")
        .appendQueryParameter("yttk", "1")
        .appendQueryParameter("st", positionString)
        .appendQueryParameter("et", positionString)
        .appendQueryParameter("el", "detailpage")
        .appendQueryParameter("ctp", Integer.toString(trackingPoint))
        .build();
  }

  private static String newPlaybackId() {
    // 12 random bytes Base64-encode to exactly 16 characters with no padding or line break.
    byte[] bytes = new byte[12];
    SECURE_RANDOM.nextBytes(bytes);
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  /**
   * Package-visible so the sampling draw can be replaced, for example in tests.
   */
  int nextInt(int max) {
    return SECURE_RANDOM.nextInt(max);
  }

  boolean shouldSendVssPings() {
    int currentValue = nextInt(10);
    // With weight 3, draws 0, 1 and 2 send pings, so roughly 3 sessions in 10 are sampled. A
    // weight of 10 or more always sends, and 0 never does.
    boolean sendPings = (vssSamplingWeight > currentValue);
    L.d("VSS sampling weight is " + vssSamplingWeight + ", generated number is " + currentValue
        + ", will ping - " + sendPings);
    return sendPings;
  }

  @Override
  public void onError(Uri uri, Exception exception) {
    L.d("Ping failed " + uri, exception);
  }

  @Override
  public void onResponse(Uri request, Void response) {
    // Ignore
  }

  /**
   * Starts a new VSS session: fresh ID and start time, a new sampling decision, and no pending
   * ping, segments or counters carried over.
   */
  public void trackVideoInit() {
    vssPlaybackId = newPlaybackId();
    sessionStartTimestamp = clock.elapsedMillis();
    removeMessages(HANDLE_VSS_PING);
    recordingPlaybackSegment = false;
    isSendingVssPings = shouldSendVssPings();
    playbackSegments.clear();
    videoPrepared = false;
    numVssPingsSent = 0;
    numBufferingEvents = 0;
    lastVssPingTime = 0L;
  }

  public void trackVideoPrepare(Uri videoStreamUri) {
    this.videoStreamUri = videoStreamUri;
  }

  private void trackPrepared() {
    sendVssPing();
  }

  public void trackStarted() {
    analytics.trackPlaybackEvent("PlayStarted", video, quality, video.duration);
  }

  public void trackStopped() {
    removeMessages(HANDLE_VSS_PING);
  }

  public void trackRestored() {
    // Resumes the chain only if it has started, is under the cap, is sampled and has nothing
    // already queued. The delay is counted from the last real ping, so pauses don't shift the
    // schedule.
    if (numVssPingsSent > 0 && numVssPingsSent < 400 && !hasMessages(HANDLE_VSS_PING)
        && isSendingVssPings) {
      sendEmptyMessageDelayed(HANDLE_VSS_PING,
          nextVssPingDelayTime(lastVssPingTime, clock.elapsedMillis(), numVssPingsSent));
    }
  }

  /**
   * numPingsDone must be at least 1, because the loop reads VSS_PING_INTERVALS[index - 1].
   */
  static long nextVssPingDelayTime(long lastPingTime, long currentTime, int numPingsDone) {
    long nextPingTime = lastPingTime;
    int index = numPingsDone;
    // Add the ping time delta in all excluding the last
    while (index <= VSS_PING_INTERVALS.length) {
      if (nextPingTime >= currentTime) {
        break;
      }
      nextPingTime += VSS_PING_INTERVALS[index - 1];
      index++;
    }

    // more than the last one, the last one recurs
    if (nextPingTime < currentTime) {
      // Adds whole 40000 ms periods to move past now. With 3 pings done, last 0 and now 100000,
      // the loop reaches 40000, then 40000 + (60000 / 40000 + 1) × 40000 = 120000, giving a delay
      // of 20000.
      nextPingTime = nextPingTime
          + (((currentTime - nextPingTime) / VSS_PING_INTERVALS[VSS_PING_INTERVALS.length - 1]) + 1)
          * VSS_PING_INTERVALS[VSS_PING_INTERVALS.length - 1];
    }

    return nextPingTime - currentTime;
  }

  private Uri generateVssPingUri() {
    // rt is the time since trackVideoInit, for example 12345 ms is sent as "12.3".
    long realTime = clock.elapsedMillis() - sessionStartTimestamp;
    Uri.Builder uriBuilder = STATS_BASE_URI.buildUpon()
        .appendQueryParameter("docid", video.id)
        .appendQueryParameter("ns", "yt")
        .appendQueryParameter("len", Long.toString(video.duration))
        .appendQueryParameter("el", "detailpage")
        .appendQueryParameter("ps", "android")
        .appendQueryParameter("rt", formatToSeconds(realTime))
        .appendQueryParameter("plid", vssPlaybackId)
        .appendQueryParameter("av", version)
        .appendQueryParameter("sw", String.format(Locale.US, "%.1f", vssSamplingWeight / 10.0f));
    // The first ping marks the playback (when counting is enabled). Later pings instead report
    // buffering and the segments gathered since the previous ping.
    if (numVssPingsSent == 0) {
      if (shouldCountPlaybacks) {
        uriBuilder.appendQueryParameter("playback", "1");
      }
    } else {
      uriBuilder.appendQueryParameter("nbe", Integer.toString(numBufferingEvents));
      Pair<String, String> segmentTimes = getSegmentTimesAsStrings(playbackSegments);
      if (!TextUtils.isEmpty(segmentTimes.first)) {
        uriBuilder.appendQueryParameter("st", segmentTimes.first);
        uriBuilder.appendQueryParameter("et", segmentTimes.second);
      }
    }
    // Needs the URI passed to trackVideoPrepare, because inferITag reads it directly.
    String iTag = inferITag(videoStreamUri);
    if (TextUtils.isEmpty(iTag)) {
      L.w("Unable to infer iTag [videoId=" + video.id + ", streamUri=" + videoStreamUri + "]");
    } else {
      uriBuilder.appendQueryParameter("fmt", iTag);
    }

    return uriBuilder.build();
  }

  private static String inferITag(Uri streamUri) {
    String path = streamUri.getEncodedPath();
    String queryParamITag = streamUri.getQueryParameter("itag");
    // Path matches such as ".../itag/18/..." win over the itag query parameter. Candidates are
    // tried in list order, and values outside the list give null.
    if (!TextUtils.isEmpty(path)) {
      for (String candidate : ITAG_CANDIDATES) {
        if (path.contains("itag/" + candidate)) {
          return candidate;
        }
      }
    }
    if (!TextUtils.isEmpty(queryParamITag)) {
      for (String candidate : ITAG_CANDIDATES) {
        if (candidate.equals(queryParamITag)) {
          return candidate;
        }
      }
    }
    return null;
  }

  private static String formatToSeconds(long millis) {
    return String.format(Locale.US, "%.1f", millis / 1000.0f);
  }

  public static Tracker newInstance(final Context context, final Analytics analytics,
      final StatsClient statsClient, final Clock clock, final int samplingWeight,
      final boolean shouldCountPlaybacks) {
    // A one-element array lets the thread hand back the instance it builds.
    final Tracker[] tracker = new Tracker[1];
    final ConditionVariable conditionVariable = new ConditionVariable(false);
    new Thread() {
      @Override
      public void run() {
        // The implicit Handler() constructor binds to the current thread's looper, so the looper
        // must be prepared before the Tracker is built.
        Looper.prepare();
        String versionName = Util.getAppVersionCode(context) + "_" + Build.VERSION.SDK_INT;
        tracker[0] = new Tracker(context, analytics, statsClient, clock, versionName, samplingWeight,
                shouldCountPlaybacks);
        conditionVariable.open();
        Looper.loop();
      };
    }.start();

    // Blocks the caller until the tracker exists, so the returned handler is never null.
    conditionVariable.block();
    return tracker[0];
  }

  private void scheduleNextVssPing() {
    // Called after the count is incremented: the delay after ping 1 is 10000, after ping 2 it is
    // 20000, and from ping 3 on it is 40000.
    sendEmptyMessageDelayed(HANDLE_VSS_PING,
        numVssPingsSent <= VSS_PING_INTERVALS.length ? VSS_PING_INTERVALS[numVssPingsSent - 1]
            : VSS_PING_INTERVALS[VSS_PING_INTERVALS.length - 1]);
  }

  private void sendVssPing() {
    if (isSendingVssPings) {
      // An open segment is closed so that it is included in this ping, then reopened from the
      // current position so no watched time is lost.
      boolean resumePlaybackSegment = recordingPlaybackSegment;
      if (recordingPlaybackSegment) {
        finishPlaybackSegment();
      }
      ping(generateVssPingUri());
      numBufferingEvents = 0;
      lastVssPingTime = clock.elapsedMillis();
      playbackSegments.clear();
      if (resumePlaybackSegment) {
        startPlaybackSegment();
      }
      numVssPingsSent++;
      scheduleNextVssPing();
    }
  }

  private void startPlaybackSegment() {
    // Segments are not recorded during an ad, after the ping cap, or when the session wasn't
    // sampled.
    if (!recordingPlaybackSegment && !playingAd && numVssPingsSent < 400 && isSendingVssPings) {
      recordingPlaybackSegment = true;
      playbackSegmentStartTime = playbackPosition;
    }
  }

  private void finishPlaybackSegment() {
    if (recordingPlaybackSegment && !playingAd) {
      recordingPlaybackSegment = false;
      // Only ranges longer than 3 seconds are kept: 10 to 14 is stored, 10 to 13 is dropped.
      if (playbackPosition - playbackSegmentStartTime > 3) {
        playbackSegments.add(Pair.create(playbackSegmentStartTime, playbackPosition));
      }
    }
  }

  private static Pair<String, String> getSegmentTimesAsStrings(
      List<Pair<Integer, Integer>> segments) {
    StringBuilder startTimesBuilder = new StringBuilder();
    StringBuilder endTimesBuilder = new StringBuilder();
    for (Pair<Integer, Integer> segment : segments) {
      startTimesBuilder.append(String.format(Locale.US, "%.1f,", segment.first.floatValue()));
      endTimesBuilder.append(String.format(Locale.US, "%.1f,", segment.second.floatValue()));
    }
    // For segments (10, 14) and (20, 30) this gives "10.0,20.0" and "14.0,30.0" with the trailing
    // comma removed. An empty list gives "", so st and et are omitted.
    return segments.isEmpty() ? Pair.create("", "") : Pair.create(
        startTimesBuilder.substring(0, startTimesBuilder.length() - 1),
        endTimesBuilder.substring(0, endTimesBuilder.length() - 1));
  }
}
