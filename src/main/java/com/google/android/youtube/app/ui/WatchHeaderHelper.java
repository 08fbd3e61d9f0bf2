/*
 * Adds the watch page's header buttons and a pop-up toolbar, and passes each choice to
 * VideoActionsHelper. Add-to and share act directly; the more button opens the toolbar with flag
 * and copy-URL items. The three header buttons start disabled and reset enables them only for a
 * non-null actionable video. onCreateDialog sends dialog ids 11 and 20 to VideoActionsHelper and
 * 16 to the toolbar.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubePlatformUtil;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

/**
 * The header helper for watch pages.
 */
public class WatchHeaderHelper implements View.OnClickListener,
    ToolbarHelper.OnToolbarItemSelectedListener<Void> {

  private final ToolbarHelper<Void> toolbar;
  private final View addToButton;
  private final View shareButton;
  private final View moreButton;
  private final View flagButton;
  private final View copyUrlButton;

  private final VideoActionsHelper videoActionsHelper;

  public WatchHeaderHelper(Activity activity, HeaderHelper headerHelper,
      WatchInfoHelper watchInfoHelper, VideoActionsHelper videoActionsHelper,
      Requesters requesters, UserAuthorizer userAuthorizer, Analytics analytics,
      YouTubePlatformUtil youTubePlatformUtil, View attachToView) {
    Preconditions.checkNotNull(activity);

    // 16 is also the dialog id that onCreateDialog serves from this toolbar.
    toolbar = new ToolbarHelper<Void>(activity, 16, ToolbarHelper.Position.BELOW);

    addToButton = headerHelper.addImageButton(R.drawable.add_drawable, false);
    addToButton.setOnClickListener(this);

    shareButton = headerHelper.addImageButton(R.drawable.share_drawable);
    shareButton.setOnClickListener(this);

    moreButton = headerHelper.addImageButton(R.drawable.more_drawable);
    // The toolbar opens from the more button and is positioned against attachToView.
    toolbar.attachToView(moreButton, null);
    toolbar.anchorToView(attachToView);

    flagButton = toolbar.addItem(R.string.flag, R.drawable.flag_drawable);
    copyUrlButton = toolbar.addItem(R.string.copy_url_button_text, R.drawable.copy_url_drawable);

    toolbar.setOnToolbarItemSelectedListener(this);

    // Buttons stay disabled until reset supplies an actionable video.
    setHeaderButtonsState(false);

    // Assigned last; reset and the click handlers use it, so they depend on construction
    // finishing.
    this.videoActionsHelper = videoActionsHelper;
  }

  public void reset(Video video, Uri unfavoriteUri) {
    videoActionsHelper.reset(video, unfavoriteUri);
    // A null video, or one VideoActionsHelper rejects, leaves the buttons disabled.
    setHeaderButtonsState(video != null && VideoActionsHelper.isActionable(video));
  }

  public void reset() {
    reset(null, null);
  }

  private void setHeaderButtonsState(boolean isActionable) {
    // Only the three header buttons are toggled; the flag and copy-URL items are not.
    addToButton.setEnabled(isActionable);
    shareButton.setEnabled(isActionable);
    moreButton.setEnabled(isActionable);
  }

  public void hideToolbar() {
    toolbar.hideToolbar();
  }

  public void onClick(View v) {
    if (v == addToButton) {
      videoActionsHelper.onSaveToPlaylist();
    } else if (v == shareButton) {
      videoActionsHelper.onShare();
    }
  }

  public boolean onToolbarItemSelected(View toolbarView, Void tag) {
    if (toolbarView == copyUrlButton) {
      videoActionsHelper.onCopyUrl();
    } else if (toolbarView == flagButton) {
      videoActionsHelper.onFlag();
    }
    // Returns true for every item, including one that matches neither.
    return true;
  }

  public Dialog onCreateDialog(int id) {
    // Ids without a case give null.
    switch (id) {
      case 11:
      case 20:
        return videoActionsHelper.onCreateDialog(id);
      case 16:
        return toolbar.onCreateDialog();
      default:
        return null;
    }
  }
}
