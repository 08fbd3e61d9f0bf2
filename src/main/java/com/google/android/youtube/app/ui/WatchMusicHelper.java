/*
 * Adds three tabs to the watch screen's workspace for music videos and fills them from the music
 * client: artist info, related artists and the artist's tracks. reset() hides the tabs.
 * reset(String) shows them and loads an artist bundle only to start playing its first track.
 * reset(Video) asks whether the video is a music video; if it is, the tabs are shown and a bundle
 * for its artist fills all three. The loadingArtist flag makes the reset(Video) that follows
 * reset(String) query even when couldBeMusicVideo is false. A bundle reply whose artist no longer
 * matches musicVideo is dropped.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.adapter.MusicVideoListAdapter;
import com.google.android.youtube.app.adapter.RelatedArtistListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.Optional;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.player.Director;
import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.core.ui.Workspace;
import com.google.android.youtube.core.utils.Preconditions;

/**
 * This object is the retry listener for all three status views, and retry reruns the bundle
 * request.
 */
public class WatchMusicHelper implements StatusHelper.OnRetryListener {

    private final Activity activity;
    private final Director director;
    private final Navigation navigation;
    private final MusicClient musicClient;
    private final Analytics analytics;

    private final Workspace workspace;

    /**
     * The current music video. Every reset clears it, so bundle replies that arrive after a reset
     * fail the stale check and are ignored.
     */
    private MusicVideo musicVideo;

    /**
     * These views are built once, lazily, by showDiscoTabs and reused afterwards. They are null
     * until the tabs are first shown.
     */
    private View artistInfo;
    private StatusHelper artistInfoStatus;
    private ListView relatedArtistsList;
    private RelatedArtistListAdapter relatedArtistsAdapter;
    private AdapterStatusHelper relatedArtistsStatus;
    private ListView artistTracksList;
    private MusicVideoListAdapter artistTracksAdapter;
    private AdapterStatusHelper artistTracksStatus;
    /**
     * Set only by reset(String), and cleared by either other reset, so it affects one following
     * reset(Video) at most.
     */
    private boolean loadingArtist;
    private String noVideosFoundMessage;
    private String noRelatedArtistsMessage;
    private String loadingMessage;

    public WatchMusicHelper(Activity activity, Director director, Navigation navigation,
            MusicClient musicClient, Analytics analytics) {
        this.activity = activity;
        this.director = director;
        this.navigation = navigation;
        this.musicClient = musicClient;
        this.analytics = analytics;

        workspace = (Workspace) activity.findViewById(R.id.workspace);

        loadingMessage = activity.getString(R.string.loading);
        noVideosFoundMessage = activity.getString(R.string.no_videos_found);
        noRelatedArtistsMessage = activity.getString(R.string.no_related_artists);
    }

    public void reset() {
        musicVideo = null;
        loadingArtist = false;
        hideDiscoTabs();
    }

    public void reset(String artistId) {
        musicVideo = null;
        loadingArtist = true;
        showDiscoTabs();
        makeArtistRequest(artistId);
    }

    /**
     * When the lookup branch runs, the tabs are neither hidden nor shown until the reply arrives.
     * An empty reply leaves them as they were.
     */
    public void reset(Video video) {
        Preconditions.checkNotNull(video);
        musicVideo = null;
        if (!loadingArtist && !video.couldBeMusicVideo()) {
            hideDiscoTabs();
        } else {
            makeMusicVideoRequest(video.id);
        }
        loadingArtist = false;
    }

