/*
 * Shows the articles bookmarked in the local "editorial" table as a list, newest-inserted order
 * reversed from the query, with an edit mode for removing several at once. getEditorialList reads
 * every row into RssItem objects, builds a fresh RssFeedAdapter over them and wires item taps to
 * open the article in WebViewActivity, or to a sign-in prompt when no login is recorded. The edit
 * header toggles between a count view and a selection view through startActionMode and
 * destroyActionMode, and the adapter reports selection changes back through a listener that keeps
 * the header text, select-all box and empty-state layout in step. The list is reloaded after the
 * fragment returns from a pause and after any activity result.
 */
package com.tortarix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.MainActivity;
import com.tortarix.R;
import com.tortarix.RssFeedActivity;
import com.tortarix.RssFeedAdapter;
import com.tortarix.RssParser.RssItem;
import com.tortarix.WebViewActivity;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class EditorialBookmarkFragment extends Fragment{

    private ListView editorialList;

    private SQLiteDatabase db;
    /**
     * Holds the items backing the current adapter; item clicks index into it, so it must be the
     * same list that was handed to the adapter.
     */
    private List<RssItem> mFeedModelList;
    RssFeedAdapter mRssfeedAdapter;

    /**
     * Set in onPause so the next onResume reloads the list; stays false through the first resume
     * because onCreateView has already loaded it.
     */
    private boolean isPausedCalled;
    /**
     * Tracks whether the selection header is showing, so onPause knows to leave edit mode.
     */
    private boolean isActionMode = false;
    private View bookmarkBorder;
    private RelativeLayout bookmarkHeader;
    private TextView bookmarkCount,bookmarkHeadertext, selectedItem, removebutton,cancelButton,allText;
    private TextView editMode;
    private CheckBox selectAllCheckBox;
    private TextView loadingText;
    private boolean isAllSelected,isFromOnProcess;

    private RssFeedAdapter.OnSelectionChangeListener onSelectionChangeListener;
    private TextView noTopicButton;
    private TextView noBookmarkText,noBookMarkHead;

    public EditorialBookmarkFragment() {

    }

    /**
     * Built once on the first remove tap and reused; its message and buttons are set again on
     * every tap.
     */
    private android.app.AlertDialog mDeleteDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFeedModelList = new ArrayList<>();

        //get the selected count
        onSelectionChangeListener = new RssFeedAdapter.OnSelectionChangeListener() {
            @Override
            public int getSelectedCount() {
                selectedItem.setText(mRssfeedAdapter.mSelectedNum + " selected");

                if (mRssfeedAdapter.mSelectedNum == mRssfeedAdapter.getCount()) {
                    isAllSelected = true;

                    if(!selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(true);
                    }
                }
                else {
                    isAllSelected = false;

                    if(selectAllCheckBox.isChecked()) {
                        isFromOnProcess = true;
                        selectAllCheckBox.setChecked(false);
                    }
                }
                // Outside edit mode the change comes from the list contents, so the header count
                // is refreshed and the empty layout shown once nothing is left.
                if(!mRssfeedAdapter.isActionMode){
                    if (mRssfeedAdapter.getCount() == 0)
                        showNoItemLayout();

                    bookmarkCount.setText("" + mRssfeedAdapter.getCount());
                }

                // The returned value is a constant; callers get the count through the header text,
                // not this result.
                return 0;
            }
        };


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.edditorial_bookmark_fragment_layout, container, false);
        editorialList = (ListView) view.findViewById(R.id.hindu_feed_list);
        loadingText =  (TextView) view.findViewById(R.id.loading_text);
        loadingText.setVisibility(View.GONE);
        bookmarkHeader = (RelativeLayout)view.findViewById(R.id.bookmark_header);
        bookmarkCount = (TextView) view.findViewById(R.id.bookmark_count);
        bookmarkBorder = view.findViewById(R.id.bookmark_border);
        bookmarkHeadertext =(TextView)view.findViewById(R.id.bookmark_header_text);

        //bookmark action menu options
        editMode = (TextView)view.findViewById(R.id.edit_mode_button);
        selectedItem = (TextView)view.findViewById(R.id.select_count);
        removebutton = (TextView) view.findViewById(R.id.remove_button);
        cancelButton = (TextView)view.findViewById(R.id.cancel_text);
        allText = (TextView)view.findViewById(R.id.all_text);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all_checbox);

        noBookMarkHead = (TextView)view.findViewById(R.id.no_bookmark_head);
        noBookmarkText = (TextView)view.findViewById(R.id.no_bookmark_text);
        noTopicButton = (TextView)view.findViewById(R.id.no_topic_button);

        // Starts the feed screen with request code 0 so the user can add bookmarks from there.
        noTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),RssFeedActivity.class);
                getActivity().startActivityForResult(intent,0);
            }
        });

        editMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActionMode();
            }
        });

        // Confirms removal of the selected items; with none selected it only shows a toast and
        // leaves the dialog unshown.
        removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeleteDialog == null) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    mDeleteDialog = builder.create();
                }

                if (mRssfeedAdapter.mSelectedNum == 0) {
                    Toast.makeText(getActivity(), "Please select one or more items", Toast.LENGTH_SHORT).show();
                    return;
                }

                String message = "";

                // Picks the singular or plural wording, e.g. 1 gives "1 NEWS article will be
                // removed" and 3 gives "3 NEWS articles will be removed".
                if (mRssfeedAdapter.mSelectedNum == 1) {
                    message = mRssfeedAdapter.mSelectedNum + " NEWS article will be removed";
                } else
                    message = mRssfeedAdapter.mSelectedNum + " NEWS articles will be removed";

                mDeleteDialog.setMessage(message);
                // Removing deletes the selected items in the adapter, then leaves edit mode, which
                // also refreshes the count and shows the empty layout when the list is now empty.
                mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mRssfeedAdapter.removeAllSelectedItems();

                        destroyActionMode();

                    }
                });

                // Cancelling the dialog ends edit mode as well, so the selection is cleared rather
                // than kept for another try.
                mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        destroyActionMode();
                    }
                });

                // Button colours and message size are applied in onShow because the dialog's
                // buttons and message view only exist once it is shown.
                mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getResources()
                                        .getColor(R.color.red_color_shade));

                        mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setTextColor(getResources()
                                        .getColor(R.color.grey_color));

                        TextView textView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                        textView.setTextSize(18);
                    }
                });

                mDeleteDialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyActionMode();
            }
        });

        // Loads the list after every view reference above is bound, since loading writes to the
        // header and empty-state views.
        getEditorialList();


        //get the on selection of select all checkbox
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((CheckBox)view).isChecked()) {
                    selectedItem.setText(mRssfeedAdapter.getCount() + " selected");

                    isAllSelected = true;
                    mRssfeedAdapter.setAllSelected(true);
                }
                else{
                    selectedItem.setText(0 + " selected");
                    isAllSelected = false;
                    mRssfeedAdapter.setAllSelected(false);
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Reload only after a real pause, so bookmarks changed on another screen appear without
        // loading twice on first show.
        if(isPausedCalled){
            isPausedCalled = false;

            //refresh the list
            getEditorialList();
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        isPausedCalled = true;

        // Leaving edit mode on pause means the fragment never resumes with a stale selection
        // header.
        if(isActionMode)
            destroyActionMode();

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, since any returning screen may have changed
        // the bookmarks.
        getEditorialList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops any background work the adapter started before the list view goes away.
        if(mRssfeedAdapter != null) {
            mRssfeedAdapter.cancelAllTask();
        }

    }

    /**
     * Switches the header to selection mode: count and edit button hidden, selection count,
     * remove, cancel and select-all shown. It does nothing when there is no adapter or the list is
     * empty, so the edit button is inert on an empty list.
     */
    private void startActionMode(){
        if(mRssfeedAdapter == null ||  mRssfeedAdapter.getCount() == 0)
            return;

        isActionMode =true;
        editMode.setVisibility(View.GONE);
        bookmarkCount.setVisibility(View.GONE);
        bookmarkHeadertext.setVisibility(View.GONE);
        selectedItem.setVisibility(View.VISIBLE);
        removebutton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        allText.setVisibility(View.VISIBLE);
        selectAllCheckBox.setVisibility(View.VISIBLE);

        mRssfeedAdapter.startActionMode();
    }

    /**
     * Restores the normal header and clears any select-all state before telling the adapter to
     * leave its own edit mode; afterwards the count is read again so removals made during edit
     * mode show up.
     */
    private void destroyActionMode(){
        if(mRssfeedAdapter == null)
            return;

        isAllSelected = false;
        selectAllCheckBox.setChecked(false);


        isActionMode =false;
        editMode.setVisibility(View.VISIBLE);
        bookmarkCount.setVisibility(View.VISIBLE);
        bookmarkHeadertext.setVisibility(View.VISIBLE);

        selectedItem.setText(0 + " selected");
        selectedItem.setVisibility(View.GONE);
        removebutton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        allText.setVisibility(View.GONE);
        selectAllCheckBox.setVisibility(View.GONE);

        mRssfeedAdapter.destroyActionMode();
        bookmarkCount.setText(""+mRssfeedAdapter.getCount());
        if (mRssfeedAdapter.getCount() == 0)
            showNoItemLayout();
    }

    /**
     * Shows the empty-state message and the button to find topics and greys the edit button; it
     * does not hide the list or the header.
     */
    private void showNoItemLayout() {
        noBookmarkText.setVisibility(View.VISIBLE);
        noBookMarkHead.setVisibility(View.VISIBLE);
        noTopicButton.setVisibility(View.VISIBLE);
        editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
    }

    /**
     * Sends the user to the account tab of the bottom navigation; the cast holds because the only
     * caller shows this dialog when the host is MainActivity.
     */
    private void showLoginAlertDialog(){

        android.support.v7.app.AlertDialog.Builder builder;
        builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("SIGN IN ")
                .setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)getActivity()).getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
                    }
                });

        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button styling is applied in onShow because the positive button is only
                // available once the dialog is shown.
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextSize(16);
                b.setTypeface(null,Typeface.BOLD);
                b.setTextColor(getActivity().getResources().getColor(R.color.ques_blue));
            }
        });

        alertDialog.show();

    }

    /**
     * Rebuilds the list from the database on every call: a new adapter replaces the old one, so
     * any selection or edit state the old adapter held is dropped.
     */
    private void getEditorialList(){

        //Select All Query
        db = new TortaRixDatabaseHelper(getActivity()).getWritableDatabase();
        String selectQuery = "SELECT  * FROM editorial";
        Cursor cursor = db.rawQuery(selectQuery, null);

        bookmarkHeader.setVisibility(View.VISIBLE);
        bookmarkCount.setText(cursor.getCount() + "");
        bookmarkBorder.setVisibility(View.VISIBLE);

        // Clearing first means repeated reloads replace rather than append items.
        mFeedModelList.clear();
        // moveToFirst is only tried on a non-empty cursor; an empty table falls through to the
        // empty-state layout instead.
        if (cursor.getCount()> 0 && cursor.moveToFirst()) {
            noBookmarkText.setVisibility(View.GONE);
            noBookMarkHead.setVisibility(View.GONE);
            noTopicButton.setVisibility(View.GONE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.actionBarTitle_color));
            do {

                String title = cursor.getString(cursor.getColumnIndex("title"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String link = cursor.getString(cursor.getColumnIndex("link"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                // The constructor takes link before description, a different order from the column
                // reads above.
                RssItem item = new RssItem(title, link, description, date, thumbnail,category);
                mFeedModelList.add(item);
            } while (cursor.moveToNext());
        }
        else{
            //show no bookmark layout
            noBookmarkText.setVisibility(View.VISIBLE);
            noBookMarkHead.setVisibility(View.VISIBLE);
            noTopicButton.setVisibility(View.VISIBLE);
            editMode.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        }
        cursor.close();
        db.close();


        // Guava's Lists.reverse returns a reversed view over the same list rather than a copy, so
        // the adapter and the click handler see the items in the same reversed order.
        mFeedModelList = Lists.reverse(mFeedModelList);
        mRssfeedAdapter = new RssFeedAdapter(getActivity(), -1, mFeedModelList);
        mRssfeedAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
        editorialList.setAdapter(mRssfeedAdapter);
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //login if user is not logged in
                if(getActivity() instanceof MainActivity && ContentBookmarkFragment.loginType == -1){
                    showLoginAlertDialog();
                }
                else {
                    // Passes the stored fields of the tapped item, using the same position the
                    // adapter displays, so the viewer can show it and offer its bookmark icon.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("showBookmarkIcon", true);
                    intent.putExtra("url_name", mFeedModelList.get(position).getLink());
                    intent.putExtra("title", mFeedModelList.get(position).getTitle());
                    intent.putExtra("description", mFeedModelList.get(position).getDescription());
                    intent.putExtra("thumbnail", mFeedModelList.get(position).getThumbnail());
                    intent.putExtra("pubDate", mFeedModelList.get(position).getPubDate());
                    intent.putExtra("category", mFeedModelList.get(position).getCategory());

                    getActivity().startActivity(intent);
                }
            }

        });
    }
}
