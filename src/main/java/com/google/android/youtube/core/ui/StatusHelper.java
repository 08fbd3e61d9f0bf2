/*
 * Shows one of three states in a panel's status view: a message with or without a spinner, an
 * error with or without Retry, or nothing. The factory builds the helper. Then init() must run: it
 * inflates the status layout into the view, finds its four children and hides the view.
 * setMessage, setErrorMessage and hide only toggle those children, so calling them before init()
 * throws a NullPointerException on the still-null fields. A Retry tap reaches the helper as the
 * button's click listener and goes straight to the single OnRetryListener given at construction.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * Controls a status view that covers a panel: a message with an optional spinner, or an error with
 * an optional Retry button. The status view is an empty container; {@link #init()} fills it with
 * {@code R.layout.status} ({@code message}, {@code progressbar}, {@code retry}, {@code error}).
 */
public final class StatusHelper implements View.OnClickListener {

  /** Told when the user taps Retry. */
  public interface OnRetryListener {
    void onRetry();
  }

  private final Activity activity;
  private final View statusView;
  private final OnRetryListener retryListener;

  /**
   * Null until init() finds them in the inflated layout.
   */
  private TextView messageView;
  private ProgressBar progress;
  private Button retryButton;
  private View errorIcon;

  private StatusHelper(Activity activity, View statusView, OnRetryListener retryListener) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    this.statusView = Preconditions.checkNotNull(statusView, "statusView may not be null");
    this.retryListener = Preconditions.checkNotNull(retryListener,
        "retryListener may not be null");
  }

  public static StatusHelper createFromParent(Activity activity, View statusView,
      OnRetryListener listener) {
    return new StatusHelper(activity, statusView, listener);
  }

  /** Fills the status view, wires Retry, and hides the status. */
  public void init() {
    // Attaches the inflated layout as children of statusView, which must be a ViewGroup or the
    // cast fails.
    activity.getLayoutInflater().inflate(R.layout.status, (ViewGroup) statusView, true);
    // Each lookup throws a NullPointerException when the layout lacks the id, so a bad layout
    // fails here rather than at the first status change.
    messageView = Preconditions.checkNotNull((TextView) statusView.findViewById(R.id.message));
    progress = Preconditions.checkNotNull((ProgressBar) statusView.findViewById(R.id.progressbar));
    retryButton = Preconditions.checkNotNull((Button) statusView.findViewById(R.id.retry));
    errorIcon = Preconditions.checkNotNull(statusView.findViewById(R.id.error));
    retryButton.setOnClickListener(this);
    hide();
  }

  public void onClick(View v) {
    retryListener.onRetry();
  }

  public void setMessage(int messageResId, boolean progressVisible) {
    // Every state sets all three optional parts, so nothing from the previous state stays visible.
    errorIcon.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    messageView.setText(messageResId);
    statusView.setVisibility(View.VISIBLE);
  }

  public void setErrorMessage(String message, boolean canRetry) {
    errorIcon.setVisibility(View.VISIBLE);
    retryButton.setVisibility(canRetry ? View.VISIBLE : View.GONE);
    progress.setVisibility(View.GONE);
    messageView.setText(message);
    statusView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    statusView.setVisibility(View.GONE);
  }

}
