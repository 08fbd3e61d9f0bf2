/*
 * Holds a channel's banner image and its tap target, and controls how the pair is serialized.
 * writeReplace swaps each Branding for a SerializedForm that holds the two URIs as Strings. On
 * reading, readResolve turns that form back into a Branding, so the stream never contains Uri
 * objects.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * The branding of a partner channel: a banner image and where a tap on it leads. Serializable
 * for the disk cache, through a proxy that keeps the URIs as Strings.
 */
public final class Branding implements Serializable {

  public final Uri bannerUri;
  /** Null when the banner links nowhere. */
  public final Uri bannerTargetUri;

  public Branding(Uri bannerUri, Uri bannerTargetUri) {
    this.bannerUri = bannerUri;
    this.bannerTargetUri = bannerTargetUri;
  }

  @Override
  public String toString() {
    return "Branding[" + bannerUri + " -> " + bannerTargetUri + "]";
  }

  /**
   * Called by Java serialization in place of writing this object; android.net.Uri itself is not
   * written.
   */
  private Object writeReplace() {
    return new SerializedForm(this);
  }

  private static final class SerializedForm implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String bannerUri;
    private final String bannerTargetUri;

    SerializedForm(Branding branding) {
      // Conversion goes through Video's helpers so Branding, Stream and Video store URIs the same
      // way.
      bannerUri = Video.toString(branding.bannerUri);
      bannerTargetUri = Video.toString(branding.bannerTargetUri);
    }

    /**
     * Rebuilds a real Branding on deserialization, so readers never see a SerializedForm.
     */
    private Object readResolve() {
      return new Branding(Video.toUri(bannerUri), Video.toUri(bannerTargetUri));
    }
  }
}
