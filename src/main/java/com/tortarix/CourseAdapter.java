/*
 * Binds a list of Courses to a RecyclerView and adds one footer row after the last course.
 * getItemCount adds one to the list size, getItemViewType marks that extra position as the footer,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only course rows,
 * loading each thumbnail with Glide. Each bound row stores its position as the view tag, and one
 * shared click listener reads that tag to open CourseTopicActivity with the course's thumbnail
 * URL, name and id. The list is kept by reference, not copied, so a caller that changes it must
 * notify the adapter.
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
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.MyViewHolder> {

    private List<Courses> coursesList;

    private Context mContext;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    @Override
    public int getItemViewType (int position) {
        // A position equal to the list size is one past the last course: with 3 courses, positions
        // 0 to 2 are items and position 3 is the footer.
        if(position == coursesList.size()){
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            // Footer holders use this same class, but these fields are read only for item rows.
            title = (TextView) view.findViewById(R.id.course_name);
            thumbnail = (ImageView) view.findViewById(R.id.course_thumb);
        }
    }


    public CourseAdapter(List<Courses> coursesList, Context mContext) {
        this.coursesList = coursesList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        if(viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.course_list_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_footer_layout,parent,false);
        }
        return new MyViewHolder(itemView);
    }

    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in onBindViewHolder, and the cast unboxes it to index
            // coursesList.
            int selectedItemPosition = (int) view.getTag();
            Intent intent = new Intent();
            intent.setClass(mContext, CourseTopicActivity.class);
            intent.putExtra("thumbnail_url", coursesList.get(selectedItemPosition).getthumbnailUrl());
            intent.putExtra("title", coursesList.get(selectedItemPosition).getcourseName());
            intent.putExtra("course_id", coursesList.get(selectedItemPosition).getId());
            mContext.startActivity(intent);
        }
    };

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {

            Courses courses = coursesList.get(position);
            holder.title.setText(courses.getcourseName());

            // Rebinding a recycled view overwrites the tag, so the shared listener reads the
            // position last bound to this view.
            holder.itemView.setTag(position);

            holder.itemView.setOnClickListener(listItemClickListener);

            // Shows the static thumbnail until the image loads, fades it in, and keeps both the
            // original and the resized image in Glide's disk cache.
            Glide.with(mContext)
                    .load(courses.getthumbnailUrl())
                    .placeholder(R.drawable.static_thumbnail)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row, so an empty list still shows one footer.
        return coursesList.size()+1;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Runs on a background thread; any failure is logged and the method returns null.
         */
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
            // Runs on the main thread; a null result clears the image.
            bmImage.setImageBitmap(result);
        }
    }

}
