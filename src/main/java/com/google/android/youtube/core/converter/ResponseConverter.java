/*
 * Conversion may fail on the content, as ConverterException, or while reading, as IOException.
 */
package com.google.android.youtube.core.converter;

import java.io.IOException;

/** Turns a response of type S into a result of type T (e.g. an HTTP response into a model). */
public interface ResponseConverter<S, T> {

  T convertResponse(S response) throws ConverterException, IOException;
}
