/*
 * Holds a user profile as an immutable value built through the fluent Builder. Each setter stores
 * one value, and build passes the builder to the private constructor, which copies all seven.
 * Counts and age default to 0, and the username and thumbnail to null, when never set. The only
 * logic is the age check against LEGAL_AGE.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

/**
 * A user's profile (channel).
 */
public final class UserProfile {

  /** The age from which adult content may be shown. */
  private static final int LEGAL_AGE = 18;

  public final String username;
  public final long channelViewsCount;
  public final long uploadViewsCount;
  public final int uploadedCount;
  public final int subscribersCount;
  /** The avatar. */
  public final Uri thumbnailUri;
  /** The user's age; 0 when the profile doesn't tell it (only the own profile does). */
  public final int age;

  private UserProfile(Builder builder) {
    username = builder.username;
    channelViewsCount = builder.channelViewsCount;
    uploadViewsCount = builder.uploadViewsCount;
    uploadedCount = builder.uploadedCount;
    subscribersCount = builder.subscribersCount;
    thumbnailUri = builder.thumbnailUri;
    age = builder.age;
  }

  /** True when the user is known to be of age; an unknown age is not. */
  public boolean hasLegalAge() {
    // The Builder's default age of 0 is below 18, so a profile without an age never passes. 17
    // fails and 18 passes.
    return age >= LEGAL_AGE;
  }

  @Override
  public String toString() {
    return "UserProfile[" + username + "]";
  }

  public static final class Builder {
    private String username;
    private long channelViewsCount;
    private long uploadViewsCount;
    private int uploadedCount;
    private int subscribersCount;
    private Uri thumbnailUri;
    /**
     * Stays 0 unless age() is called. hasLegalAge reads that 0 as not of age.
     */
    private int age;

    public Builder username(String username) {
      this.username = username;
      return this;
    }

    public Builder channelViewsCount(long channelViewsCount) {
      this.channelViewsCount = channelViewsCount;
      return this;
    }

    public Builder uploadViewsCount(long uploadViewsCount) {
      this.uploadViewsCount = uploadViewsCount;
      return this;
    }

    public Builder uploadedCount(int uploadedCount) {
      this.uploadedCount = uploadedCount;
      return this;
    }

    public Builder subscribersCount(int subscribersCount) {
      this.subscribersCount = subscribersCount;
      return this;
    }

    public Builder thumbnailUri(Uri thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    public Builder age(int age) {
      this.age = age;
      return this;
    }

    /**
     * The builder isn't consumed. A later build gives a separate profile holding the values
     * current then.
     */
    public UserProfile build() {
      return new UserProfile(this);
    }
  }
}
