/*
 * Shows the rows of the local topics table as a list and lets the user select and remove them.
 * onCreate builds the selection listener first. onCreateView then binds the views and loads the
 * rows through getAllTopics, which creates the adapter and hands it that listener. The edit button
 * enters a selection mode that swaps the header's count for a selected count, remove, cancel and
 * select-all controls, and destroyActionMode swaps them back and refreshes the count. Leaving the
 * screen ends selection mode, and coming back after a pause reloads the table.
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

import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.R;
import com.tortarix.TopicActivity;
import com.tortarix.Topics;
import com.tortarix.VideoLectureDataAdapter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class TopicBookmarkFragment extends Fragment {

    private TextView loadingText;
    private RecyclerView videoLectureListView;
    private TextView bookmarkCount;
    private TextView bookmarkHeadertext;
    private View bookmarkBorder;
    private TextView editMode;
    private TextView selectedItem;
    private TextView removebutton;
    private TextView cancelButton;
    private TextView allText;
    private CheckBox selectAllCheckBox;
    private TextView noBookmarkText;
    private TextView noBookMarkHead;
    private TextView noTopicButton;
    private boolean isAllSelected;
    private boolean isFromOnProcess;
    /**
     * Null until a load finds at least one row; startActionMode and destroyActionMode return early
     * while it is null.
     */
    VideoLectureDataAdapter mVideoLectureDataAdapter;
    /**
     * Set by onPause and cleared by onResume, so only a return after a pause reloads; the first
     * resume follows onCreateView's own load.
     */
    private boolean isPausedCalled;
    /**
     * Created on the first remove click and reused afterwards, with its message and buttons set
     * again on each click.
     */
    private AlertDialog mDeleteDialog;
    private RelativeLayout bookmarkHeader;
    private SQLiteDatabase db;
    /**
     * After a load this refers to the same list object that was passed to the adapter, so clearing
     * it in the next load acts on that object.
     */
    List<Topics> topicsList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicsList = new ArrayList<Topics>();

        // Retaining the instance keeps the adapter, list and listener across a configuration
        // change, while onCreateView runs again and rebinds every view field.
        setRetainInstance(true);
        // Created here, before onCreateView's load, so the adapter is never handed a null
        // listener. It reads the view fields when called, so after a rebuild it updates the
        // current views.
        onSelectionChangeListener = new VideoLectureDataAdapter.OnSelectionChangeListener() {
            @Override
            public int getSelectedCount() {
                selectedItem.setText(mVideoLectureDataAdapter.mSelectedNum + " selected");
                // Keeps the select-all box in step: with 5 items, selecting the fifth gives 5 == 5
                // and checks it, and unselecting one gives 4 and unchecks it. setChecked does not
                // fire the box's click listener, so this does not call setAllSelected back.
                if(mVideoLectureDataAdapter.mSelectedNum == mVideoLectureDataAdapter.getItemCount()){
                    isAllSelected = true;
                    if (!selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(true);
                    }
                }else{
                    isAllSelected = false;
                    if(selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(false);
                    }
                }
                // Outside selection mode the header count is refreshed from the adapter, and the
                // empty layout is shown once it reaches zero.
                if(!mVideoLectureDataAdapter.isActionMode){
                    if(mVideoLectureDataAdapter.getItemCount()==0){
                        showNoItemLayout();
                    }
                    bookmarkCount.setText(mVideoLectureDataAdapter.getItemCount()+"");
                }

                return 0;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_topic_fragment, container, false);
        videoLectureListView = (RecyclerView) root.findViewById(R.id.video_lecture_list);
        loadingText = (TextView)root.findViewById(R.id.loading_text);
        bookmarkHeader = (RelativeLayout) root.findViewById(R.id.bookmark_header);
        bookmarkCount = (TextView)root.findViewById(R.id.bookmark_count);
        bookmarkHeadertext = (TextView)root.findViewById(R.id.bookmark_header_text);
        bookmarkBorder = root.findViewById(R.id.bookmark_border);
        editMode = (TextView)root.findViewById(R.id.edit_mode_button);
        selectedItem = (TextView)root.findViewById(R.id.select_count);
        removebutton = (TextView)root.findViewById(R.id.remove_button);
        cancelButton = (TextView)root.findViewById(R.id.cancel_text);
        allText = (TextView)root.findViewById(R.id.all_text);
        selectAllCheckBox = (CheckBox)root.findViewById(R.id.select_all_checbox);
        noBookMarkHead = (TextView)root.findViewById(R.id.no_bookmark_head);
        noBookmarkText = (TextView)root.findViewById(R.id.no_bookmark_text);
        noTopicButton = (TextView)root.findViewById(R.id.no_topic_button);
        // A retained instance outlives its activity, so the remove dialog is built again for the
        // current one.
        mDeleteDialog = null;

        // Loads only after every view field is bound, since getAllTopics writes to the header and
        // empty-state views.
        getAllTopics();

        noTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TopicActivity.class);
                getActivity().startActivity(intent);
            }
        });

        editMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionMode();
            }
        });

        removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteDialog==null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    mDeleteDialog = builder.create();
                }
                // With nothing selected a toast is shown instead of the dialog, so the dialog
                // never asks to remove zero topics.
                if(mVideoLectureDataAdapter.mSelectedNum==0){
                    Toast.makeText(getActivity(),"Please select one or more items",Toast.LENGTH_SHORT).show();
                    return;
                }
                String message;
                // Wording follows the count: 1 gives "1 topic will be removed", 3 gives "3 topics
                // will be removed".
                if(mVideoLectureDataAdapter.mSelectedNum ==1){
                    message = mVideoLectureDataAdapter.mSelectedNum+" topic will be removed";
                }else{
                    message = mVideoLectureDataAdapter.mSelectedNum+" topics will be removed";
                }

                mDeleteDialog.setMessage(message);
                mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal runs before destroyActionMode so that the header count it
                        // writes, and its zero check, see the list after removal.
                        mVideoLectureDataAdapter.removeSelectedItems();
                        destroyActionMode();
                    }
                });
                mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog also leaves selection mode, not just the dialog.
                        destroyActionMode();
                    }
                });
                mDeleteDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Dialog buttons exist only once the dialog is shown, so they are styled
                        // here.
                        mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red_color_shade));
                        mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grey_color));
                        TextView messageTextView = (TextView)mDeleteDialog.findViewById(android.R.id.message);
                        messageTextView.setTextSize(18);
                    }
                });
                mDeleteDialog.show();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyActionMode();
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so isChecked gives the new
                // state, which is pushed to every item through setAllSelected.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    selectedItem.setText(mVideoLectureDataAdapter.getItemCount()+" selected");
                    isAllSelected = true;
                    mVideoLectureDataAdapter.setAllSelected(true);
                } else {
                    selectedItem.setText("0 selected");
                    isAllSelected = false;
                    mVideoLectureDataAdapter.setAllSelected(false);
                }
            }
        });
        return root;
    }

    private void startActionMode(){
        // With no adapter or an empty one there is nothing to select, so the edit button does
        // nothing, matching the grey colour showNoItemLayout gives it.
        if(mVideoLectureDataAdapter== null || mVideoLectureDataAdapter.getItemCount() ==0){
            return;
        }
        // Hides the header's count and edit button and shows the selection controls;
        // destroyActionMode reverses each of these.
        editMode.setVisibility(View.GONE);
        bookmarkCount.setVisibility(View.GONE);
        bookmarkHeadertext.setVisibility(View.GONE);
        selectedItem.setVisibility(View.VISIBLE);
        removebutton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        allText.setVisibility(View.VISIBLE);
        selectAllCheckBox.setVisibility(View.VISIBLE);
        mVideoLectureDataAdapter.startActionMode();
    }

    private void destroyActionMode(){
        // No adapter exists when every load so far found an empty table, and onPause calls this
        // regardless, so the early return skips all view changes then.
        if(mVideoLectureDataAdapter==null){
            return;
        }
        isAllSelected = false;
        // Unchecking before hiding means the box starts clear the next time selection mode begins.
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
        mVideoLectureDataAdapter.destroyActionMode();
        // The count is read after the adapter leaves selection mode, so it reflects any removal
        // just made.
        bookmarkCount.setText(mVideoLectureDataAdapter.getItemCount()+"");
        if(mVideoLectureDataAdapter.getItemCount()==0){
            showNoItemLayout();
        }
    }

    private void showNoItemLayout(){
        noBookmarkText.setVisibility(View.VISIBLE);
        noBookMarkHead.setVisibility(View.VISIBLE);
        noTopicButton.setVisibility(View.VISIBLE);
        // Greys the edit button; startActionMode already ignores it while the list is empty.
        editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
    }



    @Override
    public void onResume() {
        if(isPausedCalled){
            isPausedCalled = false;
            // Reloads the table so the list matches it on return, for example after the
            // empty-state button has opened TopicActivity.
            getAllTopics();
        }

        super.onResume();
    }


    @Override
    public void onPause() {
        isPausedCalled = true;
        // Leaving the screen drops any selection in progress, so a return shows the normal header.
        destroyActionMode();
        super.onPause();
    }


    private VideoLectureDataAdapter.OnSelectionChangeListener onSelectionChangeListener;
    private void getAllTopics(){

        // Opens the database on each load and closes it at the end, so no handle is held between
        // loads.
        db = new TortaRixDatabaseHelper(getActivity()).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM topics", null);
        topicsList.clear();
        bookmarkHeader.setVisibility(View.VISIBLE);
        // The header count comes from the row count before any row is read, so an empty table
        // shows 0.
        bookmarkCount.setText(cursor.getCount()+"");
        bookmarkBorder.setVisibility(View.VISIBLE);
        if (cursor.getCount()> 0 && cursor.moveToFirst()){
            noBookmarkText.setVisibility(View.GONE);
            noBookMarkHead.setVisibility(View.GONE);
            noTopicButton.setVisibility(View.GONE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.actionBarTitle_color));
            do {
                Topics topic = new Topics();
                topic.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                topic.settopicName(cursor.getString(cursor.getColumnIndex("name")));
                topic.setcourseName(cursor.getString(cursor.getColumnIndex("coursename")));
                topic.setthumbnailUrl(cursor.getString(cursor.getColumnIndex("thumbnail")));
                topic.settargetURL(cursor.getString(cursor.getColumnIndex("targetUrl")));
                // Flags are stored as integers; only 1 maps to true, any other value to false.
                topic.setVideo((cursor.getInt(cursor.getColumnIndex("isVideo")) == 1));
                topic.setContent((cursor.getInt(cursor.getColumnIndex("isContent"))==1));
                topic.setCourseId(cursor.getInt(cursor.getColumnIndex("courseid")));
                topicsList.add(topic);
            } while (cursor.moveToNext());

            // Reverses the order so the last row the cursor returns is shown first, e.g. rows A,
            // B, C appear as C, B, A. A new adapter is built on every non-empty load and replaces
            // the old one on the list.
            topicsList = Lists.reverse(topicsList);
            mVideoLectureDataAdapter = new VideoLectureDataAdapter(topicsList, getActivity());
            mVideoLectureDataAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            videoLectureListView.setLayoutManager(linearLayoutManager);
            videoLectureListView.setItemAnimator(new DefaultItemAnimator());
            videoLectureListView.setVerticalScrollBarEnabled(false);
            videoLectureListView.setAdapter(mVideoLectureDataAdapter);
        }else{
            // The list shown before, if any, was the one just cleared.
            if (mVideoLectureDataAdapter != null)
                mVideoLectureDataAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);
            noBookmarkText.setVisibility(View.VISIBLE);
            noBookMarkHead.setVisibility(View.VISIBLE);
            noTopicButton.setVisibility(View.VISIBLE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        }
        // Closed on both paths, after all rows have been read into Topics objects.
        cursor.close();
        db.close();
    }
}
