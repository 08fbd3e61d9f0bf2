/*
 * Links a view to its data through the view tag and a shared click listener, and closes any open
 * dialog when hidden.
 */
package com.google.android.youtube.app.ui;

import android.app.Dialog;
import android.view.View;

public class ContextualMenu<T> {

  private Dialog dialog;
  private View.OnClickListener onClickListener;
  private View targetView;

  public void attachToView(View view, T data) {
    view.setOnClickListener(onClickListener);
    view.setTag(data);
  }

  public void hide() {
    targetView = null;
    if (dialog != null) {
      dialog.dismiss();
    }
  }

}
