/*
 * Reads and changes +1 state for document URIs through one shared PosClient, signing requests with
 * an auth token for the given Android account. Each public call first runs init, which sets the
 * developer key once, and then executeWithRetry. That method fetches a token, runs the request,
 * and after an authorization failure invalidates the token, fetches a new one and runs the request
 * one more time. Batch reads are turned into a map keyed by URI. When the user must log in or
 * grant access, a PlusOneAuthException is thrown, and its resolve method asks the user through an
 * Activity.
 */
package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.pos.model.GlobalCounts;
import com.google.android.apps.pos.model.Metadata;
import com.google.android.apps.pos.model.Person;
import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.android.apps.pos.model.SignUpState;
import com.google.android.apps.pos.network.PosAuthorizationException;
import com.google.android.apps.pos.network.PosBaseClient;
import com.google.android.apps.pos.network.PosClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Connects to the +1 API to get and set plus ones.
 */
public class ApiaryPlusOneApi extends BasePlusOneReader implements PlusOneModel {

  private static final String TAG = "ApiaryPlusOneApi";
  /**
   * The same token type is used by the interactive request in resolve and by the blocking fetch,
   * so a grant made in resolve is what the blocking fetch later finds.
   */
  private static final String AUTH_TOKEN_TYPE = "Manage your +1's";

  /**
   * Shared by every request; each configureAuthentication call that gets a token overwrites its
   * access token.
   */
  private final PosClient mPosBatchClient;
  private final Account mAccount;
  private final AccountManager mAccountManager;
  /**
   * Read only once, in the first init call.
   */
  private final Supplier<String> mDeveloperKeyFactory;
  private boolean mInitialized;

  /**
   * Indicates that the user must log in and/or grant +1 authorization to the application before
   * this operation may continue.
   */
  public class PlusOneAuthException extends PlusOneReader.PlusOneException {
    public PlusOneAuthException() {
      super("User authorization required to use +1");
    }

