/*
 * Builds a seek map from an MP4 stream. getOffsetMap walks the top-level boxes until it reaches
 * moov, reads that whole box into memory, and parseMoov picks one track from it. parseContainer
 * descends through mdia, minf and stbl to collect the track's timescale, handler type and sample
 * tables. offsets then walks chunks and samples together to turn those tables into
 * second-to-offset entries. children, type and slice are the box-walking helpers, and every buffer
 * they return is a view over the same moov array.
 */
package com.google.android.youtube.core.player.mp4;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads the sample tables of an MP4/3GP file whose moov box comes before its media data.
 */
public final class Mp4Util {

  private Mp4Util() {
  }

  /**
   * Maps each whole second of the video track (or of the first track, when none is video) to the
   * file offset of the first sample that starts in it. Throws IOException while the moov box is
   * not complete in the stream, or when the media data comes before it.
   */
  public static SortedMap<Integer, Integer> getOffsetMap(InputStream stream) throws IOException {
    DataInputStream in = new DataInputStream(stream);
    while (true) {
      // A box size is unsigned 32-bit. A value of 1 means a 64-bit size follows the type, and 0
      // means the box runs to the end of the file.
      long size = in.readInt() & 0xffffffffL;
      String type = readType(in);
      long header = 8;
      if (size == 1) {
        size = in.readLong();
        header = 16;
      }
      if ("moov".equals(type)) {
        // Guards the int cast below. For example, a size of 8 with an 8-byte header gives an empty
        // payload, and anything under the header size is rejected.
        if (size < header || size - header > Integer.MAX_VALUE) {
          throw new IOException("bad moov size " + size);
        }
        byte[] moov = new byte[(int) (size - header)];
        in.readFully(moov);
        return parseMoov(ByteBuffer.wrap(moov));
      }
      // A box of size 0 extends to the end of the stream, so no moov can follow it.
      if ("mdat".equals(type) || size == 0) {
        throw new IOException("no moov before " + type);
      }
      long skip = size - header;
      // skip may return 0 without being at the end. A single read tells the two cases apart and
      // consumes one byte when data remains.
      while (skip > 0) {
        long skipped = in.skip(skip);
        if (skipped <= 0) {
          if (in.read() < 0) {
            throw new EOFException();
          }
          skipped = 1;
        }
        skip -= skipped;
      }
    }
  }

  private static String readType(DataInputStream in) throws IOException {
    byte[] type = new byte[4];
    in.readFully(type);
    // ISO-8859-1 maps each byte to one char, so four-character types compare exactly.
    return new String(type, "ISO-8859-1");
  }

  private static final class Track {
    long timescale;
    boolean video;
    ByteBuffer stts;
    ByteBuffer stsc;
    ByteBuffer stsz;
    ByteBuffer stco;
    boolean co64;
  }

  private static SortedMap<Integer, Integer> parseMoov(ByteBuffer moov) throws IOException {
    Track chosen = null;
    for (ByteBuffer child : children(moov)) {
      if (!"trak".equals(type(child))) {
        continue;
      }
      Track track = new Track();
      parseContainer(child.slice(), track);
      if (track.stsz == null || track.stco == null || track.stsc == null || track.stts == null
          || track.timescale <= 0) {
        continue;
      }
      // The first complete track wins unless a later one is video and the chosen one is not. Among
      // several video tracks, the first is kept.
      if (chosen == null || (track.video && !chosen.video)) {
        chosen = track;
      }
    }
    if (chosen == null) {
      throw new IOException("no complete track in moov");
    }
    return offsets(chosen);
  }

  private static void parseContainer(ByteBuffer box, Track track) {
    for (ByteBuffer child : children(box)) {
      String type = type(child);
      ByteBuffer payload = child.slice();
      if ("mdia".equals(type) || "minf".equals(type) || "stbl".equals(type)) {
        parseContainer(payload, track);
      } else if ("mdhd".equals(type)) {
        // mdhd starts with a version byte and flags. Version 1 uses 64-bit creation and
        // modification times, which moves timescale from byte 12 to byte 20.
        int version = payload.get(0);
        track.timescale = payload.getInt(version == 1 ? 20 : 12) & 0xffffffffL;
      } else if ("hdlr".equals(type)) {
        // The hdlr payload has 4 bytes of version and flags and 4 reserved bytes, then the handler
        // type at byte 8.
        track.video = "vide".equals(type(slice(payload, 8, 4)));
      } else if ("stts".equals(type)) {
        track.stts = payload;
      } else if ("stsc".equals(type)) {
        track.stsc = payload;
      } else if ("stsz".equals(type)) {
        track.stsz = payload;
      } else if ("stco".equals(type) || "co64".equals(type)) {
        track.stco = payload;
        // co64 entries are 8-byte offsets instead of 4, and offsets() reads them with getLong.
        track.co64 = "co64".equals(type);
      }
    }
  }

