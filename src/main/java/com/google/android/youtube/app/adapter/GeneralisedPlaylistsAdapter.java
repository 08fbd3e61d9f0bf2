/*
 * Extends the playlist list with fixed rows placed ahead of the real playlists: watch later and
 * favorites, plus a create-playlist row when creation is allowed. Every position below the fixed
 * count maps to a fixed row. Every later position maps to the playlist at position minus that
 * count, and this holds for counting, item lookup and view building alike.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.R;

public class GeneralisedPlaylistsAdapter extends PlaylistsAdapter {

  private boolean allowCreate;
  private int predefinedEntries;

  public GeneralisedPlaylistsAdapter(Context context, ToolbarHelper<Playlist> toolbarHelper,
      boolean allowCreate) {
    super(context, toolbarHelper);
    this.allowCreate = allowCreate;
    // Sets the number of fixed rows ahead of the playlists. With allowCreate and 5 playlists,
    // getCount is 8 and position 3 shows playlist 0.
    this.predefinedEntries = allowCreate ? 3 : 2;
  }

  @Override
  public int getCount() {
    return super.getCount() + predefinedEntries;
  }

  @Override
  public Playlist getItem(int position) {
    if (position < predefinedEntries) {
      // Fixed rows have no playlist, so callers get null for those positions.
      return null;
    } else {
      return super.getItem(position - predefinedEntries);
    }
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (position >= predefinedEntries) {
      return getView(super.getItem(position - predefinedEntries), view, parent);
    } else {
      view = inflateIfRequired(view, parent);
      ViewHolder holder = (ViewHolder) view.getTag();

      if (position == 0) {
        holder.title.setText(res.getString(R.string.channel_watch_later));
        holder.icon.setImageResource(R.drawable.ic_list_watch_later_light);
      } else if (position == 1) {
        holder.title.setText(res.getString(R.string.channel_favorites));
        holder.icon.setImageResource(R.drawable.ic_list_favorite_light);
      } else if (position == 2) {
        holder.title.setText(res.getString(R.string.create_playlist_entry));
        holder.icon.setImageResource(R.drawable.ic_list_add_new_light);
      }

      // The parent's playlist rows hide the icon and may show the more button, so a reused row has
      // both reset here.
      holder.more.setVisibility(View.GONE);
      holder.icon.setVisibility(View.VISIBLE);
      // A recycled playlist row must not keep its size and thumbnail on a fixed row.
      if (holder.size != null) {
        holder.size.setText(null);
      }
      if (holder.thumbnail != null) {
        holder.thumbnail.setImageDrawable(null);
      }

      return view;
    }
  }

}
