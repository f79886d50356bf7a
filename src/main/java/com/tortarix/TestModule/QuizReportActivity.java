/*
 * Shows the answer report for one finished test: the questions come from the server, and the
 * user's answers come either from a local practice table or from a server report. onCreate reads
 * the test settings from the intent and resets the shared static totals, then getQuizQuestions
 * posts the test id and builds Question objects keyed by question id. If the intent says a report
 * exists, mapQuestionData fills in answers from SQLite; otherwise getServerReport fetches them,
 * and both paths fill the list, the unfiltered copy and the three count labels. The filter panel
 * keeps pending checkbox choices apart from the applied ones until Apply rebuilds the shown list
 * from the unfiltered copy.
 */
package com.tortarix.TestModule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizReportActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Only gets its layout manager and adapter once a report has loaded; before that,
     * changeQuizLanguage skips the refresh because the adapter is null.
     */
    private RecyclerView mQuestionListView;
    /**
     * True when the intent says the answers are stored locally, so they are read from
     * practice_ques_test instead of being fetched from the report endpoint.
     */
    private boolean hasReport;
    private  int testId;
    private SharedPreferences sharedpreferences;
    /**
     * Public static test settings and totals that stay readable without an instance; onCreate
     * resets most of them for each new screen, but not rank and totalRank, which change only when
     * a server report carries them.
     */
    public static int timePerQues;
    public static int marksPerQues;
    public static int mTestTime;
    public static int negMarks;
    public static String title;
    public static boolean isSpecial;
    /**
     * correct and incorrect are counts shown in the filter labels; the skipped count is derived as
     * total - incorrect - correct rather than stored.
     */
    public static int correct,incorrect,total,rank,totalRank;
    /**
     * The list currently shown, which changes when a filter is applied; onDestroy sets it to null.
     */
    public static ArrayList<Question> mQuestionList;

    private Toolbar toolbar;
    /**
     * Language toggle shared statically; flipped by changeQuizLanguage.
     */
    public static boolean isHindi;
    private TextView engLang;
    private Drawable upArrow;

    /**
     * Applied filter choices, all true at start so every question is listed; they change only in
     * applyFilter.
     */
    public Boolean isCorrectSelected, isIncorrectSelected, isUnattemptedSelected;
    /**
     * Pending choices tracked by the checkbox listeners while the panel is open; Cancel drops them
     * and Apply copies them into the applied fields.
     */
    private Boolean correctSelected, incorrectSelected, unattemptedSelected;

    private LinearLayout mFilterLayout;
    private boolean isFilterViewShown;
    private TextView mCancelFilter,mApplyFilter;
    public CheckBox mCorrectCheckBox, mIncorrectCheckBox, mUnattemptedCheckBox;
    /**
     * Full answered list that every filter pass starts from; it stays null until a report has
     * loaded, which makes applyFilter do nothing.
     */
    private ArrayList<Question> mUnfilterList;
    private LinearLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field reset and request below rely on setContentView having inflated the toolbar and
        // list views first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_report);
        toolbar = findViewById(R.id.toolbar);
        engLang = (TextView)toolbar.findViewById(R.id.eng_lang);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQuizLanguage(false);
            }
        });
        setSupportActionBar(toolbar);
        // The totals are static, so they carry values from any earlier report screen; clearing
        // them here matters because mapQuestionData only adds to correct and incorrect.
        correct = 0;
        incorrect = 0;
        total = 0;
        mTestTime = 0;
        marksPerQues = 0;
        negMarks = 0;
        timePerQues = 0;
        isCorrectSelected = true;
        isIncorrectSelected = true;
        isUnattemptedSelected = true;
        isHindi =false;
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        MainActivity.getSession(sharedpreferences);
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        // A missing extra gives 0, which getQuizQuestions treats as "Test not exist." and sends no
        // request.
        testId = getIntent().getIntExtra("testId",0);
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black);
        upArrow.setColorFilter(getResources().getColor(R.color.actionBarTitle_color), PorterDuff.Mode.SRC_ATOP);
        hasReport = getIntent().getBooleanExtra("hasReport",false);
        // The test time comes from the intent only for locally stored answers; for server reports
        // it is replaced by the reply's duration.
        if(hasReport) {
            mTestTime = getIntent().getIntExtra("quiztime",0);
        }
        marksPerQues = getIntent().getIntExtra("marksperques",0);
        negMarks= getIntent().getIntExtra("negativemarksperques",0);
        title = getIntent().getStringExtra("quizTitle");
        isSpecial = getIntent().getBooleanExtra("isspecial",false);
        timePerQues = getIntent().getIntExtra("timeperques",0);
        TextView actionTitle = (TextView) toolbar.findViewById(R.id.action_title);
        actionTitle.setText("Report | " +title);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The request starts before the filter views and the list view below are looked up. Volley
        // delivers replies on the main thread after onCreate returns, so those fields are set by
        // the time the reply handlers use them.
        getQuizQuestions();
        mFilterLayout = findViewById(R.id.filter_layout);
        mCorrectCheckBox = findViewById(R.id.practice_correct_filter_checkbox);
        mIncorrectCheckBox = findViewById(R.id.practice_wrong_filter_checkbox);
        mUnattemptedCheckBox = findViewById(R.id.practice_skipped_filter_checkbox);
        mCancelFilter = findViewById(R.id.cancel_filter);
        mApplyFilter = findViewById(R.id.apply_filter);
        progress = (LinearLayout) findViewById(R.id.progress);
        // Each listener only records the pending choice, and showFilterView's setChecked calls
        // also fire them. The applied filter is untouched until Apply.
        mCorrectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    correctSelected = true;
                }
                else
                {
                    correctSelected = false;
                }
            }
        });
        mIncorrectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    incorrectSelected = true;
                }
                else
                {
                    incorrectSelected = false;
                }
            }
        });
        mUnattemptedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    unattemptedSelected = true;
                }
                else
                {
                    unattemptedSelected = false;
                }
            }
        });
        mApplyFilter.setOnClickListener(this);
        mCancelFilter.setOnClickListener(this);
        // setSelected changes the view's selected state, not its checked state; the checkboxes get
        // their checked values each time showFilterView runs.
        mCorrectCheckBox.setSelected(true);
        mIncorrectCheckBox.setSelected(true);
        mUnattemptedCheckBox.setSelected(true);
        mQuestionListView = findViewById(R.id.ques_list_view);
    }

    /**
     * Flips the static language flag and sets the toggle label to the symbol of the other
     * language, so it shows "Aa" while Hindi is active. It then asks the adapter to rebind every
     * row so the new flag can take effect. The parameter is not read.
     */
    private void changeQuizLanguage(boolean isdefault) {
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
        if(mQuestionListView.getAdapter()!=null)
        {
            mQuestionListView.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared static list drops this screen's questions when it closes; the reply
        // handlers check isDestroyed so they never refill it afterwards.
        mQuestionList =null;
        super.onDestroy();
    }

    /**
     * Posts the test id to the questions endpoint and turns each returned question into a Question
     * with English and Hindi text. Then it hands off to the local or the server answer source. A
     * zero test id shows a toast and makes no request, and network errors are only logged.
     */
    private void getQuizQuestions() {
        RequestQueue queue = Volley.newRequestQueue(this);
        final String url = TortaRixLaunchActivity.APIUrlString + "test/questions";
        if (testId == 0) {
            Toast.makeText(this, "Test not exist.", Toast.LENGTH_SHORT).show();
        } else {
            // Starts an empty list here so the parse loop can append to it; the answer paths later
            // replace it with the ordered report list.
            mQuestionList = new ArrayList<>();
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("testId", testId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String requestBody = jsonBody.toString();
            // Questions keyed by id, in reply order, so the answer rows from either source can
            // find their Question by id.
            final LinkedHashMap<Integer, Question> mMap = new LinkedHashMap<>();
            JsonObjectRequest ansRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // A screen left before the reply has cleared mQuestionList in onDestroy.
                            if (isDestroyed())
                                return;
                            // A reply without "code" leaves 0 and falls through to the status
                            // check; only 401 logs the user out.
                            int resCode = 0;
                            try {
                                resCode = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (resCode == 401) {
                                TortaRixLaunchActivity.performStaticLogout(QuizReportActivity.this);
                                return;
                            }
                            // Any JSONException in this block stops the remaining parsing, so
                            // earlier questions stay in mQuestionList and no adapter is set.
                            try {
                                String status = response.get("status").toString();
                                if (status.equals("success")) {
                                    progress.setVisibility(View.GONE);
                                    int count = response.getJSONArray("data").length();
                                    JSONArray dataArr = response.getJSONArray("data");
                                    // Ends up holding the testId of the last question parsed; this
                                    // is the value used to look up local answers.
                                    int newtestId =0;
                                    for (int arrcount=0; arrcount< count; arrcount++) {
                                        JSONObject quesObj = dataArr.getJSONObject(arrcount);
                                        int quesId = quesObj.getInt("id");
                                        newtestId = quesObj.getInt("testId");
                                        int correctOption = quesObj.getInt("correctOptionId");
                                        // Each language array is read by position: index 0
                                        // supplies the English text and index 1 the Hindi text. A
                                        // question with only one entry throws and ends the parse.
                                        String english_quesName = quesObj.getJSONArray("questionInLangDescs").getJSONObject(0).getString("name");
                                        String english_quesStatement = quesObj.getJSONArray("questionInLangDescs").getJSONObject(0).getString("nameText");
                                        String english_quesExpl = quesObj.getJSONArray("questionInLangDescs").getJSONObject(0).getString("explanation");
                                        // Exactly four options are read, at indexes 0 to 3; a
                                        // fifth is ignored and fewer than four throws.
                                        String english_quesOpt1 = quesObj.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs").getJSONObject(0).getString("name");
                                        String english_quesOpt2 = quesObj.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs").getJSONObject(0).getString("name");
                                        String english_quesOpt3 = quesObj.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs").getJSONObject(0).getString("name");
                                        String english_quesOpt4 = quesObj.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs").getJSONObject(0).getString("name");


                                        String hindi_quesName = quesObj.getJSONArray("questionInLangDescs").getJSONObject(1).getString("name");
                                        String hindi_quesStatement = quesObj.getJSONArray("questionInLangDescs").getJSONObject(1).getString("nameText");
                                        String hindi_quesExpl = quesObj.getJSONArray("questionInLangDescs").getJSONObject(1).getString("explanation");
                                        String hindi_quesOpt1 = quesObj.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs").getJSONObject(1).getString("name");
                                        String hindi_quesOpt2 = quesObj.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs").getJSONObject(1).getString("name");
                                        String hindi_quesOpt3 = quesObj.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs").getJSONObject(1).getString("name");
                                        String hindi_quesOpt4 = quesObj.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs").getJSONObject(1).getString("name");

                                        // Option ids come from the first language entry of each
                                        // option; getmCorrectOpid is later compared with the
                                        // selected option id.
                                        int optId1 = quesObj.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                                        int optId2 = quesObj.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                                        int optId3 = quesObj.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                                        int optId4 = quesObj.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs").getJSONObject(0).getInt("optionId");
                                        Question mQuestion = new Question(quesId, english_quesName, english_quesStatement, english_quesOpt1,
                                                english_quesOpt2, english_quesOpt3, english_quesOpt4, english_quesExpl, hindi_quesName,
                                                hindi_quesStatement, hindi_quesOpt1, hindi_quesOpt2, hindi_quesOpt3, hindi_quesOpt4, hindi_quesExpl, correctOption,newtestId,optId1,optId2,optId3,optId4);
                                        mQuestionList.add(mQuestion);
                                        mMap.put(mQuestion.getmQuesID(), mQuestion);
                                    }
                                    // With no questions neither answer source is queried, so the
                                    // list stays empty and the progress layout, already hidden,
                                    // shows nothing.
                                    if(count>0)
                                    {
                                        if(hasReport)
                                        {
                                            // Only questions that have a local answer row come
                                            // back, in row order, so the shown list and total can
                                            // be smaller than the parsed set.
                                            LinkedHashMap<Integer, Question> questionMap = mapQuestionData(mMap,newtestId);
                                            mQuestionList= new ArrayList<>(questionMap.values());
                                            mUnfilterList = new ArrayList<>(questionMap.values());
                                            // total counts only answered-row questions here. For
                                            // example, 10 rows with 6 correct and 3 incorrect give
                                            // a skipped label of 10 - 3 - 6 = 1.
                                            total = QuizReportActivity.mQuestionList.size();
                                            ReportQuesListAdapter questionListAdapter = new ReportQuesListAdapter(QuizReportActivity.this, mQuestionList);
                                            final LinearLayoutManager layoutManager = new LinearLayoutManager(QuizReportActivity.this, LinearLayoutManager.VERTICAL, false);
                                            mQuestionListView.setLayoutManager(layoutManager);
                                            mQuestionListView.setItemAnimator(new DefaultItemAnimator());
                                            mQuestionListView.setVerticalScrollBarEnabled(false);
                                            mQuestionListView.setAdapter(questionListAdapter);
                                            TextView inc = findViewById(R.id.practice_questions_filter_incorrect_count);
                                            inc.setText("" + incorrect);

                                            TextView cor = findViewById(R.id.practice_questions_filter_correct_count);
                                            cor.setText("" + correct);

                                            TextView skip = findViewById(R.id.practice_questions_filter_skipped_count);
                                            skip.setText("" + (total - incorrect - correct));
                                        }
                                        else {
                                            getServerReport(mMap);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("VOLLEY", response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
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
                        // The JSON body is sent as UTF-8 bytes, matching the content type returned
                        // by getBodyContentType.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return new HashMap<>();
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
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
            queue.add(ansRequest);
        }
    }

    /**
     * Gets the user's answers for the test from the report endpoint and merges them into the
     * Question objects already parsed. It sets the static totals from the reply and builds the
     * shown and unfiltered lists in the report's order. Every reported question id must exist in
     * mMap.
     */
    private void getServerReport(final LinkedHashMap<Integer, Question> mMap) {
        RequestQueue queue = Volley.newRequestQueue(this);
        final String url = TortaRixLaunchActivity.APIUrlString + "test/report?test=" + testId;
        final LinkedHashMap<Integer, Question> reportMap = new LinkedHashMap<>();

        JsonObjectRequest ansRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (isDestroyed())
                            return;
                        // Same 401 handling as the question request: the user is logged out and
                        // nothing is shown.
                        int resCode = 0;
                        try {
                            resCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resCode == 401) {
                            TortaRixLaunchActivity.performStaticLogout(QuizReportActivity.this);
                            return;
                        }
                        try {
                            String status = response.get("status").toString();
                            if (status.equals("success")){

                                // total is the number of report entries, not the number of parsed
                                // questions.
                                int count = response.getJSONObject("data").getJSONArray("questions").length();
                                JSONArray dataArr = response.getJSONObject("data").getJSONArray("questions");
                                JSONObject object = response.getJSONObject("data");
                                object.getInt("questionNumber");
                                // rank and totalUsers are optional, so a reply without them leaves
                                // the previous static values.
                                if(object.has("rank"))
                                    rank = object.getInt("rank");
                                if(object.has("totalUsers"))
                                    totalRank = object.getInt("totalUsers");
                                mTestTime = object.getInt("duration");
                                total = count;
                                // The server gives correct and attempted counts; incorrect is
                                // derived from them. For example, attempted 8 and correct 5 give
                                // incorrect 3, and with 10 entries the skipped label shows 10 - 3
                                // - 5 = 2.
                                correct = object.getInt("correct");
                                incorrect = object.getInt("attempted")-correct;
                                // Inside this loop, correct is a local boolean that hides the
                                // static count, so the totals set above stay as the server sent
                                // them.
                                for (int cnt=0 ; cnt< count; cnt++) {
                                    JSONObject obj = dataArr.getJSONObject(cnt);
                                    int quesId = obj.getInt("question");
                                    int optId = obj.getInt("option");
                                    int timeTaken = obj.getInt("time");
                                    boolean attempted = obj.getBoolean("attempted");
                                    boolean correct = obj.getBoolean("correct");
                                    boolean isMarked = false;
                                    // markForReview is optional; a missing key leaves the question
                                    // unmarked.
                                    if(obj.has("markForReview"))
                                        isMarked = obj.getBoolean("markForReview");

                                    // Question objects are shared with mMap, so the setters here
                                    // change the same instances that end up in both lists.
                                    Question mQuestion = mMap.get(quesId);
                                    mQuestion.setmMarkOptionId(optId);
                                    mQuestion.setmTimeTaken(timeTaken);
                                    mQuestion.setAttempted(attempted);
                                    mQuestion.setCorrect(correct);
                                    mQuestion.setMarked(isMarked);
                                    reportMap.put(quesId, mQuestion);
                                }
                                // An empty questions array leaves the list view without an
                                // adapter, and the filter stays inactive because mUnfilterList
                                // remains null.
                                if(reportMap.size()>0) {
                                    mQuestionList = new ArrayList<>(reportMap.values());
                                    mUnfilterList = new ArrayList<>(reportMap.values());
                                    ReportQuesListAdapter questionListAdapter = new ReportQuesListAdapter(QuizReportActivity.this, mQuestionList);
                                    final LinearLayoutManager layoutManager = new LinearLayoutManager(QuizReportActivity.this, LinearLayoutManager.VERTICAL, false);
                                    mQuestionListView.setLayoutManager(layoutManager);
                                    mQuestionListView.setItemAnimator(new DefaultItemAnimator());
                                    mQuestionListView.setVerticalScrollBarEnabled(false);
                                    mQuestionListView.setAdapter(questionListAdapter);
                                    TextView inc = findViewById(R.id.practice_questions_filter_incorrect_count);
                                    inc.setText("" + incorrect);

                                    TextView cor = findViewById(R.id.practice_questions_filter_correct_count);
                                    cor.setText("" + correct);

                                    TextView skip = findViewById(R.id.practice_questions_filter_skipped_count);
                                    skip.setText("" + (total - incorrect -  correct));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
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
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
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
        queue.add(ansRequest);

    }

    /**
     * Reads the locally saved answer rows for the test and applies each one to the matching
     * Question from the map. It adds to the static correct and incorrect counters as it goes. Only
     * questions with a row are returned, in the order the cursor yields them, so onCreate's reset
     * must come first or the counts would pile up.
     */
    private LinkedHashMap<Integer, Question> mapQuestionData(LinkedHashMap<Integer, Question> map, int newtestId) {
        TortaRixDatabaseHelper tortaRixDatabaseHelper = new TortaRixDatabaseHelper(this);
        SQLiteDatabase db = tortaRixDatabaseHelper.getWritableDatabase();
        // The test id comes from the question data rather than from the intent, so rows are
        // matched against the test the server actually returned.
        Cursor cursor = db.rawQuery("SELECT  * FROM practice_ques_test WHERE test_id = ? ",  new String[] {String.valueOf(newtestId)});
        LinkedHashMap<Integer, Question> returnMap = new LinkedHashMap<>();
        cursor.getCount();
        if(cursor.getCount()>0 && cursor.moveToFirst())
        {
            do{
                int qId = cursor.getInt(cursor.getColumnIndex("ques_id"));
                // A row whose ques_id is not in the server's question set gives null here, and the
                // setters that follow would fail.
                Question quesItem = map.get(qId);
                quesItem.setmTimeTaken(cursor.getInt(cursor.getColumnIndex("time_taken")));
                quesItem.setmMarkOptionId(cursor.getInt(cursor.getColumnIndex("option_selected")));
                int isMarked = cursor.getInt(cursor.getColumnIndex("is_marked"));
                // A selected option of 0 means no answer, so the question stays unattempted and is
                // not counted. Otherwise, if the row holds option 42 and the question's correct
                // option id is 42, correct goes up by one and the question is flagged correct; any
                // other id adds to incorrect.
                if(quesItem.getmMarkOptionId()!=0)
                {
                    quesItem.setAttempted(true);
                    if ((quesItem.getmMarkOptionId()) == quesItem.getmCorrectOpid()) {
                        correct++;
                        quesItem.setCorrect(true);
                    } else {
                        incorrect++;
                    }
                }
                // Any non-zero is_marked value counts as marked for review.
                if(isMarked==0)
                {
                    quesItem.setMarked(false);
                }
                else {
                    quesItem.setMarked(true);
                }
                returnMap.put(qId, quesItem);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return returnMap;
    }



    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first and needs a second press to leave the screen.
        if(isFilterViewShown){
            hideFilterView();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.quiz_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.filter_ques_menu) {
            if(!isFilterViewShown) {
                showFilterView();
            }
            else {
                hideFilterView();
            }


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fades the panel out over 100 ms and makes it gone and not clickable only when the fade ends,
     * so it stays visible during the animation.
     */
    private void hideFilterView() {
        isFilterViewShown = false;
        mFilterLayout.animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        mFilterLayout.setClickable(false);
                        mFilterLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Copies the applied filter into the pending choices so that a Cancel and reopen starts from
     * what is applied. It then shows the panel from zero alpha and fades it in.
     */
    private void showFilterView() {
        correctSelected = isCorrectSelected;
        incorrectSelected = isIncorrectSelected;
        unattemptedSelected = isUnattemptedSelected;
        isFilterViewShown = true;
        mFilterLayout.requestFocus();
        mFilterLayout.setClickable(true);

        mFilterLayout.setVisibility(View.VISIBLE);
        mFilterLayout.setAlpha(0f);

        // setChecked fires the checkbox listeners, which set the same pending values copied above.
        mCorrectCheckBox.setChecked(isCorrectSelected);
        mIncorrectCheckBox.setChecked(isIncorrectSelected);
        mUnattemptedCheckBox.setChecked(isUnattemptedSelected);

        mFilterLayout.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(null);
    }

    @Override
    public void onClick(View view) {
        // Only the filter panel's two buttons are registered to this handler; any other id does
        // nothing.
        switch(view.getId())
        {
            case R.id.cancel_filter:
                hideFilterView();
                break;
            case R.id.apply_filter:
                applyFilter();
                break;
        }

    }

    /**
     * Commits the pending checkbox choices and rebuilds the shown list from the full list.
     * Attempted questions are kept by their correct flag, and unattempted ones by the skipped
     * choice. For example, with correct off and the other two on, only wrong and skipped questions
     * remain. With all three off, the list becomes empty.
     */
    private void applyFilter() {
        // Before a report loads there is nothing to filter and the panel stays open.
        if(mUnfilterList ==null)
            return;
        isCorrectSelected =correctSelected;
        isIncorrectSelected =incorrectSelected;
        isUnattemptedSelected = unattemptedSelected;
        // The list handed to the adapter is refilled in place, not replaced, so
        // notifyDataSetChanged below shows the new contents.
        mQuestionList.clear();

        for(int i=0; i<mUnfilterList.size(); i++)
        {
            if(mUnfilterList.get(i).getAttempted()){
                if(mUnfilterList.get(i).getCorrect() && isCorrectSelected)
                {
                    mQuestionList.add(mUnfilterList.get(i));
                }
                else if(!mUnfilterList.get(i).getCorrect() && isIncorrectSelected)
                {
                    mQuestionList.add(mUnfilterList.get(i));
                }
            }
            else if(!mUnfilterList.get(i).getAttempted() && isUnattemptedSelected)
            {
                mQuestionList.add(mUnfilterList.get(i));
            }
        }
        hideFilterView();
        mQuestionListView.getAdapter().notifyDataSetChanged();
    }
}
