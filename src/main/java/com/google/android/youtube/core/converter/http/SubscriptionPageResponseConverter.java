/*
 * Turns a subscriptions feed into a Page of Subscription. The rule set is built once per
 * converter. The shared page rules come first. Under /feed/entry, a PushRule starts a fresh
 * SubscriptionHolder for each entry, field rules copy element text or attributes into that holder,
 * and addPageEntryEnd completes the entry. The holder keeps all three possible titles and picks
 * one only in build, from the type.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Subscription;

import org.xml.sax.Attributes;

/**
 * Parses a feed of subscriptions. The type is the term of the {@code category} of the
 * subscriptiontypes scheme; the title is {@code yt:username} for channel, user and favorites,
 * {@code yt:playlistTitle} for playlist and {@code yt:queryString} for query; {@code content/@src}
 * is the uri and {@code link rel=edit} the editUri. Entries of an unknown type are skipped.
 */
public final class SubscriptionPageResponseConverter
    extends XmlResponseConverter<Page<Subscription>> {

  /**
   * Category scheme handed to addCategoryTermRule; the term of the matching category is what
   * termAs later maps to a Subscription.Type.
   */
  private static final String SCHEME = "subscriptiontypes.cat";

  public SubscriptionPageResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    // Every entry rule shares this prefix, and addPageEntryEnd gets the same one, so all fields
    // land in the holder pushed for the same entry element.
    String p = "/feed/entry";
    // A new holder per entry element keeps fields of one entry from carrying over into the next.
    builder.add(p, new PushRule() {
      @Override
      Object create() {
        return new SubscriptionHolder();
      }
    });
    GDataRules.addCategoryTermRule(builder, p, SCHEME);
    builder.add(p + "/yt:username", new FieldRule<SubscriptionHolder>() {
      @Override
      void end(SubscriptionHolder entry, Attributes attributes, String text) {
        entry.username = text;
      }
    });
    builder.add(p + "/yt:playlistTitle", new FieldRule<SubscriptionHolder>() {
      @Override
      void end(SubscriptionHolder entry, Attributes attributes, String text) {
        entry.playlistTitle = text;
      }
    });
    builder.add(p + "/yt:queryString", new FieldRule<SubscriptionHolder>() {
      @Override
      void end(SubscriptionHolder entry, Attributes attributes, String text) {
        entry.queryString = text;
      }
    });
    builder.add(p + "/content", new FieldRule<SubscriptionHolder>() {
      @Override
      void end(SubscriptionHolder entry, Attributes attributes, String text) {
        // The uri comes only from the src attribute; any element text is ignored, and an absent
        // src goes to GDataRules.uri as null.
        entry.uri = GDataRules.uri(attributes.getValue("src"));
      }
    });
    builder.add(p + "/link", new FieldRule<SubscriptionHolder>() {
      @Override
      void end(SubscriptionHolder entry, Attributes attributes, String text) {
        // Only the link whose rel equals REL_EDIT sets editUri; other links are ignored, and if
        // several edit links appear the last one wins.
        if (GDataRules.REL_EDIT.equals(attributes.getValue("rel"))) {
          entry.editUri = GDataRules.href(attributes);
        }
      }
    });
    GDataRules.addPageEntryEnd(builder, p);
    return builder.build();
  }

  private static final class SubscriptionHolder extends GDataRules.TermHolder {
    String username;
    String playlistTitle;
    String queryString;
    Uri uri;
    Uri editUri;

    @Override
    public Subscription build() {
      // A null here ends the build with a null result instead of a Subscription with no type.
      Subscription.Type type = termAs(Subscription.Type.class);
      if (type == null) {
        return null;
      }
      // PLAYLIST takes playlistTitle, QUERY takes queryString, and every other type takes
      // username. For example, a playlist entry carrying both yt:username and yt:playlistTitle
      // gets the playlist title.
      String title = type == Subscription.Type.PLAYLIST ? playlistTitle
          : type == Subscription.Type.QUERY ? queryString : username;
      return new Subscription.Builder().type(type).title(title).uri(uri).editUri(editUri).build();
    }
  }
}
