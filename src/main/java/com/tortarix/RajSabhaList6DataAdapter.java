/*
 * Feeds a RecyclerView with one header row, one row per video map and one footer row, so adapter
 * positions run one ahead of list indexes. getItemViewType picks the row kind from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills header text or video
 * title, id and thumbnail. Video rows share one click listener that reads the id stored in the
 * row's tag during binding and opens the player activity with it.
 */
package com.tortarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RajSabhaList6DataAdapter extends  RecyclerView.Adapter<RajSabhaList6DataAdapter.MyViewHolder>{

    final private static int TYPE_HEADER = 0;
    final private static  int TYPE_ITEM = 1;
    final private static  int TYPE_FOOTER = 2;

    private Context mContext;
    /**
     * Each map is read through the keys "title", "videoId" and "thumbnail"; the list is held by
     * reference, so positions follow its current size.
     */
    private ArrayList<HashMap<String,String>> videoList;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private ImageView videoThumb;
        ListItemTag tag;
        /**
         * The tag is read once here and kept, so the same object is shared with the view and later
         * seen by the click listener.
         */
        private MyViewHolder(View view) {
            super(view);

            tag = (ListItemTag) view.getTag();
            title = (TextView) view.findViewById(R.id.video_title);
            videoThumb = (ImageView) view.findViewById(R.id.video_thumb);
        }
    }


    public RajSabhaList6DataAdapter(ArrayList<HashMap<String,String>> videoList,Context context) {
        this.videoList = videoList;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {

        // Footer is tested first; with 10 videos, position 0 is the header, 1 to 10 are items and
        // 11 is the footer, and with an empty list position 1 is the footer.
        if(position == videoList.size()+1)
            return TYPE_FOOTER;
        else if(position == 0)
            return  TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if(viewType == TYPE_HEADER){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rajsabha_header_layout5, parent, false);
        }
        else if(viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list_row, parent, false);

            // Only item rows get the listener, so header and footer taps start no playback.
            itemView.setOnClickListener(youTubeItemClickListener);
            // Runs before the holder is built, because MyViewHolder reads the view's tag in its
            // constructor.
            ListItemTag.setTag(itemView);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rajya_sabha_footer_layout, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TextView channelNameTextView;
        if (getItemViewType(position) == TYPE_HEADER){
            channelNameTextView = (TextView) holder.itemView.findViewById(R.id.channel_name);
            channelNameTextView.setText("VISHESH");
        }else if (getItemViewType(position) == TYPE_ITEM) {
            // Subtracts one for the header; position 3 binds videoList.get(2).
            HashMap<String, String> video = videoList.get(position - 1);

            holder.title.setText(video.get("title"));
            // Writing into the shared tag on every bind keeps the id current when a recycled row
            // shows another video.
            holder.tag.videoID = video.get("videoId");

            // Glide loads the thumbnail URL asynchronously, fades it in and caches it on disk,
            // replacing any earlier load on the same ImageView.
            Glide.with(mContext).load(video.get("thumbnail")).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.videoThumb);
        }
    }

    View.OnClickListener youTubeItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Reads the same tag object filled in onBindViewHolder, so the id is the one of the
            // row last bound to this view.
            ListItemTag tag = (ListItemTag) view.getTag();
            String videoID = tag.videoID;

            Intent intent = new Intent();
            intent.setClass(mContext, YouTubePlayerActivity.class);
            intent.putExtra("videoID", videoID);
            intent.putExtra("force_fullscreen", true);
            mContext.startActivity(intent);
        }
    };

    /**
     * Downloads a bitmap off the main thread and sets it on the given ImageView; any exception
     * leaves the result null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer, matching the position mapping in getItemViewType.
        return videoList.size() + 2;
    }
}
