/*
 * Robolectric tests that run hand-built GData Atom responses from Atom through the response
 * converters, all sharing one XmlParser. Each test checks which element supplies each field of the
 * resulting model object. It also checks which entries are kept, skipped or refused.
 */
package com.google.android.youtube.core.converter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserProfile;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDataConvertersTest {

  /**
   * Namespace of the yt prefix, also used as the base of category schemes and link relations.
   */
  private static final String YT = "http://gdata.youtube.com/schemas/2007";

  private final XmlParser parser = new XmlParser();

  @Test
  public void playlistFromFeedLevelAndFromEntries() throws Exception {
    // The single-playlist converter reads feed-level elements; the nested entry's title must not
    // replace the feed title.
    Playlist single = PlaylistResponseConverter.createSinglePlaylistResponseConverter(parser)
        .convertResponse(Atom.feed("<title>Road trip</title><subtitle>Songs</subtitle>"
            + "<author><name>bob</name></author><yt:playlistId>PL1</yt:playlistId>"
            + "<openSearch:totalResults>7</openSearch:totalResults>"
            + "<link rel='http://schemas.google.com/g/2005#feed' href='" + Atom.API
            + "playlists/PL1?v=2'/><link rel='self' href='" + Atom.API + "other'/>"
            + "<entry><title>a video, not the playlist</title></entry>"));
    assertEquals("Road trip", single.title);
    assertEquals("Songs", single.summary);
    assertEquals("bob", single.author);
    assertEquals("PL1", single.id);
    assertEquals(7, single.size);
    // The content URI comes from the #feed link rather than the self link, with its query
    // stripped: playlists/PL1?v=2 becomes playlists/PL1.
    assertEquals(Uri.parse(Atom.API + "playlists/PL1"), single.contentUri);

    Playlist described = PlaylistResponseConverter.createSinglePlaylistResponseConverter(parser)
        .convertResponse(Atom.feed("<media:group><media:description>D</media:description>"
            + "</media:group><link rel='self' href='" + Atom.API + "playlists/PL2?start-index=1'/>"));
    // With no subtitle the summary falls back to media:description, and with no #feed link the
    // self link is used, again without its query.
    assertEquals("D", described.summary);
    assertEquals(Uri.parse(Atom.API + "playlists/PL2"), described.contentUri);

    String entry = "<title>Mine</title><summary>S</summary><author><name>me</name></author>"
        + "<content type='application/atom+xml;type=feed' src='" + Atom.API + "playlists/PL3'/>"
        + "<link rel='edit' href='" + Atom.API + "users/default/playlists/PL3'/>"
        + "<yt:countHint>3</yt:countHint><yt:playlistId>PL3</yt:playlistId>";
    // In a page, content src gives each playlist's content URI, the edit link its edit URI, and
    // countHint its size.
    Page<Playlist> page = new PlaylistPageResponseConverter(parser).convertResponse(
        Atom.feed("<openSearch:totalResults>2</openSearch:totalResults><entry>" + entry
            + "</entry><entry><title>Other</title></entry>"));
    assertEquals(2, page.entries.size());
    Playlist mine = page.entries.get(0);
    assertEquals("Mine", mine.title);
    assertEquals("S", mine.summary);
    assertEquals("me", mine.author);
    assertEquals(3, mine.size);
    assertEquals("PL3", mine.id);
    assertEquals(Uri.parse(Atom.API + "playlists/PL3"), mine.contentUri);
    assertEquals(Uri.parse(Atom.API + "users/default/playlists/PL3"), mine.editUri);
    // An entry holding only a title still yields a playlist and is not dropped.
    assertEquals("Other", page.entries.get(1).title);

    // The entry converter parses a single created playlist from the same content that a page entry
    // uses.
    Playlist created = PlaylistResponseConverter.createEntryPlaylistResponseConverter(parser)
        .convertResponse(Atom.entry(entry));
    assertEquals(mine.editUri, created.editUri);
  }

  @Test
  public void commentsPageAndPostedComment() throws Exception {
    String comment = "<author><name>carol</name></author><content>Nice one</content>"
        + "<published>2012-02-01T00:00:00.000Z</published>"
        + "<link rel='edit' href='" + Atom.API + "videos/v/comments/c1'/>";
    Page<Comment> page = new CommentPageResponseConverter(parser).convertResponse(
        Atom.feed("<openSearch:totalResults>30</openSearch:totalResults><link rel='next' href='"
            + Atom.API + "videos/v/comments?start-index=26'/><entry>" + comment
            + "</entry><entry><content>second</content></entry>"));
    // totalResults and the next link are read from the feed level; the second entry has only
    // content and is still kept.
    assertEquals(30, page.totalResults);
    assertEquals(Uri.parse(Atom.API + "videos/v/comments?start-index=26"), page.nextUri);
    assertEquals(2, page.entries.size());
    assertEquals("carol", page.entries.get(0).author);
    assertEquals("Nice one", page.entries.get(0).content);
    // 1328054400000 ms is the published time 2012-02-01T00:00:00Z.
    assertEquals(1328054400000L, page.entries.get(0).published.getTime());
    assertEquals("second", page.entries.get(1).content);

    // A posted comment comes back as a single entry, and its edit link becomes editUri.
    Comment posted = new CommentResponseConverter(parser).convertResponse(Atom.entry(comment));
    assertEquals(Uri.parse(Atom.API + "videos/v/comments/c1"), posted.editUri);
  }

  @Test
  public void userProfile() throws Exception {
    // A viewCount of 3000000000 does not fit in an int, so it must be read as a long;
    // uploadedCount comes from the uploads feedLink's countHint, not from the favorites one.
    UserProfile profile = new UserProfileResponseConverter(parser).convertResponse(Atom.entry(
        "<author><name>Display Name</name></author><yt:username>dave</yt:username>"
            + "<yt:age>17</yt:age><media:thumbnail url='http://i.example/dave.jpg'/>"
            + "<yt:statistics viewCount='3000000000' totalUploadViews='12'"
            + " subscriberCount='5'/>"
            + "<gd:feedLink rel='http://gdata.youtube.com/schemas/2007#user.favorites'"
            + " countHint='99'/>"
            + "<gd:feedLink rel='http://gdata.youtube.com/schemas/2007#user.uploads'"
            + " countHint='4'/>"));
    assertEquals("dave", profile.username);
    assertEquals(3000000000L, profile.channelViewsCount);
    assertEquals(12L, profile.uploadViewsCount);
    assertEquals(5, profile.subscribersCount);
    assertEquals(4, profile.uploadedCount);
    assertEquals(Uri.parse("http://i.example/dave.jpg"), profile.thumbnailUri);
    // Age 17 fails hasLegalAge while the age 18 below passes.
    assertFalse(profile.hasLegalAge());

    UserProfile other = new UserProfileResponseConverter(parser).convertResponse(
        Atom.entry("<author><name>erin</name></author><yt:age>18</yt:age>"));
    // With no yt:username, the username falls back to the author name.
    assertEquals("erin", other.username);
    assertTrue(other.hasLegalAge());
  }

  @Test
  public void categoriesKeepOnlyAssignableNonDeprecated() throws Exception {
    // Only categories that have yt:assignable and lack yt:deprecated are kept, in document order:
    // Music and Pets remain, Old is deprecated and Movies is not assignable.
    List<Category> categories = new CategoriesResponseConverter(parser).convertResponse(
        Atom.response("<app:categories xmlns:app='http://www.w3.org/2007/app'"
            + " xmlns:atom='http://www.w3.org/2005/Atom' xmlns:yt='" + YT + "'>"
            + "<atom:category term='Music' label='Music'><yt:assignable/></atom:category>"
            + "<atom:category term='Old' label='Old'><yt:assignable/><yt:deprecated/>"
            + "</atom:category><atom:category term='Movies' label='Movies'/>"
            + "<atom:category term='Pets' label='Pets &amp; Animals'><yt:assignable/>"
            + "</atom:category></app:categories>"));
    assertEquals(2, categories.size());
    assertEquals("Music", categories.get(0).term);
    // The &amp; entity is decoded in the label.
    assertEquals("Pets & Animals", categories.get(1).label);
  }

  @Test
  public void eventsTakeTheTargetByActionAndSkipUnknownOnes() throws Exception {
    String scheme = "<category scheme='" + YT + "/userevents.cat' term='";
    // The action comes from the userevents category term. The target is the video id for a rating
    // and the username for a subscription, and the third entry's unknown term is skipped without
    // failing the page.
    Page<Event> page = new EventPageResponseConverter(parser).convertResponse(Atom.feed(
        "<entry>" + scheme + "video_rated'/><author><name>frank</name></author>"
            + "<updated>2012-03-01T12:00:00.000Z</updated><yt:videoid>v9</yt:videoid></entry>"
            + "<entry>" + scheme + "user_subscription_added'/><author><name>frank</name>"
            + "</author><yt:username>gina</yt:username></entry>"
            + "<entry>" + scheme + "video_liked_somehow'/></entry>"));
    assertEquals(2, page.entries.size());
    Event rated = page.entries.get(0);
    assertEquals(Event.Action.VIDEO_RATED, rated.action);
    assertEquals("frank", rated.subject);
    assertEquals("v9", rated.target);
    // 1330603200000 ms is the updated time 2012-03-01T12:00:00Z.
    assertEquals(1330603200000L, rated.when.getTime());
    assertEquals(Event.Action.USER_SUBSCRIPTION_ADDED, page.entries.get(1).action);
    assertEquals("gina", page.entries.get(1).target);
  }

  @Test
  public void subscriptionsTakeTheTitleByType() throws Exception {
    String scheme = "<category scheme='" + YT + "/subscriptiontypes.cat' term='";
    // The subscription type comes from the category term and chooses the title source: username
    // for a channel, playlistTitle for a playlist, queryString for a query.
    Page<Subscription> page = new SubscriptionPageResponseConverter(parser).convertResponse(
        Atom.feed("<entry>" + scheme + "channel'/><yt:username>hank</yt:username>"
            + "<content src='" + Atom.API + "users/hank/uploads'/>"
            + "<link rel='edit' href='" + Atom.API + "users/default/subscriptions/s1'/></entry>"
            + "<entry>" + scheme + "playlist'/><yt:username>ivy</yt:username>"
            + "<yt:playlistTitle>Mix</yt:playlistTitle></entry>"
            + "<entry>" + scheme + "query'/><yt:queryString>cats</yt:queryString></entry>"));
    assertEquals(3, page.entries.size());
    Subscription channel = page.entries.get(0);
    assertEquals(Subscription.Type.CHANNEL, channel.type);
    assertEquals("hank", channel.title);
    // For a channel, content src gives uri and the edit link gives editUri.
    assertEquals(Uri.parse(Atom.API + "users/hank/uploads"), channel.uri);
    assertEquals(Uri.parse(Atom.API + "users/default/subscriptions/s1"), channel.editUri);
    assertEquals("Mix", page.entries.get(1).title);
    assertEquals(Subscription.Type.QUERY, page.entries.get(2).type);
    assertEquals("cats", page.entries.get(2).title);
  }

  @Test
  public void liveEventsCarryTheirEmbeddedVideo() throws Exception {
    // The event entry embeds a complete video entry inside its content element.
    String event = "<link rel='self' href='" + Atom.API + "charts/live/events/e1'/>"
        + "<yt:when start='2012-04-01T10:00:00.000Z'/><yt:status>pending</yt:status>"
        + "<content type='application/atom+xml'><entry>" + Atom.video("lv", "") + "</entry>"
        + "</content>";
    LiveEvent single = new LiveEventResponseConverter(parser, false)
        .convertResponse(Atom.entry(event));
    assertEquals(Uri.parse(Atom.API + "charts/live/events/e1"), single.selfUri);
    // 1333274400000 ms is the start 2012-04-01T10:00:00Z; with no end attribute, end stays null.
    assertEquals(1333274400000L, single.start.getTime());
    assertNull(single.end);
    // Status pending makes the event upcoming.
    assertTrue(single.isUpcoming());
    assertEquals("lv", single.video.id);

    Page<LiveEvent> page = new LiveEventPageResponseConverter(parser, false).convertResponse(
        Atom.feed("<entry>" + event + "</entry>"));
    assertEquals("lv", page.entries.get(0).video.id);

    // An entry with when and status but no embedded video is refused, and so is one with the video
    // but no when and status.
    Atom.assertFails(new LiveEventResponseConverter(parser, false), Atom.entry(
        "<yt:when start='2012-04-01T10:00:00Z'/><yt:status>active</yt:status>"));
    Atom.assertFails(new LiveEventResponseConverter(parser, false), Atom.entry(
        "<content><entry>" + Atom.video("lv", "") + "</entry></content>"));
  }

  @Test
  public void brandingAndUploadDestination() throws Exception {
    // The banner and its target come from links whose rel is the yt namespace followed by #banner
    // and #banner.target.
    Branding branding = new BrandingResponseConverter(parser).convertResponse(Atom.entry(
        "<link rel='" + YT + "#banner' href='http://i.example/banner.png'/>"
            + "<link rel='" + YT + "#banner.target' href='http://www.example/partner'/>"));
    assertEquals(Uri.parse("http://i.example/banner.png"), branding.bannerUri);
    assertEquals(Uri.parse("http://www.example/partner"), branding.bannerTargetUri);

    HttpResponse created = Atom.response("");
    created.setHeader("Location", "http://uploads.example/resumable/u1");
    // The destination is read from the Location header of an otherwise empty response.
    assertEquals(Uri.parse("http://uploads.example/resumable/u1"),
        new UploadDestinationResponseConverter().convertResponse(created));
    // Without a Location header the converter throws ConverterException.
    Atom.assertFails(new UploadDestinationResponseConverter(), Atom.response(""));
  }
}
