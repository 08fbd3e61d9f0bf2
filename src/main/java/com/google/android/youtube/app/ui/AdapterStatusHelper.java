package com.google.android.youtube.app.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

/**
 * A class that controls a status view that is appropriate for full screen
 * messages being displayed in content lists, such as a "loading" state with
 * a progress bar and a message or a message indicating that the list is empty.
 * 
 * The status view is placed inside the content list so it can properly scroll
 * with the content instead of floating atop it. This is mainly appropriate for
 * spots where it's not clear what the status view should be covering.
 */
public final class AdapterStatusHelper implements View.OnClickListener {

  private final BaseAdapter adapter;
  private final StatusHelper.OnRetryListener retryListener;
  private final View statusView;

  private TextView messageView;
  private Button retryButton;
  private View errorIcon;
  private ProgressBar progress;

  /**
   * @param view The status view that this class controls
   */
  public AdapterStatusHelper(View view, BaseAdapter adapter,
      StatusHelper.OnRetryListener retryListener) {
    statusView = Preconditions.checkNotNull(view, "view may not be null");
    this.adapter = Preconditions.checkNotNull(adapter, "adapter may not be null");
    this.retryListener = Preconditions.checkNotNull(retryListener,
        "retryListener may not be null");

    // The four child views are looked up once and must exist in the status view's layout, so a
    // missing id fails here in the constructor rather than later when a message is set.
    messageView = Preconditions.checkNotNull((TextView) view.findViewById(R.id.message));
    progress = Preconditions.checkNotNull((ProgressBar) view.findViewById(R.id.progressbar));
    retryButton = Preconditions.checkNotNull((Button) view.findViewById(R.id.retry));
    errorIcon = Preconditions.checkNotNull(view.findViewById(R.id.error));

    retryButton.setOnClickListener(this);
    // Starts hidden, so the list shows no status row until show() or one of the set*Message
    // methods is called.
    hide();
  }

  /**
   * Only the retry button is given this listener, so any click here means a retry.
   */
  public void onClick(View v) {
    retryListener.onRetry();
  }

  public void hide() {
    statusView.setVisibility(View.GONE);
    // The status view sits inside the list, so a visibility change alone is not enough. The
    // adapter must be told to re-query its rows; FootedBaseAdapter, for example, counts its footer
    // only while it is visible.
    adapter.notifyDataSetChanged();
  }

  public void show() {
    statusView.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
  }

  public void setMessage(String message, boolean progressVisible) {
    // In message mode the error icon and retry button are always hidden, and only the progress bar
    // is optional.
    errorIcon.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    messageView.setText(message);
    show();
    adapter.notifyDataSetChanged();
  }

  public void setErrorMessage(String errorMessage, boolean canRetry) {
    errorIcon.setVisibility(View.VISIBLE);
    // The error icon is always shown here, and the retry button only when canRetry is set.
    retryButton.setVisibility(canRetry ? View.VISIBLE : View.GONE);
    progress.setVisibility(View.GONE);
    messageView.setText(errorMessage);
    show();
    adapter.notifyDataSetChanged();
  }

}
