/*
 * Builds the parser for a feed of live events. The page rules hold a Page.Builder, each
 * /feed/entry is read by the live-event rules, and each built LiveEvent is added to the page.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;

/** Parses a feed of live events (entries as in {@link LiveEventResponseConverter}). */
public final class LiveEventPageResponseConverter extends XmlResponseConverter<Page<LiveEvent>> {

  /** @param large take the larger thumbnails of the videos */
  public LiveEventPageResponseConverter(XmlParser parser, boolean large) {
    super(parser, rules(large));
  }

  private static XmlParser.Rules rules(boolean large) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    LiveEventResponseConverter.addLiveEventRules(builder, "/feed/entry", large);
    // This end rule pairs with the holder the live-event rules push. A bad entry aborts the whole
    // feed rather than being skipped, because LiveEventHolder throws instead of returning null.
    GDataRules.addPageEntryEnd(builder, "/feed/entry");
    return builder.build();
  }
}
