/*
 * Declares the contract between the player and its controls. The player pushes state in through
 * the show*, set* and setTimes calls, and the controls report user actions back through Listener.
 */
package com.google.android.youtube.core.player;

import android.view.View;

/**
 * The on-screen playback controls. It also hears about subtitle availability, to show its CC
 * button.
 */
public interface ControllerOverlay extends SubtitleHelper.Listener {

  /** How the controls look for the kind of content; progressColor is the played bar's colour. */
  enum Style {
    /**
     * Each value is a packed ARGB colour, and the leading 0xff makes it fully opaque.
     */
    YOUTUBE(0xffcc0000),
    MOVIE(0xff3f7fd0),
    LIVE(0xff30a030),
    AD(0xfff2c200);

    public final int progressColor;

    private Style(int progressColor) {
      this.progressColor = progressColor;
    }
  }

  interface Listener {
    void onPlayPause();

    void onSeekStart();

    /**
     * Carries the position chosen when the user lets go of the seek bar, in milliseconds.
     */
    void onSeekEnd(int milliseconds);

    void onNext();

    void onPrevious();

    void onHQ();

    void onCC();

    void onToggleFullscreen(boolean fullscreen);

    void onReplay();

    void onRetry();

    void onHidden();

    void onShown();
  }

  void setListener(Listener listener);

  View getView();

  void showPlaying();

  void showPaused();

  void showEnded();

  void showLoading();

  /**
   * showRetry decides whether the error offers a retry, which comes back through Listener.onRetry.
   */
  void showErrorMessage(String message, boolean showRetry);

  void showErrorMessage(int messageId, boolean showRetry);

  void showErrorMessage(int messageId);

  void setSupportsQualityToggle(boolean supportsQualityToggle);

  void setHQ(boolean hq);

  void setHasNext(boolean hasNext);

  void setHasPrevious(boolean hasPrevious);

  void setFullscreen(boolean fullscreen);

  void setMinimal(boolean minimal);

  void resetTime();

  void setTimes(int currentTime, int totalTime, int bufferedPercent);

  void setStyle(Style style);

  void hide();
}
