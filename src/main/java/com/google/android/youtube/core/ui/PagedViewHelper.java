/*
 * Chains page requests. init empties the adapter and requests the first page. Each response
 * appends the entries that pass apply and remembers the next page's URI, which onEndReached
 * requests with the same user auth. Only one request is in flight at a time, a failure holds
 * further loading until onRetry, and generation numbers drop answers that arrive after a reset or
 * a newer request. Subclasses may filter with apply and react in onEntries and onNoEntries.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;
import android.net.Uri;

import com.google.android.youtube.R;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages of items from a requester into the adapter of a {@link PagedView}, one page after
 * another as the user reaches the end, and drives the loading, empty and error states and retry.
 */
public class PagedViewHelper<T> implements PagedView.Listener {

  protected final Activity activity;
  private final PagedView view;
  private final ArrayListAdapter<T> listAdapter;
  private final Requester<GDataRequest, Page<T>> requester;

  /** The request in flight, or null. */
  private GDataRequest pendingRequest;
  /** Counts requests and resets; a response to an older request is stale and dropped. */
  private int generation;
  /** The request that failed last, repeated by a retry. */
  private GDataRequest failedRequest;
  /** The last page loaded; null before the first. */
  private GDataRequest lastRequest;
  private Uri nextUri;
  private boolean showingEmpty;

  public PagedViewHelper(Activity activity, PagedView view, ArrayListAdapter<T> adapter,
      Requester<GDataRequest, Page<T>> requester) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    this.view = Preconditions.checkNotNull(view, "view may not be null");
    this.listAdapter = Preconditions.checkNotNull(adapter, "adapter may not be null");
    this.requester = Preconditions.checkNotNull(requester, "requester may not be null");
    // Registers itself as the view's listener, so the view's end-of-list and retry events drive
    // the loading.
    view.setPagedAdapter(adapter, this);
  }

  /** Empties the list and loads its first page. */
  public void init(GDataRequest firstPage) {
    reset();
    request(firstPage);
  }

  /** An empty list with no status and no request. */
  public void initEmpty() {
    reset();
    setStatusHidden();
  }

  /** An empty list that shows the loading status, with no request. */
  public void initLoading() {
    reset();
    setStatusLoading();
  }

  /** Empties the list, forgets the next page and drops the responses still in flight. */
  public void reset() {
    // Bumping the generation orphans any callback in flight, so a late page can't land in the
    // emptied list.
    generation++;
    pendingRequest = null;
    failedRequest = null;
    lastRequest = null;
    nextUri = null;
    listAdapter.clear();
  }

  /** Whether {@code item} is shown; all items are by default. */
  public boolean apply(T item) {
    return true;
  }

  /** Called after a page's entries (those that pass {@link #apply}) were added to the adapter. */
  protected void onEntries(GDataRequest request, List<T> entries) {
  }

  /** Called when the first page has no entries. */
  protected void onNoEntries() {
    view.showEmpty(activity.getString(R.string.no_items_found));
    showingEmpty = true;
  }

  /** Hides the "empty" status, if it shows, e.g. once an item was put into the list by hand. */
  protected void hideEmptyStatus() {
    if (showingEmpty) {
      setStatusHidden();
    }
  }

  public void onEndReached() {
    // One request at a time, no automatic loading after a failure until a retry, and none past the
    // last page. lastRequest is set whenever nextUri is, and its user auth signs the next page
    // too.
    if (pendingRequest == null && failedRequest == null && nextUri != null) {
      request(GDataRequests.getFeedRequest(nextUri, lastRequest.userAuth));
    }
  }

  public void onRetry() {
    if (failedRequest != null) {
      GDataRequest request = failedRequest;
      // Cleared before requesting so that end-of-list loading resumes once this request succeeds.
      failedRequest = null;
      request(request);
    }
  }

  private void request(GDataRequest request) {
    pendingRequest = request;
    setStatusLoading();
    // Pre-increment gives the callback the new generation: if reset makes it 4, this request gets
    // 5, and a reset while it is in flight makes it 6, so the answer for 5 is dropped.
    requester.request(request, new ActivityCallback<GDataRequest, Page<T>>(activity,
        new PageCallback(++generation)));
  }

  private void setStatusLoading() {
    showingEmpty = false;
    view.showLoading();
  }

  private void setStatusHidden() {
    showingEmpty = false;
    view.hideStatus();
  }

  private class PageCallback implements Callback<GDataRequest, Page<T>> {

    private final int requestGeneration;

    PageCallback(int requestGeneration) {
      this.requestGeneration = requestGeneration;
    }

    public void onResponse(GDataRequest request, Page<T> page) {
      if (requestGeneration != generation) {
        return;
      }
      pendingRequest = null;
      // Read before lastRequest is set, so it marks the answer to the first request since the
      // reset.
      boolean firstPage = lastRequest == null;
      lastRequest = request;
      nextUri = page.nextUri;
      List<T> entries = new ArrayList<T>();
      for (T item : page) {
        if (apply(item)) {
          entries.add(item);
        }
      }
      listAdapter.addAll(entries);
      // While another page exists the status row keeps loading; reaching it asks for the page.
      if (nextUri == null) {
        setStatusHidden();
      }
      // The empty status is only for a first page with nothing shown and no more pages. If apply
      // removed every entry but a next page exists, onEntries gets an empty list, the loading row
      // stays visible and reaching it loads the next page.
      if (firstPage && entries.isEmpty() && nextUri == null) {
        onNoEntries();
      } else {
        onEntries(request, entries);
      }
    }

    public void onError(GDataRequest request, Exception exception) {
      if (requestGeneration != generation) {
        return;
      }
      L.w("Error loading a page", exception);
      pendingRequest = null;
      // Kept for onRetry; while it is set, onEndReached requests nothing.
      failedRequest = request;
      // The error replaces the empty status, so hideEmptyStatus no longer hides anything.
      showingEmpty = false;
      view.showError(ErrorHelper.humanize(activity, exception), true);
    }

  }

}
