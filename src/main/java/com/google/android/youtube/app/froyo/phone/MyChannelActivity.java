/*
 * Runs the signed-in user's own channel screen, with three paged tabs for uploads, playlists and
 * subscriptions, header buttons, and per-item toolbars. onConfiguration collects the requesters
 * from the application, and the helpers built in onCreate use them. onStart disables the
 * account-dependent buttons and asks the authorizer to authenticate. onAuthenticated then fills
 * the channel header and each tab with requests built from the returned UserAuth, and onStop
 * empties the tabs again. A toolbar choice stores the chosen video or playlist in a field and
 * shows a numbered confirmation dialog; a positive answer sends a delete request, and success
 * removes that entry from its adapter.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.adapter.GeneralisedPlaylistsAdapter;
import com.google.android.youtube.app.adapter.PlaylistsAdapter;
import com.google.android.youtube.app.adapter.SubscriptionsListAdapter;
import com.google.android.youtube.app.adapter.UploadListAdapter;
import com.google.android.youtube.app.ui.ChannelHeaderHelper;
import com.google.android.youtube.app.ui.CreatePlaylistHelper;
import com.google.android.youtube.app.ui.HeaderHelper;
import com.google.android.youtube.app.ui.MutablePagedViewHelper;
import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.app.ui.UploadPagedViewHelper;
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
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.transfer.Transfer;
import com.google.android.youtube.core.ui.AbstractWorkspace;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.PagedViewHelper;
import com.google.android.youtube.core.ui.Workspace;
import com.google.android.youtube.core.utils.ExternalIntents;

import java.util.List;

/**
 * Acts as the listener for the video toolbar, the callback target of the user authorizer, and the
 * listener for tab changes in the workspace.
 */
