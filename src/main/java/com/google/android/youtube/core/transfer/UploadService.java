/*
 * Starts video uploads from the UI and runs them in the transfer service. startUpload starts at
 * once if the policy dialog was shown before, and otherwise waits for the user's click in that
 * dialog. It then hands the video to a Starter, which finds the file path, duration and thumbnail,
 * signs the user in, asks the GData client for an upload destination and binds to the service to
 * add the transfer. The service later builds one UploadTask per transfer from the stored path,
 * destination and account extra. Transfers are keyed by file path.
 */
package com.google.android.youtube.core.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.ui.UploadPolicyDialogHelper;
import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.utils.UriRewriter;

import java.io.File;

/**
 * Uploads videos in the background: each transfer's file goes to its upload destination
 * ({@code networkUri}) for the account in its {@code authAccount} extra.
 */
public class UploadService extends TransferService {

  @Override
  protected TransferTask createTask(MutableTransfer transfer, TransferTask.Listener listener) {
    // Everything the task needs comes from the stored transfer. The account is the one
    // Starter.onAuthenticated put in the extras, so the task can check it against whoever is
    // signed in when the upload runs.
    return new UploadTask(transfer.filePath, transfer.networkUri,
        transfer.inputExtras.getString("authAccount"),
        ((BaseApplication) getApplication()).getUserAuthorizer(),
        new UriRewriter(getContentResolver()), listener);
  }

  @Override
  protected String getTransferNetworkPolicyPreference() {
    // Preference key for the network policy picked in the upload policy dialog.
    return "upload_policy";
  }

  @Override
  protected String getTransferWhenChargingOnlyPreference() {
    // Uploads have no charging-only preference key.
    return null;
  }

  @Override
  protected String getDatabaseName() {
    return "uploads.db";
  }

  /**
   * Uploads the recorded or picked video at {@code videoUri} (content: or file:) for the signed-in
   * user, titled with the file's name. Before the first upload the user chooses the network
   * policy.
   */
  public static void startUpload(final Activity activity, final Uri videoUri) {
    UploadPolicyDialogHelper policyDialog = new UploadPolicyDialogHelper(activity,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            new Starter(activity, videoUri).start();
          }
        });
    // If the dialog was shown before, the upload starts now; otherwise the dialog's click listener
    // starts it.
    if (policyDialog.wasShown()) {
      new Starter(activity, videoUri).start();
    } else {
      policyDialog.getDialog().show();
    }
  }

  /**
   * Signs in, asks for the upload destination, then adds the transfer to the service. A finished
   * or failed transfer of the same file is removed first, so picking the file again retries it.
   */
  private static final class Starter implements UserAuthorizer.Authenticatee,
      Callback<GDataRequest, Uri>, TransferService.Listener {

    private final Activity activity;
    private final Context context;
    private final Uri videoUri;
    private final Bundle extras;
    private String filePath;
    private String networkUri;
    private TransferServiceConnection connection;

    /**
     * context is the application context, used for the media query and the service binding;
     * activity is kept for the authorizer, the GData client and runOnUiThread.
     */
    Starter(Activity activity, Uri videoUri) {
      this.activity = activity;
      this.context = activity.getApplicationContext();
      this.videoUri = videoUri;
      this.extras = new Bundle();
    }

    void start() {
      // A file: URI already holds the path; any other URI is looked up in the media store for its
      // path and duration. A null or empty cursor leaves filePath null, which ends the upload
      // below.
      if ("file".equals(videoUri.getScheme())) {
        filePath = videoUri.getPath();
      } else {
        Cursor cursor = context.getContentResolver().query(videoUri, new String[] {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            filePath = cursor.getString(0);
            // The media store gives milliseconds and the extra holds whole seconds, e.g. 95500
            // becomes 95.
            extras.putLong("upload_file_duration", cursor.getLong(1) / 1000);
          }
          cursor.close();
        }
      }
      if (filePath == null) {
        L.w("no file for " + videoUri);
        return;
      }
      extras.putString("upload_title", new File(filePath).getName());
      // The thumbnail is optional; when none can be made the transfer simply has no thumbnail
      // extra.
      Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath,
          MediaStore.Images.Thumbnails.MICRO_KIND);
      if (thumbnail != null) {
        extras.putParcelable("upload_file_thumbnail", thumbnail);
      }
      ((BaseApplication) activity.getApplication()).getUserAuthorizer()
          .authenticate(activity, this);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // Stored so that createTask later reads it back as the transfer's account.
      extras.putString("authAccount", userAuth.account);
      GDataClient gdataClient = ((YouTubeApplication) activity.getApplication()).getGDataClient();
      gdataClient.requestUploadDestination(GDataRequests.getUploadDestinationRequest(userAuth,
          extras.getString("upload_title"), "", "People", "", false), this);
    }

    /**
     * A declined sign-in drops the upload without a message.
     */
    @Override
    public void onNotAuthenticated() {
    }

    @Override
    public void onAuthenticationError(Exception e) {
      L.e("upload not signed in", e);
    }

    @Override
    public void onResponse(GDataRequest request, Uri destination) {
      networkUri = destination.toString();
      // The answer comes on a request thread; binding and the service's callbacks stay on the
      // main thread.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Starter is this connection's listener; onRestored and onRemoved reach the binder
          // through the connection kept here.
          connection = TransferServiceConnection.connect(context, UploadService.class,
              Starter.this);
        }
      });
    }

    @Override
    public void onError(GDataRequest request, Exception e) {
      L.e("no upload destination", e);
    }

    @Override
    public void onRestored() {
      // Transfers are keyed by file path. With no earlier transfer the add happens now. A finished
      // or failed one is removed first, and the add waits for onRemoved. One still running is left
      // alone, and this request is dropped.
      Transfer old = connection.getBinder().getSnapshot().get(filePath);
      if (old == null) {
        add();
      } else if (!old.isActive()) {
        connection.getBinder().removeTransfer(filePath);
      } else {
        connection.disconnect();
      }
    }

    @Override
    public void onRemoved(Transfer transfer) {
      // Other transfers may be removed while connected; only the removal of this file's transfer
      // leads to the add.
      if (transfer.filePath.equals(filePath)) {
        add();
      }
    }

    private void add() {
      // One add per Starter; disconnecting right after ends this Starter's use of the service.
      connection.getBinder().addTransfer(filePath, networkUri, extras);
      connection.disconnect();
    }

    @Override
    public void onStatusChanged(Transfer transfer) {
    }

    @Override
    public void onSize(Transfer transfer) {
    }

    @Override
    public void onProgress(Transfer transfer) {
    }
  }
}
