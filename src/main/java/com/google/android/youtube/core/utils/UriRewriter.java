/*
 * Rebuilds a request address from a base taken from a system property named after the host. For a
 * host H with property rewrite.H set to V, a path /a/b and query x=1 become V/a/b?x=1. The scheme,
 * port and fragment of the original are dropped.
 */
package com.google.android.youtube.core.utils;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Redirects outgoing requests. When the system property {@code rewrite.<host>} is set to a base
 * address V, a request to that host goes to V + the request's path (+ "?" + query); otherwise the
 * address is left as it is. The property is read at each call.
 */
public class UriRewriter {

  public UriRewriter(ContentResolver contentResolver) {
  }

  public Uri rewrite(Uri uri) {
    if (uri == null || uri.getHost() == null) {
      return uri;
    }
    String base = System.getProperty("rewrite." + uri.getHost());
    if (base == null) {
      return uri;
    }
    StringBuilder rewritten = new StringBuilder(base);
    String path = uri.getEncodedPath();
    if (path != null) {
      rewritten.append(path);
    }
    String query = uri.getEncodedQuery();
    if (query != null) {
      rewritten.append('?').append(query);
    }
    return Uri.parse(rewritten.toString());
  }
}
