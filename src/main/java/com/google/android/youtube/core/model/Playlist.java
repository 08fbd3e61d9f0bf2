/*
 * Holds a playlist entry: its metadata, the feed of its videos, an optional delete link and its
 * video count, built through Builder.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

/**
 * A playlist entry: its metadata and the feed of its videos.
 */
public final class Playlist {

  public final String id;
  public final String title;
  public final String summary;
  /** The username of the playlist's owner. */
  public final String author;
  /** The feed of the playlist's videos. */
  public final Uri contentUri;
  /** Deletes the playlist; null when the user can't edit it. */
  public final Uri editUri;
  /** The number of videos. */
  public final int size;

  /**
   * Values are copied from the builder when build is called; unset Strings and Uris stay null.
   */
  private Playlist(Builder builder) {
    id = builder.id;
    title = builder.title;
    summary = builder.summary;
    author = builder.author;
    contentUri = builder.contentUri;
    editUri = builder.editUri;
    size = builder.size;
  }

  @Override
  public String toString() {
    return "Playlist[id=" + id + ", title=" + title + ", size=" + size + "]";
  }

  /**
   * Every field starts unset; build checks nothing.
   */
  public static final class Builder {
    private String id;
    private String title;
    private String summary;
    private String author;
    private Uri contentUri;
    private Uri editUri;
    /**
     * 0 when the count was never set.
     */
    private int size;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder summary(String summary) {
      this.summary = summary;
      return this;
    }

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder contentUri(Uri contentUri) {
      this.contentUri = contentUri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Builder size(int size) {
      this.size = size;
      return this;
    }

    public Playlist build() {
      return new Playlist(this);
    }
  }
}
