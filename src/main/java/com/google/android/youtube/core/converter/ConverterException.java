/*
 * A checked conversion failure, kept apart from IOException. XmlParser wraps rule errors,
 * unchecked errors raised by rules and parser configuration errors in it.
 */
package com.google.android.youtube.core.converter;

/**
 * Thrown when a request or a response can't be converted, for example a malformed document or a
 * missing required field.
 */
public class ConverterException extends Exception {

  public ConverterException(String message) {
    super(message);
  }

  public ConverterException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConverterException(Throwable cause) {
    super(cause);
  }
}
