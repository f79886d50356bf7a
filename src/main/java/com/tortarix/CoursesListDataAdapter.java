/*
 * Feeds a RecyclerView with one row per course plus one trailing footer row that inflates a
 * loading view. Item rows get their thumbnail through Glide, a title chosen by
 * CourseListActivity.isHindi, and a topic count. Each bind stores the row position as the view
 * tag, so the shared click listener can look up the course and start CourseTopicActivity with its
 * thumbnail URL, English title and id. The adapter keeps the caller's list object itself, so it
 * reads whatever that list holds at each call.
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

public class CoursesListDataAdapter extends RecyclerView.Adapter<CoursesListDataAdapter.MyViewHolder> {

    private List<Courses> coursesList;
    private Context mContext;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size(), one past the last course, which getItemCount makes room
        // for. With 3 courses, positions 0 to 2 are items and 3 is the footer; an empty list
        // yields only the footer at position 0.
        if (position == coursesList.size())
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * Footer holders run these lookups against loading_more_view, but onBindViewHolder returns
     * before touching the fields for footers.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        public TextView topicCount;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.course_list_title);
            thumbnail = (ImageView) view.findViewById(R.id.course_list_thumb);
            topicCount = (TextView) view.findViewById(R.id.course_count);
        }
    }

    public CoursesListDataAdapter(List<Courses> coursesList, Context mContext) {
        this.coursesList = coursesList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_activity_list_item, parent, false);
            v.setOnClickListener(listItemClickListener);
        } else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_more_view, parent, false);


        return new MyViewHolder(v);
    }

    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on onBindViewHolder having stored the adapter position as the tag; the cast
            // unboxes that Integer into the index for coursesList.
            int pos = (int) v.getTag();
            Intent i = new Intent();
            i.setClass(mContext, CourseTopicActivity.class);
            i.putExtra("thumbnail_url", coursesList.get(pos).getthumbnailUrl());
            i.putExtra("title", coursesList.get(pos).getcourseName());
            i.putExtra("course_id", coursesList.get(pos).getId());
            mContext.startActivity(i);
        }
    };

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A footer's position equals size(), so coursesList.get would throw; footers need no
        // binding.
        if (holder.getItemViewType() == TYPE_FOOTER)
            return;
        Courses singleCourse = coursesList.get(position);

        // The placeholder shows until the image arrives, and DiskCacheStrategy.ALL keeps fetched
        // images on disk so rebinding the same URL while scrolling can reuse them.
        Glide.with(mContext).load(singleCourse.getthumbnailUrl())
                .placeholder(R.drawable.static_thumbnail).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);

        // The static flag is read on every bind, so a language switch only shows up on rows that
        // are bound again.
        if (CourseListActivity.isHindi) {
            holder.title.setText(singleCourse.getCourseNameHin());
        } else {
            holder.title.setText(singleCourse.getcourseName());
        }
        // Holders are recycled to new positions, so the tag must be rewritten on every bind or a
        // click would open the wrong course.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listItemClickListener);
        // For example, a topic count of 12 shows as "12 TOPICS".
        holder.topicCount.setText(singleCourse.getTopicCount()+" TOPICS");

    }

    /**
     * Fetches the first URL on a background thread and decodes it to a Bitmap, then sets it on the
     * ImageView on the UI thread; any exception is logged and null is passed on.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer
        return coursesList.size() + 1;
    }
}
