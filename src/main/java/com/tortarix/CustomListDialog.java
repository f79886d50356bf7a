/*
 * Dialog that shows a list of strings in a vertical RecyclerView driven by StaticListAdapter,
 * which starts from the given selected positions. Callers use getTitle and getOkButton to set text
 * and handlers, and read the result with getSelectedListItems. The views and the adapter are
 * created in onCreate, which Dialog runs on the first show(), so all three getters must be used
 * only after the dialog has been shown; before that they return null or throw.
 */
package com.tortarix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomListDialog extends Dialog{

    private Activity c;
    public Dialog d;
    RecyclerView listView;
    private StaticListAdapter mStaticListAdapter;
    private List<String> itemList;
    private TextView okButton;
    private TextView title;
    private ArrayList<Integer> mSelectedItem;
    private ArrayList<Integer> selectedListItems;

    public CustomListDialog(Activity a, List<String> itemList, ArrayList<Integer> mSelectedItem) {
        super(a);
        this.c = a;
        this.itemList = itemList;
        // A null selection becomes an empty list, so the adapter always receives a list.
        if(mSelectedItem!=null){
            this.mSelectedItem = mSelectedItem;
        }
        else{
            this.mSelectedItem = new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_dialog);

        title = (TextView) findViewById(R.id.dialog_title);
        listView = (RecyclerView) findViewById(R.id.custom_item_list);
        okButton = (TextView) findViewById(R.id.ok_button);

        mStaticListAdapter = new StaticListAdapter(itemList,c, mSelectedItem);
        LinearLayoutManager lm = new LinearLayoutManager(c,LinearLayoutManager.VERTICAL,false);
        listView.setLayoutManager(lm);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHorizontalScrollBarEnabled(false);
        listView.setAdapter(mStaticListAdapter);

    }

    public TextView getOkButton(){
        return okButton;
    }

    public TextView getTitle(){
        return title;
    }

    public ArrayList<Integer> getSelectedListItems(){
        // Asks the adapter each time rather than caching, so the result reflects the current
        // selection; the field just keeps the last value returned.
        selectedListItems = mStaticListAdapter.getSelectedPositions();
        return selectedListItems;
    }

}
