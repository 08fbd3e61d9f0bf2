/*
 * Tests that PlaylistUri.fromUri reads the playlist id from the list, p and /p/ link forms. It
 * also checks that the result is null for a link with no id, a watch link that carries a list
 * parameter, and a link on another host.
 */
package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistUriTest {

  private static PlaylistUri parse(String link) {
    return PlaylistUri.fromUri(Uri.parse(link));
  }

  @Test
  public void playlistLinksGiveTheGDataId() {
    // The list value "PLABC" gives "ABC", with the PL prefix dropped, while the values of p and
    // /p/ are used as they stand.
    assertEquals("ABC", parse("http://www.youtube.com/playlist?list=PLABC").playlistId);
    assertEquals("ABC", parse("https://m.youtube.com/view_play_list?p=ABC").playlistId);
    assertEquals("ABC", parse("http://youtube.com/p/ABC").playlistId);
  }

  @Test
  public void otherLinksGiveNull() {
    assertNull(parse("http://www.youtube.com/playlist"));
    // A list parameter on a watch link does not make that link a playlist link.
    assertNull(parse("http://www.youtube.com/watch?v=abc&list=PL1"));
    assertNull(parse("http://www.example.com/playlist?list=PLABC"));
  }
}
