/*
 * Parses one playlist in two shapes that share the title, author and playlist id rules. One reads
 * a whole playlist feed at feed level only; the other reads a single entry, and its rules also
 * serve each entry of PlaylistPageResponseConverter. Each shape pushes its holder at the root
 * element, lets FieldRules fill it, and ends with addRootEntryEnd, which puts the built Playlist
 * in the holder's place. FeedHolder extends PlaylistHolder, so the shared rules typed for
 * PlaylistHolder also fill a feed.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Playlist;

import org.xml.sax.Attributes;

/**
 * Parses one playlist, either from the feed level of a playlist feed
 * ({@link #createSinglePlaylistResponseConverter}) or from one playlist {@code <entry>}
 * ({@link #createEntryPlaylistResponseConverter}, the answer to creating a playlist).
 */
public final class PlaylistResponseConverter extends XmlResponseConverter<Playlist> {

  /**
   * The rel of the feed link whose href, with its query removed, becomes the feed's contentUri.
   */
  private static final String REL_FEED = "http://schemas.google.com/g/2005#feed";

  /**
   * The constructor is private, so instances come only from the two factories, each with its fixed
   * rule set.
   */
  private PlaylistResponseConverter(XmlParser parser, XmlParser.Rules rules) {
    super(parser, rules);
  }

  /**
   * Reads the feed level of a playlist feed: {@code title}, {@code subtitle} (or
   * {@code media:group/media:description}) as summary, {@code author/name},
   * {@code openSearch:totalResults} as size, {@code yt:playlistId}, and as contentUri the feed's
   * {@code #feed} link (else its {@code self} link) without query.
   */
  public static PlaylistResponseConverter createSinglePlaylistResponseConverter(XmlParser parser) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    builder.add("/feed", new PushRule() {
      @Override
      Object create() {
        return new FeedHolder();
      }
    });
    // Registered after the push rule so that the shared rules find a FeedHolder on top; their cast
    // to PlaylistHolder holds because FeedHolder extends it.
    addSharedRules(builder, "/feed");
    builder.add("/feed/subtitle", new FieldRule<FeedHolder>() {
      @Override
      void end(FeedHolder feed, Attributes attributes, String text) {
        // subtitle and the media:description below are kept apart because FeedHolder.build picks
        // subtitle first.
        feed.subtitle = text;
      }
    });
    builder.add("/feed/media:group/media:description", new FieldRule<FeedHolder>() {
      @Override
      void end(FeedHolder feed, Attributes attributes, String text) {
        feed.description = text;
      }
    });
    builder.add("/feed/openSearch:totalResults", new FieldRule<FeedHolder>() {
      @Override
      void end(FeedHolder feed, Attributes attributes, String text) {
        // The feed's total result count becomes the playlist size. The feed's own entries are not
        // read by these rules.
        feed.builder.size(XmlResponseConverter.parseInt(text));
      }
    });
    builder.add("/feed/link", new FieldRule<FeedHolder>() {
      @Override
      void end(FeedHolder feed, Attributes attributes, String text) {
        String rel = attributes.getValue("rel");
        // Both links are recorded whatever their order in the document, and build picks the #feed
        // link before self.
        if (REL_FEED.equals(rel)) {
          feed.feedUri = GDataRules.href(attributes);
        } else if (GDataRules.REL_SELF.equals(rel)) {
          feed.selfUri = GDataRules.href(attributes);
        }
      }
    });
    // FeedHolder.build never returns null, so this end rule never reports an unusable entry.
    GDataRules.addRootEntryEnd(builder, "/feed");
    return new PlaylistResponseConverter(parser, builder.build());
  }

  /** Reads one playlist {@code <entry>} (see {@link #addEntryRules}). */
  public static PlaylistResponseConverter createEntryPlaylistResponseConverter(XmlParser parser) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    addEntryRules(builder, "/entry");
    GDataRules.addRootEntryEnd(builder, "/entry");
    return new PlaylistResponseConverter(parser, builder.build());
  }

  /**
   * Adds the rules of a playlist entry at {@code p}: {@code title}, {@code summary},
   * {@code author/name}, {@code content/@src} as contentUri, {@code link rel=edit},
   * {@code yt:countHint} as size and {@code yt:playlistId}.
   */
  static void addEntryRules(XmlParser.Rules.Builder builder, String p) {
    builder.add(p, new PushRule() {
      @Override
      Object create() {
        return new PlaylistHolder();
      }
    });
    addSharedRules(builder, p);
    builder.add(p + "/summary", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        entry.builder.summary(text);
      }
    });
    builder.add(p + "/content", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        // A content element without src sets contentUri to null.
        entry.builder.contentUri(GDataRules.uri(attributes.getValue("src")));
      }
    });
    builder.add(p + "/link", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        if (GDataRules.REL_EDIT.equals(attributes.getValue("rel"))) {
          entry.builder.editUri(GDataRules.href(attributes));
        }
      }
    });
    builder.add(p + "/yt:countHint", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        // For a single entry the size comes from countHint; the feed shape uses
        // openSearch:totalResults instead.
        entry.builder.size(XmlResponseConverter.parseInt(text));
      }
    });
  }

  /** Adds the rules a playlist feed and a playlist entry at {@code p} share. */
  private static void addSharedRules(XmlParser.Rules.Builder builder, String p) {
    // These rules are typed for PlaylistHolder so that one set fills both PlaylistHolder and
    // FeedHolder.
    builder.add(p + "/title", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        entry.builder.title(text);
      }
    });
    builder.add(p + "/author/name", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        entry.builder.author(text);
      }
    });
    builder.add(p + "/yt:playlistId", new FieldRule<PlaylistHolder>() {
      @Override
      void end(PlaylistHolder entry, Attributes attributes, String text) {
        entry.builder.id(text);
      }
    });
  }

  private static class PlaylistHolder implements GDataRules.EntryHolder {
    final Playlist.Builder builder = new Playlist.Builder();

    @Override
    public Playlist build() {
      // Always returns a Playlist, so addPageEntryEnd never leaves out a playlist entry.
      return builder.build();
    }
  }

  private static final class FeedHolder extends PlaylistHolder {
    String subtitle;
    String description;
    Uri feedUri;
    Uri selfUri;

    @Override
    public Playlist build() {
      // A self link /feeds/playlists/X?v=2 with no #feed link gives contentUri /feeds/playlists/X.
      // With neither link, contentUri is null.
      Uri contentUri = feedUri != null ? feedUri : selfUri;
      if (contentUri != null) {
        contentUri = contentUri.buildUpon().clearQuery().build();
      }
      return builder
          .summary(subtitle != null ? subtitle : description)
          .contentUri(contentUri)
          .build();
    }
  }
}
