/*
 * Carries a fatal flag alongside the message and optional cause. DownloadTask marks a 4xx status
 * as fatal and any other failure as not fatal.
 */
package com.google.android.youtube.core.transfer;

/**
 * A failed transfer run. A fatal one fails the transfer at once; any other is retried with
 * backoff.
 */
public class TransferException extends Exception {

  public final boolean fatal;

  public TransferException(String message, Throwable cause, boolean fatal) {
    super(message, cause);
    this.fatal = fatal;
  }

  public TransferException(String message, boolean fatal) {
    super(message);
    this.fatal = fatal;
  }
}
