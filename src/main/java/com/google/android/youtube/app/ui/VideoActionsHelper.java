/*
 * Carries out the user actions on the current video: like, dislike, share, copy URL, flag, and
 * saving to Watch Later, favorites or a playlist. Each action that calls the server is an inner
 * DefaultAuthenticatee passed to userAuthorizer.authenticate. Once the user is authenticated, it
 * builds a GDataRequest, sends it and passes itself, wrapped in an ActivityCallback, as the
 * callback, so onResponse or onError reports the result in a toast. The shared state is the
 * current video, unfavoriteUri (which also serves as the favorite flag) and the like/dislike
 * buttons. The video stays null until reset is called, and the host activity must forward
 * onCreateDialog here so the two dialog ids below resolve.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubePlatformUtil;
import com.google.android.youtube.app.adapter.GeneralisedPlaylistsAdapter;
import com.google.android.youtube.app.adapter.PlaylistsAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.DefaultAuthenticatee;
import com.google.android.youtube.core.ui.PagedListView;
import com.google.android.youtube.core.ui.PagedViewHelper;
import com.google.android.youtube.core.utils.ExternalIntents;
import com.google.android.youtube.core.utils.Preconditions;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

import java.util.List;

/**
 * Maintains state of user involved actions for the currently playing video and also the respective
 * button user interface.
 */
public class VideoActionsHelper {

  /**
   * Dialog ids passed to activity.showDialog; the host activity routes them back through
   * onCreateDialog, which maps each id to its dialog.
   */
  private final static int DIALOG_ADD_TO = 11;
  private final static int DIALOG_CREATE_PLAYLIST = 20;

  private final Requester<GDataRequest, Void> rateRequester;

  private final Requester<GDataRequest, Video> addToFavoritesRequester;
  private final Requester<GDataRequest, Void> removeFromFavoritesRequester;
  private final Requester<GDataRequest, Page<Playlist>> myPlaylistsRequester;
  private final Requester<GDataRequest, Bitmap> myPlaylistThumbnailRequester;
  private final Requester<GDataRequest, Void> addToPlaylistRequester;
  private final Requester<GDataRequest, Playlist> createPlaylistRequester;
  private final UserAuthorizer userAuthorizer;
  private final GDataClient gdataClient;
  private final CreatePlaylistHelper createPlaylistHelper;
  private final PlaylistsRetriever playlistsRetriever;
  private final YouTubePlatformUtil youTubePlatformUtil;

  protected final Activity activity;
  private final WatchInfoHelper watchInfoHelper;
  private Analytics analytics;

  private Video video;

  // favorite action related
  private Uri unfavoriteUri;
  private TextView favoriteTextView;
  private ImageView favoriteImageView;
  /**
   * Set when an add-to-favorites request starts and cleared on each of its outcomes: response,
   * error, not authenticated or authentication error.
   */
  private boolean favoriteRequestPending;

  // Like and Dislike related
  private View likeButton;
  private View dislikeButton;

  public VideoActionsHelper(Activity activity, Requesters requesters, GDataClient gdataClient,
      UserAuthorizer userAuthorizer, Analytics analytics, WatchInfoHelper watchInfoHelper,
      YouTubePlatformUtil youTubePlatformUtil) {
    this.activity = Preconditions.checkNotNull(activity);
    this.analytics = Preconditions.checkNotNull(analytics);
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer);
    this.watchInfoHelper = Preconditions.checkNotNull(watchInfoHelper);
    this.youTubePlatformUtil = Preconditions.checkNotNull(youTubePlatformUtil);

