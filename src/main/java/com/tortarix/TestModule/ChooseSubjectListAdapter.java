/*
 * Binds a list of subject names to RecyclerView rows, with one TextView per row. getItemCount
 * treats a null list as empty, so onBindViewHolder is only asked for positions inside a non-null
 * list. The list passed to the constructor is read on every count and bind.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarix.R;

import java.util.List;

/**
 * Subject rows for choosing the subjects of a practice run. A null list shows no rows.
 */
public class ChooseSubjectListAdapter extends RecyclerView.Adapter<ChooseSubjectListAdapter.MyViewHolder> {

    private List<String> mSubjectList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectName;

        public MyViewHolder(View view) {
            super(view);
            // Each row layout must contain a TextView with id subject_name; the holder keeps it so
            // binding needs no lookup.
            subjectName = (TextView) view.findViewById(R.id.subject_name);
        }
    }

    public ChooseSubjectListAdapter(List<String> subjectList, Context context) {
        mSubjectList = subjectList;
        mContext = context;
    }

    @Override
    public ChooseSubjectListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_choose_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChooseSubjectListAdapter.MyViewHolder holder, int position) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1, so the index always
        // falls inside the list.
        holder.subjectName.setText(mSubjectList.get(position));
    }

    @Override
    public int getItemCount() {
        if (mSubjectList == null)
            return 0;
        return mSubjectList.size();
    }
}
