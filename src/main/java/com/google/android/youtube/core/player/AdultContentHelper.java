/*
 * Gates playback of age-restricted video behind a sign-in, an age check on the user's profile and
 * a one-time confirmation per user name kept in SharedPreferences. init() starts the flow: a
 * signed-in user is authenticated and their profile requested, otherwise dialog 4 asks them to
 * sign in. The profile response leads to dialog 6 (underage), dialog 5 (confirmation) or
 * Director.startVideo(). Every cancel, failed authentication or request error finishes the
 * activity. The dialogs must be built by onCreateDialog here, because onClick tells them apart by
 * object identity.
 */
package com.google.android.youtube.core.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.Arrays;

/**
 * A helper class that encapsulates the flow to ensure users are above the legal age before viewing
 * adult content.
 */
public class AdultContentHelper implements DialogInterface.OnClickListener,
    Callback<GDataRequest, UserProfile>, UserAuthorizer.Authenticatee {

  private final Activity activity;
  private final Director director;
  private final SharedPreferences preferences;
  private final UserAuthorizer userAuthorizer;
  private final GDataClient gdataClient;

  private Dialog needsLoginDialog;
  private Dialog confirmationDialog;
  private Dialog underageDialog;
  /**
   * Set by onResponse and read when the confirmation dialog is accepted; init clears it for each
   * new run.
   */
  private UserProfile user;

  public AdultContentHelper(Activity activity, Director director, SharedPreferences preferences,
      UserAuthorizer userAuthorizer, GDataClient gdataClient) {
    this.activity = Preconditions.checkNotNull(activity);
    this.director = Preconditions.checkNotNull(director);
    this.preferences = Preconditions.checkNotNull(preferences);
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer);
    this.gdataClient = Preconditions.checkNotNull(gdataClient);
  }

  public void init() {
    user = null;
    if (userAuthorizer.isSignedIn()) {
      // The outcome arrives in onAuthenticated, onNotAuthenticated or onAuthenticationError.
      userAuthorizer.authenticate(activity, this);
    } else {
      activity.showDialog(4);
    }
  }

  public void onAuthenticated(UserAuth userAuth) {
    gdataClient.requestMyProfile(GDataRequests.getMyProfileRequest(userAuth),
        new ActivityCallback<>(activity, this));
  }

  public void onNotAuthenticated() {
    activity.finish();
  }

  public void onAuthenticationError(Exception exception) {
    ErrorHelper.showToast(activity, exception);
    activity.finish();
  }

  public void onResponse(GDataRequest request, UserProfile userProfile) {
    user = userProfile;
    // The age check comes first, so an underage user never reaches the confirmation.
    if (!userProfile.hasLegalAge()) {
      activity.showDialog(6);
    } else if (!hasConfirmedAdultContent(userProfile.username)) {
      activity.showDialog(5);
    } else {
      director.startVideo();
    }
  }

  public void onError(GDataRequest request, Exception exception) {
    ErrorHelper.showToast(activity, exception);
    activity.finish();
  }

  /**
   * Ids match those passed to showDialog by init and onResponse; any other id gives null. Each
   * dialog is kept in a field so onClick can identify it.
   */
  public Dialog onCreateDialog(int id) {
    switch (id) {
      case 5:
        confirmationDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.application_name)
            .setMessage(activity.getString(R.string.adult_content_intro)
                + activity.getString(R.string.adult_content_confirm))
            .setPositiveButton(R.string.confirm, this)
            .setNegativeButton(R.string.cancel, this)
            .create();
        return confirmationDialog;
      case 6:
        // This dialog has only a negative button, so its OK finishes the activity.
        underageDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.application_name)
            .setMessage(activity.getString(R.string.adult_content_underage))
            .setNegativeButton(R.string.ok, this)
            .create();
        return underageDialog;
      case 4:
        needsLoginDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.application_name)
            .setMessage(activity.getString(R.string.adult_content_intro) +
                activity.getString(R.string.adult_content_login))
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
            .create();
        return needsLoginDialog;
      default:
        return null;
    }
  }

  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      // Positive on the login dialog runs the same authentication as init; positive on the
      // confirmation records the user name before starting the video.
      case DialogInterface.BUTTON_POSITIVE:
        if (dialog == needsLoginDialog) {
          userAuthorizer.authenticate(activity, this);
        } else if (dialog == confirmationDialog) {
          setConfirmedAdultContent(user.username);
          director.startVideo();
        }
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        activity.finish();
        break;
    }
  }

  /**
   * Matching is on whole names: a stored ",alice,bob" splits into "", "alice" and "bob", so "bob"
   * matches but "bo" does not.
   */
  private boolean hasConfirmedAdultContent(String username) {
    String confirmed = preferences.getString("adult_content_confirmations", "");
    // confirmations are stored as a comma separated list of user names
    return Arrays.asList(confirmed.split(",")).contains(username);
  }

  private void setConfirmedAdultContent(String username) {
    String confirmed = preferences.getString("adult_content_confirmations", "");
    // Each name is appended after a comma, so confirming alice on an empty value stores ",alice";
    // commit() writes synchronously.
    preferences.edit().putString("adult_content_confirmations", confirmed + ","
        + username).commit();
  }
}
