/*
 * Shows in-progress uploads as header rows above an inherited list of videos. Positions below
 * transfers.size() are transfer rows (view type 0), and later positions map to videos shifted down
 * by that size (view type 1). addOrUpdateTransfer keeps one entry per equal transfer and drops any
 * listed video whose id matches the video stored in the transfer's output extras. swapTransfer
 * moves a finished upload from the header into the video section. getView inflates upload_item
 * rows for transfers and hands video rows to the parent after discarding recycled views that do
 * not carry the parent's holder.
 */
package com.google.android.youtube.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.app.ui.ContextualMenu;
import com.google.android.youtube.app.ui.ToolbarHelper;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.transfer.Transfer;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadListAdapter extends VideoListAdapter {

  /**
   * Header rows in insertion order; index i here is also list position i.
   */
  private final List<Transfer> transfers;
  private final Map<Transfer, Bitmap> transferThumbnails;
  private final ToolbarHelper<Transfer> transferToolbar;
  private final ContextualMenu<Transfer> transferContextualMenu;

  /**
   * A null videoSources is passed up, so video rows show age and view count instead of a source
   * string.
   */
  protected UploadListAdapter(Activity activity, ToolbarHelper<Video> videoToolbar,
      ToolbarHelper<Transfer> transferToolbar) {
    super(activity, null, videoToolbar);
    this.transferToolbar = transferToolbar;
    transfers = new LinkedList<Transfer>();
    transferThumbnails = new HashMap<Transfer, Bitmap>();
    transferContextualMenu = null;
  }

  /**
   * Checks all three arguments for null before building; the protected constructor checks nothing
   * itself.
   */
  public static UploadListAdapter create(Activity activity, ToolbarHelper<Video> videoToolbar,
      ToolbarHelper<Transfer> transferToolbar) {
    Preconditions.checkNotNull(activity, "activity may not be null");
    Preconditions.checkNotNull(videoToolbar, "itemToolbar may not be null");
    Preconditions.checkNotNull(transferToolbar, "transferToolbar may not be null");

    return new UploadListAdapter(activity, videoToolbar, transferToolbar);
  }

  /**
   * Adds or updates an upload in the header section of the list. An existing upload equal to the
   * given one is replaced in place. The uploads are ordered by when they were added to this list.
   * 
   * @param transfer upload to add or update
   */
  public void addOrUpdateTransfer(Transfer transfer) {
    // indexOf uses Transfer equality, so a later update of the same upload replaces its entry and
    // keeps its row position rather than adding a duplicate row.
    int index = transfers.indexOf(transfer);
    if (index < 0) {
      transfers.add(transfer);
    } else {
      transfers.set(index, transfer);
    }
    // Once a transfer's output carries its resulting video, a listed copy of that video would
    // appear twice, so matching videos are removed.
    removeVideosMatchingTransfer(transfer);
    notifyDataSetChanged();
  }

  private void removeVideosMatchingTransfer(Transfer transfer) {
    // Uses super.getCount and super.getItem so that indices cover only the video section, with no
    // header offset; walking backward means removing at i never shifts an index still to be
    // visited.
    for (int i = super.getCount() - 1; i >= 0; i--) {
      Video video = super.getItem(i);
      Video videoResult = (Video) transfer.outputExtras.getSerializable("video");
      if ((video != null) && (videoResult != null) && video.id.equals(videoResult.id)) {
        remove(video);
      }
    }
  }

  /**
   * Removes an upload from the list.
   * 
   * @param transfer upload to remove
   */
  public void removeTransfer(Transfer transfer) {
    // Redraws only when the transfer was actually in the list.
    if (transfers.remove(transfer)) {
      notifyDataSetChanged();
    }
  }

  /**
   * Replaces a transfer with its video, which is inserted at the top of the video list.
   * 
   * @param transfer the transfer to remove from the list
   * @param video the video to insert at index 0
   */
  public void swapTransfer(Transfer transfer, Video video) {
    // Removing an unlisted transfer is harmless; the video takes index 0 of the video section, so
    // it shows right after any remaining transfers.
    transfers.remove(transfer);
    insert(0, video);
  }

  @Override
  public void clear(){
    // Empties both sections; the parent clear also drops its music and +1 state.
    transfers.clear();
    super.clear();
  }

  @Override
  public int getCount() {
    // For example, 2 transfers and 3 videos give 5 rows.
    return super.getCount() + transfers.size();
  }

  @Override
  public int getItemViewType(int position) {
    // With 2 transfers, positions 0 and 1 are type 0 and position 2 onward is type 1.
    return position >= transfers.size() ? 1 : 0;
  }

  @Override
  public int getViewTypeCount() {
    // Two types keep the list from recycling an upload row as a video row and the reverse.
    return 2;
  }

  @Override
  public Video getItem(int position) {
    // With 2 transfers, position 5 reads video 3; transfer rows have no Video and yield null.
    return getItemViewType(position) == 1 ? super.getItem(position - transfers.size()) : null;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (getItemViewType(position) == 1) {
      // Inside this class the bare name ViewHolder means the upload holder, so the parent's type
      // is named in full; any other recycled view is dropped because the parent casts the tag
      // without checking.
      if ((view != null) && !(view.getTag() instanceof VideoListAdapter.ViewHolder)) {
        view = null;
      }
      // The unshifted position is passed because the parent's getView calls getItem, which this
      // override shifts.
      view = super.getView(position, view, parent);
    } else {
      Transfer transfer = transfers.get(position);

      ViewHolder holder;
      // Reuses only views built for upload rows; anything else is inflated fresh from upload_item.
      if ((view != null) && (view.getTag() instanceof ViewHolder)) {
        holder = (ViewHolder) view.getTag();
      } else {
        view = inflater.inflate(R.layout.upload_item, parent, false);
        holder = new ViewHolder(view);
        view.setTag(holder);
      }

      // The author line is set only when the upload's input extras carry a username.
      if ((holder.author != null) && transfer.inputExtras.containsKey("username")) {
        String username = transfer.inputExtras.getString("username");
        holder.author.setText(context.getString(R.string.video_author, username));
      }
      if (holder.title != null) {
        holder.title.setText(transfer.inputExtras.getString("upload_title"));
      }
      if (holder.thumbnail != null) {
        holder.thumbnail
            .setImageBitmap((Bitmap) transfer.inputExtras.getParcelable("upload_file_thumbnail"));
      }

      // Rounds up so any progress shows: 1 of 1000 bytes gives ceil(0.1) = 1 percent, and 150 of
      // 1000 gives 15.
      int percent = (int) Math.ceil((transfer.bytesTransfered / (float) transfer.bytesTotal) * 100);
      if (holder.progressBar != null) {
        // A failed upload shows an empty bar rather than its partial progress.
        if (transfer.status == Transfer.Status.FAILED) {
          holder.progressBar.setProgress(0);
        } else {
          holder.progressBar.setProgress(percent);
        }
      }
      if (holder.size != null) {
        // The total file size is shown only while the upload is running.
        if (transfer.status == Transfer.Status.RUNNING) {
          holder.size.setText(Formatter.formatShortFileSize(context, transfer.bytesTotal));
        } else {
          holder.size.setText(null);
        }
      }
      if (holder.percentage != null) {
        if (transfer.status == Transfer.Status.RUNNING) {
          // Running with every byte sent means the server is still working, so a processing label
          // replaces the percentage.
          if (transfer.bytesTotal == transfer.bytesTransfered) {
            holder.percentage.setText(R.string.upload_processing);
          } else {
            holder.percentage.setText(context.getString(R.string.percent, percent));
          }
        } else if (transfer.status == Transfer.Status.FAILED) {
          holder.percentage.setText(R.string.upload_failed);
        } else {
          // Any status other than RUNNING or FAILED is labelled pending.
          holder.percentage.setText(R.string.upload_pending);
        }
      }
      // With bytesTotal 1000, the menu is disabled from 999 bytes sent onward, unless the status
      // is FAILED or PENDING; otherwise clickability and the normal icon are restored, since the
      // row may be recycled from a disabled one.
      if ((holder.toolbarAnchor != null) && (transferToolbar != null)) {
        transferToolbar.attachToView(holder.toolbarAnchor, transfer);
        // Transfer is processing, disable the toolbar button
        if (((transfer.bytesTotal - 1) <= transfer.bytesTransfered)
            && (transfer.status != Transfer.Status.FAILED)
            && (transfer.status != Transfer.Status.PENDING)) {
          holder.toolbarAnchor.setClickable(false);
          holder.toolbarAnchor.setImageResource(R.drawable.ic_more_disabled);
          transferToolbar.hideToolbar();
        } else {
          holder.toolbarAnchor.setClickable(true);
          holder.toolbarAnchor.setImageResource(R.drawable.more_drawable);
        }
      }
      // Follows the same near-complete threshold as the toolbar above, disabling and hiding the
      // transfer menu, and re-enabling the anchor otherwise.
      if ((holder.contextualMenuAnchor != null) && (contextualMenu != null)) {
        transferContextualMenu.attachToView(holder.contextualMenuAnchor, transfer);
        holder.contextualMenuAnchor.setVisibility(View.VISIBLE);
        // Transfer is processing, disable the contextual button
        if (((transfer.bytesTotal - 1) <= transfer.bytesTransfered)
            && (transfer.status != Transfer.Status.FAILED)
            && (transfer.status != Transfer.Status.PENDING)) {
          holder.contextualMenuAnchor.setClickable(false);
          holder.contextualMenuAnchor.setEnabled(false);
          transferContextualMenu.hide();
        } else {
          holder.contextualMenuAnchor.setClickable(true);
          holder.contextualMenuAnchor.setEnabled(true);
        }
      }
    }
    return view;
    
  }

  /**
   * Fields whose views are missing from the layout stay null, which is why getView checks each
   * before use; both anchors are looked up by tag rather than by id.
   */
  private static class ViewHolder {
    public final TextView author;
    public final TextView percentage;
    public final TextView size;
    public final ProgressBar progressBar;
    public final ImageView thumbnail;
    public final TextView title;
    public final ImageView toolbarAnchor;
    public final ImageView contextualMenuAnchor;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.title);
      thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      author = (TextView) view.findViewById(R.id.author);
      progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
      size = (TextView) view.findViewById(R.id.size);
      percentage = (TextView) view.findViewById(R.id.progress_message);
      toolbarAnchor = (ImageView) view.findViewWithTag("toolbar_anchor");
      contextualMenuAnchor = (ImageView) view.findViewWithTag("contextual_menu_anchor");
    }
  }
}
