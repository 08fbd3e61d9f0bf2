/*
 * Shows a full-size overlay for a live event: a centred "starts at" message until the event's
 * start time, then a play button, or the button at once if the event has already begun. init picks
 * the state and schedules the switch on a main-thread Handler. hide and a click on the button both
 * cancel that pending switch, and a click then tells the Listener to play live.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.TimeUtil;
import com.google.android.youtube.R;

import java.util.Date;

public class LiveOverlay extends FrameLayout implements View.OnClickListener {

  public static interface Listener {
    void onPlayLive();
  }

  private final Clock clock;
  private final Listener listener;
  private final Resources res;
  private final Handler handler;
  private final TextView startsAtView;
  private final ImageView playView;

  public LiveOverlay(Context context, Clock clock, Listener listener) {
    super(context);
    this.clock = Preconditions.checkNotNull(clock, "clock cannot be null");
    this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");

    res = context.getResources();
    // Bound to the main looper, so the delayed switch to the play button runs on the UI thread
    // whatever thread calls init.
    handler = new Handler(context.getMainLooper());

    LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.CENTER);
    LayoutParams fillParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
        Gravity.CENTER);

    startsAtView = new TextView(context);
    startsAtView.setGravity(Gravity.CENTER);
    startsAtView.setTextColor(Color.WHITE);
    addView(startsAtView, fillParams);

    playView = new ImageView(context);
    playView.setImageResource(R.drawable.ic_vidcontrol_play);
    playView.setBackgroundResource(R.drawable.bg_vidcontrol);
    playView.setScaleType(ScaleType.CENTER);
    playView.setOnClickListener(this);
    // Added after the text view, so the button draws above it when both share the centre.
    addView(playView, wrapParams);

    // These params only take effect when the overlay's parent is a RelativeLayout; they make it
    // fill that parent.
    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));

    // The overlay starts invisible and only appears once init is called.
    hide();
  }

  public void init(LiveEvent e) {
    // A play button still scheduled for an earlier event is dropped.
    handler.removeCallbacksAndMessages(null);
    // The clock is read again when computing the delay, so both readings are taken moments apart.
    if (new Date(clock.currentMillis()).before(e.start)) {
      startsAtView.setText(res.getString(R.string.live_event_starts_at,
          TimeUtil.getLiveEventStatusText(getContext(), e)));
      show(startsAtView);
      // Example: with the start 60000 ms ahead, the text shows now and the button replaces it
      // about 60 seconds later.
      handler.postDelayed(new Runnable() {
        public void run() {
          show(playView);
        }
      }, e.start.getTime() - clock.currentMillis());
    } else {
      show(playView);
    }
    // show only switches the children, so the overlay itself must be made visible here.
    setVisibility(View.VISIBLE);
  }

  public void hide() {
    // Dropping the pending runnable keeps the button from switching on while the overlay is hidden
    // or reused.
    handler.removeCallbacksAndMessages(null);
    setVisibility(View.INVISIBLE);
  }

  private void show(View view) {
    startsAtView.setVisibility(view == startsAtView ? View.VISIBLE : View.INVISIBLE);
    playView.setVisibility(view == playView ? View.VISIBLE : View.INVISIBLE);
  }

  public void onClick(View v) {
    // Hiding first cancels any scheduled switch before the listener starts playback.
    hide();
    listener.onPlayLive();
  }

}
