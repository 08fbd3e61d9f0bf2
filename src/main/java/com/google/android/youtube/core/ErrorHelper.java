/*
 * Maps exceptions to messages for the user. humanize checks connectivity first, then looks along
 * the cause chain for an HttpResponseException and picks a message by its status. showToast shows
 * the result. isHttpException checks every HTTP exception in the chain for one status.
 */
package com.google.android.youtube.core;

import android.content.Context;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.core.utils.Util;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/** Turns exceptions into messages for the user. */
public final class ErrorHelper {

  private ErrorHelper() {
  }

  /**
   * A message for the user: no network, an HTTP error by its status, or a general error. An HTTP
   * error is looked for along the cause chain.
   */
  public static String humanize(Context context, Exception exception) {
    // Connectivity is checked before the exception, so when offline the no-network message wins
    // whatever the exception is.
    if (!Util.isNetworkAvailable(context)) {
      return context.getString(R.string.error_no_network);
    }
    HttpResponseException httpException = findHttpException(exception);
    // With the network up, a null exception or one with no HTTP cause gets the generic message.
    if (httpException == null) {
      return context.getString(R.string.error_generic);
    }
    int status = httpException.getStatusCode();
    // 401 and 403 share a single message.
    if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN) {
      return context.getString(R.string.error_http_forbidden);
    } else if (status == HttpStatus.SC_NOT_FOUND) {
      return context.getString(R.string.error_http_not_found);
    } else if (status >= 500) {
      return context.getString(R.string.error_http_server);
    }
    // Any other status, such as 400, is formatted into error_http_other with its number.
    return context.getString(R.string.error_http_other, status);
  }

  /** Shows {@link #humanize} as a long toast. */
  public static void showToast(Context context, Exception exception) {
    Toast.makeText(context, humanize(context, exception), Toast.LENGTH_LONG).show();
  }

  public static void showToast(Context context, int messageResId) {
    Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
  }

  /**
   * Whether {@code exception} or one of its causes is an {@link HttpResponseException} with
   * {@code statusCode}.
   */
  public static boolean isHttpException(Exception exception, int statusCode) {
    // The loop keeps going from each match's cause, so nested HTTP exceptions are all tested. For
    // example, for a chain wrapper → 404 → 500, asking for 500 passes the 404 and returns true.
    for (HttpResponseException e = findHttpException(exception); e != null;
        e = findHttpException(e.getCause())) {
      if (e.getStatusCode() == statusCode) {
        return true;
      }
    }
    return false;
  }

  /** The first {@link HttpResponseException} along the cause chain, or null. */
  private static HttpResponseException findHttpException(Throwable exception) {
    // A cause that returns itself ends the walk instead of looping forever.
    for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) {
      if (t instanceof HttpResponseException) {
        return (HttpResponseException) t;
      }
    }
    return null;
  }
}
