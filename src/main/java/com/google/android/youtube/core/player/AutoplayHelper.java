/*
 * Decides whether autoplay stays allowed as videos are tracked: a video whose owner
 * Util.isVevoChannel accepts, or more than three moderated-autoplay videos within one hour, turns
 * it off. Once off it never comes back for this instance, and track() ignores further videos.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Util;
import com.google.android.youtube.R;

import java.util.LinkedList;

public class AutoplayHelper {
  private final Context context;

  private final Clock clock;

  private boolean autoplayAllowed;

  /**
   * Times of recent moderated-autoplay videos, oldest first.
   */
  private final LinkedList<Long> times;

  public AutoplayHelper(Context context, Clock clock) {
    this.context = Preconditions.checkNotNull(context, "context can't be null");
    this.clock = Preconditions.checkNotNull(clock, "clock can't be null");
    this.autoplayAllowed = true;
    this.times = new LinkedList<Long>();
  }

  public void track(Video video) {
    if (!autoplayAllowed) {
      return;
    }

    if (Util.isVevoChannel(video.owner)) {
      autoplayAllowed = false;
      times.clear();
    } else if (video.moderatedAutoplay) {
      long currentTime = clock.currentMillis();
      times.addLast(currentTime);
      long anHourAgo = currentTime - DateUtils.HOUR_IN_MILLIS;
      // The newest entry is never older than an hour, so the loop stops before the list empties.
      // Example: a fourth video 61 minutes after the first drops the first and leaves three,
      // keeping autoplay on.
      while (times.getFirst() < anHourAgo) {
        times.removeFirst();
      }
      if (times.size() > 3) {
        autoplayAllowed = false;
        times.clear();
      }
    }
  }

  public boolean autoplayAllowed() {
    return autoplayAllowed;
  }

  public void showReasonToast() {
    if (!autoplayAllowed) {
      Toast.makeText(context, R.string.autoplay_restriction, Toast.LENGTH_LONG).show();
    }
  }
}
