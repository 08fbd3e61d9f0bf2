/*
 * Value type that travels through requesters as the request and also serves as a cache key.
 * Equality and hashing look at the URI, the account name inside UserAuth and the body bytes, and
 * ignore the rest of UserAuth.
 */
package com.google.android.youtube.core.async;

import android.net.Uri;

import com.google.android.youtube.core.model.UserAuth;

import java.util.Arrays;

/**
 * An immutable GData request: the URI, the user's auth (null for public requests) and the Atom
 * body of a POST or PUT (null otherwise). Equal requests have equal URIs, accounts (not tokens)
 * and bodies, so they can key caches. Built by {@link GDataRequests}.
 */
public final class GDataRequest {

  public final Uri uri;
  public final UserAuth userAuth;
  /**
   * The array is stored as given and compared by content, not by reference.
   */
  public final byte[] content;

  GDataRequest(Uri uri, UserAuth userAuth, byte[] content) {
    this.uri = uri;
    this.userAuth = userAuth;
    this.content = content;
  }

  /** The same request sent with another auth, e.g. after a token refresh. */
  GDataRequest withUserAuth(UserAuth userAuth) {
    // Keeps uri and content, so when the account is unchanged the new request equals the old one
    // and hits the same cache entries.
    return new GDataRequest(uri, userAuth, content);
  }

  /**
   * Null for anonymous requests, which then equal only other anonymous requests with the same URI
   * and body.
   */
  private String account() {
    return userAuth == null ? null : userAuth.account;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GDataRequest)) {
      return false;
    }
    GDataRequest other = (GDataRequest) o;
    String account = account();
    return uri.equals(other.uri)
        && (account == null ? other.account() == null : account.equals(other.account()))
        && Arrays.equals(content, other.content);
  }

  @Override
  public int hashCode() {
    String account = account();
    // Combines the same three parts that equals compares, so equal requests hash alike; a null
    // account and null content each contribute 0.
    return 31 * (31 * uri.hashCode() + (account == null ? 0 : account.hashCode()))
        + Arrays.hashCode(content);
  }

  @Override
  public String toString() {
    return "GDataRequest[" + uri + (userAuth == null ? "" : ", " + userAuth) + "]";
  }
}
