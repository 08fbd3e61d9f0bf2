/*
 * Robolectric tests of GDataRequestConverter, which turns GDataRequests into Apache HTTP requests.
 * setUp points gdata.youtube.com at a loopback address through a rewrite system property, stores a
 * device id and key in shared preferences, and gives a DeviceAuthorizer a developer key and client
 * id. tearDown clears the property. The tests check the method, the target URI, the GData headers,
 * the Authorization header on authenticated requests, and the body of POST versus DELETE.
 */
package com.google.android.youtube.core.converter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GDataRequestConverterTest {

  private static final String PROPERTY = "rewrite.gdata.youtube.com";

  private final UserAuth auth = new UserAuth("me@example.com", "token1");
  private DeviceAuthorizer deviceAuthorizer;
  private UriRewriter rewriter;

  @Before
  public void setUp() {
    // Only converted requests are inspected and none is sent, so nothing needs to listen at this
    // address.
    System.setProperty(PROPERTY, "http://127.0.0.1:9/gdata.youtube.com");
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    // commit writes synchronously, so the values are in place before the authorizer is built from
    // these preferences; "dev1" reappears in the X-GData-Device header.
    prefs.edit().putString("device_id", "dev1").putString("device_key", "a2V5").commit();
    rewriter = new UriRewriter(context.getContentResolver());
    deviceAuthorizer = new DeviceAuthorizer(null, null, prefs, rewriter);
    // The developer key becomes the X-GData-Key header as key=devkey, and client1 becomes
    // X-GData-Client.
    deviceAuthorizer.setKeys(new AtomicReference<String>("devkey"), "client1");
  }

  @After
  public void tearDown() {
    // Clears the property so later tests see unrewritten addresses.
    System.clearProperty(PROPERTY);
  }

  @Test
  public void getGoesToTheRewrittenAddressWithGDataHeaders() throws Exception {
    HttpUriRequest get = new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer, rewriter)
        .convertRequest(GDataRequests.getVideoRequest("abc"));
    assertEquals("GET", get.getMethod());
    assertEquals("http://127.0.0.1:9/gdata.youtube.com/feeds/api/videos/abc",
        get.getURI().toString());
    // GData-Version 2 and the key, client and device headers are present even on a request without
    // user auth.
    assertEquals("2", get.getFirstHeader("GData-Version").getValue());
    assertEquals("key=devkey", get.getFirstHeader("X-GData-Key").getValue());
    assertEquals("client1", get.getFirstHeader("X-GData-Client").getValue());
    assertTrue(get.getFirstHeader("X-GData-Device").getValue().startsWith("device-id=\"dev1\""));
    // Without a UserAuth, no Authorization header is added.
    assertNull("public request", get.getFirstHeader("Authorization"));

    // Once the property is cleared, the address is left as the real gdata.youtube.com one.
    System.clearProperty(PROPERTY);
    HttpUriRequest direct = new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer, rewriter)
        .convertRequest(GDataRequests.getMyFavoritesRequest(auth));
    assertEquals("http://gdata.youtube.com/feeds/api/users/default/favorites",
        direct.getURI().toString());
    // The user's token is sent as a GoogleLogin Authorization header.
    assertEquals("GoogleLogin auth=token1", direct.getFirstHeader("Authorization").getValue());
  }

  @Test
  public void postCarriesTheAtomBodyAndDeleteNone() throws Exception {
    Uri comments = Uri.parse("http://gdata.youtube.com/feeds/api/videos/abc/comments");
    // The content type argument becomes the entity's type, with "; charset=UTF-8" appended.
    HttpUriRequest post = new GDataRequestConverter(HttpMethod.POST, "application/atom+xml",
        deviceAuthorizer, rewriter)
        .convertRequest(GDataRequests.getAddCommentRequest(comments, auth, "a < b"));
    assertEquals("POST", post.getMethod());
    assertEquals("http://127.0.0.1:9/gdata.youtube.com/feeds/api/videos/abc/comments",
        post.getURI().toString());
    assertEquals("GoogleLogin auth=token1", post.getFirstHeader("Authorization").getValue());
    HttpEntity entity = ((HttpEntityEnclosingRequest) post).getEntity();
    assertEquals("application/atom+xml; charset=UTF-8", entity.getContentType().getValue());
    // The comment text is XML-escaped in the Atom body, so "<" appears as &lt;.
    assertTrue(EntityUtils.toString(entity).contains("a &lt; b"));

    HttpUriRequest delete = new GDataRequestConverter(HttpMethod.DELETE, "application/atom+xml",
        deviceAuthorizer, rewriter).convertRequest(GDataRequests.getDeletePlaylistRequest(
            Uri.parse("http://gdata.youtube.com/feeds/api/users/default/playlists/PL1"), auth));
    assertEquals("DELETE", delete.getMethod());
    // DELETE carries no entity, so the request is not entity-enclosing even though a content type
    // was given.
    assertFalse(delete instanceof HttpEntityEnclosingRequest);
    assertEquals("GoogleLogin auth=token1", delete.getFirstHeader("Authorization").getValue());
  }
}
