/*
 * Builds the feed rules from shared pieces: the GDataRules page rules, the comment entry rules
 * mounted at /feed/entry, and then the page entry end rule. The comment rules and the entry end
 * share the /feed/entry path, and rules for one path run in the order they were added.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Page;

/** Parses a feed of comments (entries as in {@link CommentResponseConverter}). */
public final class CommentPageResponseConverter extends XmlResponseConverter<Page<Comment>> {

  public CommentPageResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    CommentResponseConverter.addCommentRules(builder, "/feed/entry");
    GDataRules.addPageEntryEnd(builder, "/feed/entry");
    return builder.build();
  }
}
