/*
 * Tests the app's paged list helpers with recorder, a dynamic proxy that logs each interface call
 * as a string and does nothing else; the other test classes in this package reuse it. The first
 * test captures the page callback, answers it by hand with three videos, and checks that only
 * playable ones reach the adapter and that a tap navigates to the tapped video. The second test
 * answers a comment request at once with an empty page and sees the empty status row. It then
 * inserts a comment at the top and sees the comment take that row's place.
 */
package com.google.android.youtube.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.adapter.CommentListAdapter;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's paged helpers: playable videos and taps, and a list the screen adds to. */
@RunWith(RobolectricTestRunner.class)
public class PagedHelpersTest {

  /** An implementation of {@code type} that records "method args" and does nothing. */
  @SuppressWarnings("unchecked")
  static <T> T recorder(Class<T> type, final List<String> calls) {
    // The proxy uses the interface's own class loader and implements only that one interface.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            // Records the method name, then a space and the argument list. For example,
            // toWatch("v3", false) becomes "toWatch [v3, false]", while a call without arguments
            // gets null args and records just "toHome".
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.asList(args)));
            // Returning null suits void methods and object return types. A method with a primitive
            // return type would throw NullPointerException when called through the proxy.
            return null;
          }
        });
  }

  /**
   * The page requester stores its callbacks here in order, so the test decides when a page arrives
   * and what it holds.
   */
  private final List<Callback<GDataRequest, Page<Video>>> pageCallbacks =
      new ArrayList<Callback<GDataRequest, Page<Video>>>();

  private static Video video(String id, Video.State state) {
    // The title is "Title " plus the id, which the row check below relies on.
    return new Video.Builder().id(id).title("Title " + id).owner("owner").state(state).build();
  }

  @Test
  public void playableVideosLoadAndOpenOnTap() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PagedListView list = new PagedListView(activity);
    activity.setContentView(list);
    List<String> navigated = new ArrayList<String>();
    List<String> ignored = new ArrayList<String>();
    VideoListAdapter adapter = VideoListAdapter.create(activity);
    VideoPagedViewHelper helper = new VideoPagedViewHelper(activity,
        recorder(Navigation.class, navigated), list, adapter,
        new Requester<GDataRequest, Page<Video>>() {
          public void request(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
            // The callback is kept instead of answered, so the list has no page until the test
            // responds.
            pageCallbacks.add(callback);
          }
        },
        recorder(Requester.class, ignored),
        recorder(MusicClient.class, ignored), recorder(Analytics.class, ignored),
        Analytics.VideoCategory.HomeFeed);

    GDataRequest request = GDataRequests.getRelatedRequest("v0");
    helper.init(request);
    // The middle video is country-restricted and is dropped. The adapter keeps 2 entries, with v3
    // moving to index 1.
    pageCallbacks.get(0).onResponse(request, new Page.Builder<Video>()
        .addEntry(video("v1", Video.State.PLAYABLE))
        .addEntry(video("v2", Video.State.COUNTRY_RESTRICTED))
        .addEntry(video("v3", Video.State.PLAYABLE)).build());

    assertEquals(2, adapter.getCount());
    assertEquals("v3", adapter.getItem(1).id);

    // The row at position 0 comes from the list's own adapter and shows v1's title.
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Title v1", ((TextView) row.findViewById(R.id.title)).getText().toString());

    // Clicking position 1 reaches v3, so the list puts nothing ahead of the first video.
    // Navigation records "toWatch [v3, false]".
    list.performItemClick(row, 1, 1);
    assertEquals("[toWatch [v3, false]]", navigated.toString());
  }

  @Test
  public void insertTopHidesTheEmptyStatus() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PagedListView list = new PagedListView(activity);
    CommentListAdapter adapter = new CommentListAdapter(activity);
    MutablePagedViewHelper<Comment> helper = new MutablePagedViewHelper<Comment>(activity, list,
        adapter, new Requester<GDataRequest, Page<Comment>>() {
          public void request(GDataRequest request, Callback<GDataRequest, Page<Comment>> c) {
            // The requester answers synchronously with an empty page, so init returns with the
            // list already settled.
            c.onResponse(request, new Page.Builder<Comment>().build());
          }
        });
    helper.init(GDataRequests.getCommentsRequest(Uri.parse("http://127.0.0.1/comments")));
    // The one row is the status row showing no_items_found, not a comment.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(activity.getString(R.string.no_items_found), ((TextView) list.getAdapter()
        .getView(0, null, list).findViewById(R.id.message)).getText().toString());

    // The count stays 1 because the status row is gone and the inserted comment takes its place.
    helper.insertTop(new Comment.Builder().author("ann").content("Hi").build());
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("ann", adapter.getItem(0).author);
  }

}
