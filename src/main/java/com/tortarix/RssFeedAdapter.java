/*
 * Binds RSS items to list rows and runs a multi-select action mode over them. getView fills each
 * row from its item. When an item lacks a thumbnail or description, getView starts a background
 * task that scrapes the article page's meta tags, writes the result back onto the item and then
 * updates the row. Selection lives in mSelectedItems keyed by position, and selectView keeps
 * mSelectedNum in step. getSelectedLinks must run before removeAllSelectedItems reads
 * mPositionArray. Bookmarks are added and removed through the database helper by article link, and
 * cancelAllTask stops the download tasks getView has started.
 */
package com.tortarix;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortarix.RssParser.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RssFeedAdapter extends ArrayAdapter<RssItem> {
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    private Context mContext;
    /**
     * Count of checked positions, recomputed by selectView through getcheckedItemsCount and reset
     * to zero when action mode ends or selected items are removed.
     */
    public int mSelectedNum;
    /**
     * Positions collected by getSelectedLinks from highest to lowest; removeAllSelectedItems
     * removes list entries in this order, so earlier removals never shift the indices still to
     * come.
     */
    private ArrayList<Integer> mPositionArray;
    /**
     * Same list the ArrayAdapter was built on, so removing from it here changes what getCount
     * reports after notifyDataSetChanged.
     */
    private List<RssItem> rssItems;
    private final TortaRixDatabaseHelper db;
    /**
     * Each description and image task started by getView is kept in these lists so cancelAllTask
     * can reach it.
     */
    List<DownloadDescription> mDownloadDescriptionList;
    List<DownloadImageTask> mDownloadImageTaskList;
    /**
     * When true, rows show a checkbox instead of the overflow menu; change it through
     * startActionMode and destroyActionMode so the list is redrawn.
     */
    public boolean isActionMode = false;
    private ArrayList<String> mIDsBeingDeleted;
    private boolean isAllSelected;
    private OnSelectionChangeListener onSelectionChangeListener;
    /**
     * Helping attribute for dialogues
     */
    private AlertDialog mDeleteDialog;
    /**
     * Checked state per row position; a missing key reads as false, so an unchecked row needs no
     * entry.
     */
    private SparseBooleanArray mSelectedItems;

    public RssFeedAdapter(Context context, int textViewResourceId,List<RssItem> objects) {
        // getView below inflates its own layout, so the textViewResourceId argument is not used.
        super(context, -1, objects);
        mContext=context;
        rssItems = objects;
        db = new TortaRixDatabaseHelper(mContext);
        mDownloadDescriptionList = new ArrayList<RssFeedAdapter.DownloadDescription>();
        mDownloadImageTaskList = new ArrayList<RssFeedAdapter.DownloadImageTask>();

        mIDsBeingDeleted = new ArrayList<String>();

        mSelectedItems = new SparseBooleanArray();
        mPositionArray = new ArrayList<Integer>();


    }



    public void setOnSelectionChangeListener(
            OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }
    /**
     * Writes the same flag for every current position from 0 to getCount()-1, so selecting all on
     * five rows stores keys 0 to 4 as true, then redraws so each checkbox picks up the flag.
     */
    public void setAllSelected(boolean isAll) {
        isAllSelected = isAll;
        if(isAllSelected){
            for(int i=0;i<getCount();i++)
                mSelectedItems.put(i, isAllSelected);
        }else{
            for(int i=0;i<getCount();i++)
                mSelectedItems.put(i, isAllSelected);
        }


        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call rather than reusing convertView, so listeners and tags
        // are set fresh for this position every time.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.hindu_rss_item, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.rss_title);
        TextView txtEditorial = (TextView) rowView.findViewById(R.id.editorial_name);
        TextView txtDesc = (TextView) rowView.findViewById(R.id.rss_desc);
        ImageView mBlogImage = (ImageView) rowView.findViewById(R.id.rss_thumb);
        final CheckBox checkbox=(CheckBox) rowView.findViewById(R.id.checkbox);
        final ImageView mMoreOption=(ImageView)rowView.findViewById(R.id.item_more_option);
        if(isActionMode){
            checkbox.setVisibility(View.VISIBLE);
            // The position is stored on the view so the listeners below can read which row was
            // toggled.
            checkbox.setTag(position);
            // Registered before setChecked below, so restoring the saved state also passes through
            // selectView and refreshes mSelectedNum.
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos=(Integer)buttonView.getTag();
                    if(isChecked){
                        selectView(pos,true);
                    }else{
                        selectView(pos,false);
                    }
                }
            });
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(Integer)v.getTag();
                    if(((CheckBox)v).isChecked()){

                        selectView(pos,true);
                    }else{

                        selectView(pos,false);
                    }
                    // Only the click path notifies the listener, so a listener must be set before
                    // rows are tapped in action mode.
                    onSelectionChangeListener.getSelectedCount();

                }
            });

            // Restores the checkbox from mSelectedItems because the row view is newly inflated.
            if(mSelectedItems.get(position))
                checkbox.setChecked(true);
            else
                checkbox.setChecked(false);
            mMoreOption.setVisibility(View.GONE);
        }else{
            checkbox.setChecked(false);
            checkbox.setVisibility(View.GONE);
            mMoreOption.setTag(position);
            mMoreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Reads the row position from the tag at click time; it names the same row as
                    // the outer position.
                    final int position = (Integer) view.getTag();
                    PopupMenu popup = new PopupMenu(mContext, view);
                    popup.inflate(R.menu.topic_item_menu);
                    // The menu depends on the host screen: bookmarking is hidden in MainActivity
                    // and removal is hidden in RssFeedActivity.
                    if(mContext instanceof MainActivity){
                        popup.getMenu().findItem(R.id.bookmark_item).setVisible(false);
                    }
                    if(mContext instanceof RssFeedActivity){
                        popup.getMenu().findItem(R.id.remove_item).setVisible(false);
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if(menuItem.getItemId()==R.id.bookmark_item){
                                bookmarkArticle(position);
                            }
                            if(menuItem.getItemId()==R.id.remove_item){
                                showDeleteDialog(position);
                            }
                            if(menuItem.getItemId()==R.id.share_item){
                                shareItem(position);
                            }
                            // Returning false leaves the click unconsumed; the chosen action has
                            // already run.
                            return false;
                        }
                    });
                }
            });
        }
        // Picks a fixed source logo by matching the article link against a chain of domains; the
        // first match wins, and a link matching none keeps the layout's default image.
        if(rssItems.get(position).getLink().contains("indianexpress.com")){
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.indianexpress));
        }else if(rssItems.get(position).getLink().contains("hindu.com")){
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hindu));
        }else if(rssItems.get(position).getLink().contains("livemint.com")){
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.livemint));
        }else if(rssItems.get(position).getLink().contains("downtoearth.org")){
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.downtoearth));
        }else if(rssItems.get(position).getLink().contains("frontline.in")){
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frontline));
        }else if(rssItems.get(position).getLink().contains("pib.nic.in")) {
            mBlogImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pib));
        }

        // A stored thumbnail is loaded directly. Otherwise, except for the last domain in the
        // chain above, a task scrapes the page for an image and saves it on the item, so later
        // bindings take the direct path.
        if(rssItems.get(position).getThumbnail()!=null){
            Glide.with(mContext).load(rssItems.get(position).getThumbnail()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(mBlogImage);
        }else{
            if(!rssItems.get(position).getLink().contains("pib.nic.in")){
                DownloadImageTask mDownloadImageTask = new DownloadImageTask(mBlogImage);
                mDownloadImageTaskList.add(mDownloadImageTask);
                mDownloadImageTask.execute(rssItems.get(position));
            }
        }
        txtTitle.setText(rssItems.get(position).getTitle());


        // Change the date format
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        String strDate = "";
        Date date = rssItems.get(position).getDate();
        if (date != null) {
            // The bare day number decides the ordinal suffix: 1, 21 and 31 take st, 2 and 22 take
            // nd, 3 and 23 take rd, while 11, 12 and 13 fall to th. For example, day 22 formats as
            // 22nd followed by the month and year.
            String day = sdf.format(date);
            if (day.endsWith("1") && !day.endsWith("11"))
                sdf = new SimpleDateFormat("d'st' MMM, yyyy");
            else if (day.endsWith("2") && !day.endsWith("12"))
                sdf = new SimpleDateFormat("d'nd' MMM, yyyy");
            else if (day.endsWith("3") && !day.endsWith("13"))
                sdf = new SimpleDateFormat("d'rd' MMM, yyyy");
            else
                sdf = new SimpleDateFormat("d'th' MMM, yyyy");

            strDate = sdf.format(date);
            // The category line appears only when a date exists; without one, only items from the
            // last domain in the logo chain get a fixed label.
            txtEditorial.setText(rssItems.get(position).getCategory() + " | " + strDate);
        }else{
            if(rssItems.get(position).getLink().contains("pib.nic.in"))
                txtEditorial.setText("Press Information Bureau");
        }


        // A missing description is scraped in the background, as with thumbnails, and written back
        // to the item so the next bind uses it.
        if (rssItems.get(position).getDescription() == null) {
            if(!rssItems.get(position).getLink().contains("pib.nic.in")){
                DownloadDescription mDownloadDescription = new DownloadDescription(txtDesc);
                mDownloadDescriptionList.add(mDownloadDescription);
                mDownloadDescription.execute(rssItems.get(position));
            }
        } else {
            if (rssItems.get(position).getLink().contains("livemint.com")) {
                String description = rssItems.get(position).getDescription();
                // Drops everything up to and including the first '>', so text like '<img
                // ...>Story' becomes 'Story'; with no '>' indexOf gives -1 and the whole string
                // stays.
                description = description.substring(description.indexOf('>')+1);
                txtDesc.setText(description);
            } else
                txtDesc.setText(rssItems.get(position).getDescription().replaceAll("\n", ""));
        }


        return rowView;
    }

    /**
     * Builds a plain-text share of the title, the link and a fixed promotional note with a
     * download link, and lets the user pick the target app through a chooser.
     */
    private void shareItem(int position) {
        final String URl="https://download.example/app";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(MIME_TYPE_TEXT_PLAIN);
        share.putExtra(Intent.EXTRA_TEXT, rssItems.get(position).getTitle()+"\n"+rssItems.get(position).getLink()+".\nShared via Studynest app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\n"+URl);
        mContext.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Entering action mode only flips the flag and redraws, so every row rebinds with a checkbox.
     */
    public void startActionMode(){
        isActionMode=true;
        notifyDataSetChanged();

    }
    /**
     * Clears all selection state and the pending delete list before redrawing, so the next action
     * mode starts with nothing checked.
     */
    public void destroyActionMode(){
        isActionMode=false;
        mSelectedItems.clear();
        mIDsBeingDeleted.clear();
        mSelectedNum=0;
        notifyDataSetChanged();

    }


    /**
     * Called after a checkbox click and after a single removal; the adapter ignores the returned
     * count.
     */
    public interface OnSelectionChangeListener{
        int getSelectedCount();
    }

    /**
     * Walks positions from last to first, collecting the link of each checked row and recording
     * its position in mPositionArray in the same descending order. With rows 1 and 4 checked, it
     * returns the link of row 4, then the link of row 1.
     */
    public ArrayList<String> getSelectedLinks(){
        mPositionArray.clear();
        ArrayList<String> mSelectedItemIds = new ArrayList<>();
        for (int i =getCount()-1; i >=0; i--) {
            if (mSelectedItems.get(i)) {
                mSelectedItemIds.add(rssItems.get(i).getLink());
                mPositionArray.add(i);
            }
        }
        return mSelectedItemIds;
    }


    //at the time of selecting
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItems.put(position, value);
        else
            mSelectedItems.put(position, value);

        mSelectedNum = getcheckedItemsCount();
    }

    /**
     * Counts true entries across current positions only, so flags stored for positions at or
     * beyond getCount are not counted.
     */
    private int getcheckedItemsCount() {
        int count = 0;

        for (int ii = 0; ii < (getCount()); ii++) {
            boolean value=mSelectedItems.get(ii);
            if (value) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deletes the selected articles from the database by link, then removes them from the list in
     * the descending order getSelectedLinks produced. Removing row 4 before row 1 leaves index 1
     * still pointing at the right item.
     */
    public void removeAllSelectedItems(){
        mIDsBeingDeleted=getSelectedLinks();
        db.removeAllNewsArticle(mIDsBeingDeleted);
        for(int i=0;i<mPositionArray.size();i++){
            rssItems.remove(mPositionArray.get(i).intValue());
        }
        mIDsBeingDeleted.clear();
        mSelectedNum=0;
        notifyDataSetChanged();
    }
    /**
     * A single dialog instance is reused; its buttons are reassigned on each call, so the remove
     * action captures the position of the row just tapped.
     */
    private void showDeleteDialog(final int position) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlertDialog.Builder(mContext).create();

        }
        mDeleteDialog.setTitle("Are you sure you want to remove this?");
        mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getResources().getString(R.string.remove),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBookmark(position);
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
        // Button colours and message size are applied in the show listener because the dialog's
        // buttons and message view only exist once it is shown.
        mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));
                TextView text = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                text.setTextSize(18);
            }
        });
        mDeleteDialog.show();
    }
    /**
     * Deletes the database row before removing the item from the list, because the link is read
     * from the item about to be dropped.
     */
    private void removeBookmark(int position){

        db.deleteNewsArticle(rssItems.get(position).getLink());
        rssItems.remove(position);
        notifyDataSetChanged();

    }
    /**
     * Copies the item's fields into database columns; for the last domain in the logo chain, a
     * fixed label replaces the category.
     */
    private void bookmarkArticle(int position) {
        ContentValues bookmarkCV = new ContentValues();
        bookmarkCV.put("title", rssItems.get(position).getTitle());
        bookmarkCV.put("description",rssItems.get(position).getDescription());
        bookmarkCV.put("link",rssItems.get(position).getLink());
        bookmarkCV.put("date", rssItems.get(position).getPubDate());
        bookmarkCV.put("thumbnail", rssItems.get(position).getThumbnail());
        if(rssItems.get(position).getLink().contains("pib.nic.in"))
            bookmarkCV.put("category","Press Information Bureau");
        else
            bookmarkCV.put("category", rssItems.get(position).getCategory());
        long response = db.insertNewsArticle(bookmarkCV);

        // insert returns -1 when the row could not be added (e.g. already bookmarked).
        if (response != -1) {
            Toast.makeText(mContext, "Added to bookmark list", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Finds a page's image by fetching the article and reading its og:image meta tag, then saves
     * it onto the item and loads it into the row's ImageView.
     */
    private class DownloadImageTask extends AsyncTask<RssItem, Void, String> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;

        }

        protected String doInBackground(RssItem... item) {
            if (bmImage == null) {
                return null;
            }

            String ret = null;
            RssItem mRssItem = item[0];

            org.jsoup.nodes.Document doc = null;
            try {
                // Waits up to 10000 ms for the page; an I/O failure leaves doc null, and the task
                // returns null so no image is set.
                doc = Jsoup.connect(mRssItem.getLink()).timeout(10000).get();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (UncheckedIOException e) {
                e.printStackTrace();
            }

            if (doc == null) {
                Log.i("jdoe", "meta data is null  :  " + mRssItem.getLink());
                return ret;
            }

            Elements metaElems = doc.select("meta");
            for (Element metaElem : metaElems) {

                ret = metaElem.attr("content");
                String type = metaElem.attr("property");
                // The first meta tag whose property is og:image ends the search, and its content
                // becomes the result.
                if (type.equalsIgnoreCase("og:image")) {
                    ret = metaElem.attr("content");
                    break;
                }
            }
            // Storing the URL on the item lets later getView calls load it with Glide without
            // fetching the page again.
            mRssItem.setThumbnail(ret);
            return ret;
        }


        protected void onPostExecute(String result) {
            // Skips the load when the host activity is finishing or destroyed, because Glide
            // refuses to start a load for a destroyed activity.
            if(mContext instanceof RssFeedActivity){
                if(((RssFeedActivity)mContext).isFinishing() || ((RssFeedActivity)mContext).isDestroyed()){
                    return;
                }
            }
            if(mContext instanceof MainActivity){
                if(((MainActivity)mContext).isFinishing() || ((MainActivity)mContext).isDestroyed()){
                    return;
                }
            }
            if (result == null){
                return;
            }
            Glide.with(mContext).load(result).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(bmImage);

        }

    }

    /**
     * Downloads the URL's bytes and decodes them to a Bitmap in the background; any failure is
     * logged and yields a null bitmap, which then clears the ImageView.
     */
    private class DownloadImageTaskDirect extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTaskDirect(ImageView bmImage) {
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

    /**
     * Uses the same page-scraping scheme as DownloadImageTask but reads the meta tag named
     * description and writes it to the row's TextView.
     */
    private class DownloadDescription extends AsyncTask<RssItem, Void, String> {

        TextView descpTextView;

        public DownloadDescription(TextView textView) {
            this.descpTextView = textView;

        }

        @Override
        protected String doInBackground(RssItem... item) {
            // Cancellation is checked before the fetch and on each meta tag, so cancelAllTask can
            // stop the scan early; a cancelled task returns null, and AsyncTask then skips
            // onPostExecute.
            if (isCancelled()) {
                return null;
            }

            if (descpTextView == null) {
                return null;
            }

            String ret = null;
            RssItem mRssItem = item[0];

            org.jsoup.nodes.Document doc = null;
            try {
                doc = Jsoup.connect(mRssItem.getLink()).timeout(10000).get();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (UncheckedIOException e) {
                e.printStackTrace();
            }

            if (doc == null) {
                Log.i("jdoe", "doc meta data is null  :  " + mRssItem.getLink());
                return ret;
            }

            Elements metaElems = doc.select("meta");
            for (Element metaElem : metaElems) {
                if (isCancelled()) {
                    return null;
                }
                ret = metaElem.attr("content");
                String type = metaElem.attr("name");
                if (type.equalsIgnoreCase("description")) {
                    ret = metaElem.attr("content");
                    break;
                }
            }
            // Saving the text on the item means the next bind shows it without fetching again.
            mRssItem.setDescription(ret);
            return ret;
        }


        @Override
        protected void onPostExecute(String desString) {
            super.onPostExecute(desString);
            // A null result leaves the row's text as it was.
            if (desString != null)
                descpTextView.setText(desString);

        }

    }

    /**
     * Cancels every tracked task and interrupts those still running; tasks that already finished
     * are unaffected by the call.
     */
    public void cancelAllTask() {
        for (int i = 0; i < mDownloadDescriptionList.size(); i++) {
            mDownloadDescriptionList.get(i).cancel(true);
        }
        for (int i = 0; i < mDownloadImageTaskList.size(); i++) {
            mDownloadImageTaskList.get(i).cancel(true);
        }
    }


}
