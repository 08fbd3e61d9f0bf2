/*
 * Decorates outgoing HTTP requests with GData headers, reading the device credentials from
 * SharedPreferences on every call. The first call that finds them missing starts one background
 * registration. That registration parses its POST response for a device id and key and commits
 * them to preferences, where the next addHeaders call picks them up. The registering flag keeps at
 * most one registration in flight.
 */
package com.google.android.youtube.core.async;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers the device with the GData service once (the id and key are kept in preferences) and
 * adds the GData headers to each outgoing request: the developer key, the client id, and a device
 * header signing the request URI. While the device is not registered the device header is left
 * out; registration runs on the executor, so no request waits for it.
 */
public class DeviceAuthorizer {

  /** The registration endpoint; redirected like every other address by the UriRewriter. */
  private static final Uri REGISTER_URI = Uri.parse("http://gdata.youtube.com/devices/register");

  private static final String PREF_DEVICE_ID = "device_id";
  private static final String PREF_DEVICE_KEY = "device_key";

  private final HttpClient httpClient;
  private final Executor executor;
  private final SharedPreferences preferences;
  private final UriRewriter uriRewriter;
  /**
   * Set while a registration runs and left set once one succeeds; it is reset only after a
   * failure, so a later request can retry.
   */
  private final AtomicBoolean registering = new AtomicBoolean();
  /**
   * Read on every addHeaders call, so a new key put into the reference takes effect without
   * another setKeys.
   */
  private AtomicReference<String> developerKeyReference;
  private String clientId;

  public DeviceAuthorizer(HttpClient httpClient, Executor executor, SharedPreferences preferences,
      UriRewriter uriRewriter) {
    this.httpClient = httpClient;
    this.executor = executor;
    this.preferences = preferences;
    this.uriRewriter = uriRewriter;
  }

  /** Sets the developer key and client id sent with every GData request. */
  public void setKeys(AtomicReference<String> developerKeyReference, String clientId) {
    this.developerKeyReference = developerKeyReference;
    this.clientId = clientId;
  }

  /** Adds the developer key, client id and (once registered) device headers to the request. */
  public void addHeaders(HttpUriRequest request) {
    String developerKey = developerKeyReference == null ? null : developerKeyReference.get();
    if (developerKey != null) {
      request.setHeader("X-GData-Key", "key=" + developerKey);
    }
    if (clientId != null) {
      request.setHeader("X-GData-Client", clientId);
    }
    // Read fresh each time rather than kept in fields, so credentials committed by the background
    // registration apply to the next request.
    String deviceId = preferences.getString(PREF_DEVICE_ID, null);
    String deviceKey = preferences.getString(PREF_DEVICE_KEY, null);
    if (deviceId == null || deviceKey == null) {
      register();
      return;
    }
    request.setHeader("X-GData-Device",
        "device-id=\"" + deviceId + "\", data=\"" + sign(deviceKey, request.getURI().toString()) + "\"");
  }

  private void register() {
    // Only the caller that flips the flag from false to true schedules work; concurrent callers
    // return at once.
    if (!registering.compareAndSet(false, true)) {
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          HttpResponse response =
              httpClient.execute(new HttpPost(uriRewriter.rewrite(REGISTER_URI).toString()));
          HttpEntity entity = response.getEntity();
          // A missing entity is treated as an empty body, which holds neither line and so counts
          // as a failure.
          String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String deviceId = null;
            String deviceKey = null;
            // Lines are matched by prefix and the rest is trimmed, so a trailing carriage return
            // is not stored; if a prefix repeats, the last line wins.
            for (String line : body.split("\n")) {
              if (line.startsWith("DeviceId=")) {
                deviceId = line.substring("DeviceId=".length()).trim();
              } else if (line.startsWith("DeviceKey=")) {
                deviceKey = line.substring("DeviceKey=".length()).trim();
              }
            }
            // Both values are needed; a 200 answer carrying only one falls through to the flag
            // reset.
            if (deviceId != null && deviceKey != null) {
              preferences.edit().putString(PREF_DEVICE_ID, deviceId)
                  .putString(PREF_DEVICE_KEY, deviceKey).commit();
              // Returning here skips the reset, so this instance never registers again.
              return;
            }
          }
        } catch (Exception e) {
          // Not registered; a later request tries again.
        }
        registering.set(false);
      }
    });
  }

  /**
   * HMAC-SHA1 over the full request URI string, keyed with the Base64-decoded device key, then
   * Base64 encoded without line breaks. Any failure, such as a stored key that is not valid
   * Base64, surfaces from addHeaders as an IllegalStateException.
   */
  private static String sign(String deviceKey, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(Base64.decode(deviceKey, Base64.DEFAULT), "HmacSHA1"));
      return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
