/*
 * Binds a list of posts into a RecyclerView with one extra row at the end that shows "+ Load
 * More". Each post row shows its title and a Glide-loaded thumbnail, and a tap opens
 * WebViewActivity with the post's link and title. getItemCount and getItemViewType agree that the
 * position equal to the list size is the footer, and each row's position reaches the click
 * listener through the view tag. A nested AsyncTask can fetch a post's page and load its og:image
 * into an ImageView.
 */
package com.tortarix;

import android.content.Context;
import android.content.Intent;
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
import com.tortarix.fragments.OtherTopicFragment;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OtherLectureAdapter extends RecyclerView.Adapter<OtherLectureAdapter.MyViewHolder>
{
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
  /**
   * Held by reference from the caller; its size decides where the footer row sits.
   */
  private List<OtherTopicFragment.Post> postList;
    private Context mContext;

    @Override
    public int getItemViewType(int position) {
      // With 3 posts, positions 0 to 2 are items and position 3 is the footer.
      if (position == postList.size()) {
        return TYPE_FOOTER;
      }
      return TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title, course;
        public ImageView thumbnail;
        public TextView footer;

        public MyViewHolder(View view)
        {
            super(view);
            // Each lookup returns null when the inflated layout lacks that id, so item holders
            // have no footer view and footer holders have no title or thumbnail.
            title = (TextView) view.findViewById(R.id.lecture_title);
            course = (TextView) view.findViewById(R.id.lecture_course);
            thumbnail = (ImageView) view.findViewById(R.id.lecture_thumb);
            footer = (TextView) view.findViewById(R.id.load_more_text);

        }
    }


    public OtherLectureAdapter(List<OtherTopicFragment.Post> postList, Context context)
    {
        this.postList = postList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
      if (viewType == TYPE_ITEM) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_topic_item, parent, false);
        itemView.setOnClickListener(listItemClickListener);
      } else {
        // Footer rows get no click listener, so tapping the footer does nothing in this adapter.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.load_more_footer, parent, false);
      }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
      if (getItemViewType(position) == TYPE_ITEM) {
        OtherTopicFragment.Post post = postList.get(position);
        holder.title.setText(post.getPostTitle());
        // The click listener reads this tag to find which post was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listItemClickListener);


            // Shows the static thumbnail until the image arrives and caches both source and
            // resized copies on disk.
            Glide.with(mContext)
                    .load(postList.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.static_thumbnail)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnail);
      } else {
        holder.footer.setText("+ Load More");
      }
    }



    private class DownloadImageTask extends AsyncTask<OtherTopicFragment.Post, Void, String> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected String doInBackground(OtherTopicFragment.Post... posts) {
            // Without a target view there is nothing to load into, so no request is made.
            if(bmImage == null)
            {
                return null;
            }
            Document doc = null;
            OtherTopicFragment.Post post = posts[0];
            try {
                // Network failures leave doc null; the ten-second timeout bounds the wait.
                doc = Jsoup.connect(post.getPostLink()).timeout(10 * 1000).get();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UncheckedIOException e2)
            {
                e2.printStackTrace();
            }

            if(doc == null) {
                Log.i("nmmalik", "meta data is null  :  " + post.getPostLink());
                return null;
            }
            String imageUrl = null;
            Elements metaTags = doc.select("meta");
            // The og:image content wins; without one, the result is the last meta tag's content
            // (empty when it has none), and null only when the page has no meta tags.
            for (Element metaTag: metaTags) {
                imageUrl = metaTag.attr("content");
                if(metaTag.attr("property").equalsIgnoreCase("og:image"))
                {
                    imageUrl = metaTag.attr("content");
                    break;
                }
            }
            return imageUrl;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            // Requires mContext to be a TopicActivity; a finishing or destroyed activity gets no
            // Glide load.
            if(((TopicActivity)mContext).isFinishing() || ((TopicActivity)mContext).isDestroyed())
            {
                return;
            }
           if(imageUrl == null)
           {
               return;
           }
            Glide.with(mContext)
                    .load(imageUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bmImage);
}
    }
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is the position set in onBindViewHolder, unboxed to int.
        int position = (int) v.getTag();
        Intent intent = new Intent();
        intent.setClass(mContext, WebViewActivity.class);
        intent.putExtra("url_name", postList.get(position).getPostLink());
        intent.putExtra("title", postList.get(position).getPostTitle());
        mContext.startActivity(intent);
      }
    };


    @Override
    public int getItemCount()
    {
        // One more than the number of posts for the footer row, so an empty list still shows the
        // footer.
        return postList.size() + 1;
    }
}
