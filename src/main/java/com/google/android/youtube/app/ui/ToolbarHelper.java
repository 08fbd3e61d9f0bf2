package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.R;

/**
 * Show and hide items in a toolbar. The toolbar either shows on top of the view or below it,
 * depending on the selected {@link Position}. The view that triggers the display of the toolbar
 * should be decorated with {@link ToolbarHelper#attachToView(View, Object)} so that clicking it
 * shows the toolbar for the attached object.
 * 
 * @param <T> The generic type of the object on which the action is done upon selecting an item from
 *        the toolbar.
 */
public class ToolbarHelper<T> {

  public enum Position {
    ON_TOP, BELOW
  }

  public interface OnToolbarItemSelectedListener<T> {
    boolean onToolbarItemSelected(View view, T target);
  }

  private final Activity activity;
  private final int dialogId;
  private final Position position;
  private final LayoutInflater inflater;
  private final Resources resources;
  private final Dialog toolbarDialog;
  private final LinearLayout toolbar;
  private final OnClickListener onToolbarClickListener;
  private final OnClickListener onToolbarItemClickListener;

  private T targetItem;
  private OnToolbarItemSelectedListener<T> onToolbarItemSelectedListener;
  private View anchor;

  /**
   * One dialog is built here and reused. showToolbar goes through activity.showDialog, so the
   * activity must return onCreateDialog() for dialogId.
   */
  public ToolbarHelper(Activity activity, int dialogId, Position position) {
    this.activity = activity;
    this.dialogId = dialogId;
    this.position = position;
    this.inflater = activity.getLayoutInflater();
    this.resources = activity.getResources();
    this.toolbarDialog = new Dialog(activity, R.style.Toolbar);
    this.toolbarDialog.setCanceledOnTouchOutside(true);
    this.toolbarDialog.setContentView(R.layout.toolbar_layout);
    // With LEFT|TOP gravity and the layout flags, the lp.y set in showToolbar places the window by
    // the global coordinates of the anchor.
    WindowManager.LayoutParams lp = this.toolbarDialog.getWindow().getAttributes();
    lp.gravity = Gravity.LEFT | Gravity.TOP;
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    lp.windowAnimations = android.R.style.Animation_Dialog;
    lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    this.toolbarDialog.getWindow().setAttributes(lp);
    this.onToolbarClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        showToolbar(v);
      }
    };
    this.onToolbarItemClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toolbar stays open when no listener is set or the listener returns false.
        if (onToolbarItemSelectedListener != null
            && onToolbarItemSelectedListener.onToolbarItemSelected(v, targetItem)) {
          hideToolbar();
        }
      }
    };

    this.toolbar = (LinearLayout) this.toolbarDialog.findViewById(R.id.toolbar_layout);
  }

  /**
   * The object becomes the view's tag and replaces any tag already set. showToolbar reads it back
   * as the target.
   */
  public void attachToView(View view, T object) {
    view.setOnClickListener(onToolbarClickListener);
    view.setTag(object);
  }

  /**
   * Defines an anchor view used to position the entire toolbar.
   * 
   * @param view the view relative to which the toolbar is placed
   */
  public void anchorToView(View view) {
    this.anchor = view;
  }

  public View addItem(String text, Drawable image) {
    final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.toolbar_item, toolbar, false);
    toolbar.addView(item);

    // Child counts map to weight sums as 1→3, 2→4, 3→5, then equal the count (4→4, 5→5). From four
    // items on, no spare weight is left.
    int itemCount = toolbar.getChildCount();
    if (itemCount == 1) {
      // the first time we keep the zombie space on the right
      toolbar.setWeightSum(3f);
    } else if (itemCount <= 3) {
      // for subsequent items we remove the zombie space
      toolbar.setWeightSum(2 + itemCount);
    } else {
      toolbar.setWeightSum(itemCount);
    }

    item.setOnClickListener(onToolbarItemClickListener);

    // A null image or null text leaves the inflated layout's own icon or text as it is.
    if (image != null) {
      ImageView icon = (ImageView) item.findViewById(R.id.icon);
      icon.setImageDrawable(image);
    }

    if (text != null) {
      TextView textView = (TextView) item.findViewById(R.id.text);
      textView.setText(text);
    }

    return item;
  }

  public View addItem(int textId, int iconId) {
    return addItem(resources.getString(textId), resources.getDrawable(iconId));
  }

  public void setOnToolbarItemSelectedListener(
      OnToolbarItemSelectedListener<T> onToolbarItemSelectedListener) {
    this.onToolbarItemSelectedListener = onToolbarItemSelectedListener;
  }

  private void showToolbar(View triggerView) {
    // An anchor placed with anchorToView decides placement only. The target object still comes
    // from the clicked view's tag.
    View v = this.anchor == null ? triggerView : this.anchor;

    Rect targetBounds = new Rect();
    v.getGlobalVisibleRect(targetBounds);

    WindowManager.LayoutParams lp = this.toolbarDialog.getWindow().getAttributes();

    switch (position) {
      case BELOW:
        // The toolbar's top edge sits at the anchor's bottom minus its bottom padding, so it
        // overlaps that padding.
        lp.y = targetBounds.bottom - v.getPaddingBottom();
        break;

      case ON_TOP:
        lp.y = targetBounds.top;
        // ON_TOP covers exactly the anchor's visible height. position is final, so the height set
        // by the constructor never needs restoring for BELOW.
        lp.height = targetBounds.height();
        break;
    }

    // The cast to T is unchecked. A tag of the wrong type fails only where the listener uses it as
    // T.
    targetItem = (T) triggerView.getTag();
    // The width runs from the screen's left edge to the anchor's right edge. For example, bounds
    // spanning 40..300 give a 300 px window.
    lp.width = targetBounds.right;
    this.toolbarDialog.getWindow().setAttributes(lp);
    this.activity.showDialog(dialogId);
  }

  public void hideToolbar() {
    // The target is cleared so it is not kept after the toolbar closes.
    targetItem = null;
    this.toolbarDialog.dismiss();
  }

  public Dialog onCreateDialog() {
    return this.toolbarDialog;
  }
}
