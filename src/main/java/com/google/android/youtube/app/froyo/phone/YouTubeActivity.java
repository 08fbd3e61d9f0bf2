/*
 * Base Activity for the app's phone screens that wires shared services into every screen. onCreate
 * pulls analytics and preferences from the application object, runs the onConfiguration hook for
 * subclasses, then builds phone navigation and a menu helper that uses it. Each setContentView
 * overload creates a single HeaderHelper once a layout is set. Menus, activity results and dialog
 * creation are final here and pass to helpers or to the onOnCreateDialog hooks that subclasses
 * override.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.froyo.phone.ui.MenuHelperImpl;
import com.google.android.youtube.app.ui.HeaderHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.utils.ExternalIntents;

/**
 * A base activity for use in the YouTube application.
 */
public abstract class YouTubeActivity extends Activity {

  private HeaderHelper headerHelper;
  private Navigation navigation;
  private MenuHelperImpl menuHelper;
  private YouTubeApplication application;
  private SharedPreferences preferences;
  private Analytics analytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    application = (YouTubeApplication) getApplication();
    analytics = application.getAnalytics();
    // onConfiguration runs after analytics is set but before preferences, navigation and
    // menuHelper are assigned, so an override that calls getNavigation() gets null.
    onConfiguration(application);
    preferences = application.getPreferences();
    // navigation must exist before menuHelper and any HeaderHelper are built, since both receive
    // it.
    navigation = new PhoneNavigation(this);
    menuHelper = new MenuHelperImpl(this, navigation);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume reports a page named by the concrete subclass, so a subclass named Foo is
    // tracked as "Foo".
    analytics.trackPage(getClass().getSimpleName());
  }

  @Override
  public final void setContentView(int layoutResId) {
    super.setContentView(layoutResId);
    // The header helper is built only after the content view is set, and the null check keeps the
    // first instance across later setContentView calls.
    if (headerHelper == null) {
      headerHelper = new HeaderHelper(this, navigation);
    }
  }

  @Override
  public final void setContentView(View view) {
    super.setContentView(view);
    if (headerHelper == null) {
      headerHelper = new HeaderHelper(this, navigation);
    }
  }

  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    if (headerHelper == null) {
      headerHelper = new HeaderHelper(this, navigation);
    }
  }

  protected void onConfiguration(YouTubeApplication app) {
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    return menuHelper.onCreateMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    return menuHelper.onMenuItemSelected(menuItem);
  }

  /**
   * Returns null until one of the setContentView overloads has run.
   */
  protected final HeaderHelper getHeaderHelper() {
    return headerHelper;
  }

  protected final Navigation getNavigation() {
    return navigation;
  }

  @Override
  @Deprecated
  protected final Dialog onCreateDialog(int dialogId) {
    // The legacy overload passes null params, which the two-argument version routes to the
    // one-argument hook.
    return onCreateDialog(dialogId, null);
  }

  @Override
  protected final Dialog onCreateDialog(int dialogId, Bundle params) {
    // A finishing activity gets no dialog. Otherwise a non-null bundle goes to the two-argument
    // hook and null goes to the one-argument hook, and both hooks return null by default.
    if (isFinishing()) {
      return null;
    } else {
      return params != null ? onOnCreateDialog(dialogId, params) : onOnCreateDialog(dialogId);
    }
  }

  protected Dialog onOnCreateDialog(int dialogId, Bundle params) {
    return null;
  }

  protected Dialog onOnCreateDialog(int dialogId) {
    return null;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to ExternalIntents, and the superclass method is not called.
    ExternalIntents.onActivityResult(this, requestCode, resultCode, data);
  }

  public final Analytics getAnalytics() {
    return analytics;
  }
}
