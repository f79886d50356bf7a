/*
 * Backs the practice-quiz list with one card per PracticeQuiz plus a trailing loading footer, and
 * turns taps on a card into screens or dialogs. onBindViewHolder fills each card and decides which
 * action buttons show from the quiz's attempt, report, partial, special and locked flags and from
 * the static login and language state on PracticeQuizListActivity. Start, continue and
 * attempt-again taps go through showInstructionPopup before PracticeQuizActivity is launched for a
 * result. Signed-out users get showLoginAlertDialog instead. Unlock taps fetch a referral code
 * over Volley and open UnlockActivity. The casts in the popups require the Context to be a
 * PracticeQuizListActivity.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.LoginPopupActivity;
import com.tortarix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeQuizListAdapter extends RecyclerView.Adapter<PracticeQuizListAdapter.MyViewHolder> {

    /**
     * Used to build dialogs and intents and to start activities; the popup code casts it to
     * PracticeQuizListActivity, so another Context type would fail there.
     */
    private Context mContext;
    /**
     * The caller's list is stored by reference, so changes made by the activity show here once it
     * notifies the adapter.
     */
    private ArrayList<PracticeQuiz> mPracticeQuizList;
    /**
     * View types: every real quiz row is TYPE_ITEM, and the single extra position after the last
     * quiz is TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * One holder class serves both layouts; for the footer layout these lookups find nothing,
     * which is harmless because onBindViewHolder returns early for footers.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView mQuizName,mQuizInfo;
        private TextView mViewReport;
        private TextView mAttemptAgain;
        private TextView mStart,mUnlock,mFreeText,mSyllabus,mScore;
        private TextView mSubjectName;
        private TextView mQuizId;
        ImageView unlockImage;

        MyViewHolder(View view){
            super(view);

            mSubjectName=(TextView)view.findViewById(R.id.quiz_item_title);
            mQuizId=(TextView)view.findViewById(R.id.quiz_id);
            mFreeText=(TextView)view.findViewById(R.id.quiz_item_type);
            mQuizName=(TextView)view.findViewById(R.id.quiz_item_name);
            mViewReport=(TextView)view.findViewById(R.id.view_report);
            mAttemptAgain=(TextView)view.findViewById(R.id.attempt_text);
            mQuizInfo=(TextView)view.findViewById(R.id.quiz_info);
            mStart=(TextView)view.findViewById(R.id.start_text);
            mUnlock=(TextView)view.findViewById(R.id.unlock_text);
            mSyllabus=(TextView)view.findViewById(R.id.syllabus_text);
            mScore=(TextView)view.findViewById(R.id.score_text);
            unlockImage=(ImageView)view.findViewById(R.id.unlock_image);
        }
    }

    PracticeQuizListAdapter(Context context,ArrayList<PracticeQuiz> list){
        mContext=context;
        mPracticeQuizList=list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
        if(viewType==TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.practice_quiz_list_item, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_more_view, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position){
        // Footer rows have no quiz behind them; mPracticeQuizList.get(position) would be out of
        // range at position == size.
        if(holder.getItemViewType()==TYPE_FOOTER)
            return;
        if(!PracticeQuizListActivity.isHindi) {
            holder.mQuizName.setText(mPracticeQuizList.get(position).getmTitle());
        }else{
            holder.mQuizName.setText(mPracticeQuizList.get(position).getmTitleHin());
        }
        // Marks are questions times marks per question, and minutes are questions times seconds
        // per question divided by 60, evaluated left to right; for example 25 questions at 4 marks
        // and 36 seconds gives "25 Questions | 100 Marks | 15 min." (25*36 = 900, 900/60 = 15).
        String quizInfoText="   |   "+mPracticeQuizList.get(position).getmQuesCount()+" Questions   |   "+mPracticeQuizList.get(position).getmQuesCount()*mPracticeQuizList.get(position).getmMarksPerQues()+" Marks   |   "+mPracticeQuizList.get(position).getmQuesCount()*mPracticeQuizList.get(position).getmTimePerQues()/60+" min.";
        holder.mQuizInfo.setText(quizInfoText);
        // The syllabus listener reads the row index back from this tag, while the other listeners
        // capture position directly.
        holder.mSyllabus.setTag(position);

        holder.mSubjectName.setText(mPracticeQuizList.get(position).getSubjectName());
        holder.mSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mContext,SyllabusActivity.class);
                if(!PracticeQuizListActivity.isHindi) {
                    intent.putExtra("syllabus", mPracticeQuizList.get((int) v.getTag()).getmSyallabus());
                    intent.putExtra("instruction", mPracticeQuizList.get((int) v.getTag()).getmInstructions());
                }else{
                    intent.putExtra("syllabus", mPracticeQuizList.get((int) v.getTag()).getmSyallabusHin());
                    intent.putExtra("instruction", mPracticeQuizList.get((int) v.getTag()).getmInstructionsHin());
                }
                intent.putExtra("testId",mPracticeQuizList.get((int)v.getTag()).getmId());
                mContext.startActivity(intent);
            }
        });
        holder.mQuizId.setText("#"+mPracticeQuizList.get(position).getmId());
        holder.mViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loginType of -1 is treated as signed out here and in the other action
                // listeners, which show the sign-in dialog instead.
                if(PracticeQuizListActivity.loginType==-1) {
                    showLoginAlertDialog();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("testId", mPracticeQuizList.get(position).getmId());
                    // The time taken is only sent when a report exists, so QuizReportActivity
                    // cannot rely on "quiztime" when "hasReport" is false.
                    if (mPracticeQuizList.get(position).isHasReport()) {
                        intent.putExtra("hasReport", true);
                        intent.putExtra("quiztime",mPracticeQuizList.get(position).getTimeTaken());
                    }else
                        intent.putExtra("hasReport", false);

                    intent.putExtra("marksperques", mPracticeQuizList.get(position).getmMarksPerQues());
                    intent.putExtra("negativemarksperques",mPracticeQuizList.get(position).getmNegativeMarks());
                    intent.putExtra("quizTitle", mPracticeQuizList.get(position).getmTitle());
                    intent.putExtra("isspecial",mPracticeQuizList.get(position).isSpecialQuiz());
                    intent.putExtra("timeperques",mPracticeQuizList.get(position).getmTimePerQues());
                    intent.setClass(mContext, QuizReportActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.mAttemptAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PracticeQuizListActivity.loginType==-1) {
                    showLoginAlertDialog();
                }
                else
                    showInstructionPopup(position, false, false);
            }
        });
        holder.mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PracticeQuizListActivity.loginType==-1)
                    showLoginAlertDialog();
                else {
                    // The label set further down in onBindViewHolder picks the popup mode: exactly
                    // "START" opens a fresh attempt, and any other text (in practice "CONTINUE")
                    // resumes. Renaming the label would change the behaviour.
                    if(((TextView)v).getText().toString().equals("START")) {
                        showInstructionPopup(position, true, false);
                    }
                    else
                        showInstructionPopup(position,false,true);
                }
            }
        });
        holder.mUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PracticeQuizListActivity.loginType==-1)
                    showLoginAlertDialog();
                else {
                    unLockAllText();
                }
            }
        });
        // The START/CONTINUE button shows for a quiz never attempted and without a report, for a
        // partially attempted quiz, or for any quiz while signed out. Otherwise the score, report
        // and attempt-again controls show.
        if((mPracticeQuizList.get(position).getUserTestAttemptCount()==0 && !mPracticeQuizList.get(position).isHasReport()) || mPracticeQuizList.get(position).isPartialAttempted() || PracticeQuizListActivity.loginType==-1) {
            holder.mStart.setVisibility(View.VISIBLE);
            holder.mAttemptAgain.setVisibility(View.INVISIBLE);
            holder.mViewReport.setVisibility(View.INVISIBLE);
            holder.mUnlock.setVisibility(View.INVISIBLE);
            holder.mScore.setVisibility(View.INVISIBLE);
            holder.unlockImage.setVisibility(View.INVISIBLE);
            // Inside this branch the label reads CONTINUE only when signed in, the quiz is
            // partially attempted, and it has an attempt or report. For example, attempt count 2
            // with partial set gives CONTINUE, and attempt count 0 with no report gives START.
            if((mPracticeQuizList.get(position).getUserTestAttemptCount()==0 && !mPracticeQuizList.get(position).isHasReport()) || PracticeQuizListActivity.loginType==-1 || !mPracticeQuizList.get(position).isPartialAttempted())
                holder.mStart.setText("START");
            else
                holder.mStart.setText("CONTINUE");
        }
        else{
            holder.mStart.setVisibility(View.INVISIBLE);
            holder.mAttemptAgain.setVisibility(View.VISIBLE);
            holder.mScore.setVisibility(View.VISIBLE);
            // The denominator is the full mark total, e.g. a score of 36 on 25 questions at 4
            // marks reads "Score : 36/100".
            holder.mScore.setText("Score : " + mPracticeQuizList.get(position).getScore() + "/" + mPracticeQuizList.get(position).getmQuesCount() * mPracticeQuizList.get(position).getmMarksPerQues());
            holder.mViewReport.setVisibility(View.VISIBLE);
            holder.mUnlock.setVisibility(View.INVISIBLE);
            holder.unlockImage.setVisibility(View.INVISIBLE);
        }
        // Applied after the branch above so a special quiz never offers another attempt, even when
        // it has been attempted.
        if(mPracticeQuizList.get(position).isSpecialQuiz()){
            holder.mAttemptAgain.setVisibility(View.INVISIBLE);
        }

        // Checked last so that a locked quiz overrides every earlier visibility choice, leaving
        // only the unlock text and image visible.
        if(mPracticeQuizList.get(position).isLocked()){
            holder.unlockImage.setVisibility(View.VISIBLE);
            holder.mStart.setVisibility(View.INVISIBLE);
            holder.mAttemptAgain.setVisibility(View.INVISIBLE);
            holder.mViewReport.setVisibility(View.INVISIBLE);
            holder.mUnlock.setVisibility(View.VISIBLE);
            holder.mFreeText.setVisibility(View.INVISIBLE);
            holder.mScore.setVisibility(View.INVISIBLE);
        }else{
            holder.mFreeText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the quiz instructions in a WebView dialog whose positive button label and action
     * depend on the mode. isStart wins over isContinue, and both false means "ATTEMPT AGAIN".
     * Confirming launches PracticeQuizActivity with request code 100 so the list activity gets the
     * result.
     */
    private void showInstructionPopup(final int position,final boolean isStart,final boolean isContinue){
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        String attemptText="";
        if(isStart) {
            attemptText = "START";
        }
        else if(isContinue)
            attemptText="CONTINUE";
        else
            attemptText="ATTEMPT AGAIN";
        builder.setCancelable(true)
                .setPositiveButton(attemptText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In continue mode an existing report takes precedence: the quiz is
                        // reopened as a report (hasReport true, isContinue false) rather than
                        // resumed. Only a partial attempt without a report is resumed with
                        // isContinue true.
                        if(isContinue||isStart) {
                            Intent intent = new Intent();
                            if(isStart){
                                intent.putExtra("isContinue", false);
                                intent.putExtra("hasReport",false);
                            }else if(mPracticeQuizList.get(position).isHasReport()) {
                                intent.putExtra("hasReport",true);
                                intent.putExtra("isContinue",false);
                            }
                            else{
                                intent.putExtra("hasReport",false);
                                intent.putExtra("isContinue",true);}
                            // The row position is passed along so the result returned to the list
                            // activity can be matched back to this quiz.
                            intent.putExtra("position", position);
                            intent.putExtra("testId",mPracticeQuizList.get(position).getmId());
                            intent.putExtra("timeperques", mPracticeQuizList.get(position).getmTimePerQues());
                            intent.putExtra("marksperques", mPracticeQuizList.get(position).getmMarksPerQues());
                            intent.putExtra("negativemarksperques", mPracticeQuizList.get(position).getmNegativeMarks());
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((PracticeQuizListActivity)mContext).startActivityForResult(intent,100);
                        }else{
                            // Attempt again starts the quiz fresh with both flags false, the same
                            // extras a START would send.
                            Intent intent=new Intent();
                            intent.putExtra("isContinue",false);
                            intent.putExtra("hasReport",false);
                            intent.putExtra("timeperques", mPracticeQuizList.get(position).getmTimePerQues());
                            intent.putExtra("marksperques", mPracticeQuizList.get(position).getmMarksPerQues());
                            intent.putExtra("negativemarksperques", mPracticeQuizList.get(position).getmNegativeMarks());
                            intent.putExtra("testId",mPracticeQuizList.get(position).getmId());
                            intent.putExtra("position", position);
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((PracticeQuizListActivity)mContext).startActivityForResult(intent,100);
                        }
                    }

                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // A null parent is used because the AlertDialog owns the view once passed to setView.
        View view=((PracticeQuizListActivity)mContext).getLayoutInflater().inflate(R.layout.sample_check_file,null);
        builder.setView(view);
        WebView webView=(WebView)view.findViewById(R.id.webview);
        // The title always uses the English title, even though the instructions below follow the
        // Hindi setting.
        builder.setTitle(mPracticeQuizList.get(position).getmTitle());
        if(PracticeQuizListActivity.isHindi) {
            // A null base URL loads the HTML instruction string as inline content.
            webView.loadDataWithBaseURL(null, mPracticeQuizList.get(position).getmInstructionsHin(), "text/html", "UTF-8", null);
        }else
            webView.loadDataWithBaseURL(null, mPracticeQuizList.get(position).getmInstructions(), "text/html", "UTF-8", null);
        final AlertDialog alertDialog=builder.create();
        // Button colours are set in onShow because getButton returns the buttons only after the
        // dialog has been shown.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.ques_blue));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });

        alertDialog.show();
    }
    @Override
    public int getItemViewType(int position) {
        // The position one past the last quiz is the footer, matching the extra item counted in
        // getItemCount.
        if (position == mPracticeQuizList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount(){
        // One more than the list size to make room for the loading footer, so an empty list still
        // shows one footer row.
        return mPracticeQuizList.size()+1;
    }
    /**
     * Request code 2 lets PracticeQuizListActivity tell a login result apart from a quiz result
     * (100).
     */
    private void showLoginAlertDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle("SIGN IN ")
                .setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent();
                        intent.setClass(mContext, LoginPopupActivity.class);
                        ((PracticeQuizListActivity)mContext).startActivityForResult(intent, 2);
                    }
                });
        final AlertDialog alertDialog=builder.create();
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }
    /**
     * Fetches the user's referral code and the number of referrals still needed, then opens
     * UnlockActivity with them; a new Volley queue is created on each tap.
     */
    private void unLockAllText(){
        RequestQueue queue= Volley.newRequestQueue(mContext);
        String apiUrl= TortaRixLaunchActivity.APIUrlString+"referral-code";
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If "code" is absent or not an int, getInt throws, code stays 0, and handling
                // falls through to the status check.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A 401 code in the body ends the session through the launch activity's logout and
                // skips the rest of the handling.
                if(code ==401){
                    TortaRixLaunchActivity.performStaticLogout(mContext);
                    return;
                }

                try {
                    // Only a "success" status opens the unlock screen. Other statuses, and missing
                    // keys that throw JSONException, just log the response.
                    if(response.get("status").toString().equals("success"))
                    {
                        String code1=response.getJSONObject("data").get("referralCode").toString();
                        int count=response.getJSONObject("data").getInt("referralLeftToRegister");
                        Intent intent=new Intent();
                        intent.putExtra("rcode",code1);
                        intent.putExtra("count",count);
                        intent.setClass(mContext, UnlockActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VOLLEY",response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY",error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                // The stored session cookie is sent with the request so the server can tell which
                // user's referral code to return.
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie");
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(objectRequest);
    }
}
