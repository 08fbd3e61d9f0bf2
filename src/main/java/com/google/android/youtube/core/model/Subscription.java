/*
 * Holds one subscription as an immutable value. The fluent Builder collects the type, title, feed
 * URI and edit URI, and build passes the builder to the private constructor, which copies the four
 * values into final fields. Nothing is checked, so any field may be null after build.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

/**
 * A subscription of the user: to a user's channel, favorites or uploads, a playlist or a query.
 */
public final class Subscription {

  public enum Type {
    CHANNEL,
    FAVORITES,
    PLAYLIST,
    QUERY,
    USER
  }

  public final Type type;
  /** A username for the user related types, else the playlist title or the query. */
  public final String title;
  /** The feed the subscription points to. */
  public final Uri uri;
  /** Unsubscribes. */
  public final Uri editUri;

  private Subscription(Builder builder) {
    type = builder.type;
    title = builder.title;
    uri = builder.uri;
    editUri = builder.editUri;
  }

  /** True for the types whose title names a user: CHANNEL, FAVORITES and USER. */
  public boolean isUserRelated() {
    // A null type matches none of the three constants, so this returns false, as it does for
    // PLAYLIST and QUERY.
    return type == Type.CHANNEL || type == Type.FAVORITES || type == Type.USER;
  }

  @Override
  public String toString() {
    return "Subscription[" + type + " " + title + "]";
  }

  public static final class Builder {
    private Type type;
    private String title;
    private Uri uri;
    private Uri editUri;

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder uri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    /**
     * Each call reads the builder's current values, so one builder can make several subscriptions,
     * and setter calls made later don't reach ones already built.
     */
    public Subscription build() {
      return new Subscription(this);
    }
  }
}
