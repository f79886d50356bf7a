/*
 * Fragment showing the practice summary screen: three pie charts, a vertical list of subjects
 * backed by SubjectListDataAdapter, and a link that starts PracticeSetupActivity. onCreate retains
 * the instance across configuration changes. onCreateView inflates the layout, binds the views,
 * gives each chart a starting percentage and then calls initView to attach the adapter.
 */
package com.tortarix.TestModule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarix.R;
import com.tortarix.SimplePieChart;

import java.util.List;

public class PracticeQuestionFragment extends Fragment{
	RecyclerView mSubjectListView;
	List<SubjectQuestionInfo> mSubjectQuestionInfoList;
	private SubjectListDataAdapter mSubjectListDataAdapter;
	SimplePieChart pieChart1;
	SimplePieChart pieChart2;
	SimplePieChart pieChart3;
	private TextView mPracticeMixedQuestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// With the instance retained, fields such as the subject list survive rotation, while
		// views are still rebuilt in onCreateView each time the fragment is recreated.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.practice_question_layout,container,false);
		pieChart1=(SimplePieChart)v.findViewById(R.id.piechart1);
		pieChart2=(SimplePieChart)v.findViewById(R.id.piechart2);
		pieChart3=(SimplePieChart)v.findViewById(R.id.piechart3);
		mPracticeMixedQuestion=(TextView)v.findViewById(R.id.practice_mixed_ques);
		pieChart1.setPercentage(10);
		pieChart2.setPercentage(10);
		pieChart3.setPercentage(10);

		mSubjectListView=(RecyclerView)v.findViewById(R.id.sub_list);
		mPracticeMixedQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent setupIntent=new Intent();
				setupIntent.setClass(getActivity(),PracticeSetupActivity.class);
				getActivity().startActivity(setupIntent);

			}
		});

		// initView needs mSubjectListView already looked up above, so it must stay after the
		// findViewById call.
		initView(v);
		return v;
	}

	private void initView(View v) {
		// The adapter is handed the list reference the field holds right now; if the field later
		// points to a new list, the adapter keeps the old one.
		mSubjectListDataAdapter=new SubjectListDataAdapter(mSubjectQuestionInfoList,getActivity());
		LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		mSubjectListView.setLayoutManager(layoutManager);
		mSubjectListView.setItemAnimator(new DefaultItemAnimator());
		mSubjectListView.setHorizontalScrollBarEnabled(false);
		mSubjectListView.setAdapter(mSubjectListDataAdapter);

	}



	@Override
	public void onStart() {
		super.onStart();

	}

}
