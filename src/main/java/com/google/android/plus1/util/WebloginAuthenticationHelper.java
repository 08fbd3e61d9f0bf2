/*
 * Obtains a sign-in URL for a Google account by asking AccountManager for an auth token of the
 * given type, then hands the parsed URL or the failure to the client. The constructor starts the
 * request at once. LoginUrlHandler receives the AccountManagerFuture when it completes,
 * invalidates the token and calls finished with either a Uri or an exception.
 */
package com.google.android.plus1.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Like {@link BrowserAuthenticationHelper} but uses a WebLogin token to sign the user in to their
 * account.
 */
public class WebloginAuthenticationHelper extends BrowserAuthenticationHelper<BrowserAuthenticationHelper.Client> {
  private static final String TAG = "WebloginAuthHelper";

  /**
   * Starts a {@link WebloginAuthenticationHelper} that will finish with {@code client}
   * after acquiring the appropriate authentication {@code tokenType} for the given
   * {@code accountName}.
   */
  public WebloginAuthenticationHelper(Client client, String accountName, String tokenType) {
    super(client);
    // The request begins during construction, so mClient must already be set by super(client) and
    // must return a usable activity.
    getLoginUrl(accountName, tokenType);
  }

  private void getLoginUrl(String accountName, String tokenType) {
    Account account = new Account(accountName, "com.google");
    LoginUrlHandler handler = new LoginUrlHandler();

    AccountManager accountManager = AccountManager.get(mClient.getActivity());
    // Passing the activity lets AccountManager show any sign-in prompt itself. The null Handler
    // means the callback runs on the main thread.
    accountManager.getAuthToken(account, tokenType, null, mClient.getActivity(), handler, null);
  }

  // Fetches the WebLogin URL from the AccountManager.
  private class LoginUrlHandler implements AccountManagerCallback<Bundle> {
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
      Exception exception = null;
      Uri loginUri = null;
      try {
        String authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        // The token is invalidated right after it is read, so a later request for the same type is
        // not served the cached value.
        AccountManager.get(mClient.getActivity())
            .invalidateAuthToken("com.google", authToken);
        // The token string itself is treated as the login URL.
        loginUri = Uri.parse(authToken);
      } catch (OperationCanceledException cause) {
        exception = cause;
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Cancelled while acquiring token: ", exception);
        }
      } catch (AuthenticatorException cause) {
        exception = cause;
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Authentication error while acquiring token: ", exception);
        }
      } catch (IOException cause) {
        exception = cause;
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "IO error while acquiring token: " + exception);
        }
      }

      // Without a client the result is dropped rather than delivered.
      if (mClient != null) {
        mClient.finished(loginUri, exception);
      }
    }
  }
}
