/*
 * Runs one timed multiple-choice quiz. It fetches the questions for the test id from the server
 * and shows them one per page, with a tab strip and an end drawer of question numbers. It tracks
 * the time spent, the chosen option and the review mark for each question. Each question's
 * progress is written to a local database as the user answers or moves between pages, so a quiz
 * can later resume either from those rows or from a partial report held by the server. Submitting
 * or pausing scores the answers and posts a report; on success it clears the local rows and
 * finishes with a result intent for the caller. Replies arrive through Volley callbacks, so the
 * pager, tabs, drawer list and timers are only built once the question list has loaded.
 */
package com.tortarix.TestModule;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.MainActivity;
import com.tortarix.R;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeQuizActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Quiz-wide counters and the language flag are static, so they outlive one activity instance;
     * onCreate resets them so one quiz's counts do not carry into the next. total is the number of
     * loaded questions; attempted and marked feed the drawer summary.
     */
    public static int total;
    public static int attempted;
    public static int marked;
    public static boolean isHindi;
    /**
     * Seconds allowed per question; setCountDownTimer multiplies it by the question count to get
     * the quiz length.
     */
    private int timePerQues;
    RecyclerView mDrawerQuesListView;
    DrawerLayout drawer;
    CountDownTimer countDownTimer;
    /**
     * Value from the launching intent, -1 when absent, handed back unchanged in every result
     * intent.
     */
    private int position;
    /**
     * When true, progress is restored from the local question rows rather than starting fresh.
     */
    private boolean hasReport;
    /**
     * When true and there is no local report, progress is restored from the server's partial
     * report.
     */
    private boolean isContinue;
    /**
     * Set once the low-time warning has been shown, so the countdown raises it at most once per
     * activity.
     */
    private boolean isTimesUpDialogShown;
    private DrawerQuesListAdapter mDrawerQuesListAdapter;
    private DrawerQuesListAdapter mDrawerQuesGridAdapter;
    /**
     * Pager callbacks for bookmark toggles and answers, attached to each pager adapter built after
     * the questions load.
     */
    private CustomPagerAdapter.BookmarkClickListener mBookmarkClickListener;
    private CustomPagerAdapter.UpdateTabViewListener mUpdateTabViewListener;
    /**
     * Questions in pager order. Each holds its chosen option id, time spent in milliseconds, and
     * attempted, correct and marked flags, and is the source for both the local rows and the
     * submitted report.
     */
    private ArrayList<Question> mQuestionList;
    private TextView mSubmitButton;
    private ImageView mGridView;
    private ImageView mListView;
    private TextView engLang;
    private Chronometer mMainChronometer;
    private ViewPager viewPager;
    private TabLayout tabs;
    private TextView mSubmitDrawerButton;
    private TextView mAttemptedCount;
    private TextView mUnattemptedCount;
    private TextView mMarkedCount;
    private ProgressDialog mProgressDialog;
    private TextView mMainTimer;
    private int mSelectedQues;
    private AlertDialog alertDialog;
    private CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Index of the page on screen. onPageSelected reads it to find the page being left, and the
     * report sends it as questionNumber so a resumed quiz reopens there.
     */
    private int mSelectedPageNo = 0;
    private TortaRixDatabaseHelper db;
    private int testId;
    private SharedPreferences sharedpreferences;
    private EndDrawerToggle drawerToggle;
    /**
     * Last computed score, rounded down to two decimals and returned to the caller in the result
     * intent.
     */
    public double score;
    /**
     * Marks for a correct answer; negMarks is the divisor that sets the penalty for a wrong one.
     * Both come from the intent and default to 0.
     */
    public int marksPerQues = 0;
    public int negMarks = 0;
    /**
     * Time already used in a server-resumed quiz, in milliseconds, converted from the report's
     * duration in seconds.
     */
    private int testTime;
    /**
     * Wall-clock start and end of the attempt in milliseconds; mStart is replaced with the
     * server's start time when resuming from a partial report.
     */
    private Long mStart;
    private Long mEnd;
    /**
     * Set from the optional special extra; it hides the pause button and switches the result code
     * from 100 to 101.
     */
    public boolean isSpecial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are kept in a field because each request's parseNetworkResponse writes a
        // refreshed cookie back into them.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        MainActivity.getSession(sharedpreferences);
        db = new TortaRixDatabaseHelper(this);

        // Reset here because these fields are static and would otherwise keep the previous quiz's
        // values.
        total = 0;
        attempted = 0;
        marked = 0;
        isHindi = false;
        timePerQues = 0;

        setContentView(R.layout.activity_practice_question_list);

        // FLAG_SECURE keeps the quiz screen out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // The action bar shows no home arrow or title; the toolbar layout supplies its own title,
        // timer and submit views.
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        // A missing testId stays 0, which makes both request methods stop with a "Test not exist."
        // toast. marksperques and negativemarksperques drive scoring, timeperques drives the
        // countdown, and hasReport and isContinue pick how progress is restored.
        testId = intent.getIntExtra("testId", 0);
        position = intent.getIntExtra("position", -1);
        isContinue = intent.getBooleanExtra("isContinue", false);
        marksPerQues = intent.getIntExtra("marksperques", 0);
        negMarks = intent.getIntExtra("negativemarksperques", 0);
        hasReport = intent.getBooleanExtra("hasReport", false);
        timePerQues = intent.getIntExtra("timeperques", 0);
        if (intent.hasExtra("special")) {
            isSpecial = intent.getBooleanExtra("special", false);
        }
        // Start stamp for this attempt; a server resume overwrites it with the original start.
        mStart = System.currentTimeMillis();

        mDrawerQuesListView = findViewById(R.id.drawer_ques_list);
        tabs = findViewById(R.id.tabs);

        mGridView = findViewById(R.id.grid_view_image);
        mListView = findViewById(R.id.list_view_image);
        mMainChronometer = toolbar.findViewById(R.id.chronometer_main);
        mMainTimer = toolbar.findViewById(R.id.main_timer);

        mSubmitButton = toolbar.findViewById(R.id.actionbar_submit);
        engLang = toolbar.findViewById(R.id.eng_lang);
        TextView quizTitle = toolbar.findViewById(R.id.quiz_title_actionbar);
        // For example, testId 42 shows the title QUIZ #42.
        String quizTitleText = "QUIZ #" + testId;
        quizTitle.setText(quizTitleText);

        mSubmitDrawerButton = findViewById(R.id.drawer_submit);
        mAttemptedCount = findViewById(R.id.attempted_count);
        mUnattemptedCount = findViewById(R.id.unattempted_count);
        mMarkedCount = findViewById(R.id.marked_count);

        // Tapping the language label switches every page and tab between the two question texts.
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeQuizLanguage(false);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubmitorCancelDialog();
            }
        });

        mSubmitDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                showSubmitorCancelDialog();
            }
        });
        mSelectedQues = 0;

        // The grid and list icons switch the drawer between a five-column grid and a vertical
        // list, tinting the active icon with the primary colour and the other one grey.
        mGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQuestionView(2);
                mListView.setImageTintList(ContextCompat.getColorStateList(PracticeQuizActivity.this, R.color.ques_grey1));
                mGridView.setImageTintList(null);
                mGridView.setImageTintList(ContextCompat.getColorStateList(PracticeQuizActivity.this, R.color.colorPrimaryDark));
            }
        });
        mListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQuestionView(1);
                mListView.setImageTintList(ContextCompat.getColorStateList(PracticeQuizActivity.this, R.color.colorPrimaryDark));
                mGridView.setImageTintList(null);
                mGridView.setImageTintList(ContextCompat.getColorStateList(PracticeQuizActivity.this, R.color.ques_grey1));
            }
        });

        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);

        // The request is queued before the page, bookmark and attempt listeners below are set.
        // Volley delivers its response later on the main thread, after onCreate returns, so those
        // listeners exist by the time the adapter needs them.
        getQuizQuestions(hasReport, isContinue);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // to save data
                Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(mSelectedPageNo).findViewById(R.id.chronometer);
                // The time for the page being left is the chronometer's running value:
                // elapsedRealtime minus base, in milliseconds. For a base set 45 s ago this
                // records 45000, and saveQues writes it with the chosen option to the local row.
                mQuestionList.get(mSelectedPageNo)
                        .setmTimeTaken((int) (SystemClock.elapsedRealtime() - chronometer.getBase()));

                saveQues(mQuestionList.get(mSelectedPageNo));

                // The tab being left turns black if answered and grey if not; the newly selected
                // tab then gets the highlight colour.
                TabLayout.Tab tabAt = tabs.getTabAt(mSelectedPageNo);
                if (mQuestionList.get(mSelectedPageNo).getAttempted()) {
                    TextView textView = tabAt.getCustomView().findViewById(R.id.ques_no);
                    textView.setTextColor(getResources().getColor(R.color.black));
                }
                else {
                    TextView textView = tabAt.getCustomView().findViewById(R.id.ques_no);
                    textView.setTextColor(getResources().getColor(R.color.ques_grey1));
                }
                mSelectedPageNo = i;
                // The new page's chronometer resumes from its stored time by setting its base that
                // many milliseconds in the past. With 30000 stored it shows 00:30 and keeps
                // counting.
                chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(i).findViewById(R.id.chronometer);
                chronometer.setBase(SystemClock.elapsedRealtime() - mQuestionList.get(i)
                        .getmTimeTaken());
                chronometer.start();

                TextView textView = tabs.getTabAt(i).getCustomView().findViewById(R.id.ques_no);
                textView.setTextColor(getResources().getColor(R.color.attempt_ques_color));

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Keeps the review icon on the tab and the static marked count in step with each bookmark
        // toggle reported by the pager.
        mBookmarkClickListener = new CustomPagerAdapter.BookmarkClickListener() {
            @Override
            public void onBookmarkClicked(int questionNo, boolean marked) {
                TabLayout.Tab tabAt = tabs.getTabAt(questionNo);
                if (marked) {
                    tabAt.getCustomView().findViewById(R.id.mark_image).setVisibility(View.VISIBLE);
                    PracticeQuizActivity.marked++;
                }
                else {
                    tabAt.getCustomView().findViewById(R.id.mark_image).setVisibility(View.INVISIBLE);
                    PracticeQuizActivity.marked--;
                }
            }
        };

        // When the pager reports an answer, the tab turns black and the question row is written at
        // once instead of waiting for a page change.
        mUpdateTabViewListener = new CustomPagerAdapter.UpdateTabViewListener() {
            @Override
            public void onQuestionAttempted(int questionNo) {
                TabLayout.Tab tabAt = tabs.getTabAt(questionNo);
                TextView textView = tabAt.getCustomView().findViewById(R.id.ques_no);
                textView.setTextColor(getResources().getColor(R.color.black));
                saveQues(mQuestionList.get(questionNo));
            }
        };

        drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new EndDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    // The summary is rebuilt on each opening: with total 25 and attempted 10 it
                    // shows 10 Attempted and 15 Unattempted. The list adapter's type decides which
                    // adapter is refreshed, because changeQuestionView sets that type even when it
                    // swaps in the grid adapter.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        mAttemptedCount.setText(" " + attempted + " Attempted");
                        mUnattemptedCount.setText(" " + (total - attempted) + " Unattempted");
                        mMarkedCount.setText(" " + marked + " Marked for Review");
                        if (mDrawerQuesListAdapter != null && mDrawerQuesListAdapter.getmType() == 1) {
                            mDrawerQuesListAdapter.notifyDataSetChanged();
                        }
                        else if (mDrawerQuesListAdapter != null) {
                            mDrawerQuesGridAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The toolbar navigation icon leaves the quiz without the submit dialog that the back
        // button shows.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PracticeQuizActivity.this.finish();
            }
        });

        // The loading dialog is shown last in onCreate. The question request's success or error
        // callback dismisses it, but only while the activity is neither finishing nor destroyed.
        mProgressDialog = new ProgressDialog(PracticeQuizActivity.this);
        mProgressDialog.setMessage("Please wait... Preparing your quiz");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Returns at once until the pager adapter exists. Each call flips between the two languages,
     * and the label shows the other language's sign. The current page's elapsed time is read
     * before notifyDataSetChanged and put back on the chronometer found afterwards, so the count
     * carries across the redraw.
     */
    private void changeQuizLanguage(boolean note) {
        if (mCustomPagerAdapter == null)
            return;
        Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(
                mSelectedPageNo).findViewById(R.id.chronometer);
        mQuestionList.get(mSelectedPageNo)
                .setmTimeTaken((int) (SystemClock.elapsedRealtime() - chronometer.getBase()));

        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
        }
        else {
            isHindi = false;
            engLang.setText("अ");
        }
        mCustomPagerAdapter.notifyDataSetChanged();
        // Each tab gets a fresh custom view from the adapter after the refresh.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(mCustomPagerAdapter.getTabView(i));
        }

        chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(mSelectedPageNo).findViewById(R.id.chronometer);
        chronometer.setBase(SystemClock.elapsedRealtime() - mQuestionList.get(mSelectedPageNo).getmTimeTaken());
        chronometer.start();
    }

    /**
     * Writes one question's chosen option and its time in milliseconds to its local row through
     * updateQues. It runs on each page change and each answer, so a resume from local rows sees
     * the latest state.
     */
    private void saveQues(Question question) {
        ContentValues values = new ContentValues();
        values.put("test_id", question.getTestID());
        values.put("ques_id", question.getmQuesID());
        values.put("option_selected",
                question.getmMarkOptionId());
        values.put("time_taken", question.getmTimeTaken());
        values.put("is_marked", 0);
        db.updateQues(values);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The quiz timer outlives a screen that was left, and its time-up submit would show a
        // dialog on it.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Starts the drawer as a vertical list of type 1; each question load calls it, replacing any
     * earlier adapter.
     */
    private void setUpQuesNoList() {
        mDrawerQuesListAdapter = new DrawerQuesListAdapter(mQuestionList, this, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mDrawerQuesListView.setLayoutManager(layoutManager);
        mDrawerQuesListView.setItemAnimator(new DefaultItemAnimator());
        mDrawerQuesListView.setVerticalScrollBarEnabled(false);
        mDrawerQuesListView.setAdapter(mDrawerQuesListAdapter);
    }

    /**
     * Jumps to a question with a smooth scroll and leaves the drawer as it is; setQuestionNo also
     * closes the drawer.
     */
    public void viewQuestionNo(int questionNo) {
        viewPager.setCurrentItem(questionNo, true);
    }

    /**
     * Does nothing before the drawer list is built or when the requested type is already shown.
     * Type 1 builds a new list adapter. Type 2 builds the grid adapter with five columns, while
     * the old list adapter keeps the type 2 it was just given, which is how onDrawerOpened knows
     * to refresh the grid.
     */
    private void changeQuestionView(int type) {
        if (mDrawerQuesListAdapter != null && mDrawerQuesListAdapter.getmType() != type) {
            mDrawerQuesListAdapter.setmType(type);
            if (type == 1) {
                mDrawerQuesListAdapter = new DrawerQuesListAdapter(mQuestionList, this, 1);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                mDrawerQuesListView.setLayoutManager(layoutManager);
                mDrawerQuesListView.setAdapter(mDrawerQuesListAdapter);
            }
            else {
                mDrawerQuesGridAdapter = new DrawerQuesListAdapter(mQuestionList, this, 2);
                mDrawerQuesListView.setLayoutManager(new GridLayoutManager(this, 5));
                mDrawerQuesListView.setAdapter(mDrawerQuesGridAdapter);
            }
            mDrawerQuesListView.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        else {
            showSubmitorCancelDialog();
        }
    }

    /**
     * Returns early before the questions load or when the page index is past the list. It captures
     * the shown page's running time, which onPageSelected would otherwise store only on leaving
     * that page, and writes its row.
     */
    private void saveCurrentQues() {
        if (mQuestionList == null || viewPager.getAdapter() == null || mQuestionList.size() <= mSelectedPageNo)
            return;
        Question question = mQuestionList.get(mSelectedPageNo);
        Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(
                mSelectedPageNo).findViewById(R.id.chronometer);
        mQuestionList.get(mSelectedPageNo)
                .setmTimeTaken((int) (SystemClock.elapsedRealtime() - chronometer.getBase()));

        ContentValues values = new ContentValues();
        values.put("test_id", question.getTestID());
        values.put("ques_id", question.getmQuesID());
        values.put("option_selected",
                question.getmMarkOptionId());
        values.put("time_taken", question.getmTimeTaken());
        values.put("is_marked", 0);
        db.updateQues(values);
    }

    /**
     * Submit sends a full report, pause sends a partial one that can be resumed later, and cancel
     * only closes the dialog.
     */
    private void showSubmitorCancelDialog() {
        alertDialog = new AlertDialog.Builder(PracticeQuizActivity.this).setCancelable(true).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                submitTestReport(false);
            }
        })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.pause, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        submitTestReport(true);
                    }
                })
                .create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setTitle("Would you like to submit the Quiz?\n");
        // AlertDialog buttons exist only once the dialog is shown, so the pause button is hidden
        // from the show listener for special quizzes.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                if (isSpecial) {
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Scores every question, posts the report to test/submit and handles the reply; partial marks
     * the report as a pause. Nothing happens when no questions were loaded.
     */
    private void submitTestReport(boolean partial) {
        if (mQuestionList != null && mQuestionList.size() >= 1) {//for cases when no Ques is downloaded and User try to submit.
            // The countdown is cancelled first so it cannot start a second submit while this one
            // is in flight.
            if (countDownTimer != null)
                countDownTimer.cancel();
            mProgressDialog.setMessage("Please wait...\nSaving your progress");
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);

            RequestQueue queue = Volley.newRequestQueue(this);
            String URL = TortaRixLaunchActivity.APIUrlString + "test/submit";
            if (this.testId == 0) {
                Toast.makeText(PracticeQuizActivity.this, "Test not exist.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The end stamp is taken and the shown page's time is saved before the report is
            // built, so that time appears in both the local row and the report.
            mEnd = System.currentTimeMillis();
            saveCurrentQues();//save current chronometer time in db
            // Whole seconds since the main chronometer's base. For a server resume that base
            // includes the earlier time, so the value is the total duration.
            int duration = (int) ((SystemClock.elapsedRealtime() - mMainChronometer.getBase())/1000);
            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject report = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Score adds marksPerQues for each correct attempted answer and subtracts
                // marksPerQues divided by negMarks for each wrong one; negMarks 0 means no
                // penalty. With 2 marks and negMarks 4, three right and two wrong give 6 - 0.5 -
                // 0.5 = 5.0. Unattempted questions add nothing.
                int attemptCount = 0;
                int correctCount = 0;
                score = 0;
                for (int i = 0; i < mQuestionList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("question", mQuestionList.get(i).getmQuesID());
                    jsonObject.put("option", mQuestionList.get(i).getmMarkOptionId());
                    jsonObject.put("time", mQuestionList.get(i).getmTimeTaken());
                    jsonObject.put("attempted", mQuestionList.get(i).getAttempted());
                    if (mQuestionList.get(i).getAttempted()){
                        attemptCount++;
                        if(mQuestionList.get(i).getCorrect()){
                            score = score + marksPerQues;
                        }else{
                            if(negMarks != 0)
                                score = score - (marksPerQues/(double)negMarks);
                        }
                    }
                    jsonObject.put("correct", mQuestionList.get(i).getCorrect());
                    jsonObject.put("markForReview", mQuestionList.get(i).getMarked());
                    // The correct count follows the question's correct flag alone, whether or not
                    // the question is marked attempted.
                    if (mQuestionList.get(i).getCorrect())
                        correctCount++;
                    jsonArray.put(jsonObject);
                }
                // Rounded down to two decimals before it is sent and later returned to the caller.
                score = roundOff(score);
                report.put("questions", jsonArray);
                report.put("attempted", attemptCount);
                report.put("correct", correctCount);
                report.put("startTime", mStart);
                report.put("endTime", mEnd);
                report.put("duration", duration);
                report.put("score", score);
                report.put("questionNumber", mSelectedPageNo);
                // The body holds testId, the partialReport flag, and a report. The report has one
                // entry per question plus attempted and correct counts, start and end times in ms,
                // duration in seconds, the score and the page index to reopen.
                jsonBody.put("report", report);
                jsonBody.put("partialReport", partial);
                jsonBody.put("testId", this.testId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            final String requestBody = jsonBody.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The dialog is dismissed only while the activity is alive, since the user may
                    // have left the screen while the request ran.
                    if (!(PracticeQuizActivity.this).isFinishing() && !(PracticeQuizActivity.this).isDestroyed()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                    int code = 0;
                    try {
                        code = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A 401 code logs the user out and skips the rest; a body without a code field
                    // leaves the code at 0 and carries on.
                    if (code == 401) {
                        TortaRixLaunchActivity.performStaticLogout(
                                PracticeQuizActivity.this);
                        return;
                    }
                    try {
                        if (response.get("status").toString().equals("success")) {
                            // Once the server has the report, the local rows are deleted so a
                            // later launch does not resume it. The result code is 101 for special
                            // quizzes and 100 otherwise, and the extras carry the score and a
                            // false hasReport.
                            deleteFromLocalDb(testId);
                            Toast.makeText(PracticeQuizActivity.this, "Report recorded successfully", Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("isContinue", partial);
                            returnIntent.putExtra("position", position);
                            returnIntent.putExtra("score", score);
                            returnIntent.putExtra("hasReport", false);
                            returnIntent.putExtra("testId", testId);
                            if (isSpecial) {
                                PracticeQuizActivity.this.setResult(101, returnIntent);
                            }
                            else {
                                PracticeQuizActivity.this.setResult(100, returnIntent);
                            }
                            PracticeQuizActivity.this.finish();
                        }
                        else {
                            // On a non-success status the attempt is recorded locally as a report
                            // and the retry dialog opens, so the progress survives if the user
                            // cancels.
                            Toast.makeText(PracticeQuizActivity.this, "Report not recorded successfully", Toast.LENGTH_SHORT).show();
                            updateTestReport(partial);
                            showReportErrorDialog(partial);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("VOLLEY", response.toString());
                }
            }, new Response.ErrorListener() {
                // A transport failure only dismisses the dialog and shows a toast; the quiz screen
                // stays open.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                    if (!(PracticeQuizActivity.this).isFinishing() && !(PracticeQuizActivity.this).isDestroyed()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                    Toast.makeText(PracticeQuizActivity.this, "Internet Connection Error",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {

                    // Each request carries the JSON content type and the session cookie held in
                    // TortaRixLaunchActivity.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    // The body is the JSON text captured before the request was built, encoded as
                    // UTF-8.
                    try {
                        return requestBody == null ?
                                null :
                                requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return new HashMap<>();
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(
                        NetworkResponse response) {

                    // This runs on Volley's network thread before the JSON is parsed. A set-cookie
                    // header replaces the shared cookie and is stored under cookie_id, so later
                    // requests and launches send it.
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            // Add the request to the RequestQueue.
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Formats with at most two decimals, using RoundingMode.DOWN and US symbols so the dot
     * separator parses back on any device locale. DOWN truncates toward zero: 7.456 becomes 7.45
     * and -0.256 becomes -0.25.
     */
    private double roundOff(double value) {
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        return Double.parseDouble(df.format(value));
    }

    /**
     * Opened after a failed submit; try again resubmits with the same partial flag. Cancel
     * finishes with hasReport true so the caller knows the progress is held in the local rows.
     * Touching outside does not close it.
     */
    private void showReportErrorDialog(boolean partial) {
        alertDialog = new AlertDialog.Builder(PracticeQuizActivity.this).setCancelable(true)
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        submitTestReport(partial);
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("isContinue", partial);
                        returnIntent.putExtra("position", position);
                        returnIntent.putExtra("hasReport", true);
                        returnIntent.putExtra("testId", testId);
                        if (isSpecial) {
                            PracticeQuizActivity.this.setResult(101, returnIntent);
                        }
                        else {
                            PracticeQuizActivity.this.setResult(100, returnIntent);
                        }
                        PracticeQuizActivity.this.finish();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Something went wrong while submitting your Quiz Report");
        alertDialog.setMessage("A CONNECTION COULD NOT BE ESTABLISHED.\n");
        alertDialog.show();
    }

    /**
     * Records the attempt in the local test table with has_report set, is_partial taken from the
     * flag, the page index to reopen and the start stamp. mEnd must already be set, which
     * submitTestReport does before any reply arrives.
     */
    private void updateTestReport(boolean partial) {

        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("is_attempted", 1);
        values.put("has_report", 1);
        if(!partial)values.put("is_partial", 0);
        else
        values.put("is_partial", 1);
        // The time taken, in seconds, as the report screen shows it.
        values.put("timetaken", (mEnd - mStart) / 1000);
        values.put("quesNO", this.mSelectedPageNo);
        values.put("starttime", this.mStart);

        db.insertTest(values);
    }

    /**
     * The home item toggles the right-hand drawer open or closed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Any drawer menu item just closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Closes the drawer and scrolls the pager to the given question.
     */
    public void setQuestionNo(int questionNo) {
        drawer.closeDrawer(GravityCompat.END);
        viewPager.setCurrentItem(questionNo, true);
    }

    /**
     * Posts the test id to test/questions and builds the question list, then picks one of three
     * starts: the local rows when hasReport is set, the server's partial report when isContinue is
     * set, otherwise a fresh attempt. It stops with a toast when testId is 0.
     */
    private void getQuizQuestions(boolean hasReport, boolean isContinue) {

        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = TortaRixLaunchActivity.APIUrlString + "test/questions";
        if (this.testId == 0) {
            Toast.makeText(PracticeQuizActivity.this, "Test not exist.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        mQuestionList = new ArrayList<>();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("testId", this.testId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonBody.toString();
        // Lookup by question id, kept in server order; both resume paths use it to attach saved
        // state to the freshly fetched questions.
        final LinkedHashMap<Integer, Question> questionMap = new LinkedHashMap<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (!(PracticeQuizActivity.this).isFinishing() && !(PracticeQuizActivity.this).isDestroyed()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(
                            PracticeQuizActivity.this);
                    return;
                }
                try {
                    if (response.get("status").toString().equals("success")) {
                        int questionListSize = response.getJSONArray("data")
                                .length();

                        JSONArray dataArray = response.getJSONArray("data");
                        // This local testId shadows the field and ends as the last question's test
                        // id; it selects which local rows to restore.
                        int testId = 0;
                        for (int i = 0; i < questionListSize; i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            testId = jsonObject.getInt("testId");
                            int correctOptionId = jsonObject.getInt("correctOptionId");
                            // Each question needs two language entries and four options, each
                            // option with two language entries; index 0 fills the Eng fields and
                            // index 1 the Hi fields. A missing entry throws JSONException, which
                            // the outer catch logs, and the pager is never built.
                            String questionEng = jsonObject.getJSONArray("questionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String qNameEng = jsonObject.getJSONArray("questionInLangDescs").getJSONObject(0)
                                    .getString("nameText");
                            String explainEng = jsonObject.getJSONArray("questionInLangDescs")
                                    .getJSONObject(0).getString("explanation");
                            String opAEng = jsonObject.getJSONArray("options").getJSONObject(0)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0)
                                    .getString("name");
                            String opBEng = jsonObject.getJSONArray("options").getJSONObject(1)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0)
                                    .getString("name");
                            String opCEng = jsonObject.getJSONArray("options").getJSONObject(2)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0)
                                    .getString("name");
                            String opDEng = jsonObject.getJSONArray("options").getJSONObject(3)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0)
                                    .getString("name");

                            String questionHi = jsonObject.getJSONArray("questionInLangDescs").getJSONObject(1)
                                    .getString("name");
                            String qNameHi = jsonObject.getJSONArray("questionInLangDescs").getJSONObject(1)
                                    .getString("nameText");
                            String explainHi = jsonObject.getJSONArray("questionInLangDescs")
                                    .getJSONObject(1).getString("explanation");
                            String opAHi = jsonObject.getJSONArray("options").getJSONObject(0)
                                    .getJSONArray("optionInLangDescs").getJSONObject(1)
                                    .getString("name");
                            String opBHi = jsonObject.getJSONArray("options").getJSONObject(1)
                                    .getJSONArray("optionInLangDescs").getJSONObject(1)
                                    .getString("name");
                            String opCHi = jsonObject.getJSONArray("options").getJSONObject(2)
                                    .getJSONArray("optionInLangDescs").getJSONObject(1)
                                    .getString("name");
                            String opDHi = jsonObject.getJSONArray("options").getJSONObject(3)
                                    .getJSONArray("optionInLangDescs").getJSONObject(1)
                                    .getString("name");

                            // Option ids are read from the first language entry of each option and
                            // stored on the question next to correctOptionId.
                            int optionAId= jsonObject.getJSONArray("options").getJSONObject(0)
                                                    .getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                            int optionBId= jsonObject.getJSONArray("options").getJSONObject(1)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                            int optionCId= jsonObject.getJSONArray("options").getJSONObject(2)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                            int optionDId= jsonObject.getJSONArray("options").getJSONObject(3)
                                    .getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");

                            Question question = new Question(id, questionEng, qNameEng, opAEng, opBEng,
                                    opCEng, opDEng, explainEng, questionHi, qNameHi, opAHi, opBHi, opCHi,
                                    opDHi, explainHi, correctOptionId, testId,optionAId, optionBId, optionCId, optionDId);
                            mQuestionList.add(question);
                            questionMap.put(question.getmQuesID(), question);
                        }

                        // An empty data array builds nothing; only the dismissed loading dialog
                        // remains.
                        if (questionListSize > 0) {
                            // Local resume rebuilds the list from the saved rows, so the order and
                            // contents of the pager follow those rows.
                            if (hasReport) {
                                Toast.makeText(PracticeQuizActivity.this, "Continue from local", Toast.LENGTH_SHORT).show();
                                LinkedHashMap<Integer, Question> localQuesList = continueQuizFromLocal(questionMap, testId);
                                mQuestionList = new ArrayList<>(localQuesList.values());
                                total = mQuestionList.size();
                                mCustomPagerAdapter = new CustomPagerAdapter(PracticeQuizActivity.this, mQuestionList);
                                viewPager.setAdapter(mCustomPagerAdapter);
                                tabs.setupWithViewPager(viewPager);
                                for (int i = 0; i < tabs.getTabCount(); i++) {
                                    tabs.getTabAt(i)
                                            .setCustomView(mCustomPagerAdapter.getTabView(i));
                                }
                                mCustomPagerAdapter.setBookmarkClickListener(
                                        mBookmarkClickListener);
                                mCustomPagerAdapter.setQuestionAttemptListener(
                                        mUpdateTabViewListener);
                                setUpQuesNoList();
                                // With no saved rows for this test the pager has no pages, and the
                                // return skips the chronometer start.
                                if (mCustomPagerAdapter.getCount() == 0)
                                    return;
                                // The first page's chronometer is started here from its stored
                                // time, because onPageSelected does not fire for the page shown
                                // when the adapter is set.
                                Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(0).findViewById(R.id.chronometer);
                                chronometer.setBase(SystemClock.elapsedRealtime() - mQuestionList.get(0).getmTimeTaken());
                                chronometer.start();
                                // On this path the main chronometer starts again from zero.
                                mMainChronometer.setBase(SystemClock.elapsedRealtime());
                                mMainChronometer.start();
                            }
                            else {

                                // Server resume hands off to continueQuiz, which builds the pager
                                // once the report arrives.
                                if (isContinue) {
                                    Toast.makeText(PracticeQuizActivity.this, "continue from server",
                                            Toast.LENGTH_SHORT).show();
                                    continueQuiz(questionMap);
                                }
                                else {
                                    // Fresh start keeps the server order and gives the countdown
                                    // the full time. It also seeds one row per question and a test
                                    // row locally, so a later local resume has data.
                                    mCustomPagerAdapter = new CustomPagerAdapter(PracticeQuizActivity.this, mQuestionList);
                                    total = mQuestionList.size();
                                    viewPager.setAdapter(mCustomPagerAdapter);
                                    tabs.setupWithViewPager(viewPager);
                                    for (int i = 0; i < tabs.getTabCount(); i++) {
                                        tabs.getTabAt(i)
                                                .setCustomView(mCustomPagerAdapter.getTabView(i));
                                    }
                                    mCustomPagerAdapter.setBookmarkClickListener(
                                            mBookmarkClickListener);
                                    mCustomPagerAdapter.setQuestionAttemptListener(
                                            mUpdateTabViewListener);
                                    setUpQuesNoList();
                                    Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(
                                            0).findViewById(R.id.chronometer);
                                    chronometer.setBase(SystemClock.elapsedRealtime() - mQuestionList.get(0).getmTimeTaken());
                                    chronometer.start();
                                    mMainChronometer.setBase(SystemClock.elapsedRealtime());
                                    mMainChronometer.start();
                                    setCountDownTimer(0);
                                    if(!hasReport)
                                        saveAllQuesInDb();
                                }
                            }
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                if (!(PracticeQuizActivity.this).isFinishing() && !(PracticeQuizActivity.this).isDestroyed()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
                Toast.makeText(PracticeQuizActivity.this, "Internet Connection Error", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ?
                            null :
                            requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return new HashMap<>();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {

                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }
    /**
     * Counts down the quiz time left in seconds: question count times timePerQues, minus timeused.
     * With 20 questions at 60 s and 300 s used, 900 s remain. One extra second is added to the
     * length so the first tick still reads 900 rather than 899.
     */
    private void setCountDownTimer(int timeused){
        int totalSeconds = (mQuestionList.size()*timePerQues) - timeused;
        countDownTimer = new CountDownTimer((totalSeconds * 1000) + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining seconds into hours, minutes and seconds and pads each value
                // below 10 with a zero, so 3725 s shows as 01:02:05. Hours of 100 or more print in
                // full.
                long remainingSeconds = millisUntilFinished / 1000;
                long seconds = remainingSeconds % 60;
                long remainingMinutes = remainingSeconds/60;
                long minutes = remainingMinutes % 60;
                long hours = remainingMinutes/60;
                if(seconds < 10){
                    if(minutes < 10){
                        if(hours < 10)
                        mMainTimer.setText("0" + hours + ":0" + minutes + ":0" + seconds);
                        else
                            mMainTimer.setText(hours + ":0" + minutes + ":0" + seconds);
                    }else {
                        if(hours < 10)
                            mMainTimer.setText("0" + hours + ":" + minutes + ":0" + seconds);
                        else
                            mMainTimer.setText(hours + ":" + minutes + ":0" + seconds);
                    }

                }else {
                    if(minutes < 10){
                        if(hours < 10)
                            mMainTimer.setText("0" + hours + ":0" + minutes + ":" + seconds);
                        else
                            mMainTimer.setText(hours + ":0" + minutes + ":" + seconds);
                    }else {
                        if(hours < 10)
                            mMainTimer.setText("0" + hours + ":" + minutes + ":" + seconds);
                        else
                            mMainTimer.setText(hours + ":" + minutes + ":" + seconds);
                    }
                }

                // The warning fires on the first tick at or below 10 percent of the total; with
                // 900 s total that is 90 s left.
                if (!isTimesUpDialogShown) {
                    float ratio = (remainingSeconds / (float) (totalSeconds)) * 100;
                    if (ratio <= 10) {
                        showTimeAlertDialog(remainingSeconds);
                    }
                }
                // A tick that reads zero submits the full report right away.
                if(remainingSeconds == 0){
                    submitTestReport(false);
                }
            }
            @Override
            public void onFinish() {
                // The last tick may come a second before the end, so time up submits here.
                if (!isFinishing() && !isDestroyed())
                    submitTestReport(false);
            }
        }.start();
    }

    /**
     * Marks the warning as shown before building it, so later ticks do not open another one.
     */
    private void showTimeAlertDialog(long time) {
        isTimesUpDialogShown = true;
        alertDialog = new AlertDialog.Builder(PracticeQuizActivity.this).setCancelable(true)
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.setTitle("You are running out of time.\nHurry up!");
        alertDialog.show();
    }

    /**
     * Reads this test's rows from practice_ques_test and copies the saved time and option into the
     * matching fetched question. A non-zero option marks it attempted, a non-zero is_marked marks
     * it for review, and an option equal to the correct one marks it correct. The attempted and
     * marked counters grow as it goes. The returned map follows row order and holds only questions
     * that have rows.
     */
    private LinkedHashMap<Integer, Question> continueQuizFromLocal(LinkedHashMap<Integer, Question> map, int testId) {

        LinkedHashMap<Integer, Question> questionMap = new LinkedHashMap<>();
        TortaRixDatabaseHelper databaseHelper = new TortaRixDatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String selectQuery = "SELECT  * FROM practice_ques_test WHERE test_id = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(testId)});
        cursor.getCount();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int questionID = cursor.getInt(cursor.getColumnIndex("ques_id"));
                    Question question = map.get(questionID);
                    int totalTime = cursor.getInt(cursor.getColumnIndex("time_taken"));
                    question.setmTimeTaken(totalTime);
                    int selectedOpid = cursor.getInt(cursor.getColumnIndex("option_selected"));
                    question.setmMarkOptionId(selectedOpid);
                    int isMarked = cursor.getInt(cursor.getColumnIndex("is_marked"));
                    if (question.getmMarkOptionId() != 0) {
                        question.setAttempted(true);
                        attempted++;
                    }
                    if (isMarked == 0) {
                        question.setMarked(false);
                    }
                    else {
                        question.setMarked(true);
                        marked++;
                    }
                    if(question.getmMarkOptionId() == question.getmCorrectOpid()){
                        question.setCorrect(true);
                    }
                    questionMap.put(questionID, question);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        return questionMap;
    }

    /**
     * Fetches the server's partial report for this test and copies each question's option, time
     * and attempted, correct and review flags onto the fetched questions, counting attempted and
     * marked. It then rebuilds the pager in the report's order, resumes the timers from the saved
     * duration and reopens the saved page.
     */
    private void continueQuiz(LinkedHashMap<Integer, Question> map) {

        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = TortaRixLaunchActivity.APIUrlString + "test/report?test=" + this.testId;
        final LinkedHashMap<Integer, Question> localQuesMap = new LinkedHashMap<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(
                            PracticeQuizActivity.this);
                    return;
                }
                try {
                    if (response.get("status").toString().equals("success")) {
                        int questionListSize = response.getJSONObject("data").getJSONArray("questions")
                                .length();
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("questions");
                        JSONObject object = response.getJSONObject("data");
                        int lastQuesNo = object.getInt("questionNumber");
                        // Start time and used duration come from the report, so the final report
                        // and the countdown cover the whole attempt, not just this session.
                        mStart = object.getLong("startTime");
                        testTime = (object.getInt("duration")*1000);
                        for (int i = 0; i < questionListSize; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            int questionID = obj.getInt("question");
                            int option = obj.getInt("option");
                            int time = obj.getInt("time");
                            boolean isAttempted = obj.getBoolean("attempted");
                            boolean isCorrect = obj.getBoolean("correct");
                            boolean isMarked = false;
                            // A report entry without markForReview is treated as unmarked.
                            if(obj.has("markForReview"))
                                isMarked = obj.getBoolean("markForReview");

                            Question question = map.get(questionID);

                            question.setmMarkOptionId(option);
                            question.setmTimeTaken(time);
                            question.setAttempted(isAttempted);
                            if(isAttempted){
                                attempted++;
                            }
                            question.setCorrect(isCorrect);
                            question.setMarked(isMarked);
                            if(isMarked)
                                marked++;
                            localQuesMap.put(questionID, question);
                        }
                        if (localQuesMap.size() > 0) {
                            mQuestionList = new ArrayList<>(localQuesMap.values());
                            total = mQuestionList.size();
                            mCustomPagerAdapter = new CustomPagerAdapter(PracticeQuizActivity.this, mQuestionList);
                            viewPager.setAdapter(mCustomPagerAdapter);
                            tabs.setupWithViewPager(viewPager);
                            for (int i = 0; i < tabs.getTabCount(); i++) {
                                tabs.getTabAt(i)
                                        .setCustomView(mCustomPagerAdapter.getTabView(i));
                            }
                            mCustomPagerAdapter.setBookmarkClickListener(mBookmarkClickListener);
                            mCustomPagerAdapter.setQuestionAttemptListener(mUpdateTabViewListener);
                            setUpQuesNoList();
                            Chronometer chronometer = ((CustomPagerAdapter) viewPager.getAdapter()).getViewGroup(
                                    0).findViewById(R.id.chronometer);
                            chronometer.setBase(SystemClock.elapsedRealtime() - mQuestionList.get(0).getmTimeTaken());
                            chronometer.start();
                            // The main chronometer's base is set testTime ms in the past so it
                            // continues from the time already used; with 600 s used it shows 10:00
                            // at once.
                            mMainChronometer.setBase(SystemClock.elapsedRealtime() - testTime);
                            mMainChronometer.start();
                            // testTime/1000 converts the milliseconds back to seconds for the
                            // countdown.
                            setCountDownTimer(testTime/1000);

                            // hasReport is false whenever this path runs, since getQuizQuestions
                            // calls continueQuiz only in that case, so the local rows are seeded
                            // here too.
                            if(!hasReport)
                                saveAllQuesInDb();
                            // The jump to the saved page is posted one second later on the main
                            // thread, after the pager and tabs are set up. When the saved page is
                            // not the first, the jump fires onPageSelected, which stores page 0's
                            // time first.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(lastQuesNo);
                                }
                            }, 1000);


                        }
                    }
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                Toast.makeText(PracticeQuizActivity.this, "Internet Connection Error", Toast.LENGTH_SHORT).show();
            }
        })
        {
            // Same JSON content type and session cookie headers as the other requests; this GET
            // sends no body.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {

                // Like the other requests, a set-cookie header in the reply replaces and persists
                // the shared cookie.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }

    /**
     * Seeds the local store with one row per question, holding its current option and time,
     * inserted as a batch. It then adds one test row with is_partial 0 and page 0. The test id
     * comes from the last question and stays 0 for an empty list.
     */
    private void saveAllQuesInDb() {

        ArrayList<ContentValues> quesValues = new ArrayList<>();
        ContentValues values;
        int testId = 0;
        for (int i = 0; i < mQuestionList.size(); i++) {

            values = new ContentValues();
            Question question = mQuestionList.get(i);
            testId = question.getTestID();
            values.put("test_id", question.getTestID());
            values.put("ques_id", question.getmQuesID());
            values.put("option_selected",
                    question.getmMarkOptionId());
            values.put("time_taken",
                    question.getmTimeTaken());
            values.put("is_marked", 0);
            quesValues.add(values);
        }
        db.insertQues(quesValues);

        values = new ContentValues();
        values.put("test_id", testId);
        values.put("is_attempted", 1);
        values.put("has_report", 1);
        values.put("is_partial", 0);
        values.put("quesNO", 0);
        values.put("timetaken", mEnd);
        values.put("starttime", this.mStart);

        db.insertTest(values);
    }

    /**
     * Removes this test's question rows and its test row; it runs only after the server confirms a
     * submit.
     */
    private void deleteFromLocalDb(int testId) {

        db.deleteQues(testId);
        db.deleteTest(testId);
    }
}
