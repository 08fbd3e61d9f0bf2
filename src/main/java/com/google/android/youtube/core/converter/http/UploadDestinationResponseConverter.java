/*
 * Pulls the upload address for a later resumable upload out of the response headers, without
 * reading the body.
 */
package com.google.android.youtube.core.converter.http;

import android.net.Uri;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.ResponseConverter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** Reads the resumable upload address from the response's {@code Location} header. */
public final class UploadDestinationResponseConverter implements ResponseConverter<HttpResponse, Uri> {

  @Override
  public Uri convertResponse(HttpResponse response) throws ConverterException {
    Header location = response.getFirstHeader("Location");
    // A missing header, a header with a null value and an empty value all end in
    // ConverterException, so callers never get a Uri parsed from nothing; only the first Location
    // header is looked at.
    if (location == null || location.getValue() == null || location.getValue().length() == 0) {
      throw new ConverterException("upload destination response without Location");
    }
    return Uri.parse(location.getValue());
  }
}