    /**
     * Passing the activity lets AccountManager show its login or consent screens. getResult throws
     * if the user declines or the fetch fails, and that exception goes to onError. The token
     * itself is dropped; the next configureAuthentication fetches it again from the account
     * manager. Because the handler is null, the callback runs on the main thread. The callback may
     * be null.
     */
    public void resolve(Activity activity, final PlusOneController.ValueListener<Void> callback) {
      mAccountManager.getAuthToken(mAccount, AUTH_TOKEN_TYPE, null,
          activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
              try {
                future.getResult();
              } catch (Exception e) {
                if (callback != null) {
                  callback.onError(e);
                }
                return;
              }
              if (callback != null) {
                callback.onNewValue(null);
              }
            }
          }, null);
    }
  }

  /**
   * Creates a new API client.
   *
   * @param accountManager Android account manager for authenticating the user.
   * @param account an Android account if the user chose to use their account with plus ones,
   *                otherwise this is <code>null</code>.
   * @param developerKeyFactory a supplier of the developer key.
   */
  public ApiaryPlusOneApi(AccountManager accountManager, Account account,
                          Supplier<String> developerKeyFactory) {

    mAccount = account;
    mAccountManager = accountManager;
    mDeveloperKeyFactory = developerKeyFactory;
    HttpTransport transport = createTransport();
    JacksonFactory jsonFactory = new JacksonFactory();
    // The app ID starts as this class's package name; the four-argument constructor replaces it.
    mPosBatchClient = new PosClient(transport, jsonFactory);
    mPosBatchClient.setAppId(ApiaryPlusOneApi.class.getPackage().getName());
  }

  /**
   * Creates a new API client that identifies itself with the given app ID.
   */
  public ApiaryPlusOneApi(AccountManager accountManager, Account account,
      Supplier<String> developerKeyFactory, String appId) {
    this(accountManager, account, developerKeyFactory);
    setAppId(appId);
  }

  /**
   * Sets the app ID to identify the app accessing the API.
   *
   * @param appId An app id.
   */
  public void setAppId(String appId) {
    // A null appId throws NullPointerException before the client is touched, so the earlier app ID
    // is kept.
    mPosBatchClient.setAppId(Preconditions.checkNotNull(appId));
  }

  private void init() {
    if (!mInitialized) {
      // The key is fetched on the first API call, not at construction. The flag is set only after
      // get returns, so if the supplier throws, the next call tries again.
      mPosBatchClient.setApiKey(mDeveloperKeyFactory.get());
      mInitialized = true;
    }
  }

  private <T extends PlusoneResponse> T executeWithRetry(PosClient.PosRequest<T> request)
      throws IOException, PlusOneAuthException {
    // No previous token on the first attempt, so nothing is invalidated; null comes back when
    // there is no account or the fetch failed.
    String authToken = configureAuthentication(mPosBatchClient, null);
    T result;
    try {
      result = request.execute();
    } catch (PosAuthorizationException e) {
      // invalidate token
      configureAuthentication(mPosBatchClient, authToken);
      result = request.execute();
    }
    return result;
  }

  @Override public PlusOneStatus getAccountStatus() throws IOException, PlusOneAuthException {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "calling getAccountStatus()");
    }
    init();
    SignUpState result = executeWithRetry(mPosBatchClient.createGetSignUpStateRequest());
    boolean signedUp = result.isSignedUp();
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "result for signedUp is " + signedUp);
    }
    return new PlusOneStatus.Builder()
        .setOptedIntoPlusOne(signedUp)
        .setDisplayName(result.getDisplayName())
        .build();
  }

  /**
   * Missing metadata, global counts or count give a count of 0. Missing people give null, not an
   * empty set. Items with the same id overwrite earlier ones. Example: an item with count 5 and no
   * people list becomes PlusOne(uri, isOn, null, 5).
   */
  private Map<Uri, PlusOne> plusOneArrayToMap(Plusone[] items) {
    Map<Uri, PlusOne> map = Maps.newHashMapWithExpectedSize(items.length);
    for (Plusone item : items) {
      Uri uri = Uri.parse(item.getId());
      Metadata metadata = item.getMetadata();
      Set<PlusOnePerson> people = null;
      GlobalCounts globalCounts;
      Person[] actualPeople;
      int count = 0;
      if (metadata != null && (globalCounts = metadata.getGlobalCounts()) != null) {
        if (globalCounts.getCount() != null) {
          count = globalCounts.getCount().intValue();
        }
        if ((actualPeople = globalCounts.getPeople()) != null) {
          people = Sets.newHashSet();
          for (Person person : actualPeople) {
            people.add(new PlusOnePerson(person.getDisplayName(), person.getThumbnailUrl()));
          }
        }
      }
      Boolean isSetByViewer = item.isSetByViewer();
      // A missing isSetByViewer is treated as not +1'd.
      boolean isOn = (isSetByViewer == null) ? false : isSetByViewer;
      if (isSetByViewer == null) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "isSetByViewer is null for item " + uri);
        }
      } else {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "isSetByViewer is " + isSetByViewer + " for URI " + uri);
        }
      }
      map.put(uri, new PlusOne(uri, isOn, people, count));
    }
    return map;
  }

  @Override public Map<Uri, PlusOne> getPlusOnes(Set<Uri> docIds)
      throws PlusOneReader.PlusOneException, IOException {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "calling getPlusOnes");
    }
    init();

    int count = 0;
    // The order of the ids follows set iteration. The result is keyed by the ids in the response,
    // not by position, so a URI that is not returned is simply absent from the map.
    String[] ids = new String[docIds.size()];
    for (Uri uri : docIds) {
      ids[count++] = uri.toString();
    }

    return plusOneArrayToMap(
        executeWithRetry(mPosBatchClient.createBatchGetRequest(ids)).getItems());
  }

  @Override
  public void setPlusOne(Uri docId, boolean newValue)
      throws IOException, PlusOneReader.PlusOneException {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "Setting " + docId + " +1 to " + newValue);
    }
    init();

    configureAuthentication(mPosBatchClient, null);
    String[] ids = new String[] { docId.toString() };
    // True inserts the +1 and false deletes it; the response is not used.
    executeWithRetry(newValue ? mPosBatchClient.createBatchInsertRequest(ids)
                              : mPosBatchClient.createBatchDeleteRequest(ids));
  }

  /**
   * Uses the Apache transport on API level 8 and below, the java.net transport otherwise.
   */
  private HttpTransport createTransport() {
    // FROYO is API level 8.
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
        ? new ApacheHttpTransport() : new NetHttpTransport();
  }

  /**
   * Sets up authentication and invalidates the previous auth token if present.
   *
   * @param client The client to associate the access token with.
   * @param prevToken The previous auth token.
   * @return the new access token, or <code>null</code> if no access token could be fetched.
   * @throws PlusOneAuthException if the user must log in and/or authorize.
   */
  private String configureAuthentication(PosBaseClient client,
      String prevToken) throws PlusOneAuthException {
    // With no account, setAccessToken is never called and null is returned, so requests go out
    // with no access token.
    if (mAccount != null) {
      Preconditions.checkNotNull(mAccountManager,
          "missing account manager for account " + mAccount);
      try {
        if (prevToken != null) {
          // invalidate token
          if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Invalidating auth token");
          }
          mAccountManager.invalidateAuthToken(mAccount.type, prevToken);
        }
        // With notifyAuthFailure false, the method returns null instead of posting a notification
        // when the user must act; that null becomes a PlusOneAuthException, which the caller can
        // resolve interactively.
        String token = mAccountManager.blockingGetAuthToken(mAccount,
            AUTH_TOKEN_TYPE,
            false /* no notification */);
        if (token == null) {
          if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "Account " + mAccount.name + " needs authorizing to use +1.");
          }
          throw new PlusOneAuthException();
        }
        client.setAccessToken(token);
        return token;
      } catch (AuthenticatorException e) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Authentication error: ", e);
        }
      } catch (OperationCanceledException e) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Authentication canceled: ", e);
        }
      } catch (IOException e) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error fetching auth token: ", e);
        }
      }
    }
    return null;
  }

}
