/*
 * Turns a single root video entry into a Video, reusing the shared video rules but with no page
 * rules around them.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Video;

/** Parses one video {@code <entry>} (see {@link GDataRules} for the elements read). */
public final class VideoResponseConverter extends XmlResponseConverter<Video> {

  /** @param large take the larger thumbnail */
  public VideoResponseConverter(XmlParser parser, boolean large) {
    super(parser, rules(large));
  }

  private static XmlParser.Rules rules(boolean large) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    // Rooted at /entry rather than /feed/entry because the response is one entry; addRootEntryEnd
    // then makes that entry the result.
    GDataRules.addVideoRules(builder, "/entry", large);
    GDataRules.addRootEntryEnd(builder, "/entry");
    return builder.build();
  }
}
