/*
 * Inflates subject rows for a RecyclerView from subject_practice_ques_layout, using a holder that
 * finds the subject name and question info views. The row count is a fixed six, independent of the
 * size of the stored list.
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

public class SubjectListDataAdapter extends RecyclerView.Adapter<SubjectListDataAdapter.MyViewHolder> {

    private List<SubjectQuestionInfo> mSubjectQuestionInfoList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectName;
        private TextView quesInfo;

        public MyViewHolder(View view) {
            super(view);
            // The layout must contain both ids, or the fields stay null.
            subjectName = (TextView) view.findViewById(R.id.subject_name);
            quesInfo = (TextView) view.findViewById(R.id.ques_info);
        }
    }

    public SubjectListDataAdapter(List<SubjectQuestionInfo> subjectQuestionInfoList, Context context) {
        mSubjectQuestionInfoList = subjectQuestionInfoList;
        mContext = context;
    }

    // The onCreateViewHolder() method is called when the RecyclerView needs to construct a new view holder. The new view that's created isn't filled with any data.
    @Override
    public SubjectListDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.subject_practice_ques_layout, parent, false);

        // One listener instance is shared by every row created here.
        itemView.setOnClickListener(listItemClickListener);

        return new MyViewHolder(itemView);
    }

    View.OnClickListener listItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        }
    };

    @Override
    public void onBindViewHolder(SubjectListDataAdapter.MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Six rows are reported whatever the list holds, so the RecyclerView binds positions 0 to
        // 5.
        return 6;
    }
}
