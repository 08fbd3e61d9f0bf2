/*
 * Lists subscriptions. Each title is built from the subscription type, and user-related
 * subscriptions also show channel stats, a thumbnail and a recent-activity count. The stats come
 * from per-title maps that internalAdd seeds with null for user-related subscriptions. While a
 * title's profile is still null, the row shows only its title and keeps whatever stats the
 * recycled view already held. Thumbnails are looked up by the profile's thumbnail Uri, and clear
 * empties the profiles and thumbnails along with the items.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.R;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionsListAdapter extends ArrayListAdapter<Subscription> {

    private final Context context;
    /**
     * Keyed by subscription title. A null value marks a user-related subscription whose profile
     * has not been loaded.
     */
    private final Map<String, UserProfile> userProfiles;
    /**
     * Uses the same title keys. A null or absent count is read as 0.
     */
    private final Map<String, Integer> recentCounts;
    private final Map<Uri, Bitmap> thumbnails;
    private final LayoutInflater layoutInflater;
    /**
     * Always null, so the thumbnail view is cleared whenever no cached bitmap matches the profile.
     */
    private final Bitmap anonymousThumbnail = null;

    public SubscriptionsListAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.userProfiles = new HashMap<String, UserProfile>();
        this.recentCounts = new HashMap<String, Integer>();
        this.thumbnails = new HashMap<Uri, Bitmap>();
    }

    @Override
    protected void internalAdd(Subscription subscription) {
        if (subscription.isUserRelated()) {
            // The null placeholders mark the title as known but not yet loaded.
            userProfiles.put(subscription.title, null);
            recentCounts.put(subscription.title, null);
        }
        super.internalAdd(subscription);
    }

    @Override
    public void clear() {
        userProfiles.clear();
        thumbnails.clear();
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subscription item = getItem(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.subscription_item, parent, false);
        }

        // The holder is attached lazily, so a view that arrives without one still works.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Both are reset because an earlier use of a recycled row may have disabled them.
        convertView.setEnabled(true);
        holder.title.setEnabled(true);
        String title;
        switch (item.type) {
            case USER:
                title = context.getString(R.string.subscription_user, item.title);
                break;
            case FAVORITES:
                title = context.getString(R.string.subscription_favorites, item.title);
                break;
            case PLAYLIST:
                // A title that starts with this three-character marker is shown with the marker
                // cut off and the title disabled, so "[4]Mix" shows "Mix".
                if (item.title.startsWith("[4]")) {
                    title = item.title.substring(3);
                    holder.title.setEnabled(false);
                } else {
                    title = context.getString(R.string.subscription_playlist, item.title);
                }
                break;
            case QUERY:
                title = context.getString(R.string.subscription_query, item.title);
                break;
            case CHANNEL:
            default:
                title = item.title;
                break;
        }
        holder.title.setText(title);

        if (!item.isUserRelated()) {
            // There are no stats, so early-out.
            return convertView;
        }

        UserProfile userProfile = userProfiles.get(item.title);

        if (userProfile == null) {
            // Data hasn't been loaded yet, keep old values in place.
            return convertView;
        }

        // The colour name is passed as a format argument into each stats string, and the result is
        // parsed as HTML.
        String colorHtml = context.getString(R.string.primary_font_html_color_name);
        // Stats views may be missing from some layouts, so each one is null-checked before use.
        if (holder.channelViews != null) {
            holder.channelViews.setText(Html.fromHtml(context.getString(R.string.channel_stats_views,
                    userProfile.uploadViewsCount, colorHtml)));
        }

        if (holder.uploadedCount != null) {
            holder.uploadedCount.setText(Html.fromHtml(context.getString(
                    R.string.channel_stats_uploaded, userProfile.uploadedCount, colorHtml)));
        }

        if (holder.subscribersCount != null) {
            holder.subscribersCount.setText(Html.fromHtml(context.getString(
                    R.string.channel_stats_subscribers, userProfile.subscribersCount,
                    colorHtml)));
        }

        if (holder.thumbnail != null) {
            // Falls back to the null bitmap unless the profile has a thumbnail Uri and a bitmap
            // for that Uri is cached.
            Bitmap thumbnail = anonymousThumbnail;
            if (userProfile.thumbnailUri != null) {
                Bitmap thumbnailMaybe = thumbnails.get(userProfile.thumbnailUri);
                if (thumbnailMaybe != null) {
                    thumbnail = thumbnailMaybe;
                }
            }
            holder.thumbnail.setImageBitmap(thumbnail);
        }

        Resources res = context.getResources();

        Integer recentCountMaybe = recentCounts.get(item.title);
        int recentCount = (recentCountMaybe != null) ? recentCountMaybe : 0;
        if (recentCount > 0) {
            if (holder.recent != null) {
                String recent;
                // Users get the activity plural, channels get the uploads plural, and every other
                // type gets a fixed word.
                switch (item.type) {
                    case USER:
                        recent = res.getQuantityString(R.plurals.recent_activity, recentCount);
                        break;
                    case CHANNEL:
                        recent = res.getQuantityString(R.plurals.recent_uploads, recentCount);
                        break;
                    default:
                        recent = context.getString(R.string.recent);
                        break;
                }

                holder.recent.setText(recent);
                holder.recent.setVisibility(View.VISIBLE);
            }
            if (holder.recentCount != null) {
                // A count of 10 or more uses the at_least format with the count passed in, as with
                // 12. A smaller count shows its bare digits, such as "3".
                if (recentCount >= 10) {
                    holder.recentCount.setText(res.getString(R.string.at_least, recentCount));
                } else {
                    holder.recentCount.setText(String.valueOf(recentCount));
                }
                holder.recentCount.setVisibility(View.VISIBLE);
            }
        } else {
            // With a zero count both views are hidden, so a recycled row does not keep an old
            // label.
            if (holder.recent != null) {
                holder.recent.setVisibility(View.GONE);
            }
            if (holder.recentCount != null) {
                holder.recentCount.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

  private static class ViewHolder {
      public final TextView title;
      public final TextView channelViews;
      public final TextView uploadedCount;
      public final TextView subscribersCount;
      public final TextView recent;
      public final TextView recentCount;
      public final ImageView thumbnail;

      public ViewHolder(View view) {
          this.title = (TextView) view.findViewById(R.id.title);
          this.channelViews = (TextView) view.findViewById(R.id.channel_views);
          // Some views are found by tag rather than by id, so the layout must set these exact tag
          // strings.
          this.uploadedCount = (TextView) view.findViewWithTag("uploaded_count");
          this.subscribersCount = (TextView) view.findViewWithTag("subscribers_count");
          this.recent = (TextView) view.findViewById(R.id.recent);
          this.recentCount = (TextView) view.findViewWithTag("recent_count");
          this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      }
  }

}
