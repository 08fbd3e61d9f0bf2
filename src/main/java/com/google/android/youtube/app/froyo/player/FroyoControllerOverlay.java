/*
 * Playback control overlay drawn over a video. A RelativeLayout shows one central view per
 * playback state: loading spinner, paused icon, replay icon or error text. It also has HQ and CC
 * buttons at the top right and a hand-drawn progress bar with buffered and played segments, a
 * draggable knob and time labels. The player pushes state in through the show* and setTimes calls,
 * and user input goes back out through ControllerOverlay.Listener. Touches are split into double
 * taps (fullscreen), knob drags (seek), single taps (play/pause) and horizontal swipes
 * (next/previous). While playing, a delayed Handler post starts a fade, and hide() runs when the
 * fade ends.
 */
package com.google.android.youtube.app.froyo.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.player.ControllerOverlay;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.Formatter;
import java.util.Locale;

public class FroyoControllerOverlay extends RelativeLayout implements View.OnClickListener,
    Animation.AnimationListener, ControllerOverlay {

  /**
   * The state decides which central view shows, whether HQ/CC may appear, whether taps toggle
   * play/pause and whether auto-hide runs.
   */
  private enum State {
    PLAYING, PAUSED, ENDED, ERROR, LOADING
  }

  private ControllerOverlay.Listener listener;
  private final Analytics analytics;

  private State state;
  /**
   * fullBar spans the whole bottom strip, and bgBar is the track between the two time labels.
   * bufferedBar and playedBar are cut from bgBar in updateBarsAndScrubber.
   */
  private final Rect fullBar;
  private final Rect bgBar;
  private final Rect bufferedBar;
  private final Rect playedBar;
  private final Paint bgPaint;
  private final Paint bufferedPaint;
  private final Paint playedPaint;
  private final Paint timeTextPaint;
  private final Rect timeBounds;
  /**
   * Output buffer for formatter. It is emptied before each time string, so one buffer serves every
   * draw.
   */
  private final StringBuilder stringBuilder;
  private final Formatter formatter;
  /**
   * Gap between the touch x and the knob's left edge when a drag starts, so the knob keeps its
   * offset under the finger instead of jumping.
   */
  private int scrubberCorrection;
  private int scrubberLeft;
  private int scrubberTop;
  private final Bitmap scrubber;
  /**
   * Position of the latest ACTION_DOWN, used on ACTION_UP to measure a swipe.
   */
  private int lastDownX;
  private int lastDownY;
  /**
   * Times are in milliseconds, since stringForTime divides by 1000, and bufferedPercent is taken
   * as a percentage of the bar width.
   */
  private int totalTime;
  private int currentTime;
  private int bufferedPercent;
  /**
   * Time of the previous down for double-tap detection. It is zeroed after a double tap so a third
   * quick tap starts a new pair.
   */
  private long lastDownTime;
  private boolean scrubbing;
  private boolean isAd;
  private boolean minimal;
  private final ImageButton hqButton;
  private final ImageButton ccButton;
  private final ImageButton fullscreenButton;
  private final TextView errorView;
  private final ProgressBar loadingView;
  private final ImageView replayView;
  private final ImageView pausedView;
  /**
   * The one central view currently visible, or null when none is.
   */
  private View mainView;
  private final Handler handler;
  private final Runnable startHidingRunnable;
  private final Animation hideAnimation;
  private boolean hidden;
  private boolean supportsQualityToggle;
  private boolean hasCC;
  private boolean hasFullscreen;

  public FroyoControllerOverlay(Context context, Analytics analytics) {
    super(context);
    this.analytics = Preconditions.checkNotNull(analytics, "analytics cannot be null");

    state = State.LOADING;
    fullBar = new Rect();
    bgBar = new Rect();
    bufferedBar = new Rect();
    playedBar = new Rect();

    bgPaint = new Paint();
    bgPaint.setColor(0xff5b5b5b);
    bufferedPaint = new Paint();
    bufferedPaint.setColor(0xff875e5e);
    playedPaint = new Paint();
    timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    timeTextPaint.setColor(0xffffffff);
    timeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    timeTextPaint.setTextSize(20f);
    timeTextPaint.setTextAlign(Paint.Align.CENTER);
    timeBounds = new Rect();
    stringBuilder = new StringBuilder();
    formatter = new Formatter(stringBuilder, Locale.getDefault());

    // The knob bitmap's size sets the touch hit area, the clamp range and the position-to-time
    // mapping.
    scrubber = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber_knob);

    RelativeLayout.LayoutParams buttonParams =
        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    hqButton = (ImageButton) layoutInflater.inflate(R.layout.player_button, this, false);
    hqButton.setImageResource(R.drawable.player_hq);
    hqButton.setOnClickListener(this);
    // All children share one WRAP_CONTENT params object with no layout rules, because onLayout
    // positions each child itself.
    addView(hqButton, buttonParams);

    ccButton = (ImageButton) layoutInflater.inflate(R.layout.player_button, this, false);
    ccButton.setImageResource(R.drawable.player_cc);
    ccButton.setOnClickListener(this);
    // CC starts gone and becomes visible only through updateButtons once onTrackSelectionEnabled
    // sets hasCC.
    ccButton.setVisibility(View.GONE);
    addView(ccButton, buttonParams);

    fullscreenButton = (ImageButton) layoutInflater.inflate(R.layout.player_button, this, false);
    fullscreenButton.setOnClickListener(this);
    hasFullscreen = true;
    addView(fullscreenButton, buttonParams);

    errorView = new TextView(context);
    errorView.setGravity(Gravity.CENTER);
    errorView.setBackgroundColor(0xcc000000);
    errorView.setTextColor(0xffffffff);
    errorView.setPadding(10, 15, 10, 15);
    addView(errorView, buttonParams);

    loadingView = new ProgressBar(context);
    loadingView.setIndeterminate(true);
    addView(loadingView, buttonParams);

    replayView = new ImageView(context);
    replayView.setImageResource(R.drawable.player_replay);
    replayView.setFocusable(true);
    replayView.setClickable(true);
    replayView.setOnClickListener(this);
    addView(replayView, buttonParams);

    pausedView = new ImageView(context);
    pausedView.setImageResource(R.drawable.ic_vidcontrol_pause);
    addView(pausedView, buttonParams);

    handler = new Handler();
    // The runnable only starts the fade, and hide() runs from onAnimationEnd. hideAnimation is
    // read at run time and is assigned just below, before anything can post this runnable.
    startHidingRunnable = new Runnable() {
      public void run() {
        FroyoControllerOverlay.this.startAnimation(hideAnimation);
      }
    };
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.player_out);
    hideAnimation.setAnimationListener(this);

    // Clearing willNotDraw makes the layout call draw(), which paints the bars, knob and time
    // text.
    setWillNotDraw(false);
    setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT));

    // The overlay starts hidden in the LOADING state. No listener is set yet, so no onHidden is
    // sent.
    hide();
  }

  public void setListener(ControllerOverlay.Listener listener) {
    this.listener = listener;
  }

  public View getView() {
    return this;
  }

  public void showPlaying() {
    // Each show* call sets the state before updateButtons and showMainView so that button
    // visibility and auto-hide use the new state.
    state = State.PLAYING;
    updateButtons();
    showMainView(null);
  }

  public void showPaused() {
    state = State.PAUSED;
    updateButtons();
    showMainView(pausedView);
  }

  public void showEnded() {
    state = State.ENDED;
    updateButtons();
    showMainView(replayView);
  }

  public void showLoading() {
    state = State.LOADING;
    updateButtons();
    showMainView(loadingView);
  }

  public void showErrorMessage(String message, boolean showRetry) {
    state = State.ERROR;
    updateButtons();
    // The retry hint follows two newlines, and the error view becomes clickable only in that case,
    // reaching onRetry through onClick.
    errorView.setText(message
        + (showRetry ? "\n\n" + getContext().getString(R.string.tap_to_retry) : ""));
    errorView.setOnClickListener(showRetry ? this : null);
    showMainView(errorView);
  }

  public void showErrorMessage(int messageId, boolean showRetry) {
    showErrorMessage(getContext().getString(messageId), showRetry);
  }

  public void showErrorMessage(int messageId) {
    showErrorMessage(messageId, false);
  }

  public void setSupportsQualityToggle(boolean flag) {
    supportsQualityToggle = flag;
    updateButtons();
  }

  public void setHQ(boolean hq) {
    hqButton.setSelected(hq);
  }

  public void setHasNext(boolean hasNext) {

  }

  public void setHasPrevious(boolean hasPrevious) {

  }

  public void setFullscreen(boolean fullscreen) {
    fullscreenButton.setSelected(fullscreen);
  }

  public void setShowFullscreen(boolean showFullscreen) {
    hasFullscreen = showFullscreen;
  }

  public void resetTime() {
    currentTime = 0;
    totalTime = 0;
    bufferedPercent = 0;
    // Zeroing totalTime makes updateBarsAndScrubber collapse both bars to the track's left edge.
    updateBarsAndScrubber();
    invalidate();
  }

  public void setTimes(int currentTime, int totalTime, int bufferedPercent) {
    this.currentTime = currentTime;
    this.totalTime = totalTime;
    this.bufferedPercent = bufferedPercent;
    updateBarsAndScrubber();
    invalidate();
  }

  public void setStyle(ControllerOverlay.Style style) {
    playedPaint.setColor(style.progressColor);
    // Ad style hides the buffered bar, the knob and the HQ/CC buttons, and turns off knob
    // dragging.
    isAd = style == ControllerOverlay.Style.AD;
  }

  public void setMinimal(boolean minimal) {
    // The bar height and time labels for minimal mode are recomputed only in the next onLayout,
    // while button visibility and auto-hide follow at once through showControls.
    this.minimal = minimal;
    showControls();
  }

  /**
   * Only the HQ and CC buttons are hidden here, but draw() skips all painting while hidden. Taking
   * focus lets key presses reach onKeyDown and bring the controls back.
   */
  public void hide() {
    hidden = true;
    showMainView(null);
    hqButton.setVisibility(View.INVISIBLE);
    ccButton.setVisibility(View.INVISIBLE);

    setFocusable(true);
    requestFocus();
    invalidate();

    if (listener != null) {
      listener.onHidden();
    }
  }

  private void showMainView(View view) {
    mainView = view;
    errorView.setVisibility(mainView == errorView ? View.VISIBLE : View.INVISIBLE);
    replayView.setVisibility(mainView == replayView ? View.VISIBLE : View.INVISIBLE);
    pausedView.setVisibility(mainView == pausedView ? View.VISIBLE : View.INVISIBLE);
    loadingView.setVisibility(mainView == loadingView ? View.VISIBLE : View.INVISIBLE);
    maybeStartHiding();
  }

  // ** hide/show logic **

  public void showControls() {
    hidden = false;
    updateButtons();
    setFocusable(false);
    invalidate();

    if (listener != null) {
      listener.onShown();
    }

    maybeStartHiding();
  }

  private void maybeStartHiding() {
    // Any pending fade is cancelled first, so each call restarts the full 2500 ms countdown.
    cancelHiding();
    // Auto-hide runs only while shown, playing and not minimal, 2500 ms after the last reset.
    if (state == State.PLAYING && !minimal && !hidden) {
      handler.postDelayed(startHidingRunnable, 2500);
    }
  }

  private void cancelHiding() {
    handler.removeCallbacks(startHidingRunnable);
    // Detaches any fade already in progress.
    setAnimation(null);
  }

  public void onAnimationStart(Animation animation) {
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationEnd(Animation animation) {
    // The fade-out finishing is what actually hides the controls.
    hide();
  }

  private void onToggleFullscreen() {
    // The button's selection is flipped locally before the listener is told, so it tracks the
    // requested mode.
    boolean fullscreen = !fullscreenButton.isSelected();
    fullscreenButton.setSelected(fullscreen);
    listener.onToggleFullscreen(fullscreen);
  }

  public void onClick(View v) {
    if (listener == null) {
      return;
    }
    if (v == replayView) {
      listener.onReplay();
    } else if (v == errorView) {
      listener.onRetry();
    } else if (v == hqButton) {
      listener.onHQ();
    } else if (v == ccButton) {
      listener.onCC();
    } else if (v == fullscreenButton) {
      onToggleFullscreen();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Any key brings back hidden controls, and the key is still passed to the superclass.
    if (hidden) {
      showControls();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int currentX = (int) ev.getX();
    int currentY = (int) ev.getY();

    // The down position is recorded before the hidden check, so a touch that only reveals the
    // controls still sets the swipe origin.
    lastDownX = ev.getAction() == MotionEvent.ACTION_DOWN ? currentX : lastDownX;
    lastDownY = ev.getAction() == MotionEvent.ACTION_DOWN ? currentY : lastDownY;

    // While hidden, a touch event only shows the controls and starts no tap, seek or swipe.
    if (hidden) {
      showControls();
    } else {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          cancelHiding();
          long time = System.currentTimeMillis();
          // Two downs less than 250 ms apart count as a double tap, for example downs at 1000 and
          // 1200 ms, which are 200 ms apart. Each of the two downs can still toggle play/pause
          // below.
          if (time - lastDownTime < 250 && listener != null) {
            lastDownTime = 0;
            if (hasFullscreen) {
              onToggleFullscreen();
            }
          } else {
            lastDownTime = time;
          }
          // Knob dragging is allowed only outside ads and minimal mode, and only when the down
          // lands inside the knob bitmap.
          if (!isAd && !minimal && inScrubber(currentX, currentY)) {
            scrubbing = true;
            scrubberCorrection = currentX - scrubberLeft;
            listener.onSeekStart();
          }
          // A tap that does not grab the knob toggles play/pause only while playing or paused.
          if (!scrubbing && (state == State.PLAYING || state == State.PAUSED)) {
            listener.onPlayPause();
          }
          break;
        }
        case MotionEvent.ACTION_UP:
          if (scrubbing) {
            listener.onSeekEnd(getScrubberTime());
            scrubbing = false;
          } else {
            int deltaX = lastDownX - currentX;
            int deltaY = lastDownY - currentY;
            // A swipe needs horizontal travel greater than vertical travel plus 75 px. For
            // example, a down at (300,100) and an up at (200,110) gives deltaX 100 and deltaY -10,
            // and 100 > 85, so the leftward swipe calls onNext.
            if (listener != null && Math.abs(deltaX) > Math.abs(deltaY) + 75) {
              if (deltaX > 0) {
                onNext();
              } else {
                onPrevious();
              }
            }
          }
          // Lifting the finger restarts the auto-hide countdown that the down cancelled.
          maybeStartHiding();
          break;
        case MotionEvent.ACTION_MOVE:
          if (scrubbing) {
            // Dragging moves the knob by the finger minus the start offset and clamps it to the
            // track.
            scrubberLeft = currentX - scrubberCorrection;
            clampScrubber();
            // currentTime follows the knob so the elapsed label shows the seek target. The played
            // bar is not recomputed here.
            currentTime = getScrubberTime();
            invalidate();
          }
          break;
      }
    }
    return true;
  }

  private void onNext() {
    if (!minimal) {
      hide();
    }
    resetTime();
    listener.onNext();
  }

  private void onPrevious() {
    if (!minimal) {
      hide();
    }
    resetTime();
    listener.onPrevious();
  }

  /**
   * The hit test uses strict inequalities, so a touch exactly on the knob's edge is outside.
   */
  private boolean inScrubber(float x, float y) {
    int scrLeft = scrubberLeft;
    int scrRight = scrubberLeft + scrubber.getWidth();
    int scrTop = scrubberTop;
    int scrBottom = scrubberTop + scrubber.getHeight();
    return scrLeft < x && x < scrRight && scrTop < y && y < scrBottom;
  }

  private void clampScrubber() {
    int half = scrubber.getWidth() / 2;
    // The knob's center is kept within bgBar, so its left edge stays between bgBar.left - half and
    // bgBar.right - half.
    scrubberLeft = Math.min(bgBar.right - half, Math.max(bgBar.left - half, scrubberLeft));
  }

  private int getScrubberTime() {
    // The time comes from the knob center's offset along the track. For example, with bgBar from
    // 100 to 500, a 20 px knob at left 290 and totalTime 120000, the center is 300, giving 200 *
    // 120000 / 400 = 60000 ms. The long cast keeps the product from overflowing an int.
    return (int) ((long) (scrubberLeft + scrubber.getWidth() / 2 - bgBar.left) * totalTime /
        bgBar.width());
  }

  // ** drawing code **

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Children are measured here so their measured sizes are ready in onLayout.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    layoutUpperLeftView(pausedView, left, top, right, bottom);
    layoutCenteredView(loadingView, left, top, right, bottom);
    layoutCenteredView(errorView, left, top, right, bottom);
    layoutCenteredView(replayView, left, top, right, bottom);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    if (minimal) {
      // In minimal mode the bar is 1/36 of the height, for example 10 px for a 360 px view, and
      // has no time labels.
      fullBar.set(0, height - height / 36, width, height);
      bgBar.set(fullBar);
    } else {
      // The width of "0:00:00" is reserved for a label at each end of the track, and 4 px is added
      // under the text height to give the bar its height.
      timeTextPaint.getTextBounds("0:00:00", 0, 7, timeBounds);
      timeBounds.bottom += 4;
      fullBar.set(0, height - timeBounds.height(), width, height);
      bgBar.set(timeBounds.right, height - timeBounds.height(), width - timeBounds.right, height);
    }
    // The knob sits on the bottom edge of the bar.
    scrubberTop = fullBar.bottom - scrubber.getHeight();

    // bgBar may have changed, so the bar lengths and knob position are recomputed.
    updateBarsAndScrubber();

    int buttonWidth = hqButton.getMeasuredWidth();
    int buttonHeight = hqButton.getMeasuredHeight();
    // HQ sits at the top right and CC directly beneath it, both sized from HQ's measured size.
    int hqBottom = top + buttonHeight;
    hqButton.layout(right - buttonWidth, top, right, hqBottom);
    ccButton.layout(right - buttonWidth, hqBottom, right, hqBottom + buttonHeight);
  }

  // Layout the given view at the upper left of the area bound by the parent.
  private void layoutUpperLeftView(
      View view, int left, int top, int right, int bottom) {
    view.layout(left, top,
        left + view.getMeasuredWidth(),
        top + view.getMeasuredHeight());
  }

  // Layout the given view centered horizontally and vertically within the
  // area bound by the parent.
  private void layoutCenteredView(
      View view, int left, int top, int right, int bottom) {
    // Child positions are relative to this view, so only the parent's width and height are used to
    // center.
    int x = (right - left - view.getMeasuredWidth()) / 2;
    int y = (bottom - top - view.getMeasuredHeight()) / 2;
    view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
  }

  private void updateBarsAndScrubber() {
    bufferedBar.set(bgBar);
    playedBar.set(bgBar);
    if (totalTime > 0) {
      // Example: a 400 px track, currentTime 30000 and totalTime 120000 give a played length of
      // 400 * 30000 / 120000 = 100 px. The buffered length uses plain int math on the percentage.
      bufferedBar.right = bufferedBar.left + bgBar.width() * bufferedPercent / 100;
      playedBar.right = (int) (playedBar.left + (long) bgBar.width() * currentTime / totalTime);
    } else {
      // With an unknown or zero total, both bars stay empty.
      bufferedBar.right = bgBar.left;
      playedBar.right = bgBar.left;
    }
    // During a drag the touch code owns the knob, so setTimes updates do not pull it back.
    if (!scrubbing) {
      scrubberLeft = playedBar.right - scrubber.getWidth() / 2;
    }
  }

  private void updateButtons() {
    // HQ and CC are hidden in minimal mode, during ads, and after playback ends or fails. Each
    // also needs its own flag.
    boolean showPlayerButtons =
        !minimal && !isAd && state != State.ENDED && state != State.ERROR;
    hqButton.setVisibility(showPlayerButtons && supportsQualityToggle ? View.VISIBLE
        : View.INVISIBLE);
    ccButton.setVisibility(showPlayerButtons && hasCC ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void draw(Canvas canvas) {
    // Nothing is painted while hidden, including the child views, because super.draw is skipped.
    if (hidden) {
      return;
    }
    super.draw(canvas);
    canvas.drawRect(fullBar, bgPaint);
    canvas.drawRect(bgBar, bgPaint);
    if (!isAd) {
      canvas.drawRect(bufferedBar, bufferedPaint);
    }
    canvas.drawRect(playedBar, playedPaint);
    if (!minimal) {
      if (!isAd) {
        canvas.drawBitmap(scrubber, scrubberLeft, scrubberTop, null);
      }
      // Each label is centered in its reserved end slot, with the baseline 2 px above the bar's
      // bottom.
      canvas.drawText(stringForTime(currentTime), timeBounds.width() / 2, fullBar.bottom - 2,
          timeTextPaint);
      canvas.drawText(stringForTime(totalTime), fullBar.right - timeBounds.width() / 2,
          fullBar.bottom - 2, timeTextPaint);
    }
  }

  private String stringForTime(long milliSeconds) {
    // The cast applies before the division, so 3725000 ms becomes 3725 s and prints as 1:02:05,
    // while 65000 ms prints as 01:05.
    int totalSeconds = (int) milliSeconds / 1000;

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    // The Formatter appends to stringBuilder, so the buffer is emptied before each string.
    stringBuilder.delete(0, stringBuilder.length());
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format(
        "%02d:%02d",
        minutes, seconds).toString();

  }

  @Override
  public void onTrackSelectionEnabled() {
    // Track-selection support controls whether the CC button may appear, while the subtitle
    // callbacks below only set its selected look.
    hasCC = true;
    updateButtons();
  }

  @Override
  public void onTrackSelectionDisabled() {
    hasCC = false;
    updateButtons();
  }

  @Override
  public void onSubtitleEnabled() {
    ccButton.setSelected(true);
  }

  @Override
  public void onSubtitleDisabled() {
    ccButton.setSelected(false);
  }

}
