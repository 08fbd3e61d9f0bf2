/*
 * Lets the user change the title, description and privacy of one of their uploads, then closes.
 * createIntent passes the Video in, and onCreate fills the form from it. Pressing save disables
 * the button and asks the UserAuthorizer for credentials. onAuthenticated builds the edit request
 * from the fields as they are at that moment and sends it through the requester set in
 * onConfiguration, with replies routed to the UI thread by ActivityCallback. Success shows a toast
 * and finishes, an error re-enables save, and refusing to sign in finishes the activity.
 */
package com.google.android.youtube.app.froyo.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;

/**
 * Edits the title, description and privacy of one of the user's uploads.
 */
public class EditVideoActivity extends YouTubeActivity
    implements UserAuthorizer.Authenticatee, Callback<GDataRequest, Video> {

  /**
   * The video travels as a Serializable extra under the key "video", the same key onCreate reads
   * back.
   */
  public static Intent createIntent(Context context, Video video) {
    return new Intent(context, EditVideoActivity.class).putExtra("video", video);
  }

  private UserAuthorizer userAuthorizer;
  private Requester<GDataRequest, Video> editMetadataRequester;
  private Video video;
  private EditText title;
  private EditText description;
  private CheckBox isPrivate;
  private View saveButton;

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    userAuthorizer = application.getUserAuthorizer();
    editMetadataRequester = application.getRequesters().getEditMetadataRequester();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_video_activity);
    getHeaderHelper().setTitle(getString(R.string.edit_video_title));
    // The activity relies on being started with createIntent's intent, since the whole form is
    // filled from this video.
    video = (Video) getIntent().getSerializableExtra("video");
    title = (EditText) findViewById(R.id.edit_title);
    description = (EditText) findViewById(R.id.edit_description);
    isPrivate = (CheckBox) findViewById(R.id.edit_private);
    saveButton = findViewById(R.id.save);
    // On a restart the views restore what the user typed, after onCreate.
    title.setText(video.title);
    description.setText(video.description);
    // Only the PRIVATE state checks the box. For any other state the box starts unchecked, and
    // saving then sends false for privacy.
    isPrivate.setChecked(video.state == Video.State.PRIVATE);
    saveButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Disabled so that a second tap cannot start another request while one is pending.
        // onAuthenticationError and onError enable it again, while success and a refused sign-in
        // finish the activity instead.
        saveButton.setEnabled(false);
        userAuthorizer.authenticate(EditVideoActivity.this, EditVideoActivity.this);
      }
    });
  }

  public void onAuthenticated(UserAuth userAuth) {
    // The category is kept from the video and null tags are sent as an empty string, while title,
    // description and privacy come from the views.
    editMetadataRequester.request(GDataRequests.getEditVideoRequest(video.editUri, userAuth,
        title.getText().toString(), description.getText().toString(), video.categoryTerm,
        video.tags == null ? "" : video.tags, isPrivate.isChecked()),
        new ActivityCallback<GDataRequest, Video>(this, this));
  }

  public void onNotAuthenticated() {
    finish();
  }

  public void onAuthenticationError(Exception exception) {
    saveButton.setEnabled(true);
    ErrorHelper.showToast(this, exception);
  }

  public void onResponse(GDataRequest request, Video result) {
    Toast.makeText(this, R.string.edit_video_done, Toast.LENGTH_SHORT).show();
    finish();
  }

  public void onError(GDataRequest request, Exception exception) {
    saveButton.setEnabled(true);
    ErrorHelper.showToast(this, exception);
  }
}
