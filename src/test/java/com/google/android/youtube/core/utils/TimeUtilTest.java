/*
 * Checks TimeUtil's relative age text against a fixed NOW, and its live event start text (today,
 * tomorrow or a date). The config fixes US English, so the expected strings and the 12-hour clock
 * format match.
 */
package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import com.google.android.youtube.core.model.LiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class TimeUtilTest {

  private static final long MINUTE = 60 * 1000L;
  /**
   * A fixed instant that is passed in explicitly, so results never depend on the real clock.
   */
  private static final long NOW = 1700000000000L;

  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  /**
   * Builds the date that lies millis before NOW.
   */
  private String ago(long millis) {
    return TimeUtil.getTimeAgoString(new Date(NOW - millis), res, NOW);
  }

  @Test
  public void timeAgoPicksTheLargestWholeUnit() {
    assertNull(TimeUtil.getTimeAgoString(null, res, NOW));
    // Under a minute reads "just now". 59 min 59 s still gives 59 minutes and 125 minutes give 2
    // hours, so each unit is rounded down to a whole count.
    assertEquals("just now", ago(30 * 1000L));
    assertEquals("1 minute ago", ago(MINUTE));
    assertEquals("59 minutes ago", ago(59 * MINUTE + 59000));
    assertEquals("2 hours ago", ago(125 * MINUTE));
    assertEquals("1 day ago", ago(24 * 60 * MINUTE));
    // 95 days give 3 months and 800 days give 2 years, again as whole units rounded down.
    assertEquals("3 months ago", ago(95L * 24 * 60 * MINUTE));
    assertEquals("2 years ago", ago(800L * 24 * 60 * MINUTE));
  }

  @Test
  public void liveEventTextSaysTodayTomorrowOrTheDate() {
    Calendar now = Calendar.getInstance();
    // 9:00 on a fixed day in the default zone; start is cloned from it, so it begins on the same
    // day.
    now.set(2024, Calendar.MARCH, 10, 9, 0, 0);
    Calendar start = (Calendar) now.clone();

    start.set(Calendar.HOUR_OF_DAY, 17);
    // startsWith leaves room for the AM/PM marker and anything after the time.
    assertTrue(text(start, now).startsWith("today at 5:00"));
    start.add(Calendar.DAY_OF_YEAR, 1);
    assertTrue(text(start, now).startsWith("tomorrow at 5:00"));
    start.add(Calendar.DAY_OF_YEAR, 1);
    String later = text(start, now);
    // Two days ahead, the text switches to the date form; the text is passed as the failure
    // message, so a mismatch shows it.
    assertTrue(later, later.startsWith("on Mar 12, 2024 at 5:00"));
  }

  private String text(Calendar start, Calendar now) {
    // The event carries only a start time, and now is passed in as millis.
    LiveEvent event = new LiveEvent.Builder().start(start.getTime()).build();
    return TimeUtil.getLiveEventStatusText(context, event, now.getTimeInMillis());
  }
}
