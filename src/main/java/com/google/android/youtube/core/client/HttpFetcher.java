package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the stats, subtitles and ads clients. The address goes through the
 * UriRewriter first.
 */
final class HttpFetcher {

  private final UriRewriter uriRewriter;

  HttpFetcher(UriRewriter uriRewriter) {
    this.uriRewriter = uriRewriter;
  }

  /** Returns the body; a status other than 2xx throws HttpResponseException. */
  byte[] get(Uri uri) throws IOException {
    Uri target = uriRewriter.rewrite(uri);
    HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
    try {
      int status = connection.getResponseCode();
      if (status / 100 != 2) {
        throw new HttpResponseException(status, "HTTP " + status + " for " + target);
      }
      InputStream in = connection.getInputStream();
      try {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
          body.write(buffer, 0, read);
        }
        return body.toByteArray();
      } finally {
        in.close();
      }
    } finally {
      connection.disconnect();
    }
  }
}
