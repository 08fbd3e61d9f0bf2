/*
 * A PagedViewHelper that also keeps its own reference to the same adapter. This lets a screen put
 * an item at the top of the loaded list between page loads.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;

import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.PagedViewHelper;

/**
 * A {@link PagedViewHelper} into whose list the screen can put a new item at the top.
 */
public class MutablePagedViewHelper<T> extends PagedViewHelper<T> {

  /**
   * The same adapter instance passed to super, so inserting into it changes the list the helper
   * shows.
   */
  private final ArrayListAdapter<T> adapter;

  public MutablePagedViewHelper(Activity activity, PagedView view, ArrayListAdapter<T> adapter,
      Requester<GDataRequest, Page<T>> requester) {
    super(activity, view, adapter, requester);
    this.adapter = adapter;
  }

  /** Puts {@code item} first in the list, and hides an "empty" status. */
  public void insertTop(T item) {
    // The list is no longer empty after this, so any "empty" status would be stale.
    adapter.insert(0, item);
    hideEmptyStatus();
  }

}
