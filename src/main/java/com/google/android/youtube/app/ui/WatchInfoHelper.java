/*
 * Fills a watch screen's info panel for one Video and keeps it in step with replies that arrive
 * later. The constructor finds the views, and several of them may be absent from the layout: the
 * extended title, the +1 button, the avatar, the counts text and the like and dislike buttons.
 * reset(Video) stores the video and fills the text fields. It asks the authorizer to decide
 * whether to show +1, and it starts a profile request whose callback then requests the avatar.
 * onBranding and updateLikeDislikeCounts read the stored video without checking it, so reset must
 * come before them. showLoading and showError swap the panel out for the status view.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.player.Director;
import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.core.utils.ExternalIntents;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Util;
import com.google.android.youtube.plus1.PlusOneButton;
import com.google.android.youtube.plus1.PlusOneClient;

/**
 * The one onClick handles the channel row, like and dislike. The Authenticatee callbacks only
 * decide whether the +1 button is shown.
 */
public class WatchInfoHelper implements View.OnClickListener, UserAuthorizer.Authenticatee {

    private final Activity activity;
    private final Analytics analytics;
    private final Navigation navigation;
    private final Director director;
    private final UserAuthorizer userAuthorizer;

    private final Requester<Uri, Bitmap> brandingBannerRequester;
    private final Requester<GDataRequest, UserProfile> userProfileRequester;
    private final Requester<Uri, Bitmap> avatarRequester;
    private final UserProfileCallback userProfileCallback;
    private final ThumbnailCallback thumbnailCallback;

    private final StatusHelper status;

    private final View layout;
    private final ImageView brandingImage;
    private final TextView title;
    private final TextView titleExtended;
    private final ImageView channelAvatarImage;
    private final View toChannel;
    private final TextView channel;
    private final PlusOneButton plusOneButton;
    private final PlusOneClient plusOneClient;
    private final TextView description;
    private final TextView dateAdded;
    private final TextView category;
    private final TextView tags;
    private final TextView viewLikeDislikeCounts;
    private final ImageButton like;
    private final ImageButton dislike;

    /**
     * Null until the first reset. onClick checks it, but onBranding, updateLikeDislikeCounts and
     * the +1 path read it directly.
     */
    private Video video;
    /**
     * Optional: until setVideoActionHelper runs, onClick ignores taps on like and dislike.
     */
    private VideoActionsHelper videoActionsHelper;

    public WatchInfoHelper(Activity activity, View parent, Analytics analytics,
            Navigation navigation, Director director, Requesters requesters,
            StatusHelper.OnRetryListener onRetryListener, UserAuthorizer userAuthorizer,
            PlusOneClient plusOneClient) {
        this.activity = activity;
        this.analytics = analytics;
        this.navigation = navigation;
        this.director = director;
        this.userAuthorizer = userAuthorizer;

        this.brandingBannerRequester = requesters.getBrandingBannerRequester();
        this.userProfileRequester = requesters.getUserProfileRequester();
        this.avatarRequester = requesters.getAvatarRequester();
        this.userProfileCallback = new UserProfileCallback();
        this.thumbnailCallback = new ThumbnailCallback();

        // The status view comes from parent, not from layout. The two take turns: showLoading and
        // showError hide layout, and reset hides status.
        this.status = StatusHelper.createFromParent(activity,
                parent.findViewById(R.id.info_status), onRetryListener);
        this.status.init();

        // Must be assigned before any findTextViewById call, because that helper searches this
        // field.
        this.layout = parent.findViewById(R.id.info_layout);
        this.brandingImage = (ImageView) layout.findViewById(R.id.branding);
        this.title = findTextViewById(R.id.title);
        // Looked up by tag, and it may be absent, so reset checks it for null before setting the
        // title.
        this.titleExtended = (TextView) layout.findViewWithTag("title_extended");
        this.channelAvatarImage = (ImageView) layout.findViewById(R.id.channel_avatar);
        this.toChannel = layout.findViewById(R.id.to_channel);
        this.toChannel.setOnClickListener(this);
        this.channel = findTextViewById(R.id.channel);
        this.plusOneClient = plusOneClient;
        // May be null. The check in reset also gates userAuthorizer.peek, so the +1 callbacks only
        // run when the button exists.
        this.plusOneButton = (PlusOneButton) layout.findViewById(R.id.plus1_button);
        if (this.plusOneButton != null) {
            this.plusOneButton.init(activity, this.plusOneClient);
        }
        this.description = findTextViewById(R.id.description);
        this.dateAdded = findTextViewById(R.id.date_added);
        this.category = findTextViewById(R.id.category);
        this.tags = findTextViewById(R.id.tags);
        this.viewLikeDislikeCounts = findTextViewById(R.id.views_likes_dislikes);
        this.like = (ImageButton) layout.findViewWithTag("like_button");
        if (this.like != null) {
            this.like.setOnClickListener(this);
        }
        this.dislike = (ImageButton) layout.findViewWithTag("dislike_button");
        if (this.dislike != null) {
            this.dislike.setOnClickListener(this);
        }
    }

