/*
 * Builds the HTTP request for one GData call. convertRequest rewrites the request URI and lets the
 * configured HttpMethod create the matching request object. It then adds the version header, the
 * user token when there is one, the device authorizer's headers and, last, any body. The converter
 * keeps no per-request state, so one instance serves every call with the same method and content
 * type.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.RequestConverter;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

import java.net.URI;

/**
 * Turns a {@link GDataRequest} into an HTTP request of one method, sent to the request's URI as
 * rewritten by the {@link UriRewriter}. It carries {@code GData-Version: 2}, the user's
 * {@code Authorization: GoogleLogin auth=...} when the request has a user auth, and the headers of
 * the {@link DeviceAuthorizer} (developer key, client id, device). A POST or PUT with content
 * attaches it with the content type.
 */
public class GDataRequestConverter implements RequestConverter<GDataRequest, HttpUriRequest> {

  private final HttpMethod method;
  private final String contentType;
  private final DeviceAuthorizer deviceAuthorizer;
  private final UriRewriter uriRewriter;

  /**
   * Without a content type, a body is still attached for POST and PUT, but this class gives it no
   * Content-Type.
   */
  public GDataRequestConverter(HttpMethod method, DeviceAuthorizer deviceAuthorizer,
      UriRewriter uriRewriter) {
    this(method, null, deviceAuthorizer, uriRewriter);
  }

  public GDataRequestConverter(HttpMethod method, String contentType,
      DeviceAuthorizer deviceAuthorizer, UriRewriter uriRewriter) {
    this.method = method;
    this.contentType = contentType;
    this.deviceAuthorizer = deviceAuthorizer;
    this.uriRewriter = uriRewriter;
  }

  @Override
  public HttpUriRequest convertRequest(GDataRequest request) throws ConverterException {
    HttpUriRequest httpRequest;
    try {
      // The rewritten Uri goes through its string form because URI.create throws
      // IllegalArgumentException on malformed text. That exception becomes a ConverterException,
      // which names the URI as it was before rewriting.
      httpRequest = method.createHttpRequest(URI.create(uriRewriter.rewrite(request.uri).toString()));
    } catch (IllegalArgumentException e) {
      throw new ConverterException("bad request uri " + request.uri, e);
    }
    httpRequest.setHeader("GData-Version", "2");
    if (request.userAuth != null) {
      httpRequest.setHeader("Authorization", "GoogleLogin auth=" + request.userAuth.authToken);
    }
    deviceAuthorizer.addHeaders(httpRequest);
    // Content is dropped without error for GET and DELETE, because only HttpPost and HttpPut
    // implement HttpEntityEnclosingRequest.
    if (request.content != null && httpRequest instanceof HttpEntityEnclosingRequest) {
      ByteArrayEntity entity = new ByteArrayEntity(request.content);
      if (contentType != null) {
        // The charset is always appended: a contentType of application/atom+xml becomes
        // "application/atom+xml; charset=UTF-8". The content bytes are sent exactly as given.
        entity.setContentType(contentType + "; charset=UTF-8");
      }
      ((HttpEntityEnclosingRequest) httpRequest).setEntity(entity);
    }
    return httpRequest;
  }
}