  private static SortedMap<Integer, Integer> offsets(Track track) {
    ByteBuffer stsz = track.stsz;
    // In stsz, byte 4 holds one size shared by all samples, or 0 when sizes are listed one per
    // sample from byte 12. Byte 8 is the sample count. In stco, stsc and stts, byte 4 is the entry
    // count.
    int fixedSize = stsz.getInt(4);
    int sampleCount = stsz.getInt(8);
    int chunkCount = track.stco.getInt(4);
    ByteBuffer stsc = track.stsc;
    int stscCount = stsc.getInt(4);
    ByteBuffer stts = track.stts;
    int sttsCount = stts.getInt(4);

    SortedMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
    int sample = 0;
    long time = 0;
    int sttsEntry = 0;
    int sttsLeft = sttsCount > 0 ? stts.getInt(8) : 0;
    int stscEntry = 0;
    for (int chunk = 1; chunk <= chunkCount && sample < sampleCount; chunk++) {
      // stsc entries are 12 bytes: first chunk (1-based), samples per chunk, description index.
      // Advance while the next run begins at or before this chunk. For example, entries (1,4) and
      // (3,2) give 4 samples in each of chunks 1 and 2, then 2 samples per chunk from chunk 3 on.
      while (stscEntry + 1 < stscCount && stsc.getInt(8 + (stscEntry + 1) * 12) <= chunk) {
        stscEntry++;
      }
      int samplesInChunk = stsc.getInt(8 + stscEntry * 12 + 4);
      long offset = track.co64 ? track.stco.getLong(8 + (chunk - 1) * 8)
          : track.stco.getInt(8 + (chunk - 1) * 4) & 0xffffffffL;
      for (int i = 0; i < samplesInChunk && sample < sampleCount; i++, sample++) {
        // The sample's start time is in timescale units. For example, time 90000 at timescale
        // 30000 is second 3. Only the first sample that starts in each second is kept.
        Integer second = (int) (time / track.timescale);
        if (!map.containsKey(second)) {
          map.put(second, (int) offset);
        }
        // Samples in a chunk are contiguous, so the next sample starts right after this one's
        // size.
        offset += fixedSize != 0 ? fixedSize : stsz.getInt(12 + sample * 4) & 0xffffffffL;
        // stts entries are 8 bytes: sample count, then duration. Once the current run's count is
        // used up, move to the next run, skipping any with count 0.
        while (sttsLeft == 0 && sttsEntry + 1 < sttsCount) {
          sttsEntry++;
          sttsLeft = stts.getInt(8 + sttsEntry * 8);
        }
        // Adds this sample's duration, so time becomes the next sample's start.
        time += stts.getInt(8 + sttsEntry * 8 + 4) & 0xffffffffL;
        sttsLeft--;
      }
    }
    return map;
  }

  /**
   * The boxes directly inside {@code box}, each positioned at its type (the payload follows); a
   * box whose size does not fit ends the list.
   */
  private static List<ByteBuffer> children(ByteBuffer box) {
    List<ByteBuffer> found = new ArrayList<ByteBuffer>();
    while (box.remaining() >= 8) {
      int start = box.position();
      long size = box.getInt() & 0xffffffffL;
      if (size < 8 || start + size > box.limit()) {
        break;
      }
      // The child spans the whole box, header included. Position 4 lets type() read the type and
      // then leaves the following slice() at the payload. This also advances the box's own
      // position, so a buffer can be walked only once.
      ByteBuffer child = slice(box, start, (int) size);
      child.position(4);
      found.add(child);
      box.position(start + (int) size);
    }
    return found;
  }

  /**
   * Advances the buffer's position past the four bytes. Callers rely on that, so their next
   * slice() begins at the payload.
   */
  private static String type(ByteBuffer box) {
    char[] type = new char[4];
    for (int i = 0; i < 4; i++) {
      type[i] = (char) (box.get() & 0xff);
    }
    return new String(type);
  }

  /**
   * Works on a duplicate so the original buffer's position and limit are untouched. The offset is
   * counted from the buffer's own start, which is 0 for every slice.
   */
  private static ByteBuffer slice(ByteBuffer box, int offset, int length) {
    ByteBuffer copy = box.duplicate();
    copy.position(offset);
    copy.limit(offset + length);
    return copy.slice();
  }
}
