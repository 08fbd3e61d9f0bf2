/*
 * Keeps items in an ArrayList and serves them to list views, notifying once after each change.
 * Subclasses can override internalAdd and internalInsert to change how items are stored, and add,
 * addAll and insert pick that up.
 */
package com.google.android.youtube.core.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items. Every add and insert goes through {@link #internalAdd} or
 * {@link #internalInsert}, then the list is redrawn once.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

  private final List<T> items;

  public ArrayListAdapter() {
    items = new ArrayList<T>();
  }

  public int getCount() {
    return items.size();
  }

  public T getItem(int position) {
    return items.get(position);
  }

  /**
   * Ids are positions, so they shift with inserts. For example, after insert(0, x), the item that
   * had id 0 has id 1.
   */
  public long getItemId(int position) {
    return position;
  }

  public void add(T item) {
    internalAdd(item);
    notifyDataSetChanged();
  }

  /**
   * The whole batch gets a single notification. An empty iterable still notifies once.
   */
  public void addAll(Iterable<? extends T> newItems) {
    for (T item : newItems) {
      internalAdd(item);
    }
    notifyDataSetChanged();
  }

  public void insert(int location, T item) {
    internalInsert(location, item);
    notifyDataSetChanged();
  }

  /** Removes the first item equal to {@code item}. */
  public void remove(T item) {
    // Removal uses equals, and a notification happens only if something was removed.
    if (items.remove(item)) {
      notifyDataSetChanged();
    }
  }

  /** Removes this very instance, and tells whether it was there. */
  public boolean removeByReference(T item) {
    for (int i = 0; i < items.size(); i++) {
      // Comparison is by identity, so an equal but distinct object is left in place.
      if (items.get(i) == item) {
        items.remove(i);
        notifyDataSetChanged();
        return true;
      }
    }
    return false;
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  /** Adds without redrawing. */
  protected void internalAdd(T item) {
    items.add(item);
  }

  /** Inserts without redrawing. */
  protected void internalInsert(int location, T item) {
    // The location must be from 0 to size, or ArrayList throws IndexOutOfBoundsException.
    items.add(location, item);
  }

}
