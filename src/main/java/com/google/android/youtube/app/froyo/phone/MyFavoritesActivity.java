/*
 * Shows the signed-in user's favorite videos as a paged list and lets the user remove one through
 * a toolbar action. Each start triggers authentication. On success, the stored UserAuth drives the
 * favorites feed request and any later removal request; a refusal or error closes the screen.
 * Choosing the remove item records the video in selectedVideo and sends a removal request, and a
 * successful response drops selectedVideo from the adapter. Stopping the activity empties the
 * list, so it is reloaded on the next start.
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
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.R;

public class MyFavoritesActivity extends YouTubeActivity implements ToolbarHelper.OnToolbarItemSelectedListener<Video>,
    UserAuthorizer.Authenticatee {

  private Requester<GDataRequest, Void> removeFromFavoritesRequester;
  private Requester<GDataRequest, Page<Video>> favoritesRequester;
  private MusicClient musicClient;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private VideoListAdapter favoritesAdapter;
  private ToolbarHelper<Video> favoriteToolbar;
  private View removeFavoriteButton;
  private UserAuthorizer userAuthorizer;
  /**
   * Set in onAuthenticated and needed by removeSelectedFavorite to sign removal requests; it stays
   * null until authentication succeeds.
   */
  private UserAuth userAuth;
  /**
   * Holds the video from the most recent toolbar selection; the removal callback removes whatever
   * this holds when the response arrives.
   */
  private Video selectedVideo;
  
  private VideoPagedViewHelper favoritesHelper;
  
  public static Intent createIntent(Context context) {
    // CLEAR_TOP brings an existing instance of this screen forward by finishing the activities
    // above it in the task, instead of stacking a new copy.
    return new Intent(context, MyFavoritesActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);

    // onCreate hands favoritesRequester, thumbnailRequester and musicClient to the paged-view
    // helper, so these fields must already be set when onCreate builds it.
    userAuthorizer = application.getUserAuthorizer();
    Requesters requesters = application.getRequesters();
    musicClient = application.getMusicClient(); 
    favoritesRequester = requesters.getMyFavoritesRequester();
    removeFromFavoritesRequester = requesters.getRemoveFromFavoritesRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playlist_activity);

    TextView titleText = (TextView) findViewById(R.id.header_title);
    titleText.setText(getString(R.string.channel_favorites));
    titleText.setVisibility(View.VISIBLE);

    // The id 28 given here must match the case in onOnCreateDialog so that the toolbar's dialog
    // can be built when it is requested.
    favoriteToolbar = new ToolbarHelper<Video>(this, 28,
        ToolbarHelper.Position.ON_TOP);
    favoriteToolbar.setOnToolbarItemSelectedListener(this);
    removeFavoriteButton = favoriteToolbar.addItem(R.string.remove_favorite, R.drawable.delete_drawable);

    // The adapter receives the toolbar so that list items expose its actions, and selections then
    // reach onToolbarItemSelected.
    favoritesAdapter = VideoListAdapter.create(MyFavoritesActivity.this, favoriteToolbar);
    
    favoritesHelper = new VideoPagedViewHelper(MyFavoritesActivity.this, getNavigation(),
        (PagedView) findViewById(R.id.playlist), favoritesAdapter, favoritesRequester,
        thumbnailRequester, musicClient, true, getAnalytics(), Analytics.VideoCategory.Favorites) {
      @Override
      protected void onVideoClick(View visualElement, Video video, int position) {
        // Tapping a favorite opens the watch screen with the video's edit URI, the same URI that
        // removal requests use.
        MyFavoritesActivity.this.getNavigation().toWatchFavorite(video.id, video.editUri);
      }
    };
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Clears the list when the screen is hidden; onStart authenticates again and reloads it, so
    // the feed is fetched anew on every return.
    favoritesHelper.initEmpty();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Authentication is redone on each start, and its outcome arrives in one of the three
    // callbacks below.
    userAuthorizer.authenticate(this, this);
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    this.userAuth = userAuth;
    // Starts paging the favorites feed with this user's credentials.
    favoritesHelper.init(GDataRequests.getMyFavoritesRequest(userAuth));
  }
  @Override
  public void onNotAuthenticated() {
    // With no signed-in user there is nothing to show, so the screen closes.
    finish();
  }
  @Override
  public void onAuthenticationError(Exception e) {
    ErrorHelper.showToast(this, e);
    finish();
  }
  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Only the toolbar dialog is handled here; any other id returns null.
    Dialog dialog = null;
    switch (id) {
      case 28:
        dialog = favoriteToolbar.onCreateDialog();
        break;
      default:
        break;
    }
    return dialog;
  }

  /**
   * Response handling is routed through an ActivityCallback bound to this activity. On success it
   * removes selectedVideo as read at response time, not as it was when the request was sent.
   */
  final Callback<GDataRequest, Void> removeFavoriteCallback = new ActivityCallback<GDataRequest, Void>(
      MyFavoritesActivity.this, new Callback<GDataRequest, Void>() {
        @Override
        public void onResponse(GDataRequest request, Void response) {
          favoritesAdapter.remove(selectedVideo);
          Toast.makeText(MyFavoritesActivity.this, R.string.remove_favorite_done, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(GDataRequest request, Exception exception) {
          ErrorHelper.showToast(MyFavoritesActivity.this, exception);
        }
      });
  
  @Override
  public boolean onToolbarItemSelected(View view, Video item) {
    // Recorded before the view check so that removeSelectedFavorite and the removal callback can
    // find it.
    selectedVideo = item;
    // Returns false for any view other than the remove button, which reports the selection as
    // unhandled.
    boolean handled = true;        
    if (view == removeFavoriteButton) {
      getAnalytics().trackEvent("Unfavorite");
      removeSelectedFavorite();
    } else {
      handled = false;
    }
    return handled;
  }

  private void removeSelectedFavorite() {
    // Uses the userAuth stored in onAuthenticated, so a removal can only be signed once
    // authentication has succeeded.
    GDataRequest request = GDataRequests.getRemoveFromFavoritesRequest(selectedVideo.editUri,
        userAuth);
    removeFromFavoritesRequester.request(request, removeFavoriteCallback);
  }
}
