/*
 * Lays out each child one workspace width apart and shows one at a time by scrolling horizontally;
 * currentScreen is the shown index. Once a drag is clearly horizontal, touches are taken from the
 * children and followed in onTouchEvent. On release the drag snaps to a screen through
 * selectScreen, which starts the Scroller that computeScroll plays frame by frame. The tab row and
 * the listener hear of each selection; setCurrentScreen jumps without animation and without the
 * listener.
 */
package com.google.android.youtube.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens laid out side by side, one screen wide each, switched by a horizontal swipe or by a tap
 * on the attached {@link TabRow}. The tab labels are the children's tags.
 */
public abstract class AbstractWorkspace extends ViewGroup {

  /** Told when the user selects a tab. */
  public interface OnTabSelectedListener {
    void onTabSelected(int tabIndex, SelectionMethod method);
  }

  /** How the user selected a tab. */
  public enum SelectionMethod {
    TAP,
    SWIPE
  }

  /**
   * Fling speed in pixels per second above which a release moves one screen even when less than
   * half of it was dragged.
   */
  private static final int SNAP_VELOCITY = 600;

  private final Scroller scroller;
  private final int touchSlop;
  private TabRow tabRow;
  private OnTabSelectedListener listener;
  private int currentScreen;
  private VelocityTracker velocityTracker;
  private float downX;
  private float downY;
  private float lastX;
  private boolean dragging;

  public AbstractWorkspace(Context context) {
    this(context, null);
  }

  public AbstractWorkspace(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new Scroller(context);
    // Movement below this distance is taken as a tap and left to the children.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  /** Keeps {@code tabRow} in step with this workspace, and fills it with the tab labels. */
  protected void setTabRow(TabRow tabRow) {
    this.tabRow = tabRow;
    tabRow.setWorkspace(this);
    updateTabRow();
  }

  /** Rebuilds the tab row from the children's tags; call it after adding or removing children. */
  public void updateTabRow() {
    if (tabRow != null) {
      List<CharSequence> labels = new ArrayList<CharSequence>();
      for (int i = 0; i < getChildCount(); i++) {
        Object tag = getChildAt(i).getTag();
        // Children without a tag get an empty label, so labels and screens stay one to one.
        labels.add(tag == null ? "" : tag.toString());
      }
      tabRow.setTabs(labels);
      tabRow.focusTab(getSelectedTabIndex(), false);
    }
  }

  public int getSelectedTabIndex() {
    return currentScreen;
  }

  /** Shows the screen at {@code index} at once, without telling the listener. */
  public void setCurrentScreen(int index) {
    currentScreen = clamp(index);
    if (!scroller.isFinished()) {
      scroller.abortAnimation();
    }
    // Before the first layout getWidth is 0 and this scrolls to 0; onLayout scrolls to the screen
    // once the width is known.
    scrollTo(currentScreen * getWidth(), 0);
    if (tabRow != null) {
      tabRow.focusTab(currentScreen, false);
    }
  }

  /** Scrolls to the screen at {@code index}, moves the tab highlight and tells the listener. */
  void selectScreen(int index, SelectionMethod method) {
    currentScreen = clamp(index);
    int dx = currentScreen * getWidth() - getScrollX();
    // One millisecond per pixel, at most 400: a full 480 px screen takes 400 ms, a 100 px
    // correction 100 ms.
    scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
    invalidate();
    if (tabRow != null) {
      tabRow.focusTab(currentScreen, false);
    }
    if (listener != null) {
      listener.onTabSelected(currentScreen, method);
    }
  }

  private int clamp(int index) {
    // With no children this gives 0.
    return Math.max(0, Math.min(index, getChildCount() - 1));
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      // Keeps asking for frames until the Scroller reaches its end.
      postInvalidate();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Every child gets exactly the workspace's own size, so each screen fills it.
    int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
    int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(width, height);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    int left = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        child.layout(left, 0, left + width, b - t);
      }
      // Gone children still take their slot, so the screen index times the width stays the child's
      // position.
      left += width;
    }
    // Snaps back to the current screen after a size change, e.g. a rotation, unless an animation
    // is running.
    if (scroller.isFinished()) {
      scrollTo(currentScreen * width, 0);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = event.getX();
        downY = event.getY();
        // A touch during the settle animation is taken over at once, so the user can catch a
        // moving screen.
        dragging = !scroller.isFinished();
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = Math.abs(event.getX() - downX);
        // Only a move past the touch slop that is more horizontal than vertical starts a drag;
        // vertical gestures stay with the children.
        if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
          dragging = true;
          // lastX restarts here so the first scroll step in onTouchEvent doesn't jump by the slop
          // distance.
          lastX = event.getX();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        lastX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        // A finger moving left gives a positive delta and scrolls toward the next screen; the
        // scroll stays between the first and last screen.
        int delta = (int) (lastX - event.getX());
        lastX = event.getX();
        int max = Math.max(0, (getChildCount() - 1) * getWidth());
        scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        int width = Math.max(1, getWidth());
        // Nearest screen to the scroll position: with width 480 and scroll 700, (700 + 240) / 480
        // = 1.
        int target = (getScrollX() + width / 2) / width;
        // A fast fling overrides the nearest screen: on screen 1 at scroll 500, where 1 is
        // nearest, a rightward fling above 600 px/s goes to screen 0. A fling past the first
        // screen gives -1, which selectScreen clamps to 0.
        if (velocity > SNAP_VELOCITY && target >= currentScreen) {
          target = currentScreen - 1;
        } else if (velocity < -SNAP_VELOCITY && target <= currentScreen) {
          target = currentScreen + 1;
        }
        velocityTracker.recycle();
        velocityTracker = null;
        dragging = false;
        // Always selects, even the same screen, so the scroll settles and the listener hears of
        // it.
        selectScreen(target, SelectionMethod.SWIPE);
        break;
    }
    return true;
  }

}
