/*
 * Fills a channel header with a user's profile. init starts an asynchronous profile request, and
 * onResponse writes the name and HTML-formatted view, upload and subscriber counts, then issues a
 * second request for the avatar bitmap, which ThumbnailCallback applies. A failure at either step
 * falls back to a bundled placeholder avatar, except a forbidden profile, which only shows a
 * toast. Both requests go through ActivityCallback wrappers bound to the activity.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class ChannelHeaderHelper implements Callback<GDataRequest, UserProfile> {

  /**
   * Handles the avatar request chained from onResponse; an error swaps in the placeholder rather
   * than leaving the view empty.
   */
  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    public void onError(Uri request, Exception exception) {
      L.e("Error retrieving user thumbnail", exception);
      setMissingAvatar();
    }

    public void onResponse(Uri request, Bitmap thumbnail) {
      avatar.setImageBitmap(thumbnail);
    }
  }

  private final Activity activity;
  private final Requester<Uri, Bitmap> avatarRequester;
  private final Requester<GDataRequest, UserProfile> userProfileRequester;
  private final ThumbnailCallback thumbnailCallback;
  private final ImageView avatar;
  private final TextView subscribers;
  private final TextView title;
  private final TextView uploaded;
  private final TextView channelViews;

  /**
   * String resource holding the color name passed into each stats format string, so the counts can
   * be drawn in a different color from their labels.
   */
  private final int valuesFontColorNameRes;

  public ChannelHeaderHelper(Activity activity,
      Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> avatarRequester) {
    // Uses the whole activity content view as the header and the primary contrast color resource
    // for the stat values.
    this(activity, activity.findViewById(android.R.id.content), userProfileRequester,
        avatarRequester, R.string.primary_contrast_font_html_color_name);
  }

  public ChannelHeaderHelper(Activity activity, View header,
      Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> avatarRequester, int valuesFontColorNameRes) {
    this.activity = Preconditions.checkNotNull(activity);
    this.avatarRequester = Preconditions.checkNotNull(avatarRequester);
    this.userProfileRequester = Preconditions.checkNotNull(userProfileRequester);
    this.thumbnailCallback = new ThumbnailCallback();

    // Only title and subscribers are null-checked later; avatar, channelViews and uploaded must
    // exist in the header layout or later calls throw NullPointerException.
    this.avatar = (ImageView) header.findViewById(R.id.channel_avatar);
    this.title = (TextView) header.findViewById(R.id.channel_title);
    this.channelViews = (TextView) header.findViewById(R.id.channel_views);
    this.uploaded = (TextView) header.findViewById(R.id.channel_uploaded);
    this.subscribers = (TextView) header.findViewById(R.id.channel_subscribers);
    this.valuesFontColorNameRes = valuesFontColorNameRes;
  }

  public void init(String username) {
    Preconditions.checkNotEmpty(username);

    // Shows the requested name right away so the header is not blank while the profile loads;
    // onResponse later overwrites it with the profile's username.
    if (title != null) {
      title.setText(username);
    }

    userProfileRequester.request(GDataRequests.getUserProfileRequest(username),
        new ActivityCallback<GDataRequest, UserProfile>(activity, this));
  }

  /**
   * Loads the signed-in user's own profile, so no name is shown until the response arrives.
   */
  public void init(UserAuth userAuth) {
    Preconditions.checkNotNull(userAuth);
    userProfileRequester.request(GDataRequests.getMyProfileRequest(userAuth),
        new ActivityCallback<GDataRequest, UserProfile>(activity, this));
  }

  private void setMissingAvatar() {
    avatar.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
        R.drawable.avatar_missing));
  }

  public void onError(GDataRequest request, Exception exception) {
    L.e("Error retrieving user profile", exception);
    // A 403 from the server is reported as a non-public channel and leaves the avatar as it is;
    // every other failure gets a generic error toast and the placeholder avatar.
    if (exception instanceof HttpResponseException
        && ((HttpResponseException) exception).getStatusCode() == HttpStatus.SC_FORBIDDEN) {
      ErrorHelper.showToast(activity, R.string.channel_not_public);
    } else {
      ErrorHelper.showToast(activity, exception);
      setMissingAvatar();
    }
  }

  public void onResponse(GDataRequest request, UserProfile userProfile) {
    if (title != null) {
      title.setText(userProfile.username);
    }

    // Each format string receives a count and this color name and is passed through Html.fromHtml,
    // so the resource text is expected to carry markup that uses the color.
    String valuesFontColor = activity.getString(valuesFontColorNameRes);
    channelViews.setText(Html.fromHtml(activity.getString(R.string.channel_stats_views,
        userProfile.channelViewsCount, valuesFontColor)));
    uploaded.setText(Html.fromHtml(activity.getString(R.string.channel_stats_uploaded,
        userProfile.uploadedCount, valuesFontColor)));
    if (subscribers != null) {
      subscribers.setText(Html.fromHtml(activity.getString(R.string.channel_stats_subscribers,
          userProfile.subscribersCount, valuesFontColor)));
    }

    // The avatar is requested only after the profile arrives, since its thumbnail URI comes from
    // the profile.
    avatarRequester.request(userProfile.thumbnailUri,
        new ActivityCallback<Uri, Bitmap>(activity, thumbnailCallback));
  }

}
