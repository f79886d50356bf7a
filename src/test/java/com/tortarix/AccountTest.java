/*
 * Robolectric tests of sign-in, profile editing and a CMS page against the server that AppTestBase
 * starts fresh for each test. The tests drive screens by clicking their views, then poll with
 * idleUntil until replies have reached the paused main looper. Some tests replace the server's
 * handler for the backend host, to hold back one reply until others have gone or to fail every
 * call. Data saved on one screen is checked by reading it back on a freshly opened one.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/** Sign-in, the profile and the CMS pages, against the replacement backend. */
public class AccountTest extends AppTestBase {

    /**
     * Reads an EditText's text by view id; any other view type throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInKeepsTheSessionForTheProfileWhichSavesAndReloads() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        // After a sign-in, logintype is 0 and the cookie saved under "cookie_id" is the same one
        // the app holds in memory.
        assertEquals(0, main.getSharedPreferences("user_details", Context.MODE_PRIVATE).getInt("logintype", -1));
        assertEquals(TortaRixLaunchActivity.mCookieID,
                main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("cookie_id", ""));

        // Signed in, the Account tab opens the profile, which the backend gives only to a session.
        final ProfileEditActivity profile = openProfile(main);
        assertEquals("asha@mail.example", text(profile, R.id.input_email));
        assertEquals("Asha Rao", text(profile, R.id.input_name));

        ((EditText) profile.findViewById(R.id.input_pincode)).setText("110001");
        // Both name lists must be loaded first, because the pick dialogs build their rows from
        // them.
        idleUntil(() -> ReflectionHelpers.getField(profile, "mAllEducationList") != null
                && ReflectionHelpers.getField(profile, "mAlltargetExam") != null);
        // The assertions on the reopened profile expect rows 1 and 3 to be Graduate and Doctorate,
        // and exam rows 0 and 2 to be Civil Services and Forest Services.
        pick(profile, R.id.add_education, 1, 3);
        pick(profile, R.id.add_exam, 0, 2);
        profile.findViewById(R.id.profile_save_button).performClick();
        idleUntil(profile::isFinishing);
        // The test expects a successful save to finish the profile screen with result code 100.
        assertEquals(100, shadowOf(profile).getResultCode());

        // Opened again, the profile shows what was saved, the picked degrees and exams included.
        final ProfileEditActivity reopened = openProfile(main);
        assertEquals("110001", text(reopened, R.id.input_pincode));
        idleUntil(() -> ((TextView) reopened.findViewById(R.id.education_list)).getText().length() > 0
                && ((TextView) reopened.findViewById(R.id.exam_list)).getText().length() > 0);
        assertEquals("Graduate\nDoctorate\n", ((TextView) reopened.findViewById(R.id.education_list)).getText().toString());
        assertEquals("Civil Services\nForest Services\n", ((TextView) reopened.findViewById(R.id.exam_list)).getText().toString());
    }

    @Test
    public void aProfileAnsweredAfterTheNameListsStillShowsItsDegreesAndExams() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        // Seeds the saved profile in the backend's user state directly, with degree ids [2,4] and
        // exam ids [1,3], which must show as the same names the first test picked.
        JsonObject saved = server.backend.usersByEmail.get("asha@mail.example").state("profile");
        saved.add("educationDegrees", JsonParser.parseString("[2,4]"));
        saved.add("targetExams", JsonParser.parseString("[1,3]"));
        // The profile is answered once both name lists have been, and a little later.
        final CountDownLatch lists = new CountDownLatch(2);
        server.site(call -> {
            if (call.path().equals("/profile")) {
                try {
                    lists.await(5, TimeUnit.SECONDS);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            server.backend.handle(call);
            // Counted only after handle has answered, so the profile is released only once each
            // list reply has been sent.
            if (call.path().equals("/educationDegree") || call.path().equals("/targetExam")) {
                lists.countDown();
            }
        }, Backend.HOST);

        final ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        idleUntil(() -> !profile.mProgressDialog.isShowing());
        assertEquals("Asha Rao", text(profile, R.id.input_name));
        assertEquals("Graduate\nDoctorate\n", ((TextView) profile.findViewById(R.id.education_list)).getText().toString());
        assertEquals("Civil Services\nForest Services\n", ((TextView) profile.findViewById(R.id.exam_list)).getText().toString());
    }

    @Test
    public void whenTheProfileAndItsNameListsFailTheLoadingDialogGoesAndTheAddButtonsWait() throws Exception {
        // Every call to the backend host gets an empty 500 reply, so the profile and both name
        // lists fail.
        server.site(call -> call.reply(500, "text/plain", new byte[0]), Backend.HOST);
        final ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        idleUntil(() -> !profile.mProgressDialog.isShowing());
        profile.findViewById(R.id.add_education).performClick();
        profile.findViewById(R.id.add_exam).performClick();
        // The latest dialog is still the progress dialog, which shows that neither add button
        // opened a pick dialog while its list was missing.
        assertEquals(profile.mProgressDialog, ShadowDialog.getLatestDialog());
    }

    private static ProfileEditActivity openProfile(MainActivity main) throws Exception {
        // Clears earlier launches, so the peek below sees only the one the Account tab starts.
        shadowOf(main).clearNextStartedActivities();
        main.getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, ProfileEditActivity.class);
    }

    /** Ticks the given rows of the pick dialog that the button opens, and confirms them. */
    private static void pick(ProfileEditActivity profile, int button, int... rows) {
        // The dialog is fetched as the latest one, and the looper is idled before the RecyclerView
        // is read so that its rows are laid out. Rows are child indexes, so only rows that are on
        // screen can be ticked.
        profile.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.custom_item_list);
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.checkbox).performClick();
        }
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void aboutUsPageLoadsFromTheBackend() throws Exception {
        // Page id 15 with its title; the test waits until loadDataWithBaseURL receives HTML that
        // contains "About us".
        Intent intent = new Intent().putExtra("id", 15).putExtra("title", "About us");
        SampleWebViewActivity page = Robolectric.buildActivity(SampleWebViewActivity.class,
                intent.setClassName("com.tortarix", SampleWebViewActivity.class.getName())).setup().get();
        final WebView webView = (WebView) page.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("About us"));
    }
}
