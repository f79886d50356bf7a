/*
 * Supplies a RecyclerView with video rows placed between a single header and a single footer.
 * Positions run from 0 to size+1: getItemViewType assigns the ends to header and footer, and
 * onCreateViewHolder inflates rajsabha_header_layout2, video_list_row or the footer layout to
 * match. onBindViewHolder reads videoList at position minus one for item rows only, setting the
 * title, the thumbnail through Glide and the video id on the row's ListItemTag. A shared click
 * listener later reads that id and launches YouTubePlayerActivity.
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

public class RajSabhaList2DataAdapter extends RecyclerView.Adapter<RajSabhaList2DataAdapter.MyViewHolder> {

    private ArrayList<HashMap<String, String>> videoList;
    private static final int TYPE_HEADER=0;
    private static final int TYPE_ITEM=1;
    private static final int TYPE_FOOTER=2;
    private Context mContext;


    public RajSabhaList2DataAdapter(ArrayList<HashMap<String, String>> videoList, Context mContext) {
        this.videoList = videoList;
        this.mContext = mContext;
    }




    /**
     * The footer test comes first, so with an empty list position 1 is the footer. With 2 videos:
     * 0 header, 1 and 2 items, 3 footer.
     */
    @Override
    public int getItemViewType(int position) {

        if (position==videoList.size()+1){
            return TYPE_FOOTER;
        }
        else if (position==TYPE_HEADER){
            return TYPE_HEADER;
        }
        else {
            return TYPE_ITEM;

        }

    }




    /**
     * Fields are looked up once per inflated view and reused across rebinds; header and footer
     * holders never have them read.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView videoThumb;

        ListItemTag tag;

        private MyViewHolder(View view) {
            super(view);
            // Requires the tag to be set before construction, which onCreateViewHolder does for
            // item rows.
            tag = (ListItemTag) view.getTag();
            title = (TextView) view.findViewById(R.id.video_title);
            videoThumb = (ImageView)view.findViewById(R.id.video_thumb);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if(viewType==TYPE_HEADER){
            itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.rajsabha_header_layout2,parent,false);
        }
        else if(viewType==TYPE_ITEM){
            itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list_row, parent, false);
            // One listener instance, created with the adapter, is attached to every item row.
            itemView.setOnClickListener(youTubeItemClickListener);
            // Has to come before the holder is created, because the holder constructor reads the
            // tag.
            ListItemTag.setTag(itemView);
        }

        else {
            itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rajya_sabha_footer_layout, parent, false);

        }

        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // Only item rows are bound; header and footer keep their inflated content.
        if (getItemViewType(position)==TYPE_ITEM) {


            // Minus one for the header slot: position 1 maps to index 0.
            HashMap<String, String> video = videoList.get(position-1);

            holder.title.setText(video.get("title"));

            // Kept on the tag so a click on a recycled row uses the current video, not the one
            // first bound there.
            holder.tag.videoID = video.get("videoId");


            // Glide loads the thumbnail off the main thread with a cross-fade and disk caching,
            // and a new load into a reused ImageView supersedes the older one.
            Glide.with(mContext).load(video.get("thumbnail")).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.videoThumb);
        }
    }

    @Override
    public int getItemCount() {

        // Adds one slot for the header and one for the footer; 4 videos give 6 rows.
        return videoList.size()+2;
    }


    /**
     * Downloads the image at the first URL in the background and sets it on the ImageView from
     * onPostExecute.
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
            // Passing null here clears the image.
            bmImage.setImageBitmap(result);
        }
    }






     /**
      * Shared by every item row; it takes the id from the clicked view's tag rather than from a
      * position, so it stays correct after rows are recycled.
      */
     View.OnClickListener youTubeItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String videoID = ((ListItemTag) view.getTag()).videoID;

            Intent intent = new Intent();
            intent.setClass(mContext, YouTubePlayerActivity.class);

            // The player activity has to read these same extra keys.
            intent.putExtra("videoID", videoID);
            intent.putExtra("force_fullscreen", true);

            mContext.startActivity(intent);
        }
    };



}
