/*
 * Shows one screen with two views swapped by visibility: the category list, filled once the
 * categories request answers, and a paged video list for the chosen category. Choosing a category
 * hides the list and starts the video helper on that category's feed. Back reverses the swap and
 * empties the helper, and it leaves the activity only when the list is already showing.
 */
package com.google.android.youtube.app.froyo.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.ui.VideoPagedViewHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.ui.PagedView;

import java.util.List;
import java.util.Locale;

/**
 * Browse: the video categories; choosing one shows its most popular videos.
 */
public class CategoriesActivity extends YouTubeActivity
    implements Callback<GDataRequest, List<Category>> {

  public static Intent createIntent(Context context) {
    // CLEAR_TOP reuses an instance already in the task and closes the activities above it instead
    // of stacking a new one.
    return new Intent(context, CategoriesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  private ArrayAdapter<Category> categoriesAdapter;
  private ListView categoriesView;
  private View videosView;
  private VideoPagedViewHelper videosHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.categories_activity);
    getHeaderHelper().setTitle(getString(R.string.browse));
    YouTubeApplication application = (YouTubeApplication) getApplication();
    Requesters requesters = application.getRequesters();
    categoriesView = (ListView) findViewById(R.id.categories);
    // Rows use Category's toString as their text; the adapter starts empty.
    categoriesAdapter = new ArrayAdapter<Category>(this, android.R.layout.simple_list_item_1);
    categoriesView.setAdapter(categoriesAdapter);
    categoriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showCategory(categoriesAdapter.getItem(position));
      }
    });
    PagedView pagedView = (PagedView) findViewById(R.id.videos);
    // Kept as a View so its visibility can be switched; the helper drives the same object as a
    // PagedView.
    videosView = (View) pagedView;
    videosHelper = new VideoPagedViewHelper(this, getNavigation(), pagedView,
        VideoListAdapter.create(this), requesters.getStandardFeedRequester(),
        requesters.getThumbnailRequester(), application.getMusicClient(), getAnalytics(),
        Analytics.VideoCategory.Browse);
    // Categories are asked for in the device's language code, such as en, and the answer reaches
    // onResponse or onError through an ActivityCallback that targets this activity.
    requesters.getCategoriesRequester().request(GDataRequests.getCategoriesRequest(
        Locale.getDefault().getLanguage()),
        new ActivityCallback<GDataRequest, List<Category>>(this, this));
  }

  private void showCategory(Category category) {
    getAnalytics().trackEvent("Browse", category.term);
    getHeaderHelper().setTitle(category.label);
    categoriesView.setVisibility(View.GONE);
    videosView.setVisibility(View.VISIBLE);
    // The feed address is the base plus the category term; term Music gives BASE followed by
    // standardfeeds/most_popular_Music.
    videosHelper.init(GDataRequests.getFeedRequest(
        Uri.parse(GDataRequests.BASE + "standardfeeds/most_popular_" + category.term), null));
  }

  @Override
  public void onBackPressed() {
    if (videosView.getVisibility() == View.VISIBLE) {
      videosView.setVisibility(View.GONE);
      categoriesView.setVisibility(View.VISIBLE);
      getHeaderHelper().setTitle(getString(R.string.browse));
      videosHelper.initEmpty();
    } else {
      super.onBackPressed();
    }
  }

  public void onResponse(GDataRequest request, List<Category> categories) {
    // Adds every category in response order; a second response would append duplicates.
    for (Category category : categories) {
      categoriesAdapter.add(category);
    }
  }

  public void onError(GDataRequest request, Exception exception) {
    // A failed categories request only shows a toast, and the list stays empty.
    ErrorHelper.showToast(this, exception);
  }
}
