/*
 * run makes one HTTP GET and reports the resource size. It then copies the body into a
 * RandomAccessFile at the matching file position, reports progress once per segment, and ends with
 * one of onCompleted, onCanceled or onError. cancel may be called from another thread. The copy
 * loop checks the flag before each read, and an IOException after cancellation is reported as a
 * cancel.
 */
package com.google.android.youtube.core.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource, or the part of it from an offset, into a file. The bytes are written in
 * place at their offset in the resource, so several tasks can fill one sparse buffer file.
 * Reports the size of the whole resource first, then the offset of the last byte written after
 * each segment.
 */
public class DownloadTask implements TransferTask {

  private final String uri;
  private final String filePath;
  private final long startOffset;
  private final long endOffset;
  private final Listener listener;
  private final int segmentSize;
  private final boolean writeInPlace;
  private final boolean useRangeRequest;
  /**
   * volatile so that a cancel() from another thread is seen by the loop in run().
   */
  private volatile boolean canceled;

  /**
   * @param endOffset the offset to stop before, or 0 for the end of the resource
   * @param writeInPlace keep the file's other bytes (false truncates the file first)
   * @param useRangeRequest ask the server for the range only (false reads and skips up to the
   *     start offset)
   */
  public DownloadTask(String uri, String filePath, long startOffset, long endOffset,
      Listener listener, int segmentSize, boolean writeInPlace, boolean useRangeRequest) {
    this.uri = uri;
    this.filePath = filePath;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.listener = listener;
    this.segmentSize = segmentSize;
    this.writeInPlace = writeInPlace;
    this.useRangeRequest = useRangeRequest;
  }

  public void cancel() {
    canceled = true;
  }

  public void run() {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(uri).openConnection();
      if (useRangeRequest) {
        // The range end is inclusive, hence endOffset - 1. For example, 100 and 200 give
        // bytes=100-199, while endOffset 0 gives bytes=100-, meaning the rest.
        connection.setRequestProperty("Range",
            "bytes=" + startOffset + "-" + (endOffset > 0 ? Long.toString(endOffset - 1) : ""));
      }
      int status = connection.getResponseCode();
      if (status / 100 != 2) {
        // A client error will not go away on a retry.
        listener.onError(filePath, new TransferException("HTTP status " + status, status / 100 == 4));
        return;
      }
      long size = connection.getContentLengthLong();
      String contentRange = connection.getHeaderField("Content-Range");
      // Only a 206 with Content-Range is taken to start at startOffset. Otherwise the body is read
      // as starting at byte 0.
      boolean partial = status == HttpURLConnection.HTTP_PARTIAL && contentRange != null;
      if (partial && contentRange.lastIndexOf('/') >= 0) {
        String total = contentRange.substring(contentRange.lastIndexOf('/') + 1).trim();
        // Content-Range ends in /total, for example bytes 100-199/1000. A total of * means unknown
        // and is reported as -1.
        size = "*".equals(total) ? -1 : Long.parseLong(total);
      }
      listener.onSize(filePath, size);

      InputStream in = connection.getInputStream();
      RandomAccessFile file = new RandomAccessFile(filePath, "rw");
      try {
        if (!writeInPlace) {
          file.setLength(0);
        }
        // The resource offset of the next byte read from the stream.
        long position = partial ? startOffset : 0;
        long stop = endOffset > 0 ? endOffset : Long.MAX_VALUE;
        byte[] buffer = new byte[Math.min(8192, segmentSize)];
        // While bytes before startOffset are being skipped, position - lastReported is negative.
        // The read size is then capped only by the buffer.
        long lastReported = startOffset;
        // Writes always begin at startOffset, because bytes before it are skipped rather than
        // written.
        file.seek(startOffset);
        int read;
        // A read never crosses the end of a segment, so progress is reported at each one.
        while (!canceled && position < stop
            && (read = in.read(buffer, 0, (int) Math.min(buffer.length,
                segmentSize - (position - lastReported)))) != -1) {
          int from = 0;
          if (position < startOffset) {
            // The server sent the whole resource: skip what lies before the start offset.
            from = (int) Math.min(read, startOffset - position);
          }
          // Clips the write at stop. For example, position 190, from 0, read 20 and stop 200 give
          // count 10, and the loop then ends.
          int count = (int) Math.min(read - from, stop - (position + from));
          file.write(buffer, from, count);
          position += from + count;
          if (position - lastReported >= segmentSize) {
            lastReported = position;
            // Reports the last byte written, position - 1. For example, startOffset 0 and
            // segmentSize 1000 report 999, then 1999.
            listener.onProgress(filePath, position - 1);
          }
        }
        if (canceled) {
          listener.onCanceled(filePath);
          return;
        }
        // Reports a short final segment that did not reach segmentSize.
        if (position > lastReported) {
          listener.onProgress(filePath, position - 1);
        }
      } finally {
        file.close();
        in.close();
      }
      listener.onCompleted(filePath, null);
    } catch (IOException e) {
      // An IOException after cancel() is reported as a cancel, not as an error.
      if (canceled) {
        listener.onCanceled(filePath);
      } else {
        // IO failures are not fatal, so the transfer may be retried.
        listener.onError(filePath, new TransferException("download failed", e, false));
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
