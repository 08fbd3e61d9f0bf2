/*
 * Drives the watch page's related-videos list through one VideoPagedViewHelper. That helper is fed
 * by the related-videos and thumbnail requesters and tags plays with the RelatedVideos category.
 * reset() empties the list, and reset(Video) starts paging from the related request for that
 * video.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;

/**
 * The "Related videos" tab of the watch page.
 */
public class WatchRelatedHelper {

  private final VideoPagedViewHelper relatedHelper;

  public WatchRelatedHelper(Activity activity, PagedView related, VideoListAdapter adapter,
      Navigation navigation, Requesters requesters, MusicClient musicClient,
      UserAuthorizer userAuthorizer, Analytics analytics) {
    // Plays picked from this list are reported to analytics under VideoCategory.RelatedVideos.
    relatedHelper = new VideoPagedViewHelper(activity, navigation, related, adapter,
        requesters.getRelatedVideosRequester(), requesters.getThumbnailRequester(), musicClient,
        analytics, Analytics.VideoCategory.RelatedVideos);
  }

  /** Empties the list. */
  public void reset() {
    relatedHelper.initEmpty();
  }

  /** Loads the videos related to {@code video}. */
  public void reset(Video video) {
    // Only the video's id is used to build the related request, and loading starts over from the
    // first page.
    relatedHelper.init(GDataRequests.getRelatedRequest(video.id));
  }

  /** The related list does not change with the branding; {@code branding} may be null. */
  public void onBranding(Branding branding) {
  }

}
