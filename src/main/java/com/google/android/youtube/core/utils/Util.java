/*
 * Stateless helpers that answer questions about the device, its network and its locale, and that
 * format durations, find video ids in request URIs and trim cache directories. The network checks
 * all read the active network through activeNetwork, which yields null when there is no
 * connectivity service or no active network.
 */
package com.google.android.youtube.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Device, network and formatting helpers. */
public final class Util {

  /** How long after publishing a video counts as new. */
  private static final long RECENT_MILLIS = 48L * 60 * 60 * 1000;

  /** Per-app memory limit (MB) at or below which the device counts as low end. */
  private static final int LOW_END_MEMORY_CLASS_MB = 16;

  private Util() {
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = activeNetwork(context);
    return info != null && info.isConnected();
  }

  public static boolean isWiFiNetwork(Context context) {
    NetworkInfo info = activeNetwork(context);
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /** Wi-Fi, Ethernet or a 3G-or-faster mobile network. */
  public static boolean isFastNetwork(Context context) {
    NetworkInfo info = activeNetwork(context);
    if (info == null || !info.isConnected()) {
      return false;
    }
    // Wi-Fi and Ethernet count as fast; any other type, such as Bluetooth or WiMAX, does not.
    switch (info.getType()) {
      case ConnectivityManager.TYPE_WIFI:
      case ConnectivityManager.TYPE_ETHERNET:
        return true;
      case ConnectivityManager.TYPE_MOBILE:
        // The listed mobile subtypes are 2G or unknown; every other subtype, such as UMTS, HSPA or
        // LTE, counts as fast.
        switch (info.getSubtype()) {
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return false;
          default:
            return true;
        }
      default:
        return false;
    }
  }

  private static NetworkInfo activeNetwork(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager == null ? null : manager.getActiveNetworkInfo();
  }

  /** A device with little memory per app. */
  public static boolean isLowEndDevice(Context context) {
    ActivityManager manager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // getMemoryClass is the per-app heap limit in megabytes; a device with a limit of 16 MB or
    // less counts as low end.
    return manager != null && manager.getMemoryClass() <= LOW_END_MEMORY_CLASS_MB;
  }

  /** A device with little memory per app or a single processor core. */
  public static boolean probablyLowEndDevice(Context context) {
    // Also true on any device that reports fewer than two processors, even with more memory.
    return isLowEndDevice(context) || Runtime.getRuntime().availableProcessors() < 2;
  }

  /** A large or extra-large screen. */
  public static boolean isLargeScreen(Context context) {
    // The masked size constants grow from small to extra large, so >= LARGE accepts both large and
    // extra large.
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * The upper-case country code of the mobile network, else of the SIM, else of the default
   * locale.
   */
  public static String getSystemCountryCode(Context context) {
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String country = null;
    if (telephony != null) {
      // The network country may be empty, for example without a mobile network, so the SIM and
      // then the locale are tried.
      country = telephony.getNetworkCountryIso();
      if (country == null || country.length() == 0) {
        country = telephony.getSimCountryIso();
      }
    }
    if (country == null || country.length() == 0) {
      country = Locale.getDefault().getCountry();
    }
    // Locale.US keeps upper-casing the same whatever the device's locale. The result is empty when
    // all three sources are empty.
    return country.toUpperCase(Locale.US);
  }

  /** The app's version code, or 0 when the package manager does not know it. */
  @SuppressWarnings("deprecation")
  public static int getAppVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /** Whether the channel is one of the music-video channels whose names end in "VEVO". */
  public static boolean isVevoChannel(String owner) {
    return owner != null && owner.toUpperCase(Locale.US).endsWith("VEVO");
  }

  /** Whether {@code published} lies within the last 48 hours. */
  public static boolean isRecent(Date published) {
    return isRecent(published, System.currentTimeMillis());
  }

  static boolean isRecent(Date published, long nowMillis) {
    // 48 hours are 172,800,000 ms. A date in the future gives a negative difference and counts as
    // recent.
    return published != null && nowMillis - published.getTime() < RECENT_MILLIS;
  }

  /** "m:ss" below an hour, "h:mm:ss" from an hour on. */
  public static String secondsToString(int seconds) {
    // 3725 seconds gives 1, 2 and 5, formatted as "1:02:05"; 125 seconds gives "2:05".
    int hours = seconds / 3600;
    int minutes = (seconds / 60) % 60;
    int secs = seconds % 60;
    return hours > 0
        ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        : String.format(Locale.US, "%d:%02d", minutes, secs);
  }

  /**
   * The video id of a GData request URI: the path segment after "videos" (".../videos/<id>",
   * ".../videos/<id>/ratings") or after "uploads" (".../users/default/uploads/<id>"); null when
   * there is none.
   */
  public static String videoIdFromRequestUri(Uri uri) {
    List<String> segments = uri.getPathSegments();
    // Stops one short of the end so that the segment after a match always exists. The first
    // "videos" or "uploads" wins, so .../videos/abc/ratings gives "abc".
    for (int i = 0; i < segments.size() - 1; i++) {
      String segment = segments.get(i);
      if (segment.equals("videos") || segment.equals("uploads")) {
        return segments.get(i + 1);
      }
    }
    return null;
  }

  /**
   * Deletes the files of {@code dir} whose names end in {@code fileSuffix}, oldest first, until
   * those left take at most {@code maxBytes}.
   */
  public static void shrinkDirSize(String dir, final String fileSuffix, long maxBytes) {
    File[] files = new File(dir).listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(fileSuffix);
      }
    });
    // listFiles returns null when dir does not exist or is not a directory.
    if (files == null) {
      return;
    }
    // Only files matching the suffix count toward the total, so other files are never deleted.
    long total = 0;
    for (File file : files) {
      total += file.length();
    }
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
      }
    });
    // Files of 40, 30 and 50 bytes, oldest first, with maxBytes 60: deleting 40 leaves 80,
    // deleting 30 leaves 50, and the loop stops. A file that fails to delete keeps its bytes in
    // the total, and the next one is tried.
    for (int i = 0; i < files.length && total > maxBytes; i++) {
      long length = files[i].length();
      if (files[i].delete()) {
        total -= length;
      }
    }
  }
}
