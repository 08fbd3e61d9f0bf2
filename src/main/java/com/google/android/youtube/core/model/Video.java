/*
 * Models one video entry as an immutable value and carries it through Java serialization. The
 * fluent Builder collects every field, and build hands it to the private constructor, which copies
 * the values and takes its own read-only copies of the stream and country sets. buildUpon goes the
 * other way, giving a builder preset with this video's values so a changed copy can be made. On
 * serialization a SerializedForm is written in place of the video. Reading that form rebuilds a
 * Video through the builder.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import com.google.android.youtube.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

// Building models: a core.model type with more than three fields has a nested Builder (one fluent
// setter per field, then build()); smaller ones have a public constructor (Stream has both).

/**
 * A video entry of the video service. Immutable. Serializable (it travels in Bundles) through a
 * proxy that keeps the URIs as Strings, because {@link Uri} is not Serializable.
 */
public final class Video implements Serializable {

  /** Whether and why a video can't be played. explanationId is the string shown to the user. */
  public enum State {
    PLAYABLE(R.string.video_state_playable),
    PROCESSING(R.string.video_state_processing),
    DELETED(R.string.video_state_deleted),
    REJECTED(R.string.video_state_rejected),
    FAILED(R.string.video_state_failed),
    PRIVATE(R.string.video_state_private),
    COUNTRY_RESTRICTED(R.string.video_state_country_restricted),
    NOT_AVAILABLE_ON_MOBILE(R.string.video_state_not_available_on_mobile);

    public final int explanationId;

    private State(int explanationId) {
      this.explanationId = explanationId;
    }
  }

  /** The category term of music videos. */
  private static final String MUSIC_CATEGORY = "Music";

  public final String id;
  public final String title;
  /** The username of the uploader. */
  public final String owner;
  public final String description;
  public final String categoryLabel;
  /** The category term, e.g. "Music". */
  public final String categoryTerm;
  public final String tags;
  public final Date publishedDate;
  /** In seconds. */
  public final int duration;
  public final int viewCount;
  public final int likesCount;
  public final int dislikesCount;
  public final State state;
  public final Uri thumbnailUri;
  public final Uri editUri;
  /** Null when comments are disabled. */
  public final Uri commentsUri;
  public final Uri captionTracksUri;
  /** Non-null only for live videos. */
  public final Uri liveEventUri;
  public final Uri watchUri;
  public final boolean isHd;
  public final boolean is3d;
  public final boolean adultContent;
  public final boolean claimed;
  public final boolean moderatedAutoplay;
  public final boolean showSubtitlesAlways;
  public final boolean showSubtitlesByDefault;
  /** The playable streams, never null. */
  public final Set<Stream> streams;

  private final boolean movie;
  private final boolean partner;
  /** Upper-case ISO 3166 country codes where the video shows ads. */
  private final Set<String> monetizedCountries;
  private final String defaultSubtitleLanguageCode;

  private Video(Builder builder) {
    id = builder.id;
    title = builder.title;
    owner = builder.owner;
    description = builder.description;
    categoryLabel = builder.categoryLabel;
    categoryTerm = builder.categoryTerm;
    tags = builder.tags;
    publishedDate = builder.publishedDate;
    duration = builder.duration;
    viewCount = builder.viewCount;
    likesCount = builder.likesCount;
    dislikesCount = builder.dislikesCount;
    state = builder.state;
    thumbnailUri = builder.thumbnailUri;
    editUri = builder.editUri;
    commentsUri = builder.commentsUri;
    captionTracksUri = builder.captionTracksUri;
    liveEventUri = builder.liveEventUri;
    watchUri = builder.watchUri;
    isHd = builder.isHd;
    is3d = builder.is3d;
    adultContent = builder.adultContent;
    claimed = builder.claimed;
    moderatedAutoplay = builder.moderatedAutoplay;
    showSubtitlesAlways = builder.showSubtitlesAlways;
    showSubtitlesByDefault = builder.showSubtitlesByDefault;
    // The fresh LinkedHashSet keeps the builder's insertion order and breaks the link to the
    // builder, so streams added to the builder after build never reach this video. The wrapper
    // stops callers from changing the set.
    streams = Collections.unmodifiableSet(new LinkedHashSet<Stream>(builder.streams));
    movie = builder.movie;
    partner = builder.partner;
    // The codes arrive upper-case from addMonetizedCountry, which isMonetized relies on. Order
    // doesn't matter for lookups, so a plain HashSet serves.
    monetizedCountries = Collections.unmodifiableSet(new HashSet<String>(builder.monetizedCountries));
    defaultSubtitleLanguageCode = builder.defaultSubtitleLanguageCode;
  }

  public boolean isMovie() {
    return movie;
  }

  public boolean isLive() {
    // Only whether a live event URI was set decides this. No other field is consulted.
    return liveEventUri != null;
  }

