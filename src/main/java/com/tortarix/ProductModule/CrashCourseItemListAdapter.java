/*
 * Binds a list of CrashCourseItem entries into rows of one layout. Lecture rows are filled from
 * the item's Topics and quiz rows from its quiz, and what a tap does depends on the item's locked,
 * coming-soon, date and attempt state. A lecture tap opens one of three activities chosen by the
 * topic's content and video flags. A quiz tap passes time checks and then either opens the report
 * screen or calls showInstructionPopup, whose buttons start PracticeQuizActivity for a result with
 * request code 100 or open the report. Headers such as "LECTURE 1" are assigned during binding
 * from two counters and written back into the items. Language is read from
 * CrashCourseViewActivity.isHindi each time a row is bound or tapped.
 */
package com.tortarix.ProductModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortarix.ContentOnlyActivity;
import com.tortarix.R;
import com.tortarix.TestModule.PracticeQuizActivity;
import com.tortarix.TestModule.QuizReportActivity;
import com.tortarix.TestModule.SyllabusActivity;
import com.tortarix.TopicContentActivity;
import com.tortarix.Topics;
import com.tortarix.YouTubePlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * One list of lecture rows (TYPE_LECTURE) and quiz rows (TYPE_QUIZ), told apart by each item's type
 * and drawn from a single layout. An item of any other type only gets its lock icon set.
 */
public class CrashCourseItemListAdapter extends RecyclerView.Adapter<CrashCourseItemListAdapter.MyViewHolder> {

    /**
     * Used to inflate views, start activities and build dialogs. showInstructionPopup casts it to
     * AppCompatActivity, so a quiz tap needs it to be one.
     */
    private Context mContext;
    /**
     * The caller's list is stored as given and read by position. Headers assigned during binding
     * are written into its items, so they stay with the items across rebinding.
     */
    ArrayList<CrashCourseItem> crashCourseItems;
    /**
     * Number handed to the next lecture item that has no header yet. It starts at 1 and only
     * grows, so lectures are numbered in the order their rows are first bound. Later binds reuse
     * the stored header, so a row keeps the number it got first.
     */
    private int topicCount;
    /**
     * Same scheme as topicCount, but for quiz items, which get "QUIZ n" headers with their own
     * sequence starting at 1.
     */
    private int quizCount;
    /**
     * Compared with CrashCourseItem.getType() in onBindViewHolder. Items with any other value skip
     * both branches.
     */
    private static final int TYPE_LECTURE = 1;
    private static final int TYPE_QUIZ = 2;
    /**
     * Output format for every date shown to the user, day first. Its zone is set to Asia/Kolkata
     * in the constructor.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Reads the leading year-month-day of a coming date. DateFormat.parse(String) stops once the
     * pattern is matched, so any time part after the date is ignored.
     */
    private SimpleDateFormat dateFormatter1;


    /**
     * Both counters start at 1, so the first header of each kind is number 1.
     */
    public CrashCourseItemListAdapter(Context context, ArrayList<CrashCourseItem> crashCourseItems) {
        this.mContext = context;
        this.crashCourseItems = crashCourseItems;
        this.topicCount = 1;
        this.quizCount = 1;
        this.dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        this.dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
        // Only the output formatter is given the Asia/Kolkata zone. dateFormatter1 keeps the
        // device's default zone.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

    }

