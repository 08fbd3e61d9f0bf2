/*
 * Builds a Branding from an entry. The /entry rule pushes a BrandingHolder, each /entry/link end
 * fills one of its two uris according to rel, and GDataRules.addRootEntryEnd registers the
 * handling for the end of the entry. The holder collects the uris in whatever order the links
 * arrive, and build then makes the Branding from them.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Branding;

import org.xml.sax.Attributes;

/**
 * Parses a channel branding {@code <entry>} (server convention): the banner image is
 * {@code <link rel="http://gdata.youtube.com/schemas/2007#banner" href="..."/>} and the page it
 * leads to {@code <link rel="http://gdata.youtube.com/schemas/2007#banner.target" href="..."/>}.
 * Either may be absent.
 */
public final class BrandingResponseConverter extends XmlResponseConverter<Branding> {

  static final String REL_BANNER = "http://gdata.youtube.com/schemas/2007#banner";
  static final String REL_BANNER_TARGET = "http://gdata.youtube.com/schemas/2007#banner.target";

  public BrandingResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    builder.add("/entry", new PushRule() {
      @Override
      Object create() {
        return new BrandingHolder();
      }
    });
    builder.add("/entry/link", new FieldRule<BrandingHolder>() {
      @Override
      void end(BrandingHolder branding, Attributes attributes, String text) {
        String rel = attributes.getValue("rel");
        // Links with any other rel are ignored. When a rel repeats, the last link overwrites the
        // earlier one.
        if (REL_BANNER.equals(rel)) {
          branding.bannerUri = GDataRules.href(attributes);
        } else if (REL_BANNER_TARGET.equals(rel)) {
          branding.bannerTargetUri = GDataRules.href(attributes);
        }
      }
    });
    GDataRules.addRootEntryEnd(builder, "/entry");
    return builder.build();
  }

  private static final class BrandingHolder implements GDataRules.EntryHolder {
    Uri bannerUri;
    /**
     * Stays null when the entry has no banner target link; bannerUri likewise stays null without a
     * banner link.
     */
    Uri bannerTargetUri;

    @Override
    public Branding build() {
      return new Branding(bannerUri, bannerTargetUri);
    }
  }
}
