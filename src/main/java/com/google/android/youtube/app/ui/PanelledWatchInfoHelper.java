package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.player.Director;
import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.plus1.PlusOneClient;

/**
 * The phone watch page's info panel, laid out in panels: a compact panel with the title on one
 * line and the start of the description, which a tap on either expands to the full title
 * ({@code title_extended}) and the full description, and collapses again.
 */
public class PanelledWatchInfoHelper extends WatchInfoHelper {

  private static final int COLLAPSED_DESCRIPTION_LINES = 3;

  private final TextView title;
  private final TextView titleExtended;
  private final TextView description;
  private boolean expanded;

  public PanelledWatchInfoHelper(Activity activity, View parent, Analytics analytics,
      Navigation navigation, Director director, Requesters requesters,
      StatusHelper.OnRetryListener onRetryListener, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient) {
    super(activity, parent, analytics, navigation, director, requesters, onRetryListener,
        userAuthorizer, plusOneClient);
    View layout = parent.findViewById(R.id.info_layout);
    title = (TextView) layout.findViewById(R.id.title);
    titleExtended = (TextView) layout.findViewWithTag("title_extended");
    description = (TextView) layout.findViewById(R.id.description);
    View.OnClickListener toggle = new View.OnClickListener() {
      public void onClick(View v) {
        setExpanded(!expanded);
      }
    };
    title.setOnClickListener(toggle);
    description.setOnClickListener(toggle);
    if (titleExtended != null) {
      titleExtended.setOnClickListener(toggle);
    }
    title.setSingleLine();
    setExpanded(false);
  }

  @Override
  public void reset(Video video) {
    super.reset(video);
    setExpanded(false);
  }

  private void setExpanded(boolean expanded) {
    this.expanded = expanded;
    if (titleExtended != null) {
      titleExtended.setVisibility(expanded ? View.VISIBLE : View.GONE);
      title.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }
    description.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_DESCRIPTION_LINES);
  }

}
