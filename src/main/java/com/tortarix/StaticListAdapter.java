/*
 * Lists strings with a checkbox in each row and tracks checked rows in a sparse boolean map keyed
 * by zero-based position. The constructor seeds the map from 1-based ids. The checkbox listeners
 * update it through selectView as the user toggles, and getSelectedPositions reads it back. Rows
 * are recycled, so onBindViewHolder sets each checkbox from the map on every bind instead of
 * trusting the state of the reused view.
 */
package com.tortarix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StaticListAdapter extends RecyclerView.Adapter<StaticListAdapter.MyViewHolder> {

    private List<String> itemList;
    private Context mContext;
    private SparseBooleanArray mSelectedItems;
    private ArrayList<Integer> mPositionArray;

    public StaticListAdapter(List<String> listname, Context context, ArrayList<Integer> selectedId) {
        this.itemList = listname;
        this.mContext = context;
        mSelectedItems = new SparseBooleanArray();
        mPositionArray = new ArrayList<>();
        // the given ids are 1-based; mark the matching positions as selected
        for (int i = 0; i < selectedId.size(); i++) {
            // Converts each id to a position, so id 1 marks position 0 and id 3 marks position 2.
            mSelectedItems.put((selectedId.get(i)-1), true);
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View listview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_choose_list_item, parent, false);
        // The row listener has an empty body, so tapping a row outside its checkbox changes no
        // selection.
        listview.setOnClickListener(listItemClickListener);
        return new MyViewHolder(listview);
    }

    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Set the title
        holder.itemName.setText(itemList.get(position));
        // The tag is rewritten on every bind, so the listeners below read the position the
        // recycled view now shows.
        holder.checkBox.setTag(position);

        // This listener is replaced before setChecked runs below. The write that setChecked
        // triggers therefore goes to the current position with the value already in the map, not
        // to the row this view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int pos = (int) compoundButton.getTag();
                selectView(pos, isChecked);

            }
        });

        // After a tap, both this listener and the checked-change listener store the same value for
        // the same position, so the second write changes nothing.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                CheckBox cb = ((CheckBox) view);
                if (cb.isChecked()) {
                    selectView(pos, true);
                } else {
                    selectView(pos, false);
                }
            }
        });
        // SparseBooleanArray returns false for a position that was never stored, so unseeded rows
        // bind unchecked.
        if (mSelectedItems.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName;
        private CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            itemName = (TextView) view.findViewById(R.id.subject_name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Both branches store the value. Unchecking keeps a false entry, and get returns false for it
     * just as it does for a missing key.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItems.put(position, value);

        } else {
            mSelectedItems.put(position, value);

        }
    }

    public ArrayList<Integer> getSelectedPositions() {
        mPositionArray.clear();
        // Scans from the last position down, so with rows 0 and 3 of 5 checked the result is [3,
        // 0]. The same list object is cleared and refilled on each call, so a caller holding an
        // earlier result sees it change. Seeded positions at or past getItemCount() are not
        // reported.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (mSelectedItems.get(i)) {
                mPositionArray.add(i);
            }
        }
        return mPositionArray;
    }
}
