/*
 * Wraps a PlusoneError as a PosException subtype; its constructor is package-private, so only
 * classes in this network package can create it.
 */
package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;

/**
 * Thrown when the +1 server answers an item with error code 401: the access token is missing or
 * no longer valid.
 */
public class PosAuthorizationException extends PosException {

  PosAuthorizationException(PlusoneError posError) {
    super(posError);
  }
}
