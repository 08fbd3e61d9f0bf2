/*
 * Wraps the given adapter with a status footer, hands retries to the listener and tells it
 * whenever the last row comes into view.
 */
package com.google.android.youtube.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.ui.AdapterStatusHelper;
import com.google.android.youtube.app.ui.FootedBaseAdapter;

/**
 * A {@link PagedView} list. Its status row ({@code R.layout.status}) is a footer that can't be
 * clicked. It never sets an adapter by itself, so header views can be added before
 * {@link #setPagedAdapter}.
 */
public class PagedListView extends ListView implements PagedView, AbsListView.OnScrollListener,
    StatusHelper.OnRetryListener {

  private Listener listener;
  private AdapterStatusHelper status;

  public PagedListView(Context context) {
    super(context);
  }

  public PagedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PagedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setPagedAdapter(BaseAdapter adapter, Listener listener) {
    this.listener = listener;
    // The list is passed as parent only for the layout params; the footed adapter shows the view
    // as the status row.
    View statusView = LayoutInflater.from(getContext()).inflate(R.layout.status, this, false);
    FootedBaseAdapter footedAdapter = new FootedBaseAdapter(adapter, statusView);
    // The status methods below need setPagedAdapter first, since status is created only here.
    status = new AdapterStatusHelper(statusView, footedAdapter, this);
    setOnScrollListener(this);
    setAdapter(footedAdapter);
  }

  public void showLoading() {
    status.setMessage(getContext().getString(R.string.loading), true);
  }

  /** Shows {@code message} without a spinner, e.g. "Comments are disabled". */
  public void showEmpty(String message) {
    status.setMessage(message, false);
  }

  public void showError(String message, boolean canRetry) {
    status.setErrorMessage(message, canRetry);
  }

  public void hideStatus() {
    status.hide();
  }

  public void onRetry() {
    if (listener != null) {
      listener.onRetry();
    }
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // The footer counts in totalItemCount, so reaching the status row is the end: first 10, 5
    // visible and 15 in total fires. It fires on every scroll event there, so the listener must
    // ignore repeats.
    if (listener != null && totalItemCount > 0
        && firstVisibleItem + visibleItemCount >= totalItemCount) {
      listener.onEndReached();
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

}
