/*
 * Fetches timed-text data on the executor. One call builds a list query for a video and turns each
 * track element into a SubtitleTrack. The other queries one track's lines and feeds them to a
 * Subtitle.Builder. Both build the uri on the caller's thread, fetch through a shared HttpFetcher
 * and walk the body with the pull parser from parse. Each reports exactly one of onError or
 * onResponse, keyed by the request's own argument.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;
import android.util.Xml;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.model.Subtitle;
import com.google.android.youtube.core.model.SubtitleTrack;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.UriRewriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fetches subtitles from the timed-text server: the track list of a video
 * ({@code <transcript_list><track lang_code= name=/>}) and the lines of one track
 * ({@code <transcript><text start= dur=>line</text>}, times in seconds).
 */
public class DefaultSubtitlesClient implements SubtitlesClient {

  private static final Uri BASE_URI = Uri.parse("http://video.google.com/timedtext");

  private final Executor executor;
  private final HttpFetcher fetcher;

  public DefaultSubtitlesClient(Executor executor, UriRewriter uriRewriter) {
    this.executor = Preconditions.checkNotNull(executor);
    this.fetcher = new HttpFetcher(Preconditions.checkNotNull(uriRewriter));
  }

  public void requestSubtitleTracks(final String videoId,
      final Callback<String, List<SubtitleTrack>> callback) {
    // Example: videoId abc gives the base uri with ?type=list&v=abc.
    final Uri uri = BASE_URI.buildUpon()
        .appendQueryParameter("type", "list")
        .appendQueryParameter("v", videoId)
        .build();
    executor.execute(new Runnable() {
      public void run() {
        List<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>();
        try {
          // A fetch failure, a non-2xx status and malformed XML all land in the catch below, which
          // returns, so a partly filled list is never delivered.
          XmlPullParser parser = parse(fetcher.get(uri));
          for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
              event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "track".equals(parser.getName())) {
              String name = parser.getAttributeValue(null, "name");
              // A missing name becomes an empty string; a missing lang_code is passed on as null.
              tracks.add(new SubtitleTrack(parser.getAttributeValue(null, "lang_code"),
                  name != null ? name : "", videoId));
            }
          }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
          callback.onError(videoId, e);
          return;
        }
        callback.onResponse(videoId, tracks);
      }
    });
  }

  public void requestSubtitle(final SubtitleTrack track,
      final Callback<SubtitleTrack, Subtitle> callback) {
    final Uri uri = BASE_URI.buildUpon()
        .appendQueryParameter("v", track.videoId)
        .appendQueryParameter("lang", track.languageCode)
        .appendQueryParameter("name", track.trackName)
        .build();
    executor.execute(new Runnable() {
      public void run() {
        // Lines are added in document order as the loop meets them.
        Subtitle.Builder subtitle = new Subtitle.Builder();
        try {
          XmlPullParser parser = parse(fetcher.get(uri));
          for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
              event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "text".equals(parser.getName())) {
              int start = millis(parser.getAttributeValue(null, "start"));
              int duration = millis(parser.getAttributeValue(null, "dur"));
              // nextText returns the element's text and leaves the parser on its end tag, so the
              // loop's next() moves past it. Example: start="1.5" dur="2.25" gives a line from
              // 1500 to 3750 ms.
              subtitle.addLine(start, start + duration, parser.nextText().trim());
            }
          }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
          callback.onError(track, e);
          return;
        }
        callback.onResponse(track, subtitle.build());
      }
    });
  }

  private static int millis(String seconds) {
    // Rounds seconds to whole milliseconds: "2.5" gives 2500 and "0.0004" gives 0. An absent
    // attribute counts as 0. Text that is not a number throws NumberFormatException, which the
    // callers catch as a RuntimeException and report through onError.
    return seconds == null ? 0 : Math.round(Float.parseFloat(seconds) * 1000);
  }

  static XmlPullParser parse(byte[] body) throws XmlPullParserException {
    XmlPullParser parser = Xml.newPullParser();
    // A null encoding lets the pull parser detect it from the document.
    parser.setInput(new ByteArrayInputStream(body), null);
    return parser;
  }
}
