/*
 * Builds a dialog that collects a playlist name and a privacy flag, then runs the creation only
 * after the user has been authenticated. The OK handler hands a CreatePlaylistAction to
 * UserAuthorizer. Once onAuthenticated fires, the action sends the create request. On success it
 * informs the caller's listener and shows a confirmation toast.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.ui.DefaultAuthenticatee;
import com.google.android.youtube.googlemobile.common.util.text.TextUtil;
import com.google.android.youtube.R;

public class CreatePlaylistHelper {

  public static interface OnPlaylistCreatedListener {
    void onCreate(Playlist playlist);
  }

  /**
   * Carries the dialog's inputs across the authentication step; it serves both as the
   * authentication target and as the callback for the create request.
   */
  private class CreatePlaylistAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Playlist> {

    private final String name;
    private final boolean isPrivate;
    private final OnPlaylistCreatedListener listener;

    public CreatePlaylistAction(String name, boolean isPrivate, OnPlaylistCreatedListener listener) {
      super(activity);
      this.name = name;
      this.isPrivate = isPrivate;
      this.listener = listener;
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      GDataRequest request = GDataRequests.getCreatePlaylistRequest(name, isPrivate, userAuth);
      createPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Playlist>(
          activity, this));
    }

    public void onError(GDataRequest request, Exception exception) {
      L.e("Error creating playlist", exception);
      ErrorHelper.showToast(activity, exception);
    }

    /**
     * The listener is told before the toast; on error it is never called, so callers only see
     * successful creations.
     */
    public void onResponse(GDataRequest request, Playlist playlist) {
      listener.onCreate(playlist);
      Toast.makeText(activity, R.string.create_playlist_done, Toast.LENGTH_LONG).show();
    }
  }

  private final Activity activity;
  private final UserAuthorizer userAuthorizer;
  private final Requester<GDataRequest, Playlist> createPlaylistRequester;

  public CreatePlaylistHelper(Activity activity, UserAuthorizer userAuthorizer,
      Requester<GDataRequest, Playlist> createPlaylistRequester) {
    this.activity = activity;
    this.userAuthorizer = userAuthorizer;
    this.createPlaylistRequester = createPlaylistRequester;
  }

  /**
   * The name field and checkbox are read when a button is clicked, not when the dialog is built,
   * so their final state is what gets used.
   */
  public Dialog onCreateDialog(final OnPlaylistCreatedListener createListener) {
    View content = activity.getLayoutInflater().inflate(R.layout.create_playlist_dialog, null,
        false);
    final EditText name = (EditText) content.findViewById(R.id.name);
    final CheckBox isPrivate = (CheckBox) content.findViewById(R.id.is_private);

    // Shared by both buttons; only the positive button (BUTTON1) acts, so Cancel just closes the
    // dialog.
    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON1) {
          // Surrounding whitespace is trimmed, so "  Mix " becomes "Mix". A name that is empty
          // after trimming is dropped without any message, and no request is made.
          String playListName = name.getText().toString().trim();
          if (!TextUtil.isEmpty(playListName)) {
            userAuthorizer.authenticate(activity, new CreatePlaylistAction(playListName, isPrivate
                .isChecked(), createListener));
          }
        }
      }
    };

    return new AlertDialog.Builder(activity).setTitle(R.string.create_playlist_dialog_title)
        .setView(content).setPositiveButton(activity.getString(android.R.string.ok), onClick)
        .setNegativeButton(activity.getString(android.R.string.cancel), onClick).create();
  }

}
