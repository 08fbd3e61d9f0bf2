/*
 * Holds a video as the music service describes it: the video id, the artist, the track and the
 * length in seconds. fromProto fills a Builder from the protobuf message, and the Builder's
 * defaults apply to anything not set.
 */
package com.google.android.youtube.core.model;

import com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData;

/**
 * A video known to the music service as a track of an artist.
 */
public final class MusicVideo {

  public final String videoId;
  public final String artistId;
  public final String artistName;
  /** Non-null. */
  public final String trackId;
  public final String trackName;
  /** In seconds. */
  public final int duration;

  private MusicVideo(Builder builder) {
    videoId = builder.videoId;
    artistId = builder.artistId;
    artistName = builder.artistName;
    trackId = builder.trackId;
    trackName = builder.trackName;
    duration = builder.duration;
  }

  /** From the music service's answer: encryptedId is the video id. */
  public static MusicVideo fromProto(MobileMusicVideoData data) {
    // Every getter value is passed through as is, and duration stays in seconds.
    return new Builder()
        .videoId(data.getEncryptedId())
        .artistId(data.getArtistId())
        .artistName(data.getArtistName())
        .trackId(data.getTrackId())
        .trackName(data.getTrackName())
        .duration(data.getVideoLengthInSeconds())
        .build();
  }

  @Override
  public String toString() {
    return "MusicVideo[" + videoId + ": " + artistName + " - " + trackName + "]";
  }

  public static final class Builder {
    private String videoId;
    private String artistId;
    private String artistName;
    /**
     * Starts empty rather than null, which keeps trackId non-null unless trackId(null) is called.
     */
    private String trackId = "";
    private String trackName;
    /**
     * 0 when never set.
     */
    private int duration;

    public Builder videoId(String videoId) {
      this.videoId = videoId;
      return this;
    }

    public Builder artistId(String artistId) {
      this.artistId = artistId;
      return this;
    }

    public Builder artistName(String artistName) {
      this.artistName = artistName;
      return this;
    }

    public Builder trackId(String trackId) {
      this.trackId = trackId;
      return this;
    }

    public Builder trackName(String trackName) {
      this.trackName = trackName;
      return this;
    }

    /** In seconds. */
    public Builder duration(int duration) {
      this.duration = duration;
      return this;
    }

    public MusicVideo build() {
      return new MusicVideo(this);
    }
  }
}
