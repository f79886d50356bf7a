/*
 * Builds one ViewPager page per Question, rendering the statement, four options and the solution
 * as HTML in WebViews and colouring options from the stored correct and marked option ids. The
 * static QuizQuestionViewActivity.callingActivity picks between a review layout (time taken,
 * bookmark toggle, solution shown) and a mode where tapping an option records an answer on the
 * shared Question objects and then reveals the solution. Bookmark add and remove and issue reports
 * are JSON POSTs through Volley that send the session cookie held in TortaRixLaunchActivity and
 * save any new one the server returns. A share action renders the question's scroll view into a
 * watermarked PNG and offers it through a FileProvider URI and an app chooser.
 */
package com.tortarix.TestModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are keyed by the inflated layout itself, and every page is rebuilt from the Question it
 * shows, so changes made to a Question in one page appear when that page is recreated.
 */
class ViewReportPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Stored by reference, not copied, so answers and bookmark flags set here are seen by whoever
     * owns this list.
     */
    private ArrayList<Question> mQuestions;
    /**
     * Position to inflated page, filled in instantiateItem and cleared in destroyItem, so it holds
     * only the pages the ViewPager currently keeps alive.
     */
    private SparseArray<ViewGroup> mViewGroup = new SparseArray<>();
    /**
     * Holds only the most recently created progress dialog; each network callback dismisses
     * whatever dialog this field refers to when it fires.
     */
    private ProgressDialog mProgressDialog;
    private SharedPreferences sharedpreferences;
    /**
     * Kept as a field so the SUBMIT handler can dismiss the dialog built in showReportErrorDialog.
     */
    private AlertDialog alertDialog;
    /**
     * Labels shown in the report dialog; the chosen label string itself is sent to the server as
     * the issue, indexed by checkedItem.
     */
    String errors[] = {"Wrong Question", "Wrong Answer", "Formatting Issue", "No solution", "Other"};
    /**
     * Index into errors of the current dialog choice, reset to 0 each time the dialog opens and
     * read later by reportIssue.
     */
    int checkedItem;

    public ViewReportPagerAdapter(Context mContext, ArrayList<Question> mQuestions) {
        this.mContext = mContext;
        this.mQuestions = mQuestions;
        // The same private preferences file is where parseNetworkResponse persists a refreshed
        // session cookie under "cookie_id".
        sharedpreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // One page per question, so an empty list gives a pager with no pages.
        return mQuestions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without attaching (false) because the ViewPager contract requires
        // instantiateItem to add the view itself further down.
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.question_layout_report, container, false);

        ((TextView) layout.findViewById(R.id.ques_id)).setText("Q." + (position + 1));

        WebView solutionWebView = (WebView) layout.findViewById(R.id.solution_view);
        ImageView bookMarkIcon = (ImageView) layout.findViewById(R.id.bookmark_icon);

        // Mode 1 hides the stopwatch and the bookmark icon; the bookmark click listener below is
        // only set up in the other mode.
        if (QuizQuestionViewActivity.callingActivity == 1){
            layout.findViewById(R.id.stopwatch_image).setVisibility(View.INVISIBLE);
            bookMarkIcon.setVisibility(View.GONE);
        }

        // Review mode: colour the question number, wire up the bookmark, show the time taken, and
        // make the solution visible at once.
        if (QuizQuestionViewActivity.callingActivity != 1) {
            // Order matters here: green or red is set first, then an unattempted question
            // overrides either with grey, so an unanswered question never shows as wrong.
            if(mQuestions.get(position).getCorrect()){
                ((TextView) layout.findViewById(R.id.ques_id)).setTextColor(ContextCompat.getColorStateList(mContext, R.color.test_green));
            }else{
                ((TextView) layout.findViewById(R.id.ques_id)).setTextColor(ContextCompat.getColorStateList(mContext, R.color.red_color));
            }

            if(!mQuestions.get(position).getAttempted()){
                ((TextView) layout.findViewById(R.id.ques_id)).setTextColor(ContextCompat.getColorStateList(mContext, R.color.ques_grey2));
            }

            if (mQuestions.get(position).isBookmarked()) {
                bookMarkIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_blue));
            } else {
                bookMarkIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_border_blue));
            }

            // The icon swaps immediately, while the Question's bookmarked flag changes only when
            // the server reports success; the next tap decides by the flag, not by the icon.
            bookMarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mQuestions.get(position).isBookmarked()) {
                        removeQuestionBookmark(position);
                        bookMarkIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_border_blue));
                    } else {
                        bookmarkQuestion(position);
                        bookMarkIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_blue));
                    }
                }
            });

            // getmTimeTaken is in milliseconds and is cut to whole seconds, e.g. 125400 ms gives
            // 125 s, shown as "2m 5s"; integer division drops the leftover 400 ms.
            int time = mQuestions.get(position).getmTimeTaken() / 1000;
            int minute = time / 60;
            int second = time % 60;
            TextView timeTaken = (TextView) layout.findViewById(R.id.time_taken);
            ((TextView) layout.findViewById(R.id.time_taken)).setText("" + minute + "m " + second + "s");
            // Compared in seconds against the per-question allowance; equal counts as within time,
            // so 60 s against an allowance of 60 is coloured as correct.
            if (time <= QuizReportActivity.timePerQues) {
                timeTaken.setTextColor(mContext.getResources().getColor(R.color.ques_correct));
            } else {
                timeTaken.setTextColor(mContext.getResources().getColor(R.color.ques_incorrect));
            }

            ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
            solutionWebView.setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.time_taken)).setVisibility(View.VISIBLE);
        }

        // Available in both modes, opening the issue-report dialog for this page's question.
        layout.findViewById(R.id.wraning_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportErrorDialog(position);
            }
        });

        ((WebView) layout.findViewById(R.id.ques_statement)).loadDataWithBaseURL(null, mQuestions.get(position).getmQuesStatement(), "text/html", "UTF-8", null);

        // The live timer is hidden on every report page regardless of mode.
        layout.findViewById(R.id.chronometer).setVisibility(View.GONE);

        ImageView shareIcon = (ImageView) layout.findViewById(R.id.share_icon);
        // Sharing is offered in both modes; the handler captures this page's layout, so it always
        // shares the page that was tapped.
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQuestionImage(layout);
            }
        });

        WebView optionAText = (WebView) layout.findViewById(R.id.option_a);
        optionAText.getSettings();
        // A transparent WebView lets the option row's background show through, which is how the
        // correct and incorrect drawables become visible behind the option text.
        optionAText.setBackgroundColor(Color.TRANSPARENT);
        WebView optionBText = (WebView) layout.findViewById(R.id.option_b);
        optionBText.getSettings();
        optionBText.setBackgroundColor(Color.TRANSPARENT);
        WebView optionCText = (WebView) layout.findViewById(R.id.option_c);
        optionCText.getSettings();
        optionCText.setBackgroundColor(Color.TRANSPARENT);
        WebView optionDText = (WebView) layout.findViewById(R.id.option_d);
        optionDText.getSettings();
        optionDText.setBackgroundColor(Color.TRANSPARENT);

        // The static language flag picks the Hindi or English variant for the statement, all four
        // options and the solution together.
        if (!QuizQuestionViewActivity.isHindi) {
            ((WebView) layout.findViewById(R.id.ques_statement)).loadDataWithBaseURL(null, mQuestions.get(position).getmQuesStatement(), "text/html", "UTF-8", null);
            optionAText.loadDataWithBaseURL(null, mQuestions.get(position).getmA(), "text/html", "UTF-8", null);
            optionBText.loadDataWithBaseURL(null, mQuestions.get(position).getmB(), "text/html", "UTF-8", null);
            optionCText.loadDataWithBaseURL(null, mQuestions.get(position).getmC(), "text/html", "UTF-8", null);
            optionDText.loadDataWithBaseURL(null, mQuestions.get(position).getmD(), "text/html", "UTF-8", null);
            solutionWebView.loadDataWithBaseURL(null, mQuestions.get(position).getmSolution(), "text/html", "UTF-8", null);
        } else {
            ((WebView) layout.findViewById(R.id.ques_statement)).loadDataWithBaseURL(null, mQuestions.get(position).getmQuesStatementHindi(), "text/html", "UTF-8", null);
            optionAText.loadDataWithBaseURL(null, mQuestions.get(position).getmAHindi(), "text/html", "UTF-8", null);
            optionBText.loadDataWithBaseURL(null, mQuestions.get(position).getmBHindi(), "text/html", "UTF-8", null);
            optionCText.loadDataWithBaseURL(null, mQuestions.get(position).getmCHindi(), "text/html", "UTF-8", null);
            optionDText.loadDataWithBaseURL(null, mQuestions.get(position).getmDHindi(), "text/html", "UTF-8", null);
            solutionWebView.loadDataWithBaseURL(null, mQuestions.get(position).getmSolutionHindi(), "text/html", "UTF-8", null);
        }

        final LinearLayout optionAViewGroup = (LinearLayout) layout.findViewById(R.id.option_a_view);
        final LinearLayout optionBViewGroup = (LinearLayout) layout.findViewById(R.id.option_b_view);
        final LinearLayout optionCViewGroup = (LinearLayout) layout.findViewById(R.id.option_c_view);
        final LinearLayout optionDViewGroup = (LinearLayout) layout.findViewById(R.id.option_d_view);
        ImageView bookmarkImage = (ImageView) layout.findViewById(R.id.bookmark_icon);

        // Each option is tested first against the correct id, then against the marked id, so when
        // the marked option is the correct one it is shown only as correct.
        if (QuizQuestionViewActivity.callingActivity != 1) {
            // Attempted: green on the correct option and red on the chosen option if it differs.
            // Example: correct id 12, marked id 14, C has id 14 and A has id 12, so A turns green
            // and C red.
            if (mQuestions.get(position).getAttempted()) {
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                    setCorrectOptionBackground(optionAViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()) {
                    setInCorrectOptionBackground(optionAViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                    setCorrectOptionBackground(optionBViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()) {
                    setInCorrectOptionBackground(optionBViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                    setCorrectOptionBackground(optionCViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()) {
                    setInCorrectOptionBackground(optionCViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                    setCorrectOptionBackground(optionDViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()) {
                    setInCorrectOptionBackground(optionDViewGroup, position);
                }
            } else {
                // Not attempted: only the correct option is highlighted, because there is no
                // marked option to show as wrong.
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                    setCorrectOptionBackground(optionAViewGroup);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                    setCorrectOptionBackground(optionBViewGroup);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                    setCorrectOptionBackground(optionCViewGroup);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                    setCorrectOptionBackground(optionDViewGroup);
                }
            }
        } else {
            // Answer mode: an already answered question is shown with its colours and solution; an
            // unanswered one keeps neutral options and waits for a tap.
            if (mQuestions.get(position).getAttempted()) {
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                    setCorrectOptionBackground(optionAViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()) {
                    setInCorrectOptionBackground(optionAViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                    setCorrectOptionBackground(optionBViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()) {
                    setInCorrectOptionBackground(optionBViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                    setCorrectOptionBackground(optionCViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()) {
                    setInCorrectOptionBackground(optionCViewGroup, position);
                }
                if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                    setCorrectOptionBackground(optionDViewGroup);
                } else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()) {
                    setInCorrectOptionBackground(optionDViewGroup, position);
                }
                ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
                solutionWebView.setVisibility(View.VISIBLE);
            }
            // WebViews take touch events themselves, so a tap on option text would never reach the
            // row; the lift of the finger is forwarded as a click on the row instead.
            optionAText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        optionAViewGroup.performClick();
                    }
                    // Returning true consumes every touch on the option text, so the WebView
                    // itself gets no scroll or selection gestures there.
                    return true;
                }
            });
            optionBText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        optionBViewGroup.performClick();
                    }
                    return true;
                }
            });
            optionCText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        optionCViewGroup.performClick();
                    }
                    return true;
                }
            });

            optionDText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        optionDViewGroup.performClick();
                    }
                    return true;
                }
            });
            // Option rows are the answer targets; each handler runs only while the question is
            // unattempted, so the first tap fixes the answer and later taps do nothing.
            optionAViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Question question = mQuestions.get(position);
                    // Attempted is set before anything else so that the colour pass below and any
                    // recreated page treat the question as answered.
                    if (!question.getAttempted()) {
                        question.setAttempted(true);
                        // Correct is only ever set to true here; a wrong answer leaves whatever
                        // value the Question already held.
                        if (question.getmCorrectOpid() == question.getmAid()) {
                            question.setCorrect(true);
                        }
                        // The marked id must be stored before the colour pass, since the else-if
                        // branches compare each option id against it to find the wrong choice.
                        question.setmMarkOptionId(question.getmAid());
                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                            setCorrectOptionBackground(optionAViewGroup);
                        }else if(mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()) {
                            setInCorrectOptionBackground(optionAViewGroup,position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                            setCorrectOptionBackground(optionBViewGroup);
                        }else if(mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()) {
                            setInCorrectOptionBackground(optionBViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                            setCorrectOptionBackground(optionCViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()){
                            setInCorrectOptionBackground(optionCViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                            setCorrectOptionBackground(optionDViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()){
                            setInCorrectOptionBackground(optionDViewGroup, position);
                        }

                        ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
                        // Solution text and view are revealed only after an answer, which keeps
                        // the solution hidden while the question is still open.
                        solutionWebView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Same flow as option A with B's id; the marked id is stored before the correctness
            // check, which gives the same result because neither step reads the other.
            optionBViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Question question = mQuestions.get(position);
                    if (!question.getAttempted()) {
                        question.setAttempted(true);
                        question.setmMarkOptionId(question.getmBid());
                        if (question.getmCorrectOpid() == question.getmBid()) {
                            question.setCorrect(true);
                        }
                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                            setCorrectOptionBackground(optionAViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()){
                            setInCorrectOptionBackground(optionAViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                            setCorrectOptionBackground(optionBViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()){
                            setInCorrectOptionBackground(optionBViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                            setCorrectOptionBackground(optionCViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()){
                            setInCorrectOptionBackground(optionCViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                            setCorrectOptionBackground(optionDViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()){
                            setInCorrectOptionBackground(optionDViewGroup, position);
                        }

                        ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
                        solutionWebView.setVisibility(View.VISIBLE);
                    }
                }
            });

            optionCViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Question question = mQuestions.get(position);
                    if (!question.getAttempted()) {
                        question.setAttempted(true);
                        question.setmMarkOptionId(question.getmCid());
                        if (question.getmCorrectOpid() == question.getmCid()) {
                            question.setCorrect(true);
                        }
                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                            setCorrectOptionBackground(optionAViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()){
                            setInCorrectOptionBackground(optionAViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                            setCorrectOptionBackground(optionBViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()){
                            setInCorrectOptionBackground(optionBViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                            setCorrectOptionBackground(optionCViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()){
                            setInCorrectOptionBackground(optionCViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                            setCorrectOptionBackground(optionDViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()){
                            setInCorrectOptionBackground(optionDViewGroup, position);
                        }

                        ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
                        solutionWebView.setVisibility(View.VISIBLE);
                    }
                }
            });

            optionDViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Question question = mQuestions.get(position);
                    if (!question.getAttempted()) {
                        question.setAttempted(true);
                        question.setmMarkOptionId(question.getmDid());
                        if (question.getmCorrectOpid() == question.getmDid()) {
                            question.setCorrect(true);
                        }
                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmAid()) {
                            setCorrectOptionBackground(optionAViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmAid()){
                            setInCorrectOptionBackground(optionAViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmBid()) {
                            setCorrectOptionBackground(optionBViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmBid()){
                            setInCorrectOptionBackground(optionBViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmCid()) {
                            setCorrectOptionBackground(optionCViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmCid()){
                            setInCorrectOptionBackground(optionCViewGroup, position);
                        }

                        if (mQuestions.get(position).getmCorrectOpid() == mQuestions.get(position).getmDid()) {
                            setCorrectOptionBackground(optionDViewGroup);
                        }else if (mQuestions.get(position).getmMarkOptionId() == mQuestions.get(position).getmDid()){
                            setInCorrectOptionBackground(optionDViewGroup, position);
                        }

                        ((TextView) layout.findViewById(R.id.solution_text)).setVisibility(View.VISIBLE);
                        solutionWebView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // Recorded under its position so the page can be found later and removed again in
        // destroyItem.
        mViewGroup.put(position, layout);
        container.addView(layout);
        return layout;
    }

    /**
     * Sends the stored bookmark id to the delete endpoint; the id comes from an earlier successful
     * add, which writes it through setmBookMarkId.
     */
    private void removeQuestionBookmark(final int position) {
        // A fresh dialog and a fresh request queue are created on each call; the dialog is shown
        // before its message is set.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.show();
        mProgressDialog.setMessage("Removing the bookmark...");
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url = TortaRixLaunchActivity.APIUrlString + "bookmark/delete";

        JSONObject jsonBody = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // body was built so far.
            jsonBody.put("bookmarkId", mQuestions.get(position).getmBookMarkId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonObjectRequest removeBookmarkRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Defaults to 0 when the response has no "code", so only an explicit 401
                        // triggers logout and every other reply falls through to the status check.
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 401 means the session is no longer valid, so the shared logout runs and
                        // the bookmark flag is left unchanged.
                        if (code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                        } else {

                            try {
                                // The server's message is shown either way, but the local flag is
                                // cleared only on "success", keeping the next tap's add or remove
                                // choice in step with the server.
                                if (response.get("status").toString().equals("success")) {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                    mQuestions.get(position).setBookmarked(false);
                                } else {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("VOLLEY", response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network or HTTP errors only the dialog is dismissed and the error
                        // logged; the Question and the already swapped icon stay as they are.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.e("VOLLEY", error.toString());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                // The session cookie is read from the static field at send time, so a cookie
                // refreshed by an earlier response is used here.
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // Returns the UTF-8 bytes of the JSON built above, overriding the default
                    // body, so the params map below never shapes what is sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();

                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on the Volley worker before onResponse; a returned set-cookie replaces the
                // in-memory session and is saved to preferences with apply, which writes in the
                // background.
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

        requestQueue.add(removeBookmarkRequest);
    }

    /**
     * Posts the question id with type "question" to the add endpoint and, on success, stores the
     * new bookmark id that a later remove needs.
     */
    private void bookmarkQuestion(final int position) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.show();
        mProgressDialog.setMessage("Marking the bookmark...");
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url = TortaRixLaunchActivity.APIUrlString + "bookmark/add";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("type", "question");
            jsonBody.put("bookmark", mQuestions.get(position).getmQuesID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonObjectRequest addBookmarkRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                        } else {

                            try {
                                if (response.get("status").toString().equals("success")) {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                    mQuestions.get(position).setBookmarked(true);
                                    // If "data" or "id" is missing, the JSONException is caught
                                    // and printed after the flag has already been set true,
                                    // leaving the old bookmark id in place.
                                    mQuestions.get(position).setmBookMarkId(response.getJSONObject("data").getInt("id"));
                                } else {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("VOLLEY", response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.e("VOLLEY", error.toString());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();

                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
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

        requestQueue.add(addBookmarkRequest);
    }

    /**
     * The dialog offers the errors labels as single choices; SUBMIT sends whichever choice
     * checkedItem holds at that moment.
     */
    private void showReportErrorDialog(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissed before reportIssue so the progress dialog it opens is not
                        // shown beneath this one.
                        alertDialog.dismiss();
                        reportIssue(position);
                    }
                });
        // Reset to 0 so each opening starts on the first label, matching the preselected item,
        // even when an earlier report chose another one.
        checkedItem = 0;
        alertDialogBuilder.setSingleChoiceItems(errors, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setCheckedItem(i);
            }
        });
        alertDialog = alertDialogBuilder.create();
        // Outside touches do not close the dialog, but setCancelable(true) still lets the back
        // button close it without sending anything.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Reports");
        alertDialog.show();
    }

    /**
     * Collects device details and the app's version code, then posts them with the question id,
     * test id and the chosen issue label.
     */
    private void reportIssue(final int position) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.show();
        mProgressDialog.setMessage("Submitting your error report");
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url = TortaRixLaunchActivity.APIUrlString + "question/reportIssue";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer and model are joined with one space, e.g. "Maker Phone1".
        String deviceModel = manufacturer + " " + model;
        String androidVersion = Build.VERSION.RELEASE;
        PackageManager manager = mContext.getApplicationContext().getPackageManager();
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
            jsonBody.put("issue", errors[checkedItem]);
            jsonBody.put("testId", mQuestions.get(position).getTestID());
            jsonBody.put("androidVersion", androidVersion);
            jsonBody.put("appVersion", info.versionCode);
            jsonBody.put("deviceModel", deviceModel);
            jsonBody.put("sdkVersion", "1.3");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonObjectRequest reportIssueRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                        } else {

                            try {
                                // Only a "success" reply is shown to the user; any other status is
                                // logged without a message on screen.
                                if (response.get("status").toString().equals("success")) {
                                    Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("VOLLEY", response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.e("VOLLEY", error.toString());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();

                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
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

        requestQueue.add(reportIssueRequest);
    }

    /**
     * Called from the single-choice listener so the dialog's latest selection is what reportIssue
     * reads.
     */
    private void setCheckedItem(int i) {
        checkedItem = i;
    }

    /**
     * The capture is written to images/image.png in the app cache, replacing the previous share,
     * then exposed through a content URI with read permission granted to the receiving app.
     */
    private void shareQuestionImage(ViewGroup layout) {

        // The cast requires ques_scroll_view to be a ScrollView; convertToBitmap also reads its
        // first child's height.
        Bitmap screenshot = convertToBitmap(((ScrollView) layout.findViewById(R.id.ques_scroll_view)));

        try {
            File cachePath = new File(mContext.getCacheDir(), "images");
            // mkdirs is harmless when the directory already exists; its result is not checked, and
            // a failure surfaces as an IOException on the next line.
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            // PNG is lossless, so the quality value 100 has no effect on the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is rebuilt here because the one above is scoped to the try block; if writing
        // failed, the exception was only printed and sharing goes on with whatever file already
        // exists.
        File cachePath = new File(mContext.getCacheDir(), "images");
        File imageFile = new File(cachePath, "image.png");
        // getUriForFile throws if the authority string has no matching provider in the manifest or
        // the path is outside that provider's configured paths.
        Uri imageUri = FileProvider.getUriForFile(mContext,
                "com.example.myapp.fileprovider",
                imageFile);

        if (imageUri != null) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(imageUri, "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Join me and solve this question on the Study Pal app for free.\nhttps://share.example/app");
            mContext.startActivity(Intent.createChooser(shareIntent, "Choose an app"));

        }
    }

    /**
     * Height is the full scroll content, not just the visible part, minus the solution label and
     * solution view. Example: content 2000 px, label 60 px, solution 400 px gives a 1540 px
     * bitmap, so drawing clips 460 px off the bottom.
     */
    protected Bitmap convertToBitmap(View view) {
        float scaleSizeFactor = 1f;
        final int scrollViewHeight = ((ScrollView) view).getChildAt(0).getHeight();
        final int correctOptionLayoutHeight = view.findViewById(R.id.solution_text).getHeight();
        final int correctOptionWebviewHeight = view.findViewById(R.id.solution_view).getHeight();
        final int scaleViewHeight = scrollViewHeight - correctOptionLayoutHeight - correctOptionWebviewHeight;
        final int scaleViewWidth = view.getWidth();

        // Height times 1 divided by height is 1 for any nonzero height, so the scale applied below
        // leaves the drawing unchanged.
        float scaleFactor = scaleViewHeight * scaleSizeFactor / scaleViewHeight;
        Bitmap returnedBitmap = Bitmap.createBitmap((int) (scaleViewWidth * scaleFactor),
                (int) (scaleViewHeight * scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // A background drawable draws into its own bounds; without one the bitmap is filled white
        // so the PNG is not transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // The save pairs with the restore at the end, undoing both the scale and the watermark
        // translate.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        view.draw(canvas);

        //adding watermark to image
        mContext.getResources().getDrawable(R.drawable.watermark_image);

        // The watermark is stretched to the view's full width and a fixed 500 px height, whatever
        // the source image's proportions.
        Bitmap watermarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.watermark_image), scaleViewWidth, 500, true);
        // Horizontal offset is 0 because the watermark is exactly as wide as the view; vertically
        // it is centred, e.g. (1540 - 500) / 2 = 520 px from the top.
        canvas.translate((scaleViewWidth - watermarkBitmap.getWidth()) / 2, (scaleViewHeight - watermarkBitmap.getHeight()) / 2);
        canvas.drawBitmap(watermarkBitmap, 0, 0, new Paint());
        canvas.restore();

        return returnedBitmap;
    }

    /**
     * The tint is cleared first so the drawable's own colours show; the child tagged "response"
     * must exist and be an ImageView or the cast fails.
     */
    private void setInCorrectOptionBackground(View view, final int position) {
        view.setBackgroundTintList(null);
        view.setBackground(mContext.getResources().getDrawable(R.drawable.incorrect_option_background));
        ((ImageView) view.findViewWithTag("response")).setImageResource(R.drawable.wrong_mark);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Keeps mViewGroup limited to live pages; removing the view is required by the
        // PagerAdapter contract.
        mViewGroup.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages always
        // reflect the current Question state.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the layout itself as the key, so identity comparison is enough.
        return view == object;
    }

    /**
     * Mirrors the incorrect case with the correct drawable and mark; the marker's visibility is
     * left as the layout defines it.
     */
    private void setCorrectOptionBackground(View view) {
        view.setBackgroundTintList(null);
        view.setBackground(mContext.getResources().getDrawable(R.drawable.correct_option_background));
        ((ImageView) view.findViewWithTag("response")).setImageResource(R.drawable.correct_mark);
    }

    /**
     * Restores the neutral row background and hides the marker image rather than removing it, so
     * the row keeps its size.
     */
    private void removeOptionBackground(View view) {
        view.setBackgroundTintList(null);
        view.setBackground(mContext.getResources().getDrawable(R.drawable.ques_option_background));
        ((ImageView) view.findViewWithTag("response")).setVisibility(View.INVISIBLE);
    }
}
