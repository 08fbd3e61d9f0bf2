/*
 * Shared base for converters that turn an HTTP response body into a model object by running
 * XmlParser over it with a fixed rule set. Subclasses supply the rules at construction and inherit
 * convertResponse. The static helpers parse attribute and text values into numbers and dates for
 * the rules of the subclasses.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.ResponseConverter;
import com.google.android.youtube.core.converter.XmlParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Base of the response converters that parse the response body with {@link XmlParser}. */
abstract class XmlResponseConverter<T> implements ResponseConverter<HttpResponse, T> {

  private final XmlParser parser;
  private final XmlParser.Rules rules;

  protected XmlResponseConverter(XmlParser parser, XmlParser.Rules rules) {
    // Failing here at construction keeps the error from surfacing later inside convertResponse;
    // rules are not checked.
    if (parser == null) {
      throw new NullPointerException("parser can't be null");
    }
    this.parser = parser;
    this.rules = rules;
  }

  @Override
  public T convertResponse(HttpResponse response) throws ConverterException, IOException {
    HttpEntity entity = response.getEntity();
    // A response with no entity is a conversion error rather than an empty result.
    if (entity == null) {
      throw new ConverterException("response has no body");
    }
    // The caller consumes the entity.
    return parser.<T>parse(entity.getContent(), rules);
  }

  /** Parses an int; an empty or absent value is 0, a malformed one an error. */
  static int parseInt(String value) {
    // Only a null or zero-length value maps to 0. The value is trimmed before parsing, so " 12 "
    // gives 12, but an all-blank " " trims to empty and throws NumberFormatException.
    return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
  }

  /** Parses a long; an empty or absent value is 0, a malformed one an error. */
  static long parseLong(String value) {
    return value == null || value.length() == 0 ? 0 : Long.parseLong(value.trim());
  }

  /**
   * Parses an RFC 3339 date such as {@code 2012-01-15T10:20:30.000Z} (fraction and offset
   * optional) or a bare {@code 2012-01-15}.
   */
  static Date parseDate(String value) throws ConverterException {
    // Absent dates are null, unlike the 0 that parseInt and parseLong return.
    if (value == null || value.length() == 0) {
      return null;
    }
    String s = value.trim();
    try {
      // Exactly ten characters is treated as a date-only value at midnight UTC, e.g. 2012-01-15.
      if (s.length() == 10) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day.parse(s);
      }
      int t = s.indexOf('T');
      String zone = "+0000";
      String rest = s;
      // The last '+' or '-' is the start of the offset only when it comes after the 'T'. This
      // keeps the hyphens of the date part from being taken as a zone.
      int zoneStart = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
      // A trailing Z keeps the default +0000. An offset such as -05:00 becomes -0500 for the Z
      // pattern. With no Z and no offset, UTC is assumed too.
      if (s.endsWith("Z")) {
        rest = s.substring(0, s.length() - 1);
      } else if (t > 0 && zoneStart > t) {
        zone = s.substring(zoneStart).replace(":", "");
        rest = s.substring(0, zoneStart);
      }
      long millis = 0;
      int dot = rest.indexOf('.');
      // The fraction is padded or cut to three digits before it is added as milliseconds. For
      // example ".5" becomes "500" (500 ms) and ".123456" becomes "123"; the rest of the value is
      // parsed without it.
      if (dot > 0) {
        String fraction = (rest.substring(dot + 1) + "000").substring(0, 3);
        millis = Long.parseLong(fraction);
        rest = rest.substring(0, dot);
      }
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
      // Strict parsing, so out-of-range fields such as month 13 throw ParseException instead of
      // rolling over.
      format.setLenient(false);
      return new Date(format.parse(rest + zone).getTime() + millis);
    } catch (ParseException | NumberFormatException e) {
      // Both parse failures and bad fraction digits are reported as one ConverterException that
      // names the input.
      throw new ConverterException("bad date " + value, e);
    }
  }
}
