/*
 * Inflates the shared options menu and routes each selection to Navigation. Search is delegated to
 * onSearchMenuItemSelected, which subclasses can override. By default it calls the activity's own
 * search request.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * The options menu of every screen: search and the app's main destinations.
 */
public class MenuHelper {

  protected final Activity activity;
  private final Navigation navigation;

  /** {@code extra} is not used; subclasses pass null. */
  public MenuHelper(Activity activity, Navigation navigation, Object extra) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    this.navigation = Preconditions.checkNotNull(navigation, "navigation may not be null");
  }

  /**
   * Returning true lets the menu be shown.
   */
  public boolean onCreateMenu(Menu menu) {
    activity.getMenuInflater().inflate(R.menu.options_menu, menu);
    return true;
  }

  /**
   * Returns true only for the five items handled here. Any other id returns false so the caller
   * can handle it.
   */
  public boolean onMenuItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_search) {
      onSearchMenuItemSelected();
    } else if (id == R.id.menu_home) {
      navigation.toHome();
    } else if (id == R.id.menu_browse) {
      navigation.toBrowse();
    } else if (id == R.id.menu_my_channel) {
      navigation.toMyChannel();
    } else if (id == R.id.menu_settings) {
      navigation.toSettings();
    } else {
      return false;
    }
    return true;
  }

  protected void onSearchMenuItemSelected() {
    activity.onSearchRequested();
  }

}
