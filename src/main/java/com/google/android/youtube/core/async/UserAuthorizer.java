/*
 * Turns a device account into a UserAuth token for signed-in requests. authenticate picks, asks
 * for or adds an account, and getToken fetches its token through AccountManager callbacks on
 * uiHandler. On success it records the account name in preferences, then tells the listeners and
 * the Authenticatee. peek reports the remembered account without any UI, using a blocking lookup
 * on the executor. The account picker only works if the activity routes its dialog to
 * onCreateDialog, which consumes the pendingAuthenticatee that authenticate left. Retrying
 * requesters use the same AccountManager to replace a token the server rejected with a 401.
 */
package com.google.android.youtube.core.async;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.youtube.R;
import com.google.android.youtube.core.model.UserAuth;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Signs the user in through Android's AccountManager (token type "youtube") and keeps the chosen
 * account in preferences. Requesters made by {@link #createRetryingRequester} answer a 401 by
 * refreshing the token once and sending the request again.
 */
public class UserAuthorizer {

  /**
   * Used to list accounts, add one, rebuild an Account from a stored name and invalidate tokens,
   * so every account handled here is of this type.
   */
  public static final String ACCOUNT_TYPE = "com.google";
  public static final String AUTH_TOKEN_TYPE = "youtube";
  /** The id of the account picker dialog; activities route it to {@link #onCreateDialog}. */
  private static final int DIALOG_ID = 7;

  /**
   * Holds the chosen account's name; getToken writes it on success and signOut removes it. A
   * stored name with no matching account on the device counts as signed out.
   */
  private static final String PREF_ACCOUNT = "user_account";

  /** Told the outcome of a sign-in, on the UI thread. */
  public interface Authenticatee {
    void onAuthenticated(UserAuth userAuth);

    void onNotAuthenticated();

    void onAuthenticationError(Exception exception);
  }

  /** Told once per account and run of the app, on the UI thread. */
  public interface OnSignedInChangedListener {
    /** The activity is null when a remembered account is found without one. */
    void onSignIn(Activity activity, UserAuth userAuth);

    void onSignOut();
  }

  private final AccountManager accountManager;
  private final SharedPreferences preferences;
  private final Executor executor;
  /**
   * AccountManager callbacks and peek's results are delivered through this main-looper handler, so
   * Authenticatee and listener calls happen on the UI thread.
   */
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Iteration walks a snapshot, so a listener may be added while others are being told.
   */
  private final List<OnSignedInChangedListener> listeners =
      new CopyOnWriteArrayList<OnSignedInChangedListener>();
  /**
   * Set only while the account picker is showing and cleared when it is answered or cancelled; a
   * second authenticate call meanwhile replaces the first authenticatee.
   */
  private Authenticatee pendingAuthenticatee;
  /** The account the listeners were last told of. */
  private String signedInAccount;

  /** The executor runs the blocking token look-ups, off the UI thread. */
  public UserAuthorizer(AccountManager accountManager, SharedPreferences preferences,
      Executor executor) {
    this.accountManager = accountManager;
    this.preferences = preferences;
    this.executor = executor;
  }

  public void addOnSignedInChangedListener(OnSignedInChangedListener listener) {
    listeners.add(listener);
  }

  private Account[] getAccounts() {
    return accountManager.getAccountsByType(ACCOUNT_TYPE);
  }

  /** The signed-in account, or null. */
  private Account getSignedInAccount() {
    String name = preferences.getString(PREF_ACCOUNT, null);
    // With no stored name, the accounts are never listed.
    if (name != null) {
      for (Account account : getAccounts()) {
        if (account.name.equals(name)) {
          return account;
        }
      }
    }
    return null;
  }

  public boolean isSignedIn() {
    return getSignedInAccount() != null;
  }

  /**
   * Signs in, asking the user to pick an account (dialog {@link #DIALOG_ID}) when there are
   * several, or to add one when there is none.
   */
  public void authenticate(final Activity activity, final Authenticatee authenticatee) {
    Account account = getSignedInAccount();
    if (account != null) {
      // A remembered account is used without asking, even if others exist.
      getToken(activity, account, authenticatee);
      return;
    }
    Account[] accounts = getAccounts();
    if (accounts.length == 1) {
      getToken(activity, accounts[0], authenticatee);
    } else if (accounts.length > 1) {
      // Must be stored before showDialog, because the dialog's click and cancel handlers read it.
      pendingAuthenticatee = authenticatee;
      activity.showDialog(DIALOG_ID);
    } else {
      // With no account, AccountManager runs its add-account UI from the activity; the new
      // account's name comes back through KEY_ACCOUNT_NAME on uiHandler.
      accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, activity,
          new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
              String name = result(future, AccountManager.KEY_ACCOUNT_NAME, authenticatee);
              if (name != null) {
                getToken(activity, new Account(name, ACCOUNT_TYPE), authenticatee);
              }
            }
          }, uiHandler);
    }
  }

  private void getToken(final Activity activity, final Account account,
      final Authenticatee authenticatee) {
    // Passing the activity lets AccountManager start its own prompt when the user must approve the
    // token.
    accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, activity,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            String token = result(future, AccountManager.KEY_AUTHTOKEN, authenticatee);
            if (token == null) {
              return;
            }
            UserAuth userAuth = new UserAuth(account.name, token);
            // Committed before anyone is told, so isSignedIn is already true inside the listener
            // and authenticatee calls.
            preferences.edit().putString(PREF_ACCOUNT, account.name).commit();
            signedIn(activity, userAuth);
            authenticatee.onAuthenticated(userAuth);
          }
        }, uiHandler);
  }

  /**
   * The value of {@code key} in the future's result, or null after telling the authenticatee why
   * there is none (cancelled or absent: not authenticated; any other failure: an error).
   */
  private static String result(AccountManagerFuture<Bundle> future, String key,
      Authenticatee authenticatee) {
    String value;
    try {
      // Cancellation yields null and reaches onNotAuthenticated below; any other failure is
      // reported as an error and returns at once, so the authenticatee gets exactly one call
      // either way.
      value = future.getResult().getString(key);
    } catch (OperationCanceledException e) {
      value = null;
    } catch (Exception e) {
      authenticatee.onAuthenticationError(e);
      return null;
    }
    if (value == null) {
      authenticatee.onNotAuthenticated();
    }
    return value;
  }

  /** Reports the current sign-in state without any UI. */
  public void peek(final Authenticatee authenticatee) {
    final Account account = getSignedInAccount();
    if (account == null) {
      // Told at once on the calling thread, not posted, when no account is remembered.
      authenticatee.onNotAuthenticated();
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // With notifyAuthFailure false, no notification is raised; a null token, meaning none
          // could be had without the user, is reported as not authenticated.
          final String token = accountManager.blockingGetAuthToken(account, AUTH_TOKEN_TYPE, false);
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              if (token == null) {
                authenticatee.onNotAuthenticated();
              } else {
                UserAuth userAuth = new UserAuth(account.name, token);
                signedIn(null, userAuth);
                authenticatee.onAuthenticated(userAuth);
              }
            }
          });
        } catch (final Exception e) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              authenticatee.onAuthenticationError(e);
            }
          });
        }
      }
    });
  }

  /** Tells the listeners of the account unless they were told of it last. */
  private void signedIn(Activity activity, UserAuth userAuth) {
    // signedInAccount is null after signOut, so signing in again with the same account notifies
    // the listeners again. A peek followed by authenticate for one account notifies them only
    // once.
    if (!userAuth.account.equals(signedInAccount)) {
      signedInAccount = userAuth.account;
      for (OnSignedInChangedListener listener : listeners) {
        listener.onSignIn(activity, userAuth);
      }
    }
  }

  public void signOut() {
    // Reset so the next sign-in always notifies, whatever the account.
    signedInAccount = null;
    preferences.edit().remove(PREF_ACCOUNT).commit();
    for (OnSignedInChangedListener listener : listeners) {
      listener.onSignOut();
    }
  }

  /** The account picker shown by {@link #authenticate} when there are several accounts. */
  public Dialog onCreateDialog(final Activity activity) {
    // The accounts are read when the dialog is built, and the clicked index "which" points into
    // this same array.
    final Account[] accounts = getAccounts();
    String[] names = new String[accounts.length];
    for (int i = 0; i < accounts.length; i++) {
      names[i] = accounts[i].name;
    }
    return new AlertDialog.Builder(activity)
        .setTitle(R.string.choose_account)
        .setItems(names, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Taken and cleared first, so an authenticatee is answered at most once, even if both
            // click and cancel fire.
            Authenticatee authenticatee = pendingAuthenticatee;
            pendingAuthenticatee = null;
            if (authenticatee != null) {
              getToken(activity, accounts[which], authenticatee);
            }
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            Authenticatee authenticatee = pendingAuthenticatee;
            pendingAuthenticatee = null;
            if (authenticatee != null) {
              authenticatee.onNotAuthenticated();
            }
          }
        })
        .create();
  }

  /**
   * Wraps a requester so that a 401 answer to a signed-in request invalidates its token, fetches
   * a new one off the UI thread and sends the request once more with it. The callback always gets
   * the original request object.
   */
  public <E> Requester<GDataRequest, E> createRetryingRequester(
      final Requester<GDataRequest, E> target) {
    return new Requester<GDataRequest, E>() {
      @Override
      public void request(final GDataRequest request, final Callback<GDataRequest, E> callback) {
        target.request(request, new Callback<GDataRequest, E>() {
          @Override
          public void onResponse(GDataRequest ignored, E response) {
            // The callback always gets the caller's request, whatever object the target passes
            // back.
            callback.onResponse(request, response);
          }

          @Override
          public void onError(GDataRequest ignored, final Exception exception) {
            // Only a 401 on a request that carried a UserAuth is retried; everything else is
            // passed through unchanged.
            if (request.userAuth == null || !(exception instanceof HttpResponseException)
                || ((HttpResponseException) exception).getStatusCode()
                    != HttpStatus.SC_UNAUTHORIZED) {
              callback.onError(request, exception);
              return;
            }
            // retry makes blocking AccountManager calls, so it runs on the executor.
            executor.execute(new Runnable() {
              @Override
              public void run() {
                retry(target, request, callback, exception);
              }
            });
          }
        });
      }
    };
  }

  private <E> void retry(Requester<GDataRequest, E> target, final GDataRequest request,
      final Callback<GDataRequest, E> callback, Exception unauthorized) {
    String token;
    try {
      // Invalidating first keeps blockingGetAuthToken from handing back the same cached token the
      // server just rejected.
      accountManager.invalidateAuthToken(ACCOUNT_TYPE, request.userAuth.authToken);
      // notifyAuthFailure is true, so if the user must act, AccountManager posts a notification
      // and the token is null.
      token = accountManager.blockingGetAuthToken(
          new Account(request.userAuth.account, ACCOUNT_TYPE), AUTH_TOKEN_TYPE, true);
    } catch (Exception e) {
      callback.onError(request, e);
      return;
    }
    if (token == null) {
      // A null token reports the original 401, not a new error.
      callback.onError(request, unauthorized);
      return;
    }
    // Only one retry happens: this callback passes errors straight through, so a second 401
    // reaches the caller.
    target.request(request.withUserAuth(new UserAuth(request.userAuth.account, token)),
        new Callback<GDataRequest, E>() {
          @Override
          public void onResponse(GDataRequest ignored, E response) {
            callback.onResponse(request, response);
          }

          @Override
          public void onError(GDataRequest ignored, Exception exception) {
            callback.onError(request, exception);
          }
        });
  }
}
