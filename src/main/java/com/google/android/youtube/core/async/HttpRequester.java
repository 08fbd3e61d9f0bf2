/*
 * Runs one HTTP round trip synchronously on the caller's thread. The request converter builds the
 * HTTP request, the client executes it, the status is checked and the response converter builds
 * the result. Any exception along the way, including conversion failures, goes to onError, and the
 * entity is released before either callback.
 */
package com.google.android.youtube.core.async;

import com.google.android.youtube.core.converter.RequestConverter;
import com.google.android.youtube.core.converter.ResponseConverter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Converts a request to HTTP, executes it and converts the response. A non-2xx status is reported
 * as an {@link HttpResponseException}. Delivers bare values; only the caching layer stamps them.
 */
public class HttpRequester<R, E> implements Requester<R, E> {

  private final HttpClient httpClient;
  private final RequestConverter<R, HttpUriRequest> requestConverter;
  private final ResponseConverter<HttpResponse, E> responseConverter;

  public HttpRequester(HttpClient httpClient, RequestConverter<R, HttpUriRequest> requestConverter,
      ResponseConverter<HttpResponse, E> responseConverter) {
    this.httpClient = httpClient;
    this.requestConverter = requestConverter;
    this.responseConverter = responseConverter;
  }

  @Override
  public void request(R request, Callback<R, E> callback) {
    E result;
    try {
      HttpResponse response = httpClient.execute(requestConverter.convertRequest(request));
      try {
        StatusLine status = response.getStatusLine();
        // Integer division accepts the whole 2xx range; e.g. 204 gives 2 and passes, while 304
        // gives 3 and becomes an error.
        if (status.getStatusCode() / 100 != 2) {
          throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        result = responseConverter.convertResponse(response);
      } finally {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
          // Closing the stream drains it, so the connection can be reused.
          if (entity.isStreaming()) {
            entity.getContent().close();
          }
          entity.consumeContent();
        }
      }
    } catch (Exception e) {
      callback.onError(request, e);
      return;
    }
    // Called outside the try, so an exception thrown by the callback itself is not reported again
    // through onError.
    callback.onResponse(request, result);
  }
}
