/*
 * Robolectric tests that drive the quiz screens end to end against the stub backend behind
 * `server`: the quiz list and its paging, taking, pausing and submitting a quiz, reports and
 * solutions, question bookmarks, and the referral unlock screen. Most tests sign in, open a list,
 * and use `startQuiz` to confirm the instructions dialog and build the quiz activity from the
 * intent it was started with. `answer` moves through the drawer and taps options, and `submit`
 * confirms from the toolbar and hands the result back with `receiveResult`. `startQuiz` stores the
 * request and controller in the two fields, which `submit` and the time-out test then read, so it
 * must run first for each quiz. Waiting is done by idling the main looper until a condition holds,
 * because replies arrive from the stub server on other threads.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.TestModule.CustomPagerAdapter;
import com.tortarix.TestModule.DrawerQuesListAdapter;
import com.tortarix.TestModule.PracticeQuestionFragment;
import com.tortarix.TestModule.PracticeQuiz;
import com.tortarix.TestModule.PracticeQuizActivity;
import com.tortarix.TestModule.PracticeQuizListActivity;
import com.tortarix.TestModule.PracticeSetupActivity;
import com.tortarix.TestModule.QuizQuestionViewActivity;
import com.tortarix.TestModule.QuizReportActivity;
import com.tortarix.TestModule.SpecialQuizListAdapter;
import com.tortarix.TestModule.SyllabusActivity;
import com.tortarix.TestModule.UnlockActivity;
import com.tortarix.fragments.QuestionBookMarkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;

/** Quizzes: the lists, taking a quiz, reports, question bookmarks and the referral unlock. */
public class QuizTest extends AppTestBase {

    /** The request of the quiz started last, to hand its result back. */
    private ShadowActivity.IntentForResult request;
    /** The controller of the quiz screen that startQuiz started last. */
    private ActivityController<PracticeQuizActivity> quizController;

    /**
     * Scrolls the list so that `position` is laid out, and returns that row's item view once it is
     * bound. RecyclerView only binds visible positions, so without the scroll the holder of an
     * off-screen row stays null and the second wait never ends.
     */
    private static View row(Activity activity, int listId, int position) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // The adapter is set only once the screen's data has arrived, so scrolling earlier would
        // have nothing to scroll.
        idleUntil(() -> list.getAdapter() != null);
        list.scrollToPosition(position);
        // The holder appears only after a layout pass that follows the scroll.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in, then opens Home afresh, so that its strip loads once, for the signed-in user. */
    private static void signInOnHome(MainActivity main) throws Exception {
        // Both this helper and `signInOnHome` sign in the same test user, whose referral code and
        // count the unlock tests read.
        signIn(main, "Asha Rao", "asha@mail.example");
        // The stored referral count marks the sign-in reply as handled, so Home is rebuilt only
        // after the user's details are in place.
        idleUntil(() -> main.getSharedPreferences("user_details", 0).contains("referralcount"));
        // Leaving Home and returning makes it load its special-quiz strip again, now with the
        // signed-in user.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        main.getBottomNavigationView().setSelectedItemId(R.id.action_home);
    }

