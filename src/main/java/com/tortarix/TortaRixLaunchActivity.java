package com.tortarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortarix.ProductModule.PurchaseCCActivity;
import com.tortarix.TestModule.PracticeQuizListActivity;
import com.tortarix.fragments.ContentBookmarkFragment;

/**
 * Launcher. Restores the saved session (cookie, sign-in state, category), keeps the values every
 * screen shares, and opens MainActivity.
 */
public class TortaRixLaunchActivity extends AppCompatActivity {

    /** Base of every backend call; paths are appended to it, so it ends in "/". */
    public static String APIUrlString = "https://api.tortarix.example/";
    /** Session cookie sent with every backend call; replaced by each set-cookie reply. */
    public static String mCookieID = "";
    /** App and device details put in the body of support mails. */
    public static String infoString = "";
    /** Subcategory (exam) whose lectures, courses and quizzes are listed; not positive when unknown. */
    public static int categoryId = 0;

    /** The app serves one exam, civil services, whose subcategory id on the backend is 1. */
    private static final int CIVIL_SERVICES_CATEGORY_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getSession(getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
        HomeFragment.loginType = getSharedPreferences("user_details", Context.MODE_PRIVATE).getInt("logintype", -1);
        getCategoryId();
        infoString = "\n\n\n--------\nApp: " + getPackageName() + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static void getCategoryId() {
        categoryId = CIVIL_SERVICES_CATEGORY_ID;
    }

    /**
     * Called when the backend answers 401: forgets the session and the sign-in, then returns the
     * user to the start.
     */
    public static void performStaticLogout(Context context) {
        mCookieID = "";
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().remove("cookie_id").apply();
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().clear().apply();
        HomeFragment.loginType = -1;
        ContentBookmarkFragment.loginType = -1;
        PracticeQuizListActivity.loginType = -1;
        PurchaseCCActivity.loginType = -1;
        Intent intent = new Intent(context, TortaRixLaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
