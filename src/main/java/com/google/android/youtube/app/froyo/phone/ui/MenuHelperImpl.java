package com.google.android.youtube.app.froyo.phone.ui;

import android.app.Activity;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.ui.MenuHelper;

/**
 * Froyo overrides to add a call to onSearchRequested() on the activity
 */
public class MenuHelperImpl extends MenuHelper {

  public MenuHelperImpl(Activity activity, Navigation navigation) {
    super(activity, navigation, null);
  }

  @Override
  protected void onSearchMenuItemSelected() {
    // The search menu item goes through the activity's onSearchRequested.
    activity.onSearchRequested();
  }
}