  /** True for videos in the music category; only those are looked up as music videos. */
  public boolean couldBeMusicVideo() {
    // Compares the term, not the label, case-sensitively with MUSIC_CATEGORY. A null term gives
    // false.
    return MUSIC_CATEGORY.equals(categoryTerm);
  }

  /** True for videos of partner channels, the only ones that can have a branding banner. */
  public boolean couldHaveBranding() {
    return partner;
  }

  /** Whether the video shows ads in the given country (ISO 3166 code, any case). */
  public boolean isMonetized(String countryCode) {
    return countryCode != null
        && monetizedCountries.contains(countryCode.toUpperCase(Locale.US));
  }

  /** The language code of the subtitles to show by default, or null. */
  public String getDefaultSubtitleLanguageCode() {
    return defaultSubtitleLanguageCode;
  }

  public Builder buildUpon() {
    // Every scalar and URI field goes through its setter. The two sets have no bulk setter, so
    // they are filled after the chain.
    Builder builder = new Builder()
        .id(id)
        .title(title)
        .owner(owner)
        .description(description)
        .categoryLabel(categoryLabel)
        .categoryTerm(categoryTerm)
        .tags(tags)
        .publishedDate(publishedDate)
        .duration(duration)
        .viewCount(viewCount)
        .likesCount(likesCount)
        .dislikesCount(dislikesCount)
        .state(state)
        .thumbnailUri(thumbnailUri)
        .editUri(editUri)
        .commentsUri(commentsUri)
        .captionTracksUri(captionTracksUri)
        .liveEventUri(liveEventUri)
        .watchUri(watchUri)
        .isHd(isHd)
        .is3d(is3d)
        .adultContent(adultContent)
        .claimed(claimed)
        .moderatedAutoplay(moderatedAutoplay)
        .showSubtitlesAlways(showSubtitlesAlways)
        .showSubtitlesByDefault(showSubtitlesByDefault)
        .movie(movie)
        .partner(partner)
        .defaultSubtitleLanguageCode(defaultSubtitleLanguageCode);
    // A new Builder starts with empty sets, so addAll gives an exact copy that is independent of
    // this video.
    builder.streams.addAll(streams);
    // The codes go in directly, not through addMonetizedCountry, because they are already
    // upper-case.
    builder.monetizedCountries.addAll(monetizedCountries);
    return builder;
  }

  @Override
  public String toString() {
    return "Video[id=" + id + ", title=" + title + ", owner=" + owner + ", state=" + state
        + ", duration=" + duration + ", live=" + isLive() + "]";
  }

  /**
   * Java serialization calls this private method and writes its result instead of the video, so
   * Video's own fields, the Uri ones included, never reach the stream.
   */
  private Object writeReplace() {
    return new SerializedForm(this);
  }

  /** Null-safe; also used by the serialized forms of Stream and Branding. */
  static String toString(Uri uri) {
    return uri == null ? null : uri.toString();
  }

  static Uri toUri(String uri) {
    // Uri.parse does no validation, so any non-null string comes back as a Uri. Null stays null,
    // so absent URIs survive the round trip.
    return uri == null ? null : Uri.parse(uri);
  }

  /**
   * The serialized form: the video's builder, whose URIs are transient, and the URIs as Strings.
   */
  private static final class SerializedForm implements Serializable {
    /**
     * The fixed id lets saved forms be read back as long as the fields stay compatible. Changing a
     * field's type or removing one can stop older forms from reading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Carries every non-URI field, the stream and country sets included. The builder's URI fields
     * are transient and are not written with it.
     */
    private final Builder builder;
    private final String thumbnailUri;
    private final String editUri;
    private final String commentsUri;
    private final String captionTracksUri;
    private final String liveEventUri;
    private final String watchUri;

    SerializedForm(Video video) {
      // buildUpon also fills the builder's URI fields, but those are skipped when the builder is
      // written. That is why the six URIs are copied as Strings below.
      builder = video.buildUpon();
      thumbnailUri = Video.toString(video.thumbnailUri);
      editUri = Video.toString(video.editUri);
      commentsUri = Video.toString(video.commentsUri);
      captionTracksUri = Video.toString(video.captionTracksUri);
      liveEventUri = Video.toString(video.liveEventUri);
      watchUri = Video.toString(video.watchUri);
    }

    private Object readResolve() {
      // The read builder comes back with its transient URIs null, so each one is set from its
      // string before build. Build copies the sets again, giving the result fresh read-only sets.
      // Java serialization then returns this Video in place of the form.
      return builder
          .thumbnailUri(toUri(thumbnailUri))
          .editUri(toUri(editUri))
          .commentsUri(toUri(commentsUri))
          .captionTracksUri(toUri(captionTracksUri))
          .liveEventUri(toUri(liveEventUri))
          .watchUri(toUri(watchUri))
          .build();
    }
  }

