/*
 * Shows search results for a query passed in the intent, as a paged video list that a time filter
 * in the header can narrow. onCreate reads the query and the optional filter, starts the first
 * search, builds the header and saves the query to recent suggestions. Each filter change hands
 * the paged helper a new search request for the same query.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;

import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.ui.FilterHelper;
import com.google.android.youtube.app.ui.HeaderHelper;
import com.google.android.youtube.app.ui.VideoPagedViewHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.R;

public class ResultsActivity extends YouTubeActivity implements
    FilterHelper.OnFilterChangeListener<GDataRequests.TimeFilter> {

  private Requester<GDataRequest, Page<Video>> searchRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private FilterHelper<GDataRequests.TimeFilter> timeFilterHelper;
  private VideoPagedViewHelper pagedViewHelper;
  private String query;
  /**
   * Obtained from the application in onConfiguration and written to once per onCreate.
   */
  private SearchRecentSuggestions recentSuggestions;
  private MusicClient musicClient;

  public static Intent createIntent(Context context, String query) {
    return new Intent(context, ResultsActivity.class).putExtra("query", query);
  }

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    Requesters requesters = application.getRequesters();
    searchRequester = requesters.getSearchRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
    
    recentSuggestions = application.getRecentSuggestions();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.results_activity);
    Intent intent = getIntent();
    // The query extra must be present, since trim is called on it directly. Surrounding whitespace
    // is dropped before the query is searched, shown in the title and saved.
    query = intent.getStringExtra("query").trim();
    // hide_query suppresses the header title and leaves the search itself unchanged.
    boolean hideQuery = intent.getBooleanExtra("hide_query", false);

    GDataRequests.TimeFilter selectedTimeFilter = (GDataRequests.TimeFilter) intent
        .getSerializableExtra("selected_time_filter");
    // A missing selected_time_filter extra falls back to ALL_TIME.
    if (selectedTimeFilter == null) {
      selectedTimeFilter = GDataRequests.TimeFilter.ALL_TIME;
    }
    YouTubeApplication application = (YouTubeApplication) getApplication();
    pagedViewHelper = new VideoPagedViewHelper(ResultsActivity.this,
        application.getUserAuthorizer(), application.getPlusOneClient(), getNavigation(),
        (PagedView) findViewById(R.id.videos), VideoListAdapter.create(this), searchRequester,
        thumbnailRequester, musicClient, getAnalytics(), Analytics.VideoCategory.SearchResults);
    // The first search starts before the header is built; timeFilterHelper is created afterwards
    // and plays no part in this call.
    refreshResults(selectedTimeFilter);

    HeaderHelper headerHelper = getHeaderHelper();
    if (!hideQuery) {
      headerHelper.setTitle(String.format(getString(R.string.videos_matching), query));
    }

    // The filter helper gets the initially selected filter and a header text button labelled with
    // the all-time string.
    timeFilterHelper = FilterHelper.newTimeFilterHelper(this, this, 
        selectedTimeFilter, headerHelper.addTextButton(R.string.time_filter_all_time));

    View searchButton = headerHelper.addImageButton(R.drawable.search_drawable);
    searchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getAnalytics().trackEvent("Transition", "Results->Search");
        onSearchRequested();
      }
    });
    
    // Saved after trimming, with null as the optional second suggestion line.
    recentSuggestions.saveRecentQuery(query, null);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Only dialog id 2 is built here; any other id returns null.
      case 2:
        dialog = timeFilterHelper.onCreateDialog();
        break;
      default:
        break;
    }
    return dialog;
  }

  public void onFilterChanged(GDataRequests.TimeFilter newTimeFilter) {
    // The filter's toString value is used as the analytics label.
    getAnalytics().trackEvent("TimeFilter", newTimeFilter.toString());
    refreshResults(newTimeFilter);
  }

  private void refreshResults(GDataRequests.TimeFilter timeFilter) {
    // Builds a new search request from the stored query and the given filter, and passes it to the
    // helper's init.
    pagedViewHelper.init(GDataRequests.getSearchRequest(query, timeFilter));
  }
}
