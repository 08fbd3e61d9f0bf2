/*
 * Renders a list of activity events, one row each, with an action icon, a title built from the
 * action's string and the event subject, a target line and a relative time. A channel target is
 * shown as its raw text. A video target is looked up in a per-adapter cache of videos keyed by id.
 * Callers fill that cache through addVideo and addNotFoundVideo, and each call triggers a redraw.
 * Rows are recycled through a holder stored as the view's tag.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.TimeUtil;
import com.google.android.youtube.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class EventListAdapter extends ArrayListAdapter<Event> {

    /**
     * Maps each event action to its row icon. Every action shown in the list needs an entry here,
     * because the looked-up Integer is unboxed to an int when the icon is set.
     */
    private static final Map<Event.Action, Integer> iconsMap;
    static {
        Map<Event.Action, Integer> m = new EnumMap<Event.Action, Integer>(Event.Action.class);
        m.put(Event.Action.FRIEND_ADDED, R.drawable.ic_activity_friend);
        m.put(Event.Action.USER_SUBSCRIPTION_ADDED, R.drawable.ic_activity_subscribe);
        m.put(Event.Action.VIDEO_COMMENTED, R.drawable.ic_activity_comment);
        m.put(Event.Action.VIDEO_FAVORITED, R.drawable.ic_activity_favorite);
        m.put(Event.Action.VIDEO_SHARED, R.drawable.ic_activity_shared);
        m.put(Event.Action.VIDEO_UPLOADED, R.drawable.ic_activity_upload);
        m.put(Event.Action.VIDEO_RATED, R.drawable.ic_activity_like);
        iconsMap = Collections.unmodifiableMap(m);
    }

    private final LayoutInflater layoutInflater;
    private final Resources resources;
    /**
     * Each video id has three states: absent means not yet resolved, a null value means the video
     * could not be found, and a Video means its title can be shown.
     */
    private final HashMap<String, Video> videos;

    public EventListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        resources = context.getResources();
        videos = new HashMap<String, Video>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Event item = getItem(position);

        ViewHolder holder;

        // A new row gets its holder attached once, so later recycled uses of the row skip the
        // findViewById lookups.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.event_item, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The action's string resource is a format string that takes the subject as its argument.
        holder.title.setText(resources.getString(item.action.stringId, item.subject));

        if (item.targetIsChannel()) {
            holder.target.setVisibility(View.VISIBLE);
            holder.targetNotFound.setVisibility(View.GONE);
            holder.target.setText(item.target);
        } else {
            // containsKey is needed to tell a stored null, which means not found, apart from a
            // video that has not been resolved yet.
            if (videos.containsKey(item.target)) {
                Video video = videos.get(item.target);
                if (video == null) {
                    view.setFocusable(false);
                    view.setClickable(false);
                    holder.target.setVisibility(View.GONE);
                    holder.targetNotFound.setVisibility(View.VISIBLE);
                } else {
                    holder.targetNotFound.setVisibility(View.GONE);
                    holder.target.setVisibility(View.VISIBLE);
                    holder.target.setText(videos.get(item.target).title);
                }
            } else {
                // For an unresolved video the target line stays visible but blank, so a recycled
                // row does not show another event's title.
                holder.target.setText(null);
                holder.target.setVisibility(View.VISIBLE);
                holder.targetNotFound.setVisibility(View.GONE);

            }
        }
        holder.icon.setImageResource(iconsMap.get(item.action));
        holder.timeAgo.setText(TimeUtil.getTimeAgoString(item.when, resources));

        return view;
    }

    public void addVideo(Video video) {
        Preconditions.checkNotNull(video, "video can't be null");
        videos.put(video.id, video);
        notifyDataSetChanged();
    }

    /**
     * Stores null under the id, which getView treats as the not-found state rather than as not yet
     * loaded.
     */
    public void addNotFoundVideo(String videoId) {
        videos.put(videoId, null);
        notifyDataSetChanged();
    }

    public Video getVideo(String videoId) {
        return videos.get(videoId);
    }

    private static class ViewHolder {
        public final TextView title;
        public final TextView target;
        public final TextView targetNotFound;
        public final ImageView icon;
        public final TextView timeAgo;

        public ViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.title);
            this.target = (TextView) view.findViewById(R.id.target);
            this.targetNotFound = (TextView) view.findViewById(R.id.target_not_found);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
        }
    }
}
