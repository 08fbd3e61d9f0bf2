/*
 * Builds HttpResponse samples for converter tests. response wraps a body as a 200 OK HTTP/1.1
 * response with UTF-8 bytes, and entry and feed wrap content in an Atom root element that declares
 * the namespaces GData documents use. video produces the content of one video entry. assertFails
 * checks that a converter rejects a response with ConverterException.
 */
package com.google.android.youtube.core.converter.http;

import static org.junit.Assert.fail;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.ResponseConverter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.nio.charset.StandardCharsets;

/**
 * Test samples: wraps Atom bodies with the GData namespaces into HTTP responses; and the check
 * that a converter refuses a response.
 */
final class Atom {

  /**
   * Begins with a space so it can follow the element name directly, as in "<entry" + NS + ">".
   */
  static final String NS = " xmlns='http://www.w3.org/2005/Atom'"
      + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
      + " xmlns:media='http://search.yahoo.com/mrss/'"
      + " xmlns:yt='http://gdata.youtube.com/schemas/2007'"
      + " xmlns:gd='http://schemas.google.com/g/2005'"
      + " xmlns:app='http://www.w3.org/2007/app'";

  static final String API = "http://gdata.youtube.com/feeds/api/";

  /**
   * Private, because the class only holds static helpers.
   */
  private Atom() {
  }

  static HttpResponse response(String body) {
    BasicHttpResponse response =
        new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
    // Only an entity is set and no headers; callers such as the upload destination test add
    // headers themselves.
    response.setEntity(new ByteArrayEntity(body.getBytes(StandardCharsets.UTF_8)));
    return response;
  }

  static HttpResponse entry(String content) {
    return response("<entry" + NS + ">" + content + "</entry>");
  }

  static HttpResponse feed(String content) {
    return response("<feed" + NS + ">" + content + "</feed>");
  }

  static void assertFails(ResponseConverter<HttpResponse, ?> converter, HttpResponse response)
      throws Exception {
    // Any exception other than ConverterException propagates and fails the test, and a normal
    // return reaches fail().
    try {
      converter.convertResponse(response);
      fail();
    } catch (ConverterException expected) {
    }
  }

  /** A video entry's content; extra goes inside the entry. */
  static String video(String id, String extra) {
    // The id is reused in the title, author, video id and media URL, so a test can match the
    // parsed video by id; the duration is always 61 seconds.
    return "<title>entry " + id + "</title><published>2012-01-15T10:20:30.500Z</published>"
        + "<author><name>owner" + id + "</name></author>"
        + "<media:group><yt:videoid>" + id + "</yt:videoid><media:title>Title " + id
        + "</media:title><yt:duration seconds='61'/>"
        + "<media:content url='http://v.example/" + id + "?itag=18' type='video/mp4'"
        + " width='480' height='360'/></media:group>" + extra;
  }
}
