/*
 * Hands out one PlusOneController per Google account name, each wrapped in a ControllerWrapper
 * that tracks that account's +1 status and any pending authorization request. getControllerWrapper
 * matches the name against AccountManager accounts of type "com.google", builds the controller on
 * first use and caches it; a name no longer on the device is dropped from the cache.
 * canUserPlusOne and getPlusOneController both go through that lookup, so either call may create a
 * controller. A wrapper learns of status and auth errors only through its ValueListener callbacks,
 * and authorize either answers at once, resolves a stored auth exception, or parks the caller
 * until the next callback.
 */
package com.google.android.youtube.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;

import com.google.android.plus1.ApiaryPlusOneApi;
import com.google.android.plus1.PlusOneController;
import com.google.android.plus1.PlusOneMemoryStore;
import com.google.android.plus1.PlusOneStatus;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.common.base.Supplier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * DefaultPlusOneClient is the default implementation of a PlusOneClient object.
 * This implementation DOES NOT listen for changes in the current Google account
 * signed into the device. Thus, it is ideally to construct this client and hook
 * it up to listen for changes in the sign-in in the app, typically via a way
 * such as {@link com.google.android.youtube.core.async.UserAuthorizer#addOnSignedInChangedListener(com.google.android.youtube.core.async.UserAuthorizer.OnSignedInChangedListener)}.
 */
public class DefaultPlusOneClient implements PlusOneClient {
  /**
   * Caches the latest account status or auth exception for one controller; after any callback at
   * most one of the two is non-null, and activity/listener hold a single parked authorize request
   * that the next callback consumes.
   */
  protected static class ControllerWrapper implements
      PlusOneController.ValueListener<PlusOneStatus> {

    private PlusOneStatus accountStatus;
    private final PlusOneController controller;
    private ApiaryPlusOneApi.PlusOneAuthException exception;
    private Activity activity;
    private AuthorizeResultListener listener;

    /**
     * An anonymous wrapper (no account) is not registered for account-status callbacks, so nothing
     * here sets its status and canPlusOne stays false.
     */
    public ControllerWrapper(PlusOneController controller, boolean anonymous) {
      this.controller = controller;
      if (!anonymous) {
        controller.addAccountStatusListener(this);
      }
    }

    /**
     * A fresh status means +1 is authorized, so the stored exception and parked activity are
     * cleared; a parked listener is told onAllowed once and then dropped so it cannot fire twice.
     */
    @Override
    public synchronized void onNewValue(PlusOneStatus newAccountStatus) {
      L.d("PlusOneClient received new +1 account status: " + newAccountStatus);
      this.accountStatus = newAccountStatus;
      exception = null;
      activity = null;
      if (listener != null) {
        listener.onAllowed();
        listener = null;
      }
    }

    /**
     * An auth exception replaces the status so later authorize calls take the resolve branch; any
     * other error only discards the parked request, without notifying its listener.
     */
    @Override
    public synchronized void onError(Exception e) {
      if (e instanceof ApiaryPlusOneApi.PlusOneAuthException) {
        L.d("PlusOneClient cannot receive +1 account status: user has not authorized +1");
        accountStatus = null;
        exception = (ApiaryPlusOneApi.PlusOneAuthException) e;
        // exception is assigned before this call so authorize resolves it instead of parking the
        // request again; the parked fields are cleared afterwards because the resolve callback now
        // owns the listener.
        if (activity != null) {
          authorize(activity, listener);
          activity = null;
          listener = null;
        }
      } else {
        L.i("PlusOneClient cannot receive +1 account status: "
            + e.getClass().getSimpleName());
        activity = null;
        listener = null;
      }
    }

    /**
     * True only when a status is cached and says the user opted in; a cached status without opt-in
     * requests a refresh, so a later call can return true once a new status arrives.
     */
    public synchronized boolean canPlusOne() {
      if (accountStatus != null) {
        if (accountStatus.optedIntoPlusOne) {
          return true;
        }
        L.d("PlusOneClient asking to refresh +1 account status");
        controller.refreshAccountStatus();
      }
      return false;
    }

    /**
     * A cached status means +1 was already authorized, a stored auth exception is resolved through
     * the activity, and with neither the request is parked until the next callback; a second park
     * overwrites the first, whose listener is then never called. listener may be null.
     */
    public synchronized void authorize(Activity activity,
        final AuthorizeResultListener listener) {
      if (accountStatus != null) {
        L.d("PlusOneClient has an existing value, +1 must have been authorized before.");
        if (listener != null) {
          listener.onAllowed();
        }
      } else if (exception != null) {
        L.d("PlusOneClient has stored an auth exception. Resolving it");
        // On success the exception is cleared, a status refresh is requested and the listener is
        // allowed; user cancellation maps to onDenied and any other failure to
        // onAccountManagerError.
        exception.resolve(activity, new PlusOneController.ValueListener<Void>() {
          @Override
          public void onNewValue(Void result) {
            L.d("User has authorized +1. Asking to refresh +1 account status");
            exception = null;
            controller.refreshAccountStatus();
            if (listener != null) {
              listener.onAllowed();
            }
          }

          @Override
          public void onError(Exception e) {
            if (listener != null) {
              if (e instanceof OperationCanceledException) {
                L.d("User has denied +1");
                listener.onDenied();
              } else {
                L.e("AccountManager error when authorizing +1", e);
                listener.onAccountManagerError(e);
              }
            }
          }
        });
      } else {
        L.d("PlusOneClient is waiting for a result. Saving activity for future use.");
        this.activity = activity;
        this.listener = listener;
      }
    }

  }

  private final AccountManager accountManager;
  private final Executor backgroundExecutor;
  /**
   * Keyed by account name, with the null key holding the anonymous wrapper; only touched inside
   * the synchronized getControllerWrapper.
   */
  private final Map<String, ControllerWrapper> controllerWrappers;
  private final String packageName;
  private final Supplier<String> plusOneDeveloperKeySupplier;
  private final Executor uiThreadExecutor;

  public DefaultPlusOneClient(String packageName, final String plusOneDeveloperKey,
      AccountManager accountManager, Executor uiThreadExecutor, Executor backgroundExecutor) {
    this.packageName = Preconditions.checkNotEmpty(packageName, "packageName cannot be null");
    Preconditions.checkNotNull(plusOneDeveloperKey, "plusOneDeveloperKey cannot be null");
    this.accountManager = Preconditions.checkNotNull(accountManager, "accountManager cannot be null");
    this.uiThreadExecutor =
        Preconditions.checkNotNull(uiThreadExecutor, "uiThreadExecutor cannot be null");
    this.backgroundExecutor =
        Preconditions.checkNotNull(backgroundExecutor, "backgroundExecutor cannot be null");
    // The key is captured once and handed to every ApiaryPlusOneApi through this supplier.
    plusOneDeveloperKeySupplier = new Supplier<String>() {
      @Override
      public String get() {
        return plusOneDeveloperKey;
      }
    };
    controllerWrappers = new HashMap<String, ControllerWrapper>();
  }

  @Override
  public boolean canUserPlusOne(String account) {
    ControllerWrapper controllerWrapper = getControllerWrapper(account);
    // False without a status check when the account is missing from the device.
    return controllerWrapper != null && controllerWrapper.canPlusOne();
  }

  @Override
  public PlusOneController getPlusOneController(String authenticatee) {
    ControllerWrapper controllerWrapper = getControllerWrapper(authenticatee);
    return controllerWrapper == null ? null : controllerWrapper.controller;
  }

  /**
   * Example: for "a@x" present in AccountManager, the first call builds an ApiaryPlusOneApi,
   * PlusOneMemoryStore and PlusOneController and caches the wrapper; later calls return that same
   * wrapper; after "a@x" leaves the device, the next call evicts it and returns null. A null name
   * skips the device check and gets the anonymous wrapper.
   */
  protected synchronized ControllerWrapper getControllerWrapper(final String authenticatee) {
    final Account account = authenticatee == null ? null : getAccount(authenticatee);
    if (authenticatee != null) {
      if (account == null) {
        L.w("Account is not / no longer found in AccountManager.");
        controllerWrappers.remove(authenticatee);
        return null;
      }
    }
    ControllerWrapper controllerWrapper = controllerWrappers.get(authenticatee);
    if (controllerWrapper == null) {
      ApiaryPlusOneApi apiaryPlusOneApi =
          new ApiaryPlusOneApi(accountManager, account, plusOneDeveloperKeySupplier, packageName);
      PlusOneMemoryStore plusOneMemoryStore = new PlusOneMemoryStore();
      PlusOneController controller =
          new PlusOneController(apiaryPlusOneApi, plusOneMemoryStore, uiThreadExecutor,
              backgroundExecutor);
      // Subclasses can override createControllerWrapper to supply their own wrapper; a null
      // authenticatee marks it anonymous.
      controllerWrapper = createControllerWrapper(authenticatee, controller);
      controllerWrappers.put(authenticatee, controllerWrapper);
    }
    return controllerWrapper;
  }

  protected ControllerWrapper createControllerWrapper(String authenticatee, PlusOneController controller) {
    return new ControllerWrapper(controller, authenticatee == null);
  }

  /**
   * Exact, case-sensitive name match among "com.google" accounts, scanned on every lookup, cache
   * hits included.
   */
  private Account getAccount(String account) {
    for (Account a : accountManager.getAccountsByType("com.google")) {
      if (a.name.equals(account)) {
        return a;
      }
    }
    return null;
  }

}
