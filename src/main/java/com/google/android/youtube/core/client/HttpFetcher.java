/*
 * Performs one blocking HTTP exchange per call with HttpURLConnection. get and post both go
 * through fetch, which rewrites the uri, writes a body when there is one, checks the status and
 * reads the whole answer into memory. Calls block the calling thread, so the clients run them on
 * their executors.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the stats, subtitles, ads and music clients. The address goes through the
 * UriRewriter first.
 */
final class HttpFetcher {

  private final UriRewriter uriRewriter;

  HttpFetcher(UriRewriter uriRewriter) {
    this.uriRewriter = uriRewriter;
  }

  /** GETs the uri and returns the body; a status other than 2xx throws HttpResponseException. */
  byte[] get(Uri uri) throws IOException {
    return fetch(uri, null, null);
  }

  /** POSTs the body as {@code contentType} and returns the answer's body, as {@link #get}. */
  byte[] post(Uri uri, String contentType, byte[] body) throws IOException {
    return fetch(uri, contentType, body);
  }

  private byte[] fetch(Uri uri, String contentType, byte[] body) throws IOException {
    // The rewritten uri is the one requested and the one named in the status error.
    Uri target = uriRewriter.rewrite(uri);
    HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
    try {
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        // Fixed-length streaming sends the known length as Content-Length instead of buffering the
        // body first.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
          out.write(body);
        } finally {
          out.close();
        }
      }
      int status = connection.getResponseCode();
      // Integer division keeps 200–299: 204 / 100 is 2 and passes, 304 / 100 is 3 and throws with
      // the status.
      if (status / 100 != 2) {
        throw new HttpResponseException(status, "HTTP " + status + " for " + target);
      }
      InputStream in = connection.getInputStream();
      try {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
          answer.write(buffer, 0, read);
        }
        return answer.toByteArray();
      } finally {
        in.close();
      }
    } finally {
      // Runs on every path, including a failed status check or a failed read, so the connection is
      // always released.
      connection.disconnect();
    }
  }
}
