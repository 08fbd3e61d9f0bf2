/*
 * Turns a feed of videos into a Page of Video. It combines the shared page rules with the shared
 * video rules rooted at /feed/entry, and the large flag chooses which thumbnail size those video
 * rules keep.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;

/**
 * Parses a feed of video entries. An entry's editUri is its own edit link, so in favorite,
 * playlist and watch-later feeds it removes the entry.
 */
public final class VideoPageResponseConverter extends XmlResponseConverter<Page<Video>> {

  /** @param large take the larger thumbnails */
  public VideoPageResponseConverter(XmlParser parser, boolean large) {
    super(parser, rules(large));
  }

  private static XmlParser.Rules rules(boolean large) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    // The same prefix goes to addVideoRules and addPageEntryEnd, so each video built from one
    // entry is the one completed and added to the page.
    GDataRules.addVideoRules(builder, "/feed/entry", large);
    GDataRules.addPageEntryEnd(builder, "/feed/entry");
    return builder.build();
  }
}
