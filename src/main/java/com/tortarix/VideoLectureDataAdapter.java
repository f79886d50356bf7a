/*
 * Feeds a RecyclerView with topic rows, showing the title and course name, the content and video
 * icons, and a Glide-loaded thumbnail. When hosted in TopicActivity, one extra loading-footer row
 * follows the topics. Tapping a row opens one of three activities based on the topic's content and
 * video flags, or toggles the row's checkbox while action mode is on. Selection is kept by adapter
 * position in a sparse map: startActionMode and destroyActionMode switch modes and rebind, and
 * removeSelectedItems deletes the chosen topics from the database and the list. Each row's popup
 * menu can bookmark the topic into the database or, after confirmation, delete it.
 */
package com.tortarix;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortarix.fragments.ContentBookmarkFragment;
import com.tortarix.fragments.LectureTopicFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoLectureDataAdapter extends RecyclerView.Adapter<VideoLectureDataAdapter.MyViewHolder> {
    /**
     * View type for a normal topic row, as returned by getItemViewType and checked in
     * onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * View type for the loading row placed one past the last topic.
     */
    private static final int TYPE_FOOTER = 2;
    /**
     * When true, rows show a checkbox and hide the overflow icon, and row taps toggle the checkbox
     * instead of navigating. Change it through startActionMode or destroyActionMode so that the
     * rows are rebound.
     */
    public boolean isActionMode;
    /**
     * Stored as passed, not copied, so removals here also change the caller's list.
     */
    private List<Topics> topicsList;
    private Context mContext;
    private AlertDialog mDeleteDialog;
    private TortaRixDatabaseHelper db;
    /**
     * Maps adapter position to checked state. It is keyed by position, not topic id, and false
     * entries stay in the map rather than being deleted.
     */
    private SparseBooleanArray mSelectedItems;
    /**
     * mPositionArray is refilled by getSelectedTopicIds with positions in descending order, and
     * removeSelectedItems depends on that order.
     */
    private ArrayList<Integer> mIDsBeingDeleted, mPositionArray;
    private OnSelectionChangeListener onSelectionChangeListener;
    /**
     * Set by setAllSelected and reset by destroyActionMode.
     */
    private boolean isAllSelected;
    /**
     * Number of positions whose stored state is true. selectView recomputes it, and
     * destroyActionMode and removeSelectedItems reset it to zero.
     */
    public int mSelectedNum;


    @Override
    public int getItemViewType(int position) {
        // The footer sits at index list size, one past the last topic. With 10 topics, position 10
        // is the footer. That index exists only when getItemCount adds the extra row.
        if (position == topicsList.size())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    public VideoLectureDataAdapter(List<Topics> topicsList, Context context) {
        this.topicsList = topicsList;
        mContext = context;
        // Each adapter opens its own database helper, used for bookmarking and deleting.
        db = new TortaRixDatabaseHelper(mContext);
        mSelectedItems = new SparseBooleanArray();
        mIDsBeingDeleted = new ArrayList<>();
        mPositionArray = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_topic_item, parent, false);
            // Only topic rows get the shared click listener, and onBindViewHolder sets it again.
            // The footer has no listener.
            itemView.setOnClickListener(listItemClickListener);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_more_view, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        /*to bind footer*/
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // The footer carries no topic data, and its holder fields were not found in the
            // loading layout, so binding stops here.
            return;
        }
        final Topics topics = topicsList.get(position);
        // Hindi names are used only in TopicActivity and only while the static flag in
        // LectureTopicFragment is set. Every other host gets the English getters.
        if (mContext instanceof TopicActivity) {
            if (LectureTopicFragment.isHindi) {
                holder.title.setText(topics.getTopicNameHin());
                holder.course.setText(" | " + topics.getCourseNameHin());
            } else {
                holder.title.setText(topics.gettopicName());
                holder.course.setText(" | " + topics.getcourseName());
            }
        } else {
            holder.title.setText(topics.gettopicName());
            holder.course.setText(" | " + topics.getcourseName());
        }

        // The shared click listener reads the position from this tag. Views are recycled, so the
        // tag has to be reset on every bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listItemClickListener);

        if (isActionMode) {
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setTag(position);
            // The listener is attached before setChecked runs below. Binding therefore calls
            // selectView with this position's stored state, writing back the same value.
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int pos = (Integer) compoundButton.getTag();
                    selectView(pos, isChecked);
                }
            });
            // A tap on the checkbox updates the selection and also notifies
            // onSelectionChangeListener. That listener is dereferenced with no null check, so it
            // must be set before action mode is used.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (((CheckBox) v).isChecked())
                        selectView(pos, true);
                    else selectView(pos, false);
                    // The returned count is ignored; the call only serves to tell the host the
                    // selection changed.
                    onSelectionChangeListener.getSelectedCount();
                }
            });
            if (mSelectedItems.get(position)) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
            // Hiding the overflow icon keeps bookmark and remove out of reach while rows are being
            // selected.
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.cb.setChecked(false);
            holder.cb.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setTag(position);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position comes from the tag when the icon is clicked, not from the bind
                    // parameter, so a rebound view acts on its current row.
                    final int position = (int) view.getTag();
                    PopupMenu popupMenu = new PopupMenu(mContext, view);
                    popupMenu.inflate(R.menu.topic_item_menu);
                    // Bookmark is hidden in MainActivity and remove is hidden in TopicActivity.
                    // Share is hidden in every host.
                    if (mContext instanceof MainActivity) {
                        popupMenu.getMenu().findItem(R.id.bookmark_item).setVisible(false);
                    } if (mContext instanceof TopicActivity) {
                        popupMenu.getMenu().findItem(R.id.remove_item).setVisible(false);
                    }
                    popupMenu.getMenu().findItem(R.id.share_item).setVisible(false);
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.bookmark_item) {
                                addTopicToBookmark(position);
                            }
                            if (item.getItemId() == R.id.remove_item) {
                                showDeleteDialog(position);
                            }
                            if (item.getItemId() == R.id.share_item) {
                                shareTopic(position);
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                }
            });
        }

        // Each flag picks between an enabled and a disabled drawable, so recycled rows never keep
        // the previous topic's icons.
        if (topics.getIsContent()) {
            holder.contentIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_content));
        } else {
            holder.contentIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_content_disable));
        }
        if (topics.getIsVideo()) {
            holder.imageIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));
        } else {
            holder.imageIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video_disable));
        }
        // The placeholder shows until the thumbnail arrives. DiskCacheStrategy.ALL caches both the
        // source image and the resized result on disk.
        Glide.with(mContext)
                .load(topics.getthumbnailUrl())
                .placeholder(R.drawable.static_thumbnail)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    private void shareTopic(int position) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareURL = topicsList.get(position).gettargetURL();
        if (!topicsList.get(position).getIsContent())
            shareURL = "https://youtu.be/" + shareURL;
        sendIntent.putExtra(Intent.EXTRA_TEXT, topicsList.get(position).gettopicName() + "\n" + shareURL + "\nShared via Sample Study app. Download now to get Free Lectures, Courses,Current Affairs News, Notes & much more:\nhttps://app.example/download");
        // Wrapping the intent in a chooser lets the user pick the sharing app every time.
        Intent shareIntent = Intent.createChooser(sendIntent, "Share");
        mContext.startActivity(shareIntent);
    }

    /**
     * One listener instance serves every row and tells rows apart by the position stored in the
     * view's tag.
     */
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if ((mContext instanceof MainActivity))
                if (ContentBookmarkFragment.loginType==-1) { // if no login type set, then we have to login first
                    showLoginAlertDialog();
                    return;
                }
            // Flipping the checkbox fires the change listener set in onBindViewHolder, which
            // updates mSelectedItems. It does not call onSelectionChangeListener; only a direct
            // checkbox tap does.
            if(isActionMode){
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                if(cb.isChecked())cb.setChecked(false);
                else cb.setChecked(true);
            }else{
            int position = (Integer) view.getTag();
            Intent intent = new Intent();
            int courseId = topicsList.get(position).getId();
            // Three negative ids are mapped to fixed positive ids before navigation: -38 becomes
            // 293, -39 becomes 294 and -40 becomes 295. Any other negative id passes through
            // unchanged.
            if(courseId < 0 ) {
                if(courseId == -38)
                    courseId = 293;
                else if(courseId == -39)
                    courseId = 294;
                else if (courseId == -40)
                    courseId = 295;
            }

            // The two flags choose the screen: both set opens TopicContentActivity, content only
            // opens ContentOnlyActivity, and video only opens the player. When both are false, the
            // tap does nothing.
            if (topicsList.get(position).getIsContent() && topicsList.get(position).getIsVideo()) {
                intent.setClass(mContext, TopicContentActivity.class);
                intent.putExtra("topicId", courseId);
                intent.putExtra("title", topicsList.get(position).gettopicName());
                intent.putExtra("courseName", topicsList.get(position).getcourseName());
                // The whole Topics object travels as an extra, which this putExtra overload
                // accepts only for a Serializable or Parcelable type.
                intent.putExtra("Topics", topicsList.get(position));
                mContext.startActivity(intent);
            } else if (topicsList.get(position).getIsContent() && !topicsList.get(position).getIsVideo()) {
                intent.setClass(mContext, ContentOnlyActivity.class);
                intent.putExtra("topicId", courseId);
                intent.putExtra("title", topicsList.get(position).gettopicName());
                intent.putExtra("thumbnail_url", topicsList.get(position).getthumbnailUrl());
                intent.putExtra("courseName", topicsList.get(position).getcourseName());
                intent.putExtra("Topics", topicsList.get(position));
                mContext.startActivity(intent);
            } else if (!topicsList.get(position).getIsContent() && topicsList.get(position).getIsVideo()) {
                intent.setClass(mContext, YouTubePlayerActivity.class);
                intent.putExtra("topicId", courseId);
                // For video-only topics the target URL is the video id handed to the player.
                intent.putExtra("videoID", topicsList.get(position).gettargetURL());
                intent.putExtra("force_fullscreen", true);
                mContext.startActivity(intent);
            }
        }
        }
    };

    /**
     * Both branches store the given value, so unchecked positions keep a false entry. The count is
     * then recomputed from scratch.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItems.put(position, value);
        else
            mSelectedItems.put(position, value);
        mSelectedNum = getcheckedItemsCount();
    }

    /**
     * Scans every position up to getItemCount and counts true entries. In TopicActivity this range
     * includes the footer index.
     */
    private int getcheckedItemsCount() {
        int num = 0;
        for (int i = 0; i < getItemCount(); i++)
            if (mSelectedItems.get(i))
                num++;
        return num;
    }

    /**
     * Walks from the highest position down, so ids and positions come out in descending order. If
     * positions 1 and 4 are checked, the ids come back as [id4, id1] and mPositionArray holds [4,
     * 1].
     */
    public ArrayList<Integer> getSelectedTopicIds() {
        mPositionArray.clear();

        ArrayList<Integer> mArrayList = new ArrayList<>();
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (mSelectedItems.get(i)) {
                mArrayList.add(topicsList.get(i).getId());
                mPositionArray.add(i);

            }
        }
        return mArrayList;
    }

    public void startActionMode() {
        isActionMode = true;
        // Rebinds every row so the checkboxes appear and the overflow icons hide.
        notifyDataSetChanged();
    }

    /**
     * Clears all selection state before rebinding, so the next action mode starts with nothing
     * checked.
     */
    public void destroyActionMode() {
        isAllSelected=false;
        isActionMode = false;
        mSelectedItems.clear();
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views once per holder. For the footer layout these lookups find
     * nothing, which is why binding returns early for the footer.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, course;
        public ImageView thumbnail;
        private ImageView imageIcon, contentIcon, moreIcon;
        private CheckBox cb;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lecture_title);
            course = (TextView) view.findViewById(R.id.lecture_course);
            thumbnail = (ImageView) view.findViewById(R.id.lecture_thumb);
            imageIcon = (ImageView) view.findViewById(R.id.video_icon);
            contentIcon = (ImageView) view.findViewById(R.id.content_icon);
            moreIcon = (ImageView) view.findViewById(R.id.item_more_option);
            cb = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    public void removeSelectedItems() {
        // This call must come first, because it also refills mPositionArray, which the loop below
        // reads.
        mIDsBeingDeleted = getSelectedTopicIds();
        // Rows are deleted from the database by topic id before being removed from the in-memory
        // list by position.
        db.removeAllSelectedTopics(mIDsBeingDeleted);
        // positions are collected from the end, so removing keeps the remaining indices valid
        for (int i = 0; i < mPositionArray.size(); i++) {
            topicsList.remove((int) mPositionArray.get(i));
        }
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        // A full rebind refreshes the position tags, which shift after removals.
        notifyDataSetChanged();
    }

    private void showDeleteDialog(final int position) {
        // The dialog is built once and reused. Its buttons and listeners are replaced on every
        // call so that they capture the latest position.
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlertDialog.Builder(
                    mContext).create();
        }
        mDeleteDialog.setMessage("Are you sure you want to remove this?");
        mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeTheItem(position);
                        // Notifies the host after the single removal so it can refresh its count
                        // display.
                        onSelectionChangeListener.getSelectedCount();
                    }
                });
        mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteDialog.dismiss();
                    }
                });
        mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button and message styling happens in onShow because the dialog's buttons and
                // message view are available only once it is shown.
                mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));
                TextView messageView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                messageView.setTextSize(18);
            }
        });
        mDeleteDialog.show();
    }

    private void removeTheItem(int position) {
        // Deletes by topic id in the database, then removes the row by position and rebinds so
        // later rows get corrected tags.
        db.deleteTopic(topicsList.get(position).getId());
        topicsList.remove(position);
        notifyDataSetChanged();
    }

    private void addTopicToBookmark(int position) {
        // Column names match the bookmark table the helper writes to. The isVideo and isContent
        // columns are filled only when the flag is true and are otherwise left out of the insert.
        ContentValues mContentValue = new ContentValues();
        Topics topic = topicsList.get(position);
        mContentValue.put("_id", topic.getId());
        mContentValue.put("name", topic.gettopicName());
        mContentValue.put("coursename", topic.getcourseName());
        mContentValue.put("thumbnail", topic.getthumbnailUrl());
        mContentValue.put("targetUrl", topic.gettargetURL());
        if (topic.getIsVideo())
            mContentValue.put("isVideo", 1); //1 = true
        if (topic.getIsContent())
            mContentValue.put("isContent", 1); //1 = true
        mContentValue.put("courseid", topic.getCourseId());
        // The toast shows unless insertTopic failed (-1).
        if (db.insertTopic(mContentValue) != -1) {
            Toast.makeText(mContext, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads one image URL on a background thread, decodes it to a Bitmap, and sets it on the
     * target view on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Any failure in opening or decoding is logged and leaves the bitmap null, so
            // onPostExecute sets a null image.
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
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

    /**
     * Shown only when the host is MainActivity, which makes the cast in the positive button safe.
     * That button switches the bottom navigation to the user account tab.
     */
    private void showLoginAlertDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle("SIGN IN ")
                .setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) mContext).getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
                    }
                });
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The positive button is styled in onShow because getButton returns it only after
                // the dialog is shown.
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextSize(16);
                b.setTypeface(null, Typeface.BOLD);
                b.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }
    @Override
    public int getItemCount() {
        // Only TopicActivity counts the extra footer row, so 10 topics give 11 items there and 10
        // elsewhere.
        if(mContext instanceof TopicActivity)return topicsList.size()+1;
        else return topicsList.size();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    /**
     * Implemented by the host. The adapter calls it after selection or removal changes and ignores
     * the returned count.
     */
    public interface OnSelectionChangeListener {
        public int getSelectedCount();
    }

    /**
     * Selecting all marks every position below getItemCount as true, and deselecting clears the
     * map. Either way every row is rebound to reflect the change.
     */
    public void setAllSelected(boolean value) {
        isAllSelected = value;
        if (value) {
            for (int i = 0; i < getItemCount(); i++) {
                mSelectedItems.put(i, value);
            }
        } else {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
