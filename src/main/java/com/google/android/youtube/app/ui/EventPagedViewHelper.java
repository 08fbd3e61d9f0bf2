/*
 * Shows a paged list of events and, for each event that points at a video, fetches that video's
 * details in the background. Results are pushed into EventListAdapter as they arrive: successful
 * ones as videos, failed ones by their target id. An item click opens the watch screen for a video
 * event or the channel screen for any other event.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.adapter.EventListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.PagedViewHelper;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.HashMap;
import java.util.List;

public class EventPagedViewHelper extends PagedViewHelper<Event> implements
    AdapterView.OnItemClickListener {

  private final EventListAdapter adapter;
  private final Navigation navigation;

  private final ActivityCallback<GDataRequest, Video> videoCallback;
  private final Requester<GDataRequest, Video> videoRequester;
  /**
   * Maps each outstanding video request to the event target it was made for, so the error callback
   * can tell the adapter which id could not be found.
   */
  private final HashMap<GDataRequest, String> requests;

  private final Analytics analytics;
  private final Analytics.VideoCategory logCategory;

  private class VideoCallback implements Callback<GDataRequest, Video> {

    public void onResponse(GDataRequest request, Video video) {
      adapter.addVideo(video);
    }

    public void onError(GDataRequest request, Exception exception) {
      adapter.addNotFoundVideo(requests.get(request));
    }

  }

  public EventPagedViewHelper(Activity activity, Navigation navigation, PagedView pagedView,
      EventListAdapter adapter, Requester<GDataRequest, Page<Event>> requester,
      Requester<GDataRequest, Video> videoRequester, Analytics analytics,
      Analytics.VideoCategory logCategory) {
    super(activity, pagedView, adapter, requester);
    this.navigation = navigation;
    this.adapter = adapter;
    this.videoRequester = Preconditions.checkNotNull(videoRequester);
    this.analytics = Preconditions.checkNotNull(analytics, "analytics may not be null");
    this.logCategory = Preconditions.checkNotNull(logCategory, "logCategory may not be null");
    // One wrapped callback is reused for every video request; the requests map tells the results
    // apart.
    videoCallback = new ActivityCallback<GDataRequest, Video>(activity, new VideoCallback());
    pagedView.setOnItemClickListener(this);
    requests = new HashMap<GDataRequest, String>();
  }

  @Override
  protected void onEntries(GDataRequest request, List<Event> entries) {
    for (Event entry : entries) {
      if (entry.targetIsVideo()) {
        GDataRequest videoRequest = GDataRequests.getVideoRequest(entry.target);
        // Recorded before the request is sent, so the entry exists by the time an error reports
        // back.
        requests.put(videoRequest, entry.target);
        videoRequester.request(videoRequest, videoCallback);
      }
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Event event = adapter.getItem(position);
    if (event.targetIsVideo()) {
      // A video event is playable only once its details have loaded; until then, or if the fetch
      // failed, the click does nothing and nothing is tracked.
      Video video = adapter.getVideo(event.target);
      if (video != null) {
        analytics.trackPlaySelectedEvent(logCategory, position);
        navigation.toWatch(event.target, false);
      }
    } else {
      navigation.toChannel(event.target);
    }

  }

}
