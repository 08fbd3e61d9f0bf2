/*
 * A predicate that matches a GData request when one of its URI path segments equals the given
 * string exactly; a segment such as "uploads2" does not match "uploads".
 */
package com.google.android.youtube.core.utils;

import com.google.android.youtube.core.async.GDataRequest;

/** Matches the requests whose URI path has the given segment (e.g. "uploads"). */
public class ContainsPathSegment implements Predicate<GDataRequest> {

  private final String segment;

  public ContainsPathSegment(String segment) {
    this.segment = segment;
  }

  @Override
  public boolean apply(GDataRequest request) {
    return request.uri.getPathSegments().contains(segment);
  }
}
