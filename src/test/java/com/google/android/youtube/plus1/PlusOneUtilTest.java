/*
 * Tests PlusOneUtil's count annotation, the badge text built from the viewer's own +1 and the
 * named friends, and the +1 Uri for videos and movies.
 */
package com.google.android.youtube.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.google.android.plus1.PlusOne;
import com.google.android.plus1.PlusOnePerson;
import com.google.android.youtube.core.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlusOneUtilTest {

  private static final Uri URI = Uri.parse("http://www.youtube.com/watch?v=v1");
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Friends are kept in insertion order, each with a null second argument; with no friends the set
   * is null rather than empty.
   */
  private static PlusOne plusOne(boolean value, int count, String... friends) {
    Set<PlusOnePerson> people = new LinkedHashSet<PlusOnePerson>();
    for (String friend : friends) {
      people.add(new PlusOnePerson(friend, null));
    }
    return new PlusOne(URI, value, friends.length == 0 ? null : people, count);
  }

  /**
   * Turns a null badge into a null String, so assertNull can check the no-badge case.
   */
  private String badge(PlusOne plusOne) {
    CharSequence text = PlusOneUtil.makeBadgeAnnotationString(context, plusOne);
    return text == null ? null : text.toString();
  }

  @Test
  public void annotationByCount() {
    // A count of 0 gives "+1 this", 1 is singular and 7 is plural; the viewer's own value does not
    // change this text.
    assertEquals("+1 this", PlusOneUtil.makeAnnotationString(context, plusOne(false, 0)));
    assertEquals("1 +1", PlusOneUtil.makeAnnotationString(context, plusOne(true, 1)));
    assertEquals("7 +1's", PlusOneUtil.makeAnnotationString(context, plusOne(false, 7)));
  }

  @Test
  public void badgeBySelfAndFriends() {
    // With no own +1 and no friends there is no badge, even when the count is 4.
    assertNull(badge(plusOne(false, 4)));
    assertEquals("You +1'd this", badge(plusOne(true, 4)));
    // A single friend is named. Two or more become a number taken from the friends set, so "2
    // friends" appears although the count is 3.
    assertEquals("You and Ann +1'd this", badge(plusOne(true, 2, "Ann")));
    assertEquals("Ann +1'd this", badge(plusOne(false, 2, "Ann")));
    assertEquals("You and 2 friends +1'd this", badge(plusOne(true, 3, "Ann", "Bo")));
    assertEquals("2 friends +1'd this", badge(plusOne(false, 3, "Ann", "Bo")));
  }

  @Test
  public void plusOneUriOfVideoAndMovie() {
    Video video = new Video.Builder().id("v1").build();
    // A video maps to its watch link; a movie maps to a market details link whose id is the video
    // id after "movie-".
    assertEquals(URI, PlusOneUtil.makePlusOneUri(video));
    Video movie = new Video.Builder().id("m1").movie(true).build();
    assertEquals(Uri.parse("https://market.android.com/details?id=movie-m1"),
        PlusOneUtil.makePlusOneUri(movie));
  }
}
