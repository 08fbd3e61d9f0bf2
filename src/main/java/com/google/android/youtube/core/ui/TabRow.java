/*
 * A horizontal row of equally wide text tabs, rebuilt from a list of labels, that marks one tab as
 * selected and can tell an attached workspace to switch screens. setWorkspace and setTabs set it
 * up. A tap on a tab calls focusTab with notify on, which selects that tab and asks the workspace
 * for the screen at the same index.
 */
package com.google.android.youtube.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.R;

import java.util.List;

/**
 * A row of tab labels over a workspace. Tapping a label switches the workspace's screen; the
 * current tab is selected (its background shows it).
 */
public class TabRow extends LinearLayout {

  private final int tabBackground;
  private AbstractWorkspace workspace;

  public TabRow(Context context) {
    this(context, null);
  }

  public TabRow(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabRow);
    // Without a tabBackground attribute in the layout, R.drawable.tab_background is used.
    tabBackground = a.getResourceId(R.styleable.TabRow_tabBackground, R.drawable.tab_background);
    a.recycle();
  }

  void setWorkspace(AbstractWorkspace workspace) {
    this.workspace = workspace;
  }

  void setTabs(List<CharSequence> labels) {
    removeAllViews();
    for (int i = 0; i < labels.size(); i++) {
      // A final copy of the loop index for the click listener, so tab i always focuses index i.
      final int index = i;
      TextView tab = new TextView(getContext());
      tab.setText(labels.get(i));
      tab.setGravity(Gravity.CENTER);
      tab.setSingleLine();
      tab.setPadding(4, 8, 4, 8);
      tab.setTextColor(getResources().getColorStateList(R.color.header_text));
      tab.setBackgroundResource(tabBackground);
      tab.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          focusTab(index, true);
        }
      });
      // Width 0 with weight 1 shares the row's width equally: four tabs each get a quarter.
      addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
  }

  /**
   * Highlights the tab at {@code index}. With {@code notify}, the workspace also switches to it and
   * reports a tap to its listener.
   */
  public void focusTab(int index, boolean notify) {
    // An index outside 0..childCount-1 leaves every tab unselected.
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i == index);
    }
    // With notify false, or before setWorkspace, only the highlight changes.
    if (notify && workspace != null) {
      workspace.selectScreen(index, AbstractWorkspace.SelectionMethod.TAP);
    }
  }

}
