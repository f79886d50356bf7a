/*
 * Builds one ViewPager page per Question: it inflates a question layout, loads the statement and
 * four options as HTML into WebViews in English or Hindi depending on
 * PracticeQuizActivity.isHindi, and wires the bookmark star and the option rows. Taps change the
 * shared Question objects and the static PracticeQuizActivity.attempted counter, then notify the
 * two listeners so the caller can refresh its tabs. Live pages are cached by position for
 * getViewGroup. The warning icon opens a single-choice dialog whose choice is kept in checkedItem
 * and then read by reportIssue, which POSTs a JSON report with Volley and saves any returned
 * cookie.
 */
package com.tortarix.TestModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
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
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPagerAdapter extends PagerAdapter {

    /**
     * Used for inflating layouts, building dialogs, resolving colours and creating the Volley
     * queue.
     */
    private Context mContext;
    /**
     * The caller's list, used directly: the tap handlers change these Question objects in place,
     * so the caller sees attempt, mark, marks and time without any copy-back.
     */
    private ArrayList<Question> mQuestions;
    /**
     * Told after every tap on an option row, including a tap that deselects the option.
     */
    private UpdateTabViewListener mUpdateTabViewListener;

    /**
     * Told after every star toggle, with the new mark state.
     */
    private BookmarkClickListener mBookmarkClickListener;

    /**
     * Pages that are currently instantiated, keyed by position. instantiateItem adds to it,
     * destroyItem removes from it, and getViewGroup reads it.
     */
    private SparseArray<ViewGroup> mViewGroup = new SparseArray<>();
    /**
     * The "MyPrefs" store. Only the two-argument constructor opens it, and parseNetworkResponse
     * writes the session cookie into it.
     */
    private SharedPreferences sharedpreferences;

    /**
     * Labels for the report dialog. The entry at index checkedItem is the issue text that gets
     * sent.
     */
    String[] errors = {"Wrong Question", "Wrong Answer", "Formatting Issue","No solution", "Other"};

    /**
     * Kept in a field so the SUBMIT handler can dismiss the same dialog that showReportErrorDialog
     * built.
     */
    private AlertDialog alertDialog;
    /**
     * Index into errors. It is reset to 0 each time the dialog opens and updated as the user picks
     * a label.
     */
    int checkedItem;
    /**
     * Shared between reportIssue and the Volley callbacks, which dismiss it if it is still
     * showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Sets only the context. The question list and preferences stay null, and the page and count
     * methods read both.
     */
    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The full constructor: the list is held by reference and the preferences are opened once for
     * later cookie writes.
     */
    public CustomPagerAdapter(Context context, ArrayList<Question> questions) {
        mContext = context;
        mQuestions = questions;
        sharedpreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Set this before the user can tap an option, because the option handlers call the listener
     * directly.
     */
    public void setQuestionAttemptListener(UpdateTabViewListener updateTabViewListener){
        this.mUpdateTabViewListener = updateTabViewListener;
    }

    /**
     * Set this before the star can be tapped, because the star handler calls the listener
     * directly.
     */
    public void setBookmarkClickListener(BookmarkClickListener bookmarkClickListener){
        this.mBookmarkClickListener = bookmarkClickListener;
    }

    /**
     * Builds the page for one position. Every listener below captures that final position and
     * looks up the Question again on each tap, so it always sees the current state of that
     * Question.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.question_layout, container, false);

        TextView quesIdTV = (TextView) layout.findViewById(R.id.ques_id);
        // The label is one-based, so position 0 shows "Q.1".
        quesIdTV.setText("Q." + (position + 1));

        View reportErrorIV = layout.findViewById(R.id.wraning_icon);
        reportErrorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this page's position, so the report concerns the question shown here.
                showReportErrorDialog(position);
            }
        });

        WebView optionA = (WebView) layout.findViewById(R.id.option_a);
        final String opA;
        optionA.getSettings();
        // A transparent WebView lets the tint of the surrounding row show behind the option text.
        optionA.setBackgroundColor(Color.TRANSPARENT);

        WebView optionB = (WebView) layout.findViewById(R.id.option_b);
        final String opB;
        optionB.getSettings();
        optionB.setBackgroundColor(Color.TRANSPARENT);

        WebView optionC = (WebView) layout.findViewById(R.id.option_c);
        final String opC;
        optionC.getSettings();
        optionC.setBackgroundColor(Color.TRANSPARENT);

        WebView optionD = (WebView) layout.findViewById(R.id.option_d);
        final String opD;
        optionD.getSettings();
        optionD.setBackgroundColor(Color.TRANSPARENT);


        // The static flag is read only when a page is built. Pages that already exist keep their
        // language until they are rebuilt, which getItemPosition allows on notifyDataSetChanged.
        if(!PracticeQuizActivity.isHindi) {

            WebView webView = (WebView) layout.findViewById(R.id.ques_statement);
            String quesStatement = mQuestions.get(position).getmQuesStatement();
            // Loads the stored HTML with no base URL, as text/html in UTF-8.
            webView.loadDataWithBaseURL(null, quesStatement, "text/html", "UTF-8", null);

            opA = mQuestions.get(position).getmA();
            optionA.loadDataWithBaseURL(null, opA, "text/html", "UTF-8", null);

            opB = mQuestions.get(position).getmB();
            optionB.loadDataWithBaseURL(null, opB, "text/html", "UTF-8", null);

            opC = mQuestions.get(position).getmC();
            optionC.loadDataWithBaseURL(null, opC, "text/html", "UTF-8", null);

            opD = mQuestions.get(position).getmD();
            optionD.loadDataWithBaseURL(null, opD, "text/html", "UTF-8", null);

        } else{

            WebView webView = (WebView) layout.findViewById(R.id.ques_statement);

            String quesStatement = mQuestions.get(position).getmQuesStatementHindi();
            webView.loadDataWithBaseURL(null, quesStatement, "text/html", "UTF-8", null);

            opA = mQuestions.get(position).getmAHindi();
            optionA.loadDataWithBaseURL(null, opA, "text/html", "UTF-8", null);

            opB = mQuestions.get(position).getmBHindi();
            optionB.loadDataWithBaseURL(null, opB, "text/html", "UTF-8", null);

            opC = mQuestions.get(position).getmCHindi();
            optionC.loadDataWithBaseURL(null, opC, "text/html", "UTF-8", null);

            opD = mQuestions.get(position).getmDHindi();
            optionD.loadDataWithBaseURL(null, opD, "text/html", "UTF-8", null);

        }

        final LinearLayout optionAView = (LinearLayout) layout.findViewById(R.id.option_a_view);
        final LinearLayout optionBView = (LinearLayout) layout.findViewById(R.id.option_b_view);
        final LinearLayout optionCView = (LinearLayout) layout.findViewById(R.id.option_c_view);
        final LinearLayout optionDView = (LinearLayout) layout.findViewById(R.id.option_d_view);

        final ImageView markReview = (ImageView)layout.findViewById(R.id.bookmark_icon);
        // The star starts out showing the stored mark, so a rebuilt page keeps the bookmark.
        if(mQuestions.get(position).getMarked()){
            markReview.setImageResource(R.drawable.ic_star_rate_black);
        } else {
            markReview.setImageResource(R.drawable.ic_star_unmarked);
        }
        markReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the icon and the model, then passes the new state to the
                // listener, so all three stay in step.
                if(mQuestions.get(position).getMarked()){
                    markReview.setImageResource(R.drawable.ic_star_unmarked);
                    mQuestions.get(position).setMarked(false);
                    mBookmarkClickListener.onBookmarkClicked(position, false);
                } else {
                    markReview.setImageResource(R.drawable.ic_star_rate_black);
                    mQuestions.get(position).setMarked(true);
                    mBookmarkClickListener.onBookmarkClicked(position, true);
                }
            }
        });

        // Restores the highlight of an earlier answer by comparing the stored chosen option id
        // with each option's id. The row that matches is tinted and the other three are greyed.
        if (mQuestions.get(position).getAttempted()) {
            if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()) {
                setAttemptBackground(optionAView, optionBView, optionCView, optionDView);
            }
            if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()) {
                setAttemptBackground(optionBView, optionAView, optionCView, optionDView);
            }
            if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()) {
                setAttemptBackground(optionCView, optionBView, optionAView, optionDView);
            }
            if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()) {
                setAttemptBackground(optionDView, optionBView, optionCView, optionAView);
            }
        }

        // Its base is the reference for the time stored on each tap: elapsedRealtime minus base,
        // in milliseconds. For example, base 10000 and now 25500 stores 15500.
        final Chronometer myChronometer = (Chronometer) layout.findViewById(R.id.chronometer);


        // Handles taps on row A in three cases. On a first answer it adds one to the attempted
        // counter and records A. A tap on A when A is already chosen clears the attempt and takes
        // one off the counter. A tap on A when another option is chosen moves the answer to A
        // without changing the counter.
        final View.OnClickListener optionAListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Question question = mQuestions.get(position);
                if (!question.getAttempted()) {
                    PracticeQuizActivity.attempted++;
                    question.setAttempted(true);
                    // In this branch correctness is only ever set to true; it is not set to false
                    // here.
                    if (question.getmCorrectOpid() == question.getmAid()) {
                        question.setCorrect(true);
                    }
                    setAttemptBackground(view, optionBView, optionCView, optionDView);

                    question.setmMarkOptionId(question.getmAid());

                    // Marks come from the correctness flag. For example, on a question worth 4
                    // with negative marks of -1, a wrong answer stores -1.
                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                } else if (question.getAttempted() && question.getmMarkOptionId() == question.getmAid()) {
                    // Deselecting clears the attempt and correctness and greys only this row. The
                    // chosen option id and the marks obtained keep their old values.
                    PracticeQuizActivity.attempted--;
                    question.setAttempted(false);
                    question.setCorrect(false);
                    setUnattemptedBackground(view);

                } else {
                    question.setAttempted(true);
                    // Switching options recomputes correctness from scratch, so a
                    // correct-then-wrong switch ends up false.
                    question.setCorrect(question.getmCorrectOpid() == question.getmAid());
                    setAttemptBackground(view, optionBView, optionCView, optionDView);
                    question.setmMarkOptionId(question.getmAid());

                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                }
                // The time is overwritten on every tap, including a deselect, so it reflects the
                // last interaction.
                question.setmTimeTaken((int)(SystemClock.elapsedRealtime() - myChronometer.getBase()));
                // Called after the model has changed, so the listener reads the final state.
                mUpdateTabViewListener.onQuestionAttempted(position);
            }


        };


        // Taps on an option's web view are forwarded to its surrounding row
        optionA.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP clicks the row. Returning true for every event consumes it, so
                // the WebView itself neither scrolls nor selects text.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    optionAView.performClick();
                }
                return true;
            }
        });

        optionB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    optionBView.performClick();
                }
                return true;
            }
        });

        optionC.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    optionCView.performClick();
                }
                return true;
            }
        });

        optionD.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    optionDView.performClick();
                }
                return true;
            }
        });

        // A uses the listener built above. B, C and D below follow the same three cases and differ
        // only in the option id they compare and which rows they grey.
        optionAView.setOnClickListener(optionAListener);

        // Same logic as row A, for option B.
        optionBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Question question = mQuestions.get(position);
                if (!question.getAttempted()) {
                    PracticeQuizActivity.attempted++;
                    question.setAttempted(true);
                    if (question.getmCorrectOpid() == question.getmBid()) {
                        question.setCorrect(true);
                    }
                    // The argument order matters: the tapped row comes first and gets the attempt
                    // tint, and A, C and D are greyed.
                    setAttemptBackground(view, optionAView, optionCView, optionDView);
                    question.setmMarkOptionId(question.getmBid());

                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                } else if (question.getAttempted() && question.getmMarkOptionId() == question.getmBid()) {
                    PracticeQuizActivity.attempted--;
                    question.setAttempted(false);
                    question.setCorrect(false);
                    setUnattemptedBackground(view);
                } else {
                    question.setAttempted(true);
                    question.setCorrect(question.getmCorrectOpid() == question.getmBid());
                    setAttemptBackground(view, optionAView, optionCView, optionDView);
                    question.setmMarkOptionId(question.getmBid());

                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                }
                question.setmTimeTaken((int)(SystemClock.elapsedRealtime() - myChronometer.getBase()));
                mUpdateTabViewListener.onQuestionAttempted(position);
            }

        });

        // Same logic as row A, for option C.
        optionCView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Question question = mQuestions.get(position);
                if (!question.getAttempted()) {
                    PracticeQuizActivity.attempted++;
                    question.setAttempted(true);
                    if (question.getmCorrectOpid() == question.getmCid()) {
                        question.setCorrect(true);
                    }
                    // Tints C as chosen and greys B, A and D.
                    setAttemptBackground(view, optionBView, optionAView, optionDView);
                    question.setmMarkOptionId(question.getmCid());
                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                } else if (question.getAttempted() && question.getmMarkOptionId() == question.getmCid()) {
                    PracticeQuizActivity.attempted--;
                    question.setAttempted(false);
                    question.setCorrect(false);
                    setUnattemptedBackground(view);
                } else {
                    question.setAttempted(true);
                    question.setCorrect(question.getmCorrectOpid() == question.getmCid());
                    setAttemptBackground(view, optionBView, optionAView, optionDView);

                    question.setmMarkOptionId(question.getmCid());

                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                }
                question.setmTimeTaken((int)(SystemClock.elapsedRealtime() - myChronometer.getBase()));
                mUpdateTabViewListener.onQuestionAttempted(position);
            }

        });

        // Same logic as row A, for option D.
        optionDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Question question = mQuestions.get(position);
                if (!question.getAttempted()) {
                    PracticeQuizActivity.attempted++;
                    question.setAttempted(true);
                    if (question.getmCorrectOpid() == question.getmDid()) {
                        question.setCorrect(true);
                    }

                    // Tints D as chosen and greys B, C and A.
                    setAttemptBackground(view, optionBView, optionCView, optionAView);
                    question.setmMarkOptionId(question.getmDid());
                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }

                } else if (question.getAttempted() && question.getmMarkOptionId() == question.getmDid()) {
                    PracticeQuizActivity.attempted--;
                    question.setAttempted(false);
                    question.setCorrect(false);
                    setUnattemptedBackground(view);
                } else {
                    question.setAttempted(true);
                    question.setCorrect(question.getmCorrectOpid() == question.getmDid());
                    setAttemptBackground(view, optionBView, optionCView, optionAView);
                    question.setmMarkOptionId(question.getmDid());

                    if (question.getCorrect()) {
                        question.setmMarksObtain(question.getmMarks());
                    } else {
                        question.setmMarksObtain(question.getmNegMarks());
                    }
                }
                question.setmTimeTaken((int)(SystemClock.elapsedRealtime() - myChronometer.getBase()));
                mUpdateTabViewListener.onQuestionAttempted(position);
            }

        });

        // The layout is cached, attached and returned as the page key. isViewFromObject matches it
        // back to its view by identity.
        mViewGroup.put(position, layout);
        container.addView(layout);
        return layout;
    }

    /**
     * Shows a cancelable single-choice list of the error labels. Only SUBMIT sends a report;
     * CANCEL and back only close the dialog.
     */
    private void showReportErrorDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog before the request starts. reportIssue then reads
                        // checkedItem as it stands at this moment.
                        alertDialog.dismiss();
                        reportIssue(position);
                    }
                });
        // Each dialog starts on the first label, so pressing SUBMIT without choosing reports
        // errors[0].
        checkedItem = 0;
        builder.setSingleChoiceItems(errors, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the pick immediately, because the dialog does not hand the selection to
                // the SUBMIT callback.
                setCheckedItem(which);
            }
        });
        alertDialog = builder.create();
        alertDialog.setTitle("REPORT!");
        alertDialog.show();
    }

    /**
     * Collects the question and test ids, the chosen issue, and device, OS and app version details
     * into JSON. It sends them as a POST with the session cookie and handles the reply on the main
     * thread.
     */
    private void reportIssue(final int position){
        mProgressDialog = new ProgressDialog(mContext);
        // The progress dialog is shown before the request goes out, and whichever Volley callback
        // runs dismisses it.
        mProgressDialog.show();
        mProgressDialog.setMessage("Submitting your error report");
        // A new request queue is created for each report.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = TortaRixLaunchActivity.APIUrlString + "question/reportIssue";

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer and model are joined with one space, giving "<manufacturer> <model>".
        String deviceInfo = manufacturer + " " + model;
        String androidVersion = Build.VERSION.RELEASE;

        PackageManager manager = mContext.getApplicationContext().getPackageManager();
        // It stays null if the package lookup throws.
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    mContext.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("questionId", mQuestions.get(position).getmQuesID());
            // Sends the label text rather than its index.
            jsonBody.put("issue", errors[checkedItem]);
            jsonBody.put("testId", mQuestions.get(position).getTestID());
            jsonBody.put("androidVersion", androidVersion);
            jsonBody.put("appVersion", info.versionCode);
            jsonBody.put("deviceModel", deviceInfo);
            // Always the fixed value "1.3", whatever the app version is.
            jsonBody.put("sdkVersion", "1.3");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured as a final String so the overridden getBody can send exactly this JSON.
        final String requestBody = jsonBody.toString();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(mProgressDialog != null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        // It defaults to 0, so a reply without "code" goes to the normal branch
                        // below.
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A 401 code in the JSON body, not the HTTP status, triggers the app-wide
                        // logout.
                        if (code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                        } else {
                            try {
                                // A toast appears only when status is "success". Any other reply
                                // is only logged.
                                if(response.get("status").toString().equals("success")) {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.i("VOLLEY", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                // Network and server errors are only logged, so the user sees only the progress
                // dialog closing.
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the JSON content type and the current session cookie from the launch
                // activity's static field.
                Map<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // The request body is the UTF-8 bytes of the JSON captured above.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No form parameters; everything travels in the JSON body.
                return new HashMap<>();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before the listener. A set-cookie header replaces
                // the static session cookie and is saved as "cookie_id", so later requests and
                // launches reuse it.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                // Then the default parsing turns the bytes into the JSONObject passed to
                // onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                // Matches the content-type header set in getHeaders.
                return "application/json";
            }
        };
        // Queuing starts the request. Both callbacks arrive on the main thread, so they can touch
        // dialogs and toasts.
        queue.add(jsObjRequest);
    }

    /**
     * Called from the dialog's item listener so the pick outlives the dialog.
     */
    private void setCheckedItem(int which) {
        checkedItem = which;
    }

    /**
     * Gives the first argument the attempt tint and greys the other three, so exactly one row
     * looks chosen.
     */
    private void setAttemptBackground(View chosenRow, View otherRow1, View otherRow2, View otherRow3) {
        chosenRow.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.attempt_ques_color));
        otherRow1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_color_shade));
        otherRow2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_color_shade));
        otherRow3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_color_shade));
    }

    /**
     * Greys only the given row, which is enough after a deselect because the other rows were
     * already grey.
     */
    private void setUnattemptedBackground(View view) {
        view.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_color_shade));
    }

    /**
     * Removes the cache entry along with the view, so getViewGroup returns null for pages that are
     * off screen.
     */
    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        mViewGroup.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per question.
        return mQuestions.size();
    }

    /**
     * Builds a tab for the question index: a one-based number, a visible mark icon when
     * bookmarked, and black text when attempted. Other states keep the layout's defaults.
     */
    public View getTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View layout = inflater.inflate(R.layout.ques_no_list_item, null);
        TextView quesNo = (TextView) layout.findViewById(R.id.ques_no);
        // The empty-string prefix turns the int into text, so position 4 shows "5".
        quesNo.setText("" + (position + 1));
        if (mQuestions.get(position).getMarked()) {
            ImageView markOpt = (ImageView) layout.findViewById(R.id.mark_image);
            markOpt.setVisibility(View.VISIBLE);
        }
        if (mQuestions.get(position).getAttempted()) {
            quesNo.setTextColor(ContextCompat.getColorStateList(mContext, R.color.black));
        }
        return layout;
    }

    /**
     * Returns null for any position whose page is not currently instantiated.
     */
    public ViewGroup getViewGroup(final int position) {
        return mViewGroup.get(position);
    }

    /**
     * Implemented by the caller to refresh a question's tab after option taps.
     */
    public interface UpdateTabViewListener{
        void onQuestionAttempted(final int position);
    }

    /**
     * Implemented by the caller to reflect bookmark changes; marked is the new state.
     */
    public interface BookmarkClickListener{
        void onBookmarkClicked(final int position, boolean marked);
    }

    /**
     * Marks every page as changed, so notifyDataSetChanged destroys and rebuilds all pages. That
     * rebuild reapplies the language flag and the stored attempt and mark state.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * A page matches its key only when it is the exact layout returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