public class MyChannelActivity extends YouTubeActivity implements ToolbarHelper.OnToolbarItemSelectedListener<Video>,
    UserAuthorizer.Authenticatee, AbstractWorkspace.OnTabSelectedListener {

  private CreatePlaylistHelper createPlaylistHelper;
  private UserAuthorizer userAuthorizer;
  private MutablePagedViewHelper<Playlist> playlistsHelper;
  private PlaylistsAdapter playlistsAdapter;
  private PagedViewHelper<Subscription> subscriptionsHelper;
  private Requester<GDataRequest, Page<Playlist>> playlistsRequester;
  private Requester<GDataRequest, UserProfile> myProfileRequester;
  private Requester<GDataRequest, Page<Video>> uploadsRequester;
  private Requester<GDataRequest, Page<Subscription>> subscriptionsRequester;
  private Requester<GDataRequest, Playlist> createPlaylistRequester;
  private Requester<GDataRequest, Void> deletePlaylistRequester;
  private Requester<GDataRequest, Void> deleteUploadRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private Requester<GDataRequest, Bitmap> playlistThumbnailRequester;
  private MusicClient musicClient;
  private UserAuth userAuth;

  private ToolbarHelper<Video> videoToolbar;
  private ToolbarHelper<Transfer> transferToolbar;
  private ToolbarHelper<Playlist> playlistToolbar;
  /**
   * Set on every video toolbar selection; the delete dialog's positive button and the delete
   * callback both read it later rather than receiving the video directly.
   */
  private Video selectedVideo;
  /**
   * Set by the playlist toolbar listener before dialog 14 is shown; the dialog title,
   * onPrepareDialog and the delete callback all read it.
   */
  private Playlist selectedPlaylist;
  private Button createPlaylistButton;
  private Button rentalsButton;
  private Button uploadButton;
  private Button logoutButton;
  private View editMetadataButton;
  private View deleteUploadButton;
  private View deletePlaylistButton;
  private HeaderHelper headerHelper;
  private UploadListAdapter uploadsAdapter;
  private UploadPagedViewHelper uploadsHelper;
  private ChannelHeaderHelper channelHeader;
  /**
   * Child positions of the three paged views inside the workspace, computed at the end of onCreate
   * and compared against the selected tab index in onTabSelected.
   */
  private int playlistTabIndex;
  private int subscriptionsTabIndex;
  private int uploadsTabIndex;
  /**
   * Computed once in onCreate; onTabSelected uses it to keep the rentals button hidden even on the
   * subscriptions tab.
   */
  private boolean showRentalsButton;

  /**
   * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance in the task and drop any
   * activities above it, instead of stacking a new copy.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, MyChannelActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  /**
   * The section travels as the "selected_tab_id" extra, which extractSelectedTabId reads in
   * onCreate to choose the tab the workspace starts on.
   */
  public static Intent createIntent(Context context, int section) {
    return new Intent(context, MyChannelActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("selected_tab_id", section);
  }

  /**
   * Only caches the application's authorizer, music client and requesters in fields; nothing is
   * requested here.
   */
  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);

    userAuthorizer = application.getUserAuthorizer();

    Requesters requesters = application.getRequesters();
    musicClient = application.getMusicClient();
    myProfileRequester = requesters.getMyProfileRequester();
    uploadsRequester = requesters.getMyUploadsRequester();
    playlistsRequester = requesters.getMyPlaylistsRequester();
    playlistThumbnailRequester = requesters.getMyPlaylistThumbnailRequester();
    createPlaylistRequester = requesters.getCreatePlaylistRequester();
    deletePlaylistRequester = requesters.getDeletePlaylistRequester();
    subscriptionsRequester = requesters.getMySubscriptionsRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    deleteUploadRequester = requesters.getDeleteUploadRequester();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.my_channel_activity);

    // The initial tab comes from the intent extra, or 0 when none was given, and this activity
    // receives later tab changes.
    Workspace.attachToTabRow(this, R.id.workspace, R.id.tabrow,
        extractSelectedTabId(getIntent())).setOnTabSelectedListener(this);

    // The rentals button can appear when either the videos app is installed or rentals are
    // permitted; its click handler checks installation again to choose between opening rentals and
    // opening the market listing.
    showRentalsButton = ExternalIntents.isVideosInstalled(this)
        || ExternalIntents.areRentalsPermitted(this);

    headerHelper = getHeaderHelper();
    createPlaylistButton = headerHelper.addTextButton(R.string.create_playlist_button);
    createPlaylistButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getAnalytics().trackEvent("CreatePlaylist");
        // Dialog 20 is built in onOnCreateDialog by the create-playlist helper, and a successfully
        // created playlist is inserted at the top of the playlists tab.
        showDialog(20);
      }
    });

    rentalsButton = headerHelper.addTextButton(R.string.rentals);
    rentalsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getAnalytics().trackEvent("Rentals");
        if (ExternalIntents.isVideosInstalled(MyChannelActivity.this)) {
          // userAuth is set only in onAuthenticated, which is also where this button is re-enabled
          // after onStart disables it.
          ExternalIntents.startVideoRentals(MyChannelActivity.this, userAuth.account);
        } else {
          ExternalIntents.startMarketForVideosApp(MyChannelActivity.this);
        }
      }
    });

    uploadButton = headerHelper.addTextButton(R.string.upload);
    uploadButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getAnalytics().trackEvent("Upload");
        ExternalIntents.startVideoPickerForUpload(MyChannelActivity.this);
      }
    });

    logoutButton = headerHelper.addTextButton(R.string.logout);
    logoutButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getAnalytics().trackEvent("Logout");
        // Signs out first and then navigates home, so the home screen is not reached with the old
        // account still signed in.
        userAuthorizer.signOut();
        getNavigation().toHome();
      }
    });

    // Starts hidden; the onTabSelected call at the end of onCreate shows it again when the
    // playlists tab is selected.
    headerHelper.hideButton(createPlaylistButton);

    channelHeader = new ChannelHeaderHelper(this, myProfileRequester, thumbnailRequester);

    // The numbers 17, 24 and 18 are dialog ids; onOnCreateDialog maps each of them back to the
    // matching toolbar's own onCreateDialog.
    videoToolbar = new ToolbarHelper<Video>(this, 17,
        ToolbarHelper.Position.ON_TOP);
    videoToolbar.setOnToolbarItemSelectedListener(this);
    editMetadataButton = videoToolbar.addItem(R.string.edit_video_button,
        R.drawable.edit_drawable);
    deleteUploadButton = videoToolbar.addItem(R.string.delete_upload_button, 
        R.drawable.delete_drawable);

    // Has a single cancel item, so any selection on this toolbar is treated as a cancel and
    // removes that transfer from the uploads helper.
    transferToolbar = new ToolbarHelper<Transfer>(this, 24,
        ToolbarHelper.Position.ON_TOP);
    transferToolbar.addItem(R.string.cancel, R.drawable.cancel_drawable);
    transferToolbar.setOnToolbarItemSelectedListener(
        new ToolbarHelper.OnToolbarItemSelectedListener<Transfer>() {
          public boolean onToolbarItemSelected(View item, Transfer transfer) {
            uploadsHelper.removeTransfer(transfer);
            return true;
          }
        });

    // The uploads adapter shows both uploaded videos and transfers, so it receives both toolbars,
    // and the uploads helper pages data into it.
    uploadsAdapter = UploadListAdapter.create(this, videoToolbar, transferToolbar);
    uploadsHelper = new UploadPagedViewHelper(this, userAuthorizer, getNavigation(),
        (PagedView) findViewById(R.id.uploads), uploadsAdapter, uploadsRequester,
        thumbnailRequester, musicClient, getAnalytics(), Analytics.VideoCategory.Uploads);

    createPlaylistHelper =
        new CreatePlaylistHelper(this, userAuthorizer, createPlaylistRequester);
    // Its only item is delete; the listener returns false for any other view, leaving the
    // selection unhandled.
    playlistToolbar = new ToolbarHelper<Playlist>(this, 18,
        ToolbarHelper.Position.ON_TOP);
    deletePlaylistButton = playlistToolbar.addItem(R.string.delete_playlist_button,
        R.drawable.delete_drawable);
    playlistToolbar.setOnToolbarItemSelectedListener(
        new ToolbarHelper.OnToolbarItemSelectedListener<Playlist>() {
          public boolean onToolbarItemSelected(View item, Playlist playlist) {
            boolean handled = false;
            selectedPlaylist = playlist;
            if (item == deletePlaylistButton) {
              showDialog(14);
              handled = true;
            }
            return handled;
          }
        });
    playlistsAdapter = new GeneralisedPlaylistsAdapter(this, playlistToolbar, false);
    PagedView playlistsView = (PagedView) findViewById(R.id.playlists);
    // The anonymous subclass hooks onEntries so that each loaded page of playlists asks the
    // adapter to fetch its thumbnails through the playlist thumbnail requester.
    playlistsHelper = new MutablePagedViewHelper<Playlist>(this, playlistsView, playlistsAdapter,
        playlistsRequester) {
      @Override
      protected void onEntries(GDataRequest request, List<Playlist> entries) {
        playlistsAdapter.requestThumbnails(MyChannelActivity.this, playlistThumbnailRequester,
            request, entries);
      }
    };
    setPlaylistClickListener(playlistsView, playlistsAdapter);

    SubscriptionsListAdapter subscriptionsAdapter = new SubscriptionsListAdapter(this);
    PagedView subscriptionsView = (PagedView) findViewById(R.id.subscriptions);
    subscriptionsHelper = new PagedViewHelper<Subscription>(this, subscriptionsView,
        subscriptionsAdapter, subscriptionsRequester);
    setSubscriptionClickListener(subscriptionsView, subscriptionsAdapter);

    PagedView uploadsView = (PagedView) findViewById(R.id.uploads);
    Workspace workspace = (Workspace) findViewById(R.id.workspace);
    // Tab indices are taken from the views' positions in the workspace, so reordering the layout
    // changes which tab each header button belongs to without code changes.
    playlistTabIndex = workspace.indexOfChild((View) playlistsView);
    subscriptionsTabIndex = workspace.indexOfChild((View) subscriptionsView);
    uploadsTabIndex = workspace.indexOfChild((View) uploadsView);
    // Applies the header button visibility for the starting tab, since the listener is not called
    // for the selection made by attachToTabRow.
    onTabSelected(workspace.getSelectedTabIndex(), AbstractWorkspace.SelectionMethod.TAP);
  }

  /**
   * Resets every tab to empty; the next onStart authenticates again, and onAuthenticated reloads
   * all three lists.
   */
  @Override
  protected void onStop() {
    super.onStop();
    uploadsHelper.initEmpty();
    playlistsHelper.initEmpty();
    subscriptionsHelper.initEmpty();
  }

  /**
   * The account-dependent buttons stay disabled until onAuthenticated, which prevents rentals from
   * reading a null userAuth and upload or logout from running before sign-in completes.
   */
  @Override
  public void onStart() {
    super.onStart();
    uploadButton.setEnabled(false);
    logoutButton.setEnabled(false);
    rentalsButton.setEnabled(false);
    userAuthorizer.authenticate(this, this);
  }

  /**
   * Keeps the UserAuth for later delete requests and the rentals button, then starts the header
   * and all three tabs with requests built for this user.
   */
  public void onAuthenticated(UserAuth result) {
    userAuth = result;
    uploadButton.setEnabled(true);
    logoutButton.setEnabled(true);
    rentalsButton.setEnabled(true);
    channelHeader.init(userAuth);
    uploadsHelper.init(GDataRequests.getMyUploadsRequest(userAuth));
    playlistsHelper.init(GDataRequests.getMyPlaylistsRequest(userAuth));
    subscriptionsHelper.init(GDataRequests.getMySubscriptionsRequest(userAuth));
  }

  /**
   * Without a signed-in user the screen has nothing to show, so it closes.
   */
  public void onNotAuthenticated() {
    finish();
  }

  public void onAuthenticationError(Exception e) {
    ErrorHelper.showToast(this, e);
    finish();
  }

  /**
   * Each header button is visible only on its own tab; for example, on the subscriptions tab with
   * showRentalsButton false, all three buttons are hidden.
   */
  public void onTabSelected(int tabIndex, AbstractWorkspace.SelectionMethod method) {
    headerHelper.setButtonVisibility(createPlaylistButton, tabIndex == playlistTabIndex);
    headerHelper
        .setButtonVisibility(rentalsButton, showRentalsButton
            && tabIndex == subscriptionsTabIndex);
    headerHelper.setButtonVisibility(uploadButton, tabIndex == uploadsTabIndex);
  }

  /**
   * Builds the dialog for each id shown by this activity or its helpers; an unknown id falls
   * through and returns null.
   */
  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog result = null;
    switch(id) {
      case 20:
        result = createPlaylistHelper.onCreateDialog(new CreatePlaylistHelper.OnPlaylistCreatedListener() {
          public void onCreate(Playlist playlist) {
            playlistsHelper.insertTop(playlist);
          }
        });
        break;

      case 7:
        result = userAuthorizer.onCreateDialog(this);
        break;
        
      case 17:
        result = videoToolbar.onCreateDialog();
        break;
        
      case 24:
        result = transferToolbar.onCreateDialog();
        break;
        
      case 18:
        result = playlistToolbar.onCreateDialog();
        break;

      case 13:
        // One listener serves both buttons, and only the positive button triggers the delete, so
        // "no" just dismisses the dialog.
        DialogInterface.OnClickListener deleteListener =
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  deleteSelectedVideo();
                }
              }
            };

        result =
            new AlertDialog.Builder(this).setTitle(R.string.delete_upload_dialog_title).setMessage(
                R.string.delete_upload_confirmation).setPositiveButton(android.R.string.yes,
                deleteListener).setNegativeButton(android.R.string.no, deleteListener)
                .create();
        break;

      case 14:
        DialogInterface.OnClickListener deletePlaylistListener =
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  deleteSelectedPlaylist();
                }
              }
            };
        // Android caches managed dialogs after the first creation, so this title reflects only the
        // first playlist; onPrepareDialog sets it again each time the dialog is shown.
        result =
            new AlertDialog.Builder(this).setTitle(
                String.format(getString(R.string.delete_playlist_dialog_title), selectedPlaylist.title))
                .setMessage(R.string.delete_playlist_confirmation).setPositiveButton(
                    android.R.string.yes, deletePlaylistListener).setNegativeButton(
                    android.R.string.no, deletePlaylistListener).create();
        break;
    }
    return result;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    super.onPrepareDialog(id, dialog, args);
    switch (id) {
      case 14:
        // Runs before every display of dialog 14, so the title names the playlist currently held
        // in selectedPlaylist.
        dialog.setTitle(String.format(getString(R.string.delete_playlist_dialog_title),
            selectedPlaylist.title));
        break;
    }
  }

  /**
   * A null item at position 0 opens Watch Later and at position 1 opens favorites; a null item at
   * any other position does nothing, and a real playlist opens through its content URI.
   */
  private void setPlaylistClickListener(PagedView playlistsView, final PlaylistsAdapter adapter) {
    playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Playlist playlist = adapter.getItem(pos);
        Navigation navigation = getNavigation();
        if (playlist == null) {
          if (pos == 0) {
            navigation.toWatchLater();
          } else if (pos == 1) {
            navigation.toMyFavorites();
          }
        } else {
          navigation.toPlaylist(playlist.contentUri, true);
        }
      }
    });
  }

  private void setSubscriptionClickListener(PagedView subscriptionsView,
      final SubscriptionsListAdapter adapter) {
    subscriptionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Subscription subscription = adapter.getItem(pos);
        Navigation navigation = getNavigation();
        // Maps each subscription type to a destination: channel, favorites and user types open the
        // channel on the uploads, favorites or activity tab, a playlist opens by URI, and a query
        // reruns the search by its title.
        switch (subscription.type) {
          case CHANNEL:
            navigation.toChannel(subscription.title, R.id.uploads, subscription.editUri);
            break;
          case FAVORITES:
            navigation.toChannel(subscription.title, R.id.favorites, subscription.editUri);
            break;
          case PLAYLIST:
            navigation.toPlaylist(subscription.uri, false);
            break;
            case QUERY:
              navigation.toSearch(subscription.title);
            break;
            case USER:
              navigation.toChannel(subscription.title, R.id.activity, subscription.editUri);
            break;
        }
      }
    });
  }

  /**
   * Stores the video before checking the item so the dialog and delete callback can find it; it
   * returns false for any item other than delete and edit.
   */
  public boolean onToolbarItemSelected(View item, Video video) {
    boolean handled = false;
    selectedVideo = video;
    if (item == deleteUploadButton) {
      getAnalytics().trackEvent("DeleteUpload");
      showDialog(13);
      handled = true;
    } else if (item == editMetadataButton) {
      getAnalytics().trackEvent("EditMetadata");
      getNavigation().toEditVideo(selectedVideo);
      handled = true;
    }
    return handled;
  }

  /**
   * Builds a delete request from the selected video's edit URI and the stored UserAuth. The
   * ActivityCallback wrapper routes the response to a listener that removes the video from the
   * uploads adapter and shows a toast, or shows the error as a toast.
   */
  private void deleteSelectedVideo() {
    Callback<GDataRequest, Void> listener = new Callback<GDataRequest, Void>() {
      public void onResponse(GDataRequest request, Void response) {
        uploadsAdapter.remove(selectedVideo);
        Toast.makeText(MyChannelActivity.this, R.string.delete_upload_done, Toast.LENGTH_LONG)
            .show();
      }

      public void onError(GDataRequest request, Exception exception) {
        ErrorHelper.showToast(MyChannelActivity.this, exception);
      }
    };
    ActivityCallback<GDataRequest, Void> callback =
      new ActivityCallback<GDataRequest, Void>(this, listener);

    GDataRequest request = GDataRequests.getDeleteUploadRequest(selectedVideo.editUri, userAuth);
    deleteUploadRequester.request(request, callback);
  }

  /**
   * Works like deleteSelectedVideo but uses the playlist's edit URI and the delete-playlist
   * requester, and removes the entry from the playlists adapter on success.
   */
  private void deleteSelectedPlaylist() {
    Callback<GDataRequest, Void> listener = new Callback<GDataRequest, Void>() {
      public void onResponse(GDataRequest request, Void response) {
        playlistsAdapter.remove(selectedPlaylist);
        Toast.makeText(MyChannelActivity.this, R.string.delete_playlist_done, Toast.LENGTH_LONG)
            .show();
      }

      public void onError(GDataRequest request, Exception exception) {
        ErrorHelper.showToast(MyChannelActivity.this, exception);
      }
    };
    ActivityCallback<GDataRequest, Void> callback =
      new ActivityCallback<GDataRequest, Void>(this, listener);

    GDataRequest request =
      GDataRequests.getDeletePlaylistRequest(selectedPlaylist.editUri, userAuth);
    deletePlaylistRequester.request(request, callback);
  }
  
  /**
   * Returns 0 when the intent carries no "selected_tab_id" extra, so the workspace then starts on
   * its first tab.
   */
  private int extractSelectedTabId(Intent intent) {
    return intent.hasExtra("selected_tab_id") ? 
        intent.getIntExtra("selected_tab_id", 0) : 0;  
  }
}
