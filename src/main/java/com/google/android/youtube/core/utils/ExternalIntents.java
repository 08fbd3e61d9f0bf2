/*
 * Static helpers that hand actions to other apps through intents: viewing links, sharing or
 * flagging a video, recording or picking a video, and opening or installing the videos app. Every
 * launch goes through start or startForResult, which turn a missing handler into a log line and a
 * toast instead of a crash. The record and pick requests come back through the activity's
 * onActivityResult, which must forward them to onActivityResult here. Only their two request
 * codes, with RESULT_OK and a data URI, lead to an upload.
 */
package com.google.android.youtube.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.transfer.UploadService;

/**
 * Intents to other apps (browser, camera, gallery, share, videos app), and the answers to those
 * started for a result.
 */
public final class ExternalIntents {

  /**
   * Request codes for startActivityForResult. onActivityResult recognizes results only by these
   * values, so other request codes in the calling activity must differ from them.
   */
  static final int REQUEST_RECORD_VIDEO = 901;
  static final int REQUEST_PICK_VIDEO = 902;

  /** The videos app that offers rentals. */
  private static final String VIDEOS_PACKAGE = "com.google.android.videos";

  /** Countries where rentals are offered. */
  private static final String RENTALS_COUNTRY = "US";

  private ExternalIntents() {
  }

  public static void viewUri(Activity activity, Uri uri) {
    start(activity, new Intent(Intent.ACTION_VIEW, uri));
  }

  /** Lets the user send the video's title and watch link with another app. */
  public static void shareVideo(Activity activity, Video video) {
    Intent intent = new Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, video.title)
        .putExtra(Intent.EXTRA_TEXT, watchLink(video).toString());
    // The chooser lets the user pick the app each time rather than using a default.
    start(activity,
        Intent.createChooser(intent, activity.getString(R.string.share_video_chooser)));
  }

  /** Opens the video's page in the browser, where the user can report it. */
  public static void flagVideo(Activity activity, Video video) {
    viewUri(activity, watchLink(video));
  }

  private static Uri watchLink(Video video) {
    // Uses the video's own watch URI when it has one; otherwise it builds the watch page address
    // with the id as the v parameter.
    return video.watchUri != null
        ? video.watchUri
        : Uri.parse("http://www.youtube.com/watch").buildUpon()
            .appendQueryParameter("v", video.id).build();
  }

  /** The watch link's video id, parameters and start time; null if it is not a watch link. */
  public static WatchUri parseYouTubeWatchUri(Uri uri) {
    return WatchUri.parse(uri);
  }

  /** Records a video with the camera; the result comes to {@link #onActivityResult}. */
  public static void startVideoRecordActivity(Activity activity) {
    startForResult(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_VIDEO);
  }

  /** Lets the user pick a video to upload; the result comes to {@link #onActivityResult}. */
  public static void startVideoPickerForUpload(Activity activity) {
    startForResult(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"),
        REQUEST_PICK_VIDEO);
  }

  /**
   * Answers the requests started by {@link #startVideoRecordActivity} and
   * {@link #startVideoPickerForUpload}: a recorded or picked video goes to the upload. Other
   * results are ignored.
   */
  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data) {
    // Cancelled results, results from other requests and results without a content URI all return
    // here without starting an upload.
    if ((requestCode != REQUEST_RECORD_VIDEO && requestCode != REQUEST_PICK_VIDEO)
        || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
      return;
    }
    UploadService.startUpload(activity, data.getData());
  }

  public static boolean isVideosInstalled(Context context) {
    try {
      // getPackageInfo throws NameNotFoundException when the package is absent, which is the only
      // way false is returned.
      context.getPackageManager().getPackageInfo(VIDEOS_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Rentals are offered only in some countries. */
  public static boolean areRentalsPermitted(Context context) {
    return RENTALS_COUNTRY.equals(Util.getSystemCountryCode(context));
  }

  /** Opens the videos app for {@code account}. */
  public static void startVideoRentals(Activity activity, String account) {
    // Null when the videos app is not installed or has no launcher activity; the user is then sent
    // to its store page.
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(VIDEOS_PACKAGE);
    if (intent == null) {
      startMarketForVideosApp(activity);
      return;
    }
    // The account name goes in the authAccount extra.
    start(activity, intent.putExtra("authAccount", account));
  }

  /** The store page of the videos app. */
  public static void startMarketForVideosApp(Activity activity) {
    // When no app handles market links either, start shows the no-app toast.
    start(activity, new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + VIDEOS_PACKAGE)));
  }

  private static void start(Activity activity, Intent intent) {
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      noApp(activity, e);
    }
  }

  private static void startForResult(Activity activity, Intent intent, int requestCode) {
    try {
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      noApp(activity, e);
    }
  }

  private static void noApp(Activity activity, ActivityNotFoundException e) {
    L.w("no activity for intent", e);
    Toast.makeText(activity, R.string.no_app_for_action, Toast.LENGTH_LONG).show();
  }
}