    private void showDiscoTabs() {
        // Builds the tab views on the first call only. Later calls just reattach them.
        if (artistInfo == null) {
            artistInfo = activity.getLayoutInflater().inflate(R.layout.artist_bio, null);
            View artistInfoStatusView = artistInfo.findViewById(R.id.status);
            artistInfoStatus = StatusHelper.createFromParent(activity, artistInfoStatusView, this);
            artistInfoStatus.init();

            Drawable divider = activity.getResources().getDrawable(
                    android.R.drawable.divider_horizontal_dark);
            // One LayoutParams instance is shared by both lists, and the divider drawable is
            // shared too.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            LayoutInflater inflater = LayoutInflater.from(activity);
            relatedArtistsList = new ListView(activity);
            relatedArtistsList.setDivider(divider);
            relatedArtistsList.setTag(activity.getString(R.string.related_artists));
            relatedArtistsList.setLayoutParams(layoutParams);
            // The footer is inflated against the list but not attached. FootedBaseAdapter gets it,
            // and AdapterStatusHelper writes loading, empty and error messages into it.
            View relatedArtistsFooter = inflater.inflate(R.layout.status, relatedArtistsList, false);
            relatedArtistsAdapter = new RelatedArtistListAdapter(activity);
            FootedBaseAdapter relatedArtistsFootedAdapter = new FootedBaseAdapter(relatedArtistsAdapter,
                    relatedArtistsFooter);
            relatedArtistsStatus = new AdapterStatusHelper(relatedArtistsFooter,
                    relatedArtistsFootedAdapter, this);
            relatedArtistsList.setAdapter(relatedArtistsFootedAdapter);
            relatedArtistsList.setOnItemClickListener(new RelatedArtistClickListener());

            artistTracksList = new ListView(activity);
            artistTracksList.setDivider(divider);
            artistTracksList.setTag(activity.getString(R.string.artist_tracks));
            artistTracksList.setLayoutParams(layoutParams);
            View artistTracksFooter = inflater.inflate(R.layout.status, artistTracksList, false);
            artistTracksAdapter = new MusicVideoListAdapter(activity, true);
            FootedBaseAdapter artistTracksFootedAdapter = new FootedBaseAdapter(artistTracksAdapter,
                    artistTracksFooter);
            artistTracksStatus = new AdapterStatusHelper(artistTracksFooter,
                    artistTracksFootedAdapter, this);
            artistTracksList.setAdapter(artistTracksFootedAdapter);
            artistTracksList.setOnItemClickListener(new MusicVideoClickListener());
        }
        // A null parent means the tabs are detached, so they are inserted at 0 to 2, ahead of the
        // workspace's own screens. The selection is then shifted by three.
        if (artistInfo.getParent() == null) {
            workspace.addView(artistInfo, 0);
            workspace.addView(relatedArtistsList, 1);
            workspace.addView(artistTracksList, 2);
            updateForInsertedTabs(3);
        }
    }

    private void hideDiscoTabs() {
        // Only removes the tabs while they are attached to the workspace, so a repeated hide
        // cannot shift the selection twice.
        if (artistInfo != null && artistInfo.getParent() == workspace) {
            workspace.removeView(artistTracksList);
            workspace.removeView(relatedArtistsList);
            workspace.removeView(artistInfo);
            updateForInsertedTabs(-3);
        }
    }

    /**
     * Shifts the selected screen by the number of tabs inserted or removed, and never goes below
     * 0. For example, a selected index of 1 becomes 4 after inserting, and 1 - 3 = -2 is clamped
     * to 0 after removing.
     */
    private void updateForInsertedTabs(int tabOffset) {
        workspace.updateTabRow();
        int curIndex = Math.max(0, workspace.getSelectedTabIndex() + tabOffset);
        workspace.setCurrentScreen(curIndex);
    }

    /**
     * This reply fills no tab; only its first tape entry is used, to start playback. On error the
     * toast is shown and the activity closes.
     */
    private void makeArtistRequest(String artistId) {
        musicClient.requestArtistBundle(artistId,
                new ActivityCallback<String, ArtistBundle>(activity, new Callback<String, ArtistBundle>() {

                    public void onError(String artistId, Exception e) {
                        ErrorHelper.showToast(activity, e);
                        activity.finish();
                    }

                    public void onResponse(String artistId, ArtistBundle response) {
                        // Playback starts with the first track on the artist's tape. An empty
                        // tape has nothing to play, so the tracks tab says so.
                        if (response.artistTape.isEmpty()) {
                            artistTracksStatus.setMessage(noVideosFoundMessage, false);
                            return;
                        }
                        String videoId = response.artistTape.get(0).videoId;
                        director.initVideo(videoId);
                    }

                }));
    }

    /**
     * Errors are only logged, and the tabs keep whatever they showed.
     */
    private void makeMusicVideoRequest(String videoId) {
        musicClient.requestMusicVideo(videoId, new ActivityCallback<String, Optional<MusicVideo>>(
                activity, new Callback<String, Optional<MusicVideo>>() {

                    public void onError(String id, Exception e) {
                        L.w("failed to get disco results for ID " + id + " : " + e);
                    }

                    public void onResponse(String id, Optional<MusicVideo> response) {
                        // An empty Optional yields null here, and then nothing changes.
                        MusicVideo newMusicVideo = response.get();
                        if (newMusicVideo != null) {
                            musicVideo = newMusicVideo;
                            showDiscoTabs();
                            makeArtistBundleRequest(newMusicVideo.artistId);
                        }
                    }

                }));
    }

