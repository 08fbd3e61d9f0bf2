/*
 * Lets a helper drive any list-like view through one contract: the helper feeds rows and status,
 * and the view reports the end of the list and retries.
 */
package com.google.android.youtube.core.ui;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list that asks for its next page when the user reaches its end, and shows a loading, empty or
 * error status after its rows. Implementations are Views. Click positions are the item adapter's
 * positions; the status row can't be clicked.
 */
public interface PagedView {

  /** Told by the view when more items are wanted and when the user taps Retry. */
  interface Listener {
    void onEndReached();

    void onRetry();
  }

  void setOnItemClickListener(AdapterView.OnItemClickListener listener);

  void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

  /** Shows the rows of {@code adapter}; {@code listener} gets end-of-list and retry events. */
  void setPagedAdapter(BaseAdapter adapter, Listener listener);

  void showLoading();

  void showEmpty(String message);

  /**
   * canRetry offers a Retry action whose tap reaches Listener.onRetry.
   */
  void showError(String message, boolean canRetry);

  void hideStatus();

}
