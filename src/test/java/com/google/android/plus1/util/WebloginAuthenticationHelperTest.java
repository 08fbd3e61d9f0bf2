/*
 * Checks WebloginAuthenticationHelper with a Robolectric account manager holding a weblogin token
 * for one account. The helper is built and never stored; once the main looper runs, it reports
 * back through its Client. It must report the stored token parsed as the browser login address,
 * report no error, and invalidate the token so it is not reused.
 */
package com.google.android.plus1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebloginAuthenticationHelperTest {

  @Test
  public void handsTheClientTheSignedInBrowserAddressAndDropsTheToken() {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AccountManager accountManager = AccountManager.get(activity);
    Account account = new Account("alice@example.com", "com.google");
    shadowOf(accountManager).addAccount(account);
    // The token type names the page to continue to; the token stored under it is the login address
    // itself.
    String tokenType = "weblogin:continue=http://www.example.com/signup";
    String loginAddress = "https://accounts.example.com/TokenAuth?auth=abc&continue=x";
    accountManager.setAuthToken(account, tokenType, loginAddress);

    // One-element arrays let the anonymous Client write results back, since it can only capture
    // effectively final locals.
    final Uri[] result = new Uri[1];
    final Exception[] error = new Exception[1];
    new WebloginAuthenticationHelper(new BrowserAuthenticationHelper.Client() {
      @Override public Activity getActivity() {
        return activity;
      }

      @Override public void finished(Uri loginUri, Exception exception) {
        result[0] = loginUri;
        error[0] = exception;
      }
    }, account.name, tokenType);
    // Idling the main looper runs the work the helper posted, so the callback has fired before the
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Uri.parse(loginAddress), result[0]);
    assertNull(error[0]);
    // The token is gone afterwards, so a later request would have to fetch a new one.
    assertNull(accountManager.peekAuthToken(account, tokenType));
  }
}
