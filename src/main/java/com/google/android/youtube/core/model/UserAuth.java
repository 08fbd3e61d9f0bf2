/*
 * Pairs an account name with its auth token as an immutable value. equals and hashCode both use
 * the two fields, null-tolerant, so two instances made from the same strings match as keys.
 */
package com.google.android.youtube.core.model;

/**
 * A signed-in account and its auth token. Equal when both are equal (it is part of cache keys).
 */
public final class UserAuth {

  /** The account name. */
  public final String account;
  public final String authToken;

  public UserAuth(String account, String authToken) {
    this.account = account;
    this.authToken = authToken;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UserAuth)) {
      return false;
    }
    UserAuth other = (UserAuth) o;
    return (account == null ? other.account == null : account.equals(other.account))
        && (authToken == null ? other.authToken == null : authToken.equals(other.authToken));
  }

  @Override
  public int hashCode() {
    // The account's hash is weighted by 31 before the token's is added, so swapping the two
    // strings usually changes the hash.
    return 31 * (account == null ? 0 : account.hashCode())
        + (authToken == null ? 0 : authToken.hashCode());
  }

  /** Leaves the token out, so it never reaches the log. */
  @Override
  public String toString() {
    return "UserAuth[" + account + "]";
  }
}
