/*
 * A single conversion step that may refuse its input by throwing ConverterException.
 */
package com.google.android.youtube.core.converter;

/** Turns a request of type S into a request of type T (e.g. a GDataRequest into an HTTP request). */
public interface RequestConverter<S, T> {

  T convertRequest(S request) throws ConverterException;
}