    /**
     * Throws ClassCastException if `id` is not a TextView, and NullPointerException if `view` has
     * no such child.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now. Delayed tasks stay queued
        // until the clock moves on, as `idleFor` does in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the AppCompat dialog shown last. */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets the handler's posted work run, such as starting the next
        // screen or closing the dialog.
        idle();
    }

    /** Opens all quizzes from the Home tab and waits for the first page of the list. */
    private static PracticeQuizListActivity openQuizList(MainActivity main) throws Exception {
        main.findViewById(R.id.all_quizzes_text).performClick();
        // `next` takes the activity `main` started, of the given type. The wait for row 0 that
        // follows makes sure the first page of quizzes is shown.
        PracticeQuizListActivity list = next(main, PracticeQuizListActivity.class);
        row(list, R.id.quiz_list_view, 0);
        return list;
    }

    /** Answers the instructions dialog with its positive button and waits for the quiz's questions. */
    private PracticeQuizActivity startQuiz(Activity from) throws Exception {
        // The positive button of the instructions dialog starts the quiz screen for a result.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(from).getNextStartedActivityForResult();
        // Request code 100 is checked here; `submit` later hands the result back under the same
        // intent.
        assertEquals(100, request.requestCode);
        // The server's replies wait until the quiz screen is laid out, as on a device, where the
        // network is slower than the first frame (the screen reads its laid-out pages).
        synchronized (server.backend) {
            // Robolectric's `setup()` runs create, start, resume and makes the window visible, so
            // the screen is laid out before the lock is released.
            quizController = Robolectric.buildActivity(PracticeQuizActivity.class, request.intent).setup();
        }
        final PracticeQuizActivity quiz = quizController.get();
        // The pager gets its adapter only once the questions have arrived, and `answer` needs its
        // pages.
        idleUntil(() -> pager(quiz).getAdapter() != null);
        return quiz;
    }

    /** Waits for the given activity to start the screen of the given type, and starts it. */
    private static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // `peek` leaves the intent queued so that `next` can take it. The component check skips
        // implicit intents, such as a share chooser, which have no component and would throw on
        // `getClassName`.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity()
                .getComponent() != null && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return next(from, type);
    }

    private static ViewPager pager(PracticeQuizActivity quiz) {
        return (ViewPager) quiz.findViewById(R.id.viewpager);
    }

    /** Goes to a question through the drawer's question list and taps one of its options. */
    private static void answer(PracticeQuizActivity quiz, int question, int option) throws Exception {
        // Skipped when the pager already shows the question. This lets a test tap the same option
        // twice in a row, which withdraws the answer, without going through the drawer again.
        if (pager(quiz).getCurrentItem() != question) {
            // Tapping a drawer row moves the pager to that question, and the idle lets the move
            // finish before the page's option is looked up.
            row(quiz, R.id.drawer_ques_list, question).performClick();
            idle();
        }
        ((CustomPagerAdapter) pager(quiz).getAdapter()).getViewGroup(question).findViewById(option).performClick();
    }

    /** Submits (or pauses) the quiz from its toolbar and hands its result back to the screen that started it. */
    private Intent submit(PracticeQuizActivity quiz, Activity from, int button) throws Exception {
        // The toolbar button opens a confirmation dialog. Its positive button submits the quiz; in
        // the pause test its negative button pauses it.
        quiz.findViewById(R.id.actionbar_submit).performClick();
        clickDialog(button);
        // The quiz finishes only after the server has answered, so a failing submit would keep
        // this waiting.
        idleUntil(quiz::isFinishing);
        Intent result = shadowOf(quiz).getResultIntent();
        // Robolectric does not deliver results between activities built on their own, so the
        // result is passed to the starting screen by hand. It is matched by the intent that
        // `startQuiz` recorded in `request`.
        shadowOf(from).receiveResult(request.intent, shadowOf(quiz).getResultCode(), result);
        // Lets the starter's result handling run, which shows the score dialog and refreshes the
        // list rows that the tests then read.
        idle();
        return result;
    }

    /** The list of a popup menu's window. */
    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView found in the popup's view tree, or
        // null if there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition tests `instanceof` on each pass, so a leaf view that is not a
        // ViewGroup ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String dialogMessage() {
        // Reads the platform message view of the latest dialog. A dialog with a custom layout and
        // no such view would throw here.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void quizListPagesOnScrollWithSpecialStripSyllabusAndLanguage() throws Exception {
        final PracticeQuizListActivity list = openQuizList(StartTest.launch());
        final RecyclerView quizzes = (RecyclerView) list.findViewById(R.id.quiz_list_view);
        // Five quizzes of the first page, plus one extra row, the footer that the scroll below
        // reaches.
        assertEquals(5 + 1, quizzes.getAdapter().getItemCount());
        assertEquals("Fundamental Rights", text(row(list, R.id.quiz_list_view, 0), R.id.quiz_item_name));
        // The info line joins the question count, the marks (4 questions × 2 marks = 8) and the
        // minutes, each set off by spaced bars.
        assertEquals("   |   4 Questions   |   8 Marks   |   4 min.", text(row(list, R.id.quiz_list_view, 0), R.id.quiz_info));
        // The list screen also shows the special-quiz strip above the quizzes.
        assertEquals("All India Quiz: Budget", text(row(list, R.id.special_quiz_list, 0), R.id.special_quiz_title));

        // Scrolling to the footer loads page 2 (the last three, with the ended special quiz).
        quizzes.scrollBy(0, 5000);
        // Page 2 adds three quizzes, so 5 + 3 = 8 rows plus the footer.
        idleUntil(() -> quizzes.getAdapter().getItemCount() == 8 + 1);

        // After the language button is tapped, the first row's title is shown in its
        // other-language form.
        list.findViewById(R.id.eng_lang).performClick();
        idle();
        assertEquals("मौलिक अधिकार", text(row(list, R.id.quiz_list_view, 0), R.id.quiz_item_name));
        // The syllabus link opens SyllabusActivity with the quiz's syllabus HTML, in the language
        // now shown, and the quiz id 101.
        row(list, R.id.quiz_list_view, 0).findViewById(R.id.syllabus_text).performClick();
        Intent syllabus = shadowOf(list).getNextStartedActivity();
        assertEquals(SyllabusActivity.class.getName(), syllabus.getComponent().getClassName());
        assertEquals("<p>संविधान का भाग III: अनुच्छेद 12 से 35।</p>", syllabus.getStringExtra("syllabus"));
        assertEquals(101, syllabus.getIntExtra("testId", 0));
    }

    @Test
    public void quizTakenAndSubmittedScoresByTheRulesEvenWhenTheSubmitIsRetried() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        PracticeQuizListActivity list = openQuizList(main);
        // Fundamental Rights: 4 questions, 2 marks each, a wrong answer costs 2/3.
        row(list, R.id.quiz_list_view, 0).findViewById(R.id.start_text).performClick();
        PracticeQuizActivity quiz = startQuiz(list);
        // The timer counts down the quiz's 4 minutes (and a second).
        assertTrue(text(quiz.getWindow().getDecorView(), R.id.main_timer).matches("00:0(4:0[01]|3:5\\d)"));
        // The drawer lists one row per question.
        assertEquals(4, ((RecyclerView) quiz.findViewById(R.id.drawer_ques_list)).getAdapter().getItemCount());

        answer(quiz, 0, R.id.option_b_view);                     // right: +2
        answer(quiz, 1, R.id.option_d_view);                     // right, then switched to a wrong one: -2/3
        answer(quiz, 1, R.id.option_a_view);
        answer(quiz, 2, R.id.option_b_view);                     // wrong, then withdrawn: 0
        answer(quiz, 2, R.id.option_b_view);
        answer(quiz, 3, R.id.option_c_view);                     // right, then withdrawn: 0
        answer(quiz, 3, R.id.option_c_view);
        ((CustomPagerAdapter) pager(quiz).getAdapter()).getViewGroup(3).findViewById(R.id.bookmark_icon).performClick();
        // `attempted` and `marked` are static fields of the quiz screen. Questions 0 and 1 keep
        // answers and 2 and 3 were withdrawn, which gives 2; the single bookmark on question 3
        // gives 1.
        assertEquals(2, PracticeQuizActivity.attempted);
        assertEquals(1, PracticeQuizActivity.marked);
        // The grid icon switches the drawer adapter to type 2.
        quiz.findViewById(R.id.grid_view_image).performClick();
        assertEquals(2, ((DrawerQuesListAdapter) ((RecyclerView) quiz.findViewById(R.id.drawer_ques_list)).getAdapter()).getmType());

        // The first submit finds no server; the second one goes through and scores the same.
        server.stop();
        quiz.findViewById(R.id.actionbar_submit).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The error toast shows that the failed submit was handled. Only after it does the server
        // come back for the second try.
        idleUntil(() -> "Internet Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        server.start();
        Intent result = submit(quiz, list, DialogInterface.BUTTON_POSITIVE);
        // Worked score: +2 for question 0 and -2/3 for question 1 gives 4/3 = 1.333…. The extra
        // holds it cut to two decimals, 1.33, since the assertion allows only 0.001 of slack.
        assertEquals(1.33, result.getDoubleExtra("score", 0), 0.001);

        // The dialog shows one decimal out of 4 × 2 = 8 marks.
        assertEquals("SCORE\n1.3/8", dialogMessage());
        View first = row(list, R.id.quiz_list_view, 0);
        // The list row now shows the score and the attempt marker.
        assertEquals("Score : 1.3/8", text(first, R.id.score_text));
        assertEquals(View.VISIBLE, first.findViewById(R.id.attempt_text).getVisibility());

        // The report agrees: one right, one wrong, two left.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button of the score dialog opens the report, whose row 0 is the summary
        // header.
        View header = row(next(list, QuizReportActivity.class), R.id.ques_list_view, 0);
        assertEquals("1.3/8", text(header, R.id.scorce_text));
        // Question 0 counts as correct. Question 1, switched to a wrong option, counts as
        // incorrect. Questions 2 and 3, whose answers were withdrawn, count as unattempted.
        assertEquals("CORRECT\n\n1/4", text(header, R.id.correct_count));
        assertEquals("INCORRECT\n\n1/4", text(header, R.id.incorrect_count));
        assertEquals("UNATTEMPTED\n\n2/4", text(header, R.id.unattempted_count));
    }

    @Test
    public void pausedQuizContinuesFromTheServerReport() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        PracticeQuizListActivity list = openQuizList(main);
        row(list, R.id.quiz_list_view, 0).findViewById(R.id.start_text).performClick();
        PracticeQuizActivity quiz = startQuiz(list);
        // Per the later comment, these answers are right, wrong and right, and question 3 is left
        // open.
        answer(quiz, 0, R.id.option_b_view);
        answer(quiz, 1, R.id.option_a_view);
        answer(quiz, 2, R.id.option_a_view);
        // The negative button pauses, and the result carries `isContinue` so that the list can
        // offer to continue.
        assertTrue(submit(quiz, list, DialogInterface.BUTTON_NEGATIVE).getBooleanExtra("isContinue", false));

        TextView start = (TextView) row(list, R.id.quiz_list_view, 0).findViewById(R.id.start_text);
        // A paused quiz's row offers CONTINUE in place of a fresh start.
        assertEquals("CONTINUE", start.getText().toString());
        start.performClick();
        // Continuing shows the instructions dialog again, so `startQuiz` applies and replaces
        // `request` and `quizController`.
        final PracticeQuizActivity resumed = startQuiz(list);
        // The three answers are restored from the server's report of the paused attempt.
        assertEquals(3, PracticeQuizActivity.attempted);
        // Moving the clock on by one second lets delayed work run, after which the pager stands on
        // index 2, the last answered question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager(resumed).getCurrentItem());

        // The answers came back: right, wrong, right, and now wrong is 2 - 2/3 + 2 - 2/3.
        answer(resumed, 3, R.id.option_a_view);
        // Worked score: 2 - 2/3 + 2 - 2/3 = 8/3 = 2.666…. The extra holds it cut to 2.66, not
        // rounded to 2.67, as the 0.001 slack shows.
        assertEquals(2.66, submit(resumed, list, DialogInterface.BUTTON_POSITIVE).getDoubleExtra("score", 0), 0.001);
    }

    @Test
    public void reportFiltersOpenSolutionsWhoseBookmarkShowsInTheQuestionsTab() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        PracticeQuizListActivity list = openQuizList(main);
        // Rivers of India: 2 questions, 2 marks each, no negative marking.
        row(list, R.id.quiz_list_view, 1).findViewById(R.id.start_text).performClick();
        PracticeQuizActivity quiz = startQuiz(list);
        answer(quiz, 0, R.id.option_a_view);
        submit(quiz, list, DialogInterface.BUTTON_POSITIVE);
        // A wrong answer costs nothing here, so the score is 0 out of 2 × 2 = 4.
        assertEquals("SCORE\n0.0/4", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        QuizReportActivity report = next(list, QuizReportActivity.class);
        View header = row(report, R.id.ques_list_view, 0);
        assertEquals("0.0/4", text(header, R.id.scorce_text));
        assertEquals("INCORRECT\n\n1/2", text(header, R.id.incorrect_count));
        assertEquals("UNATTEMPTED\n\n1/2", text(header, R.id.unattempted_count));
        // The filter menu shows check boxes. Clearing "correct" and "unattempted" leaves only the
        // incorrect questions.
        shadowOf(report).clickMenuItem(R.id.filter_ques_menu);
        report.mCorrectCheckBox.setChecked(false);
        report.mUnattemptedCheckBox.setChecked(false);
        report.findViewById(R.id.apply_filter).performClick();
        idle();
        // The header plus the one incorrect question.
        assertEquals(1 + 1, ((RecyclerView) report.findViewById(R.id.ques_list_view)).getAdapter().getItemCount());
        assertEquals("Incorrect", text(row(report, R.id.ques_list_view, 1), R.id.attempt_view));

        row(report, R.id.ques_list_view, 1).performClick();
        // Solutions opened from the report show the solution at once.
        QuizQuestionViewActivity solutions = next(report, QuizQuestionViewActivity.class);
        final View page = ((ViewPager) solutions.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.solution_view).getVisibility());
        page.findViewById(R.id.bookmark_icon).performClick();
        // The bookmark is recorded in the report's static question list once the server has
        // replied.
        idleUntil(() -> QuizReportActivity.mQuestionList.get(0).isBookmarked());

        // Report an issue, and share the question as an image through the app's FileProvider.
        page.findViewById(R.id.wraning_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Counting toasts first lets the wait see a new toast even when its text matches an
        // earlier one.
        final int toasts = ShadowToast.shownToastCount();
        // The second item of the issue dialog is chosen, then sent with the positive button; the
        // server answers OK.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.share_icon).performClick();
        // Sharing starts a chooser, whose wrapped intent carries the picture's content URI.
        Intent share = shadowOf(solutions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.example.myapp.fileprovider/shared_images/image.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The Questions tab lists the bookmark, practises it, and removes it.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        // The Questions tab's static list fills from the server and holds the one bookmark saved
        // above.
        idleUntil(() -> QuestionBookMarkFragment.mQuestionList != null && QuestionBookMarkFragment.mQuestionList.size() == 1);
        View bookmark = row(main, R.id.ques_list_view, 0);
        assertEquals("Rivers of India", text(bookmark, R.id.ques_quiz_title));
        assertEquals("Which river is called the Dakshin Ganga?", text(bookmark, R.id.ques_bookmark_title));
        // Practice mode hides the solution until an option is tapped.
        bookmark.findViewById(R.id.ques_bookmark_title).performClick();
        QuizQuestionViewActivity practice = next(main, QuizQuestionViewActivity.class);
        View question = ((ViewPager) practice.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(View.GONE, question.findViewById(R.id.solution_view).getVisibility());
        question.findViewById(R.id.option_c_view).performClick();
        assertEquals(View.VISIBLE, question.findViewById(R.id.solution_view).getVisibility());

        // The first item of the row's popup menu removes the bookmark, emptying the tab's list
        // once the server has confirmed it.
        bookmark.findViewById(R.id.item_more_option).performClick();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        idleUntil(() -> QuestionBookMarkFragment.mQuestionList.isEmpty());
    }

    @Test
    public void homeStripTakesASpecialQuizOnceAndOpensAllQuizzesAndThePracticeTab() throws Exception {
        MainActivity main = StartTest.launch();
        signInOnHome(main);
        View budget = row(main, R.id.home_special_quiz_list, 0);
        // Row 0 is live and near its end; row 2 has not started yet.
        assertEquals("Expires in 1 days", text(budget, R.id.time_elapse));
        assertEquals("Coming up in 1 days", text(row(main, R.id.home_special_quiz_list, 2), R.id.time_elapse));

        // Tapping the title shows the instructions dialog, which `startQuiz` confirms.
        budget.findViewById(R.id.special_quiz_title).performClick();
        PracticeQuizActivity quiz = startQuiz(main);
        answer(quiz, 0, R.id.option_a_view);
        // A special quiz can't be paused.
        quiz.findViewById(R.id.actionbar_submit).performClick();
        idle();
        // The pause button of the confirmation dialog is hidden for a special quiz.
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        submit(quiz, main, DialogInterface.BUTTON_POSITIVE);
        // A special quiz shows no score on submit, only when its report will be ready.
        assertTrue(dialogMessage().startsWith("Your Report will be generated on\n"));
        // A second tap on the quiz is refused with a toast, and no quiz starts.
        row(main, R.id.home_special_quiz_list, 0).findViewById(R.id.special_quiz_title).performClick();
        assertEquals("You have already attempted this quiz.\nYour report will be generated upon quiz expiration.",
                ShadowToast.getTextOfLatestToast());

        // The practice tab beside the strip leads to the practice set-up, as far as it goes.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager()
                .findFragmentById(R.id.home_practice_container) instanceof PracticeQuestionFragment);
        // The home pie chart shows 10 percent.
        assertEquals(10, ((SimplePieChart) main.findViewById(R.id.piechart1)).getPercentage());
        main.findViewById(R.id.practice_mixed_ques).performClick();
        PracticeSetupActivity setup = next(main, PracticeSetupActivity.class);
        // The set-up screen opens with an empty subject list.
        assertEquals(0, ((RecyclerView) setup.findViewById(R.id.sub_choose_list)).getAdapter().getItemCount());
        // The all-quizzes link on Home still opens the quiz list after all of the above.
        assertEquals(PracticeQuizListActivity.class, openQuizList(main).getClass());
    }

    @Test
    public void quizScoresTheSameOnADeviceWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma. The score must still parse and print as
        // in the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = StartTest.launch();
            signIn(main, "Asha Rao", "asha@mail.example");
            PracticeQuizListActivity list = openQuizList(main);
            row(list, R.id.quiz_list_view, 0).findViewById(R.id.start_text).performClick();
            PracticeQuizActivity quiz = startQuiz(list);
            answer(quiz, 0, R.id.option_b_view);                 // right: +2
            answer(quiz, 1, R.id.option_a_view);                 // wrong: -2/3
            assertEquals(1.33, submit(quiz, list, DialogInterface.BUTTON_POSITIVE).getDoubleExtra("score", 0), 0.001);
            // The score text still uses a dot here.
            assertEquals("SCORE\n1.3/8", dialogMessage());
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("1.3/8", text(row(next(list, QuizReportActivity.class), R.id.ques_list_view, 0), R.id.scorce_text));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void quizWhoseQuestionsFailToLoadSaysSoAndDropsItsProgressDialog() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        PracticeQuizListActivity list = openQuizList(main);
        row(list, R.id.quiz_list_view, 1).findViewById(R.id.start_text).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(list).getNextStartedActivityForResult();
        // Stopping the server after the dialog but before the quiz screen is built makes the
        // question request fail.
        server.stop();
        Robolectric.buildActivity(PracticeQuizActivity.class, request.intent).setup();
        idleUntil(() -> "Internet Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, shown while the questions loaded, has been dismissed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Starts the server again, which was stopped above.
        server.start();
    }

    @Test
    public void quizLeftBeforeItsEndIsNotSubmittedWhenItsTimeRunsOut() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        PracticeQuizListActivity list = openQuizList(main);
        // Rivers of India: 2 questions of 45 seconds.
        row(list, R.id.quiz_list_view, 1).findViewById(R.id.start_text).performClick();
        PracticeQuizActivity quiz = startQuiz(list);
        answer(quiz, 0, R.id.option_a_view);
        // The user leaves through the toolbar's up button, and the controller then takes the
        // screen through its lifecycle to destruction.
        quiz.onSupportNavigateUp();
        quizController.pause().stop().destroy();

        // Two questions of 45 seconds make 90 seconds; 92 moves the clock past the end with room
        // to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(92));
        // Two seconds of real time, spent idling, give any request sent by a left-over timer the
        // chance to reach the server.
        long until = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(10);
        }
        // The server's state for test 102 has no attempts, so nothing was submitted after the
        // screen was gone.
        assertFalse(server.backend.usersByEmail.get("asha@mail.example").state("tests").getAsJsonObject("102").has("attempts"));
    }

    @Test
    public void reportLeftBeforeItsQuestionsArriveAndSolutionsWithoutAListStillToggleLanguage() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        Intent intent = new Intent(main, QuizReportActivity.class).putExtra("testId", 101).putExtra("quizTitle", "Fundamental Rights");
        // The lock holds back the report's replies until the screen has been destroyed.
        synchronized (server.backend) {
            Robolectric.buildActivity(QuizReportActivity.class, intent).setup().pause().stop().destroy();
        }
        // The questions' reply now reaches the screen that is gone.
        long until = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(10);
        }

        // The solutions screen is built with only a test id and no question list.
        QuizQuestionViewActivity solutions = Robolectric.buildActivity(QuizQuestionViewActivity.class,
                new Intent().putExtra("testId", 101)).setup().get();
        solutions.findViewById(R.id.eng_lang).performClick();
        // The language button's label changes after the tap.
        assertEquals("Aa", text(solutions.getWindow().getDecorView(), R.id.eng_lang));
    }

    @Test
    public void homeStripRowsRebindCleanlyAndANonSpecialQuizWithAReportOffersItsReport() throws Exception {
        MainActivity main = StartTest.launch();
        signInOnHome(main);
        View budget = row(main, R.id.home_special_quiz_list, 0);
        budget.findViewById(R.id.special_quiz_title).performClick();
        WebView instructions = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The instructions dialog loads the quiz's HTML into its WebView, and the test then
        // dismisses it without starting.
        assertEquals("<p>One attempt; ranks are given when the quiz ends.</p>", shadowOf(instructions).getLastLoadDataWithBaseURL().data);
        ShadowDialog.getLatestDialog().dismiss();

        // A holder that showed the budget quiz, about to expire, shows the coming sports quiz grey.
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.home_special_quiz_list);
        idleUntil(() -> strip.getAdapter() != null);
        RecyclerView.Adapter adapter = strip.getAdapter();
        // One holder is bound to row 0 and then to row 2, so any state left from the first bind
        // would show in the second.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals("Coming up in 1 days", text(holder.itemView, R.id.time_elapse));
        // A quiz that has not started yet is tinted with the `ques_grey2` colour.
        assertEquals(main.getResources().getColor(R.color.ques_grey2),
                holder.itemView.findViewById(R.id.special_quiz_title).getBackgroundTintList().getDefaultColor());

        PracticeQuiz practice = new PracticeQuiz(102, 2, 0, 0, 2, 45, 0, "Rivers of India", "Geography", "", "<p>No negative marking.</p>",
                "", "", "", "free", 0, 0L, 1, 0.0, false, false, true, true, false);
        // An adapter over one hand-built quiz for test 102 lets that row be tapped without a
        // server list.
        SpecialQuizListAdapter mixed = new SpecialQuizListAdapter(main, new ArrayList<>(Arrays.asList(practice)));
        SpecialQuizListAdapter.MyViewHolder practiceRow = mixed.createViewHolder(strip, 0);
        mixed.bindViewHolder(practiceRow, 0);
        practiceRow.itemView.findViewById(R.id.special_quiz_title).performClick();
        // For this quiz, the dialog's negative button offers the report.
        assertEquals("VIEW REPORT", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void lockedSpecialQuizOpensTheReferralScreenAndStaysLocked() throws Exception {
        MainActivity main = StartTest.launch();
        signInOnHome(main);
        // Doing it twice shows that the quiz is still locked after the referral screen has been
        // visited.
        for (int time = 0; time < 2; time++) {
            row(main, R.id.home_special_quiz_list, 1).findViewById(R.id.special_quiz_title).performClick();
            UnlockActivity unlock = started(main, UnlockActivity.class);
            assertEquals("TRX1001", text(unlock.getWindow().getDecorView(), R.id.referal_code));
            // The count remaining comes from the user's stored referral count.
            assertEquals("3 more to go.", text(unlock.getWindow().getDecorView(), R.id.remaining_referal));
            // Copying puts the code on the system clipboard.
            unlock.findViewById(R.id.copy_code).performClick();
            ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("TRX1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            unlock.findViewById(R.id.share_app_text).performClick();
            // The share link starts a chooser, whose wrapped intent's text includes the code.
            idleUntil(() -> Intent.ACTION_CHOOSER.equals(shadowOf(unlock).peekNextStartedActivity().getAction()));
            Intent invite = shadowOf(unlock).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("referral code TRX1001"));
        }
    }

    @Test
    public void referralCodeEnteredAfterAFirstSignInThenTheOwnersListOpensTheReferralScreen() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        // Clearing the queued starts keeps intents from before the logout from being seen by the
        // next waits.
        TortaRixLaunchActivity.performStaticLogout(main);
        shadowOf(main).clearNextStartedActivities();

        // A new user signs in from the quiz list and enters Asha's code.
        PracticeQuizListActivity list = openQuizList(main);
        row(list, R.id.quiz_list_view, 0).findViewById(R.id.start_text).performClick();
        // With nobody signed in, starting a quiz opens the login popup for a result.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        LoginPopupActivity popup = Robolectric.buildActivity(LoginPopupActivity.class, login.intent).setup().get();
        ((EditText) popup.findViewById(R.id.login_name)).setText("Ravi Kumar");
        ((EditText) popup.findViewById(R.id.login_email)).setText("ravi@mail.example");
        popup.findViewById(R.id.google_sign_in).performClick();
        // The popup's result is handed to the list by hand, as `submit` does for a quiz.
        shadowOf(list).receiveResult(login.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // ProgressDialog is itself an AlertDialog, so it is skipped to reach the referral prompt.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        android.app.AlertDialog referral = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HAVE A REFERRAL CODE?", shadowOf(referral).getTitle().toString());
        ((EditText) ((LinearLayout) shadowOf(referral).getView()).getChildAt(0)).setText("TRX1001");
        final int toasts = ShadowToast.shownToastCount();
        // Sending the first user's code makes the server answer with an OK toast.
        referral.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());

        // Back as Asha, the list's unlock prompt opens the referral screen.
        TortaRixLaunchActivity.performStaticLogout(main);
        // As after the first logout, old started intents are cleared before the next waits.
        shadowOf(main).clearNextStartedActivities();
        signIn(main, "Asha Rao", "asha@mail.example");
        final PracticeQuizListActivity mine = openQuizList(main);
        // The list's unlock prompt opens the referral screen for the code's owner.
        mine.findViewById(R.id.unlock_all_text).performClick();
        started(mine, UnlockActivity.class);
    }

    /** Question bookmarks the signed-in user saved earlier, newest last, as the server keeps them. */
    private void bookmarkQuestions(String email, int... questions) {
        // Each bookmark uses the question number as both its id and its question. Gson's `add`
        // replaces any earlier "questions" array of that user.
        JsonArray saved = new JsonArray();
        for (int question : questions) {
            JsonObject bookmark = new JsonObject();
            bookmark.addProperty("id", question);
            bookmark.addProperty("type", "question");
            bookmark.addProperty("question", question);
            saved.add(bookmark);
        }
        server.backend.usersByEmail.get(email).state("bookmarks").add("questions", saved);
    }

    @Test
    public void questionBookmarksArrivingAfterTheBookmarksWereLeftAreLeftAlone() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        bookmarkQuestions("asha@mail.example", 1011);
        final AtomicInteger answered = new AtomicInteger();
        // The handler wraps the backend and counts the replies to bookmark requests.
        server.site(call -> {
            server.backend.handle(call);
            if (call.path().endsWith("/bookmark")) {
                answered.incrementAndGet();
            }
        }, Backend.HOST);
        // The user looks in and leaves before the first page arrives.
        synchronized (server.backend) {
            // The tab is opened and left while the lock holds the reply back, so the first page
            // arrives after the fragment is gone.
            main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
            idle();
            main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
            idle();
        }
        // One bookmark reply has been served.
        idleUntil(() -> answered.get() == 1);
        // 40 × 25 ms gives about a second of idling for the late reply to be handled. The test
        // passes if that handling throws nothing.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void aPageOfQuestionBookmarksThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        // Twelve bookmarks: the first page holds 10 of them and page 2 the other 2.
        bookmarkQuestions("asha@mail.example", 1011, 1012, 1013, 1014, 1021, 1022, 1031, 1041, 1051, 1061, 1071, 2011);
        final AtomicBoolean failing = new AtomicBoolean(true);
        server.site(call -> {
            // `getAndSet` lets only the first request for page 2 fail; later ones reach the
            // backend.
            if (call.path().endsWith("/bookmark") && "2".equals(call.query("page")) && failing.getAndSet(false)) {
                call.reply(500, "text/plain", new byte[0]);
            } else {
                server.backend.handle(call);
            }
        }, Backend.HOST);
        // Opening the tab loads page 1, ten bookmarks.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        idleUntil(() -> QuestionBookMarkFragment.mQuestionList != null && QuestionBookMarkFragment.mQuestionList.size() == 10);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.ques_list_view);
        row(main, R.id.ques_list_view, 0);

        // Scrolling to the end asks for page 2, which fails.
        list.scrollBy(0, 100000);
        // The failing reply has been sent once `failing` turns false.
        idleUntil(() -> !failing.get());
        // About a second of idling lets the list handle the failure before it is scrolled again.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        // Scrolling up a little and back to the end asks for page 2 again. This time it succeeds
        // and brings the list to all 12.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        idleUntil(() -> QuestionBookMarkFragment.mQuestionList.size() == 12);
    }
}