    // Unlike the other dependencies this is not null-checked; only the Watch Later action uses it.
    this.gdataClient = gdataClient;
    rateRequester = requesters.getRateRequester();
    addToFavoritesRequester = requesters.getAddToFavoritesRequester();
    removeFromFavoritesRequester = requesters.getRemoveFromFavoritesRequester();
    myPlaylistsRequester = requesters.getMyPlaylistsRequester();
    myPlaylistThumbnailRequester = requesters.getMyPlaylistThumbnailRequester();
    addToPlaylistRequester = requesters.getAddToPlaylistRequester();
    createPlaylistRequester = requesters.getCreatePlaylistRequester();
    // PlaylistsRetriever's instance initializer reads myPlaylistsRequester and
    // myPlaylistThumbnailRequester, so it must be constructed after those fields are assigned. It
    // also inflates the dialog layout right away.
    playlistsRetriever = new PlaylistsRetriever();
    // Built after createPlaylistRequester is assigned, since it receives that requester at
    // construction.
    createPlaylistHelper =
        new CreatePlaylistHelper(activity, userAuthorizer, createPlaylistRequester);
    unfavoriteUri = null;
  }

  /**
   * Only PLAYABLE, COUNTRY_RESTRICTED and NOT_AVAILABLE_ON_MOBILE return true; any other state
   * returns false, and a null video fails the precondition check.
   */
  public static boolean isActionable(Video video) {
    Preconditions.checkNotNull(video, "video can't be null");

    switch (video.state) {
      case PLAYABLE:
      case COUNTRY_RESTRICTED:
      case NOT_AVAILABLE_ON_MOBILE:
        return true;

      default:
        return false;
    }
  }

  public void setLikeDislikeViews(View likeButton, View dislikeButton) {
    this.likeButton = Preconditions.checkNotNull(likeButton);
    this.dislikeButton = Preconditions.checkNotNull(dislikeButton);
  }

  /**
   * Call this whenever the shown video changes; passing a null unfavoriteUri marks it as not a
   * favorite. Both rating buttons are cleared only if setLikeDislikeViews ran, which sets them
   * together, so checking likeButton alone covers both.
   */
  public void reset(Video video, Uri unfavoriteUri) {
    this.video = video;
    setUnfavoriteUri(unfavoriteUri);
    if (likeButton != null) {
      setViewSelectedState(likeButton, false);
      setViewSelectedState(dislikeButton, false);
    }
  }

  /**
   * Performs user actions. Called when Like button is clicked.
   */
  public void onLike() {
    analytics.trackEvent("Like");
    userAuthorizer.authenticate(activity, new RateVideoAction(true));
  }

  /**
   * Performs user actions. Called when Dislike button is clicked.
   */
  public void onDislike() {
    analytics.trackEvent("Dislike");
    userAuthorizer.authenticate(activity, new RateVideoAction(false));
  }

  /**
   * Performs user actions. Called when Share button is clicked.
   */
  public void onShare() {
    analytics.trackEvent("Share");
    // Reads the current video, so reset must have supplied one first.
    ExternalIntents.shareVideo(activity, video);
  }

  /**
   * Performs user actions. Called when copy URL button is clicked.
   */
  public void onCopyUrl() {
    analytics.trackEvent("CopyURL");
    // Dereferences video.watchUri, so this throws if reset has not set a video.
    youTubePlatformUtil.copyToClipboard(activity, video.watchUri.toString());
    showToast(R.string.url_copied);
  }

  /**
   * Performs user actions. Called when Flag button is clicked.
   */
  public void onFlag() {
    analytics.trackEvent("Flag");
    ExternalIntents.flagVideo(activity, video);
  }

  /**
   * Performs user actions. Called when Add To... button is clicked.
   */
  public void onSaveToPlaylist() {
    userAuthorizer.authenticate(activity, playlistsRetriever);
  }

  /**
   * Handles the states and operations when the video is changed to or from favorite.
   */
  private void setUnfavoriteUri(Uri unfavoriteUri) {
    this.unfavoriteUri = unfavoriteUri;
    // For example, reset(v, null) gives the add_favorite label and favorite_drawable icon. After a
    // successful add stores a non-null edit URI, they become remove_favorite and
    // unfavorite_drawable.
    int textResId =
        isFavorite() ? R.string.remove_favorite : R.string.add_favorite;
    if (favoriteTextView != null) {
      favoriteTextView.setText(textResId);
    }
    setFavoriteIcon(isFavorite() ? R.drawable.unfavorite_drawable
        : R.drawable.favorite_drawable);
  }

  /**
   * @return true if this video is a user favorite.
   */
  public boolean isFavorite() {
    return unfavoriteUri != null;
  }

  private void setFavoriteIcon(int id) {
    if (favoriteImageView != null) {
      favoriteImageView.setImageResource(id);
    }
  }

  /**
   * Returns null for ids not handled here. The create-playlist listener chains into a second
   * authentication that adds the video to the newly created playlist.
   */
  public Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_ADD_TO:
        dialog = playlistsRetriever.onCreateDialog();
        break;
      case DIALOG_CREATE_PLAYLIST:
        dialog = createPlaylistHelper.onCreateDialog(
            new CreatePlaylistHelper.OnPlaylistCreatedListener() {
          public void onCreate(Playlist playlist) {
            userAuthorizer.authenticate(activity, new AddToPlaylistVideoAction(playlist));
          }
        });
        break;
    }
    return dialog;
  }

  /**
   * Adjust selected and clickable state of corresponding button upon user "like/dislike" actions.
   * A selected button is not clickable.
   */
  private void setViewSelectedState(View view, boolean selected) {
    // Making the selected button unclickable stops the user from sending the same rating twice,
    // while the other button stays clickable to switch the rating.
    if (view != null) {
      view.setSelected(selected);
      view.setClickable(!selected);
    }
  }

  private void showToast(int resourceId) {
    Toast.makeText(activity, resourceId, Toast.LENGTH_LONG).show();
  }

  private void showToast(String text) {
    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
  }

  /**
   * Action of adding the video to a user selected playlist.
   */
  private class AddToPlaylistVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {

    private final Playlist playlist;

    public AddToPlaylistVideoAction(Playlist playlist) {
      super(activity);
      this.playlist = playlist;
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // Uses the video id at authentication time, which is the video set by the latest reset.
      GDataRequest request = GDataRequests.getAddToPlaylistRequest(
          video.id, playlist.contentUri, userAuth);
      addToPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Void>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      // The toast text is formatted with the playlist's title.
      showToast(activity.getString(R.string.add_to_playlist_done, playlist.title));
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error adding video to playlist", exception);
      ErrorHelper.showToast(activity, exception);
    }
  }

  /**
   * Handles "Add To..." user button actions. This includes retrieval of user playlists as well as
   * actions responding to the specific request from user.
   */
  private class PlaylistsRetriever extends DefaultAuthenticatee {

    private final PlaylistsAdapter playlistsAdapter;
    private final PagedListView playlistsView;
    private final PagedViewHelper<Playlist> playlistsHelper;

    {
      playlistsAdapter = new GeneralisedPlaylistsAdapter(activity, null, true);
      playlistsView = (PagedListView) activity.getLayoutInflater().inflate(
          R.layout.add_to_dialog, null, false);
      // onEntries runs for each page of playlists loaded and asks the adapter to fetch thumbnails
      // for just those entries.
      playlistsHelper =
          new PagedViewHelper<Playlist>(activity, playlistsView, playlistsAdapter,
              myPlaylistsRequester) {
            @Override
            protected void onEntries(GDataRequest request, List<Playlist> entries) {
              playlistsAdapter.requestThumbnails(activity, myPlaylistThumbnailRequester, request,
                  entries);
            }
          };
      playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          // The dialog is dismissed before any branch runs, so it closes whichever row was tapped.
          activity.dismissDialog(DIALOG_ADD_TO);
          Playlist playlist = playlistsAdapter.getItem(position);
          // A row with no playlist is a fixed action chosen by position. 0 is Watch Later, 1
          // toggles favorite and 2 opens the create-playlist dialog. For example, tapping row 1
          // while unfavoriteUri is set removes the favorite; otherwise it adds one. A null row at
          // any other position does nothing.
          if (playlist == null) {
            if (position == 0) {
              analytics.trackEvent("WatchLater");
              userAuthorizer.authenticate(activity, new WatchLaterVideoAction());
            } else if (position == 1 && isFavorite()) {
              analytics.trackEvent("Unfavorite");
              userAuthorizer.authenticate(activity, new RemoveFromFavoritesVideoAction());
            } else if (position == 1) {
              favoriteRequestPending = true;
              analytics.trackEvent("Favorite");
              userAuthorizer.authenticate(activity, new AddToFavoritesVideoAction());
            } else if (position == 2) {
              analytics.trackEvent("CreatePlaylist");
              activity.showDialog(DIALOG_CREATE_PLAYLIST);
            }
          } else {
            analytics.trackEvent("SaveToPlaylist");
            userAuthorizer.authenticate(activity, new AddToPlaylistVideoAction(playlist));
          }
        }
      });
    }

    public PlaylistsRetriever() {
      super(activity);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // A fresh request is built from the current auth each time the user opens Add To, so the
      // list reloads before the dialog is shown. The dialog itself is created once by
      // onCreateDialog and reuses playlistsView.
      playlistsHelper.init(GDataRequests.getMyPlaylistsRequest(userAuth));
      activity.showDialog(DIALOG_ADD_TO);
    }

    public Dialog onCreateDialog() {
      // The same inflated playlistsView is the dialog's content, so the list state set up by
      // playlistsHelper appears here.
      return new AlertDialog.Builder(activity)
          .setTitle(R.string.add_to)
          .setView(playlistsView)
          .create();
    }
  }

  /**
   * Handles adding a video into user's Watch Later playlist.
   */
  private class WatchLaterVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {

    public WatchLaterVideoAction() {
      super(activity);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      GDataRequest request = GDataRequests.getAddToWatchLaterRequest(video.id, userAuth);
      // Watch Later goes straight through gdataClient rather than a Requester like the other
      // actions.
      gdataClient.addToWatchLater(request, new ActivityCallback<GDataRequest, Void>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      showToast(R.string.watch_later_done);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      // Logs only the exception's cause, which can be null; the toast still uses the full
      // exception.
      L.e("Error adding to watch later", exception.getCause());
      ErrorHelper.showToast(activity, exception);
    }
  }

  /**
   * Handles adding a video into user's favorite playlist.
   */
  private class AddToFavoritesVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Video> {

    public AddToFavoritesVideoAction() {
      super(activity);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      addToFavoritesRequester.request(
          GDataRequests.getAddToFavoritesRequest(video.id, userAuth),
          new ActivityCallback<GDataRequest, Video>(activity, this));
    }

    /**
     * Clears the pending flag when authentication does not happen, since no request and therefore
     * no callback will follow.
     */
    @Override
    public void onNotAuthenticated() {
      favoriteRequestPending = false;
      super.onNotAuthenticated();
    }

    @Override
    public void onAuthenticationError(Exception exception) {
      favoriteRequestPending = false;
      super.onAuthenticationError(exception);
    }

    @Override
    public void onResponse(GDataRequest request, Video favoriteVideo) {
      // The returned favorite's edit URI becomes the removal target, which flips isFavorite and
      // updates the label and icon.
      setUnfavoriteUri(favoriteVideo.editUri);
      showToast(R.string.add_favorite_done);
      favoriteRequestPending = false;
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      // An HTTP 400 from the add request is reported as the video already being a favorite rather
      // than as a general error.
      if (exception instanceof HttpResponseException
          && ((HttpResponseException) exception).getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
        showToast(R.string.add_favorite_duplicate);
      } else {
        L.e("Error adding to favorites", exception.getCause());
        ErrorHelper.showToast(activity, exception);
      }
      favoriteRequestPending = false;
    }
  }

  /**
   * Removes the video from the user's favorites through the favorite entry's edit URI.
   */
  private class RemoveFromFavoritesVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {

    public RemoveFromFavoritesVideoAction() {
      super(activity);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // Uses unfavoriteUri as it stands at authentication time. The removal row is chosen only
      // while isFavorite is true.
      removeFromFavoritesRequester.request(
          GDataRequests.getRemoveFromFavoritesRequest(unfavoriteUri, userAuth),
          new ActivityCallback<GDataRequest, Void>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      // Clearing the URI marks the video as not a favorite and restores the add label and icon.
      setUnfavoriteUri(null);
      showToast(R.string.remove_favorite_done);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      ErrorHelper.showToast(activity, exception);
    }
  }

  /**
   * Handles user actions for "like" and "dislike" operations.
   */
  private class RateVideoAction extends DefaultAuthenticatee implements Callback<GDataRequest, Void> {
    private final boolean like;

    public RateVideoAction(boolean like) {
      super(activity);
      this.like = like;
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // The buttons are updated before the request is sent. For example, like=true selects Like
      // and makes it unclickable, while Dislike is deselected and clickable. onError undoes this
      // if the request fails.
      if (likeButton != null) {
        // Select the rated button and deselect the other one
        setViewSelectedState(likeButton, like);
        setViewSelectedState(dislikeButton, !like);
      }
      rateRequester.request(GDataRequests.getRateRequest(video.id, userAuth, like),
          new ActivityCallback<GDataRequest, Void>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      showToast(like ? R.string.rating_like : R.string.rating_dislike);
      // Counts change only after the server confirms the rating.
      watchInfoHelper.updateLikeDislikeCounts(like);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error rating", exception);
      ErrorHelper.showToast(activity, exception);
      // On failure both buttons are deselected and clickable, rather than restored to whatever
      // rating they showed before.
      if (likeButton != null) {
        setViewSelectedState(likeButton, false);
        setViewSelectedState(dislikeButton, false);
      }
    }
  }
}
