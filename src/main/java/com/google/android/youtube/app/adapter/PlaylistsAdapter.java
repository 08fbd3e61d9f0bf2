/*
 * Lists playlists, each with a title, a pluralised size, a stacked thumbnail and an optional more
 * button wired to a toolbar. Each playlist added or inserted gets a generated placeholder
 * thumbnail keyed by its content Uri. requestThumbnails later replaces that entry with the fetched
 * bitmap or the no-thumbnail icon, and redraws the list each time. getView(Playlist, ...) and
 * inflateIfRequired are open to subclasses, so extra rows can be built from the same layout and
 * holder.
 */
package com.google.android.youtube.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.app.ui.StackBitmapBlender;
import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistsAdapter extends ArrayListAdapter<Playlist> {
  protected final Resources res;

  private final Bitmap missingThumbnail;
  private final LayoutInflater layoutInflater;
  /**
   * Keyed by playlist content Uri, so playlists that share a Uri also share one entry. The map is
   * emptied together with the items in clear.
   */
  private final Map<Uri, Bitmap> thumbnails;
  private final Bitmap stackPlaceholder;
  private final ToolbarHelper<Playlist> itemToolbar;

  public PlaylistsAdapter(Context context) {
    this(context, null);
  }

  public PlaylistsAdapter(Context context, ToolbarHelper<Playlist> itemToolbar) {
    this.layoutInflater = LayoutInflater.from(context);
    this.res = context.getResources();
    this.thumbnails = new HashMap<Uri, Bitmap>();
    this.itemToolbar = itemToolbar;
    // One placeholder bitmap is shared by every playlist until that playlist's own thumbnail
    // arrives.
    this.stackPlaceholder = StackBitmapBlender.generatePlaceholder(res);
    this.missingThumbnail = BitmapFactory.decodeResource(res, R.drawable.ic_no_thumb);
  }

  @Override
  protected void internalAdd(Playlist playlist) {
    Preconditions.checkNotNull(playlist, "playlist can't be null");
    // The placeholder is stored before the item is added, so the first draw already has an image
    // for it.
    thumbnails.put(playlist.contentUri, stackPlaceholder);
    super.internalAdd(playlist);
  }

  @Override
  protected void internalInsert(int location, Playlist playlist) {
    Preconditions.checkNotNull(playlist, "playlist can't be null");
    thumbnails.put(playlist.contentUri, stackPlaceholder);
    super.internalInsert(location, playlist);
  }

  /**
   * Fetches the stack thumbnail of each playlist, for the user of the given request. A playlist
   * whose thumbnail fails shows the no-thumbnail icon.
   */
  public void requestThumbnails(Activity activity, Requester<GDataRequest, Bitmap> requester,
      GDataRequest request, List<Playlist> playlists) {
    // Sends one request per playlist for its videos, using the auth of the given request. Each
    // callback captures its own playlist, so the result lands under that playlist's Uri in
    // whatever order the responses arrive.
    for (final Playlist playlist : playlists) {
      requester.request(GDataRequests.getMyPlaylistVideosRequest(playlist.contentUri,
          request.userAuth), new ActivityCallback<GDataRequest, Bitmap>(activity,
          new Callback<GDataRequest, Bitmap>() {
            public void onResponse(GDataRequest videosRequest, Bitmap thumbnail) {
              thumbnails.put(playlist.contentUri, thumbnail);
              notifyDataSetChanged();
            }

            public void onError(GDataRequest videosRequest, Exception exception) {
              // On failure the shared missing-thumbnail bitmap is stored. getView recognises it by
              // reference and draws it centred instead of cropped.
              thumbnails.put(playlist.contentUri, missingThumbnail);
              notifyDataSetChanged();
            }
          }));
    }
  }

  @Override
  public void clear() {
    thumbnails.clear();
    super.clear();
  }

  /**
   * Inflates a row and attaches a holder only when no view is passed in. A recycled row already
   * carries its holder in its tag.
   */
  protected View inflateIfRequired(View view, ViewGroup parent) {
    if (view == null) {
      view = layoutInflater.inflate(R.layout.playlist_item, parent, false);
      view.setTag(new ViewHolder(view));
    }
    return view;
  }

  protected View getView(Playlist playlist, View view, ViewGroup parent) {
    view = inflateIfRequired(view, parent);
    ViewHolder holder = (ViewHolder) view.getTag();

    // The icon, size and thumbnail views may be absent from the layout, which is why each one is
    // null-checked.
    if (holder.icon != null) {
      holder.icon.setVisibility(View.GONE);
    }

    holder.title.setText(playlist.title);

    if (holder.size != null) {
      // The size serves as both the plural selector and the format argument, so 1 and 5 each get
      // their own wording.
      holder.size.setText(
          res.getQuantityString(R.plurals.playlist_size, playlist.size, playlist.size));
    }

    if (holder.thumbnail != null) {
      Bitmap thumbnail = thumbnails.get(playlist.contentUri);
      // A playlist that was never added here has no entry, and in that case the image view is left
      // as it was.
      if (thumbnail != null) {
        holder.thumbnail.setScaleType(
            thumbnail == missingThumbnail ? ImageView.ScaleType.CENTER
                : ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setImageBitmap(thumbnail);
      }
    }

    if (itemToolbar != null) {
      holder.more.setClickable(true);
      holder.more.setVisibility(View.VISIBLE);
      // The toolbar is bound to this row's playlist on every draw, so a recycled more button acts
      // on the right item.
      itemToolbar.attachToView(holder.more, playlist);
    }

    return view;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    return getView(getItem(position), view, parent);
  }

  protected static class ViewHolder {
    public final TextView title;
    public final TextView size;
    public final ImageView thumbnail;
    public final ImageView more;
    public final ImageView icon;

    public ViewHolder(View view) {
      this.title = (TextView) view.findViewById(R.id.title);
      this.size = (TextView) view.findViewById(R.id.size);
      this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      this.more = (ImageView) view.findViewById(R.id.more);
      this.icon = (ImageView) view.findViewById(R.id.icon);
    }
  }

}
