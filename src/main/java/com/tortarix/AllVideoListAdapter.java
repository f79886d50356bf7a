/*
 * Binds a list of video maps (title, videoId, thumbnail) to RecyclerView rows, adding a load-more
 * footer row after the last video except when hosted in MainActivity. Tapping a row opens the
 * player, or in action mode toggles the row's checkbox; each row's overflow menu bookmarks,
 * removes or shares that one video. Checkbox state lives in mSelectedItems, keyed by adapter
 * position, and bulk removal reads it back to delete rows from the database and the list. Every
 * removal changes the list passed to the constructor in place and rebinds all rows with
 * notifyDataSetChanged.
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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class AllVideoListAdapter extends RecyclerView.Adapter<AllVideoListAdapter.MyViewHolder> {

    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Held by reference, not copied, so removals here also change the caller's list; each map is
     * read for the keys title, videoId and thumbnail.
     */
    private ArrayList<HashMap<String, String>> videoList;
    private Context mContext;
    private final TortaRixDatabaseHelper db;
    private ArrayList<String> mIDsBeingDeleted;
    /**
     * Positions of the selected rows in descending order, refilled by getSelectedVideoIds and read
     * by removeAllSelectedItems.
     */
    private ArrayList<Integer> mPositionArray;
    /**
     * Created on first use and then reused; showDeleteDialog sets its title and buttons again on
     * every call.
     */
    private AlertDialog mDeleteDialog;

    public boolean isActionMode;
    private boolean isAllSelected;
    /**
     * Count of true entries in mSelectedItems, recomputed by each selectView and reset to 0 by
     * bulk removal and destroyActionMode.
     */
    public int mSelectedNum;

    /**
     * Maps adapter position to checked state; missing keys read as false, and entries set to false
     * stay in the map rather than being deleted.
     */
    private SparseBooleanArray mSelectedItems;

    private OnSelectionChangeListener onSelectionChangeListener;

    public AllVideoListAdapter(ArrayList<HashMap<String, String>> videoList, Context context) {
        this.videoList = videoList;
        this.mContext = context;
        db = new TortaRixDatabaseHelper(mContext);
        mIDsBeingDeleted = new ArrayList<>();
        mSelectedItems = new SparseBooleanArray();
        mPositionArray = new ArrayList<>();
    }

    /**
     * The footer sits at index videoList.size(), one past the last video: with three videos,
     * positions 0 to 2 are items and 3 is the footer. In MainActivity getItemCount stops at size,
     * so that index is never requested there.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == videoList.size())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Item views get the row click listener and a fresh ListItemTag here, before the holder is
        // built, because MyViewHolder reads the tag in its constructor.
        if(viewType == TYPE_ITEM){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_video_list_item, parent, false);
            v.setOnClickListener(youTubeItemClickListener);

            ListItemTag.setTag(v);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_footer, parent, false);
            // Fewer than 10 videos hides the footer, so a short list shows no load-more row.
            if(videoList.size() < 10)
                v.setVisibility(View.GONE);
        }

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if(getItemViewType(position) == TYPE_ITEM) {

            HashMap<String, String> video = videoList.get(position);

            holder.title.setText(video.get("title"));
            holder.tag.videoID = video.get("videoId");
            Glide.with(mContext).load(video.get("thumbnail")).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.videoThumb);

            // CONTEXTUAL ACTION BAR - START
            if (isActionMode) {
                // The position is kept as the checkbox's tag so the listeners below can recover
                // which row fired. They are attached before setChecked, so restoring the saved
                // state may call selectView with the value already stored.
                holder.cb.setVisibility(View.VISIBLE);
                holder.cb.setTag(position);
                holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = (Integer) buttonView.getTag();

                        selectView(position, isChecked);
                    }
                });

                holder.cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();

                        if (((CheckBox) v).isChecked()) {
                            selectView(position, true);
                        } else {
                            selectView(position, false);
                        }

                        // The return value is ignored; the call only tells the listener the
                        // selection changed, and it throws NullPointerException if
                        // setOnSelectionChangeListener was never called.
                        onSelectionChangeListener.getSelectedCount();
                    }
                });

                if (mSelectedItems.get(position)) {
                    holder.cb.setChecked(true);
                } else
                    holder.cb.setChecked(false);

                holder.moreIcon.setVisibility(View.GONE);

            } else {
                // Outside action mode the checkbox is hidden and unchecked, and the overflow icon
                // takes its place with its own position tag.
                holder.cb.setChecked(false);
                holder.cb.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setTag(position);
                holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Log.i("appdev", "option menu item clicked");
                        final int position = (Integer) v.getTag();
                        PopupMenu popup = new PopupMenu(mContext, v);
                        popup.inflate(R.menu.topic_item_menu);

                        // Menu items depend on the host: MainActivity gets no bookmark item, while
                        // PlaylistVideoActivity, VideoListActivity and RajyaSabhaVideoActivity get
                        // no remove item.
                        if (mContext instanceof MainActivity)
                            popup.getMenu().findItem(R.id.bookmark_item).setVisible(false);

                        if (mContext instanceof PlaylistVideoActivity || mContext instanceof VideoListActivity || mContext instanceof RajyaSabhaVideoActivity)
                            popup.getMenu().findItem(R.id.remove_item).setVisible(false);

                        popup.show();

                        // The listener is set after show but still receives every later tap; the
                        // final position read from the icon's tag picks the row.
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.bookmark_item) {
                                    addVideoToBookmark(position);
                                }

                                if (item.getItemId() == R.id.remove_item) {
                                    showDeleteDialog(position);
                                }

                                if (item.getItemId() == R.id.share_item) {
                                    shareItem(position);
                                }

                                // Returning false reports the click as not consumed; the chosen
                                // action has already run by then.
                                return false;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Sends the title, a short video link built from videoId and a promotional line as plain text
     * through the system share chooser.
     */
    private void shareItem(int pos) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(MIME_TYPE_TEXT_PLAIN);

        String title = videoList.get(pos).get("title");
        String videoId = videoList.get(pos).get("videoId");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title +
                "\nhttps://youtu.be/" + videoId + ".\nShared via Sample Tutor app. " +
                "Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\nhttps://app.example/download");

        Intent chooserIntent = Intent.createChooser(sharingIntent, "Share");
        mContext.startActivity(chooserIntent);
    }

    /**
     * Scans positions from the highest down, so both the returned ids and mPositionArray come out
     * in descending order; with rows 1 and 3 checked, the ids are [id3, id1] and the positions [3,
     * 1].
     */
    public ArrayList<String> getSelectedVideoIds() {
        mPositionArray.clear();
        SparseBooleanArray positions = mSelectedItems;
        ArrayList<String> videoIds = new ArrayList<String>();
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (positions.get(i)) {
                videoIds.add(videoList.get(i).get("videoId"));
                mPositionArray.add(i);
            }
        }
        return videoIds;
    }

    /**
     * Both branches store the value, so unchecking writes false instead of removing the key; the
     * count is then rebuilt by a full scan.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItems.put(position, value);
        else
            mSelectedItems.put(position, value);
        mSelectedNum = getcheckedItemsCount();
    }

    /**
     * Counts only true entries, so false entries left by selectView are skipped: checks at 0 and
     * 2, with 2 later unchecked, give 1.
     */
    private int getcheckedItemsCount() {
        int counter = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectedItems.get(i)) {
                counter = counter + 1;
            }
        }
        return counter;
    }

    public void removeAllSelectedItems() {
        // getSelectedVideoIds must run first because it refills mPositionArray, which the loop
        // below uses. The clear further down empties the list it returned.
        mIDsBeingDeleted = getSelectedVideoIds();
        db.removeAllSelectedItems(mIDsBeingDeleted);
        // Removes by index in descending order so no removal shifts a smaller index still to come:
        // with [3, 1], index 3 goes first and index 1 still names the intended row. intValue
        // selects remove(int) rather than remove(Object).
        for (int i = 0; i < mPositionArray.size(); i++) {
            videoList.remove(mPositionArray.get(i).intValue());
        }
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Confirms a single removal. The buttons are set again on each call, so the positive button
     * always captures the position of the latest request on the reused dialog.
     */
    private void showDeleteDialog(final int position) {

        if(mDeleteDialog == null)
            mDeleteDialog = new AlertDialog.Builder(mContext).create();

        mDeleteDialog.setTitle("Are you sure you want to remove this?");

        mDeleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                mContext.getResources().getString(R.string.remove),
                                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeVideoItem(position);
                onSelectionChangeListener.getSelectedCount();
            }
        });

        mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteDialog.dismiss();
            }
        });

        // Button colours and message size are changed only once the dialog is showing, because
        // getButton returns null before the dialog's views exist.
        mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));

                TextView messageText = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                messageText.setTextSize(18);
            }
        });

        mDeleteDialog.show();

    }

    /**
     * Deletes the video from the database first, then from the list, then rebinds all rows so the
     * positions stored in tags match the shortened list.
     */
    private void removeVideoItem(int pos) {
        String removeItemId = videoList.get(pos).get("videoId");

        db.removeVideoItem(removeItemId);

        videoList.remove(pos);
        this.notifyDataSetChanged();
    }

    /**
     * The host decides the target: PlaylistVideoActivity and VideoListActivity store the id under
     * _id through insertVideo, RajyaSabhaVideoActivity under rajya_id through
     * insertRajyaSabhaVideo, and any other host adds nothing. The toast appears only when the
     * insert does not return -1.
     */
    private void addVideoToBookmark(int position) {

        if(mContext instanceof PlaylistVideoActivity || mContext instanceof VideoListActivity) {
            ContentValues values = new ContentValues();
            HashMap<String, String> map = videoList.get(position);

            String vid = map.get("videoId");
            values.put("_id", vid);
            values.put("title", map.get("title"));
            values.put("thumbnail", map.get("thumbnail"));

            long inserted = db.insertVideo(values);

            if(inserted != -1)
                Toast.makeText(mContext, "Added to bookmark list", Toast.LENGTH_SHORT).show();

        } else if(mContext instanceof RajyaSabhaVideoActivity) {

            ContentValues values = new ContentValues();
            HashMap<String, String> map = videoList.get(position);

            String vid = map.get("videoId");
            values.put("rajya_id", vid);
            values.put("title", map.get("title"));
            values.put("thumbnail", map.get("thumbnail"));

            long inserted = db.insertRajyaSabhaVideo(values);

            if(inserted != -1)
                Toast.makeText(mContext, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebinds all rows so onBindViewHolder shows the checkboxes and hides the overflow icons.
     */
    public void startActionMode() {
        isActionMode = true;
        notifyDataSetChanged();
    }

    /**
     * Clears every selection along with the mode flags and rebinds, so entering action mode again
     * starts with nothing checked.
     */
    public void destroyActionMode() {
        isAllSelected = false;
        isActionMode = false;
        mSelectedItems.clear();
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra count is the footer row; a MainActivity host lists videos only.
        if(!(mContext instanceof MainActivity))
            return videoList.size() + 1;
        else
            return videoList.size();
    }

    /**
     * Reached only from the row click check for a MainActivity host, which keeps the cast in the
     * positive button valid; that button switches the bottom navigation to the user account item.
     */
    private void showLoginAlertDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle("SIGN IN ")
                .setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) mContext).getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
                    }
                });

        final android.support.v7.app.AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Styling happens in onShow because the button views exist only once the dialog is
                // shown.
                Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setTextSize(16f);
                positiveBtn.setTypeface(null, Typeface.BOLD);
                positiveBtn.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });

        alertDialog.show();
    }

    /**
     * Looks up the row views and the ListItemTag that onCreateViewHolder stored on the view; the
     * footer layout gets no tag, so its tag field stays null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView videoThumb;
        private ImageView moreIcon;
        private CheckBox cb;

        ListItemTag tag;

        private MyViewHolder(View itemView) {
            super(itemView);

            tag = (ListItemTag) itemView.getTag();

            title = (TextView) itemView.findViewById(R.id.video_list_title);
            videoThumb = (ImageView) itemView.findViewById(R.id.video_list_thumb);
            moreIcon = (ImageView) itemView.findViewById(R.id.item_more_option);
            cb = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Shared by all item rows. In a MainActivity host, a loginType of -1 shows the sign-in prompt
     * and ends the click there.
     */
    View.OnClickListener youTubeItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(mContext instanceof MainActivity && ContentBookmarkFragment.loginType == -1) {
                showLoginAlertDialog();
                return;
            }

            if (isActionMode) {
                // Toggling with setChecked fires the checkbox's change listener, so the selection
                // is recorded, but not its click listener, so getSelectedCount is not called from
                // here.
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                if (cb.isChecked())
                    cb.setChecked(false);
                else
                    cb.setChecked(true);
            } else {
                Intent newIntent = new Intent();
                newIntent.setClass(mContext, YouTubePlayerActivity.class);
                // The id comes from the ListItemTag that onBindViewHolder filled for this row.
                String videoId = ((ListItemTag) view.getTag()).videoID;
                newIntent.putExtra("videoID", videoId);
                newIntent.putExtra("force_fullscreen", true);
                mContext.startActivity(newIntent);
            }
        }
    };

    // Downloads an image from the network into an ImageView
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            // Only the first URL passed to execute is used.
            String urlDisplay = urls[0];
            Bitmap mIcon = null;

            // Any failure is logged and leaves mIcon null, and onPostExecute then sets that null
            // on the ImageView.
            try {
                InputStream in = new URL(urlDisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where changing the ImageView is allowed.
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Called after a checkbox click or a confirmed removal; the adapter ignores the returned
     * count.
     */
    public interface OnSelectionChangeListener {
        public int getSelectedCount();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.onSelectionChangeListener = listener;
    }

    /**
     * true marks every video position, leaving out the load-more footer; false clears all marks.
     * Rows are then rebound so the checkboxes follow.
     */
    public void setAllSelected(boolean value) {
        isAllSelected = value;
        if(isAllSelected) {
            for(int i = 0; i < videoList.size(); i++)
                mSelectedItems.put(i, value);
        } else
            mSelectedItems.clear();

        notifyDataSetChanged();
    }

    /**
     * Holds the video id for one row and is attached to each item view; the constructor takes the
     * view but keeps nothing from it.
     */
    private static class ListItemTag {
        String videoID;

        static void setTag(View view) {
            view.setTag(new ListItemTag(view));
        }

        ListItemTag(View view) {

        }
    }

}
