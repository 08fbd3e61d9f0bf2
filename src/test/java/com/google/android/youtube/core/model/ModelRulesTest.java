package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

  @Test
  public void subscriptionsNamingAUserAreUserRelated() {
    for (Subscription.Type type : Subscription.Type.values()) {
      boolean expected = type == Subscription.Type.CHANNEL || type == Subscription.Type.FAVORITES
          || type == Subscription.Type.USER;
      assertEquals(type.toString(), expected,
          new Subscription.Builder().type(type).build().isUserRelated());
    }
  }

  @Test
  public void videoActionsTargetVideosOthersTargetChannels() {
    for (Event.Action action : Event.Action.values()) {
      Event event = new Event.Builder().action(action).build();
      assertEquals(action.toString(), action.name().startsWith("VIDEO_"), event.targetIsVideo());
      assertEquals(!event.targetIsVideo(), event.targetIsChannel());
    }
  }

  @Test
  public void userAuthIsEqualByAccountAndToken() {
    assertEquals(new UserAuth("a@example.com", "t1"), new UserAuth("a@example.com", "t1"));
    assertEquals(new UserAuth("a@example.com", "t1").hashCode(),
        new UserAuth("a@example.com", "t1").hashCode());
    assertNotEquals(new UserAuth("a@example.com", "t1"), new UserAuth("a@example.com", "t2"));
    assertFalse(new UserAuth("a@example.com", "secret").toString().contains("secret"));
  }

  @Test
  public void legalAgeAndUpcomingEvents() {
    assertFalse(new UserProfile.Builder().build().hasLegalAge());
    assertFalse(new UserProfile.Builder().age(17).build().hasLegalAge());
    assertTrue(new UserProfile.Builder().age(18).build().hasLegalAge());

    LiveEvent.Builder event = new LiveEvent.Builder().start(new Date(0));
    assertTrue(event.status(LiveEvent.Status.PENDING).build().isUpcoming());
    assertFalse(event.status(LiveEvent.Status.ACTIVE).build().isUpcoming());
  }

  @Test
  public void brandingSurvivesSerialization() throws Exception {
    Branding branding = new Branding(Uri.parse("http://img.example/banner.jpg"), null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(branding);
    out.close();
    Branding copy = (Branding) new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(branding.bannerUri, copy.bannerUri);
    assertEquals(null, copy.bannerTargetUri);
  }
}
