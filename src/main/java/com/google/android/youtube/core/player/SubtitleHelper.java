/*
 * Drives subtitles for the player: picks a language for each video, loads that track through
 * SubtitlesClient, and feeds the overlay the text for each playback position the player reports.
 * Player messages arrive through a Handler whose callback is this object, and subtitle bodies
 * arrive through an ActivityCallback wrapped around it. init must run for each new video; it
 * clears the loaded subtitle and the selection state before anything else, and showTrackSelector
 * works only after that state has been enabled. The Listener hears when selection becomes
 * available or not and when a subtitle is loaded or dropped, and the chosen language and font size
 * are kept in SharedPreferences.
 */
package com.google.android.youtube.core.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.client.SubtitlesClient;
import com.google.android.youtube.core.model.Subtitle;
import com.google.android.youtube.core.model.SubtitleTrack;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SubtitleHelper implements Handler.Callback, Callback<SubtitleTrack, Subtitle> {

  public static interface Listener {
    void onTrackSelectionEnabled();

    void onTrackSelectionDisabled();

    void onSubtitleEnabled();

    void onSubtitleDisabled();
  }

  /**
   * True while the user may pick a track; changed only through enableTrackSelection and
   * disableTrackSelection so the listener hears each change once.
   */
  private boolean trackSelectionEnabled;
  /**
   * Copied from the current video in init; when true, the track list has no off entry and any
   * track may be picked as a fallback.
   */
  private boolean showSubtitlesAlways;

  private final Activity activity;
  private final SharedPreferences preferences;
  private final ActivityCallback<SubtitleTrack, Subtitle> activityCallback;
  private final SubtitlesClient subtitlesClient;
  private final SubtitleOverlay subtitleOverlay;
  private final Listener listener;

  /**
   * Created on first use and cleared and refilled for each later dialog.
   */
  private ArrayAdapter<SubtitleTrack> adapter;
  /**
   * Null when no subtitle is loaded; position messages then hide the overlay.
   */
  private Subtitle currentSubtitle;

  public SubtitleHelper(Activity activity, SharedPreferences preferences, YouTubePlayer player,
      SubtitleOverlay subtitleOverlay, Listener listener, SubtitlesClient subtitlesClient) {
    this.activity = Preconditions.checkNotNull(activity);
    this.preferences = Preconditions.checkNotNull(preferences);
    this.subtitlesClient = Preconditions.checkNotNull(subtitlesClient);
    this.subtitleOverlay = Preconditions.checkNotNull(subtitleOverlay);
    this.listener = Preconditions.checkNotNull(listener);
    // Subtitle bodies come back through this wrapper to onResponse and onError below.
    activityCallback = new ActivityCallback<SubtitleTrack, Subtitle>(activity, this);
    // A Handler built this way binds to the calling thread's Looper, so the constructor must run
    // on a thread that has one, and player messages reach handleMessage there.
    player.addListener(new Handler(this));
  }

  /**
   * Any loaded subtitle is dropped first, even when selection was never enabled (subtitles forced
   * on with one track), so onSubtitleDisabled is reported before onTrackSelectionDisabled.
   */
  private void disableTrackSelection() {
    if (currentSubtitle != null) {
      listener.onSubtitleDisabled();
      currentSubtitle = null;
    }
    if (trackSelectionEnabled) {
      trackSelectionEnabled = false;
      listener.onTrackSelectionDisabled();
    }
  }

  /**
   * Guarded so repeated calls notify the listener only once.
   */
  private void enableTrackSelection() {
    if (!trackSelectionEnabled) {
      trackSelectionEnabled = true;
      listener.onTrackSelectionEnabled();
    }
  }

  public void onResponse(SubtitleTrack request, Subtitle subtitle) {
    currentSubtitle = subtitle;
    listener.onSubtitleEnabled();
  }

  public void onError(SubtitleTrack request, Exception exception) {
    L.e("error retrieving subtitle", exception);
    // A failed load also turns track selection off, not just the current subtitle.
    disableTrackSelection();
  }

  public void init(Video video) {
    Preconditions.checkNotNull(video);
    // Resetting first means a video without caption tracks leaves no subtitle or selection from
    // the previous one.
    disableTrackSelection();
    if (video.captionTracksUri != null) {
      subtitleOverlay.setFontSizeLevel(getFontSizeLevel());
      showSubtitlesAlways = video.showSubtitlesAlways;

      String languageCode = getDefaultLanguageCode(video);
      // With no language to start from, the user is only offered the selector and nothing is
      // loaded.
      if (!TextUtils.isEmpty(languageCode)) {
        L.d("initializing to " + languageCode);
        subtitlesClient.requestSubtitleTracks(video.id,
            new ActivityCallback<String, List<SubtitleTrack>>(activity,
                new Callback<String, List<SubtitleTrack>>() {
                  public void onResponse(String videoId, List<SubtitleTrack> subtitleTracks) {
                    if (!showSubtitlesAlways || subtitleTracks.size() > 1) {
                      // Track selection is offered unless subtitles are forced on with
                      // a single track.
                      enableTrackSelection();
                    }

                    SubtitleTrack selectedTrack = null;
                    SubtitleTrack enTrack = null;
                    SubtitleTrack firstTrack = null;
                    for (Iterator<SubtitleTrack> iterator = subtitleTracks.iterator(); iterator
                        .hasNext();) {
                      SubtitleTrack subtitleTrack = iterator.next();
                      // The first track is recorded only when subtitles are forced on; otherwise
                      // nothing is shown unless the wanted language or English is there.
                      if (showSubtitlesAlways && firstTrack == null) {
                        firstTrack = subtitleTrack;
                      }
                      // A match stops the loop, so only English tracks listed before the match are
                      // ever recorded.
                      if (subtitleTrack.languageCode.equals(languageCode)) {
                        selectedTrack = subtitleTrack;
                        L.d(languageCode + " is available");
                        break;
                      }
                      if (enTrack == null && "en".equals(subtitleTrack.languageCode)) {
                        enTrack = subtitleTrack;
                      }
                    }
                    if (selectedTrack == null) {
                      // Example: wanting "fr" from [de, en] selects en; from [de] it selects de
                      // only when subtitles are forced on, otherwise nothing loads.
                      selectedTrack = enTrack != null ? enTrack : firstTrack;
                    }

                    if (selectedTrack != null) {
                      // The request is rebuilt from the chosen track and the video id.
                      SubtitleTrack request = new SubtitleTrack(selectedTrack, videoId);
                      subtitlesClient.requestSubtitle(request, activityCallback);
                    } else {
                      L.d(languageCode + " or en not available");
                    }
                  }

                  public void onError(String request, Exception exception) {
                    L.e("error retrieving subtitle tracks", exception);
                  }
                }));
      } else {
        enableTrackSelection();
      }
    }
  }

  public void showTrackSelector(String videoId) {
    if (trackSelectionEnabled) {
      Preconditions.checkNotNull(videoId);
      // The track list is fetched again on each call rather than cached.
      subtitlesClient.requestSubtitleTracks(videoId,
          new ActivityCallback<String, List<SubtitleTrack>>(activity,
              new Callback<String, List<SubtitleTrack>>() {
                public void onResponse(String videoId, List<SubtitleTrack> trackEntries) {
                  if (trackEntries.size() == 0) {
                    Toast.makeText(activity, R.string.no_subtitles, Toast.LENGTH_SHORT).show();
                  } else {
                    if (adapter == null) {
                      adapter = new ArrayAdapter<SubtitleTrack>(activity,
                          android.R.layout.select_dialog_item);
                    } else {
                      adapter.clear();
                    }
                    // When subtitles are forced on the user can switch tracks but not turn them
                    // off.
                    if (!showSubtitlesAlways) {
                      adapter.add(new SubtitleTrack("", activity.getString(R.string.turn_off_subtitles), ""));
                    }

                    for (int i = 0, n = trackEntries.size(); i < n; i++) {
                      adapter.add(new SubtitleTrack(trackEntries.get(i), videoId));
                    }
                    showDialog();
                  }
                }

                public void onError(String request, Exception exception) {
                  L.e("error retrieving subtitle tracks", exception);
                }
              }));
    }
  }

  protected void showDialog() {
    // adapter can't be null
    new AlertDialog.Builder(activity)
    .setTitle(R.string.subtitles)
    .setSingleChoiceItems(adapter, 0,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            SubtitleTrack track = adapter.getItem(which);
            // An entry with an empty language code turns subtitles off and forgets the saved
            // language, so the next video falls back to getDefaultLanguageCode's other sources.
            if (TextUtils.isEmpty(track.languageCode)) {
              currentSubtitle = null;
              listener.onSubtitleDisabled();
              preferences.edit().remove("subtitles_language_code").commit();
            } else {
              L.d("requesting subtitle " + track);
              subtitlesClient.requestSubtitle(track, activityCallback);
              // The chosen language is saved at once, before the subtitle body has arrived.
              preferences.edit().putString("subtitles_language_code",
                  track.languageCode).commit();
            }
            dialog.dismiss();
          }
        })
        .create()
        .show();
  }

  public boolean handleMessage(Message msg) {
    // Returns true for the codes it handles (2, 4, 5, 8 and 9) and false for all others so other
    // handling can proceed.
    switch (msg.what) {
      case 2:
        // Reloads the size from preferences, which also rewrites any legacy value.
        subtitleOverlay.setFontSizeLevel(getFontSizeLevel());
        return true;
      case 4:
      case 8:
      case 9:
        subtitleOverlay.hide();
        return true;
      case 5:
        // arg1 carries the playback position
        if (currentSubtitle != null) {
          String subtitleText = currentSubtitle.getTextAt(msg.arg1);
          // A position with no subtitle text hides the overlay instead of leaving the last line on
          // screen.
          if (subtitleText != null) {
            subtitleOverlay.setSubtitle(subtitleText);
          } else {
            subtitleOverlay.hide();
          }
        } else {
          subtitleOverlay.hide();
        }
        return true;
    }
    return false;
  }

  private String getDefaultLanguageCode(Video video) {
    String preference =
        preferences.getString("subtitles_language_code", null);
    // Example: with subtitles on by default and no video default, an empty saved preference gives
    // the device language such as "de", while a saved "fr" is returned as is; with subtitles off
    // by default the saved value, possibly null, is returned.
    if (video.showSubtitlesByDefault) {
      String defaultLanguage = video.getDefaultSubtitleLanguageCode();
      if (!TextUtils.isEmpty(defaultLanguage)) {
        return defaultLanguage;
      } else if (TextUtils.isEmpty(preference)) {
        return Locale.getDefault().getLanguage();
      }
    } 
    return preference;
  }

  private int getFontSizeLevel() {
    int sizeLevel = Integer.parseInt(preferences.getString("subtitles_size",
        String.valueOf(SubtitleOverlay.DEFAULT_FONT_SIZE_LEVEL)));
    // Any stored value up to MAX_FONT_SIZE_LEVEL, including zero or negative ones, is returned
    // unchanged.
    if (sizeLevel <= SubtitleOverlay.MAX_FONT_SIZE_LEVEL) {
      return sizeLevel;
    } else {
      // Handle legacy size values
      switch (sizeLevel) {
        case 12:
          sizeLevel = 1;
          break;
        case 25:
          sizeLevel = 3;
          break;
        case 35:
          sizeLevel = 4;
          break;
        default:
          sizeLevel = SubtitleOverlay.DEFAULT_FONT_SIZE_LEVEL;
          break;
      }
      // Writing the mapped level back lets later reads take the direct path; for example a stored
      // 25 becomes 3 here and is read as 3 next time.
      preferences.edit().putString("subtitles_size", String.valueOf(sizeLevel))
          .commit();
      return sizeLevel;
    }

  }

}