    /**
     * The buttons are handed over only when both were found. The helper is still stored, so clicks
     * on a lone button still reach it.
     */
    public void setVideoActionHelper(VideoActionsHelper videoActionsHelper) {
        this.videoActionsHelper = videoActionsHelper;
        if (this.like != null && this.dislike != null) {
            videoActionsHelper.setLikeDislikeViews(this.like, this.dislike);
        }
    }

    public void showLoading() {
        layout.setVisibility(View.GONE);
        status.setMessage(R.string.loading, true);
    }

    public void showError(String errorMessage) {
        layout.setVisibility(View.GONE);
        status.setErrorMessage(errorMessage, true);
    }

    /**
     * Rejects null before touching any view. Every path that reads the video later depends on this
     * field being set here.
     */
    public void reset(Video video) {
        this.video = Preconditions.checkNotNull(video, "video can't be null");

        // Hidden on each reset, so a banner from the previous video stays hidden unless onBranding
        // loads a new one.
        brandingImage.setVisibility(View.GONE);
        title.setText(video.title);
        if (titleExtended != null) {
            titleExtended.setText(video.title);
        }
        if (video.publishedDate != null) {
            // Uses the device's long date format for the activity's locale. The view is hidden
            // when the date is unknown.
            dateAdded.setText(DateFormat.getLongDateFormat(activity).format(video.publishedDate));
            dateAdded.setVisibility(View.VISIBLE);
        } else {
            dateAdded.setVisibility(View.GONE);
        }

        setCounts(video.viewCount, video.likesCount, video.dislikesCount);
        channel.setText(" " + video.owner);
        if (plusOneButton != null) {
            // peek replies through one of the three Authenticatee methods below, and each of them
            // routes to showOrHidePlusOneButton.
            userAuthorizer.peek(this);
        }

        // Both buttons are enabled or disabled together, based on VideoActionsHelper.isActionable
        // for this video.
        setLikeDislikeEnabled(VideoActionsHelper.isActionable(video));
        description.setText(video.description);
        category.setText(video.categoryLabel);
        tags.setText(video.tags);

        layout.setVisibility(View.VISIBLE);
        status.hide();

        // The avatar is fetched in two steps: profile, then the thumbnail URI taken from it. If
        // there is no avatar view, neither request is made.
        if (channelAvatarImage != null) {
            userProfileRequester.request(GDataRequests.getUserProfileRequest(video.owner),
                    new ActivityCallback<GDataRequest, UserProfile>(activity, userProfileCallback));
        }
    }

    @Override
    public void onNotAuthenticated() {
        showOrHidePlusOneButton(null);
    }

    @Override
    public void onAuthenticationError(Exception authEx) {
        showOrHidePlusOneButton(null);
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
        showOrHidePlusOneButton(userAuth.account);
    }

    /**
     * account is null when the user is not signed in or auth failed; canUserPlusOne still decides
     * with that null. The button shows only if the network is up, and its URI is built from the
     * current video id.
     */
    private void showOrHidePlusOneButton(String account) {
        if (Util.isNetworkAvailable(activity) && this.plusOneClient.canUserPlusOne(account)) {
            L.d("Current user has opted in +1 and there is network. Show +1 button.");
            showPlusOneButton();
            plusOneButton.setUri(Uri.parse("http://www.youtube.com/watch?v=" + video.id));
        } else {
            L.d("Don't know if current user has opted in +1 or there is no network. Hide +1 button.");
            hidePlusOneButton();
        }
    }

