/*
 * Tests ExternalIntents.parseYouTubeWatchUri on the forms a watch link can take, on start-time
 * formats, on parameters that are carried over, and on links it must refuse. It also checks that
 * the upload picker and the video camera are started for a result. Finally it checks that
 * onActivityResult starts nothing for a foreign request code, a cancel, or a result with no Uri.
 */
package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalIntentsTest {

  /**
   * A null from the parser is returned unchanged, so assertNull can test it directly.
   */
  private static WatchUri parse(String link) {
    return ExternalIntents.parseYouTubeWatchUri(Uri.parse(link));
  }

  @Test
  public void watchLinkFormsGiveTheVideoId() {
    // The id comes from the v parameter (which need not come first), from the segment after /v/ or
    // /embed/, or from the short host's only path segment.
    assertEquals("abc123", parse("http://www.youtube.com/watch?v=abc123").videoId);
    assertEquals("abc123", parse("https://m.youtube.com/watch?feature=x&v=abc123").videoId);
    assertEquals("abc123", parse("http://youtube.com/v/abc123").videoId);
    assertEquals("abc123", parse("http://www.youtube.com/embed/abc123").videoId);
    assertEquals("abc123", parse("https://youtu.be/abc123").videoId);
  }

  @Test
  public void startTimeIsReadInMilliseconds() {
    assertEquals(0, parse("http://www.youtube.com/watch?v=a").position);
    // t is read as plain seconds or as h/m/s parts. 90 and 1m30s both give 90 s = 90000 ms, 1h2m3s
    // gives 3600+120+3 = 3723 s = 3723000 ms, and an unreadable value falls back to 0.
    assertEquals(90000, parse("http://www.youtube.com/watch?v=a&t=90").position);
    assertEquals(90000, parse("http://www.youtube.com/watch?v=a&t=1m30s").position);
    assertEquals(3723000, parse("https://youtu.be/a?t=1h2m3s").position);
    assertEquals(0, parse("http://www.youtube.com/watch?v=a&t=soon").position);
  }

  @Test
  public void otherParametersStayEncoded() {
    // When only v, feature and t are present, params is null: these three are not carried over.
    assertNull(parse("http://www.youtube.com/watch?v=a&feature=b&t=5").params);
    // The remaining parameters keep their order and their percent-encoding, with v taken out from
    // between them.
    assertEquals("x=1&y=a%20b",
        parse("http://www.youtube.com/watch?x=1&v=a&y=a%20b").params);
  }

  @Test
  public void nonWatchLinksGiveNull() {
    // A watch path without v, a playlist path, another host, a non-http scheme and an opaque
    // mailto link all give null.
    assertNull(parse("http://www.youtube.com/watch"));
    assertNull(parse("http://www.youtube.com/playlist?list=PL1"));
    assertNull(parse("http://www.example.com/watch?v=abc"));
    assertNull(parse("ftp://www.youtube.com/watch?v=abc"));
    assertNull(parse("mailto:someone@example.com"));
  }

  @Test
  public void uploadPickerAndCameraAreStartedForResultAndAnsweredHere() {
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    ShadowActivity shadow = shadowOf(activity);

    // getNextStartedActivityForResult removes each recorded launch as it reads it, so the picker
    // and the camera intents are read in the order they were started.
    ExternalIntents.startVideoPickerForUpload(activity);
    ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    assertEquals("video/*", picker.intent.getType());

    ExternalIntents.startVideoRecordActivity(activity);
    ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

    // The record is cleared so that the final null check sees only what the three results start.
    shadow.clearNextStartedActivities();
    // A result of another request, a cancel or a missing Uri starts nothing.
    ExternalIntents.onActivityResult(activity, 1, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/1")));
    // The picker's own request code, but with RESULT_CANCELED and no data.
    ExternalIntents.onActivityResult(activity, picker.requestCode, Activity.RESULT_CANCELED, null);
    // The camera's request code with RESULT_OK, but an intent that carries no Uri.
    ExternalIntents.onActivityResult(activity, camera.requestCode, Activity.RESULT_OK, new Intent());
    assertNull(shadow.getNextStartedActivity());
  }
}
