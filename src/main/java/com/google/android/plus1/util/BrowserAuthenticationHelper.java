/*
 * Stores the client that a subclass reports to; the type parameter lets subclasses keep a narrower
 * Client type in mClient without casting.
 */
package com.google.android.plus1.util;

import android.app.Activity;
import android.net.Uri;

/**
 * Base of the helpers that hand their client an address that opens the browser signed in to the
 * user's account.
 */
public class BrowserAuthenticationHelper<C extends BrowserAuthenticationHelper.Client> {

  /**
   * Receives the result of a helper.
   */
  public interface Client {
    /** The activity the helper works for. */
    Activity getActivity();

    /**
     * Called once: exactly one of {@code loginUri} and {@code exception} is non-null.
     */
    void finished(Uri loginUri, Exception exception);
  }

  /** The client to tell. */
  protected C mClient;

  /**
   * Keeps the client as given; a null client is stored unchanged.
   */
  public BrowserAuthenticationHelper(C client) {
    mClient = client;
  }
}
