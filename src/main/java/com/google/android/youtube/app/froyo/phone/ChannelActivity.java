/*
 * Builds a channel screen for the username in its intent: the title, a tab row over a workspace,
 * the channel header and three paged lists. Each list gets its own helper, requester and request.
 * All of them, with the header, start loading in onCreate, before any tab is chosen.
 */
package com.google.android.youtube.app.froyo.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.adapter.EventListAdapter;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.ui.ChannelHeaderHelper;
import com.google.android.youtube.app.ui.EventPagedViewHelper;
import com.google.android.youtube.app.ui.VideoPagedViewHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.Workspace;

/**
 * A user's channel: the channel header and the uploads, favorites and activity tabs.
 */
public class ChannelActivity extends YouTubeActivity {

  public static Intent createIntent(Context context, String username) {
    return new Intent(context, ChannelActivity.class).putExtra("username", username);
  }

  /**
   * selectedTabId is the view id of the tab to open (R.id.uploads, R.id.favorites or
   * R.id.activity). The channel is found by username, so the subscription's uri is not needed.
   */
  public static Intent createIntent(Context context, String username, int selectedTabId,
      Uri uri) {
    // Builds on the one-argument intent, so both extras travel together.
    return createIntent(context, username).putExtra("selected_tab_id", selectedTabId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.channel_activity);
    // A missing username extra gives null, which then reaches the title, the header and all three
    // requests.
    String username = getIntent().getStringExtra("username");
    getHeaderHelper().setTitle(username);
    // A missing tab extra gives 0, which is passed as the tab to select.
    Workspace.attachToTabRow(this, R.id.workspace, R.id.tabrow,
        getIntent().getIntExtra("selected_tab_id", 0));

    YouTubeApplication application = (YouTubeApplication) getApplication();
    Requesters requesters = application.getRequesters();
    new ChannelHeaderHelper(this, requesters.getUserProfileRequester(),
        requesters.getAvatarRequester()).init(username);
    // Uploads and favorites share the thumbnail requester and music client but use different feed
    // requesters and analytics categories.
    new VideoPagedViewHelper(this, getNavigation(),
        (PagedView) findViewById(R.id.uploads), VideoListAdapter.create(this),
        requesters.getUploadsRequester(), requesters.getThumbnailRequester(),
        application.getMusicClient(), getAnalytics(), Analytics.VideoCategory.ChannelUploads)
        .init(GDataRequests.getUploadsRequest(username));
    new VideoPagedViewHelper(this, getNavigation(),
        (PagedView) findViewById(R.id.favorites), VideoListAdapter.create(this),
        requesters.getFavoritesRequester(), requesters.getThumbnailRequester(),
        application.getMusicClient(), getAnalytics(), Analytics.VideoCategory.ChannelFavorites)
        .init(GDataRequests.getFavoritesRequest(username));
    // The activity tab uses an event adapter and looks up videos through the video requester
    // rather than a feed of videos.
    new EventPagedViewHelper(this, getNavigation(),
        (PagedView) findViewById(R.id.activity), new EventListAdapter(this),
        requesters.getEventsRequester(), requesters.getVideoRequester(), getAnalytics(),
        Analytics.VideoCategory.ChannelActivity)
        .init(GDataRequests.getUserEventsRequest(username));
  }
}
