/*
 * Shows the signed-in user's Watch Later list and lets the user remove entries from a per-item
 * toolbar. Each onStart authenticates the user; on success the paged list loads from a request
 * built for that account, and otherwise the activity finishes. onStop empties the list, so it
 * loads again after the next authentication. A remove tap records the chosen video, sends a
 * removal request with the stored credentials, and on success drops that same object from the
 * adapter.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.app.ui.VideoPagedViewHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.R;

public class WatchLaterActivity extends YouTubeActivity implements
    ToolbarHelper.OnToolbarItemSelectedListener<Video>, UserAuthorizer.Authenticatee {

  /**
   * FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task back to the top by finishing
   * the activities above it.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, WatchLaterActivity.class).setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  private GDataClient gdataClient;
  private MusicClient musicClient;
  private VideoPagedViewHelper watchLaterHelper;
  private VideoListAdapter watchLaterAdapter;
  private Requester<GDataRequest, Page<Video>> watchLaterRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private ToolbarHelper<Video> watchLaterToolbar;
  private View removeWatchLaterButton;
  private UserAuthorizer userAuthorizer;
  /**
   * Saved in onAuthenticated and reused to sign each remove request.
   */
  private UserAuth userAuth;
  /**
   * Set on every toolbar selection, then read by the removal request and again when the response
   * comes back.
   */
  private Video selectedVideo;

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    userAuthorizer = application.getUserAuthorizer();
    Requesters requesters = application.getRequesters();

    gdataClient = application.getGDataClient();
    musicClient = application.getMusicClient();
    watchLaterRequester = gdataClient.getWatchLaterRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playlist_activity);

    TextView headerView = (TextView) findViewById(R.id.header_title);
    headerView.setText(getString(R.string.channel_watch_later));
    headerView.setVisibility(View.VISIBLE);

    // 27 is the dialog id that onOnCreateDialog maps to this toolbar's dialog.
    watchLaterToolbar = new ToolbarHelper<Video>(this, 27,
        ToolbarHelper.Position.ON_TOP);
    watchLaterToolbar.setOnToolbarItemSelectedListener(this);
    removeWatchLaterButton = watchLaterToolbar.addItem(R.string.remove_watch_later_button,
        R.drawable.delete_drawable);

    watchLaterAdapter = VideoListAdapter.create(this, watchLaterToolbar);
    watchLaterHelper =
        new VideoPagedViewHelper(this, getNavigation(), (PagedView) findViewById(R.id.playlist),
            watchLaterAdapter, watchLaterRequester, thumbnailRequester, musicClient, true,
          getAnalytics(), Analytics.VideoCategory.WatchLater);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Emptied on stop and refilled only after onStart authenticates again.
    watchLaterHelper.initEmpty();
  }

  @Override
  public void onStart() {
    super.onStart();
    userAuthorizer.authenticate(this, this);
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    this.userAuth = userAuth;
    // The list loads only after authentication succeeds, because the request is built from the
    // returned credentials.
    watchLaterHelper.init(GDataRequests.getMyWatchLaterRequest(userAuth));
  }

  @Override
  public void onNotAuthenticated() {
    // Closes the activity, because the list cannot be shown without a signed-in user.
    finish();
  }

  @Override
  public void onAuthenticationError(Exception error) {
    ErrorHelper.showToast(this, error);
    finish();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 27:
        dialog = watchLaterToolbar.onCreateDialog();
        break;
    }
    return dialog;
  }

  @Override
  public boolean onToolbarItemSelected(View item, Video video) {
    this.selectedVideo = video;
    boolean handled = false;
    // Checked by identity against the view that addItem returned, so taps on any other item report
    // unhandled.
    if (item == removeWatchLaterButton) {
      getAnalytics().trackEvent("RemoveWatchLater");
      removeSelectedWatchLater();
      handled = true;
    }
    return handled;
  }

  private void removeSelectedWatchLater() {
    // Uses the selected video's edit URI together with the credentials stored at authentication.
    GDataRequest request =
        GDataRequests.getRemoveFromWatchLaterRequest(selectedVideo.editUri, userAuth);
    gdataClient.removeFromWatchLater(request, removeWatchLaterCallback);
  }

  /**
   * On success, removeByReference drops the exact object held in selectedVideo, so a later toolbar
   * selection made before the response arrives would change which entry is removed.
   */
  final Callback<GDataRequest, Void> removeWatchLaterCallback = new ActivityCallback<GDataRequest, Void>(this,
      new Callback<GDataRequest, Void>() {
    @Override
    public void onResponse(GDataRequest request, Void response) {
      watchLaterAdapter.removeByReference(selectedVideo);
      Toast.makeText(WatchLaterActivity.this, R.string.remove_watch_later_done, Toast.LENGTH_LONG)
          .show();
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      ErrorHelper.showToast(WatchLaterActivity.this, exception);
    }
  });

}
