/*
 * Drives a RecyclerView quiz report in which position 0 is a summary header and positions 1 to n
 * show one question each. The header's score, accuracy, counts, time and rank come from static
 * fields on QuizReportActivity. Header views are looked up and score and accuracy computed in
 * onCreateViewHolder, then stored in adapter fields that onBindViewHolder reads, so the header
 * must be created before it is bound. Tapping a question row starts QuizQuestionViewActivity with
 * that question's number, test id and the comma-joined id list built in the constructor.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortarix.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ReportQuesListAdapter extends RecyclerView.Adapter<ReportQuesListAdapter.MyViewHolder> {


    /**
     * The row at adapter position p shows mQuestions.get(p - 1), because the header takes position
     * 0.
     */
    private ArrayList<Question> mQuestions;

    private Context mContext;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Header widgets are cached here only when the header holder is created, and header binding
     * writes to these fields rather than to the holder.
     */
    private ProgressBar mScore;
    private ProgressBar mAccuracyRate;
    private TextView mScoreText;
    private TextView mAccuracyText;
    private TextView mCorrectNum;
    private TextView mIncorrectNum;
    private TextView mUnattemptedNum;
    private TextView mTotalTime;
    private TextView mRankView;

    /**
     * Computed while the header view is created and read back when the header is bound.
     */
    double score;
    int accuracy;

    /**
     * Comma-separated question ids passed whole to the question view screen as "qlist".
     */
    private String mIds;

    public ReportQuesListAdapter(Context context, ArrayList<Question> questions){

        mContext = context;
        mQuestions = questions;
        mIds = "";
        // An empty list leaves mIds as "". Otherwise the loop adds every id but the last with a
        // trailing comma, leaving i at size - 1, and the last id is appended bare: ids 5, 7, 9
        // give "5,7,9".
        if(questions.size() != 0) {
            int i=0;
            for (i = 0; i < mQuestions.size()-1; i++)
                mIds = mIds.concat(mQuestions.get(i).getmQuesID() + ",");

            mIds = mIds.concat(mQuestions.get(i).getmQuesID()+"");
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_question_list_header, parent, false);

            mScore = view.findViewById(R.id.score);

            // Percentage of attempted questions answered correctly, cut to an int: 6 correct and 2
            // incorrect give 6 / 8 = 0.75, so 75. With nothing attempted the float division gives
            // NaN, which the int cast turns into 0.
            accuracy = (int) ((QuizReportActivity.correct/((float)(QuizReportActivity.correct+ QuizReportActivity.incorrect)))*100);

            // Each incorrect answer deducts marksPerQues / negMarks, and negMarks of 0 means no
            // deduction. For example, 6 correct at 2 marks with 2 incorrect and negMarks 4 gives
            // 12 - (2 * 2) / 4 = 11.
            score = (QuizReportActivity.correct*QuizReportActivity.marksPerQues) - (QuizReportActivity.negMarks == 0 ? 0 : ((float)(QuizReportActivity.marksPerQues*QuizReportActivity.incorrect))/QuizReportActivity.negMarks);
            score = roundOff(score);
            int totalScore = QuizReportActivity.total*QuizReportActivity.marksPerQues;
            // A score at or below zero still sets progress to 1 rather than 0.
            if(score<=0) {
                mScore.setProgress(1);
            }
            else
                mScore.setProgress((int) ((score/totalScore)*100));
            mScore.setSecondaryProgress(100);

            // Switches to the green bar when the score is above 40 percent of the maximum: 11 of
            // 20 is 55, so it turns green.
            if((int) ((score/totalScore)*100) > 40) {
                Drawable drawable = mContext.getDrawable(R.drawable.progress_bar_line_green_dark);
                mScore.setProgressDrawable(drawable);
            }

            mAccuracyRate = view.findViewById(R.id.accuracy_rate);

            mAccuracyRate.setProgress(accuracy);
            // Zero accuracy is shown as progress 1, matching the score bar's handling of
            // non-positive scores.
            if(accuracy==0)
                mAccuracyRate.setProgress(1);

            if(accuracy < 50) {
                Drawable drawable = mContext.getDrawable(R.drawable.progress_bar_line_red_dark);
                mAccuracyRate.setProgressDrawable(drawable);
            }

            mAccuracyRate.setSecondaryProgress(100);

            mScoreText = view.findViewById(R.id.scorce_text);
            mAccuracyText = view.findViewById(R.id.accuracy_text);

            mCorrectNum = view.findViewById(R.id.correct_count);
            mIncorrectNum = view.findViewById(R.id.incorrect_count);
            mUnattemptedNum = view.findViewById(R.id.unattempted_count);

            mTotalTime = view.findViewById(R.id.total_time);

            mRankView = view.findViewById(R.id.rank_view);

            // The rank view stays visible only when QuizReportActivity.isSpecial is set.
            if(!QuizReportActivity.isSpecial)
                mRankView.setVisibility(View.GONE);

        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_item_view, parent, false);
            // Only item rows are clickable, and the listener reads the position that
            // onBindViewHolder stores as the view tag.
            view.setOnClickListener(itemClickListener);
        }
        return new MyViewHolder(view);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent();
            // The tag is the adapter position, which is also the 1-based question number, so num -
            // 1 indexes mQuestions.
            int num = (int) view.getTag();
            intent.setClass(mContext, QuizQuestionViewActivity.class);
            intent.putExtra("num", num);
            intent.putExtra("testId", mQuestions.get(num-1).getTestID());
            intent.putExtra("qlist", mIds);
            mContext.startActivity(intent);
        }
    };

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if(getItemViewType(position) == TYPE_HEADER){

            String pre = score+"";
            String post = "/"+ (QuizReportActivity.total*QuizReportActivity.marksPerQues);
            // Renders, for example, "11.0/20", with the score part colored, enlarged and bold.
            setCustomString(mScoreText, "", pre, post, mContext.getResources().getColor(R.color.black));

            pre = accuracy+"";
            if(accuracy >= 50) {
                mAccuracyText.setTextColor(mContext.getResources().getColor(R.color.button_green));

                setCustomString(mAccuracyText, "", pre, "%", mContext.getResources().getColor(R.color.button_green));
            }
            else {
                mAccuracyText.setTextColor(mContext.getResources().getColor(R.color.red_color_shade));

                setCustomString(mAccuracyText, "", pre, "%", mContext.getResources().getColor(R.color.red_color_shade));
            }

            pre = QuizReportActivity.correct +"";
            post = "/"+ (QuizReportActivity.total);
            setCustomString(mCorrectNum, "CORRECT\n\n", pre, post , mContext.getResources().getColor(R.color.button_green));

            pre = QuizReportActivity.incorrect+"";
            post = "/"+ (QuizReportActivity.total);
            setCustomString(mIncorrectNum, "INCORRECT\n\n", pre, post, mContext.getResources().getColor(R.color.red_color_shade));

            pre = (QuizReportActivity.total- QuizReportActivity.correct - QuizReportActivity.incorrect) +"";
            post = "/"+ (QuizReportActivity.total);
            setCustomString(mUnattemptedNum, "UNATTEMPTED\n\n", pre, post , mContext.getResources().getColor(R.color.black));

            // mTestTime is treated as seconds. For example, 3725 gives m = 62 and h = 1, then m =
            // 2, so the text reads "1h" then "2m" on the next line.
            int totalTime = QuizReportActivity.mTestTime;

            int m = totalTime/60;
            int h = m/60;
            m %=60;
            String timM = m+"";
            if(m<10)
                timM = "0"+m;
            String timS = totalTime+"";
            if(totalTime<10)
                timS = "0"+totalTime;
            String timH = h+"";
            if(h<10)
                timH = "0"+h;

            // Under an hour the seconds are shown instead: 125 gives "2m" and "5s".
            if(h==0) {
                int s = totalTime%60;
                pre = m + "m";
                post = "\n" +s + "s";
                setCustomString(mTotalTime, "TIME TAKEN\n\n", pre, post, mContext.getResources().getColor(R.color.black));
            }
            else {
                pre = h + "h";
                post = "\n" +m + "m";
                setCustomString(mTotalTime, "TIME TAKEN\n\n", pre, post, mContext.getResources().getColor(R.color.black));
            }

            pre = QuizReportActivity.rank+ "";
            post = "/" + QuizReportActivity.totalRank;
            setCustomString(mRankView, "RANK\n" , pre, post, mContext.getResources().getColor(R.color.black));

        }
        else if (getItemViewType(position) == TYPE_ITEM ) {

            // Read back by itemClickListener to choose which question to open.
            holder.itemView.setTag(position);

            // Because of the header at position 0, the position itself is the 1-based question
            // number.
            String quesNum = "Q." + (position ) + "    |    ";
            holder.mQuesNo.setText(quesNum);
            String title;
            if(!QuizReportActivity.isHindi)
                title = mQuestions.get(position - 1).getmTextQues();
            else
                title  = mQuestions.get(position - 1).getmTextQuesHindi();
            // Drops only one leading newline, so further leading newlines remain.
            if(title.startsWith("\n"))
                title = title.substring(1);
            holder.mTitle.setText(title);

            // The stored time is divided by 1000, so it is in milliseconds: 125000 becomes 125 s,
            // shown as "2m 5s".
            int timeT = mQuestions.get(position-1).getmTimeTaken()/1000;

            int mins = timeT / 60;
            int s = timeT % 60;

            int hrs = mins / 60;
            mins = mins % 60;

            if(hrs<=0)
                holder.mTimeTaken.setText(mins + "m "+s+"s");
            else
                holder.mTimeTaken.setText(hrs + "h "+mins+"m");

            // Times within timePerQues seconds get the correct-answer color and longer times get
            // the incorrect color.
            if(timeT <= QuizReportActivity.timePerQues)
                holder.mTimeTaken.setTextColor(mContext.getResources().getColor(R.color.ques_correct));
            else
                holder.mTimeTaken.setTextColor(mContext.getResources().getColor(R.color.ques_incorrect));

            // The attempted flag is checked first, so getCorrect decides the label only for
            // attempted questions.
            if(!mQuestions.get(position-1).getAttempted()){
                holder.mAttemptView.setText("Unattempted");
                holder.mAttemptView.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.ques_grey2));
                holder.mAttemptView.setTextColor(mContext.getResources().getColor(R.color.ques_grey2));
            }
            else {
                if(mQuestions.get(position-1).getCorrect()){
                    holder.mAttemptView.setText("Correct");
                    holder.mAttemptView.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.ques_correct));
                    holder.mAttemptView.setTextColor(mContext.getResources().getColor(R.color.ques_correct));
                }
                else{
                    holder.mAttemptView.setText("Incorrect");
                    holder.mAttemptView.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.ques_incorrect));
                    holder.mAttemptView.setTextColor(mContext.getResources().getColor(R.color.ques_incorrect));
                }
            }

        }
    }

    /**
     * Truncate value to one decimal place
     * @param value : value to round off
     * @return truncated value of {@code value}
     */
    private double roundOff(double value) {
        // Locale.US fixes the decimal separator to '.', so parseDouble can read the formatted text
        // back. RoundingMode.DOWN cuts toward zero: 10.96 becomes 10.9 and -1.25 becomes -1.2.
        DecimalFormat decimalFormat = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return Double.parseDouble(decimalFormat.format(value));
    }

    /**
     * Set the Custom String format
     * @param pre : String to be set in the beginning
     * @param mid : String to be set in the middle to be highlighted
     * @param post : String to be set in the End
     * @param color : color to set for the middle String portion
     */
    private void setCustomString(TextView textView, String pre, String mid, String post, int color){
        // The highlighted range runs from pre.length() to pre.length() + mid.length(). With
        // "CORRECT\n\n" (9 chars) and mid "6", only index 9 is styled.
        Spannable spanRange = new SpannableString(pre + mid + post);
        spanRange = getCustomSpann(color, pre.length(), pre.length()+mid.length(), spanRange);
        textView.setText(spanRange);
    }

    private Spannable getCustomSpann(int color, int startPoint, int endPoint, Spannable spanRange) {
        // Color, double size and bold are applied over the same range, with exclusive bounds so
        // text inserted at the edges would not take on the style.
        spanRange.setSpan(new ForegroundColorSpan(color), startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRange.setSpan(new RelativeSizeSpan(2f),  startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRange.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanRange;
    }


    @Override
    public int getItemCount() {
        // One extra item for the header row, so an empty question list still shows the header.
        return mQuestions.size()+1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mQuesNo;
        public TextView mTitle;
        public TextView mTimeTaken;
        public TextView mAttemptView;


        /**
         * Both header and item views pass through this constructor, but only item rows use these
         * four fields during binding.
         */
        public MyViewHolder(View view) {
            super(view);

            mQuesNo = view.findViewById(R.id.ques_no);
            mTitle = view.findViewById(R.id.ques_title);
            mTimeTaken = view.findViewById(R.id.time_taken);
            mAttemptView = view.findViewById(R.id.attempt_view);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, and every later position is a question row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }


}
