/*
 * Holds one artist page from the music service: the artist, that artist's tracks and related
 * artists. fromProto converts the service's protobuf message field by field into these plain
 * classes, with MusicVideo.fromProto handling each track. The constructor copies both lists into
 * unmodifiable lists, so a bundle cannot change after it is built.
 */
package com.google.android.youtube.core.model;

import com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the music service knows of an artist: the artist, their tracks and related artists.
 */
public final class ArtistBundle {

  /**
   * The bundle's main artist; biography is whatever text the service sent.
   */
  public static final class Artist {
    public final String id;
    public final String name;
    public final String biography;

    public Artist(String id, String name, String biography) {
      this.id = id;
      this.name = name;
      this.biography = biography;
    }
  }

  /** An artist related to the bundle's artist. */
  public static final class Related {
    public final String id;
    public final String name;

    public Related(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  public final Artist artist;
  /** The artist's tracks, non-null. */
  public final List<MusicVideo> artistTape;
  /** Non-null. */
  public final List<Related> relatedArtists;

  public ArtistBundle(Artist artist, List<MusicVideo> artistTape, List<Related> relatedArtists) {
    this.artist = artist;
    // Copying before wrapping means later changes to the caller's list do not show through. A null
    // list would throw here.
    this.artistTape = Collections.unmodifiableList(new ArrayList<MusicVideo>(artistTape));
    this.relatedArtists = Collections.unmodifiableList(new ArrayList<Related>(relatedArtists));
  }

  /** From the music service's answer: mainArtist, artistTrack and relatedArtist. */
  public static ArtistBundle fromProto(MobileArtistBundle bundle) {
    // Only the ids, names and biography are taken from the message; track order and related-artist
    // order are kept as the service sent them.
    MobileArtistBundle.Artist mainArtist = bundle.getMainArtist();
    Artist artist = new Artist(mainArtist.getArtistId(), mainArtist.getArtistName(),
        mainArtist.getBiography());
    List<MusicVideo> artistTape = new ArrayList<MusicVideo>();
    for (MobileMusicVideoData track : bundle.getArtistTrackList()) {
      artistTape.add(MusicVideo.fromProto(track));
    }
    List<Related> relatedArtists = new ArrayList<Related>();
    for (MobileArtistBundle.RelatedArtist related : bundle.getRelatedArtistList()) {
      relatedArtists.add(new Related(related.getArtistId(), related.getArtistName()));
    }
    return new ArtistBundle(artist, artistTape, relatedArtists);
  }

  @Override
  public String toString() {
    // Uses artist.name directly, so a bundle built with a null artist throws NullPointerException
    // here.
    return "ArtistBundle[" + artist.name + ", " + artistTape.size() + " tracks, "
        + relatedArtists.size() + " related]";
  }
}
