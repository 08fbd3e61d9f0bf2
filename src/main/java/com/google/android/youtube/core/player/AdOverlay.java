/*
 * Builds the ad overlay from two corner labels and forwards a tap on the learn-more label to its
 * Listener. setAd makes the overlay visible and decides, for each ad, whether the learn-more label
 * appears. hide only makes the overlay invisible, so it keeps its place in the player's layout.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * The ad's user interface over the player: an "Ad" label and, when the ad has a clickthrough, a
 * "learn more" button. Only that button takes touches, so taps elsewhere reach the controls. It
 * starts hidden.
 */
public class AdOverlay extends RelativeLayout implements View.OnClickListener {

  public interface Listener {
    void onAdClickthrough();
  }

  private final Listener listener;
  private final TextView learnMoreView;

  public AdOverlay(Context context, Listener listener) {
    super(context);
    this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    addTopText(R.string.player_ad_label, Color.BLACK, R.drawable.player_ad_label_bg,
        RelativeLayout.ALIGN_PARENT_LEFT);
    learnMoreView = addTopText(R.string.player_ad_learn_more, Color.WHITE,
        R.drawable.player_ad_learn_more_bg, RelativeLayout.ALIGN_PARENT_RIGHT);
    // This is the only view onClick is registered on, so onClick forwards to the listener without
    // checking which view was tapped.
    learnMoreView.setOnClickListener(this);

    // Fills its parent so that the ALIGN_PARENT rules put the two labels in the player's top
    // corners.
    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));
    hide();
  }

  /** Adds a text in the top corner that {@code alignRule} names. */
  private TextView addTopText(int textId, int color, int backgroundId, int alignRule) {
    TextView view = new TextView(getContext());
    view.setText(textId);
    view.setTextColor(color);
    view.setBackgroundResource(backgroundId);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(alignRule);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // setMargins takes raw pixels, so the gap is not scaled for screen density.
    params.setMargins(8, 8, 8, 8);
    addView(view, params);
    return view;
  }

  public void setAd(VastAd ad) {
    // GONE, unlike INVISIBLE, takes no space when the ad has no clickthrough. ad must be non-null
    // or this line throws.
    learnMoreView.setVisibility(ad.clickthroughUri != null ? View.VISIBLE : View.GONE);
    setVisibility(View.VISIBLE);
  }

  public void hide() {
    // INVISIBLE keeps the overlay laid out. Only setAd makes it visible again.
    setVisibility(View.INVISIBLE);
  }

  public void onClick(View v) {
    listener.onAdClickthrough();
  }
}
