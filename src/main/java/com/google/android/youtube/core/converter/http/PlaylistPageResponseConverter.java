/*
 * Parses a feed of playlists. The page rules hold a Page.Builder, each /feed/entry pushes a
 * PlaylistHolder that the entry rules fill, and the page end rule adds each built Playlist. No
 * entry is ever skipped, because PlaylistHolder always builds.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;

/** Parses a feed of playlist entries (see {@link PlaylistResponseConverter#addEntryRules}). */
public final class PlaylistPageResponseConverter extends XmlResponseConverter<Page<Playlist>> {

  public PlaylistPageResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    PlaylistResponseConverter.addEntryRules(builder, "/feed/entry");
    GDataRules.addPageEntryEnd(builder, "/feed/entry");
    return builder.build();
  }
}
