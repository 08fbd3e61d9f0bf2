/*
 * Holds one activity item, meaning which user did which action to which target and when, built
 * through Builder. Each Action carries a string resource to format it and a flag saying whether
 * its target is a video; targetIsVideo and targetIsChannel both read that flag through action. An
 * Event built without an action throws on either query.
 */
package com.google.android.youtube.core.model;

import com.google.android.youtube.R;

import java.util.Date;

/**
 * An activity event of a user: subject did action on target. The target is a video id for the
 * video actions, and a username for the others.
 */
public final class Event {

  /** stringId is a format string with one %s for the subject. */
  public enum Action {
    /**
     * The second argument is the targetIsVideo flag: false for friend and user-subscription
     * actions, whose target is a username.
     */
    FRIEND_ADDED(R.string.event_action_friend_added, false),
    USER_SUBSCRIPTION_ADDED(R.string.event_action_user_subscription_added, false),
    VIDEO_COMMENTED(R.string.event_action_video_commented, true),
    VIDEO_FAVORITED(R.string.event_action_video_favorited, true),
    VIDEO_SHARED(R.string.event_action_video_shared, true),
    VIDEO_UPLOADED(R.string.event_action_video_uploaded, true),
    VIDEO_RATED(R.string.event_action_video_rated, true);

    /**
     * A string resource id, formatted with the subject.
     */
    public final int stringId;
    private final boolean targetIsVideo;

    private Action(int stringId, boolean targetIsVideo) {
      this.stringId = stringId;
      this.targetIsVideo = targetIsVideo;
    }
  }

  public final Action action;
  /** The username of the user who acted. */
  public final String subject;
  /** A video id when {@link #targetIsVideo()}, else a username. */
  public final String target;
  public final Date when;

  private Event(Builder builder) {
    action = builder.action;
    subject = builder.subject;
    target = builder.target;
    when = builder.when;
  }

  public boolean targetIsVideo() {
    // Reads the flag fixed on the Action constant; action must be non-null.
    return action.targetIsVideo;
  }

  public boolean targetIsChannel() {
    // Defined as the opposite of targetIsVideo, so any non-video action counts as a channel
    // target.
    return !targetIsVideo();
  }

  @Override
  public String toString() {
    return "Event[" + subject + " " + action + " " + target + " at " + when + "]";
  }

  /**
   * No field is checked in build, including action, which the target queries need.
   */
  public static final class Builder {
    private Action action;
    private String subject;
    private String target;
    private Date when;

    public Builder action(Action action) {
      this.action = action;
      return this;
    }

    public Builder subject(String subject) {
      this.subject = subject;
      return this;
    }

    public Builder target(String target) {
      this.target = target;
      return this;
    }

    public Builder when(Date when) {
      this.when = when;
      return this;
    }

    public Event build() {
      return new Event(this);
    }
  }
}
