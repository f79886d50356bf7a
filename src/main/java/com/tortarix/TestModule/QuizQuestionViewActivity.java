/*
 * Shows a swipeable, read-only pager of questions that are already loaded in memory, opened at a
 * requested one-based page. The list comes from a static field: QuestionBookMarkFragment's when
 * the "callingActivity" extra is 1, otherwise QuizReportActivity's. The language starts from
 * QuizReportActivity.isHindi, and the toggle flips the static isHindi and refreshes the pager. The
 * window is marked secure, so the screen cannot be captured.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarix.MainActivity;
import com.tortarix.R;
import com.tortarix.fragments.QuestionBookMarkFragment;

import java.util.ArrayList;

public class QuizQuestionViewActivity extends AppCompatActivity {
    private ArrayList<Question> mQuestionList;
    private ViewPager viewPager;
    private static final float RATIO_SCALE = 0.0f;
    private ImageView closeView;
    private TextView mTitleView,engLang;
    private int testId, pos;
    public static boolean isHindi;
    /**
     * Static, so it keeps its value across instances. onCreate resets it before reading the
     * intent.
     */
    public static int callingActivity;
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isHindi = QuizReportActivity.isHindi;
        // The reset matters: without it, an earlier bookmark launch would make a later launch
        // without the extra show bookmarked questions.
        callingActivity = 0;
        sharedpreferences = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        MainActivity.getSession(sharedpreferences);
        setContentView(R.layout.activity_quiz_question_view);

        // FLAG_SECURE blocks screenshots and screen recording, and hides the content in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        viewPager = findViewById(R.id.viewpager);
        closeView = findViewById(R.id.close_view);
        mTitleView = findViewById(R.id.quiz_title);
        engLang = findViewById(R.id.eng_lang);

        mTitleView.setText(""+QuizReportActivity.title);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuizLanguage(false);
            }
        });

        Intent intent = getIntent();
        testId = intent.getIntExtra("testId",0);
        // "num" is one-based. The default 1 opens the first page, because setCurrentItem is given
        // pos-1.
        pos = intent.getIntExtra("num",1);
        if(intent.hasExtra("callingActivity"))
            callingActivity = intent.getIntExtra("callingActivity",0);
        // A missing or zero testId is taken to mean the bookmarked list, and the title changes to
        // match.
        if(testId != 0)
            mTitleView.setText("#"+testId+" | "+QuizReportActivity.title);
        else
            mTitleView.setText("Bookmarked Questions");


        getStaticQuestionList();
    }

    /**
     * Reads the list by reference from the other screen's static field, so that screen must have
     * filled it before this activity starts.
     */
    private void getStaticQuestionList()
    {
        if(callingActivity == 1)
            mQuestionList = QuestionBookMarkFragment.mQuestionList;
        else
            mQuestionList = QuizReportActivity.mQuestionList;

        // When the list is null or empty, no adapter is set and the pager stays blank.
        // changeQuizLanguage checks for this.
        if(mQuestionList == null || mQuestionList.size() == 0)
            return;

        viewPager.setAdapter(new ViewReportPagerAdapter(this, mQuestionList));
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(30);
        // The side padding, clipToPadding(false) and page margin let the edges of the neighbouring
        // pages show beside the current one.
        viewPager.setPadding(80,10,80,-10);
        viewPager.setOffscreenPageLimit(1);
        // A pos beyond the list size does not throw, because ViewPager clamps the index to the
        // last page.
        viewPager.setCurrentItem(pos-1);
    }


    /**
     * Each call switches language. The button's label names the language a tap will switch to:
     * "Aa" while Hindi is shown and "अ" while English is shown.
     */
    private void changeQuizLanguage(boolean isFromAppBar) {
        if(!isHindi)
        {
            isHindi = true;

                engLang.setText("Aa");

        }
        else
        {
            isHindi = false;
                engLang.setText("अ");

        }
        // Asks the pager adapter, if a list gave it one, to refresh so the pages can read the new
        // isHindi.
        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();
    }
}
