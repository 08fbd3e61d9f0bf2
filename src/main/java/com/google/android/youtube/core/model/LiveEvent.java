/*
 * Holds a live broadcast's start, end, status and entry uri around its Video, built through
 * Builder. The builder defaults status to PENDING, so an event whose status is never set reads as
 * upcoming through isUpcoming.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import java.util.Date;

/**
 * The live event of a live video: when it starts and ends, its status and the video itself.
 */
public final class LiveEvent {

  /** The event's yt:status. */
  public enum Status {
    /** Not started yet. */
    PENDING,
    /** On the air. */
    ACTIVE,
    /** Over. */
    COMPLETED
  }

  /** Non-null. */
  public final Date start;
  /** Null when not known yet. */
  public final Date end;
  public final Status status;
  /** The entry of this event, the key it is cached under. */
  public final Uri selfUri;
  /** The video of the event, non-null. */
  public final Video video;

  private LiveEvent(Builder builder) {
    start = builder.start;
    end = builder.end;
    status = builder.status;
    selfUri = builder.selfUri;
    video = builder.video;
  }

  /** True while the event has not started. */
  public boolean isUpcoming() {
    // Only PENDING counts; ACTIVE and COMPLETED both return false.
    return status == Status.PENDING;
  }

  @Override
  public String toString() {
    return "LiveEvent[" + status + ", start=" + start + ", end=" + end + ", video=" + video + "]";
  }

  public static final class Builder {
    private Date start;
    private Date end;
    /**
     * Default used when the feed gives no status, which makes the event upcoming.
     */
    private Status status = Status.PENDING;
    private Uri selfUri;
    private Video video;

    public Builder start(Date start) {
      this.start = start;
      return this;
    }

    public Builder end(Date end) {
      this.end = end;
      return this;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder selfUri(Uri selfUri) {
      this.selfUri = selfUri;
      return this;
    }

    public Builder video(Video video) {
      this.video = video;
      return this;
    }

    public LiveEvent build() {
      return new LiveEvent(this);
    }
  }
}
