/*
 * Builds localized texts for how long ago something happened and for when a live event starts.
 * Each public method reads the current time and calls a package-private variant that takes that
 * time as a parameter, so tests can pass a fixed time.
 */
package com.google.android.youtube.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.google.android.youtube.R;
import com.google.android.youtube.core.model.LiveEvent;

import java.util.Calendar;
import java.util.Date;

/** Texts about points in time. */
public final class TimeUtil {

  private static final long MINUTE = 60 * 1000L;
  private static final long HOUR = 60 * MINUTE;
  private static final long DAY = 24 * HOUR;

  private TimeUtil() {
  }

  /** "5 minutes ago", "3 days ago", ...; null when {@code date} is null. */
  public static String getTimeAgoString(Date date, Resources resources) {
    return getTimeAgoString(date, resources, System.currentTimeMillis());
  }

  static String getTimeAgoString(Date date, Resources resources, long nowMillis) {
    if (date == null) {
      return null;
    }
    // A date in the future gives a negative age, which yields "just now".
    long age = nowMillis - date.getTime();
    if (age < MINUTE) {
      return resources.getString(R.string.time_ago_just_now);
    } else if (age < HOUR) {
      return quantity(resources, R.plurals.time_ago_minutes, age / MINUTE);
    } else if (age < DAY) {
      return quantity(resources, R.plurals.time_ago_hours, age / HOUR);
    } else if (age < 30 * DAY) {
      return quantity(resources, R.plurals.time_ago_days, age / DAY);
    } else if (age < 365 * DAY) {
      // Months count as 30 days and years as 365: 45 days gives 1 month, 400 days gives 1 year.
      return quantity(resources, R.plurals.time_ago_months, age / (30 * DAY));
    }
    return quantity(resources, R.plurals.time_ago_years, age / (365 * DAY));
  }

  private static String quantity(Resources resources, int id, long count) {
    // The count both picks the plural form and fills the number placeholder in the text.
    return resources.getQuantityString(id, (int) count, (int) count);
  }

  /** When the event starts: "today at 5:00 PM", "tomorrow at 5:00 PM" or "on <date> at <time>". */
  public static String getLiveEventStatusText(Context context, LiveEvent event) {
    return getLiveEventStatusText(context, event, System.currentTimeMillis());
  }

  static String getLiveEventStatusText(Context context, LiveEvent event, long nowMillis) {
    Date start = event.start;
    String time = DateFormat.getTimeFormat(context).format(start);
    // Uses the default time zone, so today and tomorrow mean the device's calendar days.
    Calendar day = Calendar.getInstance();
    day.setTimeInMillis(nowMillis);
    if (sameDay(day, start)) {
      return context.getString(R.string.live_event_today_at, time);
    }
    // add carries over into the next year on a year's last day, and sameDay compares year and day
    // of year, so tomorrow still matches; earlier days fall through to the full date.
    day.add(Calendar.DAY_OF_YEAR, 1);
    if (sameDay(day, start)) {
      return context.getString(R.string.live_event_tomorrow_at, time);
    }
    return context.getString(R.string.live_event_on_date_at,
        DateFormat.getMediumDateFormat(context).format(start), time);
  }

  private static boolean sameDay(Calendar day, Date date) {
    Calendar other = Calendar.getInstance();
    other.setTime(date);
    return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
        && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
  }
}
