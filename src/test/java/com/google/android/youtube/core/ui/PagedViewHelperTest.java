/*
 * Drives a PagedListView through a ThumbnailPagedViewHelper whose page and thumbnail requesters
 * are fakes that the test answers by index, in any order. The helper drops "hidden" items, asks
 * for thumbnails only for "x" items, and records each batch it passes to onEntries. The tests read
 * the list adapter, whose last row is the status footer, to check how paging, the empty and error
 * states, retry, reset and thumbnail loading each change it.
 */
package com.google.android.youtube.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A paged list through PagedListView and PagedViewHelper, with a requester the test answers. */
@RunWith(RobolectricTestRunner.class)
public class PagedViewHelperTest {

  /** Records requests; the test answers them. */
  static class FakeRequester<R, E> implements Requester<R, E> {
    /**
     * The two lists are parallel: index i holds the i-th request and its callback.
     */
    final List<R> requests = new ArrayList<R>();
    final List<Callback<R, E>> callbacks = new ArrayList<Callback<R, E>>();

    public void request(R request, Callback<R, E> callback) {
      requests.add(request);
      callbacks.add(callback);
    }

    void respond(int i, E response) {
      // Answers the i-th request whenever the test chooses, even after later requests have been
      // answered.
      callbacks.get(i).onResponse(requests.get(i), response);
    }

    void fail(int i, Exception e) {
      callbacks.get(i).onError(requests.get(i), e);
    }
  }

  /** Rows are the item text; "x" items have a thumbnail URI. */
  static class Adapter extends ThumbnailArrayListAdapter<String> {
    public View getView(int position, View view, ViewGroup parent) {
      // A new TextView is built every time and any recycled view is ignored, so each row shows
      // only its item text.
      TextView text = new TextView(parent.getContext());
      text.setText(getItem(position));
      return text;
    }
  }

  private static final UserAuth AUTH = new UserAuth("user@example.com", "token");
  /**
   * Carries the auth so a test can check that follow-up page requests keep it.
   */
  private static final GDataRequest FIRST =
      GDataRequests.getFeedRequest(Uri.parse("http://127.0.0.1/feed"), AUTH);
  /**
   * The URI the first page names as its next page.
   */
  private static final Uri NEXT = Uri.parse("http://127.0.0.1/feed?start-index=3");

