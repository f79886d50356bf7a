/*
 * Supplies a RecyclerView with one row per playlist map, plus one footer slot after the last row.
 * getItemCount reports one more than the list size, and getItemViewType marks that extra position
 * as the footer. onCreateViewHolder inflates the matching layout and attaches the shared click
 * listener to rows only. onBindViewHolder fills each row and stores its list position as the
 * view's tag, which the listener later reads to find the map to open.
 */
package com.tortarix;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortarix.fragments.AllVideoFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists a channel's playlists (maps with "id", "title", "itemCount" and "thumbnail") followed by
 * a load-more footer; a row opens PlaylistVideoActivity for that playlist.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private ArrayList<HashMap<String, String>> playList;
    private Context mContext;

    public PlaylistAdapter(ArrayList<HashMap<String, String>> playList, Context context) {
        this.playList = playList;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the slot after the last row. With 3 playlists,
        // positions 0 to 2 are rows and 3 is the footer; an empty list gives only the footer at 0.
        if (position == playList.size())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_item, parent, false);
            // Only row views get this listener; the footer gets none here.
            v.setOnClickListener(playlistClickListener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_load_more_footer, parent, false);
        }
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            HashMap<String, String> m = playList.get(position);

            holder.title.setText(m.get("title"));
            holder.itemCount.setText(m.get("itemCount") + " videos");
            // The tag is the list position at bind time. The click listener casts it back to
            // Integer to look up the map, so a row's tag is refreshed each time it is rebound.
            holder.itemView.setTag(position);
            // DiskCacheStrategy.ALL keeps both the downloaded image and its resized result on
            // disk, so rebinding a row can reload the thumbnail from cache.
            Glide.with(mContext).load(m.get("thumbnail")).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        } else {
            // A null or empty next-page token means there is no further page to fetch, so the
            // footer collapses with GONE; otherwise it is shown.
            if (AllVideoFragment.nextPlaylistToken == null || AllVideoFragment.nextPlaylistToken.equalsIgnoreCase(""))
                holder.itemView.setVisibility(View.GONE);
            else
                holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The footer slot is always counted, even while it is hidden.
        return playList.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView itemCount;
        private ImageView thumbnail;

        private MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.playlist_title);
            itemCount = (TextView) itemView.findViewById(R.id.playlist_item_count);
            thumbnail = (ImageView) itemView.findViewById(R.id.playlist_thumb);
        }
    }

    View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the position tag stored in onBindViewHolder.
            int position = (Integer) view.getTag();
            HashMap<String, String> m = playList.get(position);

            Intent intent = new Intent();
            intent.setClass(mContext, PlaylistVideoActivity.class);
            // PlaylistVideoActivity receives the playlist id and title under the extras
            // "playlistID" and "title".
            intent.putExtra("playlistID", m.get("id"));
            intent.putExtra("title", m.get("title"));
            mContext.startActivity(intent);
        }
    };
}
