package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * Core POS Exception contains the generic json response error outside of the
 * specific results.
 *
 */
public class PosException extends IOException {

  /**
   * Error coming back from the server.
   */
  @Key
  protected PlusoneError posError;

  /**
   * Constructor
   */
  public PosException() {
    super();
  }

  /**
   * Constructor
   *
   * @param message passed into the base Exception
   */
  public PosException(String message) {
    super(message);
  }

  /**
   * Constructor
   *
   * @param posError PlusoneError to set on the exception
   */
  PosException(PlusoneError posError) {
    // This constructor leaves the message null, so the detail lives only in posError. It is
    // package-private, so only this package builds exceptions from server errors.
    this.posError = posError;
  }

}
