/*
 * Registers with a UserAuthorizer at construction so each sign-in creates or fetches that
 * account's wrapper and requests authorization without a result listener. Sign-out does nothing,
 * so cached wrappers remain.
 */
package com.google.android.youtube.plus1;

import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.concurrent.Executor;

/**
 * A {@link DefaultPlusOneClient} with a listener for the User Authorizer's onSignedIn event.
 */
public class SignedInListenerPlusOneClient extends DefaultPlusOneClient implements
    UserAuthorizer.OnSignedInChangedListener {

  public SignedInListenerPlusOneClient(String packageName, final String plusOneDeveloperKey,
      AccountManager accountManager, UserAuthorizer userAuthorizer, Executor uiThreadExecutor, Executor backgroundExecutor) {
    super(packageName, plusOneDeveloperKey, accountManager, uiThreadExecutor, backgroundExecutor);
    Preconditions.checkNotNull(userAuthorizer, "userAuthorizer cannot be null");

    userAuthorizer.addOnSignedInChangedListener(this);
  }

  @Override
  public synchronized void onSignIn(Activity activity, UserAuth userAuth) {
    L.d("User signed in, prefetching +1 account status");
    // A null wrapper means the account is not on the device and nothing happens; with a null
    // listener, authorize still resolves a stored auth exception or parks the activity but reports
    // no outcome.
    ControllerWrapper controllerWrapper = getControllerWrapper(userAuth.account);
    if (controllerWrapper != null) {
      controllerWrapper.authorize(activity, null);
    }
  }

  @Override
  public void onSignOut() {
    // no-op
  }

}
