package com.tortarix.TestModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortarix.R;

import java.util.List;

/**
 * Subject rows with a check box each, for choosing the subjects of a practice run. A null list
 * shows no rows. The checked state is kept by position, so recycled rows show their own state.
 */
public class ChooseSubjectListAdapter extends RecyclerView.Adapter<ChooseSubjectListAdapter.MyViewHolder> {

    private List<String> mSubjectList;
    private Context mContext;
    private SparseBooleanArray mCheckedItems;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectName;
        private CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            subjectName = (TextView) view.findViewById(R.id.subject_name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    public ChooseSubjectListAdapter(List<String> subjectList, Context context) {
        mSubjectList = subjectList;
        mContext = context;
        mCheckedItems = new SparseBooleanArray();
    }

    @Override
    public ChooseSubjectListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_choose_list_item, parent, false);
        itemView.setOnClickListener(listItemClickListener);
        return new MyViewHolder(itemView);
    }

    /**
     * A tap anywhere on the row toggles its check box.
     */
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.toggle();
        }
    };

    @Override
    public void onBindViewHolder(ChooseSubjectListAdapter.MyViewHolder holder, int position) {
        holder.subjectName.setText(mSubjectList.get(position));
        holder.checkBox.setTag(position);
        // The listener is removed before the state is restored, so restoring does not write the
        // previous row's value.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mCheckedItems.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mCheckedItems.put((int) compoundButton.getTag(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mSubjectList == null)
            return 0;
        return mSubjectList.size();
    }
}
