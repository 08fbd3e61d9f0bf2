/*
 * Holds the SAX path rules that turn GData Atom XML into models for the response converters. All
 * rules share one object stack. A start rule pushes a holder or a Page.Builder, and field rules
 * peek at the top and fill it at end tags. An end rule then pops the finished holder, builds it,
 * and either adds it to the Page.Builder beneath or leaves the result on the stack. For each entry
 * path, callers must pair the pushing rules with addPageEntryEnd or addRootEntryEnd, since every
 * field rule casts whatever object is on top.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.XmlParser.Rule;
import com.google.android.youtube.core.converter.XmlParser.Rules;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.player.YouTubePlayer;

import org.xml.sax.Attributes;

import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The GData Atom rules shared by the response converters: feed (page) rules and video entry rules.
 *
 * <p>Video entry elements beyond the public GData ones (server convention, all in the yt
 * namespace, directly under the entry):
 * <ul>
 * <li>{@code <yt:hd/>}, {@code <yt:threed/>}, {@code <yt:claimed/>},
 * {@code <yt:moderatedAutoplay/>}, {@code <yt:movie/>}, {@code <yt:partner/>}: present = true.
 * <li>{@code <yt:monetized>US DE</yt:monetized>}: the countries (space or comma separated) where
 * the video shows ads.
 * <li>{@code <yt:subtitles lang="en" byDefault="true" always="false"/>}: subtitle defaults.
 * <li>{@code <link rel="http://gdata.youtube.com/schemas/2007#live.event" href="..."/>}: the live
 * event entry of a live video.
 * <li>{@code <media:rating scheme="urn:simple">adult</media:rating>} in media:group: age
 * restricted.
 * <li>Each {@code media:content} is a stream: {@code @url}, {@code @type}, {@code @width},
 * {@code @height}, and the itag in {@code @yt:format} (or the url's {@code itag} parameter).
 * </ul>
 */
final class GDataRules {

  /**
   * Rel values are compared with equals, so a link's rel must match exactly, including case.
   */
  static final String REL_EDIT = "edit";
  static final String REL_SELF = "self";
  static final String REL_ALTERNATE = "alternate";
  static final String REL_NEXT = "next";
  static final String REL_PREVIOUS = "previous";
  static final String REL_CAPTION_TRACKS = "http://gdata.youtube.com/schemas/2007#video.captionTracks";
  static final String REL_LIVE_EVENT = "http://gdata.youtube.com/schemas/2007#live.event";

  private GDataRules() {
  }

  /** Returns the {@code href} of a link, or null. */
  static Uri href(Attributes attributes) {
    return uri(attributes.getValue("href"));
  }

  static Uri uri(String value) {
    // A missing attribute and an empty one both give null, so callers treat href="" like no href.
    // Any other text goes to Uri.parse unchecked.
    return value == null || value.length() == 0 ? null : Uri.parse(value);
  }

