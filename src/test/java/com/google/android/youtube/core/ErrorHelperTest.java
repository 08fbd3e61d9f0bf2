/*
 * Checks ErrorHelper under Robolectric with a plain Application. isHttpException must find an
 * HttpResponseException with a given status anywhere along the cause chain. humanize must turn
 * 403, 404, 503, other statuses and non-HTTP errors into distinct messages. When there is no
 * active network, the no-network message must win whatever the error.
 */
package com.google.android.youtube.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.youtube.R;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutionException;

/**
 * The Config replaces the app's own Application class with the plain one, so only the resources
 * are used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorHelperTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void isHttpExceptionLooksAlongTheCauseChain() {
    Exception forbidden = new HttpResponseException(403, "Forbidden");
    assertTrue(ErrorHelper.isHttpException(forbidden, 403));
    // Two layers of wrapping, an ExecutionException around a RuntimeException, still match.
    assertTrue(ErrorHelper.isHttpException(
        new ExecutionException(new RuntimeException(forbidden)), 403));
    assertFalse(ErrorHelper.isHttpException(forbidden, 404));
    // A chain that ends without any HTTP exception never matches.
    assertFalse(ErrorHelper.isHttpException(new RuntimeException("x"), 403));
  }

  @Test
  public void humanizeTellsHttpStatusesAndOtherErrorsApart() {
    assertEquals(context.getString(R.string.error_http_forbidden),
        ErrorHelper.humanize(context, new RuntimeException(new HttpResponseException(403, ""))));
    assertEquals(context.getString(R.string.error_http_not_found),
        ErrorHelper.humanize(context, new HttpResponseException(404, "")));
    assertEquals(context.getString(R.string.error_http_server),
        ErrorHelper.humanize(context, new HttpResponseException(503, "")));
    // Statuses without their own message fill the code into the generic HTTP text, e.g. 409.
    assertEquals(context.getString(R.string.error_http_other, 409),
        ErrorHelper.humanize(context, new HttpResponseException(409, "")));
    assertEquals(context.getString(R.string.error_generic),
        ErrorHelper.humanize(context, new IllegalStateException()));
  }

  @Test
  public void humanizeSaysNoNetworkWhenOffline() {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network means offline. Even a 404 then yields error_no_network, so
    // connectivity is checked before the status.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(context.getString(R.string.error_no_network),
        ErrorHelper.humanize(context, new HttpResponseException(404, "")));
  }
}
