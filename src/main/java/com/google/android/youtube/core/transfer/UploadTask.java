/*
 * Runs one upload on a worker thread, while cancel may come from another thread. run calls upload,
 * which reports the size and waits for the signed-in user's token. It then opens the rewritten
 * destination URL, streams the file in chunks and parses the reply, checking the cancel flag
 * between steps. Every failure becomes a TransferException whose flag tells whether retrying is
 * pointless. run turns the outcome into one completed, canceled or error call to the listener.
 */
package com.google.android.youtube.core.transfer;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.VideoResponseConverter;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one file to its upload destination with a PUT, signed in as the transfer's account, and
 * turns the answer (the new video's entry) into the "video" output extra. Size comes first, then
 * progress every chunk. A cancel ends the run with onCanceled unless the server already took the
 * whole file.
 */
final class UploadTask implements TransferTask {

  /**
   * Read size and progress step: a 200 KiB file typically reports 65536, 131072, 196608 and then
   * 204800 bytes sent.
   */
  private static final int CHUNK = 64 * 1024;

  private final String filePath;
  private final String networkUri;
  private final String account;
  private final UserAuthorizer userAuthorizer;
  private final UriRewriter uriRewriter;
  private final Listener listener;

  /**
   * Volatile because cancel runs on another thread than run.
   */
  private volatile boolean canceled;
  private volatile HttpURLConnection connection;

  UploadTask(String filePath, String networkUri, String account, UserAuthorizer userAuthorizer,
      UriRewriter uriRewriter, Listener listener) {
    this.filePath = filePath;
    this.networkUri = networkUri;
    this.account = account;
    this.userAuthorizer = userAuthorizer;
    this.uriRewriter = uriRewriter;
    this.listener = listener;
  }

  @Override
  public void cancel() {
    canceled = true;
    HttpURLConnection c = connection;
    if (c != null) {
      // Disconnecting makes a blocked write or read fail with an IOException, so upload stops
      // without waiting for its next check.
      c.disconnect();
    }
  }

  @Override
  public void run() {
    try {
      Video video = upload();
      Bundle extras = new Bundle();
      extras.putSerializable("video", video);
      listener.onCompleted(filePath, extras);
    } catch (TransferException e) {
      // Any failure after a cancel, whether from checkCanceled or from the cut connection, is
      // reported as a cancel, not an error.
      if (canceled) {
        listener.onCanceled(filePath);
      } else {
        L.w("upload failed " + filePath + ": " + e.getMessage());
        listener.onError(filePath, e);
      }
    } finally {
      // Cleared so that a cancel arriving after the run finds no connection to disconnect.
      connection = null;
    }
  }

  private Video upload() throws TransferException {
    File file = new File(filePath);
    if (!file.isFile()) {
      // A missing file can't be fixed by retrying, so this failure is final.
      throw new TransferException("no file " + filePath, true);
    }
    long size = file.length();
    listener.onSize(filePath, size);
    // The size is already reported; getting the token may block until the authorizer answers or
    // the task is canceled.
    String token = getAuthToken();
    checkCanceled();
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      HttpURLConnection c = (HttpURLConnection) new URL(
          uriRewriter.rewrite(Uri.parse(networkUri)).toString()).openConnection();
      // Published before the next check so that a cancel from now on can disconnect it.
      connection = c;
      checkCanceled();
      c.setRequestMethod("PUT");
      c.setDoOutput(true);
      // The body is streamed with a fixed length instead of being buffered in memory, so exactly
      // size bytes must be written.
      c.setFixedLengthStreamingMode(size);
      c.setRequestProperty("Authorization", "GoogleLogin auth=" + token);
      c.setRequestProperty("GData-Version", "2");
      c.setRequestProperty("Content-Type", "application/octet-stream");
      c.setRequestProperty("Slug", file.getName());
      OutputStream out = c.getOutputStream();
      byte[] buffer = new byte[CHUNK];
      long sent = 0;
      int read;
      while ((read = in.read(buffer)) != -1) {
        // Checked before each chunk, so a cancel costs at most one more chunk.
        checkCanceled();
        out.write(buffer, 0, read);
        sent += read;
        listener.onProgress(filePath, sent);
      }
      out.close();
      int code = c.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
        // A rejected request fails for good; an expired token, a timeout or a server error is
        // worth another try.
        boolean fatal = code >= 400 && code < 500 && code != HttpURLConnection.HTTP_UNAUTHORIZED
            && code != HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        // For example 403 is final, while 401, 408 and 500 are retried.
        throw new TransferException("upload answered " + code, fatal);
      }
      BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, null);
      // The reply is wrapped as an HttpClient response so the video converter can parse the
      // returned entry; -1 means the length is unknown.
      response.setEntity(new InputStreamEntity(c.getInputStream(), -1));
      return new VideoResponseConverter(new XmlParser(), false).convertResponse(response);
    } catch (ConverterException e) {
      // An unparseable answer is final; an IOException, including one caused by cancel, can be
      // retried.
      throw new TransferException("bad upload answer", e, true);
    } catch (IOException e) {
      throw new TransferException("upload interrupted", e, false);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // nothing left to do
        }
      }
      // The connection is disconnected whether the upload worked or failed.
      HttpURLConnection c = connection;
      if (c != null) {
        c.disconnect();
      }
    }
  }

  private void checkCanceled() throws TransferException {
    if (canceled) {
      throw new TransferException("canceled", false);
    }
  }

  /**
   * The token of the signed-in user; another or no signed-in user is an error worth retrying.
   */
  private String getAuthToken() throws TransferException {
    // peek may answer on another thread, so the answer travels back through a one-element array
    // and a latch.
    final UserAuth[] result = new UserAuth[1];
    final CountDownLatch done = new CountDownLatch(1);
    userAuthorizer.peek(new UserAuthorizer.Authenticatee() {
      @Override
      public void onAuthenticated(UserAuth userAuth) {
        result[0] = userAuth;
        done.countDown();
      }

      @Override
      public void onNotAuthenticated() {
        done.countDown();
      }

      @Override
      public void onAuthenticationError(Exception e) {
        done.countDown();
      }
    });
    try {
      // Waits in 100 ms steps so that a cancel is noticed while the authorizer is slow.
      while (!done.await(100, TimeUnit.MILLISECONDS)) {
        checkCanceled();
      }
    } catch (InterruptedException e) {
      throw new TransferException("interrupted", e, false);
    }
    // No user, a sign-in error and a different account all fail as retryable, e.g. when someone
    // else signed in after the upload was queued.
    if (result[0] == null || !result[0].account.equals(account)) {
      throw new TransferException("not signed in as " + account, false);
    }
    return result[0].authToken;
  }
}