  /** Adds the rules of a feed: it pushes a {@link Page.Builder} and leaves the built Page. */
  static void addPageRules(Rules.Builder builder) {
    builder.add("/feed", new Rule() {
      @Override
      public void start(Deque<Object> stack, Attributes attributes) {
        // The builder stays at the bottom of the stack for the whole feed. Entry rules push above
        // it and must pop back down to it before the feed element closes.
        stack.push(new Page.Builder<Object>());
      }

      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        // The built Page takes the builder's place, so after the feed closes the stack holds the
        // Page instead of the builder.
        stack.push(((Page.Builder<?>) stack.pop()).build());
      }
    });
    // The openSearch rules peek rather than pop, because the builder must stay on the stack for
    // later elements and for the feed's end rule.
    builder.add("/feed/openSearch:totalResults", new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        ((Page.Builder<?>) stack.peek()).totalResults(XmlResponseConverter.parseInt(text));
      }
    });
    builder.add("/feed/openSearch:startIndex", new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        ((Page.Builder<?>) stack.peek()).startIndex(XmlResponseConverter.parseInt(text));
      }
    });
    builder.add("/feed/openSearch:itemsPerPage", new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        ((Page.Builder<?>) stack.peek()).elementsPerPage(XmlResponseConverter.parseInt(text));
      }
    });
    builder.add("/feed/link", new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        // Links with any other rel, such as self or alternate, are ignored at feed level. A next
        // link without href sets nextUri to null.
        String rel = attributes.getValue("rel");
        if (REL_NEXT.equals(rel)) {
          ((Page.Builder<?>) stack.peek()).nextUri(href(attributes));
        } else if (REL_PREVIOUS.equals(rel)) {
          ((Page.Builder<?>) stack.peek()).previousUri(href(attributes));
        }
      }
    });
  }

  /** Adds the rule that pops the finished entry object and adds it to the page below it. */
  @SuppressWarnings("unchecked")
  static void addPageEntryEnd(Rules.Builder builder, String entryPath) {
    builder.add(entryPath, new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text)
          throws ConverterException {
        // The holder is popped first so that the Page.Builder beneath is on top for the peek. A
        // holder whose build returns null is left out of the page without error. A
        // ConverterException from build aborts the whole parse.
        Object entry = ((EntryHolder) stack.pop()).build();
        if (entry != null) {
          ((Page.Builder<Object>) stack.peek()).addEntry(entry);
        }
      }
    });
  }

  /** Adds the rule that replaces the finished root entry object on the stack with its result. */
  static void addRootEntryEnd(Rules.Builder builder, String entryPath) {
    builder.add(entryPath, new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text)
          throws ConverterException {
        Object entry = ((EntryHolder) stack.pop()).build();
        // At the root there is no page to leave the entry out of, so a null build is an error here
        // rather than a skipped entry.
        if (entry == null) {
          throw new ConverterException("unusable entry");
        }
        stack.push(entry);
      }
    });
  }

  /** A mutable holder of an entry being parsed. */
  interface EntryHolder {
    /** Returns the model, or null to skip the entry. */
    Object build() throws ConverterException;
  }

  /** An entry holder that keeps the term of the entry's {@code category} of one scheme. */
  abstract static class TermHolder implements EntryHolder {
    /**
     * Stays null until a category with the matching scheme is read. When several categories match,
     * the last one read wins.
     */
    String term;

    /** The constant the term names (upper-cased), or null when none does. */
    <T extends Enum<T>> T termAs(Class<T> type) {
      try {
        // String.valueOf turns a null term into "null", which upper-cases to "NULL". A missing
        // term therefore yields null unless the enum declares a constant of that name. A term
        // "music" maps to a constant MUSIC; the US locale keeps the case mapping independent of
        // the device locale.
        return Enum.valueOf(type, String.valueOf(term).toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
        return null;
      }
    }
  }

  /**
   * Adds the rule that keeps, in the {@link TermHolder} of the entry at {@code entryPath}, the term
   * of its {@code category} whose scheme ends with {@code scheme}.
   */
  static void addCategoryTermRule(Rules.Builder builder, String entryPath, final String scheme) {
    builder.add(entryPath + "/category", new FieldRule<TermHolder>() {
      @Override
      void end(TermHolder entry, Attributes attributes, String text) {
        String value = attributes.getValue("scheme");
        // Because of endsWith, a caller may pass just the tail of a scheme URI and still match the
        // full value.
        if (value != null && value.endsWith(scheme)) {
          entry.term = attributes.getValue("term");
        }
      }
    });
  }

  /**
   * Adds the video rules for an entry at {@code entryPath}: the start pushes a holder that the
   * field rules fill. The caller adds the end rule (see {@link #addPageEntryEnd}).
   */
  static void addVideoRules(Rules.Builder builder, String entryPath, final boolean large) {
    final String p = entryPath;
    // Rules under g see only elements inside media:group, so a media:title placed directly under
    // the entry is never read.
    final String g = entryPath + "/media:group";
    builder.add(p, new Rule() {
      @Override
      public void start(Deque<Object> stack, Attributes attributes) {
        // Every VideoRule below casts the top of the stack to VideoHolder. Nothing else may
        // therefore be pushed between this start and the end rule the caller registers for the
        // same path.
        stack.push(new VideoHolder(large));
      }
    });
    builder.add(g + "/yt:videoid", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.id(text);
      }
    });
    builder.add(p + "/title", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // Kept apart from the builder because build prefers media:title and falls back to this
        // Atom title.
        video.entryTitle = text;
      }
    });
    builder.add(g + "/media:title", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.mediaTitle = text;
      }
    });
    builder.add(p + "/author/name", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.owner(text);
      }
    });
    builder.add(g + "/media:description", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.description(text);
      }
    });
    builder.add(g + "/media:category", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.categoryLabel(attributes.getValue("label")).categoryTerm(text);
      }
    });
    builder.add(g + "/media:keywords", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.tags(text);
      }
    });
    builder.add(p + "/published", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) throws ConverterException {
        // Kept apart, like yt:uploaded below, because build prefers published and uses uploaded
        // only when published is missing.
        video.published = XmlResponseConverter.parseDate(text);
      }
    });
    builder.add(g + "/yt:uploaded", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) throws ConverterException {
        video.uploaded = XmlResponseConverter.parseDate(text);
      }
    });
    builder.add(g + "/yt:duration", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // Only the seconds attribute is read; the element's text is ignored.
        video.builder.duration(XmlResponseConverter.parseInt(attributes.getValue("seconds")));
      }
    });
    builder.add(p + "/yt:statistics", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.viewCount(XmlResponseConverter.parseInt(attributes.getValue("viewCount")));
      }
    });
    builder.add(p + "/yt:rating", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder
            .likesCount(XmlResponseConverter.parseInt(attributes.getValue("numLikes")))
            .dislikesCount(XmlResponseConverter.parseInt(attributes.getValue("numDislikes")));
      }
    });
    builder.add(g + "/media:thumbnail", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        Uri uri = uri(attributes.getValue("url"));
        String name = attributes.getValue(XmlParser.YT, "name");
        // Only the first thumbnail with a given yt:name is kept, so a later one with the same name
        // never replaces it. Thumbnails without yt:name all share the null key, which
        // LinkedHashMap accepts.
        if (uri != null && !video.thumbnails.containsKey(name)) {
          video.thumbnails.put(name, uri);
        }
      }
    });
    builder.add(p + "/link", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // A matched rel with no href stores null and overwrites any earlier link with the same
        // rel.
        String rel = attributes.getValue("rel");
        if (REL_EDIT.equals(rel)) {
          video.builder.editUri(href(attributes));
        } else if (REL_ALTERNATE.equals(rel)) {
          video.builder.watchUri(href(attributes));
        } else if (REL_CAPTION_TRACKS.equals(rel)) {
          video.builder.captionTracksUri(href(attributes));
        } else if (REL_LIVE_EVENT.equals(rel)) {
          video.builder.liveEventUri(href(attributes));
        }
      }
    });
    builder.add(p + "/gd:comments/gd:feedLink", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.commentsUri(href(attributes));
      }
    });
    builder.add(p + "/yt:hd", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // Presence alone sets each of these flags; the element's text and attributes are not read.
        video.builder.isHd(true);
      }
    });
    builder.add(p + "/yt:threed", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.is3d(true);
      }
    });
    builder.add(p + "/yt:claimed", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.claimed(true);
      }
    });
    builder.add(p + "/yt:moderatedAutoplay", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.moderatedAutoplay(true);
      }
    });
    builder.add(p + "/yt:movie", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.movie(true);
      }
    });
    builder.add(p + "/yt:partner", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        video.builder.partner(true);
      }
    });
    builder.add(p + "/yt:monetized", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // The text is split on runs of whitespace and commas, so " US, DE" gives "", "US", "DE".
        // The empty first piece comes from the leading separator and is skipped by the length
        // check.
        for (String country : text.split("[\\s,]+")) {
          if (country.length() > 0) {
            video.builder.addMonetizedCountry(country);
          }
        }
      }
    });
    builder.add(p + "/yt:subtitles", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // For byDefault or always, any value other than exactly "true", including a missing
        // attribute, gives false. lang is passed on as read and may be null.
        video.builder
            .defaultSubtitleLanguageCode(attributes.getValue("lang"))
            .showSubtitlesByDefault("true".equals(attributes.getValue("byDefault")))
            .showSubtitlesAlways("true".equals(attributes.getValue("always")));
      }
    });
    builder.add(g + "/media:rating", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // Only the exact text adult sets the flag; the rating's scheme attribute is not checked.
        if ("adult".equals(text)) {
          video.builder.adultContent(true);
        }
      }
    });
    builder.add(p + "/app:control/yt:state", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        // Both values are only stored here and interpreted later in VideoHolder.state(). A second
        // yt:state element overwrites the first.
        video.stateName = attributes.getValue("name");
        video.reasonCode = attributes.getValue("reasonCode");
      }
    });
    builder.add(g + "/media:content", new VideoRule() {
      @Override
      void end(VideoHolder video, Attributes attributes, String text) {
        Uri uri = uri(attributes.getValue("url"));
        // A media:content without url is skipped entirely rather than added as a stream with no
        // location.
        if (uri == null) {
          return;
        }
        String format = attributes.getValue(XmlParser.YT, "format");
        // The url's itag query parameter takes precedence over yt:format. height is parsed once
        // because it feeds quality and is also stored on the stream.
        String itag = uri.getQueryParameter("itag");
        int height = XmlResponseConverter.parseInt(attributes.getValue("height"));
        video.builder.addStream(new Stream(uri,
            quality(XmlResponseConverter.parseInt(itag != null ? itag : format), height),
            attributes.getValue("type"),
            XmlResponseConverter.parseInt(attributes.getValue("width")), height));
      }
    });
  }

  /** The quality of a stream, from its itag or else its height. */
  static Stream.Quality quality(int itag, int height) {
    // The itags listed below decide the quality whatever the height: itag 22 gives HD even at
    // height 360. Any other itag falls to the height ladder, so height 480 gives SD (at least 360,
    // below 720). A height of 0 or less with an unlisted itag gives UNKNOWN.
    switch (itag) {
      case 17:
      case 36:
        return Stream.Quality.LOW;
      case 18:
        return Stream.Quality.SD;
      case 22:
        return Stream.Quality.HD;
      default:
        if (height >= 720) {
          return Stream.Quality.HD;
        } else if (height >= 360) {
          return Stream.Quality.SD;
        } else if (height > 0) {
          return Stream.Quality.LOW;
        }
        return Stream.Quality.UNKNOWN;
    }
  }

  /** A rule that fills a field of the holder at the top of the stack at the end tag. */
  abstract static class FieldRule<H> extends Rule {
    @Override
    @SuppressWarnings("unchecked")
    public final void end(Deque<Object> stack, Attributes attributes, String text)
        throws ConverterException {
      // The unchecked cast fails with ClassCastException if the top of the stack is not the holder
      // type the subclass expects. A FieldRule must therefore be registered only under a path
      // whose start rule pushed that holder type.
      end((H) stack.peek(), attributes, text);
    }

    abstract void end(H holder, Attributes attributes, String text) throws ConverterException;
  }

  /** A rule that pushes a new holder at the start tag. */
  abstract static class PushRule extends Rule {
    @Override
    public final void start(Deque<Object> stack, Attributes attributes) {
      // Pushing at the start tag means the field rules of nested elements find the new holder on
      // top.
      stack.push(create());
    }

    abstract Object create();
  }

  private abstract static class VideoRule extends FieldRule<VideoHolder> {
  }

  /** A video entry being parsed. */
  static final class VideoHolder implements EntryHolder {
    final Video.Builder builder = new Video.Builder();
    /**
     * Chooses the preference order among the named thumbnails in thumbnail().
     */
    private final boolean large;
    final Map<String, Uri> thumbnails = new LinkedHashMap<String, Uri>();
    String entryTitle;
    String mediaTitle;
    Date published;
    Date uploaded;
    String stateName;
    String reasonCode;

    VideoHolder(boolean large) {
      this.large = large;
    }

    @Override
    public Video build() throws ConverterException {
      Video video = builder
          .title(mediaTitle != null ? mediaTitle : entryTitle)
          .publishedDate(published != null ? published : uploaded)
          .thumbnailUri(thumbnail())
          .build();
      // The id is checked after building because it comes only from media:group/yt:videoid. An
      // entry without it fails the whole conversion instead of being skipped.
      if (video.id == null || video.id.length() == 0) {
        throw new ConverterException("video entry without yt:videoid");
      }
      Video.State state = state();
      // A video with no yt:state starts as PLAYABLE. If it is not live and none of its stream
      // types is in YouTubePlayer.DEFAULT_MIME_TYPES, it becomes NOT_AVAILABLE_ON_MOBILE. A live
      // video stays PLAYABLE even with no streams.
      if (state == Video.State.PLAYABLE && !video.isLive() && !hasMobileStream(video)) {
        state = Video.State.NOT_AVAILABLE_ON_MOBILE;
      }
      // The state is set through buildUpon because it depends on the built video's streams and
      // live flag.
      return video.buildUpon().state(state).build();
    }

    private Uri thumbnail() {
      // If only mqdefault and default are present, this gives default when not large and mqdefault
      // when large.
      String[] names = large
          ? new String[] {"hqdefault", "mqdefault", "default"}
          : new String[] {"default", "mqdefault", "hqdefault"};
      for (String name : names) {
        if (thumbnails.containsKey(name)) {
          return thumbnails.get(name);
        }
      }
      // If none of the three names is present, the first thumbnail read is used, since
      // LinkedHashMap iterates in insertion order. With no thumbnails at all the result is null.
      return thumbnails.isEmpty() ? null : thumbnails.values().iterator().next();
    }

    private Video.State state() {
      // No yt:state means playable. A state name or reason code not listed below, such as
      // restricted with any other reason, gives NOT_AVAILABLE_ON_MOBILE.
      if (stateName == null) {
        return Video.State.PLAYABLE;
      } else if ("processing".equals(stateName)) {
        return Video.State.PROCESSING;
      } else if ("deleted".equals(stateName)) {
        return Video.State.DELETED;
      } else if ("rejected".equals(stateName)) {
        return Video.State.REJECTED;
      } else if ("failed".equals(stateName)) {
        return Video.State.FAILED;
      } else if ("restricted".equals(stateName) && "requesterRegion".equals(reasonCode)) {
        return Video.State.COUNTRY_RESTRICTED;
      } else if ("restricted".equals(stateName) && "private".equals(reasonCode)) {
        return Video.State.PRIVATE;
      }
      return Video.State.NOT_AVAILABLE_ON_MOBILE;
    }

    private static boolean hasMobileStream(Video video) {
      for (Stream stream : video.streams) {
        // One stream whose mime type is among the player's default types is enough.
        if (YouTubePlayer.DEFAULT_MIME_TYPES.contains(stream.mimeType)) {
          return true;
        }
      }
      return false;
    }
  }
}
