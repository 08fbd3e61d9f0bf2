package com.google.android.youtube.app.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * A wrapping {@link BaseAdapter} that helps add a 'footer' to a collection of
 * entries for display by an {@link android.widget.AdapterView}. This enables proper scrolling
 * and usage by the android ui framework in general.
 */
public class FootedBaseAdapter extends BaseAdapter implements WrapperListAdapter {
  /**
   * Passes the wrapped adapter's change and invalidation events on to this adapter's own
   * observers, so views bound to the wrapper refresh.
   */
  private class InternalDataSetObserver extends DataSetObserver {

    @Override
    public void onChanged() {
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      notifyDataSetInvalidated();
    }
  }

  private final BaseAdapter target;
  private final View footer;

  public FootedBaseAdapter(BaseAdapter target, View footer) {
    this.target = target;

    this.footer = footer;
    this.footer.setClickable(false);

    target.registerDataSetObserver(new InternalDataSetObserver());
  }

  public int getCount() {
    // The footer sits at position target.getCount() and is counted only while visible. With 3
    // items and a visible footer the count is 4; with the footer gone it is 3.
    return target.getCount() + (footer.getVisibility() == View.VISIBLE ? 1 : 0);
  }

  public long getItemId(int position) {
    // The footer position gets id -1 here and a null item below.
    return position == target.getCount() ? -1L : target.getItemId(position);
  }

  public Object getItem(int position) {
    return position == target.getCount() ? null : target.getItem(position);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // The footer is never handed to the wrapped adapter as a view to reuse, because its layout
    // belongs to this adapter.
    return position == target.getCount() ? footer :
        target.getView(position, convertView == footer ? null : convertView, parent);
  }

  public ListAdapter getWrappedAdapter() {
    return target;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return target.areAllItemsEnabled() && footer.getVisibility() != View.VISIBLE;
  }

  @Override
  public boolean isEnabled(int position) {
    // The footer position is always disabled, so it does not act as a clickable list item.
    return position < target.getCount() ? target.isEnabled(position) : false;
  }

}
