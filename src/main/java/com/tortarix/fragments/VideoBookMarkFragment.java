/*
 * Shows bookmarked videos from two SQLite tables, videos and rajyavideos, each in its own
 * RecyclerView driven by an AllVideoListAdapter, under one header showing the combined count.
 * getAllvideos reads both tables, builds row maps, reverses them and installs fresh adapters. The
 * edit button enters a multi-select mode that both adapters join. Selection changes come back
 * through one shared listener that keeps the "N selected" text and the select-all checkbox in
 * step. Remove asks for confirmation, then deletes the selected items from both adapters. onPause
 * always leaves edit mode and flags a reload, which onResume performs.
 */
package com.tortarix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.AllVideoListAdapter;
import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.R;
import com.tortarix.RajyaSabhaVideoActivity;
import com.tortarix.VideoListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoBookMarkFragment extends Fragment{
	private RecyclerView videoListView;
    private RecyclerView rajyaSabhaVideoList;
	private RelativeLayout bookmarkHeader;
	private TextView bookmarkCount;
	private TextView bookmarkHeadertext;
	private View bookmarkBorder;
	
	private TextView noBookMarkHead;
	private TextView noTopicButton;
    private TextView noBookMarkHead1;
    private TextView noTopicButton1;
	
	private TextView editMode;
	private TextView removebutton;
	private TextView selectedItem;
	private TextView cancelButton;
	private TextView allText;
	private CheckBox selectAllCheckBox;
	/**
	 * Set by onPause so that onResume reloads both tables; the first resume skips the reload
	 * because onCreateView has already loaded them.
	 */
	private boolean isPausedCalled;
	/**
	 * One instance is shared by both adapters, so selection totals are always computed across the
	 * two lists together.
	 */
	private AllVideoListAdapter.OnSelectionChangeListener onSelectionChangeListener;
	
	/**
	 * Each row is a map with the keys videoId, title and thumbnail. After a load this field holds
	 * the reversed list handed to the adapter, not the one filled from the cursor.
	 */
	private ArrayList<HashMap<String,String>> videoList;
	private ArrayList<HashMap<String,String>> rajyaSabhaList;


	private com.tortarix.AllVideoListAdapter mAllVideoListAdapter;
    private com.tortarix.AllVideoListAdapter mRajyaSabhaVideoListAdapter;
	private SQLiteDatabase db;
	/**
	 * Set just before the selection listener ticks or unticks the checkbox itself, as opposed to a
	 * user tap.
	 */
	private boolean isFromOnProcess;
	private boolean isAllSelected;

	private boolean isActionMode = false;
	private AlertDialog mDeleteDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoList = new ArrayList<>();
        rajyaSabhaList = new ArrayList<>();

        // Built in onCreate, before any view exists, but it only touches views, so it must not be
        // called before onCreateView has bound them.
        onSelectionChangeListener = new AllVideoListAdapter.OnSelectionChangeListener() {
            @Override
            public int getSelectedCount() {

                // Adds mSelectedNum from whichever adapters exist. For example, 2 selected in one
                // list and 1 in the other gives "3 selected"; if the lists hold 3 items in total,
                // the checkbox is ticked.
                int selectedCount = 0;
                if(mRajyaSabhaVideoListAdapter != null)
                    selectedCount = selectedCount+mRajyaSabhaVideoListAdapter.mSelectedNum;
                if(mAllVideoListAdapter != null)
                    selectedCount = selectedCount+ mAllVideoListAdapter.mSelectedNum;

                selectedItem.setText(selectedCount + " selected");

                // Keeps the select-all box consistent with manual picks: selecting every row ticks
                // it, and deselecting any row clears it.
                if(selectedCount == getTotalCount())
                {
                    isAllSelected = true;
                    if(!selectAllCheckBox.isChecked())
                    {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(true);
                    }
                }
                else
                {
                    isAllSelected = false;
                    if(selectAllCheckBox.isChecked())
                    {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(false);
                    }
                }

                // Outside action mode the listener also refreshes the header count and shows the
                // empty-state views for a list that has become empty.
                if(mRajyaSabhaVideoListAdapter != null && !mRajyaSabhaVideoListAdapter.isActionMode) {
                    if (mRajyaSabhaVideoListAdapter.getItemCount() == 0) {
                        showNoRSVPVideoLayout();
                    }
                    bookmarkCount.setText("" + getTotalCount());
                }

                if(mAllVideoListAdapter != null && !mAllVideoListAdapter.isActionMode) {
                    if (mAllVideoListAdapter.getItemCount() == 0)
                        showNoVideoLayout();

                    bookmarkCount.setText("" + getTotalCount());
                }

                // The result is always 0; callers get the effect through the view updates above.
                return 0;
            }
        };
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView         = inflater.inflate(R.layout.video_bookmark_fragment_layout, container, false);
		videoListView         = (RecyclerView)rootView.findViewById(R.id.listView1);
        rajyaSabhaVideoList = (RecyclerView)rootView.findViewById(R.id.listView2);
		// Neither list takes part in nested scrolling.
		videoListView.setNestedScrollingEnabled(false);
        rajyaSabhaVideoList.setNestedScrollingEnabled(false);

		bookmarkHeader        = (RelativeLayout)rootView.findViewById(R.id.bookmark_header);
		bookmarkCount         = (TextView)rootView.findViewById(R.id.bookmark_count);
		bookmarkHeadertext    = (TextView)rootView.findViewById(R.id.bookmark_header_text);
		bookmarkBorder        = rootView.findViewById(R.id.bookmark_border);
		
		editMode              = (TextView)rootView.findViewById(R.id.edit_mode_button);
		selectedItem          = (TextView)rootView.findViewById(R.id.select_count);
		removebutton			= (TextView)rootView.findViewById(R.id.remove_button);
		cancelButton			= (TextView)rootView.findViewById(R.id.cancel_text);
		allText  			   = (TextView)rootView.findViewById(R.id.all_text);
		selectAllCheckBox     = (CheckBox)rootView.findViewById(R.id.select_all_checbox);
		
		//Layout
		noBookMarkHead        = (TextView)rootView.findViewById(R.id.no_bookmark_head);
		noTopicButton          = (TextView)rootView.findViewById(R.id.no_topic_button);

        noBookMarkHead1        = (TextView)rootView.findViewById(R.id.no_bookmark_head1);
        noTopicButton1          = (TextView)rootView.findViewById(R.id.no_topic_button1);

		// The empty-state button for the first list opens VideoListActivity; the second one,
		// below, opens RajyaSabhaVideoActivity.
		noTopicButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent videoActivityIntent = new Intent();
                videoActivityIntent.setClass(getActivity(), VideoListActivity.class);
                getActivity().startActivity(videoActivityIntent);
			}
		});

        noTopicButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent videoActivityIntent = new Intent();
                videoActivityIntent.setClass(getActivity(), RajyaSabhaVideoActivity.class);
                getActivity().startActivity(videoActivityIntent);
            }
        });
        // Runs only after every view field is bound, because loading sets text, colours and
        // visibility on them.
        getAllvideos();

        editMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionMode();
            }
        });

        removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built once and reused. Its message and buttons are reset on every
                // tap so that they match the current selection.
                if(mDeleteDialog == null) {
                    AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
                    mDeleteDialog = mAlertDialogBuilder.create();
                }

                int selectedCount = 0;
                if (mRajyaSabhaVideoListAdapter != null)
                    selectedCount = selectedCount + mRajyaSabhaVideoListAdapter.mSelectedNum;
                if (mAllVideoListAdapter != null)
                    selectedCount = selectedCount + mAllVideoListAdapter.mSelectedNum;

                // With nothing selected, a toast is shown and no dialog appears.
                if (selectedCount == 0) {
                    Toast.makeText(getActivity(), "Please select one or more items", Toast.LENGTH_SHORT).show();
                    return;
                }

                String message = "";
                // Chooses singular or plural, e.g. 1 gives "1 video will be removed" and 3 gives
                // "3 videos will be removed".
                if (selectedCount == 1)
                    message = String.valueOf(selectedCount) + " video will be removed";
                else
                    message = String.valueOf(selectedCount) + " videos will be removed";
                mDeleteDialog.setMessage(message);

                mDeleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the selection from both lists. Leaving edit mode afterwards
                        // recounts the header from the adapters' remaining items.
                        if (mAllVideoListAdapter != null) {
                            mAllVideoListAdapter.removeAllSelectedItems();
                        }
                        if (mRajyaSabhaVideoListAdapter != null) {
                            mRajyaSabhaVideoListAdapter.removeAllSelectedItems();
                        }
                        destroyActionMode();
                    }
                });

                mDeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling also leaves edit mode, so the current selection is dropped
                        // rather than kept for another attempt.
                        destroyActionMode();
                    }
                });

                mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Styling happens on show because the dialog's buttons and message view
                        // only exist once it is displayed.
                        mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red_color_shade));
                        mDeleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grey_color));
                        TextView messageText = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                        messageText.setTextSize(18);
                    }
                });
                mDeleteDialog.show();
            }
        });

		// Handled as a click, not a checked-change, so the listener's own setChecked calls do not
		// re-trigger a select-all or clear-all.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked())
				{
					// The text is set here directly, from the total item count, rather than
					// waiting for the adapters to report back.
					selectedItem.setText(getTotalCount()+ " selected");
					isAllSelected = true;
					if(mAllVideoListAdapter != null)
						mAllVideoListAdapter.setAllSelected(true);
                    if(mRajyaSabhaVideoListAdapter != null)
                        mRajyaSabhaVideoListAdapter.setAllSelected(true);

				}
				else
				{
					selectedItem.setText("0 selected");
					isAllSelected = false;
					if(mAllVideoListAdapter != null)
						mAllVideoListAdapter.setAllSelected(false);
                    if(mRajyaSabhaVideoListAdapter != null)
                        mRajyaSabhaVideoListAdapter.setAllSelected(false);
				}
			}
		});

        cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    destroyActionMode();
                }
            });
		
		return rootView;
	}

	/**
	 * Sums the item counts of the adapters that exist; it is 0 when neither adapter has been
	 * created yet.
	 */
	public int getTotalCount()
	{
		int totalCount = 0;

        if(mRajyaSabhaVideoListAdapter != null)
            totalCount = totalCount+mRajyaSabhaVideoListAdapter.getItemCount();

        if(mAllVideoListAdapter != null)
            totalCount = totalCount+mAllVideoListAdapter.getItemCount();

		return totalCount;
	}

	/**
	 * Does nothing when there is nothing to select, so edit mode never opens over empty lists.
	 */
	private void startActionMode() {

		if(mAllVideoListAdapter == null && mRajyaSabhaVideoListAdapter == null)
			return;

		if(getTotalCount() == 0)
			return;

		// Hides the count and title and shows the selection controls in their place;
		// destroyActionMode reverses exactly this set of views.
		isActionMode = true;
		editMode.setVisibility(View.GONE);
		bookmarkCount.setVisibility(View.GONE);
		bookmarkHeadertext.setVisibility(View.GONE);

		selectedItem.setVisibility(View.VISIBLE);
		removebutton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		allText.setVisibility(View.VISIBLE);
		selectAllCheckBox.setVisibility(View.VISIBLE);
		if(mAllVideoListAdapter != null) {
            mAllVideoListAdapter.startActionMode();
        }

        if(mRajyaSabhaVideoListAdapter != null) {
            mRajyaSabhaVideoListAdapter.startActionMode();
        }
	}

	/**
	 * Also used after a removal, so it recomputes the header count from what the adapters still
	 * hold instead of trusting the loaded count.
	 */
	private void destroyActionMode()
	{
		if(mAllVideoListAdapter == null && mRajyaSabhaVideoListAdapter == null) {
            return;
        }
		isAllSelected = false;
		// setChecked does not fire the click listener, so the adapters' selections are not touched
		// by this reset.
		selectAllCheckBox.setChecked(false);
		isActionMode = false;
		editMode.setVisibility(View.VISIBLE);

		bookmarkCount.setVisibility(View.VISIBLE);
		bookmarkHeadertext.setVisibility(View.VISIBLE);
		selectedItem.setText("0 selected");
		selectedItem.setVisibility(View.GONE);
		removebutton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		allText.setVisibility(View.GONE);
		selectAllCheckBox.setVisibility(View.GONE);

        int remainingCount = 0;

        if(mRajyaSabhaVideoListAdapter != null)
            remainingCount = remainingCount+mRajyaSabhaVideoListAdapter.getItemCount();

        if(mAllVideoListAdapter != null)
            remainingCount = remainingCount+ mAllVideoListAdapter.getItemCount();
        // For example, 6 items with 2 removed shows "4".
        bookmarkCount.setText("" + remainingCount);

		if(mAllVideoListAdapter != null) {
            mAllVideoListAdapter.destroyActionMode();
            if (mAllVideoListAdapter.getItemCount() == 0)
                showNoVideoLayout();
        }

        if(mRajyaSabhaVideoListAdapter != null) {
            mRajyaSabhaVideoListAdapter.destroyActionMode();
            mRajyaSabhaVideoListAdapter.destroyActionMode();
            if (mRajyaSabhaVideoListAdapter.getItemCount() == 0)
                showNoRSVPVideoLayout();
        }

        // With nothing left to edit, the edit button is greyed out; getAllvideos restores its
        // active colour once either table has rows again.
        if(getTotalCount() == 0)
        {
            editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        }
	}
	
	/**
	 * Empty-state views are only shown here; getAllvideos hides them again when its table returns
	 * rows.
	 */
	private void showNoRSVPVideoLayout() {

			noBookMarkHead1.setVisibility(View.VISIBLE);
			noTopicButton1.setVisibility(View.VISIBLE);
	}
		
	private void showNoVideoLayout(){
		noBookMarkHead.setVisibility(View.VISIBLE);
		noTopicButton.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Reloads before super.onResume so the lists reflect bookmarks changed while the fragment was
	 * paused.
	 */
	@Override
	public void onResume() {
		if(isPausedCalled)
		{
			isPausedCalled = false;
			getAllvideos();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		isPausedCalled = true;
		// Edit mode is ended before pausing so the screen does not resume showing selection
		// controls over adapters that onResume is about to rebuild.
		if(isActionMode)
			destroyActionMode();
		
		super.onPause();
	}

	 /**
	  * Reads every row of both tables through a new helper and a writable handle, and closes the
	  * handle at the end. When a table has rows, a new adapter and layout manager are created for
	  * its list. When it has none but an adapter exists, that adapter is refreshed and the
	  * empty-state views are shown.
	  */
	 private void getAllvideos()
	  {
	    		TortaRixDatabaseHelper mDbHelper  = new TortaRixDatabaseHelper(getActivity());
	            db = mDbHelper.getWritableDatabase();
	         
	            String query = "SELECT  * FROM videos";
	    		Cursor cursor = db.rawQuery(query, null);

                videoList.clear();
    		// Captured before the second query so that the header can show the sum of both tables,
    		// e.g. 4 videos rows plus 2 rajyavideos rows gives "6".
    		int count = cursor.getCount();
	    		if(cursor.getCount() > 0)
	    		{
	    			if(cursor.moveToFirst())
	    			{
	    				// Rows exist, so the empty-state views for this list are hidden and the
	    				// edit button takes its active colour.
	    				noBookMarkHead.setVisibility(View.GONE);
					noTopicButton.setVisibility(View.GONE);
					editMode.setTextColor(getActivity().getResources().getColor(R.color.actionBarTitle_color));
	    				do
	    				{	
	    					HashMap<String,String> videoHash = new HashMap<String, String>();
	    					// Column _id becomes the videoId key here, while the second table
	    					// supplies it from rajya_id, so both adapters read the same keys.
	    					videoHash.put("videoId", cursor.getString(cursor.getColumnIndex("_id")));
	    					videoHash.put("title", cursor.getString(cursor.getColumnIndex("title")));
	    					videoHash.put("thumbnail", cursor.getString(cursor.getColumnIndex("thumbnail")));
	    					videoList.add(videoHash);
	    					
	    				}while(cursor.moveToNext());
	    				
	    				// The adapter receives the rows in reverse of the query's order: the last
	    				// row returned is listed first.
	    				videoList = reverseHashmapList(videoList);

	    				// A fresh adapter is made on every load with rows, so selection state from
	    				// an earlier adapter does not carry over.
	    				mAllVideoListAdapter = new AllVideoListAdapter(videoList, getActivity());

                        mAllVideoListAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
	                    LinearLayoutManager videoListManager = new LinearLayoutManager(getActivity(),
                                LinearLayoutManager.VERTICAL, false);
                        videoListView.setLayoutManager(videoListManager);
                        videoListView.setItemAnimator(new DefaultItemAnimator());
                        videoListView.setHorizontalScrollBarEnabled(false);
	    				videoListView.setAdapter(mAllVideoListAdapter);
	    			}
	    		}
	    		else if(mAllVideoListAdapter != null)
	    		{
	    			// The list shown before was the one just cleared.
	    			mAllVideoListAdapter.notifyDataSetChanged();
	    			showNoVideoLayout();
	    		}
	    		cursor.close();


        //All Rajya ShAbha VIDEO


           query = "SELECT  * FROM rajyavideos";

            Cursor rajyaSabhaCursor = db.rawQuery(query, null);
            count = count + rajyaSabhaCursor.getCount();
            rajyaSabhaList.clear();
            // The header and border are shown on every load, even when both tables are empty and
            // the count is "0".
            bookmarkHeader.setVisibility(View.VISIBLE);
            bookmarkCount.setText(""+ count);
            bookmarkBorder.setVisibility(View.VISIBLE);

                // The same steps as for the first table, applied to rajyavideos with its own list,
                // adapter and empty-state views.
                if(rajyaSabhaCursor.getCount() > 0)
                {
                    if(rajyaSabhaCursor.moveToFirst())
                    {
                        noBookMarkHead1.setVisibility(View.GONE);
                        noTopicButton1.setVisibility(View.GONE);
                        do
                        {
                            HashMap<String,String> videoHash = new HashMap<String, String>();
                            videoHash.put("videoId", rajyaSabhaCursor.getString(rajyaSabhaCursor.getColumnIndex("rajya_id")));
                            videoHash.put("title", rajyaSabhaCursor.getString(rajyaSabhaCursor.getColumnIndex("title")));
                            videoHash.put("thumbnail", rajyaSabhaCursor.getString(rajyaSabhaCursor.getColumnIndex("thumbnail")));
                            rajyaSabhaList.add(videoHash);

                        }while(rajyaSabhaCursor.moveToNext());

                        rajyaSabhaList = reverseHashmapList(rajyaSabhaList);

                        mRajyaSabhaVideoListAdapter = new AllVideoListAdapter(rajyaSabhaList, getActivity());

                        mRajyaSabhaVideoListAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
                        LinearLayoutManager videoListManager = new LinearLayoutManager(getActivity(),
                                LinearLayoutManager.VERTICAL, false);
                        rajyaSabhaVideoList.setLayoutManager(videoListManager);
                        rajyaSabhaVideoList.setItemAnimator(new DefaultItemAnimator());
                        rajyaSabhaVideoList.setHorizontalScrollBarEnabled(false);
                        rajyaSabhaVideoList.setAdapter(mRajyaSabhaVideoListAdapter);
                        editMode.setTextColor(getActivity().getResources().getColor(R.color.actionBarTitle_color));
                    }
                }
                else if(mRajyaSabhaVideoListAdapter != null)
                {
                    mRajyaSabhaVideoListAdapter.notifyDataSetChanged();
                    showNoRSVPVideoLayout();
                }
            rajyaSabhaCursor.close();
            // Closed only after both cursors are closed, since both were read through this one
            // handle.
            db.close();
	  }

	/**
	 * Builds a new list holding the same map objects in opposite order, e.g. [a, b, c] becomes [c,
	 * b, a]; an empty input gives an empty list.
	 */
	private ArrayList<HashMap<String,String>> reverseHashmapList(ArrayList<HashMap<String,String>> inputList){

        ArrayList<HashMap<String,String>> reversedList = new ArrayList<HashMap<String, String>>();

        for (int i=inputList.size()-1;i>=0;i--)
            reversedList.add(inputList.get(i));

        return reversedList;
    }
}
