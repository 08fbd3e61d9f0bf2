/*
 * Shows one playlist's header (title, summary, author and video count) above a paged list of its
 * videos. When the authenticate flag is set, the list is the user's own playlist and offers a
 * remove toolbar. The playlist comes either from an intent data URI, parsed to a playlist id, or
 * from a playlist_uri extra. On each resume it requests the metadata into onResponse and starts
 * paging the videos; on the id path the video list waits until that response supplies the content
 * URI. The authenticated path makes both requests from onAuthenticated, and each removal
 * authenticates again before deleting the entry.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.DefaultAuthenticatee;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.utils.PlaylistUri;
import com.google.android.youtube.R;

public class PlaylistActivity extends YouTubeActivity implements ToolbarHelper.OnToolbarItemSelectedListener<Video>,
    Callback<GDataRequest, Playlist>, UserAuthorizer.Authenticatee {

  private String playlistId;
  private Uri playlistUri;
  /**
   * Read from the intent extra, defaulting to false; it selects the owner's requesters and enables
   * the remove toolbar.
   */
  private boolean authenticate;
  private TextView titleText;
  private TextView summaryText;
  private TextView detailsText;
  /**
   * Wraps this activity's own onResponse and onError in an ActivityCallback.
   */
  private Callback<GDataRequest, Playlist> playlistCallback;
  private View removeEntryButton;
  private GDataClient gdataClient;
  private MusicClient musicClient;
  private VideoListAdapter adapter;
  private ToolbarHelper<Video> videoToolbar;
  private Requester<GDataRequest, Void> removeFromPlaylistRequester;
  private Requester<GDataRequest, Page<Video>> playlistVideosRequester;
  private Requester<GDataRequest, Page<Video>> myPlaylistVideosRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private UserAuthorizer userAuthorizer;
  private VideoPagedViewHelper videosHelper;
  
  /**
   * onCreate reads the playlist_uri and authenticate extras written here; playlist_uri is only
   * read when the intent has no data URI.
   */
  public static Intent createIntent(Context context, Uri playlistUri, boolean authenticate) {
    return new Intent(context, PlaylistActivity.class)
        .putExtra("playlist_uri", playlistUri)
        .putExtra("authenticate", authenticate);
  }
  
  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    Requesters requesters = application.getRequesters();
    playlistVideosRequester = requesters.getPlaylistVideosRequester();
    myPlaylistVideosRequester = requesters.getMyPlaylistVideosRequester();
    removeFromPlaylistRequester = requesters.getRemoveFromPlaylistRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    gdataClient = application.getGDataClient();
    musicClient = application.getMusicClient();
    userAuthorizer = application.getUserAuthorizer();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playlist_activity);

    Intent intent = getIntent();
    Uri data = intent.getData();
    if (data != null) {
      // The local PlaylistUri shadows the field, so on this path the playlistUri field stays null
      // and only playlistId is set. onResume then fetches by id, and onResponse fills in the URI.
      PlaylistUri playlistUri = PlaylistUri.fromUri(data);
      // A data URI that fromUri cannot parse leaves playlistId null.
      playlistId = playlistUri != null ? playlistUri.playlistId : null;
    } else {
      playlistUri = (Uri) intent.getParcelableExtra("playlist_uri");
    }
    authenticate = intent.getBooleanExtra("authenticate", false);

    titleText = (TextView) findViewById(R.id.header_title);
    summaryText = (TextView) findViewById(R.id.playlist_summary);
    detailsText = (TextView) findViewById(R.id.playlist_details);
    // The same flag picks the requester here and the toolbar below, so an authenticated playlist
    // always gets both the owner requester and the remove action.
    Requester<GDataRequest, Page<Video>> requester =
        authenticate ? myPlaylistVideosRequester : playlistVideosRequester;
    if (authenticate) {
      // The id 18 must match the case in onOnCreateDialog.
      videoToolbar = new ToolbarHelper<Video>(this, 18,
          ToolbarHelper.Position.ON_TOP);
      videoToolbar.setOnToolbarItemSelectedListener(this);
      removeEntryButton = videoToolbar.addItem(R.string.remove_from_playlist_button,
          R.drawable.delete_drawable);
      adapter = VideoListAdapter.create(PlaylistActivity.this, videoToolbar);
    } else {
      adapter = VideoListAdapter.create(PlaylistActivity.this);
    }
    
    videosHelper = new VideoPagedViewHelper(PlaylistActivity.this, getNavigation(),
        (PagedView) findViewById(R.id.playlist), adapter, requester,
        thumbnailRequester, musicClient, true, authenticate, getAnalytics(), Analytics.VideoCategory.Playlist) {
      @Override
      protected void onVideoClick(View visualElement, Video video, int position) {
        // Opens the watch screen for the whole playlist at the clicked position, carrying the same
        // authenticate flag.
        PlaylistActivity.this.getNavigation().toWatchPlaylist(PlaylistActivity.this.playlistUri, position,
            PlaylistActivity.this.authenticate);
      }
    };

    playlistCallback = new ActivityCallback<GDataRequest, Playlist>(this, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Empties the list when the screen is hidden; onResume reloads both the header and the videos.
    videosHelper.initEmpty();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Authenticated playlists send no request until onAuthenticated runs.
    if (authenticate) {
      userAuthorizer.authenticate(this, this);
    } else {
      if (playlistUri != null) {
        gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistUri), playlistCallback);
        // With a known URI, the metadata and the videos are requested together.
        videosHelper.init(GDataRequests.getPlaylistVideosRequest(playlistUri));
      } else {
        // Only the metadata is requested here; the video list starts in onResponse once the
        // content URI is known.
        gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistId), playlistCallback);
      }
    }
  }

  public void onAuthenticated(UserAuth userAuth) {
    // Both requests use playlistUri together with the user's credentials.
    gdataClient.requestMyPlaylist(GDataRequests.getMyPlaylistRequest(playlistUri, userAuth),
        playlistCallback);
    videosHelper.init(GDataRequests.getMyPlaylistVideosRequest(playlistUri, userAuth));
  }

  public void onAuthenticationError(Exception e) {
    ErrorHelper.showToast(this, e);
    finish();
  }

  public void onNotAuthenticated() {
    finish();
  }
  
  public void onResponse(GDataRequest request, Playlist playlist) {
    // True only on the id path's first response. Storing contentUri makes later resumes take the
    // URI branch, and this block is skipped from then on.
    if (playlistUri == null) {
      playlistUri = playlist.contentUri;
      videosHelper.init(GDataRequests.getPlaylistVideosRequest(playlistUri));
    }

    titleText.setText(playlist.title);
    titleText.setVisibility(View.VISIBLE);

    String summary = playlist.summary;
    summaryText.setText(summary);
    // An empty or null summary hides the line rather than showing a blank row.
    summaryText.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

    String author = playlist.author;
    int size = playlist.size;
    // Picks the string by count: size 0 gives the no-videos text, 1 the single-video text, and 5,
    // for example, the several-videos text formatted with the author and 5.
    if (author != null) {      
      if (size == 0) {
        detailsText.setText(getString(R.string.playlist_details_without_videos, author));
      } else if (size == 1) {
        detailsText.setText(getString(R.string.playlist_details_with_one_video, author));
      } else {
        detailsText.setText(getString(R.string.playlist_details_with_several_videos, author, size));
      }
    }
    // With no author the details line is hidden, and its earlier text is left in place.
    detailsText.setVisibility(author == null ? View.GONE : View.VISIBLE);
  }

  public void onError(GDataRequest request, Exception exception) {
    // A failed metadata request clears the list and hides every header line.
    videosHelper.initEmpty();
    titleText.setVisibility(View.GONE);
    summaryText.setVisibility(View.GONE);
    detailsText.setVisibility(View.GONE);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 18:
        // videoToolbar is only created when authenticate is set.
        dialog = videoToolbar.onCreateDialog();
        break;
      default:
        break;
    }
    return dialog;
  }

  public boolean onToolbarItemSelected(View view, Video video) {
    boolean handled = true;
    if (view == removeEntryButton) {
      // Each removal authenticates again, using its own action object that holds the chosen video,
      // so separate removals share no state.
      userAuthorizer.authenticate(PlaylistActivity.this, new RemoveFromPlaylistAction(video));
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Removes one video from the owner's playlist once authentication succeeds, then reports the
   * result with a toast.
   */
  private class RemoveFromPlaylistAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {
    private final Video video;

    public RemoveFromPlaylistAction(Video video) {
      super(PlaylistActivity.this);
      this.video = video;
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      // The entry's edit URI identifies it in the delete request.
      GDataRequest request = GDataRequests.getRemoveFromPlaylistRequest(video.editUri, userAuth);
      removeFromPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Void>(
          PlaylistActivity.this, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      Toast.makeText(PlaylistActivity.this, R.string.remove_from_playlist_done, Toast.LENGTH_LONG)
          .show();
      // Removes the exact Video instance that was selected, matched by reference.
      adapter.removeByReference(video);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error deleting from playlist", exception);
      ErrorHelper.showToast(PlaylistActivity.this, exception);
    }
  }
}
