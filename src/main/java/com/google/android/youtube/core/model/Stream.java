/*
 * Holds one playable stream of a video, with value equality over all five fields and a serialized
 * form that stores the uri as a String. buildUpon and Builder allow copying a stream with some
 * fields changed. writeReplace and readResolve swap in SerializedForm so android.net.Uri never
 * goes into the stream.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * One playable media stream of a video. Two streams are equal when all their fields are equal.
 * Serializable (through a proxy that keeps the uri as a String) because a Video holds its streams.
 */
public final class Stream implements Serializable {

  public enum Quality {
    UNKNOWN,
    /** A small 3GP stream (itag 17/36). */
    LOW,
    /** A standard MP4 stream (itag 18). */
    SD,
    /** A 720p MP4 stream (itag 22). */
    HD
  }

  public final Uri uri;
  public final Quality quality;
  /** The MIME type of the stream, or null when unknown. */
  public final String mimeType;
  /** The resolution in pixels, 0 when unknown. */
  public final int width;
  public final int height;

  public Stream(Uri uri, Quality quality) {
    // A stream built this way has a null mimeType and 0x0 size, and compares unequal to an
    // otherwise identical stream that carries those details.
    this(uri, quality, null, 0, 0);
  }

  public Stream(Uri uri, Quality quality, String mimeType, int width, int height) {
    this.uri = uri;
    this.quality = quality;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
  }

  /**
   * Copies every field into a new Builder, so changing one field, e.g. quality, yields a new
   * Stream and leaves this one as it was.
   */
  public Builder buildUpon() {
    return new Builder().uri(uri).quality(quality).mimeType(mimeType).width(width).height(height);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Stream)) {
      return false;
    }
    Stream other = (Stream) o;
    // Null-aware comparison for the object fields; quality is compared by identity since it is an
    // enum.
    return eq(uri, other.uri) && quality == other.quality && eq(mimeType, other.mimeType)
        && width == other.width && height == other.height;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields as equals, with a null field counting as 0, so equal streams
    // always hash alike.
    int result = uri == null ? 0 : uri.hashCode();
    result = 31 * result + (quality == null ? 0 : quality.hashCode());
    result = 31 * result + (mimeType == null ? 0 : mimeType.hashCode());
    result = 31 * result + width;
    return 31 * result + height;
  }

  @Override
  public String toString() {
    return "Stream[uri=" + uri + ", quality=" + quality + ", mimeType=" + mimeType + ", "
        + width + "x" + height + "]";
  }

  /**
   * Null equals only null; otherwise defers to a.equals(b).
   */
  private static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Called by serialization in place of writing this object, so the written form holds a String
   * uri.
   */
  private Object writeReplace() {
    return new SerializedForm(this);
  }

  private static final class SerializedForm implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stored as a String through Video's helper, just as Branding stores its URIs.
     */
    private final String uri;
    private final Quality quality;
    private final String mimeType;
    private final int width;
    private final int height;

    SerializedForm(Stream stream) {
      uri = Video.toString(stream.uri);
      quality = stream.quality;
      mimeType = stream.mimeType;
      width = stream.width;
      height = stream.height;
    }

    /**
     * Rebuilds a real Stream, so readers never see a SerializedForm.
     */
    private Object readResolve() {
      return new Stream(Video.toUri(uri), quality, mimeType, width, height);
    }
  }

  public static final class Builder {
    private Uri uri;
    /**
     * Defaults to UNKNOWN, while the public constructors take quality as given, null included.
     */
    private Quality quality = Quality.UNKNOWN;
    private String mimeType;
    private int width;
    private int height;

    public Builder uri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public Builder quality(Quality quality) {
      this.quality = quality;
      return this;
    }

    public Builder mimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public Builder width(int width) {
      this.width = width;
      return this;
    }

    public Builder height(int height) {
      this.height = height;
      return this;
    }

    public Stream build() {
      return new Stream(uri, quality, mimeType, width, height);
    }
  }
}