  private Activity activity;
  private PagedListView list;
  private Adapter adapter;
  private FakeRequester<GDataRequest, Page<String>> requester;
  private FakeRequester<Uri, Bitmap> thumbnails;
  private List<List<String>> entriesSeen;
  private ThumbnailPagedViewHelper<String, Adapter> helper;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    list = new PagedListView(activity);
    activity.setContentView(list);
    adapter = new Adapter();
    requester = new FakeRequester<GDataRequest, Page<String>>();
    thumbnails = new FakeRequester<Uri, Bitmap>();
    entriesSeen = new ArrayList<List<String>>();
    helper = new ThumbnailPagedViewHelper<String, Adapter>(activity, list, adapter, requester,
        thumbnails) {
      @Override
      public boolean apply(String item) {
        // Items starting with "hidden" are filtered out before they reach the adapter.
        return !item.startsWith("hidden");
      }

      @Override
      protected Uri extractThumbnailUri(String item) {
        // A null URI means that row gets no thumbnail request.
        return item.startsWith("x") ? Uri.parse("http://127.0.0.1/thumb/" + item) : null;
      }

      @Override
      protected void onEntries(GDataRequest request, List<String> entries) {
        // The superclass runs first, so the adapter is filled before the batch is recorded.
        super.onEntries(request, entries);
        entriesSeen.add(entries);
      }
    };
  }

  private static Page<String> page(Uri next, String... items) {
    // A null next URI marks the last page.
    Page.Builder<String> builder = new Page.Builder<String>().nextUri(next);
    for (String item : items) {
      builder.addEntry(item);
    }
    return builder.build();
  }

  private View status() {
    // The list's adapter wraps the items and puts the status row at the last position.
    ListAdapter footed = list.getAdapter();
    return footed.getView(footed.getCount() - 1, null, list);
  }

  private String statusText() {
    return ((TextView) status().findViewById(R.id.message)).getText().toString();
  }

  private void scrollToEnd() {
    int total = list.getAdapter().getCount();
    // Reports the whole list as visible from row 0, which the list treats as having reached its
    // end.
    list.onScroll(list, 0, total, total);
  }

  @Test
  public void loadsPageAfterPageAndFiltersEntries() {
    helper.init(FIRST);
    assertSame(FIRST, requester.requests.get(0));
    // Before any answer, the only row is the status row, showing the loading text with a progress
    // bar.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(activity.getString(R.string.loading), statusText());
    assertEquals(View.VISIBLE, status().findViewById(R.id.progressbar).getVisibility());

    requester.respond(0, page(NEXT, "a", "hidden1", "b"));
    // "hidden1" is dropped, leaving a and b in the adapter and as the only batch recorded.
    assertEquals(2, adapter.getCount());
    assertEquals("[[a, b]]", entriesSeen.toString());
    // More pages exist, so the status row keeps loading and can't be clicked.
    assertEquals(3, list.getAdapter().getCount());
    assertFalse(list.getAdapter().isEnabled(2));

    // Reaching the end asks for the next page with the same auth.
    scrollToEnd();
    GDataRequest second = requester.requests.get(1);
    assertEquals(NEXT, second.uri);
    assertEquals(AUTH, second.userAuth);
    // No second request for the same page while it loads.
    scrollToEnd();
    assertEquals(2, requester.requests.size());

    requester.respond(1, page(null, "c"));
    assertEquals("c", adapter.getItem(2));
    // Items a, b and c make three rows, and the status row is gone because this page has no next
    // URI.
    assertEquals(3, list.getAdapter().getCount());
    scrollToEnd();
    // Once the last page is in, reaching the end asks for nothing more.
    assertEquals(2, requester.requests.size());
  }

  @Test
  public void showsEmptyMessageForEmptyFirstPage() {
    helper.init(FIRST);
    requester.respond(0, page(null, "hidden"));
    // The only item was filtered out, so the first page counts as empty and the status row shows
    // the empty message without progress.
    assertEquals(activity.getString(R.string.no_items_found), statusText());
    assertEquals(View.GONE, status().findViewById(R.id.progressbar).getVisibility());
    // An empty batch is never passed to onEntries.
    assertTrue(entriesSeen.isEmpty());
  }

  @Test
  public void showsErrorAndRetriesTheFailedRequest() {
    helper.init(FIRST);
    requester.fail(0, new Exception("boom"));
    View status = status();
    assertEquals(View.VISIBLE, status.findViewById(R.id.error).getVisibility());
    View retry = status.findViewById(R.id.retry);
    assertEquals(View.VISIBLE, retry.getVisibility());
    assertEquals(0, adapter.getCount());

    retry.performClick();
    // Retry re-sends the same request object that failed and shows the loading text again.
    assertSame(FIRST, requester.requests.get(1));
    assertEquals(activity.getString(R.string.loading), statusText());
    requester.respond(1, page(null, "a"));
    assertEquals(1, adapter.getCount());
  }

  @Test
  public void resetDropsResponsesInFlight() {
    helper.init(FIRST);
    // The second init starts over while the first request is still unanswered.
    helper.init(FIRST);
    // The answer to the superseded request is ignored.
    requester.respond(0, page(null, "stale"));
    assertEquals(0, adapter.getCount());
    requester.respond(1, page(null, "fresh"));
    assertEquals("fresh", adapter.getItem(0));

    helper.initEmpty();
    // initEmpty clears everything, including the status row.
    assertEquals(0, list.getAdapter().getCount());
  }

  @Test
  public void loadsThumbnailsIntoRows() {
    helper.init(FIRST);
    requester.respond(0, page(null, "x1", "plain", "x2"));
    // Only x1 and x2 have thumbnail URIs, so two thumbnail requests are made and "plain" gets
    // none.
    assertEquals(2, thumbnails.requests.size());
    Uri uri = thumbnails.requests.get(0);
    assertEquals(Uri.parse("http://127.0.0.1/thumb/x1"), uri);

    final int[] redraws = {0};
    adapter.registerDataSetObserver(new android.database.DataSetObserver() {
      @Override
      public void onChanged() {
        redraws[0]++;
      }
    });
    Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    thumbnails.respond(0, bitmap);
    // The arriving bitmap is stored against its URI and triggers exactly one data-set change, so
    // the rows redraw.
    assertSame(bitmap, adapter.getThumbnail(uri));
    assertTrue(adapter.containsThumbnailUri(uri));
    assertEquals(1, redraws[0]);

    // A failed thumbnail keeps the placeholder.
    thumbnails.fail(1, new Exception("no"));
    // Nothing is stored for the URI whose request failed.
    assertNull(adapter.getThumbnail(thumbnails.requests.get(1)));
  }

}
