package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriRewriterTest {

  private final UriRewriter rewriter = new UriRewriter(null);

  @After
  public void clearProperty() {
    System.clearProperty("rewrite.img.example.com");
  }

  @Test
  public void setHostGoesToTheBaseWithPathAndQuery() {
    System.setProperty("rewrite.img.example.com", "http://127.0.0.1:8080/img.example.com");
    assertEquals("http://127.0.0.1:8080/img.example.com/vi/a%20b/0.jpg?x=1&y=2",
        rewriter.rewrite(Uri.parse("https://img.example.com/vi/a%20b/0.jpg?x=1&y=2")).toString());
    assertEquals("http://127.0.0.1:8080/img.example.com/s",
        rewriter.rewrite(Uri.parse("http://img.example.com/s")).toString());
  }

  @Test
  public void otherHostsAndUnsetPropertyStayUnchanged() {
    Uri uri = Uri.parse("http://img.example.com/vi/a/0.jpg");
    assertSame(uri, rewriter.rewrite(uri));
    System.setProperty("rewrite.img.example.com", "http://127.0.0.1:1/img.example.com");
    Uri other = Uri.parse("http://other.example.com/x");
    assertSame(other, rewriter.rewrite(other));
  }
}
