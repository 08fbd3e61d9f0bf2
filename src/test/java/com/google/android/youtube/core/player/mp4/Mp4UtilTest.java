/*
 * Checks Mp4Util.getOffsetMap against the stored ad file and two malformed inputs. Each whole
 * second should map to the byte offset of the first sample at or after it. A buffer that ends
 * inside moov, or one whose mdat comes before moov, should raise an IOException.
 */
package com.google.android.youtube.core.player.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

/** The stored ad media file has 8 samples of 0.5 s and 100 bytes, in chunks at 506 and 906. */
public class Mp4UtilTest {

  private static byte[] media() throws IOException {
    // The path is relative, so the test must run from the directory that contains stubs/.
    return Files.readAllBytes(Paths.get("stubs/data/pubads.g.doubleclick.net/media/ad1.mp4"));
  }

  @Test
  public void mapsWholeSecondsToTheOffsetOfTheirFirstSample() throws IOException {
    // Each chunk holds four 100-byte samples of 0.5 s. Second 1 starts at sample 2, which is 506 +
    // 200 = 706. Second 2 starts at sample 4, the second chunk at 906. Second 3 is 906 + 200 =
    // 1106. The file ends at 906 + 400 = 1306.
    SortedMap<Integer, Integer> expected = new TreeMap<Integer, Integer>();
    expected.put(0, 506);
    expected.put(1, 706);
    expected.put(2, 906);
    expected.put(3, 1106);
    assertEquals(expected, Mp4Util.getOffsetMap(new ByteArrayInputStream(media())));
  }

  @Test
  public void incompleteMoovThrows() throws IOException {
    // The buffer so far ends inside the moov box; the caller retries after more bytes.
    byte[] part = Arrays.copyOf(media(), 300);
    try {
      // Only 300 bytes are given, which is short of the data the sample table needs.
      Mp4Util.getOffsetMap(new ByteArrayInputStream(part));
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void mediaDataBeforeMoovThrows() throws IOException {
    // Two empty 8-byte boxes with mdat first; this ordering must be refused even though a moov box
    // follows.
    byte[] mdatFirst = {0, 0, 0, 8, 'm', 'd', 'a', 't', 0, 0, 0, 8, 'm', 'o', 'o', 'v'};
    try {
      Mp4Util.getOffsetMap(new ByteArrayInputStream(mdatFirst));
      fail();
    } catch (IOException expected) {
    }
  }
}
