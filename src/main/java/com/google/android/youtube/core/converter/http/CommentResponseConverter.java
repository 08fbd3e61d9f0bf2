/*
 * Parses a single comment entry by mounting addCommentRules at /entry and adding the root entry
 * end from GDataRules. CommentPageResponseConverter mounts the same rules at /feed/entry. A
 * CommentHolder is pushed for each entry, and its child elements write the author, content,
 * published date and edit link into the holder's Comment.Builder. The holder's build then produces
 * the Comment.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Comment;

import org.xml.sax.Attributes;

/**
 * Parses one comment {@code <entry>} (the answer to posting a comment): {@code author/name},
 * {@code content}, {@code published} and {@code link rel=edit}.
 */
public final class CommentResponseConverter extends XmlResponseConverter<Comment> {

  public CommentResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    addCommentRules(builder, "/entry");
    GDataRules.addRootEntryEnd(builder, "/entry");
    return builder.build();
  }

  /** Adds the rules of a comment entry at {@code p}. */
  static void addCommentRules(XmlParser.Rules.Builder builder, String p) {
    // Every path below is built from p, so the same rules serve a root entry (/entry) and a feed
    // entry (/feed/entry).
    builder.add(p, new PushRule() {
      @Override
      Object create() {
        return new CommentHolder();
      }
    });
    builder.add(p + "/author/name", new FieldRule<CommentHolder>() {
      @Override
      void end(CommentHolder comment, Attributes attributes, String text) {
        comment.builder.author(text);
      }
    });
    builder.add(p + "/content", new FieldRule<CommentHolder>() {
      @Override
      void end(CommentHolder comment, Attributes attributes, String text) {
        comment.builder.content(text);
      }
    });
    builder.add(p + "/published", new FieldRule<CommentHolder>() {
      @Override
      void end(CommentHolder comment, Attributes attributes, String text)
          throws ConverterException {
        // A ConverterException from parseDate ends the whole parse, because XmlParser rethrows it
        // to the caller.
        comment.builder.published(XmlResponseConverter.parseDate(text));
      }
    });
    builder.add(p + "/link", new FieldRule<CommentHolder>() {
      @Override
      void end(CommentHolder comment, Attributes attributes, String text) {
        // Only the link with rel=edit is used; the entry's other links are ignored.
        if (GDataRules.REL_EDIT.equals(attributes.getValue("rel"))) {
          comment.builder.editUri(GDataRules.href(attributes));
        }
      }
    });
  }

  private static final class CommentHolder implements GDataRules.EntryHolder {
    /**
     * Created along with the holder, so each entry fills a fresh builder.
     */
    final Comment.Builder builder = new Comment.Builder();

    @Override
    public Comment build() {
      return builder.build();
    }
  }
}
