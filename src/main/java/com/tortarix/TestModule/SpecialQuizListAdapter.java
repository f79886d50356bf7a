/*
 * Shows a list of quizzes as RecyclerView rows, each with a title, a countdown label and a
 * syllabus link, and sends each tap to the right screen. onBindViewHolder parses a special quiz's
 * start and end strings to choose the label text and the title's tint, then sets two click
 * listeners. A title tap first checks the host screen's static login state. It then shows a
 * blocking toast, starts the unlock flow (a network fetch of a referral code), or opens an
 * instruction dialog whose buttons start PracticeQuizActivity for result with request code 100 or
 * open QuizReportActivity. The dialogs cast the context to AppCompatActivity, so the adapter must
 * be built with an activity.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.HomeFragment;
import com.tortarix.LoginPopupActivity;
import com.tortarix.MainActivity;
import com.tortarix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialQuizListAdapter extends RecyclerView.Adapter<SpecialQuizListAdapter.MyViewHolder> {

    /**
     * Rows read this list by index, and its size is the item count. The constructor stores the
     * caller's own list, not a copy.
     */
    private ArrayList<PracticeQuiz> mSpecialQuizList;
    /**
     * Used to start activities, build dialogs and read colours. Several paths cast it to an
     * activity type.
     */
    private Context mContext;
    /**
     * Built once in the constructor and reused by every bind to parse quiz start and end strings.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Keeps the context and list, and builds the shared date formatter before any row is bound.
     */
    public SpecialQuizListAdapter(Context context, ArrayList<PracticeQuiz> specialQuizList){
        mContext = context;
        mSpecialQuizList = specialQuizList;
        // The pattern expects a literal T between date and time, three millisecond digits, and a
        // numeric zone offset at the end.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    /**
     * Caches the row's views so each bind only sets text, tint and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mQuizName, mTimeConstraint, mSyllabusText;
        public TextView mFreeText;

        /**
         * Looks up the three views the bind uses. The layout must contain these ids, or the fields
         * stay null.
         */
        public MyViewHolder(View view) {
            super(view);
            mQuizName = (TextView) view.findViewById(R.id.special_quiz_title);
            mTimeConstraint = (TextView) view.findViewById(R.id.time_elapse);
            mSyllabusText = (TextView) view.findViewById(R.id.syllabus_text);
        }
    }

    @Override
    public SpecialQuizListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With attachToRoot false, the RecyclerView attaches the row itself while the row still
        // takes the parent's layout params.
        View itemView = inflater.inflate(R.layout.special_quiz_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecialQuizListAdapter.MyViewHolder holder, final int position) {

        holder.mQuizName.setText(mSpecialQuizList.get(position).getmTitle());

        // One timestamp per bind, so the start and end comparisons below measure against the same
        // instant.
        final Date DateNow = new Date();

        try {
            // Only a special quiz with both times set gets the countdown label. Any other row
            // takes the else branch, which hides the label and greys the title.
            if (mSpecialQuizList.get(position).isSpecialQuiz() && mSpecialQuizList.get(position).getmStartTime() != null && mSpecialQuizList.get(position).getmEndTime() != null) {
                // A trailing "Z" is rewritten as an explicit zero offset so the pattern's zone
                // field reads a numeric offset. Text the pattern cannot read throws
                // ParseException.
                Date startTime = dateFormatter.parse(mSpecialQuizList.get(position).getmStartTime().replace("Z", "+00:00"));
                Date endTime = dateFormatter.parse(mSpecialQuizList.get(position).getmEndTime().replace("Z", "+00:00"));

                holder.mTimeConstraint.setVisibility(View.VISIBLE);
                // A recycled holder keeps the text and tint of the quiz it showed before, so both
                // start blank and grey.
                holder.mTimeConstraint.setText("");
                holder.mQuizName.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.ques_grey2)));

                // If both start and end are in the past, neither branch runs. The label stays
                // visible, blank, and the title grey.
                if ((startTime.getTime() - DateNow.getTime()) > 0) {
                    // This is the gap in milliseconds, split into whole days, hours within the day
                    // and minutes within the hour. For example, 90,061,000 ms gives 1 day, 1 hour
                    // and 1 minute. Only the largest nonzero unit is shown ("Coming up in 1
                    // days"). Under a minute no text is set, so the label stays blank.
                    long secondsLeft = (startTime.getTime() - DateNow.getTime());
                    long minutesLeft = (secondsLeft/(1000*60))%60;
                    long hoursLeft = (secondsLeft/(1000*60*60))%24;
                    long daysLeft = (secondsLeft/(1000*60*60*24));
                    if (daysLeft > 0) {
                        holder.mTimeConstraint.setText("Coming up in " + daysLeft + " days");
                    } else if (hoursLeft > 0) {
                        holder.mTimeConstraint.setText("Coming up in " + hoursLeft + " hours");
                    } else if (minutesLeft > 0) {
                        holder.mTimeConstraint.setText("Coming up in " + minutesLeft + " mins");
                    }
                } else if ((endTime.getTime() - DateNow.getTime()) > 0) {
                    // Same split as the upcoming case, now measured against the end time. For
                    // example, 3,600,000 ms left gives 0 days and 1 hour, so the label reads
                    // "Expires in 1 hours".
                    long secondsLeft = (endTime.getTime() - DateNow.getTime());
                    long minutesLeft = (secondsLeft/(1000*60))%60;
                    long hoursLeft = (secondsLeft/(1000*60*60))%24;
                    long daysLeft = (secondsLeft/(1000*60*60*24));
                    if (daysLeft > 0) {
                        holder.mTimeConstraint.setText("Expires in " + daysLeft + " days");
                    } else if (hoursLeft > 0) {
                        holder.mTimeConstraint.setText("Expires in " + hoursLeft + " hours");
                    } else if (minutesLeft > 0) {
                        holder.mTimeConstraint.setText("Expires in " + minutesLeft + " mins");
                    }
                    // An open quiz with no attempts and no report is tinted red when less than a
                    // whole day remains (daysLeft is 0), and green otherwise. An attempted or
                    // reported quiz is grey. In the 3,600,000 ms example the title turns red.
                    if (mSpecialQuizList.get(position).getUserTestAttemptCount() == 0 && !mSpecialQuizList.get(position).isHasReport()) {
                        if (daysLeft == 0) {
                            holder.mQuizName.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_color)));
                        } else {
                            holder.mQuizName.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.button_green)));
                        }
                    } else {
                        holder.mQuizName.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.ques_grey2)));
                    }
                }
            } else {
                holder.mTimeConstraint.setVisibility(View.GONE);
                holder.mQuizName.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.ques_grey2)));
            }
        } catch(ParseException e){
            e.printStackTrace();
        }

        // The position is stored on the view, and the click handler reads it back when the click
        // happens.
        holder.mSyllabusText.setTag(position);
        holder.mSyllabusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, SyllabusActivity.class);

                // Hindi syllabus and instructions are used only when the host is
                // PracticeQuizListActivity and its static isHindi flag is set. Any other host gets
                // the default-language text.
                if(mContext instanceof PracticeQuizListActivity) {
                    if(PracticeQuizListActivity.isHindi){
                        intent.putExtra("syllabus", mSpecialQuizList.get((Integer) view.getTag()).getmSyallabusHin());
                        intent.putExtra("instruction", mSpecialQuizList.get((Integer) view.getTag()).getmInstructionsHin());
                    } else {
                        intent.putExtra("syllabus", mSpecialQuizList.get((Integer) view.getTag()).getmSyallabus());
                        intent.putExtra("instruction", mSpecialQuizList.get((Integer) view.getTag()).getmInstructions());
                    }
                } else {
                    intent.putExtra("syllabus", mSpecialQuizList.get((Integer) view.getTag()).getmSyallabus());
                    intent.putExtra("instruction", mSpecialQuizList.get((Integer) view.getTag()).getmInstructions());
                }
                // The quiz id is passed along so SyllabusActivity receives the test it belongs to.
                intent.putExtra("testId", mSpecialQuizList.get((Integer) view.getTag()).getmId());
                mContext.startActivity(intent);
            }
        });

        holder.mQuizName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the host screen's static loginType is -1, the tap stops here and the sign-in
                // dialog opens. The host's type decides which static field is checked.
                if (mContext instanceof PracticeQuizListActivity) {
                    if(PracticeQuizListActivity.loginType == -1){
                        showLoginAlertDialog();
                        return;
                    }
                }
                if (mContext instanceof MainActivity) {
                    if(HomeFragment.loginType == -1){
                        showLoginAlertDialog();
                        return;
                    }
                }

                // A special quiz is blocked once attempted or reported. A non-special quiz passes on
                // to the popups, which offer to attempt it again or view its report.
                if(mSpecialQuizList.get(position).isSpecialQuiz() && (mSpecialQuizList.get(position).getUserTestAttemptCount() != 0 || mSpecialQuizList.get(position).isHasReport())) {
                    // Shown only for a special quiz that already has an attempt or a report. No
                    // dialog opens.
                    Toast.makeText(mContext, "You have already attempted this quiz.\nYour report will be generated upon quiz expiration.", Toast.LENGTH_SHORT).show();
                } else if (mSpecialQuizList.get(position).isLocked()) {
                    unLockAllText();
                } else {
                    if (mSpecialQuizList.get(position).isSpecialQuiz()){
                        showInstructionPopupForSpecial(position);
                    } else {
                        // START is offered when the quiz has no attempts and no report, or when
                        // HomeFragment's loginType is -1. A partial attempt gets CONTINUE.
                        // Anything else gets ATTEMPT AGAIN together with VIEW REPORT.
                        if((mSpecialQuizList.get(position).getUserTestAttemptCount() == 0 && !mSpecialQuizList.get(position).isHasReport()) || HomeFragment.loginType == -1) {
                            showInstructionPopup(position, true, false);
                        } else if (mSpecialQuizList.get(position).isPartialAttempted()) {
                            showInstructionPopup(position, false, true);
                        } else {
                            showInstructionPopup(position, false, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's referral code and the number of registrations still needed, then opens
     * UnlockActivity with both. Each call builds a new request queue and sends a GET with the
     * session cookie. Nothing opens on screen if the request fails or the status is not "success".
     */
    private void unLockAllText(){
        RequestQueue mRequestQueue = Volley.newRequestQueue(mContext);
        String url = TortaRixLaunchActivity.APIUrlString + "referral-code";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Stays 0 when the body has no numeric "code", so only an explicit 401
                        // leads to the logout below.
                        int responseCode = 0;
                        try {
                            responseCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (responseCode == 401) {
                            // A 401 code ends the session through the launch activity and skips
                            // the unlock screen.
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                            return;
                        }

                        try {
                            // Only a "status" of "success" opens the unlock screen. Any other
                            // status falls through to the log line.
                            if(response.get("status").toString().equals("success")) {
                                // Both values come from the "data" object. A missing key throws
                                // JSONException, which is caught below, and no screen opens.
                                String rcode = response.getJSONObject("data").get("referralCode").toString();
                                int registrationCount = response.getJSONObject("data").getInt("referralLeftToRegister");
                                Intent intent = new Intent();
                                intent.putExtra("rcode", rcode);
                                intent.putExtra("count", registrationCount);
                                intent.setClass(mContext, UnlockActivity.class);
                                mContext.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("VOLLEY", response.toString());

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged. The user sees nothing.
                Log.e("VOLLEY", error.toString());
            }
        }) {
            // Every send of this request carries a JSON content type and the cookie held in the
            // launch activity's static mCookieID.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("content-type", "application/json");

                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie");
                // JsonObjectRequest turns the body into the JSONObject handed to onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }


        };

        // Queuing sends the request asynchronously. Volley runs the listeners above later, on the
        // main thread.
        mRequestQueue.add(req);
    }


    /**
     * Builds a dialog titled with the quiz name that shows its instructions as HTML, with START
     * and cancel buttons. START always launches a fresh attempt of PracticeQuizActivity for result
     * with request code 100. It passes the scoring values, the quiz id, the special flag and the
     * list position.
     */
    private void showInstructionPopupForSpecial(int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String action = "START";
        builder.setCancelable(true)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.putExtra("isContinue", false);
                        intent.putExtra("hasReport", false);

                        // Time, marks and negative marks per question are copied from the quiz
                        // model into the extras as they are.
                        intent.putExtra("timeperques", mSpecialQuizList.get(position).getmTimePerQues());
                        intent.putExtra("marksperques", mSpecialQuizList.get(position).getmMarksPerQues());
                        intent.putExtra("negativemarksperques", mSpecialQuizList.get(position).getmNegativeMarks());

                        intent.putExtra("testId", mSpecialQuizList.get(position).getmId());

                        intent.putExtra("special", mSpecialQuizList.get(position).isSpecialQuiz());
                        intent.putExtra("position", position);
                        intent.setClass(mContext, PracticeQuizActivity.class);
                        ((AppCompatActivity)mContext).startActivityForResult(intent, 100);
                    }
                })
                .setNeutralButton(R.string.cancel, null);

        // Declared before creation because the show listener below refers to it.
        final AlertDialog alertDialog;

        LayoutInflater mInflater = ((AppCompatActivity) mContext).getLayoutInflater();
        View v = mInflater.inflate(R.layout.sample_check_file, null);
        builder.setView(v);

        WebView webView = (WebView) v.findViewById(R.id.webview);
        builder.setTitle(mSpecialQuizList.get(position).getmTitle());
        // The language is chosen from PracticeQuizListActivity.isHindi directly, whichever screen
        // hosts the adapter.
        if(PracticeQuizListActivity.isHindi) {
            String formattedString = mSpecialQuizList.get(position).getmInstructionsHin();
            // With a null base URL, the instruction HTML is loaded as given, as UTF-8 text.
            webView.loadDataWithBaseURL(null, formattedString, "text/html", "UTF-8", null);
        } else {
            String formattedString = mSpecialQuizList.get(position).getmInstructions();
            webView.loadDataWithBaseURL(null, formattedString, "text/html", "UTF-8", null);
        }

        alertDialog = builder.create();

        // Button colours are set in the show listener because an AlertDialog's buttons can be
        // fetched only after the dialog is created and shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.ques_blue));

                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });

        alertDialog.show();
    }

    /**
     * Shows the instructions dialog for a non-special quiz. The two flags choose the positive
     * label: isStart gives START, otherwise isContinue gives CONTINUE, otherwise ATTEMPT AGAIN.
     * Only the ATTEMPT AGAIN form adds VIEW REPORT.
     */
    private void showInstructionPopup(int position, boolean isStart, boolean isContinue){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String action = isStart ? "START" : isContinue ? "CONTINUE" : "ATTEMPT AGAIN";
        builder.setCancelable(true)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // For START or CONTINUE, the extras tell PracticeQuizActivity whether to
                        // begin fresh, resume, or open with a report. A partially attempted quiz
                        // that also has a report is sent with hasReport true and isContinue false.
                        if(isContinue || isStart){
                            Intent intent = new Intent();
                            if (isStart) {
                                intent.putExtra("isContinue", false);
                                intent.putExtra("hasReport", false);
                            } else if (mSpecialQuizList.get(position).isHasReport()){
                                intent.putExtra("hasReport", true);
                                intent.putExtra("isContinue", false);
                            } else {
                                intent.putExtra("hasReport", false);
                                intent.putExtra("isContinue", true);
                            }
                            intent.putExtra("position", position);
                            intent.putExtra("testId", mSpecialQuizList.get(position).getmId());
                            intent.putExtra("timeperques", mSpecialQuizList.get(position).getmTimePerQues());
                            intent.putExtra("marksperques", mSpecialQuizList.get(position).getmMarksPerQues());
                            intent.putExtra("negativemarksperques", mSpecialQuizList.get(position).getmNegativeMarks());
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((AppCompatActivity)mContext).startActivityForResult(intent, 100);
                        } else {
                            // ATTEMPT AGAIN starts fresh, with both flags false, the same scoring
                            // extras and request code 100.
                            Intent intent = new Intent();
                            intent.putExtra("isContinue", false);
                            intent.putExtra("hasReport", false);

                            intent.putExtra("timeperques", mSpecialQuizList.get(position).getmTimePerQues());
                            intent.putExtra("marksperques", mSpecialQuizList.get(position).getmMarksPerQues());
                            intent.putExtra("negativemarksperques", mSpecialQuizList.get(position).getmNegativeMarks());

                            intent.putExtra("testId", mSpecialQuizList.get(position).getmId());
                            intent.putExtra("position", position);
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((AppCompatActivity)mContext).startActivityForResult(intent, 100);
                        }
                    }
                })
                .setNeutralButton(R.string.cancel, null);

        // VIEW REPORT is added only in the ATTEMPT AGAIN form, where the quiz already has an
        // attempt or a report.
        if((!isContinue && !isStart)){
            builder.setNegativeButton("VIEW REPORT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("testId", mSpecialQuizList.get(position).getmId());
                    // The time taken is passed only when a report exists. Otherwise
                    // QuizReportActivity gets hasReport false and no quiz time.
                    if (mSpecialQuizList.get(position).isHasReport()) {
                        intent.putExtra("hasReport", true);
                        intent.putExtra("quiztime", mSpecialQuizList.get(position).getTimeTaken());
                    } else {
                        intent.putExtra("hasReport", false);
                    }
                    intent.putExtra("marksperques", mSpecialQuizList.get(position).getmMarksPerQues());
                    intent.putExtra("negativemarksperques", mSpecialQuizList.get(position).getmNegativeMarks());
                    intent.putExtra("quizTitle", mSpecialQuizList.get(position).getmTitle());
                    intent.putExtra("isspecial", mSpecialQuizList.get(position).isSpecialQuiz());
                    intent.putExtra("timeperques", mSpecialQuizList.get(position).getmTimePerQues());
                    intent.setClass(mContext, QuizReportActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

        final AlertDialog alertDialog;

        LayoutInflater mInflater = ((AppCompatActivity) mContext).getLayoutInflater();
        View v = mInflater.inflate(R.layout.sample_check_file, null);
        builder.setView(v);

        WebView webView = (WebView) v.findViewById(R.id.webview);
        builder.setTitle(mSpecialQuizList.get(position).getmTitle());
        if(PracticeQuizListActivity.isHindi) {
            String formattedString = mSpecialQuizList.get(position).getmInstructionsHin();
            webView.loadDataWithBaseURL(null, formattedString, "text/html", "UTF-8", null);
        } else {
            String formattedString = mSpecialQuizList.get(position).getmInstructions();
            webView.loadDataWithBaseURL(null, formattedString, "text/html", "UTF-8", null);
        }

        alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.ques_blue));

                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mContext.getResources().getColor(R.color.ques_blue));

                // The negative button exists only in the ATTEMPT AGAIN form, so only that form
                // colours it.
                if((!isContinue && !isStart)){
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.ques_blue));
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Offers sign-in. Its button opens LoginPopupActivity for result with request code 2 when the
     * host is MainActivity or PracticeQuizListActivity. With any other host, the button only
     * closes the dialog.
     */
    private void showLoginAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle("SIGN IN ")
                .setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginPopupActivity.class);
                        if(mContext instanceof MainActivity){
                            ((MainActivity)mContext).startActivityForResult(intent, 2);
                        } else if(mContext instanceof PracticeQuizListActivity){
                            ((PracticeQuizListActivity)mContext).startActivityForResult(intent, 2);
                        }
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Coloured in the show listener for the same reason as the instruction dialogs:
                // the button exists only once the dialog is shown.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorAccent));

            }
        });

        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        // One row per quiz in the stored list.
        return mSpecialQuizList.size();
    }
}
