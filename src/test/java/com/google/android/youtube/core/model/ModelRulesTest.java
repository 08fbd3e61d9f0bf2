package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

  @Test
  public void userAuthIsEqualByAccountAndToken() {
    assertEquals(new UserAuth("a@example.com", "t1"), new UserAuth("a@example.com", "t1"));
    assertEquals(new UserAuth("a@example.com", "t1").hashCode(),
        new UserAuth("a@example.com", "t1").hashCode());
    assertNotEquals(new UserAuth("a@example.com", "t1"), new UserAuth("a@example.com", "t2"));
    assertFalse(new UserAuth("a@example.com", "secret").toString().contains("secret"));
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
