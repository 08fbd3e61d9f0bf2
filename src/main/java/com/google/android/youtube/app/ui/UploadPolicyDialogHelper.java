/*
 * Builds a dialog asking whether uploads may run on Wi-Fi only or on any connection, and records
 * the answer in the "youtube" shared preferences. The constructor inflates the layout and creates
 * the AlertDialog but never shows it; callers get it from getDialog. wasShown starts from the
 * stored "upload_policy_dialog_shown" flag. Pressing OK saves the chosen policy string and that
 * flag, then forwards the click to the optional target listener.
 */
package com.google.android.youtube.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

public class UploadPolicyDialogHelper {

  private final Context context;
  private final OnClickListener targetListener;
  private final SharedPreferences prefs;
  private final LayoutInflater inflater;
  private final View content;
  private final AlertDialog dialog;

  /**
   * Turns true in this instance only when OK is pressed, not when the dialog merely appears.
   */
  private boolean wasShown;

  public UploadPolicyDialogHelper(Context context, OnClickListener targetListener) {
    this.context = Preconditions.checkNotNull(context, "context may not be null");
    this.targetListener = targetListener;
    this.prefs = context.getSharedPreferences("youtube", Context.MODE_PRIVATE);
    this.wasShown = prefs.getBoolean("upload_policy_dialog_shown", false);
    this.inflater = LayoutInflater.from(context);
    this.content = inflater.inflate(R.layout.upload_policy_dialog, null);
    final RadioButton whenOnWifiRadioButton = (RadioButton) content
        .findViewById(R.id.on_wifi_only);

    OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Stores the resource text of R.string.wifi or R.string.any, so the saved value is
        // whatever those strings hold; a checked Wi-Fi button saves the wifi string.
        String uploadPolicy = UploadPolicyDialogHelper.this.context
            .getString(whenOnWifiRadioButton.isChecked() ? R.string.wifi : R.string.any);
        // Both keys are committed before the target listener runs.
        prefs.edit()
            .putString("upload_policy", uploadPolicy)
            .putBoolean("upload_policy_dialog_shown", true).commit();
        wasShown = true;
        // targetListener may be null, in which case the click only saves the preference.
        if (UploadPolicyDialogHelper.this.targetListener != null) {
          UploadPolicyDialogHelper.this.targetListener.onClick(dialog, which);
        }
      }
    };

    dialog = new AlertDialog.Builder(context).setTitle(R.string.upload).setView(content)
        .setPositiveButton(android.R.string.ok, listener).create();
  }

  public Dialog getDialog() {
    return dialog;
  }

  public boolean wasShown() {
    return wasShown;
  }

}
