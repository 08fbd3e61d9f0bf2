/*
 * Recognizes links to single videos on the video site and its short-link host, and pulls out the
 * video id, the remaining query parameters and a start position. parse first picks the id by host
 * and path shape. It then copies every query pair except v, t and feature, and converts t with
 * parseTimeMillis. isWebLink is shared with PlaylistUri.
 */
package com.google.android.youtube.core.utils;

import android.net.Uri;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A parsed watch link, see {@link ExternalIntents#parseYouTubeWatchUri}. */
public class WatchUri {

  /**
   * Hours, minutes and seconds groups, each optional and at most six digits. The trailing s is
   * optional, so a bare number means seconds. Because every part is optional, the pattern also
   * matches the empty string.
   */
  private static final Pattern TIME =
      Pattern.compile("(?:(\\d{1,6})h)?(?:(\\d{1,6})m)?(?:(\\d{1,6})s?)?");

  public final String videoId;

  /** Further query parameters of the link, URL-encoded ("a=1&b=2"), or null. */
  public final String params;

  /** Start position in milliseconds; 0 = from the start. */
  public final int position;

  public WatchUri(String videoId, String params, int position) {
    this.videoId = videoId;
    this.params = params;
    this.position = position;
  }

  /** Whether {@code uri} is an http(s) link to the video service's web site. */
  static boolean isWebLink(Uri uri) {
    String host = uri.getHost();
    if (host == null || !isHttp(uri)) {
      return false;
    }
    host = host.toLowerCase(Locale.US);
    // Matches the bare domain and any subdomain such as www or m, after lower-casing the host.
    return host.equals("youtube.com") || host.endsWith(".youtube.com");
  }

  /**
   * Parses {@code http(s)://<service web host>/watch?v=<id>}, {@code .../v/<id>},
   * {@code .../embed/<id>} and the short-link host {@code /<id>}. The start time comes from the
   * {@code t} parameter ("90", "90s", "1m30s", "1h2m3s"); the parameters other than {@code v},
   * {@code t} and {@code feature} become {@link #params}. Returns null for any other link.
   */
  static WatchUri parse(Uri uri) {
    if (uri == null || uri.getHost() == null) {
      return null;
    }
    List<String> segments = uri.getPathSegments();
    String videoId = null;
    if ("youtu.be".equalsIgnoreCase(uri.getHost()) && isHttp(uri)) {
      if (segments.size() == 1) {
        videoId = segments.get(0);
      }
    } else if (isWebLink(uri)) {
      if (segments.size() == 1 && "watch".equals(segments.get(0))) {
        videoId = uri.getQueryParameter("v");
      } else if (segments.size() == 2
          && ("v".equals(segments.get(0)) || "embed".equals(segments.get(0)))) {
        videoId = segments.get(1);
      }
    }
    if (videoId == null || videoId.length() == 0) {
      return null;
    }

    StringBuilder params = new StringBuilder();
    String query = uri.getEncodedQuery();
    if (query != null) {
      // Works on the encoded query, so kept pairs stay encoded, and empty pairs from "&&" are
      // skipped. For ?v=abc&feature=x&list=y, params is "list=y".
      for (String pair : query.split("&")) {
        String name = pair.split("=", 2)[0];
        if (pair.length() > 0 && !name.equals("v") && !name.equals("t")
            && !name.equals("feature")) {
          params.append(params.length() > 0 ? "&" : "").append(pair);
        }
      }
    }
    return new WatchUri(videoId, params.length() > 0 ? params.toString() : null,
        parseTimeMillis(uri.getQueryParameter("t")));
  }

  private static boolean isHttp(Uri uri) {
    return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
  }

  /** "1h2m3s", "90s" or "90" -> milliseconds; 0 when absent or not understood. */
  private static int parseTimeMillis(String time) {
    if (time == null) {
      return 0;
    }
    Matcher m = TIME.matcher(time);
    // The empty-string check is needed because the pattern matches it. Any other text that does
    // not match, such as "abc", gives 0.
    if (time.length() == 0 || !m.matches()) {
      return 0;
    }
    long seconds = 0;
    for (int i = 1; i <= 3; i++) {
      // Each group multiplies the running total by 60 before adding, and a missing group adds 0.
      // "1m30s" gives 0, then 1, then 90 seconds; "1h2m3s" gives 3723 seconds.
      seconds = seconds * 60 + (m.group(i) != null ? Long.parseLong(m.group(i)) : 0);
    }
    // Capped at Integer.MAX_VALUE ms, so even six-digit hours cannot overflow the int position.
    return (int) Math.min(seconds * 1000, Integer.MAX_VALUE);
  }
}
