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
  private final TextView labelView;
  private final TextView learnMoreView;

  public AdOverlay(Context context, Listener listener) {
    super(context);
    this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");

    labelView = new TextView(context);
    labelView.setText(R.string.player_ad_label);
    labelView.setTextColor(Color.BLACK);
    labelView.setBackgroundResource(R.drawable.player_ad_label_bg);
    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    labelParams.setMargins(8, 8, 8, 8);
    addView(labelView, labelParams);

    learnMoreView = new TextView(context);
    learnMoreView.setText(R.string.player_ad_learn_more);
    learnMoreView.setTextColor(Color.WHITE);
    learnMoreView.setBackgroundResource(R.drawable.player_ad_learn_more_bg);
    learnMoreView.setOnClickListener(this);
    RelativeLayout.LayoutParams learnMoreParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    learnMoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    learnMoreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    learnMoreParams.setMargins(8, 8, 8, 8);
    addView(learnMoreView, learnMoreParams);

    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));
    hide();
  }

  public void setAd(VastAd ad) {
    learnMoreView.setVisibility(ad.clickthroughUri != null ? View.VISIBLE : View.GONE);
    setVisibility(View.VISIBLE);
  }

  public void hide() {
    setVisibility(View.INVISIBLE);
  }

  public void onClick(View v) {
    listener.onAdClickthrough();
  }
}