    /**
     * All three statuses switch to loading first. This needs showDiscoTabs to have run, which is
     * true for both callers, because musicVideo is only set right before showDiscoTabs.
     */
    private void makeArtistBundleRequest(String artistId) {
        artistTracksStatus.setMessage(loadingMessage, true);
        relatedArtistsStatus.setMessage(loadingMessage, true);
        artistInfoStatus.setMessage(R.string.loading, true);

        musicClient.requestArtistBundle(artistId,
                new ActivityCallback<String, ArtistBundle>(activity, new Callback<String, ArtistBundle>() {

                    public void onError(String artistId, Exception e) {
                        L.w("failed to get disco results for artist " + artistId + " : " + e);
                        String errorMessage = ErrorHelper.humanize(activity, e);
                        relatedArtistsStatus.setErrorMessage(errorMessage, true);
                        artistTracksStatus.setErrorMessage(errorMessage, true);
                        artistInfoStatus.setErrorMessage(errorMessage, true);
                    }

                    public void onResponse(String artistId, ArtistBundle response) {
                        // The reply is applied only if it still matches the current music video's
                        // artist. A reset in between sets musicVideo to null, and a newer video
                        // may change artistId.
                        if (musicVideo != null && response.artist.id.equals(musicVideo.artistId)) {
                            setArtistBundleInformation(response);
                        } else {
                            L.w("got stale result for artist disco, ignoring");
                        }
                    }

                }));
    }

    /**
     * Runs its own check, so a null musicVideo never reaches the trackId comparisons below.
     */
    private void setArtistBundleInformation(ArtistBundle artistBundle) {
        if (musicVideo == null) {
            L.w("attempt to set artist bundle info without a music video");
            return;
        }

        // setup artist info
        TextView artistName = (TextView) artistInfo.findViewById(R.id.name);
        artistName.setText(artistBundle.artist.name);
        TextView artistBio = (TextView) artistInfo.findViewById(R.id.bio);
        if (TextUtils.isEmpty(artistBundle.artist.biography)) {
            artistBio.setText(R.string.no_bio_available);
        } else {
            artistBio.setText(formatBiography(artistBundle.artist.biography));
        }
        artistInfoStatus.hide();

        // setup tape
        artistTracksAdapter.setCurrentlyPlayingVideo(musicVideo);
        artistTracksAdapter.clear();
        if (artistBundle.artistTape.size() == 0) {
            artistTracksStatus.setMessage(noVideosFoundMessage, false);
        } else {
            artistTracksStatus.hide();
            int startIndex = -1;
            // The loop variable hides the field, so the field is read through this. The current
            // track's row index is its count just before it is added. For example, in tape A, B, C
            // with B playing, that index is 1. When a track matches more than once, the last match
            // wins.
            for (MusicVideo musicVideo : artistBundle.artistTape) {
                if (musicVideo.trackId.equals(this.musicVideo.trackId)) {
                    startIndex = artistTracksAdapter.getCount();
                }
                artistTracksAdapter.add(musicVideo);
            }
            if (startIndex >= 0) {
                // Scrolls the playing track into view, 50 pixels below the list's top edge.
                artistTracksList.setSelectionFromTop(startIndex, 50);
            }
        }

        // setup related artists
        relatedArtistsAdapter.clear();
        if (artistBundle.relatedArtists.size() == 0) {
            relatedArtistsStatus.setMessage(noRelatedArtistsMessage, false);
        } else {
            relatedArtistsStatus.hide();
            for (ArtistBundle.Related related : artistBundle.relatedArtists) {
                relatedArtistsAdapter.add(related);
            }
        }
    }
    

    private class RelatedArtistClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView != null) {
                // Positions whose item is null are ignored, and so are clicks without an adapter
                // view.
                ArtistBundle.Related selection = (ArtistBundle.Related) adapterView.getAdapter().getItem(position);
                if (selection != null) {
                    analytics.trackPlaySelectedEvent(Analytics.VideoCategory.RelatedArtist, position);
                    navigation.toWatchArtist(selection.id);
                }
            }
        }

    }

    private class MusicVideoClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView != null) {
                MusicVideo selected = (MusicVideo) adapterView.getAdapter().getItem(position);
                if (selected != null) {
                    analytics.trackPlaySelectedEvent(Analytics.VideoCategory.ArtistTracks, position);
                    navigation.toWatch(selected.videoId, false);
                }
            }
        }

    }

    /**
     * Does nothing before a music video reply arrives, because there is no artist to retry.
     */
    public void onRetry() {
        if (musicVideo != null) {
            makeArtistBundleRequest(musicVideo.artistId);
        }
    }

    /**
     * Each CR LF pair becomes two, so paragraphs gain a blank line. For example, "a\r\nb" becomes
     * "a\r\n\r\nb". A lone \n is left unchanged.
     */
    private static String formatBiography(String bio) {
        return bio.replaceAll("\r\n", "\r\n\r\n");
    }

}
