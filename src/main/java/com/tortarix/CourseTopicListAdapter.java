/*
 * Binds a list of Topics into course topic rows: a thumbnail, an English or Hindi title chosen by
 * CourseTopicActivity.isHindi, and icons showing whether the topic has text content and a video.
 * Each row's position is stored as a view tag, and the shared click listener reads it to open the
 * content, content-only or video screen. The more icon opens a popup whose bookmark entry writes
 * the topic into the local database through TortaRixDatabaseHelper. The list is the caller's own
 * object and is read on every bind and click, so the adapter must be notified whenever it changes.
 */
package com.tortarix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CourseTopicListAdapter extends RecyclerView.Adapter<CourseTopicListAdapter.MyViewHolder> {

    /**
     * The list passed in by the activity is used directly; the adapter makes no copy.
     */
    private List<Topics> topicsList;
    private Context mContext;
    /**
     * Created per adapter from the given context, and used only to insert bookmarks.
     */
    private TortaRixDatabaseHelper db;

    /**
     * Holds a row's views, found once per inflated row so that binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        private ImageView videoIcon;
        private ImageView contentIcon;
        private ImageView moreIcon;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.course_topic_list_title);
            thumbnail = (ImageView) view.findViewById(R.id.course_topic_list_thumb);
            videoIcon = (ImageView) view.findViewById(R.id.video_icon);
            contentIcon = (ImageView) view.findViewById(R.id.content_icon);
            moreIcon = (ImageView) view.findViewById(R.id.item_more_option);


        }
    }


    public CourseTopicListAdapter(List<Topics> topicsList, Context mContext) {
        this.topicsList = topicsList;
        this.mContext = mContext;
        db = new TortaRixDatabaseHelper(mContext);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.course_topic_list_item, parent, false);
        // Set here and again on every bind; both calls install the same shared listener object.
        itemView.setOnClickListener(listItemClickListener);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Topics currentTopics = topicsList.get(position);

        // Each icon is set in both branches, so a recycled row never keeps the previous topic's
        // icon.
        if (currentTopics.getIsContent()) {
            holder.contentIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_content));
        } else
            holder.contentIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_content_disable));

        if (currentTopics.getIsVideo()) {
            holder.videoIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));
        } else
            holder.videoIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video_disable));

        // The placeholder shows until loading finishes and also covers a recycled row's old image.
        Glide.with(mContext).load(currentTopics.getthumbnailUrl()).placeholder(R.drawable.static_thumbnail).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);

        holder.title.setText(currentTopics.gettopicName());
        // Read on every bind, so CourseTopicActivity's notifyDataSetChanged switches all visible
        // titles at once.
        if(CourseTopicActivity.isHindi)
        {
            holder.title.setText(currentTopics.getTopicNameHin());
        }
        else {
            holder.title.setText(currentTopics.gettopicName());
        }
        // The click handlers read this tag at click time to find which topic the row shows.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(listItemClickListener); // bind the listener

        holder.moreIcon.setTag(position);

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read when the icon is tapped, so the chosen menu entry acts on the row that was
                // tapped.
                final int itemPosition = (int) view.getTag();
                PopupMenu popup = new PopupMenu(mContext, view);
                popup.inflate(R.menu.topic_item_menu);
                // Only the bookmark entry stays visible in this popup.
                popup.getMenu().findItem(R.id.remove_item).setVisible(false);
                popup.getMenu().findItem(R.id.share_item).setVisible(false);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.bookmark_item)
                            addTopicToBookmark(itemPosition);
                        if (menuItem.getItemId() == R.id.share_item)
                            shareTopic(itemPosition);
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
            }
        });


    }

    private void addTopicToBookmark(int position) {
        ContentValues topicValue = new ContentValues();
        Topics topic = topicsList.get(position);
        // The English name is stored even while Hindi titles are shown.
        topicValue.put("_id", topic.getId());
        topicValue.put("name", topic.gettopicName());
        topicValue.put("coursename", topic.getcourseName());
        topicValue.put("thumbnail", topic.getthumbnailUrl());
        topicValue.put("targetUrl", topic.gettargetURL());

        // False flags are not written to the row at all.
        if (topic.getIsVideo())
            topicValue.put("isVideo", 1);
        if (topic.getIsContent())
            topicValue.put("isContent", 1);
        topicValue.put("courseid", topic.getCourseId());


        long id = db.insertTopic(topicValue);
        // No message is shown when insertTopic fails (-1).
        if (id != -1) {
            Toast.makeText(mContext, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareTopic(int position) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String targetURL = topicsList.get(position).gettargetURL();
        if (!topicsList.get(position).getIsContent())
            targetURL = "https://youtu.be/" + targetURL;
        String shareBody = topicsList.get(position).gettopicName() + "\n" + targetURL + "\nShared via Padhai Learning app. Download now to get Free Lectures, Courses,Current Affairs News, Notes & much more:" + "\nhttps://get.padhai.example/app";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        Intent share = Intent.createChooser(sharingIntent, "Share");
        mContext.startActivity(share);
    }


    // onClick Listener for view
    View.OnClickListener listItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int selectedItemposition = (int) v.getTag();
            Intent i = new Intent();
            // Both flags set opens TopicContentActivity; content only opens ContentOnlyActivity
            // with the thumbnail added; video only opens YouTubePlayerActivity. A topic with
            // neither flag opens nothing.
            if (topicsList.get(selectedItemposition).getIsContent() && topicsList.get(selectedItemposition).getIsVideo()) {
                i.setClass(mContext, TopicContentActivity.class);
                i.putExtra("topicId", topicsList.get(selectedItemposition).getId());
                i.putExtra("title", topicsList.get(selectedItemposition).gettopicName());
                i.putExtra("courseName", topicsList.get(selectedItemposition).getcourseName());
                i.putExtra("Topics", topicsList.get(selectedItemposition));
                mContext.startActivity(i);
            } else if (topicsList.get(selectedItemposition).getIsContent()) {
                i.setClass(mContext, ContentOnlyActivity.class);
                i.putExtra("topicId", topicsList.get(selectedItemposition).getId());
                i.putExtra("title", topicsList.get(selectedItemposition).gettopicName());
                i.putExtra("courseName", topicsList.get(selectedItemposition).getcourseName());
                i.putExtra("thumbnail_url", topicsList.get(selectedItemposition).getthumbnailUrl());
                i.putExtra("Topics", topicsList.get(selectedItemposition));
                mContext.startActivity(i);
            } else if (topicsList.get(selectedItemposition).getIsVideo()) {
                i.setClass(mContext, YouTubePlayerActivity.class);
                i.putExtra("topicId", topicsList.get(selectedItemposition).getId());
                // For a video-only topic, targetURL holds the video id that is passed to the
                // player, which is asked to start full screen.
                i.putExtra("videoID", topicsList.get(selectedItemposition).gettargetURL());
                i.putExtra("force_fullscreen", true);
                mContext.startActivity(i);
            }

        }
    };

    @Override
    public int getItemCount() {
        // The activity fills the list before building the adapter, so this count is already final
        // on the first layout.
        return topicsList.size();
    }
}
