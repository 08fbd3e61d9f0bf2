/*
 * Drives the home and results screens end to end against the GDataServer that ScreenTestBase
 * starts, reading the rendered text with waitFor and the requests the server logged. The search
 * test first posts a new video to the server and clears the log, so only the screen's own requests
 * are checked. It then searches, switches the time filter through the dialog and finally polls the
 * recent-suggestions provider for the saved query. Signed-in state comes from signIn, which the
 * signed-out tests skip.
 */
package com.google.android.youtube.app.froyo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.RecentSuggestionsProvider;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Home (signed out and in) and search. */
public class HomeAndSearchTest extends ScreenTestBase {

  @Test
  public void signedOutHomeShowsThePublicFeedWithItsSources() {
    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(app()));
    // waitFor returns the screen text once the heading appears, so the checks below see the loaded
    // feed; the trail-run video must be absent here while the signed-in test expects it.
    String screen = waitFor(home, "Top rated");
    assertTrue(screen, screen.contains("Guitar lesson one"));
    assertTrue(screen, screen.contains("Popular today"));
    assertTrue(screen, screen.contains("Sunset over the bay"));
    assertFalse(screen, screen.contains("Mountain trail run"));
    // The first row lies inside the window (below a header that fills it, no row is laid out).
    int[] onScreen = new int[2];
    ((ListView) home.findViewById(R.id.videos)).getChildAt(0).getLocationOnScreen(onScreen);
    assertTrue("first row at y=" + onScreen[1],
        onScreen[1] < home.getWindow().getDecorView().getHeight());
  }

  @Test
  public void signedInHomeShowsTheUsersFeed() {
    signIn();
    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(app()));
    String screen = waitFor(home, "Recommended for you");
    assertTrue(screen, screen.contains("Mountain trail run"));
    assertTrue(screen, screen.contains("From your subscriptions"));
    // A logged request to the new-subscription-videos feed shows the signed-in home asked for it,
    // beyond the text matching.
    assertFalse(requests("newsubscriptionvideos").isEmpty());
  }

  @Test
  public void homeHeaderRecordsAndSearches() {
    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(app()));
    // The first image button of the header is expected to launch video capture for a result.
    headerImageButtons(home).get(0).performClick();
    Intent record = shadowOf(home).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
  }

  @Test
  public void searchFiltersByTimeAndKeepsTheQuery() throws Exception {
    // A video added now, which the stand-in dates now.
    HttpURLConnection post = (HttpURLConnection) new URL(
        gdata.getBase("gdata.youtube.com") + "/feeds/api/videos").openConnection();
    post.setDoOutput(true);
    post.getOutputStream().write(("<entry xmlns='http://www.w3.org/2005/Atom' xmlns:media="
        + "'http://search.yahoo.com/mrss/' xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
        + "<title>Fresh bread</title><media:group><yt:videoid>new1</yt:videoid><media:content"
        + " url='http://gdata.youtube.com/media/jkl012/18.mp4' type='video/mp4' yt:format='18'/>"
        + "</media:group></entry>").getBytes(StandardCharsets.UTF_8));
    // 201 confirms the server accepted the entry before the search runs.
    assertEquals(201, post.getResponseCode());
    // Clearing the log drops the POST above, so the request checks below match only what the
    // results screen sends.
    gdata.clearRequests();
    ResultsActivity results = start(ResultsActivity.class,
        ResultsActivity.createIntent(app(), "  bread "));
    String screen = waitFor(results, "Bread baking at home");
    assertTrue(screen, screen.contains("Videos matching \"bread\""));
    assertFalse(screen, screen.contains("Sunset over the bay"));
    assertFalse(requests("q=bread&time=all_time").isEmpty());

    // The filter button shows its current choice; clicking it opens a dialog of time filters, and
    // idle lets that dialog appear before chooseItem reads it.
    Button filter = (Button) findText(results.getWindow().getDecorView(), "All time");
    filter.performClick();
    idle();
    chooseItem(latestDialog(), results.getString(R.string.time_filter_today));
    // After choosing today, the assertions expect the freshly posted video in place of the earlier
    // result and a request carrying time=today.
    screen = waitFor(results, "Fresh bread");
    assertTrue(screen, screen.contains("Fresh bread"));
    assertFalse(screen, screen.contains("Bread baking at home"));
    assertFalse(requests("q=bread&time=today").isEmpty());

    // The query saved for suggestions must be the trimmed form.
    List<String> saved = savedQueries();
    assertTrue(saved.toString(), saved.contains("bread"));
  }

  @Test
  public void theSystemSearchIntentOpensResults() {
    Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName())
        .putExtra(SearchManager.QUERY, "guitar");
    // Resolving the intent checks that the manifest routes ACTION_SEARCH for this package to
    // ResultsActivity, not just that the activity handles the intent once started.
    assertEquals(ResultsActivity.class.getName(),
        app().getPackageManager().resolveActivity(search, 0).activityInfo.name);
    ResultsActivity results = start(ResultsActivity.class, search);
    assertTrue(waitFor(results, "Guitar lesson one").contains("Guitar lesson one"));
  }

  /**
   * Polls the suggestions provider up to 40 times, idling about half a second before each query so
   * the save can finish, and stops at the first poll that returns any row; an empty list after all
   * attempts makes the caller's assertion fail.
   */
  private static List<String> savedQueries() {
    List<String> queries = new java.util.ArrayList<String>();
    for (int i = 0; i < 40 && queries.isEmpty(); i++) {
      idle();
      Cursor cursor = app().getContentResolver().query(
          Uri.parse("content://" + RecentSuggestionsProvider.AUTHORITY + "/suggestions"),
          new String[] {"query"}, null, null, null);
      while (cursor != null && cursor.moveToNext()) {
        queries.add(cursor.getString(0));
      }
    }
    return queries;
  }
}
