/*
 * Turns a single profile entry into a UserProfile. A PushRule creates one ProfileHolder for the
 * root entry. Each field rule writes into the holder's UserProfile.Builder as its element ends,
 * except the two name candidates, which are kept as plain fields. ProfileHolder.build picks the
 * name and builds the profile once addRootEntryEnd completes the entry.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.UserProfile;

import org.xml.sax.Attributes;

/**
 * Parses a user profile {@code <entry>}: {@code yt:username} (else {@code author/name}),
 * {@code yt:statistics} ({@code @viewCount}, {@code @totalUploadViews}, {@code @subscriberCount}),
 * the uploads {@code gd:feedLink/@countHint}, {@code media:thumbnail/@url} and {@code yt:age}.
 */
public final class UserProfileResponseConverter extends XmlResponseConverter<UserProfile> {

  /**
   * Only the gd:feedLink with this rel feeds uploadedCount; feed links with any other rel are
   * ignored.
   */
  private static final String REL_UPLOADS = "http://gdata.youtube.com/schemas/2007#user.uploads";

  public UserProfileResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    // The profile is the document root here, not a feed entry, so no page rules are added.
    builder.add("/entry", new PushRule() {
      @Override
      Object create() {
        return new ProfileHolder();
      }
    });
    builder.add("/entry/yt:username", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        profile.username = text;
      }
    });
    // Stored apart from username because it is only a fallback; see ProfileHolder.build.
    builder.add("/entry/author/name", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        profile.authorName = text;
      }
    });
    builder.add("/entry/yt:statistics", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        // All three counts come from attributes of one element. An absent or empty attribute
        // becomes 0 through parseLong or parseInt, while a malformed one throws
        // NumberFormatException out of the parse.
        profile.builder
            .channelViewsCount(XmlResponseConverter.parseLong(attributes.getValue("viewCount")))
            .uploadViewsCount(
                XmlResponseConverter.parseLong(attributes.getValue("totalUploadViews")))
            .subscribersCount(
                XmlResponseConverter.parseInt(attributes.getValue("subscriberCount")));
      }
    });
    builder.add("/entry/gd:feedLink", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        // Without this rel check, a feed link for some other feed would overwrite the upload
        // count.
        if (REL_UPLOADS.equals(attributes.getValue("rel"))) {
          profile.builder.uploadedCount(
              XmlResponseConverter.parseInt(attributes.getValue("countHint")));
        }
      }
    });
    builder.add("/entry/media:thumbnail", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        profile.builder.thumbnailUri(GDataRules.uri(attributes.getValue("url")));
      }
    });
    builder.add("/entry/yt:age", new FieldRule<ProfileHolder>() {
      @Override
      void end(ProfileHolder profile, Attributes attributes, String text) {
        // Age is element text, not an attribute; an empty element gives 0.
        profile.builder.age(XmlResponseConverter.parseInt(text));
      }
    });
    GDataRules.addRootEntryEnd(builder, "/entry");
    return builder.build();
  }

  /**
   * Holds the builder that the field rules fill as elements arrive, plus both name candidates
   * until build decides between them.
   */
  private static final class ProfileHolder implements GDataRules.EntryHolder {
    final UserProfile.Builder builder = new UserProfile.Builder();
    String username;
    String authorName;

    @Override
    public UserProfile build() {
      // yt:username wins whenever it was present, in any order relative to author/name; authorName
      // is used only when username stayed null.
      return builder.username(username != null ? username : authorName).build();
    }
  }
}