  /** Serializable only as part of the video's serialized form, which keeps the URIs. */
  public static final class Builder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String owner;
    private String description;
    private String categoryLabel;
    private String categoryTerm;
    private String tags;
    private Date publishedDate;
    private int duration;
    private int viewCount;
    private int likesCount;
    private int dislikesCount;
    /**
     * PLAYABLE unless state() is called, so a video built without a state counts as playable. A
     * null passed to state() is stored as given.
     */
    private State state = State.PLAYABLE;
    /**
     * Transient because Uri is not Serializable. SerializedForm carries these six URIs as Strings
     * instead.
     */
    private transient Uri thumbnailUri;
    private transient Uri editUri;
    private transient Uri commentsUri;
    private transient Uri captionTracksUri;
    private transient Uri liveEventUri;
    private transient Uri watchUri;
    private boolean isHd;
    private boolean is3d;
    private boolean adultContent;
    private boolean claimed;
    private boolean moderatedAutoplay;
    private boolean showSubtitlesAlways;
    private boolean showSubtitlesByDefault;
    /**
     * A set, so adding an equal stream twice keeps one copy, as decided by Stream's equals and
     * hashCode. Insertion order is kept into the built video.
     */
    private final Set<Stream> streams = new LinkedHashSet<Stream>();
    private boolean movie;
    private boolean partner;
    /**
     * Holds upper-case codes only, since addMonetizedCountry is the one public way in. "us" and
     * "US" therefore collapse into one entry.
     */
    private final Set<String> monetizedCountries = new HashSet<String>();
    private String defaultSubtitleLanguageCode;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder owner(String owner) {
      this.owner = owner;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder categoryLabel(String categoryLabel) {
      this.categoryLabel = categoryLabel;
      return this;
    }

    public Builder categoryTerm(String categoryTerm) {
      this.categoryTerm = categoryTerm;
      return this;
    }

    public Builder tags(String tags) {
      this.tags = tags;
      return this;
    }

    public Builder publishedDate(Date publishedDate) {
      this.publishedDate = publishedDate;
      return this;
    }

    /** In seconds. */
    public Builder duration(int duration) {
      this.duration = duration;
      return this;
    }

    public Builder viewCount(int viewCount) {
      this.viewCount = viewCount;
      return this;
    }

    public Builder likesCount(int likesCount) {
      this.likesCount = likesCount;
      return this;
    }

    public Builder dislikesCount(int dislikesCount) {
      this.dislikesCount = dislikesCount;
      return this;
    }

    public Builder state(State state) {
      this.state = state;
      return this;
    }

    public Builder thumbnailUri(Uri thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Builder commentsUri(Uri commentsUri) {
      this.commentsUri = commentsUri;
      return this;
    }

    public Builder captionTracksUri(Uri captionTracksUri) {
      this.captionTracksUri = captionTracksUri;
      return this;
    }

    public Builder liveEventUri(Uri liveEventUri) {
      this.liveEventUri = liveEventUri;
      return this;
    }

    public Builder watchUri(Uri watchUri) {
      this.watchUri = watchUri;
      return this;
    }

    public Builder isHd(boolean isHd) {
      this.isHd = isHd;
      return this;
    }

    public Builder is3d(boolean is3d) {
      this.is3d = is3d;
      return this;
    }

    public Builder adultContent(boolean adultContent) {
      this.adultContent = adultContent;
      return this;
    }

    public Builder claimed(boolean claimed) {
      this.claimed = claimed;
      return this;
    }

    public Builder moderatedAutoplay(boolean moderatedAutoplay) {
      this.moderatedAutoplay = moderatedAutoplay;
      return this;
    }

    public Builder showSubtitlesAlways(boolean showSubtitlesAlways) {
      this.showSubtitlesAlways = showSubtitlesAlways;
      return this;
    }

    public Builder showSubtitlesByDefault(boolean showSubtitlesByDefault) {
      this.showSubtitlesByDefault = showSubtitlesByDefault;
      return this;
    }

    public Builder addStream(Stream stream) {
      // A stream equal to one already held changes nothing and keeps its first position.
      streams.add(stream);
      return this;
    }

    public Builder movie(boolean movie) {
      this.movie = movie;
      return this;
    }

    public Builder partner(boolean partner) {
      this.partner = partner;
      return this;
    }

    /** An ISO 3166 country code, any case. */
    public Builder addMonetizedCountry(String countryCode) {
      // A null code throws NullPointerException from toUpperCase and leaves the set unchanged.
      monetizedCountries.add(countryCode.toUpperCase(Locale.US));
      return this;
    }

    public Builder defaultSubtitleLanguageCode(String defaultSubtitleLanguageCode) {
      this.defaultSubtitleLanguageCode = defaultSubtitleLanguageCode;
      return this;
    }

    public Video build() {
      // The builder isn't consumed. The constructor copies both sets, so the builder can be
      // changed and built again without touching earlier videos.
      return new Video(this);
    }
  }
}
