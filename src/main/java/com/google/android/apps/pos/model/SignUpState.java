/*
 * Carries the account's display name, email, sign-up flag and profile image address in plain
 * fields set through chained setters that return this, plus the response id inherited from
 * PlusoneResponse. signedUp is kept boxed and is null until setSignedUp runs, and isSignedUp folds
 * it into a primitive.
 */
package com.google.android.apps.pos.model;

/**
 * The +1 sign-up state of the calling account.
 */
public class SignUpState extends PlusoneResponse {

  private String displayName;
  private String email;
  private Boolean signedUp;
  private String profileImageUrl;

  public SignUpState setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public SignUpState setEmail(String email) {
    this.email = email;
    return this;
  }

  public SignUpState setSignedUp(Boolean signedUp) {
    this.signedUp = signedUp;
    return this;
  }

  public SignUpState setProfileImageUrl(String profileImageUrl) {
    this.profileImageUrl = profileImageUrl;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getEmail() {
    return email;
  }

  /**
   * @return true only when the server said signedUp true; a missing value counts as false
   */
  public boolean isSignedUp() {
    return signedUp != null && signedUp;
  }

  public String getProfileImageUrl() {
    return profileImageUrl;
  }
}