    /**
     * Holds the views of the shared row layout. Lecture and quiz rows both use this holder, so
     * each bind must set the visibility of views that belong to only one type, or a recycled
     * holder keeps the other type's state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, type, score, subTitle, info, comingInfo;
        public ImageView thumbnail,lockIcon;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.cc_list_title);
            type = (TextView) view.findViewById(R.id.topic_course);
            thumbnail = (ImageView) view.findViewById(R.id.cc_item__item_thumb);
            lockIcon = (ImageView) view.findViewById(R.id.unlock_image);
            score = (TextView) view.findViewById(R.id.cc_quiz_score);
            subTitle = (TextView) view.findViewById(R.id.cc_list_sub_title);
            info = (TextView) view.findViewById(R.id.upcoming_info);
            comingInfo = (TextView) view.findViewById(R.id.coming_info);
        }
    }

    /**
     * There is a single layout, so the view type argument is not used.
     */
    @Override
    public CrashCourseItemListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.crash_course_list_item_view, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Fills a holder by item type and installs a click listener that captures the item and its
     * position. On a lecture tap the checks run in order: locked, coming soon, future coming date,
     * then topic flags. A quiz tap checks locked, coming soon, report state, end time and attempt
     * state before acting. The lock icon is set for every item, including those of neither type.
     */
    @Override
    public void onBindViewHolder(final CrashCourseItemListAdapter.MyViewHolder holder, final int position) {
        // Fetched once and captured as final by the click listeners below, so a tap acts on the
        // item that was bound, not on a fresh lookup.
        final CrashCourseItem crashCourseItem = crashCourseItems.get(position);
        if (crashCourseItem.getType() == TYPE_LECTURE) {
            // A header is assigned only once. An item that arrives with a header keeps it and does
            // not use up a number.
            if (crashCourseItem.getHeader() == null) {
                 crashCourseItem.setHeader("LECTURE " + topicCount++);
            }
            holder.subTitle.setText(crashCourseItem.getHeader());
            // The static language flag is read at bind time, so rows already on screen change
            // language only when they are bound again.
            if (CrashCourseViewActivity.isHindi) {
                holder.title.setText(crashCourseItem.getTopic().getTopicNameHin());
            } else {
                holder.title.setText(crashCourseItem.getTopic().gettopicName());
            }
            // Lecture titles may wrap to two lines. Quiz rows set one line, and each branch must
            // set its own value because holders are reused.
            holder.title.setMaxLines(2);

            // Score, quiz info and the syllabus link belong to quiz rows. They are hidden here in
            // case this holder last showed a quiz.
            holder.score.setVisibility(View.INVISIBLE);
            holder.info.setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.syllabus_text).setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (crashCourseItem.isLocked()) {
                        showPurchaseDialog();
                        return;
                    }
                    if (crashCourseItem.isComingSoon()) {
                        Toast.makeText(mContext,
                                "Lecture will be available soon. We will notify you once it is available",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Topics topic = crashCourseItem.getTopic();
                    Intent intent = new Intent();
                    // A coming date can arrive as the literal text "null", which is treated like a
                    // missing date.
                    if (crashCourseItem.getComingDate() != null && !crashCourseItem.getComingDate().equalsIgnoreCase("null")) {
                        try {
                            // A trailing "Z" is rewritten as a numeric offset so the zone part is
                            // read as an offset. If parsing still fails, the exception is only
                            // logged and the tap goes on to open the topic.
                            SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            dateFormatter2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                            Date stringDate = dateFormatter2.parse(crashCourseItem.getComingDate().replace("Z", "+00:00"));
                            Date myDate = new Date();
                            long milliseconds = stringDate.getTime() - myDate.getTime();
                            // Only a coming time strictly in the future blocks the tap. The toast
                            // reformats the stored "yyyy-MM-dd..." text as "dd-MM-yyyy" through
                            // dateFormatter1 and dateFormatter.
                            if ((milliseconds > 0)) {
                                Toast.makeText(mContext, "COMING UP ON\n" + dateFormatter.format(dateFormatter1.parse(crashCourseItem.getComingDate())), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Routing by flags: content with video opens TopicContentActivity, content
                    // alone opens ContentOnlyActivity, and video alone opens YouTubePlayerActivity
                    // with targetURL as the video id. A topic with neither flag does nothing on
                    // tap.
                    if (topic.getIsContent() && topic.getIsVideo()) {
                        intent.setClass(mContext, TopicContentActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        intent.putExtra("title", topic.gettopicName());
                        // The course name comes from CrashCourseViewActivity's static field here,
                        // while the content-only branch uses the topic's own course name.
                        intent.putExtra("courseName", CrashCourseViewActivity.mCCName);
                        intent.putExtra("Topics", topic);
                        mContext.startActivity(intent);
                    } else if (topic.getIsContent() && !topic.getIsVideo()) {
                        intent.setClass(mContext, ContentOnlyActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        intent.putExtra("title", topic.gettopicName());
                        intent.putExtra("thumbnail_url", topic.getthumbnailUrl());
                        intent.putExtra("courseName", topic.getcourseName());
                        intent.putExtra("Topics", topic);
                        mContext.startActivity(intent);
                    } else if (!topic.getIsContent() && topic.getIsVideo()) {
                        intent.setClass(mContext, YouTubePlayerActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        intent.putExtra("videoID", topic.gettargetURL());
                        intent.putExtra("force_fullscreen", true);

                        mContext.startActivity(intent);
                    }
                }
            });

            // A coming-soon item shows "COMING SOON" even when it also has a coming date. A
            // lecture with neither hides the slot entirely.
            if (crashCourseItem.isComingSoon()) {
                holder.comingInfo.setVisibility(View.VISIBLE);
                holder.comingInfo.setText("COMING SOON");
            } else if (crashCourseItem.getComingDate() != null && !crashCourseItem.getComingDate().equalsIgnoreCase("null")) {
                holder.comingInfo.setVisibility(View.VISIBLE);
                try {
                    dateFormatter.parse(crashCourseItem.getComingDate().replace("Z", "+00:00"));
                    // The text shown is the day-first form of the first ten characters of the
                    // coming date, the same conversion as the tap toast.
                    holder.comingInfo.setText("COMING UP ON" + "\n" + dateFormatter.format(dateFormatter1.parse(crashCourseItem.getComingDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else holder.comingInfo.setVisibility(View.GONE);
            // Glide loads the topic thumbnail into the reused ImageView. DiskCacheStrategy.ALL
            // caches both the source and the resized image on disk.
            Glide.with(mContext).load(crashCourseItems.get(position).getTopic().getthumbnailUrl())
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        } else if (crashCourseItem.getType() == TYPE_QUIZ) {
            // Quiz headers use their own counter, so quizzes and lectures are numbered
            // independently.
            if (crashCourseItem.getHeader() == null) {
                crashCourseItem.setHeader("QUIZ " + quizCount++);
            }
            holder.subTitle.setText(crashCourseItem.getHeader());
            if (CrashCourseViewActivity.isHindi) {
                holder.title.setText(crashCourseItem.getQuiz().getmTitleHin());
            } else {
                holder.title.setText(crashCourseItem.getQuiz().getmTitle());
            }
            // INVISIBLE rather than GONE keeps the row layout the same size for coming-soon
            // quizzes.
            if (!crashCourseItem.isComingSoon()) {
                holder.itemView.findViewById(R.id.syllabus_text).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.syllabus_text).setVisibility(View.INVISIBLE);

            }
            // Sends the language-matched syllabus and instructions together with the test id. This
            // listener does not check the lock or coming-soon state.
            holder.itemView.findViewById(R.id.syllabus_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SyllabusActivity.class);
                    if (!CrashCourseViewActivity.isHindi) {
                        intent.putExtra("syllabus", crashCourseItem.getQuiz().getmSyallabus());
                        intent.putExtra("instruction", crashCourseItem.getQuiz().getmInstructions());
                    } else {
                        intent.putExtra("syllabus", crashCourseItem.getQuiz().getmSyallabusHin());
                        intent.putExtra("instruction", crashCourseItem.getQuiz().getmInstructionsHin());
                    }
                    intent.putExtra("testId", crashCourseItem.getQuiz().getmId());
                    mContext.startActivity(intent);
                }
            });
            // These quiz-only views are made visible again after a lecture bind may have hidden
            // them.
            holder.score.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.VISIBLE);
            holder.title.setMaxLines(1);
            // Worked example with 25 questions, 4 marks each and 36 per question: 25×4 = 100 marks
            // and 25×36/60 = 15, giving "25 Questions\n100 Marks\n15 min.". Time per question is
            // thus taken in seconds.
            final String quizInfo = crashCourseItem.getQuiz().getmQuesCount() + " Questions" + "\n" + (crashCourseItem.getQuiz().getmQuesCount() * crashCourseItem.getQuiz().getmMarksPerQues()) + " Marks\n" + ((crashCourseItem.getQuiz().getmQuesCount() * crashCourseItem.getQuiz().getmTimePerQues()) / 60) + " min.";
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (crashCourseItem.isLocked()) {
                        showPurchaseDialog();
                        return;
                    }
                    if (crashCourseItem.isComingSoon()) {
                        Toast.makeText(mContext, "Quiz will be available soon. We will notify you once it is available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This branch handles quizzes with a finished result: a special quiz already
                    // attempted at least once, or any quiz that has a report. Such a quiz never
                    // reaches the start dialog from a tap.
                    if ((crashCourseItem.getQuiz().isSpecialQuiz() && crashCourseItem.getQuiz().getUserTestAttemptCount() != 0)
                            || crashCourseItem.getQuiz().isHasReport()) {
                        Date myDate = new Date();
                        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        dateFormatter2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        Date stringDate = null;
                        try {
                            // The end time goes through the same "Z" rewrite and parse as coming
                            // dates. Failure leaves stringDate null.
                            stringDate = dateFormatter2.parse(crashCourseItem.getQuiz().getmEndTime().replace("Z", "+00:00"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long milliseconds = stringDate == null ? -1 : stringDate.getTime() - myDate.getTime();
                        // Once the end time has passed, or when there is none to read, the report
                        // opens; before that the user is only told when it will be ready.
                        if ((milliseconds < 0)) {
                            // A quiz with a report also sends its time taken. Otherwise hasReport
                            // is false and the report screen gets only the scoring parameters.
                            Intent intent = new Intent();
                            intent.putExtra("testId", crashCourseItem.getQuiz().getmId());
                            if (crashCourseItem.getQuiz().isHasReport()) {
                                intent.putExtra("hasReport", true);
                                intent.putExtra("quiztime", crashCourseItem.getQuiz().getTimeTaken());
                            } else {
                                intent.putExtra("hasReport", false);
                            }
                            intent.putExtra("marksperques", crashCourseItem.getQuiz().getmMarksPerQues());
                            intent.putExtra("negativemarksperques", crashCourseItem.getQuiz().getmNegativeMarks());
                            intent.putExtra("quizTitle", crashCourseItem.getQuiz().getmTitle());
                            intent.putExtra("isspecial", crashCourseItem.getQuiz().isSpecialQuiz());
                            intent.putExtra("timeperques", crashCourseItem.getQuiz().getmTimePerQues());
                            intent.setClass(mContext, QuizReportActivity.class);
                            mContext.startActivity(intent);
                            return;
                        } else {
                            // This branch runs only when the end time parsed and is still ahead,
                            // so the date string is produced from that same end time in dd-MM-yyyy
                            // form.
                            String reportTimeDateString = null;
                            try {
                                reportTimeDateString = dateFormatter.format(dateFormatter2.parse(crashCourseItem.getQuiz().getmEndTime().replace("Z", "+00:00")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(mContext, "You have already attempted this quiz." + "\n" + "Your report will be generated on " + reportTimeDateString,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // This end-time check runs for every quiz that reaches it, special or not, and
                    // blocks only once the end time has passed.
                    Date myDate = new Date();
                    SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    dateFormatter2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                    Date stringDate = null;
                    try {
                        stringDate = dateFormatter2.parse(crashCourseItem.getQuiz().getmEndTime().replace("Z", "+00:00"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A quiz without a readable end time never expires.
                    long milliseconds = stringDate == null ? 0 : stringDate.getTime() - myDate.getTime();
                    if ((milliseconds < 0)) {
                        Toast.makeText(mContext, "Sorry, this special quiz has been expired.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Not attempted: start; partially attempted: continue; otherwise attempt again
                    if ((crashCourseItem.getQuiz().getUserTestAttemptCount() == 0 && crashCourseItem.getQuiz().isHasReport() == false)
                            || !crashCourseItem.getQuiz().isPartialAttempted()) {
                        if ((crashCourseItem.getQuiz().getUserTestAttemptCount() == 0 && crashCourseItem.getQuiz().isHasReport() == false)
                                || (crashCourseItem.getQuiz().isPartialAttempted())) {
                            showInstructionPopup(position, true, false);
                        } else {
                            showInstructionPopup(position, false, false);
                        }
                    } else {
                        showInstructionPopup(position, false, true);
                    }
                }
            });
            // The coming-info slot is shared: coming soon, then coming date, then the quiz
            // summary. The first that applies wins.
            if (crashCourseItem.isComingSoon()) {
                holder.comingInfo.setVisibility(View.VISIBLE);
                holder.comingInfo.setText("COMING SOON");
            } else if (crashCourseItem.getComingDate() != null && !crashCourseItem.getComingDate().equalsIgnoreCase("null")) {
                holder.comingInfo.setVisibility(View.VISIBLE);
                try {
                    dateFormatter.parse(crashCourseItem.getComingDate().replace("Z", "+00:00"));
                    holder.comingInfo.setText("COMING UP ON" + "\n" + dateFormatter.format(dateFormatter1.parse(crashCourseItem.getComingDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a coming date, the quiz summary takes the coming-info slot, which a
                // recycled lecture row may have hidden.
                holder.comingInfo.setVisibility(View.VISIBLE);
                holder.comingInfo.setText(quizInfo);
            }
            // The score stays blank for a quiz not yet attempted or only partially attempted.
            // Otherwise it reads score over count×marks, for example "| Score : 40/100" for 40 out
            // of 25×4.
            if ((crashCourseItem.getQuiz().getUserTestAttemptCount() == 0 && crashCourseItem.getQuiz().isHasReport() == false)
                    || (crashCourseItem.getQuiz().isPartialAttempted())) {
                holder.score.setText("");
            } else
                holder.score.setText("| Score : " + crashCourseItem.getQuiz().getScore()
                        + "/" + (crashCourseItem.getQuiz().getmQuesCount() * crashCourseItem.getQuiz().getmMarksPerQues()));
            // A special quiz hides its score while its end time is still ahead. An unreadable end
            // time counts as 0, so the score set above stays.
            if (crashCourseItem.getQuiz().isSpecialQuiz()) {
                Date myDate = new Date();
                SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                dateFormatter2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                Date stringDate = null;
                try {
                    stringDate = dateFormatter2.parse(crashCourseItem.getQuiz().getmEndTime().replace("Z", "+00:00"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long milliseconds = stringDate == null ? 0 : stringDate.getTime() - myDate.getTime();
                if ((milliseconds > 0)) {
                    holder.score.setText("");
                }
            }
            // Quiz rows have no thumbnail, and the image is cleared so a recycled lecture image
            // does not remain.
            holder.thumbnail.setImageDrawable(null);
        }
        // The lock icon is set for every item, whatever its type, so it always reflects the
        // current item.
        if (crashCourseItem.isLocked()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts every item in the shared list, including items of neither known type.
     */
    @Override
    public int getItemCount() {
        return crashCourseItems.size();
    }

    /**
     * Builds the instruction dialog for the item at pos, reading the quiz at the moment of the
     * call. The flags pick the positive button: isStart gives START, isContinue gives CONTINUE,
     * and neither gives ATTEMPT AGAIN plus a VIEW REPORT button. Callers never pass both flags as
     * true.
     */
    private void showInstructionPopup(final int pos, final boolean isStart, final boolean isContinue) {
        final CrashCourseItem item = crashCourseItems.get(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String positiveButtonText;
        if (isStart) {
            positiveButtonText = "START";
        } else if (isContinue) {
            positiveButtonText = "CONTINUE";
        } else positiveButtonText = "ATTEMPT AGAIN";

        builder.setCancelable(true)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ATTEMPT AGAIN starts a fresh attempt with isContinue false and also
                        // passes the special flag. Like the other branch, it sends the row
                        // position and expects a result under request code 100, which needs
                        // mContext to be an AppCompatActivity.
                        if (!isContinue && !isStart) {
                            Intent intent = new Intent();
                            intent.putExtra("isContinue", false);
                            intent.putExtra("hasReport", false);
                            intent.putExtra("timeperques", item.getQuiz().getmTimePerQues());
                            intent.putExtra("marksperques", item.getQuiz().getmMarksPerQues());
                            intent.putExtra("negativemarksperques", item.getQuiz().getmNegativeMarks());
                            intent.putExtra("testId", item.getQuiz().getmId());
                            intent.putExtra("special", item.getQuiz().isSpecialQuiz());
                            intent.putExtra("position", pos);
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((AppCompatActivity) mContext).startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent();
                            // START always sends a fresh attempt. CONTINUE resumes only when the
                            // quiz has no report; a quiz with a report is sent with hasReport true
                            // and isContinue false.
                            if (isStart) {
                                intent.putExtra("isContinue", false);
                                intent.putExtra("hasReport", false);
                            } else if (item.getQuiz().isHasReport()) {
                                intent.putExtra("hasReport", true);
                                intent.putExtra("isContinue", false);
                            } else {
                                intent.putExtra("hasReport", false);
                                intent.putExtra("isContinue", true);
                            }
                            intent.putExtra("position", pos);
                            intent.putExtra("testId", item.getQuiz().getmId());
                            intent.putExtra("timeperques", item.getQuiz().getmTimePerQues());
                            intent.putExtra("marksperques", item.getQuiz().getmMarksPerQues());
                            intent.putExtra("negativemarksperques", item.getQuiz().getmNegativeMarks());
                            intent.setClass(mContext, PracticeQuizActivity.class);
                            ((AppCompatActivity) mContext).startActivityForResult(intent, 100);
                        }
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // VIEW REPORT is offered only on the ATTEMPT AGAIN dialog. It passes the same extras as
        // the report launch in the quiz tap handler.
        if (!isContinue && !isStart) {
            builder.setNegativeButton("VIEW REPORT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.putExtra("testId", item.getQuiz().getmId());
                    if (item.getQuiz().isHasReport()) {
                        intent.putExtra("hasReport", true);
                        intent.putExtra("quiztime", item.getQuiz().getTimeTaken());
                    } else {
                        intent.putExtra("hasReport", false);
                    }
                    intent.putExtra("marksperques", item.getQuiz().getmMarksPerQues());
                    intent.putExtra("negativemarksperques", item.getQuiz().getmNegativeMarks());
                    intent.putExtra("quizTitle", item.getQuiz().getmTitle());
                    intent.putExtra("isspecial", item.getQuiz().isSpecialQuiz());
                    intent.putExtra("timeperques", item.getQuiz().getmTimePerQues());
                    intent.setClass(mContext, QuizReportActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        builder.setTitle(item.getQuiz().getmTitle());

        // The dialog body is a WebView that renders the instructions as HTML in the chosen
        // language, with no base URL.
        LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sample_check_file, null);
        builder.setView(dialogView);
        WebView wv = (WebView) dialogView.findViewById(R.id.webview);
        builder.setTitle(item.getQuiz().getmTitle());
        if (CrashCourseViewActivity.isHindi) {
            wv.loadDataWithBaseURL(null, item.getQuiz().getmInstructionsHin(), "text/html", "UTF-8", null);
        } else wv.loadDataWithBaseURL(null, item.getQuiz().getmInstructions(), "text/html", "UTF-8", null);
        final AlertDialog alertDialog = builder.create();
        // Button colours are set in onShow because the dialog's buttons exist only once it is
        // shown. The negative button is styled only under the same condition that added it.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
                Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
                if (!isContinue && !isStart) {
                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Shown when a locked lecture or quiz is tapped. It is not cancelable, so only OKAY closes it.
     */
    private void showPurchaseDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("PURCHASE").setMessage("\n" + "You need to purchase this Mentorship Program to watch lecture and attempt quiz.")
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // Like the instruction dialog, the OKAY button is restyled once the dialog is shown, when
        // its button view exists.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextSize(16f);
                button.setTypeface(null, Typeface.BOLD);
                button.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedItemPosition = (int) v.getTag();
        }
    };
}
