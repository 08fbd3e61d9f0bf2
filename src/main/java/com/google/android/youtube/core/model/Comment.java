/*
 * Holds one comment on a video, built through Builder; any field not set stays null.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import java.util.Date;

/**
 * A comment on a video.
 */
public final class Comment {

  /** The username of the writer. */
  public final String author;
  public final String content;
  public final Date published;
  public final Uri editUri;

  /**
   * Copies the builder's values at build time, so reusing the builder later does not change this
   * comment.
   */
  private Comment(Builder builder) {
    author = builder.author;
    content = builder.content;
    published = builder.published;
    editUri = builder.editUri;
  }

  @Override
  public String toString() {
    return "Comment[author=" + author + ", published=" + published + "]";
  }

  /**
   * Fields start null, and build does no checks, so a comment can be built with no author or
   * content.
   */
  public static final class Builder {
    private String author;
    private String content;
    private Date published;
    private Uri editUri;

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    public Builder published(Date published) {
      this.published = published;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Comment build() {
      return new Comment(this);
    }
  }
}
