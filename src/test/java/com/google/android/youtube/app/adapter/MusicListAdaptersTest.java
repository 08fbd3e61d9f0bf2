package com.google.android.youtube.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.client.DefaultMusicClientTest;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GDataServer;

/** The artist's tracks and related artists, from the music stand-in, in their list adapters. */
@RunWith(RobolectricTestRunner.class)
public class MusicListAdaptersTest {

  private static GDataServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = DefaultMusicClientTest.startMusicStandIn();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final FrameLayout parent = new FrameLayout(activity);

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void tracksShowNameLengthAndWhichIsPlaying() {
    ArtistBundle bundle = DefaultMusicClientTest.artistBundleFor("artist-lanterns");
    MusicVideoListAdapter adapter = new MusicVideoListAdapter(activity, true);
    adapter.addAll(bundle.artistTape);
    MusicVideo playing = bundle.artistTape.get(1);
    adapter.setCurrentlyPlayingVideo(playing);

    View first = adapter.getView(0, null, parent);
    assertEquals("Guitar Lesson One", text(first, R.id.information));
    assertEquals("5:10", text(first, R.id.length));
    assertEquals(View.GONE, first.findViewById(R.id.now_playing).getVisibility());
    // A recycled row is refilled, and the mark moves with the track.
    View second = adapter.getView(1, first, parent);
    assertEquals("Trail Song", text(second, R.id.information));
    assertEquals(View.VISIBLE, second.findViewById(R.id.now_playing).getVisibility());

    MusicVideoListAdapter withArtist = new MusicVideoListAdapter(activity, false);
    withArtist.add(playing);
    assertEquals("The Paper Lanterns - Trail Song",
        text(withArtist.getView(0, null, parent), R.id.information));
  }

  @Test
  public void relatedArtistsShowByName() {
    ArtistBundle bundle = DefaultMusicClientTest.artistBundleFor("artist-lanterns");
    RelatedArtistListAdapter adapter = new RelatedArtistListAdapter(activity);
    adapter.addAll(bundle.relatedArtists);
    assertEquals(1, adapter.getCount());
    assertEquals("Quiet Ferns", ((TextView) adapter.getView(0, null, parent)).getText().toString());
  }
}
