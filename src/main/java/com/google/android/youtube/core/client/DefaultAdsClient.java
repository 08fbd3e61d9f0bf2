/*
 * Fetches a video's pre-roll ad on the executor, merges VAST fields across the chain of wrapper
 * documents and reports the result with the video id. fetch follows the chain, read pulls the
 * fields of the first Ad from each document, and Fields.over fills an inner document's gaps from
 * the layers above it. Every IOException, parse error or RuntimeException goes to onError.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.UriRewriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Fetches the pre-roll ad of a video as a VAST 2 document and reads it into a VastAd. A Wrapper
 * is followed to the document its VASTAdTagURI names (at most MAX_WRAPPERS times); a field the
 * inner document lacks is taken from the wrapper. A document without an Ad gives a null VastAd.
 */
public class DefaultAdsClient implements AdsClient {

  /**
   * The video id is appended to this ad server address as the video_id query parameter.
   */
  private static final Uri BASE_URI = Uri.parse("http://pubads.g.doubleclick.net/gampad/ads");
  /**
   * The loop below reads up to MAX_WRAPPERS + 1 documents: the first and at most five wrappers.
   * Needing a seventh throws.
   */
  private static final int MAX_WRAPPERS = 5;

  private final Executor executor;
  private final HttpFetcher fetcher;

  public DefaultAdsClient(Executor executor, UriRewriter uriRewriter) {
    this.executor = Preconditions.checkNotNull(executor);
    this.fetcher = new HttpFetcher(Preconditions.checkNotNull(uriRewriter));
  }

  public void requestAd(final String videoId, final boolean preferHq,
      final Callback<String, VastAd> callback) {
    final Uri uri = BASE_URI.buildUpon()
        .appendQueryParameter("video_id", videoId)
        .build();
    executor.execute(new Runnable() {
      public void run() {
        VastAd ad;
        try {
          // The whole fetch, including every wrapper request, runs on one executor thread; the
          // callback fires there.
          ad = fetch(uri, preferHq);
        } catch (IOException | XmlPullParserException | RuntimeException e) {
          callback.onError(videoId, e);
          return;
        }
        callback.onResponse(videoId, ad);
      }
    });
  }

  private VastAd fetch(Uri uri, boolean preferHq) throws IOException, XmlPullParserException {
    Fields fields = new Fields();
    for (int i = 0; i <= MAX_WRAPPERS; i++) {
      Fields document = new Fields();
      // Each document is fetched with fetcher, turned into a parser by
      // DefaultSubtitlesClient.parse and read into a fresh Fields.
      read(DefaultSubtitlesClient.parse(fetcher.get(uri)), document, preferHq);
      // A missing Ad at any level ends with no ad, dropping the fields gathered from outer
      // wrappers.
      if (!document.hasAd) {
        return null;
      }
      // The inner document's values win over the wrapper's.
      fields = document.over(fields);
      // wrapperUri and streamHeight are not merged, so only the current document's own values
      // count here.
      if (document.wrapperUri == null) {
        return fields.build();
      }
      uri = document.wrapperUri;
    }
    throw new IOException("too many VAST wrappers");
  }

  private static final class Fields {
    boolean hasAd;
    Uri wrapperUri;
    Uri stream;
    int streamHeight;
    Uri clickthrough;
    Uri clickthroughPing;
    Uri impression;
    Uri firstQuartile;
    Uri midpoint;
    Uri thirdQuartile;
    Uri complete;
    Uri close;

    /**
     * Fills each null field of this document from outer, then returns this. If the wrapper has
     * impression A and the inner document none, A is kept; if both have a clickthrough, the inner
     * one wins.
     */
    Fields over(Fields outer) {
      stream = stream != null ? stream : outer.stream;
      clickthrough = clickthrough != null ? clickthrough : outer.clickthrough;
      clickthroughPing = clickthroughPing != null ? clickthroughPing : outer.clickthroughPing;
      impression = impression != null ? impression : outer.impression;
      firstQuartile = firstQuartile != null ? firstQuartile : outer.firstQuartile;
      midpoint = midpoint != null ? midpoint : outer.midpoint;
      thirdQuartile = thirdQuartile != null ? thirdQuartile : outer.thirdQuartile;
      complete = complete != null ? complete : outer.complete;
      close = close != null ? close : outer.close;
      return this;
    }

