/*
 * Binds Video items into video_item rows, adding per-video state kept beside the item list: a set
 * of music video ids, a map of +1 data by video id, and an optional map from video id to a string
 * resource describing the video's source. remove, removeByReference and clear drop the matching
 * state so it does not outlive its video, while setIsMusicVideo and setPlusOne ask for a redraw
 * only when something changed. getView fills each row from the video, that state and the optional
 * toolbar, showing badges and calling the music and 3D promo helpers at most once per adapter
 * instance.
 */
package com.google.android.youtube.app.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.plus1.PlusOne;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.ui.ContextualMenu;
import com.google.android.youtube.app.ui.PromoHelper;
import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.TimeUtil;
import com.google.android.youtube.core.utils.Util;
import com.google.android.youtube.plus1.PlusOneUtil;
import com.google.android.youtube.R;
import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoListAdapter extends ThumbnailArrayListAdapter<Video> {

  /**
   * Looks up every row view once; fields stay null when the layout lacks that view, and cc, hd and
   * both anchors are found by tag instead of id.
   */
  static class ViewHolder {
    public final ImageView badge3d;
    public final ImageView badgeHd;
    public final ImageView badgeMusic;
    public final TextView cc;
    public final TextView detail;
    public final TextView duration;
    public final TextView hd;
    public final ImageView contextualMenuAnchor;
    public final TextView plusOneStatus;
    public final TextView recent;
    public final ImageView thumbnail;
    public final TextView title;
    public final ImageView toolbarAnchor;
    public final ImageView unplayableOverlay;
    public final TextView author;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.title);
      author = (TextView) view.findViewById(R.id.author);
      recent = (TextView) view.findViewById(R.id.recent);
      detail = (TextView) view.findViewById(R.id.detail);
      thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      unplayableOverlay = (ImageView) view.findViewById(R.id.unplayable_overlay);
      duration = (TextView) view.findViewById(R.id.duration);
      cc = (TextView) view.findViewWithTag("cc");
      hd = (TextView) view.findViewWithTag("hd");
      badgeMusic = (ImageView) view.findViewById(R.id.badge_music);
      badge3d = (ImageView) view.findViewById(R.id.badge_3d);
      badgeHd = (ImageView) view.findViewById(R.id.badge_hd);
      plusOneStatus = (TextView) view.findViewById(R.id.plus_one_status);
      toolbarAnchor = (ImageView) view.findViewWithTag("toolbar_anchor");
      contextualMenuAnchor = (ImageView) view.findViewWithTag("contextual_menu_anchor");
    }
  }

  /**
   * Also the activity, used for strings and layout inflation.
   */
  protected final Context context;
  protected final ToolbarHelper<Video> itemToolbar;
  protected final ContextualMenu<Video> contextualMenu;

  protected final LayoutInflater inflater;
  protected final Resources resources;
  /**
   * When non-null, maps a video id to a string resource id whose HTML replaces the age and view
   * count line.
   */
  private final ConcurrentHashMap<String, Integer> videoSources;
  private final HashSet<String> musicVideos;
  private final Map<String, PlusOne> plusOnes;
  private final PromoHelper promoHelper;

  /**
   * Each flag limits its promo call to the first badged row bound by this adapter.
   */
  private boolean promoForMusicShown;
  private boolean promoFor3dShown;

  /**
   * Computed once at construction and false unless the application is a YouTubeApplication; it
   * gates the HD badge.
   */
  private boolean screenMayPlay720P;

  /**
   * Plain list with neither source strings nor a toolbar.
   */
  public static VideoListAdapter create(Activity activity) {
    Preconditions.checkNotNull(activity, "activity may not be null");

    return new VideoListAdapter(activity, null, null);
  }

  public static VideoListAdapter create(Activity activity,
      ConcurrentHashMap<String, Integer> videoSources) {
    Preconditions.checkNotNull(activity, "activity may not be null");
    Preconditions.checkNotNull(videoSources, "videoSources may not be null");

    return new VideoListAdapter(activity, videoSources, null);
  }

  /**
   * Toolbar rows without source strings; detail lines fall back to age and views.
   */
  public static VideoListAdapter create(Activity activity, ToolbarHelper<Video> itemToolbar) {
    Preconditions.checkNotNull(activity, "activity may not be null");
    Preconditions.checkNotNull(itemToolbar, "itemToolbar may not be null");

    return new VideoListAdapter(activity, null, itemToolbar);
  }

  protected VideoListAdapter(Activity activity,
      ConcurrentHashMap<String, Integer> videoSources, ToolbarHelper<Video> itemToolbar) {
    this.context = activity;
    this.resources = context.getResources();
    this.inflater = LayoutInflater.from(context);
    this.promoHelper = new PromoHelper(context);
    this.videoSources = videoSources;
    this.musicVideos = new HashSet<String>();
    this.plusOnes = new HashMap<String, PlusOne>();
    this.itemToolbar = itemToolbar;
    this.contextualMenu = null;
    // Runs after context is assigned, since the 720p check reads it.
    init(activity);
  }

  private void init(Activity activity) {
    Application application = activity.getApplication();
    screenMayPlay720P =
        (application instanceof YouTubeApplication) ? ((YouTubeApplication) application)
            .getYouTubePlatformUtil().screenMayPlay720P(context) : false;
  }

  @Override
  public void remove(Video video) {
    // A null video skips the state cleanup but is still passed to the parent removal.
    if (video != null) {
      musicVideos.remove(video.id);
      plusOnes.remove(video.id);
    }
    super.remove(video);
  }

  @Override
  public boolean removeByReference(Video video) {
    if (video != null) {
      musicVideos.remove(video.id);
      plusOnes.remove(video.id);
    }
    return super.removeByReference(video);
  }

  @Override
  public void clear(){
    musicVideos.clear();
    plusOnes.clear();
    super.clear();
  }

  public void setIsMusicVideo(String videoId) {
    // HashSet.add returns false for an id already present, so a repeated call causes no redraw.
    if (musicVideos.add(videoId)) {
      notifyDataSetChanged();
    }
  }

  public void setPlusOne(String videoId, PlusOne plusOne) {
    // The containsKey test still stores a null PlusOne for an unseen id, where equality alone
    // would treat a missing and a null entry as the same; storing an equal value again causes no
    // redraw.
    if (!plusOnes.containsKey(videoId) || !Objects.equal(plusOnes.get(videoId), plusOne)) {
      plusOnes.put(videoId, plusOne);
      notifyDataSetChanged();
    }
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    Video video = getItem(position);

    ViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.video_item, parent, false);
      holder = new ViewHolder(view);
      view.setTag(holder);
    } else {
      // The tag is cast without checking, so recycled views must come from this adapter's own
      // inflation.
      holder = (ViewHolder) view.getTag();
    }

    if (holder.title != null) {
      holder.title.setText(video.title);
    }
    if (holder.author != null) {
      holder.author.setText(video.owner);
    }
    if (holder.recent != null) {
      holder.recent.setVisibility(Util.isRecent(video.publishedDate) ? View.VISIBLE : View.GONE);
    }

    boolean playable = video.state == Video.State.PLAYABLE;

    // Detail
    if (holder.detail != null) {
      // Typeface is reset on every bind because a recycled row may still carry the italic of an
      // unplayable video.
      if (playable) {
        holder.detail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // set the source text, if it exists
        Integer sourceStringId = (videoSources != null) ? videoSources.get(video.id) : null;
        if (sourceStringId != null) {
          holder.detail.setText(Html.fromHtml(resources.getString(sourceStringId.intValue())));
        } else {
          // otherwise show the age and the view count
          String publishedDateString = TimeUtil.getTimeAgoString(video.publishedDate, resources);
          // A null age string becomes empty text, so the formatted line still shows the view
          // count.
          holder.detail.setText(resources.getString(R.string.age_and_views, publishedDateString == null ? ""
              : publishedDateString, video.viewCount));
        }
      } else {
        holder.detail.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        // Unplayable videos show, in italics, the explanation string their state supplies, in
        // place of age and views.
        holder.detail.setText(resources.getString(video.state.explanationId));
      }
    }

    if (holder.unplayableOverlay != null) {
      holder.unplayableOverlay.setVisibility(playable ? View.GONE : View.VISIBLE);
    }
    if (holder.thumbnail != null) {
      Uri thumbnailUri = video.thumbnailUri;
      // A cached thumbnail fills the frame with center crop; a playable video without one gets the
      // centered placeholder instead.
      if (playable && (thumbnailUri != null) && containsThumbnailUri(thumbnailUri)) {
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setImageBitmap(getThumbnail(thumbnailUri));
      } else if (playable) {
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        holder.thumbnail.setImageResource(R.drawable.ic_no_thumb);
      }
    }

    if (holder.duration != null) {
      holder.duration.setText(Util.secondsToString(video.duration));
    }
    if (holder.cc != null) {
      holder.cc.setVisibility(video.captionTracksUri != null ? View.VISIBLE : View.GONE);
    }
    if (holder.hd != null) {
      holder.hd.setVisibility(video.isHd ? View.VISIBLE : View.GONE);
    }

    // Icon, clickability and visibility are restored on each bind so a recycled row never keeps a
    // hidden or disabled anchor.
    if (itemToolbar != null) {
      if (holder.toolbarAnchor != null) {
        holder.toolbarAnchor.setImageResource(R.drawable.more_drawable);
        holder.toolbarAnchor.setClickable(true);
        holder.toolbarAnchor.setVisibility(View.VISIBLE);
        itemToolbar.attachToView(holder.toolbarAnchor, video);
      }
    } else {
      if (holder.toolbarAnchor != null) {
        holder.toolbarAnchor.setVisibility(View.GONE);
      }
    }

    // Without a contextual menu the anchor is hidden so the row does not offer an action that does
    // nothing.
    if (contextualMenu != null) {
      if (holder.contextualMenuAnchor != null) {
        contextualMenu.attachToView(holder.contextualMenuAnchor, video);
        holder.contextualMenuAnchor.setVisibility(View.VISIBLE);
      }
    } else {
      if (holder.contextualMenuAnchor != null) {
        holder.contextualMenuAnchor.setVisibility(View.GONE);
      }
    }

    if (holder.badgeMusic != null) {
      // Music status comes from ids reported through setIsMusicVideo, not from the Video itself.
      if (musicVideos.contains(video.id)) {
        holder.badgeMusic.setClickable(false);
        holder.badgeMusic.setVisibility(View.VISIBLE);
        if (!promoForMusicShown) {
          promoHelper.maybeShowMusicPromo();
          promoForMusicShown = true;
        }
      } else {
        holder.badgeMusic.setVisibility(View.GONE);
      }
    }
    if (holder.badge3d != null) {
      if (video.is3d) {
        holder.badge3d.setClickable(false);
        holder.badge3d.setVisibility(View.VISIBLE);
        if (!promoFor3dShown) {
          promoHelper.maybeShow3dPromo();
          promoFor3dShown = true;
        }
      } else {
        holder.badge3d.setVisibility(View.GONE);
      }
    }
    if (holder.badgeHd != null) {
      // The HD badge also needs a screen judged able to play 720p, while the hd text above depends
      // on isHd alone.
      if (video.isHd && screenMayPlay720P) {
        holder.badgeHd.setClickable(false);
        holder.badgeHd.setVisibility(View.VISIBLE);
      } else {
        holder.badgeHd.setVisibility(View.GONE);
      }
    }

    if (holder.plusOneStatus != null) {
      PlusOne plusOne = plusOnes.get(video.id);
      // Status appears when the user has +1'd the video or any friend has; an entry with value
      // false and no friends stays hidden.
      if (plusOne != null && (plusOne.value
          || (plusOne.plusOneFriends != null && !plusOne.plusOneFriends.isEmpty()))) {
        holder.plusOneStatus.setText(
            PlusOneUtil.makeBadgeAnnotationString(context, plusOnes.get(video.id)));
        // The small icon is the on variant only when the user's own +1 is set.
        holder.plusOneStatus
            .setCompoundDrawablesWithIntrinsicBounds(
                plusOne.value
                    ? R.drawable.ic_plusone_small_on
                    : R.drawable.ic_plusone_small_off,
                0, 0, 0);
        holder.plusOneStatus.setVisibility(View.VISIBLE);
        // The title is held to one line when the +1 status line is shown, and allowed two lines
        // when it is hidden.
        holder.title.setSingleLine();
      } else {
        holder.plusOneStatus.setVisibility(View.GONE);
        holder.title.setSingleLine(false);
        holder.title.setMaxLines(2);
      }
    }
    return view;
    
  }

}
