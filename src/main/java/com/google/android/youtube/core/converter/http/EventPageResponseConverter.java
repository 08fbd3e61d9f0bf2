/*
 * Builds a page of events from a user-events feed. It uses the GDataRules page rules and pushes an
 * EventHolder for each entry. addCategoryTermRule handles the action category, and field rules
 * fill the author name, video id, username and update time. The page entry end rule finishes each
 * entry. EventHolder.build maps the term to an Event.Action and picks the target from the action's
 * name.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Page;

import org.xml.sax.Attributes;

import java.util.Date;

/**
 * Parses a feed of user events. The action is the term of the {@code category} of the userevents
 * scheme (e.g. video_rated); the subject is {@code author/name}; the target is {@code yt:videoid}
 * for video actions and {@code yt:username} for the others; {@code updated} is when. Entries of an
 * unknown action are skipped.
 */
public final class EventPageResponseConverter extends XmlResponseConverter<Page<Event>> {

  /**
   * The scheme handed to addCategoryTermRule for the action category.
   */
  private static final String SCHEME = "userevents.cat";

  public EventPageResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    GDataRules.addPageRules(builder);
    String p = "/feed/entry";
    builder.add(p, new PushRule() {
      @Override
      Object create() {
        return new EventHolder();
      }
    });
    GDataRules.addCategoryTermRule(builder, p, SCHEME);
    builder.add(p + "/author/name", new FieldRule<EventHolder>() {
      @Override
      void end(EventHolder entry, Attributes attributes, String text) {
        entry.subject = text;
      }
    });
    builder.add(p + "/yt:videoid", new FieldRule<EventHolder>() {
      @Override
      void end(EventHolder entry, Attributes attributes, String text) {
        entry.videoId = text;
      }
    });
    builder.add(p + "/yt:username", new FieldRule<EventHolder>() {
      @Override
      void end(EventHolder entry, Attributes attributes, String text) {
        entry.username = text;
      }
    });
    builder.add(p + "/updated", new FieldRule<EventHolder>() {
      @Override
      void end(EventHolder entry, Attributes attributes, String text)
          throws ConverterException {
        // A ConverterException from parseDate ends the whole parse.
        entry.when = XmlResponseConverter.parseDate(text);
      }
    });
    GDataRules.addPageEntryEnd(builder, p);
    return builder.build();
  }

  private static final class EventHolder extends GDataRules.TermHolder {
    String subject;
    String videoId;
    String username;
    Date when;

    @Override
    public Event build() {
      Event.Action action = termAs(Event.Action.class);
      // An entry whose term gives no Action builds to null instead of an Event.
      if (action == null) {
        return null;
      }
      // Example: an action whose name starts with VIDEO_ targets the yt:videoid text, and any
      // other action targets yt:username. When the chosen element is missing, the target is null.
      boolean videoAction = action.name().startsWith("VIDEO_");
      return new Event.Builder().action(action).subject(subject).when(when)
          .target(videoAction ? videoId : username).build();
    }
  }
}
