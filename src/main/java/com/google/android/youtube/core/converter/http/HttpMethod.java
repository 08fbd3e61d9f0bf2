/*
 * Maps each HTTP verb that GDataRequestConverter uses to the matching Apache HttpClient request
 * class, built for the already rewritten URI.
 */
package com.google.android.youtube.core.converter.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.URI;

/** The HTTP methods the GData requests use; each creates its matching request. */
public enum HttpMethod {
  GET, POST, PUT, DELETE;

  HttpUriRequest createHttpRequest(URI uri) {
    switch (this) {
      case POST:
        return new HttpPost(uri);
      case PUT:
        return new HttpPut(uri);
      case DELETE:
        return new HttpDelete(uri);
      // GET is handled by the default branch, so any constant without its own case would also
      // produce a GET.
      default:
        return new HttpGet(uri);
    }
  }
}
