/*
 * Shows a list of subjects to choose from for a practice setup and opens the practice quiz screen
 * when the start text is tapped.
 */
package com.tortarix.TestModule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortarix.R;

import java.util.List;

public class PracticeSetupActivity extends AppCompatActivity {

    private List<String> subjectChooseList;
    private ChooseSubjectListAdapter mChooseSubjectListAdapter;
    private RecyclerView mSubjectListView;
    TextView mStartText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_setup);

        mSubjectListView=(RecyclerView)findViewById(R.id.sub_choose_list);
        mStartText=(TextView)findViewById(R.id.start_test_text);

        // The adapter receives the subjectChooseList field and this activity as its context.
        mChooseSubjectListAdapter=new ChooseSubjectListAdapter(subjectChooseList,this);
        RecyclerView.LayoutManager mAllQuizLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        mSubjectListView.setLayoutManager(mAllQuizLayoutManager);
        mSubjectListView.setItemAnimator(new DefaultItemAnimator());
        mSubjectListView.setHorizontalScrollBarEnabled(false);
        mSubjectListView.setAdapter(mChooseSubjectListAdapter);

        // PracticeQuizActivity is started here with no extras, unlike the adapter's launches,
        // which add testId, timing, marks and the continue/report flags.
        mStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(PracticeSetupActivity.this, PracticeQuizActivity.class);
                startActivity(intent);
            }
        });
    }
}
