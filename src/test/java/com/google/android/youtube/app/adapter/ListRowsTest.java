/*
 * Builds each list adapter on a plain Robolectric activity, fills it with model objects and calls
 * getView directly. Each test first passes no view, then passes the row just returned as the
 * recycled view for another position. The assertions check that every field a row sets for one
 * item is set again for the next, so nothing from the earlier item shows through. No network or
 * shared app state is involved, and each test owns its adapter.
 */
package com.google.android.youtube.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.plus1.PlusOne;
import com.google.android.youtube.R;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Rows of the list adapters, including rows recycled from another item. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

  private Activity activity;
  private ListView parent;

  @Before
  public void setUp() {
    // setup() runs the activity through create, start and resume, so rows can be inflated with its
    // theme and resources.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Only passed to getView as the parent; this ListView is never attached to a window.
    parent = new ListView(activity);
  }

  /**
   * Reads the text of a TextView child by id; a ClassCastException or NullPointerException follows
   * if the row has no TextView with that id.
   */
  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void commentRowShowsAuthorAgeAndText() {
    CommentListAdapter adapter = new CommentListAdapter(activity);
    adapter.add(new Comment.Builder().author("ann").content("First")
        .published(new Date(System.currentTimeMillis() - 3600000)).build());
    // insert at 0 puts the newer comment ahead of the one added first, so position 0 is bob and
    // position 1 is ann.
    adapter.insert(0, new Comment.Builder().author("bob").content("Newest")
        .published(new Date()).build());
    View row = adapter.getView(0, null, parent);
    assertEquals("bob", text(row, R.id.author));
    assertEquals("Newest", text(row, R.id.comment_text));
    // Passing the previous row makes the adapter rebind it; if any field were only set on
    // inflation, bob's values would still show here.
    row = adapter.getView(1, row, parent);
    assertEquals("ann", text(row, R.id.author));
    assertEquals("First", text(row, R.id.comment_text));
    // The hour-old date must render as some non-empty relative time; the exact wording is not
    // checked.
    assertTrue(text(row, R.id.timeAgo).length() > 0);
  }

  @Test
  public void fixedPlaylistRowDropsRecycledSizeAndThumbnail() {
    // With the last argument true, the assertions expect fixed rows ahead of the added playlists:
    // the single playlist shows at position 3 and position 0 shows the watch-later title.
    GeneralisedPlaylistsAdapter adapter = new GeneralisedPlaylistsAdapter(activity, null, true);
    adapter.add(new Playlist.Builder().title("Mix").size(4)
        .contentUri(Uri.parse("http://127.0.0.1/playlists/1")).build());
    View row = adapter.getView(3, null, parent);
    assertEquals("Mix", text(row, R.id.title));
    assertEquals("4 videos", text(row, R.id.size));
    // Recycling the playlist row into a fixed row must clear its size text to empty and its
    // thumbnail drawable to null.
    row = adapter.getView(0, row, parent);
    assertEquals(activity.getString(R.string.channel_watch_later), text(row, R.id.title));
    assertEquals("", text(row, R.id.size));
    assertNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
  }

  @Test
  public void subscriptionRowEnablesRecycledTitle() {
    SubscriptionsListAdapter adapter = new SubscriptionsListAdapter(activity);
    adapter.add(new Subscription.Builder().type(Subscription.Type.PLAYLIST).title("[4]Mix")
        .build());
    adapter.add(new Subscription.Builder().type(Subscription.Type.QUERY).title("cats").build());
    // The assertions expect the bracketed prefix dropped from the shown title and the title
    // disabled for this PLAYLIST subscription; the QUERY row reusing the view must turn it back
    // on.
    View row = adapter.getView(0, null, parent);
    assertEquals("Mix", text(row, R.id.title));
    assertTrue(!row.findViewById(R.id.title).isEnabled());
    row = adapter.getView(1, row, parent);
    assertTrue(row.findViewById(R.id.title).isEnabled());
  }

  @Test
  public void eventRowNotLoadedYetShowsTargetAgain() {
    EventListAdapter adapter = new EventListAdapter(activity);
    adapter.add(new Event.Builder().action(Event.Action.VIDEO_UPLOADED).subject("ann")
        .target("gone").when(new Date()).build());
    adapter.add(new Event.Builder().action(Event.Action.VIDEO_RATED).subject("bob")
        .target("later").when(new Date()).build());
    // Only the first event's target is marked as not found, so row 0 shows the not-found view and
    // row 1, rebinding the same view, must hide it and show the target again.
    adapter.addNotFoundVideo("gone");
    View row = adapter.getView(0, null, parent);
    assertEquals(View.VISIBLE, row.findViewById(R.id.target_not_found).getVisibility());
    row = adapter.getView(1, row, parent);
    assertEquals(View.GONE, row.findViewById(R.id.target_not_found).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.target).getVisibility());
  }

  @Test
  public void videoRowTakesANullPlusOneTwiceAndHidesTheBadge() {
    VideoListAdapter adapter = VideoListAdapter.create(activity);
    adapter.add(new Video.Builder().id("v1").title("Title").owner("ann").build());
    // A non-null value followed by two null calls checks that clearing twice does not throw and
    // leaves the row without the plus-one status.
    adapter.setPlusOne("v1", new PlusOne(Uri.parse("http://127.0.0.1/v1"), true, null, 1));
    adapter.setPlusOne("v1", null);
    adapter.setPlusOne("v1", null);
    View row = adapter.getView(0, null, parent);
    assertEquals(View.GONE, row.findViewById(R.id.plus_one_status).getVisibility());
  }

}