    protected void hidePlusOneButton() {
        plusOneButton.setVisibility(View.GONE);
    }

    protected void showPlusOneButton() {
        plusOneButton.setVisibility(View.VISIBLE);
    }

    private void setLikeDislikeEnabled(boolean enabled) {
        if (like != null) {
            like.setEnabled(enabled);
        }
        if (dislike != null) {
            dislike.setEnabled(enabled);
        }
    }

    /**
     * The player branding call does not depend on the banner. The banner loads only when both
     * branding and its bannerUri are non-null. On failure the error is only logged, and the image
     * stays hidden from reset.
     */
    public void onBranding(final Branding branding) {
        if (Util.isVevoChannel(video.owner)) {
            director.showPlayerBranding();
        }

        if (branding != null && branding.bannerUri != null) {
            brandingBannerRequester.request(branding.bannerUri,
                    new ActivityCallback<Uri, Bitmap>(activity, new Callback<Uri, Bitmap>() {

                        @Override
                        public void onError(Uri uri, Exception exception) {
                            L.e("Couldn't retrieve branding image from [uri=" + uri + "]",
                                    exception);
                        }

                        @Override
                        public void onResponse(Uri uri, Bitmap response) {
                            brandingImage.setVisibility(View.VISIBLE);
                            brandingImage.setImageBitmap(response);
                            // The click opens bannerTargetUri, captured from this branding object,
                            // not the current one.
                            brandingImage.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ExternalIntents.viewUri(activity, branding.bannerTargetUri);
                                }

                            });
                        }
                    }));
        }
    }

    @Override
    public void onClick(View view) {
        // The channel row gets its listener in the constructor, so a tap before the first reset
        // finds video null and is ignored.
        if (view == toChannel && video != null) {
            analytics.trackEvent("WatchChannel");
            navigation.toChannel(video.owner);
        } else if (view == like && videoActionsHelper != null) {
            videoActionsHelper.onLike();
        } else if (view == dislike && videoActionsHelper != null) {
            videoActionsHelper.onDislike();
        }
    }

    /**
     * Formats all three numbers into one string resource. Nothing happens when the layout has no
     * counts view.
     */
    private void setCounts(int viewCount, int likesCount, int dislikesCount) {
        if (viewLikeDislikeCounts != null) {
            viewLikeDislikeCounts.setText(activity.getString(R.string.num_views_likes_and_dislikes,
                    viewCount, likesCount, dislikesCount));
        }
    }

    /**
     * Adds one to the shown like or dislike count without changing the video. For example, with
     * likes 10 and dislikes 2, isLike true shows 11 and 2, and a second call still shows 11,
     * because the count is always derived from the video's counts.
     */
    public void updateLikeDislikeCounts(boolean isLike) {
        setCounts(video.viewCount, video.likesCount + (isLike ? 1 : 0), video.dislikesCount
                + (isLike ? 0 : 1));
    }

    /**
     * Receives the avatar bitmap. On failure it shows the bundled missing-avatar image instead.
     */
    private class ThumbnailCallback implements Callback<Uri, Bitmap> {

        public void onError(Uri uri, Exception e) {
            L.e("Error retrieving user thumbnail", e);
            setMissingAvatar();
        }

        public void onResponse(Uri uri, Bitmap bitmap) {
            channelAvatarImage.setImageBitmap(bitmap);
        }

    }

    /**
     * When the profile has no thumbnailUri, no avatar request is made and the image view is left
     * as it was.
     */
    private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {

        public void onError(GDataRequest request, Exception e) {
            L.e("Error retrieving user profile", e);
            setMissingAvatar();
        }

        public void onResponse(GDataRequest request, UserProfile response) {
            if (response.thumbnailUri != null) {
                avatarRequester.request(
                        response.thumbnailUri,
                        new ActivityCallback<Uri, Bitmap>(activity, thumbnailCallback));
            }
        }

    }

    /**
     * Decodes the drawable on each call. It is reached only from the avatar callbacks, which start
     * only when channelAvatarImage exists.
     */
    private void setMissingAvatar() {
        channelAvatarImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.avatar_missing));
    }

    /**
     * Searches only inside layout. Android's findViewById returns null for an id that isn't there.
     */
    private TextView findTextViewById(int id) {
        return (TextView) layout.findViewById(id);
    }

}
