/*
 * A horizontal +1 view that plugs this app's sign-in, strings and icons into BasePlusOneButton: it
 * builds an icon area with a spinner plus a text label from styled attributes, and maps each
 * base-class state to a background drawable and spinner visibility. init must run before setUri,
 * which starts the base button for a URI with the activity given to init. Username requests go to
 * the application's UserAuthorizer, whose callbacks return the account name through gotUsername,
 * and controllers come per account name from the PlusOneClient.
 */
package com.google.android.youtube.plus1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.plus1.BasePlusOneButton;
import com.google.android.plus1.BasePlusOneSignupActivity;
import com.google.android.plus1.PlusOne;
import com.google.android.plus1.PlusOneController;
import com.google.android.youtube.R;
import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Util;

public class PlusOneButton extends BasePlusOneButton implements UserAuthorizer.Authenticatee {

  private final TextView textView;
  private final FrameLayout iconContainer;
  private final ProgressBar progressBar;

  private Activity activity;
  private PlusOneClient plusOneClient;
  private UserAuthorizer userAuthorizer;

  public PlusOneButton(Context context) {
    this(context, null);
  }

  public PlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    setFocusable(true);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    Resources resources = context.getResources();
    // Each read falls back to a resource default when the attribute is unset.
    TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.PlusOneButton,
        0, R.style.PlusOneButton);

    // The container shows the +1 state as its background drawable, with the spinner centred on
    // top.
    iconContainer = new FrameLayout(context);
    iconContainer.setPadding(0, attributeArray.getDimensionPixelOffset(
        R.styleable.PlusOneButton_iconContainerPaddingTop, resources.getDimensionPixelOffset(
            R.dimen.plus_one_button_icon_container_padding_top)), 0, 0);
    iconContainer.setFocusable(false);
    addView(iconContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));

    // The inverse small spinner style is picked when iconProgressBarInverse (or its resource
    // default) is true, otherwise the normal small style.
    int progressBarStyle = attributeArray.getBoolean(R.styleable.PlusOneButton_iconProgressBarInverse,
        resources.getBoolean(R.bool.plus_one_button_progress_bar_inverse)) ?
            android.R.attr.progressBarStyleSmallInverse : android.R.attr.progressBarStyleSmall;
    progressBar = new ProgressBar(context, null, progressBarStyle);
    progressBar.setFocusable(false);
    progressBar.setIndeterminate(true);
    iconContainer.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    textView = new TextView(context);
    textView.setFocusable(false);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    // getDimension yields pixels, hence the explicit pixel unit.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributeArray.getDimension(
        R.styleable.PlusOneButton_android_textSize,
        resources.getDimension(R.dimen.plus_one_button_text_size)));
    textView.setLines(attributeArray.getInteger(R.styleable.PlusOneButton_android_lines,
        resources.getInteger(R.integer.plus_one_button_text_lines)));
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The gap between icon and text is applied as the label's left margin.
    layoutParams.leftMargin = attributeArray.getDimensionPixelOffset(
        R.styleable.PlusOneButton_iconTextGap, resources.getDimensionPixelOffset(
            R.dimen.plus_one_button_icon_text_gap));
    addView(textView, layoutParams);

    // Recycled only after every attribute read; the array must not be read afterwards.
    attributeArray.recycle();
  }

  @Override
  protected CharSequence makeAnnotationString(PlusOne plusOne) {
    return PlusOneUtil.makeAnnotationString(getContext(), plusOne);
  }

  /**
   * The text depends only on whether the network is reachable; the exception and clicked do not
   * change it.
   */
  @Override
  protected String getErrorDescription(Exception e, boolean clicked) {
    return getContext().getString(Util.isNetworkAvailable(activity)
        ? R.string.plus_one_button_error
        : R.string.plus_one_offline_error);
  }

  @Override
  protected String getPermissionNeededDescription() {
    return getContext().getString(R.string.plus_one_button_needs_permission);
  }

  @Override
  protected void showProgressIcon() {
    // The progress state shows a blank off icon under the visible spinner; the other states hide
    // the spinner with INVISIBLE, which keeps its layout space so the button does not resize.
    iconContainer.setBackgroundResource(R.drawable.ic_plusone_standard_off_blank);
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void showErrorIcon() {
    iconContainer.setBackgroundResource(R.drawable.ic_plusone_standard_error);
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void showOffIcon() {
    iconContainer.setBackgroundResource(R.drawable.ic_plusone_standard_off);
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void showOnIcon() {
    iconContainer.setBackgroundResource(R.drawable.ic_plusone_standard_on);
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void setText(CharSequence charSequence) {
    textView.setText(charSequence);
  }

  /**
   * Throws if activity or plusOneClient is null or the activity's Application is not a
   * BaseApplication, whose UserAuthorizer then serves every username request.
   */
  public void init(Activity activity, PlusOneClient plusOneClient) {
    this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
    Application application = activity.getApplication();
    Preconditions.checkArgument(application instanceof BaseApplication,
        "activity is not a compatible activity");
    this.userAuthorizer = ((BaseApplication) application).getUserAuthorizer();
    this.plusOneClient = Preconditions.checkNotNull(plusOneClient, "plusOneClient cannot be null");
  }

  public void setUri(Uri uri) {
    Preconditions.checkNotNull(uri, "uri cannot be null");
    // activity is set only by init, so null here means init has not run.
    Preconditions.checkNotNull(activity, "setUri cannot be called before init is called");
    super.start(activity, uri);
  }

  @Override
  protected void peekUsernameAsync() {
    // Unlike getUsernameAsync, no activity is passed; both answers arrive through the
    // Authenticatee callbacks below.
    userAuthorizer.peek(this);
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    // The signed-in account name becomes the username reported to the base button.
    gotUsername(userAuth.account);
  }

  @Override
  public void onNotAuthenticated() {
    gotUsername(null);
  }

  @Override
  public void onAuthenticationError(Exception e) {
    // An authentication error is treated like being signed out, reporting a null username.
    onNotAuthenticated();
  }

  @Override
  protected void getUsernameAsync() {
    userAuthorizer.authenticate(activity, this);
  }

  @Override
  protected PlusOneController getPlusOneController(String account) {
    // A null account yields the anonymous controller; an account missing from the device yields
    // null.
    return plusOneClient.getPlusOneController(account);
  }

  @Override
  protected Class<? extends BasePlusOneSignupActivity> getSignupActivityClass() {
    return null;
  }

  @Override
  protected void signUpForPlusOne() {
  }

}
