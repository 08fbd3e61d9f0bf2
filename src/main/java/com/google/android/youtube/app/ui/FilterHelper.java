/*
 * Keeps the current choice in an ordered list of enum values paired with display labels, and
 * reports each change to a listener. In the button form, a click on the anchor button asks the
 * activity to show a dialog by id. The activity must return onCreateDialog() for that id, and
 * picking an item hides the dialog and calls changeFilter. The same changeFilter also serves
 * spinner selection through onItemSelected. It updates whichever widget shows the choice before
 * notifying the listener.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.youtube.core.async.GDataRequests.LiveFeed;
import com.google.android.youtube.core.async.GDataRequests.StandardFeed;
import com.google.android.youtube.core.async.GDataRequests.TimeFilter;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.ArrayList;
import java.util.List;

public class FilterHelper<T extends Enum<T>> implements View.OnClickListener,
    AdapterView.OnItemSelectedListener {

  public interface OnFilterChangeListener<T extends Enum<T>> {
    void onFilterChanged(T filter);
  }

  protected final Activity activity;
  private final OnFilterChangeListener<T> listener;
  /**
   * A position in this list is the index stored in currentFilter and used by the dialog, the
   * button and the spinner.
   */
  private final List<Pair<T, String>> data;

  private Spinner spinner;

  private Button anchorButton;
  private int chooserDialogId;
  private Dialog filterDialog;

  private int currentFilter;

  private FilterHelper(Activity activity, OnFilterChangeListener<T> listener,
      List<Pair<T, String>> data, int initialValue) {
    // The initial index must fall between 0 and size minus one, which also rejects an empty list.
    Preconditions.checkArgument(initialValue >= 0 && initialValue < data.size());
    this.listener = Preconditions.checkNotNull(listener);
    this.data = Preconditions.checkNotNull(data);
    this.activity = activity;
    this.currentFilter = initialValue;
  }

  private FilterHelper(Activity activity, OnFilterChangeListener<T> listener,
      List<Pair<T, String>> data, int initialValue, String title, Button anchorButton,
      int chooserDialogId) {
    this(activity, listener, data, initialValue);
    this.anchorButton = Preconditions.checkNotNull(anchorButton);
    this.chooserDialogId = chooserDialogId;
    // Dialog rows follow the order of data, so the row index passed to onClick is a valid index
    // into data.
    String[] choices = new String[data.size()];
    for (int i = 0; i < choices.length; i++) {
      choices[i] = data.get(i).second;
    }

    this.filterDialog = new AlertDialog.Builder(activity).setTitle(title).setSingleChoiceItems(
        choices, initialValue, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            filterDialog.hide();
            changeFilter(which);
          }
        }).create();

    anchorButton.setText(data.get(initialValue).second);
    anchorButton.setOnClickListener(this);
  }

  public void onClick(View anchor) {
    activity.showDialog(chooserDialogId);
  }

  /**
   * Choosing the current entry again changes nothing and does not notify. Example: with
   * currentFilter 0, choosing 2 sets it to 2, shows label 2 and passes data.get(2).first to the
   * listener.
   */
  void changeFilter(int newIndex) {
    if (newIndex != currentFilter) {
      currentFilter = newIndex;

      if (anchorButton != null) {
        anchorButton.setText(data.get(newIndex).second);
      } else if (spinner != null && spinner.getSelectedItemPosition() != newIndex) {
        spinner.setSelection(newIndex);
      }

      listener.onFilterChanged(data.get(newIndex).first);
    }
  }

  public Dialog onCreateDialog() {
    return filterDialog;
  }

  public T getSelected() {
    return data.get(currentFilter).first;
  }

  public void onItemSelected(AdapterView<?> view, View selectedView, int position, long id) {
    changeFilter(position);
  }

  public void onNothingSelected(AdapterView<?> view) {
    // Nothing to do here
  }

  public static FilterHelper<TimeFilter> newTimeFilterHelper(Activity activity,
      OnFilterChangeListener<TimeFilter> listener, TimeFilter initialValue, Button anchorButton) {
    List<Pair<TimeFilter, String>> data = getTimeFilterData(activity);
    // The ordinal works as the list index because getTimeFilterData adds TimeFilter.values() in
    // declaration order. The dialog id is 2.
    return new FilterHelper<TimeFilter>(activity, listener, data, initialValue.ordinal(), activity
        .getString(R.string.time_filter_dialog_title), anchorButton, 2);
  }

  private static List<Pair<TimeFilter, String>> getTimeFilterData(Context context) {
    TimeFilter[] filters = TimeFilter.values();
    List<Pair<TimeFilter, String>> newData = new ArrayList<Pair<TimeFilter, String>>(filters.length);
    for (TimeFilter filter : filters) {
      newData.add(Pair.create(filter, context.getString(filter.stringId)));
    }
    return newData;
  }

  /**
   * Index i here pairs with index i of standardFilterStringIds; the live arrays below pair the
   * same way.
   */
  private static final StandardFeed[] standardFilterElements = new StandardFeed[] {
      StandardFeed.TOP_RATED, StandardFeed.TOP_FAVORITES, StandardFeed.MOST_VIEWED,
      StandardFeed.MOST_DISCUSSED };

  private static final int[] standardFilterStringIds = new int[] { R.string.top_rated_videos,
      R.string.top_favorited_videos, R.string.most_viewed_videos, R.string.most_discussed_videos };

  private static final LiveFeed[] liveFilterElements = new LiveFeed[] {
      LiveFeed.FEATURED,
      LiveFeed.LIVE_NOW,
      LiveFeed.UPCOMING,
      LiveFeed.RECENTLY_BROADCASTED };

  private static final int[] liveFilterStringIds = new int[] { R.string.featured_events,
      R.string.live_now_events, R.string.upcoming_events, R.string.recent_events };

}
