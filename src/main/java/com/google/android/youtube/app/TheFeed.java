/*
 * Answers one home-feed request by running two feed requests one after the other through a
 * Combiner and replying once with the merged page. The user auth on the incoming request picks the
 * feed pair. Each Combiner collects videos, drops ids it has already seen, and records in the
 * shared videoSources map which string resource names the feed a video came from. videoSources
 * outlives each request and is never cleared here, so a later request overwrites the source of a
 * video seen before.
 */
package com.google.android.youtube.app;

import com.google.android.youtube.R;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The home feed: one page built from two feeds. Signed in ({@link GDataRequests#getMyFeedRequest})
 * it is the user's subscription updates followed by recommendations; signed out
 * ({@link GDataRequests#getTheFeedRequest}) the most popular videos of the country followed by
 * the top rated ones. Each video's source string is kept in {@link #getVideoSources()}.
 */
public class TheFeed implements Requester<GDataRequest, Page<Video>> {

  private final Requesters requesters;
  private final String countryCode;
  /**
   * Maps a video id to the string resource id of its source feed.
   */
  private final ConcurrentHashMap<String, Integer> videoSources =
      new ConcurrentHashMap<String, Integer>();

  public TheFeed(Requesters requesters, String countryCode) {
    this.requesters = requesters;
    this.countryCode = countryCode;
  }

  public ConcurrentHashMap<String, Integer> getVideoSources() {
    return videoSources;
  }

  public void request(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
    if (request.userAuth != null) {
      new Combiner(request, callback,
          requesters.getMySubscriptionUpdatesRequester(),
          GDataRequests.getMySubscriptionUpdatesRequest(request.userAuth),
          R.string.the_feed_source_subscriptions,
          requesters.getMyRecommendedVideosRequester(),
          GDataRequests.getMyRecommendationsRequest(request.userAuth),
          R.string.the_feed_source_recommended).start();
    } else {
      // An empty country code is passed as a null region rather than as an empty string.
      String region = countryCode.length() == 0 ? null : countryCode;
      new Combiner(request, callback,
          requesters.getStandardFeedRequester(),
          GDataRequests.getStandardFeedRequest(GDataRequests.StandardFeed.MOST_POPULAR, region,
              GDataRequests.TimeFilter.TODAY),
          R.string.the_feed_source_popular,
          requesters.getStandardFeedRequester(),
          GDataRequests.getStandardFeedRequest(GDataRequests.StandardFeed.TOP_RATED, null, null),
          R.string.the_feed_source_top_rated).start();
    }
  }

  /** Asks the first feed, then the second, and answers with both pages' videos, once each. */
  private final class Combiner implements Callback<GDataRequest, Page<Video>> {
    private final GDataRequest request;
    private final Callback<GDataRequest, Page<Video>> callback;
    private final Requester<GDataRequest, Page<Video>> firstRequester;
    private final GDataRequest firstRequest;
    private final int firstSource;
    private final Requester<GDataRequest, Page<Video>> secondRequester;
    private final GDataRequest secondRequest;
    private final int secondSource;
    private final Page.Builder<Video> builder = new Page.Builder<Video>();
    /**
     * Ids already added; a video present in both feeds keeps the first feed's position and source.
     */
    private final Set<String> ids = new HashSet<String>();
    /**
     * Only the most recent failure is kept; if both feeds fail, the second error is the one
     * reported.
     */
    private Exception error;

    Combiner(GDataRequest request, Callback<GDataRequest, Page<Video>> callback,
        Requester<GDataRequest, Page<Video>> firstRequester, GDataRequest firstRequest,
        int firstSource, Requester<GDataRequest, Page<Video>> secondRequester,
        GDataRequest secondRequest, int secondSource) {
      this.request = request;
      this.callback = callback;
      this.firstRequester = firstRequester;
      this.firstRequest = firstRequest;
      this.firstSource = firstSource;
      this.secondRequester = secondRequester;
      this.secondRequest = secondRequest;
      this.secondSource = secondSource;
    }

    void start() {
      firstRequester.request(firstRequest, this);
    }

    public void onResponse(GDataRequest feedRequest, Page<Video> page) {
      // Tells the feeds apart by reference, so the requester must hand back the same request
      // object it was given.
      int source = feedRequest == firstRequest ? firstSource : secondSource;
      for (Video video : page.entries) {
        if (ids.add(video.id)) {
          builder.addEntry(video);
          videoSources.put(video.id, source);
        }
      }
      next(feedRequest);
    }

    public void onError(GDataRequest feedRequest, Exception exception) {
      error = exception;
      next(feedRequest);
    }

    /**
     * The first feed's answer, success or failure, starts the second request, and the second's
     * answer ends the Combiner. Example: the first feed fails and the second returns videos a and
     * b, so the caller gets a two-video page despite the error. If the second also returns
     * nothing, the stored error is reported instead.
     */
    private void next(GDataRequest feedRequest) {
      if (feedRequest == firstRequest) {
        secondRequester.request(secondRequest, this);
      } else if (ids.isEmpty() && error != null) {
        callback.onError(request, error);
      } else {
        // Total and per-page counts both equal the number of distinct ids; pages a,b and b,c give
        // a, b, c and 3.
        callback.onResponse(request,
            builder.totalResults(ids.size()).elementsPerPage(ids.size()).build());
      }
    }
  }
}
