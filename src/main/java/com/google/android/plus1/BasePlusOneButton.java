package com.google.android.plus1;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.IOException;

/**
 * A button that does the complete sign-up and +1 process necessary to use the +1 API correctly.
 *
 * This class is abstract so that it can work with a variety of button implementations. The UI-
 * related actions are delegated to the abstract methods.
 */
public abstract class BasePlusOneButton extends LinearLayout {

  /**
   * Class used for internal logging. Checks the log level before each logging statement.
   */
  private static class L {
    private static final String TAG = "PlusOneButton";

    public static void d(String message) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, message);
      }
    }

    public static void i(String message) {
      i(message, null);
    }

    public static void i(String message, Throwable t) {
      if (Log.isLoggable(TAG, Log.INFO)) {
        Log.i(TAG, message, t);
      }
    }

    public static void e(String message) {
      e(message, null);
    }

    public static void e(String message, Throwable t) {
      if (Log.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, message, t);
      }
    }
  }

  /**
   * Listener for +1 status updates.
   */
  private class PlusOneListener implements PlusOneController.ValueListener<PlusOne> {
    @Override
    public void onNewValue(PlusOne plusOne) {
      L.d("Received +1 data: " + plusOne);
      mPlusOneStatus = plusOne;
      mPlusOneStatusError = false;
      updateView();
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      L.d("Error receiving +1 data: "
          + e.getMessage()
          + " ("
          + e.getClass().getSimpleName()
          + ")");
      // Only the first error is reported until a reset, and only while no status has arrived. +1
      // status errors are shown even without a click, because showAll is true.
      if (mPlusOneStatus == null && !mPlusOneStatusError) {
        mPlusOneStatusError = true;
        handleException(e, true);
      }
    }
  }

  /**
   * Listener for account status.
   */
  private class PlusOneStatusListener implements PlusOneController.ValueListener<PlusOneStatus> {
    @Override
    public void onNewValue(PlusOneStatus status) {
      L.d("Received account status: " + status);
      mAccountStatus = status;
      mAccountStatusError = false;
      updateView();
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      L.d("Error receiving account status: "
          + e.getMessage()
          + " ("
          + e.getClass().getSimpleName()
          + ")");
      // Account status errors are shown only when a click is pending, because showAll is false
      // here.
      if (mAccountStatus == null && !mAccountStatusError) {
        mAccountStatusError = true;
        handleException(e);
      }
    }
  }

  private class MainOnClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Repeated taps are ignored while a click is pending. maybeContinueClick finishes the click
      // once both statuses have arrived.
      if (!mClicked) {
        mClicked = true;
        getUsernameAsync();
      }
    }
  }

  private class ResetOnClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // This listener is attached only in the error state. Tapping rebuilds the controller and
      // fetches again.
      initPlusOne();
    }
  }

  private final PlusOneController.ValueListener<PlusOneStatus> mAccountStatusListener =
      new PlusOneStatusListener();
  private final PlusOneController.ValueListener<PlusOne> mPlusOneStatusListener =
      new PlusOneListener();
  private final OnClickListener mMainOnClickListener = new MainOnClickListener();
  private final OnClickListener mResetOnClickListener = new ResetOnClickListener();

  private boolean mClicked;
  private boolean mAuthorizing;

  private PlusOneController mPlusOneController;

  private Activity mActivity;
  private Uri mUri;
  private String mUsername;

  // Account status is only up to date when not null and when not reset.
  private PlusOneStatus mAccountStatus;

  // Account status is only up to date when not reset.
  private boolean mAccountStatusError;

  // +1 status is only up to date when not null and when not reset.
  private PlusOne mPlusOneStatus;

  // +1 status is only up to date when not reset.
  private boolean mPlusOneStatusError;
  private String mError;

  // This is set if the error is because the user needs to grant access to the app.
  private boolean mPermissionNeeded;

  public BasePlusOneButton(Context context) {
    this(context, null);
  }

  public BasePlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sets the text shown in the error state.
   */
  protected void setErrorText(CharSequence error) {
    setText(error);
  }

  /**
   * Returns whether or not the most recent error was caused by the application needing permission
   * to access the user's account.
   */
  protected boolean isPermissionNeededError() {
    return mPermissionNeeded;
  }

  /**
   * Starts or restarts the +1 button. Must be called for every new URI used by the button.
   * @param activity An activity. This must not change for the duration of the +1 button.
   * @param uri The URI to test. This can safely be called redundantly.
   */
  public void start(Activity activity, Uri uri) {
    Preconditions.checkNotNull(activity, "activity cannot be null");
    Preconditions.checkNotNull(uri, "uri cannot be null");
    mActivity = activity;
    // The same URI only updates the activity and does not fetch again.
    if (!uri.equals(mUri)) {
      L.d("PlusOneButton received a new URI: " + uri);
      mUri = uri;
      initPlusOne();
    }
  }

  /**
   * Drops the current controller and looks up the username to set up a new one.
   */
  private void initPlusOne() {
    if (mUri != null) {
      resetPlusOne(true);
      peekUsernameAsync();
    }
  }

  protected abstract void peekUsernameAsync();
  protected abstract void getUsernameAsync();

  /**
   * Callback for when the username is available.
   */
  protected final void gotUsername(String username) {
    Preconditions.checkNotNull(mUri, "gotUsername should not be called without calling start.");
    if (username == null) {
      if (mClicked) {
        mClicked = false;
        L.d("User NOT authenticated, click voided. Resetting +1 controller.");
      } else {
        L.d("User NOT authenticated. Resetting +1 controller.");
      }
    } else {
      L.d("User authenticated. Setting up +1 controller.");
    }
    setUpController(username);
  }

  private void setUpController(String username) {
    // Objects.equal treats two null usernames as equal, so an anonymous controller is reused for
    // anonymous calls.
    if ((mPlusOneController == null) || !Objects.equal(mUsername, username)) {
      resetPlusOne(true);
      mUsername = username;
      mPlusOneController = getPlusOneController(username);
      if (mPlusOneController == null) {
        if (username == null) {
          L.e("can't get an anonymous controller, this button is dead.");
        } else {
          L.e("can't get controller for user, revert to anonymous.");
          // The controller was cleared above, so this retries with an anonymous controller. If
          // that is also null, the username==null branch stops without further recursion.
          gotUsername(null);
        }
      } else {
        addPlusOneListeners();
        updateView();
      }
    } else {
      L.d("Reusing current controller.");
      maybeContinueClick();
    }
  }

  private void addPlusOneListeners() {
    mPlusOneController.addPlusOneListener(Sets.newHashSet(mUri), mPlusOneStatusListener);
    // Account status is fetched only for a signed-in user. With no username, mAccountStatus stays
    // null and a pending click cannot complete.
    if (mUsername != null) {
      mPlusOneController.addAccountStatusListener(mAccountStatusListener);
    }
  }

  /**
   * Removes all listeners and clears the received state; optionally drops the controller too.
   */
  private void resetPlusOne(boolean controllerToo) {
    // With no controller, the received state is left as it is.
    if (mPlusOneController != null) {
      L.d("Resetting Controller.");
      mPlusOneController.removePlusOneListener(mPlusOneStatusListener);
      mPlusOneController.removeAccountStatusListener(mAccountStatusListener);
      mAccountStatus = null;
      mAccountStatusError = false;
      mError = null;
      mPlusOneStatus = null;
      mPlusOneStatusError = false;
    }
    if (controllerToo) {
      mPlusOneController = null;
    }
  }

  private void refresh() {
    if (mUri != null) {
      resetPlusOne(false);
      addPlusOneListeners();
    }
  }

  protected abstract CharSequence makeAnnotationString(PlusOne plusOne);

  /**
   * Update the button view.
   */
  private void updateView() {
    if (mError != null) {
      showErrorIcon();
      setErrorText(mError);
      setOnClickListener(mResetOnClickListener);
    } else if (mPlusOneStatus == null) {
      showProgressIcon();
      setText(null);
      setOnClickListener(null);
    } else {
      if (mPlusOneStatus.value) {
        showOnIcon();
      } else {
        showOffIcon();
      }
      setText(makeAnnotationString(mPlusOneStatus));
      setOnClickListener(mMainOnClickListener);
    }
  }

  protected abstract void showErrorIcon();
  protected abstract void showProgressIcon();
  protected abstract void showOnIcon();
  protected abstract void showOffIcon();
  protected abstract void setText(CharSequence text);

  private void maybeContinueClick() {
    if (mClicked) {
      L.d("Continuing click.");
      // refresh() keeps the controller and mClicked, so the click resumes when the refetched data
      // arrives.
      if (mAccountStatusError || mPlusOneStatusError) {
        L.d("Click continue pending: controller has failed getting +1 status objects; refetching");
        refresh();
      } else if (mAccountStatus == null || mPlusOneStatus == null) {
        L.d("Click continue pending: +1 status objects are still on their way");
      } else {
        mClicked = false;
        if (mAccountStatus.optedIntoPlusOne) {
          L.d("Click completed: user signed up for +1, toggling +1 status");
          togglePlusOne();
        } else {
          // prompt for +1 signup
          L.d("Click completed: asking user to sign up to +1");
          signUpForPlusOne();
        }
      }
    }
  }

  private void togglePlusOne() {
    try {
      // This sets the opposite of the last value received for this URI.
      mPlusOneController.edit().setPlusOne(mUri, !mPlusOneStatus.value);
    } catch (IOException e) {
      handleException(e, true);
    } catch (PlusOneReader.PlusOneException e) {
      handleException(e, true);
    }
  }

  private void handleException(Exception e) {
    handleException(e, false);
  }

  private void handleException(Exception e, boolean showAll) {
    mPermissionNeeded = false;
    // Authorization errors are always handled, whatever showAll is. Other errors change the view
    // only when a click is pending or showAll is set.
    if (e instanceof ApiaryPlusOneApi.PlusOneAuthException) {
      handleAuthException((ApiaryPlusOneApi.PlusOneAuthException) e);
    } else if (mClicked || showAll) {
      // This is captured before the flag is cleared, so the description still knows a tap caused
      // it.
      boolean clicked = mClicked;
      if (mClicked) {
        L.d("Can't continue click: a non-authorization error has occurred. Click voided.");
        mClicked = false;
      }
      mError = getErrorDescription(e, clicked);
      updateView();
    }
  }

  private void handleAuthException(ApiaryPlusOneApi.PlusOneAuthException e) {
    if (mClicked) {
      // ask user to authorize app
      L.d("Click continue pending: needs user authorization to +1");
      // mAuthorizing keeps a second prompt from opening while one is showing.
      if (mAuthorizing) {
        L.i("Already asked user to authorize +1, skipping.");
      } else {
        L.i("Asking user to authorize +1...");
        mAuthorizing = true;
        e.resolve(mActivity, new PlusOneController.ValueListener<Void>() {
          @Override
          public void onNewValue(Void value) {
            mAuthorizing = false;
            L.i("+1 authorization successful.");
            // If a fetch had failed, this triggers refresh(), which refetches with the new grant.
            maybeContinueClick();
          }
          @Override
          public void onError(Exception e) {
            mAuthorizing = false;
            L.e("+1 authorization failed.", e);
            if (mClicked) {
              // only show this message if the user tapped the button
              L.d("Can't continue click: user did not authorize +1");
              mClicked = false;
              mError = getPermissionNeededDescription();
              mPermissionNeeded = true;
            }
            updateView();
          }
        });
      }
    } else {
      // Without a tap, a signed-in user who has not granted access falls back to an anonymous
      // controller instead of being prompted.
      if (mUsername != null) {
        // fetch an anonymous controller.
        L.i("user has not authorized +1, using default controller.");
        setUpController(null);
      }
    }
  }

  protected abstract String getPermissionNeededDescription();
  protected abstract String getErrorDescription(Exception e, boolean clicked);

  protected void signUpForPlusOne() {
    mActivity.startActivity(BasePlusOneSignupActivity.makeIntent(
        mActivity, getSignupActivityClass(), mUsername, mUri));
  }

  protected abstract PlusOneController getPlusOneController(String username);
  protected abstract Class<? extends BasePlusOneSignupActivity> getSignupActivityClass();
}
