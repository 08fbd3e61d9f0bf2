/*
 * Starts a music server once for the class through DefaultMusicClientTest and builds a
 * WatchMusicHelper over a Workspace. The workspace holds one plain child before any tabs are
 * added. Resetting with a music video adds the artist, related-artist and track tabs, whose clicks
 * record navigation calls. Resetting with a plain video removes the tabs again. Resetting with an
 * artist id that has no tracks leaves the tracks tab showing the no-videos message.
 */
package com.google.android.youtube.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.client.DefaultMusicClientTest;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.Workspace;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.GDataServer;

/** The music tabs of a music video, filled from the music stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchMusicHelperTest {

  /**
   * One server is shared by all tests: it is started before the first test and stopped after the
   * last.
   */
  private static GDataServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = DefaultMusicClientTest.startMusicStandIn();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Test
  public void musicVideoShowsTracksAndRelatedArtistsAndOpensAnArtist() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Workspace workspace = new Workspace(activity);
    workspace.setId(R.id.workspace);
    // This single plain child is what remains once the tabs are removed.
    workspace.addView(new TextView(activity));
    activity.setContentView(workspace);
    List<String> navigation = new ArrayList<String>();
    WatchMusicHelper helper = new WatchMusicHelper(activity, null,
        PagedHelpersTest.recorder(Navigation.class, navigation), DefaultMusicClientTest.client(),
        PagedHelpersTest.recorder(Analytics.class, new ArrayList<String>()));

    helper.reset(new Video.Builder().id("def456").categoryTerm("Music").build());
    // The main looper is idled so posted responses are delivered before the tabs are inspected.
    shadowOf(Looper.getMainLooper()).idle();

    // After the reset there are four children: index 0 holds the artist name, 1 the related
    // artists and 2 the tracks.
    assertEquals(4, workspace.getChildCount());
    assertEquals("The Paper Lanterns",
        ((TextView) workspace.getChildAt(0).findViewById(R.id.name)).getText().toString());
    ListView related = (ListView) workspace.getChildAt(1);
    ListView tracks = (ListView) workspace.getChildAt(2);
    assertEquals("Quiet Ferns", ((ArtistBundle.Related) related.getAdapter().getItem(0)).name);
    assertEquals("Trail Song", ((MusicVideo) tracks.getAdapter().getItem(1)).trackName);

    // Related position 0 opens an artist by id. Track position 1 opens video ghi789 with false as
    // its second argument, as the recorded strings show.
    related.performItemClick(null, 0, 0);
    tracks.performItemClick(null, 1, 1);
    assertEquals("[toWatchArtist [artist-ferns], toWatch [ghi789, false]]", navigation.toString());

    // A video that is not a music video takes the tabs away again.
    helper.reset(new Video.Builder().id("abc123").build());
    // Only the original plain child is left after the tabs are removed.
    assertEquals(1, workspace.getChildCount());

    // An artist with nothing on the tape says so on the tracks tab, and retry asks nothing.
    helper.reset("artist-empty");
    shadowOf(Looper.getMainLooper()).idle();
    ListView emptyTracks = (ListView) workspace.getChildAt(2);
    // The last adapter position is the status footer, so its index is the count minus one.
    int footer = emptyTracks.getAdapter().getCount() - 1;
    assertEquals(activity.getString(R.string.no_videos_found), ((TextView) emptyTracks.getAdapter()
        .getView(footer, null, emptyTracks).findViewById(R.id.message)).getText().toString());
    // No assertion follows; the call must simply return without throwing.
    helper.onRetry();
  }
}
