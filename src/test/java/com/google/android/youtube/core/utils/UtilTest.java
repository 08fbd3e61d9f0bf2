/*
 * Tests Util's duration formatting, its extraction of a video id from request Uris, its check of
 * channel names against a suffix, its recency test, and its trimming of a cache directory. The
 * directory test builds files of known sizes and ages in a TemporaryFolder.
 */
package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

  /**
   * TemporaryFolder gives each test an empty directory and deletes it afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void secondsToStringShowsHoursOnlyWhenNeeded() {
    // Minutes are not padded and seconds always have two digits. Hours appear only from 3600 on:
    // 3601 gives 1:00:01.
    assertEquals("0:00", Util.secondsToString(0));
    assertEquals("1:05", Util.secondsToString(65));
    assertEquals("59:59", Util.secondsToString(3599));
    assertEquals("1:00:01", Util.secondsToString(3601));
  }

  @Test
  public void videoIdFromRequestUriFindsTheIdOfVideoAndRatingUris() {
    String base = "http://gdata.youtube.com/feeds/api/";
    // The id is the segment after videos/, with or without a trailing ratings, or the segment
    // after uploads/; the query is ignored.
    assertEquals("abc", Util.videoIdFromRequestUri(Uri.parse(base + "videos/abc")));
    assertEquals("abc", Util.videoIdFromRequestUri(Uri.parse(base + "videos/abc/ratings")));
    assertEquals("abc",
        Util.videoIdFromRequestUri(Uri.parse(base + "users/default/uploads/abc?v=2")));
    // A videos feed with no id and a playlist path both give null.
    assertNull(Util.videoIdFromRequestUri(Uri.parse(base + "videos")));
    assertNull(Util.videoIdFromRequestUri(Uri.parse(base + "playlists/p1")));
  }

  @Test
  public void vevoChannelsAndRecentDates() {
    assertTrue(Util.isVevoChannel("SomeArtistVEVO"));
    // The suffix match ignores case, a name that only begins with it does not match, and null
    // gives false.
    assertTrue(Util.isVevoChannel("someartistvevo"));
    assertFalse(Util.isVevoChannel("vevofan"));
    assertFalse(Util.isVevoChannel(null));
    long now = 1700000000000L;
    // One hour before now is recent and three days before is not; the exact cutoff between the two
    // is not tested here.
    assertTrue(Util.isRecent(new Date(now - 3600 * 1000L), now));
    assertFalse(Util.isRecent(new Date(now - 3 * 24 * 3600 * 1000L), now));
    assertFalse(Util.isRecent(null, now));
  }

  @Test
  public void shrinkDirSizeDeletesOldestFilesWithTheSuffixFirst() throws IOException {
    File dir = folder.getRoot();
    File oldest = file(dir, "a.cache", 100, 1000);
    File middle = file(dir, "b.cache", 100, 2000);
    File newest = file(dir, "c.cache", 100, 3000);
    File other = file(dir, "d.txt", 500, 0);
    // The three .cache files hold 300 bytes against a limit of 150. Deleting the oldest leaves
    // 200, still too much, and deleting the middle one leaves 100, which fits. The 500-byte .txt
    // file is never counted, even though it is the oldest.
    Util.shrinkDirSize(dir.getPath(), ".cache", 150);
    assertEquals(Arrays.asList(false, false, true, true),
        Arrays.asList(oldest.exists(), middle.exists(), newest.exists(), other.exists()));
    // The 100 bytes left equal the limit, so nothing more is deleted: a size equal to the limit is
    // allowed.
    Util.shrinkDirSize(dir.getPath(), ".cache", 100);
    assertTrue(newest.exists());
  }

  private static File file(File dir, String name, int size, long modified) throws IOException {
    File file = new File(dir, name);
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[size]);
    out.close();
    // The time is set after the stream is closed, since writing to the file changes its
    // modification time.
    file.setLastModified(modified);
    return file;
  }
}
