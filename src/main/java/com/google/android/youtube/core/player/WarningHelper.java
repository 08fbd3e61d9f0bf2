/*
 * Shows a one-time confirmation dialog and reports the user's choice to a Listener. Acceptance is
 * remembered in the "youtube" shared preferences under a key the caller passes in. The constructor
 * reads that key once and builds the dialog. maybeShowWarning then reports acceptance at once if
 * the key was already set, or if the user accepted earlier in this instance; otherwise it shows
 * the dialog. Only the OK button writes the key, so declining means the warning is shown again
 * next time.
 */
package com.google.android.youtube.core.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.youtube.core.utils.Preconditions;

/**
 * A utility class that is responsible for showing a warning to the user unless
 * it has already been shown.
 */
public final class WarningHelper {

  private final AlertDialog dialog;
  private final Listener listener;
  /**
   * Comes from the preference at construction and is set again when OK is pressed, so a later
   * maybeShowWarning never rereads preferences.
   */
  private boolean warningShown;

  public WarningHelper(Context context, Listener listener, final String pref, final String message) {
    Preconditions.checkNotNull(context, "context may not be null");
    Preconditions.checkNotNull(message, "message may not be null");
    Preconditions.checkNotNull(pref, "pref may not be null");

    final SharedPreferences prefs = context.getSharedPreferences("youtube", Context.MODE_PRIVATE);
    this.listener = Preconditions.checkNotNull(listener, "listener may not be null");
    warningShown = prefs.getBoolean(pref, false);
    dialog = new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title).setIcon(
        android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(
        android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // commit() writes synchronously, so the key is stored before the listener runs.
            prefs.edit().putBoolean(pref, true).commit();
            warningShown = true;
            WarningHelper.this.listener.onWarningAccepted(WarningHelper.this);
          }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        WarningHelper.this.listener.onWarningDeclined(WarningHelper.this);
      }
    }).create();
  }

  public void maybeShowWarning() {
    if (warningShown) {
      listener.onWarningAccepted(this);
    } else {
      dialog.show();
    }
  }

  public interface Listener {
    public void onWarningAccepted(WarningHelper warningHelper);

    public void onWarningDeclined(WarningHelper warningHelper);
  }

}