    VastAd build() {
      return new VastAd.Builder()
          .streamUri(stream)
          .clickthroughUri(clickthrough)
          .clickthroughPingUri(clickthroughPing)
          .impressionUri(impression)
          .firstQuartilePingUri(firstQuartile)
          .midpointPingUri(midpoint)
          .thirdQuartilePingUri(thirdQuartile)
          .completePingUri(complete)
          .closePingUri(close)
          .build();
    }
  }

  /** Reads the first Ad of the document. */
  private static void read(XmlPullParser parser, Fields fields, boolean preferHq)
      throws IOException, XmlPullParserException {
    // Stays -1 until an Ad opens. Tags outside the first Ad are skipped, and that Ad's closing tag
    // at the recorded depth ends the read.
    int depthOfAd = -1;
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
        event = parser.next()) {
      if (event == XmlPullParser.END_TAG && parser.getDepth() == depthOfAd) {
        return;
      }
      if (event != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if ("Ad".equals(name)) {
        fields.hasAd = true;
        depthOfAd = parser.getDepth();
      } else if (!fields.hasAd) {
        continue;
      } else if ("VASTAdTagURI".equals(name)) {
        fields.wrapperUri = text(parser);
      } else if ("Impression".equals(name)) {
        // Within one document, the first Impression is kept and later ones are ignored.
        fields.impression = first(fields.impression, text(parser));
      } else if ("ClickThrough".equals(name)) {
        fields.clickthrough = first(fields.clickthrough, text(parser));
      } else if ("ClickTracking".equals(name)) {
        fields.clickthroughPing = first(fields.clickthroughPing, text(parser));
      } else if ("Tracking".equals(name)) {
        // The attribute is read before text, since nextText moves the parser to the end tag.
        String trackingEvent = parser.getAttributeValue(null, "event");
        Uri uri = text(parser);
        if ("firstQuartile".equals(trackingEvent)) {
          fields.firstQuartile = first(fields.firstQuartile, uri);
        } else if ("midpoint".equals(trackingEvent)) {
          fields.midpoint = first(fields.midpoint, uri);
        } else if ("thirdQuartile".equals(trackingEvent)) {
          fields.thirdQuartile = first(fields.thirdQuartile, uri);
        } else if ("complete".equals(trackingEvent)) {
          fields.complete = first(fields.complete, uri);
        } else if ("close".equals(trackingEvent)) {
          fields.close = first(fields.close, uri);
        }
      } else if ("MediaFile".equals(name)) {
        String type = parser.getAttributeValue(null, "type");
        String height = parser.getAttributeValue(null, "height");
        // A missing height counts as 0; a non-numeric height throws NumberFormatException, which
        // reaches onError.
        int h = TextUtils.isEmpty(height) ? 0 : Integer.parseInt(height.trim());
        Uri uri = text(parser);
        boolean playable = "video/mp4".equals(type) || "video/3gpp".equals(type);
        // The highest playable file for HQ, else the lowest.
        if (playable && uri != null && (fields.stream == null
            || (preferHq ? h > fields.streamHeight : h < fields.streamHeight))) {
          fields.stream = uri;
          fields.streamHeight = h;
        }
      }
    }
  }

  private static Uri first(Uri current, Uri found) {
    return current != null ? current : found;
  }

  private static Uri text(XmlPullParser parser) throws IOException, XmlPullParserException {
    // Surrounding whitespace is trimmed, and empty text gives null, so first keeps looking for a
    // value.
    String text = parser.nextText().trim();
    return TextUtils.isEmpty(text) ? null : Uri.parse(text);
  }
}
