package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;

import com.google.android.youtube.core.model.proto.MobileNusic.MobileArtistBundle;
import com.google.android.youtube.core.model.proto.MobileNusic.MobileMusicVideoData;

import org.junit.Test;

public class ArtistBundleTest {

  @Test
  public void builtFromTheMusicServiceAnswer() {
    MobileArtistBundle proto = MobileArtistBundle.newBuilder()
        .setMainArtist(MobileArtistBundle.Artist.newBuilder()
            .setArtistId("a1").setArtistName("Band").setBiography("Formed in 1999.").build())
        .addArtistTrack(MobileMusicVideoData.newBuilder()
            .setEncryptedId("vid1").setArtistId("a1").setArtistName("Band")
            .setTrackId("t1").setTrackName("Song").setVideoLengthInSeconds(215).build())
        .addRelatedArtist(MobileArtistBundle.RelatedArtist.newBuilder()
            .setArtistId("a2").setArtistName("Other band").build())
        .build();

    ArtistBundle bundle = ArtistBundle.fromProto(proto);

    assertEquals("a1", bundle.artist.id);
    assertEquals("Band", bundle.artist.name);
    assertEquals("Formed in 1999.", bundle.artist.biography);
    assertEquals(1, bundle.artistTape.size());
    MusicVideo track = bundle.artistTape.get(0);
    assertEquals("vid1", track.videoId);
    assertEquals("t1", track.trackId);
    assertEquals("Song", track.trackName);
    assertEquals(215, track.duration);
    assertEquals(1, bundle.relatedArtists.size());
    assertEquals("a2", bundle.relatedArtists.get(0).id);
    assertEquals("Other band", bundle.relatedArtists.get(0).name);
  }
}
