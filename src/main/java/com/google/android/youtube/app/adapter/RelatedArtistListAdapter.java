/*
 * Lists related artists by name. The row layout's root is itself a TextView, so a recycled row is
 * cast and reused directly without a holder.
 */
package com.google.android.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.R;

public class RelatedArtistListAdapter extends ArrayAdapter<ArtistBundle.Related> {

    private final LayoutInflater layoutInflater;

    public RelatedArtistListAdapter(Context context) {
        super(context, R.layout.related_artist_item);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // The cast requires the root of related_artist_item to be a TextView.
            textView = (TextView) layoutInflater.inflate(R.layout.related_artist_item, parent, false);
        }
        textView.setText(getItem(position).name);
        return textView;
    }

}
