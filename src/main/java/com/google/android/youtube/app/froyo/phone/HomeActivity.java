/*
 * Shows a scrollable home feed of videos with header buttons for quick recording and search.
 * onConfiguration takes the platform utility, authorizer, requesters and music client from the
 * application. onCreate reads theFeed, thumbnailRequester and musicClient, so they must be set
 * before it runs. On each resume the authorizer is peeked, and its callback picks the personal
 * feed for a signed-in user or the general feed otherwise, then starts the paged helper loading.
 * onStop puts the helper back into its initial loading state for the next resume.
 */
package com.google.android.youtube.app.froyo.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.TheFeed;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.YouTubePlatformUtil;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.ui.HeaderHelper;
import com.google.android.youtube.app.ui.VideoPagedViewHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.utils.ExternalIntents;

import java.util.List;
import java.util.Locale;

public class HomeActivity extends YouTubeActivity implements UserAuthorizer.Authenticatee {

  /**
   * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing home activity in the task and close
   * the activities above it, rather than stacking another home screen.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  /**
   * Builds on the clear-top intent; onCreate checks for this action string and opens search
   * straight away.
   */
  public static Intent createSearchIntent(Context context) {
    return createIntent(context).setAction("com.google.android.youtube.action.search");
  }

  private YouTubePlatformUtil youTubePlatformUtil;
  private UserAuthorizer userAuthorizer;
  private MusicClient musicClient;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private TheFeed theFeed;

  private VideoPagedViewHelper videoListHelper;

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    youTubePlatformUtil = application.getYouTubePlatformUtil();
    userAuthorizer = application.getUserAuthorizer();
    Requesters requesters = application.getRequesters();
    // The feed is scoped to the country code of the device's default locale, such as "US" for
    // en_US.
    theFeed = new TheFeed(requesters, Locale.getDefault().getCountry());
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_activity);
    HeaderHelper headerHelper = getHeaderHelper();

    headerHelper.addImageButton(R.drawable.capture_drawable).setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            getAnalytics().trackEvent("QuickRecord");
            ExternalIntents.startVideoRecordActivity(HomeActivity.this);
          }
        });

    headerHelper.addImageButton(R.drawable.search_drawable).setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            getAnalytics().trackEvent("Transition", "Home->Search");
            onSearchRequested();
          }
        });

    PagedView pagedView = (PagedView) findViewById(R.id.videos);

    VideoListAdapter videoListAdapter = VideoListAdapter.create(this, theFeed.getVideoSources());
    // The anonymous subclass keeps the base handling of each result page and then also refreshes
    // the widget, so it tracks the latest entries.
    videoListHelper = new VideoPagedViewHelper(this, getNavigation(), pagedView, videoListAdapter,
        theFeed, thumbnailRequester, musicClient, false, getAnalytics(),
        Analytics.VideoCategory.HomeFeed) {
      @Override
      protected void onEntries(GDataRequest request, List<Video> result) {
        super.onEntries(request, result);
        HomeActivity.this.youTubePlatformUtil.refreshWidget(HomeActivity.this);
      }
    };

    // The action is checked only here, at creation.
    Intent intent = getIntent();
    if (intent != null && "com.google.android.youtube.action.search".equals(intent.getAction())) {
      onSearchRequested();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // reset to the initial loading state
    videoListHelper.initLoading();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // peek answers through one of the three callbacks below, and each one calls init, so the feed
    // is chosen again on every resume.
    userAuthorizer.peek(this);
  }

  public void onAuthenticated(UserAuth auth) {
    makeSignedInRequest(auth);
  }

  public void onNotAuthenticated() {
    makeSignedOutRequest();
  }

  /**
   * An authentication error falls back to the general feed instead of leaving the list empty.
   */
  public void onAuthenticationError(Exception exception) {
    makeSignedOutRequest();
  }

  private void makeSignedInRequest(UserAuth auth) {
    videoListHelper.init(GDataRequests.getMyFeedRequest(auth));
  }

  private void makeSignedOutRequest() {
    videoListHelper.init(GDataRequests.getTheFeedRequest());
  }

}
