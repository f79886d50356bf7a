/*
 * Lists downloaded radio audio saved in the local air_table table and lets the user delete items
 * in a selection mode. getAudioList reads every row into RssItem objects, reverses their order and
 * builds a fresh AllIndiaRadioAdapter, updating the header count and empty-state views; it runs
 * when the view is created and again on each resume that follows a pause. The edit button swaps
 * the header into selection controls and puts the adapter into action mode, while the selection
 * listener keeps the count label and select-all box in step. Remove confirms through a reused
 * dialog before the adapter deletes the selected items, and pausing leaves selection mode.
 */
package com.tortarix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.AllIndiaRadioActivity;
import com.tortarix.AllIndiaRadioAdapter;
import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.R;
import com.tortarix.RssParser.RssItem;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AirDownloadFragment extends Fragment  {

    /**
     * Backing list for the adapter; after a load with rows it holds the reversed view returned by
     * Lists.reverse rather than the plain ArrayList.
     */
    private List<RssItem> mFeedModelList;
    private AllIndiaRadioAdapter mAllIndiaRadioAdapter;
    private ListView newsListView;
    private ArrayList<String> listItem;
    private SQLiteDatabase db;
    private RelativeLayout bookmarkHeader;
    private TextView bookmarkCount;
    private TextView noTopicButton;
    private TextView bookmarkHeadertext;
    private TextView noBookMarkHead;
    private TextView noBookmarkText;
    private View bookmarkBorder;
    private ListView audioList;
    private TextView editMode;
    private TextView selectedItem;
    private TextView removebutton;
    private TextView cancelButton;
    private CheckBox selectAllCheckBox;
    private TextView allText;
    /**
     * Tracks whether the header is showing selection controls; onPause reads it to leave that
     * mode.
     */
    private boolean isActionMode = false;
    /**
     * Set in onPause so onResume reloads only after a pause, not on the first resume, since
     * onCreateView has already loaded the list then.
     */
    private boolean isPausedCalled;
    /**
     * Built lazily on the first remove tap and then reused; its message and buttons are set again
     * before each show.
     */
    private AlertDialog mDeleteDialog;
    /**
     * Raised just before each change to the select-all box made from code.
     */
    private boolean isFromOnProcess;
    private boolean isAllSelected;
    /**
     * Created once in onCreate and attached to every new adapter built in getAudioList.
     */
    private AllIndiaRadioAdapter.OnSelectionChangeListener onSelectionChangeListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFeedModelList = new ArrayList<>();
        // Registered on each adapter as its selection callback; it redraws the selected count and
        // syncs the select-all box, and always returns 0.
        onSelectionChangeListener  =new AllIndiaRadioAdapter.OnSelectionChangeListener() {
            @Override
            public int getSelectedCount() {
                selectedItem.setText(mAllIndiaRadioAdapter.mSelectedNum + " selected");
                // With every item selected the box is ticked, otherwise cleared; setChecked does
                // not fire the box's OnClickListener, so these updates never call setAllSelected.
                // An empty adapter also takes this branch, since 0 equals 0.
                if (mAllIndiaRadioAdapter.mSelectedNum == mAllIndiaRadioAdapter.getCount()) {
                    isAllSelected = true;
                    if (!selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(true);
                    }
                } else {
                    isAllSelected = false;
                    if (selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(false);
                    }
                }
                // Outside action mode, the header count is refreshed from the adapter, and the
                // empty-state views are shown when no item is left.
                if (!mAllIndiaRadioAdapter.isActionMode){
                    if(mAllIndiaRadioAdapter.getCount()==0)
                        showNoItemLayout();
                    bookmarkCount.setText("" + mAllIndiaRadioAdapter.getCount());
                }
                return 0;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.air_download_fragment, container, false);
        newsListView = (ListView) rootView.findViewById(R.id.daily_news_list);
        bookmarkHeader = (RelativeLayout) rootView.findViewById(R.id.bookmark_header);
        bookmarkCount = (TextView) rootView.findViewById(R.id.bookmark_count);
        bookmarkHeadertext = (TextView) rootView.findViewById(R.id.bookmark_header_text);
        bookmarkBorder = rootView.findViewById(R.id.bookmark_border);
        editMode = (TextView) rootView.findViewById(R.id.edit_mode_button);
        selectedItem = (TextView) rootView.findViewById(R.id.select_count);
        removebutton = (TextView) rootView.findViewById(R.id.remove_button);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_text);
        allText = (TextView) rootView.findViewById(R.id.all_text);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.select_all_checbox);
        noBookMarkHead = (TextView) rootView.findViewById(R.id.no_bookmark_head);
        noBookmarkText = (TextView) rootView.findViewById(R.id.no_bookmark_text);
        noTopicButton = (TextView) rootView.findViewById(R.id.no_topic_button);

        // The empty-state button opens AllIndiaRadioActivity.
        noTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), AllIndiaRadioActivity.class);
                getActivity().startActivity(intent);
            }
        });

        editMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActionMode ignores the tap when there is nothing to select.
                startActionMode();
            }
        });

        removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once here and kept for later taps.
                if(mDeleteDialog == null) {
                    final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
                    mDeleteDialog = deleteDialogBuilder.create();
                }
                // With nothing selected only a toast is shown and no dialog opens.
                if (mAllIndiaRadioAdapter.mSelectedNum == 0) {
                    Toast.makeText(getActivity(), "Please select one or more items", Toast.LENGTH_SHORT).show();
                } else {

                    String dialogMessage;
                    if (mAllIndiaRadioAdapter.mSelectedNum == 1)
                        dialogMessage = mAllIndiaRadioAdapter.mSelectedNum + " audio will be deleted";
                    else
                        dialogMessage = mAllIndiaRadioAdapter.mSelectedNum + " audio will be deleted";
                    mDeleteDialog.setMessage(dialogMessage);
                    // Confirming deletes through the adapter and then leaves action mode, which
                    // also refreshes the count and the empty-state views.
                    mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    mAllIndiaRadioAdapter.removeAllSelectedItems();
                                    destroyActionMode();
                                }
                            });
                    // Cancelling in the dialog also leaves action mode rather than returning to
                    // the selection.
                    mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    destroyActionMode();
                                }
                            });
                    // An AlertDialog's buttons and message view exist only once it is shown, so
                    // their styling is applied in onShow.
                    mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red_color_shade));
                            mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grey_color));
                            TextView textView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                            textView.setTextSize(18);

                        }
                    });
                    mDeleteDialog.show();
                }

            }
        });

        // Leaves action mode without deleting anything.
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                destroyActionMode();
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state, since the click has toggled the box
                // before this runs.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    // The label is set from the full count before the adapter marks every item.
                    selectedItem.setText(mAllIndiaRadioAdapter.getCount() + " selected");
                    isAllSelected = true;
                    mAllIndiaRadioAdapter.setAllSelected(true);
                } else {
                    selectedItem.setText("0 selected");
                    isAllSelected = false;
                    mAllIndiaRadioAdapter.setAllSelected(false);
                }
            }
        });
        // First load of the list; later reloads come from onResume.
        getAudioList();
        return rootView;
    }

    @Override
    public void onResume() {
        // Rereads the table so the list matches the database after the fragment was paused.
        if(isPausedCalled) {
            isPausedCalled = false;
            getAudioList();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        isPausedCalled = true;
        // Leaves selection mode so the screen comes back in normal mode with a freshly loaded
        // adapter.
        if(isActionMode)
            destroyActionMode();
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAllIndiaRadioAdapter is set only once getAudioList has run from onCreateView.
        if(mAllIndiaRadioAdapter!=null)
        mAllIndiaRadioAdapter.removeAllCallBacks();

    }

    private void getAudioList() {

        // Opens a new helper and writable database on each load; cursor and database are both
        // closed before the adapter is built, because the rows are copied into RssItems first.
        TortaRixDatabaseHelper helper = new TortaRixDatabaseHelper(getActivity());
        db = helper.getWritableDatabase();
        String query = "SELECT  * FROM air_table";
        Cursor cursor = db.rawQuery(query, null);

        bookmarkHeader.setVisibility(View.VISIBLE);
        // The header count comes straight from the cursor's row count.
        bookmarkCount.setText("" + cursor.getCount());
        bookmarkBorder.setVisibility(View.VISIBLE);
        // Drops the previous load; when the list is a reversed view, clearing it empties its
        // backing list as well.
        mFeedModelList.clear();
        // moveToFirst positions on the first row, and the do-while then reads each row exactly
        // once.
        if(cursor.getCount()>0 && cursor.moveToFirst()){
            noBookmarkText.setVisibility(View.GONE);
            noBookMarkHead.setVisibility(View.GONE);
            noTopicButton.setVisibility(View.GONE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.actionBarTitle_color));
            do{
                String airTitle = cursor.getString(cursor.getColumnIndex("air_title"));
                String airDescription = cursor.getString(cursor.getColumnIndex("air_descp"));
                String airFilePath = cursor.getString(cursor.getColumnIndex("air_filepath"));
                String airChannel = cursor.getString(cursor.getColumnIndex("air_link"));
                airFilePath = "file://" + airFilePath;
                RssItem rssItem = new RssItem(airTitle, airFilePath, airDescription, airChannel);
                mFeedModelList.add(rssItem);
            }while (cursor.moveToNext());
            // Reverses the cursor's order, so rows read as A, B, C are shown as C, B, A; the
            // result is a Guava view over the filled list.
            mFeedModelList = Lists.reverse(mFeedModelList);
        }
        else{
            noBookmarkText.setVisibility(View.VISIBLE);
            noBookMarkHead.setVisibility(View.VISIBLE);
            noTopicButton.setVisibility(View.VISIBLE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        }
        cursor.close();
        db.close();
        // A new adapter replaces any earlier one on each load, so the list view is rebound to the
        // freshly read items.
        mAllIndiaRadioAdapter = new AllIndiaRadioAdapter(getActivity(), -1, mFeedModelList);
        mAllIndiaRadioAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
        newsListView.setAdapter(mAllIndiaRadioAdapter);

    }

    /**
     * Method to enter the action mode
     */
    private void startActionMode() {
        // Edit mode is refused with no adapter or no items, so the remove flow never starts on an
        // empty list.
        if (mAllIndiaRadioAdapter == null ||mAllIndiaRadioAdapter.getCount() == 0)
            return;

        isActionMode = true;

        editMode.setVisibility(View.GONE);
        bookmarkCount.setVisibility(View.GONE);
        bookmarkHeadertext.setVisibility(View.GONE);

        selectedItem.setVisibility(View.VISIBLE);
        removebutton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        allText.setVisibility(View.VISIBLE);
        selectAllCheckBox.setVisibility(View.VISIBLE);

        // The adapter's own action mode is switched on after the header views have been swapped.
        mAllIndiaRadioAdapter.startActionMode();

    }

    /**
     * Method to destroy the action mode and reset the relevant view's base property
     */
    private void destroyActionMode() {
        // Resets the flags and the select-all box first; setChecked here does not run the box's
        // click handler, so setAllSelected(false) is not called from this path.
        isActionMode = false;
        isAllSelected = false;
        selectAllCheckBox.setChecked(false);

        editMode.setVisibility(View.VISIBLE);
        bookmarkCount.setVisibility(View.VISIBLE);
        bookmarkHeadertext.setVisibility(View.VISIBLE);

        selectedItem.setText("0 selected");
        selectedItem.setVisibility(View.GONE);
        removebutton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        allText.setVisibility(View.GONE);
        selectAllCheckBox.setVisibility(View.GONE);
        // The count is read again after the adapter leaves action mode, so a delete made just
        // before shows up and an emptied list gets the empty-state views.
        mAllIndiaRadioAdapter.destroyActionMode();
        bookmarkCount.setText(""+mAllIndiaRadioAdapter.getCount());
        if(mAllIndiaRadioAdapter.getCount()==0)
            showNoItemLayout();
    }

    /**
     * Only shows the empty-state views; getAudioList is what hides them again once rows are found.
     */
    private void showNoItemLayout() {
        noBookmarkText.setVisibility(View.VISIBLE);
        noBookMarkHead.setVisibility(View.VISIBLE);
        noTopicButton.setVisibility(View.VISIBLE);
        editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
    }

    /**
     * Adapter over a list of strings that keeps the passed list itself rather than a copy.
     */
    public class AudioAdapter extends BaseAdapter {
        List<String> listItem;
        Context context;
        LayoutInflater inflater;

        public AudioAdapter(Context context, List<String> listItem) {
            this.listItem = listItem;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public String getItem(int i) {
            return listItem.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Rows are inflated once and then recycled; the holder looks up the title and name
            // views when a row is first built, and no item data is written into them here.
            if (view == null) {
                view = inflater.inflate(R.layout.rss_feed_list_item, parent, false);
                AirDownloadFragment.AudioAdapter.MyViewHolder holder = new AirDownloadFragment.AudioAdapter.MyViewHolder(view);
                view.setTag(holder);

            } else {
                AirDownloadFragment.AudioAdapter.MyViewHolder holder = (AirDownloadFragment.AudioAdapter.MyViewHolder) view.getTag();
            }
            return view;
        }

        private class MyViewHolder {
            TextView channelID, tvTitle;

            public MyViewHolder(View item) {
                tvTitle = (TextView) item.findViewById(R.id.editor_title);
                channelID = (TextView) item.findViewById(R.id.editorial_name);
            }
        }
    }
}
