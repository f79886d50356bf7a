package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-in, the profile and the CMS pages, against the replacement backend. */
public class AccountTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInKeepsTheSessionForTheProfileWhichSavesAndReloads() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", "asha@mail.example");
        assertEquals(0, main.getSharedPreferences("user_details", Context.MODE_PRIVATE).getInt("logintype", -1));
        assertEquals(TortaRixLaunchActivity.mCookieID,
                main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("cookie_id", ""));

        // Signed in, the Account tab opens the profile, which the backend gives only to a session.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
        final ProfileEditActivity profile = next(main, ProfileEditActivity.class);
        idleUntil(() -> text(profile, R.id.input_email).equals("asha@mail.example"));
        assertEquals("Asha Rao", text(profile, R.id.input_name));

        ((EditText) profile.findViewById(R.id.input_pincode)).setText("110001");
        profile.findViewById(R.id.profile_save_button).performClick();
        idleUntil(profile::isFinishing);
        assertEquals(100, shadowOf(profile).getResultCode());

        final ProfileEditActivity reopened = Robolectric.buildActivity(ProfileEditActivity.class, new Intent()).setup().get();
        idleUntil(() -> text(reopened, R.id.input_pincode).equals("110001"));
    }

    @Test
    public void aboutUsPageLoadsFromTheBackend() throws Exception {
        Intent intent = new Intent().putExtra("id", 15).putExtra("title", "About us");
        SampleWebViewActivity page = Robolectric.buildActivity(SampleWebViewActivity.class,
                intent.setClassName("com.tortarix", SampleWebViewActivity.class.getName())).setup().get();
        final WebView webView = (WebView) page.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(webView).getLastLoadData() != null
                && shadowOf(webView).getLastLoadData().data != null
                && shadowOf(webView).getLastLoadData().data.contains("About us"));
    }
}
