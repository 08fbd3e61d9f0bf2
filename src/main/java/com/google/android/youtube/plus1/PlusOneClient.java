/*
 * Per-account +1 access: a permission check, a controller lookup, and the three outcomes of an
 * authorization request.
 */
package com.google.android.youtube.plus1;

import com.google.android.plus1.PlusOneController;

public interface PlusOneClient {

  public static interface AuthorizeResultListener {
    void onAllowed();

    void onDenied();

    void onAccountManagerError(Exception e);
  }

  boolean canUserPlusOne(String account);

  PlusOneController getPlusOneController(String account);

}
