/*
 * Parses live event entries. A LiveEventHolder is pushed at the entry and filled from yt:when,
 * yt:status and the self link. The shared video rules parse the nested video entry, whose
 * VideoHolder sits above the LiveEventHolder until its end rule stores the built Video in the
 * holder below. The same rules serve a single root entry here and the entries of
 * LiveEventPageResponseConverter.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.XmlParser.Rule;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Video;

import org.xml.sax.Attributes;

import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * Parses one live event {@code <entry>}: {@code yt:when/@start} (required) and {@code @end},
 * {@code yt:status} (pending, active or completed), {@code link rel=self} as selfUri, and the
 * video of the event (required), a video {@code <entry>} embedded in the event's
 * {@code <content type="application/atom+xml">}.
 */
public final class LiveEventResponseConverter extends XmlResponseConverter<LiveEvent> {

  /** @param large take the larger thumbnail of the video */
  public LiveEventResponseConverter(XmlParser parser, boolean large) {
    super(parser, rules(large));
  }

  private static XmlParser.Rules rules(boolean large) {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    addLiveEventRules(builder, "/entry", large);
    GDataRules.addRootEntryEnd(builder, "/entry");
    return builder.build();
  }

  /** Adds the rules of a live event entry at {@code p}. */
  static void addLiveEventRules(XmlParser.Rules.Builder builder, String p, boolean large) {
    builder.add(p, new PushRule() {
      @Override
      Object create() {
        return new LiveEventHolder();
      }
    });
    builder.add(p + "/yt:when", new FieldRule<LiveEventHolder>() {
      @Override
      void end(LiveEventHolder event, Attributes attributes, String text)
          throws ConverterException {
        // start and end are attributes of the same element, so a later yt:when replaces both.
        event.start = XmlResponseConverter.parseDate(attributes.getValue("start"));
        event.end = XmlResponseConverter.parseDate(attributes.getValue("end"));
      }
    });
    builder.add(p + "/yt:status", new FieldRule<LiveEventHolder>() {
      @Override
      void end(LiveEventHolder event, Attributes attributes, String text)
          throws ConverterException {
        try {
          // The text is upper-cased with the US locale, so "active" becomes ACTIVE. Without a
          // yt:status element, status stays null and build passes it through.
          event.status = LiveEvent.Status.valueOf(text.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
          // An unrecognized status fails the whole conversion rather than being skipped.
          throw new ConverterException("unknown live event status " + text);
        }
      }
    });
    builder.add(p + "/link", new FieldRule<LiveEventHolder>() {
      @Override
      void end(LiveEventHolder event, Attributes attributes, String text) {
        // Links with other rels are ignored for the event itself.
        if (GDataRules.REL_SELF.equals(attributes.getValue("rel"))) {
          event.selfUri = GDataRules.href(attributes);
        }
      }
    });
    // Nesting under content/entry keeps the video's paths, such as .../content/entry/link, apart
    // from the event's own link rule.
    String videoPath = p + "/content/entry";
    GDataRules.addVideoRules(builder, videoPath, large);
    builder.add(videoPath, new Rule() {
      @Override
      public void end(Deque<Object> stack, Attributes attributes, String text)
          throws ConverterException {
        // The VideoHolder is popped before the peek so that the LiveEventHolder is on top. A video
        // without yt:videoid throws here and fails the event.
        Video video = ((GDataRules.VideoHolder) stack.pop()).build();
        ((LiveEventHolder) stack.peek()).video = video;
      }
    });
  }

  private static final class LiveEventHolder implements GDataRules.EntryHolder {
    Date start;
    Date end;
    LiveEvent.Status status;
    Uri selfUri;
    Video video;

    @Override
    public LiveEvent build() throws ConverterException {
      // Only start and video are required; end, status and selfUri may stay null.
      if (start == null) {
        throw new ConverterException("live event without yt:when/@start");
      }
      if (video == null) {
        throw new ConverterException("live event without video entry");
      }
      return new LiveEvent.Builder()
          .start(start).end(end).status(status).selfUri(selfUri).video(video).build();
    }
  }
}
