/*
 * Extends the video paging helper so that the user's in-progress uploads appear in the same list
 * as their published videos. After each page load, or an empty result, it peeks the user
 * authorizer; once authenticated, it stores the UserAuth and connects to the upload transfer
 * service if no connection is held. The service's progress, size, status and removal callbacks
 * feed the UploadListAdapter. Through the status and size paths it adds only unfinished transfers
 * whose "authAccount" matches the stored account, and it swaps a completed transfer for its
 * resulting Video. reset disconnects the service, so the next authentication connects again.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.adapter.UploadListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.Analytics.VideoCategory;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.async.UserAuthorizer.Authenticatee;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.transfer.Transfer;
import com.google.android.youtube.core.transfer.Transfer.Status;
import com.google.android.youtube.core.transfer.TransferService;
import com.google.android.youtube.core.transfer.TransferServiceConnection;
import com.google.android.youtube.core.transfer.UploadService;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Extension of a {@link VideoPagedViewHelper}. Includes a collection of ongoing transfers and an
 * adapter wrapping them, which shows right after starting the activity.
 */
public class UploadPagedViewHelper extends VideoPagedViewHelper implements
    Authenticatee, TransferService.Listener {

  /**
   * This is the same adapter handed to super, kept with its own type so transfer rows can be
   * added, swapped and removed.
   */
  private final UploadListAdapter uploadListAdapter;

  private final UserAuthorizer userAuthorizer;
  /**
   * Null until the first onAuthenticated, and set back to null by reset; removeTransfer and
   * onRestored do nothing while it is null.
   */
  private TransferServiceConnection uploaderConnection;
  /**
   * Cleared on an authentication error or when not authenticated, which makes maybeAddOrUpdate
   * skip every transfer.
   */
  private UserAuth userAuth;

  public UploadPagedViewHelper(Activity activity, UserAuthorizer userAuthorizer,
      Navigation navigation, PagedView pagedView, UploadListAdapter uploadListAdapter,
      Requester<GDataRequest, Page<Video>> videoPageRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient, Analytics analytics,
      VideoCategory videoCategory) {
    super(activity, navigation, pagedView, uploadListAdapter, videoPageRequester,
        thumbnailRequester, musicClient, true, true, analytics, videoCategory);
    this.uploadListAdapter = Preconditions.checkNotNull(uploadListAdapter,
        "adapter may not be null");
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer,
        "userAuthorizer may not be null");
  }

  @Override
  protected Uri extractThumbnailUri(Video item) {
    // Rows with a null Video yield no thumbnail URI.
    return item == null ? null : item.thumbnailUri;
  }

  @Override
  protected void onEntries(GDataRequest request, List<Video> pageContents) {
    super.onEntries(request, pageContents);
    // Re-checks authentication after every page, with the result arriving through the
    // Authenticatee callbacks below.
    userAuthorizer.peek(this);
  }

  @Override
  protected void onNoEntries() {
    super.onNoEntries();
    userAuthorizer.peek(this);
  }

  @Override
  public void reset() {
    super.reset();
    // Clearing the field as well as disconnecting lets the next onAuthenticated open a fresh
    // connection.
    if (uploaderConnection != null) {
      uploaderConnection.disconnect();
      uploaderConnection = null;
    }
  }

  public void removeTransfer(Transfer transfer) {
    if (uploaderConnection != null) {
      // The service identifies transfers by file path; the call is skipped when no connection is
      // held.
      uploaderConnection.getBinder().removeTransfer(transfer.filePath);
    }
  }

  @Override
  protected void onVideoClick(View view, Video video, int position) {
    if (video == null) {
      // Ignore upload item video click
      return;
    } else {
      super.onVideoClick(view, video, position);
    }
  }

  @Override
  public void onProgress(Transfer transfer) {
    // Inactive transfers are ignored here, and unlike maybeAddOrUpdate this path does not check
    // the account.
    if (transfer.isActive()) {
      uploadListAdapter.addOrUpdateTransfer(transfer);
    }
  }

  @Override
  public void onRemoved(Transfer transfer) {
    uploadListAdapter.removeTransfer(transfer);

    // The toast appears for any removed transfer whose status is not COMPLETED.
    if (transfer.status != Status.COMPLETED) {
      Toast.makeText(activity, R.string.cancel_upload_done, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onRestored() {
    // Replays every transfer held in the service's snapshot through the same account and status
    // filter as the live callbacks.
    if (uploaderConnection != null) {
      // Show the transfers the service already holds
      Iterator<Transfer> iterator = uploaderConnection.getBinder().getSnapshot().values().iterator();
      while (iterator.hasNext()) {
        Transfer transfer = iterator.next();
        maybeAddOrUpdate(transfer);
      }
    }
  }

  @Override
  public void onSize(Transfer transfer) {
    maybeAddOrUpdate(transfer);
  }

  @Override
  public void onStatusChanged(Transfer transfer) {
    if (transfer.status == Status.COMPLETED) {
      // When the output extras carry no "video", the row is simply removed rather than swapped.
      Video video = (Video) transfer.outputExtras.getSerializable("video");
      if (video != null) {
        video = adjustPublishedDateAndDuration(video, transfer);
        uploadListAdapter.swapTransfer(transfer, video);
        // Requests the new video's thumbnail so the swapped row can show an image.
        requestThumbnail(video.thumbnailUri);
      } else {
        uploadListAdapter.removeTransfer(transfer);
      }
    } else {
      maybeAddOrUpdate(transfer);
    }
  }

  /**
   * Returns the video with the duration of the uploaded file and a published date slightly before
   * now.
   */
  private Video adjustPublishedDateAndDuration(Video video, Transfer transfer) {
    // Uses the duration stored with the upload and falls back to the video's own duration; the
    // long is narrowed to int by the cast.
    int duration = (int) transfer.inputExtras
        .getLong("upload_file_duration", video.duration);
    // Five seconds before now: a clock of 1,000,000 ms gives a published time of 995,000 ms.
    Date publishedDate = new Date(System.currentTimeMillis() - 5000);
    return video.buildUpon().duration(duration).publishedDate(publishedDate).build();
  }

  /**
   * Add or update a transfer to the adapter, but only if its status is not {@code COMPLETED} and
   * its input extras matches the current user.
   * 
   * @param transfer the transfer
   */
  private void maybeAddOrUpdate(Transfer transfer) {
    // Completed transfers are left to onStatusChanged, which swaps them for their Video.
    if (transfer.status != Status.COMPLETED) {
      String transferAuthAccount = transfer.inputExtras
          .getString("authAccount");
      // Nothing is added before authentication or after it fails, and a transfer with no
      // "authAccount" extra never matches the account.
      if (userAuth != null && userAuth.account.equals(transferAuthAccount)) {
        uploadListAdapter.addOrUpdateTransfer(transfer);
      }
    }
  }

  // UserAuthorizer.Authenticatee

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    this.userAuth = userAuth;
    // Connects only when no connection is held, that is, after construction or after reset.
    if (uploaderConnection == null) {
      uploaderConnection = TransferServiceConnection.connect(this.activity, UploadService.class,
          this);
    }
  }

  @Override
  public void onAuthenticationError(Exception e) {
    userAuth = null;
  }

  @Override
  public void onNotAuthenticated() {
    userAuth = null;
  }

}
