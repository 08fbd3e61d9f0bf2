/*
 * Fills a recycled or newly inflated comment row from the list's Comment at each position, showing
 * the publish time as relative text through TimeUtil.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.adapter.ArrayListAdapter;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.utils.TimeUtil;

/**
 * Comment rows: author, age and text.
 */
public class CommentListAdapter extends ArrayListAdapter<Comment> {

  private final LayoutInflater inflater;
  private final Resources resources;

  public CommentListAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
    // Resources are kept for formatting the age string.
    this.resources = context.getResources();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // A recycled row is reused as is and only its three texts are overwritten, so every field must
    // be set on each call.
    if (view == null) {
      view = inflater.inflate(R.layout.comment_item, parent, false);
    }
    Comment comment = getItem(position);
    ((TextView) view.findViewById(R.id.author)).setText(comment.author);
    ((TextView) view.findViewById(R.id.timeAgo)).setText(
        TimeUtil.getTimeAgoString(comment.published, resources));
    ((TextView) view.findViewById(R.id.comment_text)).setText(comment.content);
    return view;
  }

}
