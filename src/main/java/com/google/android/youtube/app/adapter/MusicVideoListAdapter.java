/*
 * Lists music videos, one row each, showing a track label, the formatted duration and a
 * now-playing marker. The marker appears only on rows whose track id matches the one last passed
 * to setCurrentlyPlayingVideo, and that call redraws the list. Rows are recycled through a holder
 * stored as the view's tag.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.utils.Util;
import com.google.android.youtube.R;

public class MusicVideoListAdapter extends ArrayAdapter<MusicVideo> {

    private final LayoutInflater layoutInflater;
    private final boolean hideArtistName;
    /**
     * Null until a video is set, and while it is null no row matches, so every marker stays
     * hidden.
     */
    private String nowPlayingId;

    public MusicVideoListAdapter(Context context, boolean hideArtistName) {
        super(context, R.layout.music_video_item);
        this.layoutInflater = LayoutInflater.from(context);
        this.hideArtistName = hideArtistName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.music_video_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MusicVideo musicVideo = getItem(position);
        holder.information.setText(getTrackDisplayName(musicVideo));
        holder.length.setText(Util.secondsToString(musicVideo.duration));
        // Matching is by equality on the track id, so any two items with the same track id both
        // show the marker.
        holder.nowPlayingIcon.setVisibility(
                musicVideo.trackId.equals(nowPlayingId) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * The video must be non-null, because its track id is read directly.
     */
    public void setCurrentlyPlayingVideo(MusicVideo video) {
        this.nowPlayingId = video.trackId;
        notifyDataSetChanged();
    }

    /**
     * With the artist shown, artist A and track T give "A - T". Otherwise the label is just the
     * track name.
     */
    private String getTrackDisplayName(MusicVideo musicVideo) {
        return hideArtistName ? musicVideo.trackName :
                musicVideo.artistName + " - " + musicVideo.trackName;
    }

    private static class Holder {
        public final TextView information;
        public final TextView length;
        public final View nowPlayingIcon;

        public Holder(View view) {
            this.information = (TextView) view.findViewById(R.id.information);
            this.length = (TextView) view.findViewById(R.id.length);
            this.nowPlayingIcon = view.findViewById(R.id.now_playing);
        }
    }
}
