/*
 * Builds a screen's title bar inside the activity's own header layout. The constructor looks up
 * the header and its title once, then puts a home logo at index 0. Later add calls append dividers
 * and buttons at the end, in call order. The helper is also the logo's click listener, so it sends
 * the user home. The activity's content view must be set before construction.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * The title bar of a screen: the horizontal {@code header} view with its {@code header_title}. It
 * puts a logo that goes home first, and the buttons the screen adds after the title.
 */
public class HeaderHelper implements View.OnClickListener {

  private final Activity activity;
  private final Navigation navigation;
  private final TextView title;
  private final ViewGroup header;

  /**
   * Both arguments are checked for null here, and the header lookups happen only once, so the
   * activity must already have its content view.
   */
  public HeaderHelper(Activity activity, Navigation navigation) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    this.navigation = Preconditions.checkNotNull(navigation, "navigation may not be null");
    header = (ViewGroup) activity.findViewById(R.id.header);
    title = (TextView) header.findViewById(R.id.header_title);
    ImageView logo = new ImageView(activity);
    logo.setImageResource(R.drawable.header_logo);
    logo.setContentDescription(activity.getString(R.string.home));
    logo.setOnClickListener(this);
    // Index 0 keeps the logo ahead of everything the layout already holds, the title included.
    header.addView(logo, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.FILL_PARENT));
  }

  /**
   * Only the logo uses this listener, and any click goes home without looking at the view.
   */
  public void onClick(View v) {
    navigation.toHome();
  }

  public void setTitle(String text) {
    title.setText(text);
    // The title is made visible here, so a title the layout starts hidden shows up once text is
    // set.
    title.setVisibility(View.VISIBLE);
  }

  public View addImageButton(int drawableRes) {
    return addImageButton(drawableRes, true);
  }

  /**
   * Adds a button showing {@code drawableRes}; with {@code withDivider}, a divider is drawn before
   * it.
   */
  public View addImageButton(int drawableRes, boolean withDivider) {
    // The divider is one pixel wide and full height, and it is added just before the button, so it
    // sits to the button's left.
    if (withDivider) {
      View divider = new View(activity);
      divider.setBackgroundResource(R.color.header_divider);
      header.addView(divider, new LinearLayout.LayoutParams(1,
          LinearLayout.LayoutParams.FILL_PARENT));
    }
    ImageButton button = new ImageButton(activity);
    button.setImageResource(drawableRes);
    button.setBackgroundResource(R.drawable.header_button_background);
    // Every image button gets the header_button_width dimension as its width. Text buttons instead
    // wrap their content.
    header.addView(button, new LinearLayout.LayoutParams(
        activity.getResources().getDimensionPixelSize(R.dimen.header_button_width),
        LinearLayout.LayoutParams.FILL_PARENT));
    return button;
  }

  public Button addTextButton(int stringRes) {
    GlowingButton button = new GlowingButton(activity);
    button.setText(stringRes);
    header.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.FILL_PARENT));
    return button;
  }

  /**
   * GONE also frees the button's space, so the buttons after it move over.
   */
  public void hideButton(View button) {
    setButtonVisibility(button, false);
  }

  public void setButtonVisibility(View button, boolean visible) {
    button.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

}
