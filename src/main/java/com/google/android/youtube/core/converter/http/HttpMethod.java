package com.google.android.youtube.core.converter.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.URI;

/** The HTTP methods the GData requests use; each creates its matching request. */
public enum HttpMethod {
  GET {
    @Override
    public HttpUriRequest createHttpRequest(URI uri) {
      return new HttpGet(uri);
    }
  },
  POST {
    @Override
    public HttpUriRequest createHttpRequest(URI uri) {
      return new HttpPost(uri);
    }
  },
  PUT {
    @Override
    public HttpUriRequest createHttpRequest(URI uri) {
      return new HttpPut(uri);
    }
  },
  DELETE {
    @Override
    public HttpUriRequest createHttpRequest(URI uri) {
      return new HttpDelete(uri);
    }
  };

  public abstract HttpUriRequest createHttpRequest(URI uri);
}
