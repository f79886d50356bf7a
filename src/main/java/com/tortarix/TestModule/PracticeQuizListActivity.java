/*
 * Shows a horizontal row of special quizzes and a paged vertical list of normal quizzes fetched
 * from the server, and updates them from what quiz, login and unlock screens send back. On
 * creation it reads stored attempt state from SQLite into linkedHashMap, then sends Volley
 * requests whose responses build PracticeQuiz objects, merge in that local state by test id, and
 * bind the results to adapters. Every request sends the shared cookie in
 * TortaRixLaunchActivity.mCookieID and saves any set-cookie reply back into that field and into
 * the MyPrefs preferences. A response code of 401 triggers a static logout. Login results are
 * written to the user_details preferences, may trigger a social-login call, and then reload both
 * lists.
 */
package com.tortarix.TestModule;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixDatabaseHelper;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.LoginPopupActivity;
import com.tortarix.MainActivity;
import com.tortarix.PaymentActivity;
import com.tortarix.R;
import com.tortarix.SampleWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields hold the two quiz lists and their views, login state read from preferences, and
 * paging counters shared between the scroll listener and loadNextPage.
 */
public class PracticeQuizListActivity extends AppCompatActivity {
    private RecyclerView mPracticeQuizListView;
    private RecyclerView mSpecialPracticeQuiz;
    private TextView mToptitle;
    private TextView mUnlockAll;
    private TextView engLang;
    private Toolbar toolbar;
    /**
     * Backing list of the vertical adapter. getPracticeQuizList replaces it each time it starts
     * and loadNextPage appends to it, so the row positions sent back with quiz results index into
     * this list.
     */
    private ArrayList<PracticeQuiz> mPracticeQuizList;
    /**
     * Backing list of the horizontal special-quiz adapter. getSpecialQuizList replaces it on every
     * request, so a result position refers to the latest list.
     */
    private ArrayList<PracticeQuiz> mSpecialQuizList;
    /**
     * The MyPrefs preferences, which hold the cookie under "cookie_id". sharedpreferences1 is
     * separate and holds the login details.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Spinner for the special-quiz row, hidden when the special-quiz response arrives.
     */
    private LinearLayout progress;
    /**
     * Spinner for the practice list, hidden when the first-page response arrives.
     */
    private LinearLayout progress1;
    /**
     * Holds whichever result dialog was built last, so its button handlers and onShow listener
     * reach the dialog that is currently showing.
     */
    private AlertDialog alertDialog;
    /**
     * Local attempt state keyed by test id. getLocalTestList fills it once from SQLite, and both
     * page parsers read it. A later row with the same test id replaces the earlier one.
     */
    final LinkedHashMap<Integer, LocalTest> linkedHashMap = new LinkedHashMap<>();
    /**
     * Static, so its value outlives this instance. onCreate resets it to false and
     * changeQuizLanguage flips it.
     */
    public static boolean isHindi;
    private String mName;
    private String mEmail;
    private String mDob;
    private String mPincode;
    private String mFbID;
    /**
     * Name of the preferences file for login details. The constants below are the keys stored in
     * that file.
     */
    private static String USERLOGIN = "user_details";
    private static String USERNAME = "username";
    private static String EMAILID = "emailId";
    private static String REFERRALCOUNT = "referralcount";
    private SharedPreferences sharedpreferences1;
    private static String ISFBLOGIN = "isfblogin";
    private static String ISGOOGLELOGIN = "isgooglelogin";
    private static String LOGINTYPE = "logintype";
    private static String ISLOGIN = "islogin";
    /**
     * -1 means no login is stored. initView loads it from LOGINTYPE, and onActivityResult updates
     * it after a login. Because it is static, every instance shares it.
     */
    public static int loginType = -1;
    /**
     * Parses special-quiz end times. The pattern expects milliseconds followed by a numeric zone
     * offset.
     */
    private SimpleDateFormat dateFormatter;
    private int scrollstate;
    /**
     * Paging guard, true while another page may be requested. The scroll listener clears it when
     * it sends a request, and loadNextPage sets it again only after a page parses, so fast
     * scrolling sends one request at a time.
     */
    private boolean loading = true;
    /**
     * Snapshot of the layout manager's counts, taken on each downward scroll and compared to
     * decide when to page.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Last page number requested. getPracticeQuizList resets it to 1, and the scroll listener
     * increments it before each loadNextPage call.
     */
    int currentPage;
    /**
     * Progress dialog that refreshQuizList shows and the first-page response dismisses.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Opens the session preferences, sets the layout, resets the static language flag and prepares
     * the date parser before initView starts any request that may need them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here so that the cookie writes in each request's parseNetworkResponse have a
        // preferences object to use.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        MainActivity.getSession(sharedpreferences);
        setContentView(R.layout.activity_practive_quiz_list);

        // Reset on every creation because the static flag would otherwise keep the choice from an
        // earlier instance.
        isHindi = false;
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Fixed to Asia/Kolkata so parsing does not depend on the device zone. Parsed text carries
        // its own offset, which takes precedence.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        initView();
    }

    /**
     * Binds views, restores login state, wires the language toggle and unlock link, then loads
     * data. Local attempt state is read synchronously before the two network requests, so it is
     * already in linkedHashMap when their responses are parsed.
     */
    private void initView() {
        mPracticeQuizListView = (RecyclerView) findViewById(R.id.quiz_list_view);
        mSpecialPracticeQuiz = (RecyclerView) findViewById(R.id.special_quiz_list);
        mUnlockAll = (TextView) findViewById(R.id.unlock_all_text);
        mToptitle = (TextView) findViewById(R.id.top_title);
        progress = (LinearLayout) findViewById(R.id.progress);
        progress1 = (LinearLayout) findViewById(R.id.progress1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The language toggle lives inside the toolbar, so it is looked up there.
        engLang = (TextView) toolbar.findViewById(R.id.eng_lang);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuizLanguage(false);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title colour comes from inline HTML font markup, because the action bar title takes
        // styled text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#012243'>Practice Sets (Quiz)</font>"));
        getSupportActionBar().setElevation(0);
        sharedpreferences1 = getSharedPreferences(USERLOGIN, Context.MODE_PRIVATE);
        // Cached in the static field so click handlers can test for a login without reading
        // preferences again.
        loginType = sharedpreferences1.getInt(LOGINTYPE, -1);
        // The unlock link is hidden only for a logged-in user with at least three referrals. For
        // example, LOGINTYPE 0 with REFERRALCOUNT 3 hides it, while REFERRALCOUNT 2 or LOGINTYPE
        // -1 keeps it visible.
        if (sharedpreferences1.getInt(LOGINTYPE, -1) != -1&&sharedpreferences1.getInt(REFERRALCOUNT,0)>=3) {
            mUnlockAll.setVisibility(View.GONE);
        }
        mUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no login is first asked to sign in. The login result arrives in
                // onActivityResult under request code 2.
                if (loginType == -1) {
                    showLoginAlertDialog();
                } else {
                    // A logged-in user goes straight to fetching their referral code.
                    unLockAllText();
                }
            }
        });
        // The back arrow is tinted with the action-bar title colour before it is set as the up
        // indicator.
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black);
        upArrow.setColorFilter(getResources().getColor(R.color.actionBarTitle_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Must run before the requests below, because their response handlers read linkedHashMap.
        getLocalTestList();
        // The special and practice requests run in parallel, and each hides its own spinner when
        // its response arrives.
        getSpecialQuizList();
        getPracticeQuizList();
    }

    /**
     * Handles results by request code. Code 100 updates a quiz row after an attempt, and codes 1
     * and 2 store login results and reload the lists. The branches read extras from data, so they
     * expect the returning screen to set a result Intent with these result codes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {//if activity is started for simple practice quiz
            if (resultCode == 100) {//if quiz submitted successfully
                // position defaults to 0 when the extra is absent, which would update the first
                // row.
                int position = data.getIntExtra("position", 0);
                boolean isPartialAttempted = data.getBooleanExtra("isContinue", false);
                boolean isHasReport = data.getBooleanExtra("hasReport", false);
                double score = data.getDoubleExtra("score", 0);
                // The attempt count is raised locally rather than refetching the list, and
                // notifyItemChanged then redraws only that row.
                mPracticeQuizList.get(position).setUserTestAttemptCount(mPracticeQuizList.get(position).getUserTestAttemptCount() + 1);
                mPracticeQuizList.get(position).setPartialAttempted(isPartialAttempted);
                // hasReport is only ever switched on here, so an earlier true value survives a
                // result that says false.
                if(isHasReport){
                    mPracticeQuizList.get(position).setHasReport(isHasReport);
                }
                // The score is cut to one decimal before it is stored and shown. For example, 7.86
                // becomes 7.8.
                double roundedScore = roundOff(score);
                mPracticeQuizList.get(position).setScore(roundedScore);
                mPracticeQuizListView.getAdapter().notifyItemChanged(position);
                // The score dialog appears only for a finished attempt. A partial attempt just
                // updates the row.
                if (!isPartialAttempted) {
                    showViewReportDialog(position, roundedScore);
                }
            }
            // Result code 101 updates a special quiz, using the special list and adapter. Only its
            // attempt count changes, and the dialog tells when its report will be generated.
            if (resultCode == 101) {
                int position = data.getIntExtra("position", 0);
                double score = data.getDoubleExtra("score", 0);
                mSpecialQuizList.get(position).setUserTestAttemptCount(mSpecialQuizList.get(position).getUserTestAttemptCount() + 1);
                mSpecialPracticeQuiz.getAdapter().notifyItemChanged(position);
                showSpecialQuizSubmittedDialog(position);
            }
        }
        // For request code 1 the lists are reloaded whatever the result code. Only result 100
        // records login type 2.
        if (requestCode == 1) {

            if (resultCode == 100) {
                loginType = 2;
                SharedPreferences.Editor editor = sharedpreferences1.edit();
                editor.putBoolean(ISLOGIN, true);
                editor.putInt(LOGINTYPE, 2);
                editor.apply();
            }
            refreshQuizList();

        }
        // Request code 2 is the login popup opened from showLoginAlertDialog. The loginID extra
        // tells which login path was used.
        if (requestCode == 2) {
            if (resultCode == 100) {
                // For loginID 0, name and email are stored with the google flag.
                if (data.getIntExtra("loginID", -1) == 0) {
                    mName = data.getStringExtra("name");
                    mEmail = data.getStringExtra("email");
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISGOOGLELOGIN, true);
                    editor.putInt(LOGINTYPE, 0);
                    editor.putString(USERNAME, mName);
                    editor.putString(EMAILID, mEmail);
                    editor.apply();
                    // The sign-up call runs only when no login was recorded before. loginType is
                    // assigned after this test, so the test still sees the old value.
                    if (loginType == -1) {
                        signUpGoogleAccount();
                    }
                    loginType = 0;
                } else if (data.getIntExtra("loginID", -1) == 2) {
                    loginType = 2;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISLOGIN, true);
                    editor.putInt(LOGINTYPE, 2);
                    editor.putString(USERNAME, data.getStringExtra("name"));
                    editor.putString(EMAILID, data.getStringExtra("email"));
                    editor.putInt(REFERRALCOUNT, data.getIntExtra("referralRegister", 0));
                    editor.apply();
                    refreshQuizList();
                } else if (data.getIntExtra("loginID", -1) == 1) {
                    mName = data.getStringExtra("name");
                    if (data.hasExtra("email")) {
                        mEmail = data.getStringExtra("email");
                    }
                    mFbID = data.getStringExtra("id");
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISFBLOGIN, true);
                    editor.putInt(LOGINTYPE, 1);
                    editor.putString(EMAILID, mEmail);
                    editor.putString(USERNAME, mName);
                    editor.apply();
                    if (loginType == -1) {
                        signUpFaceBookAccount();
                    }
                }
            }
            // Result code 101 from the login popup is stored the same way as loginID 2, and the
            // lists reload.
            if (resultCode == 101) {
                loginType = 2;
                SharedPreferences.Editor editor = sharedpreferences1.edit();
                editor.putBoolean(ISLOGIN, true);
                editor.putInt(LOGINTYPE, 2);
                editor.putString(USERNAME, data.getStringExtra("name"));
                editor.putString(EMAILID, data.getStringExtra("email"));
                editor.putInt(REFERRALCOUNT, data.getIntExtra("referralRegister", 0));
                editor.apply();
                refreshQuizList();
            }
        }
    }

    /**
     * Confirms a special-quiz submission. When the quiz's end time parses, the dialog also shows
     * it as dd-MM-yyyy. formatter has no zone set, so the date is printed in the device's default
     * zone.
     */
    private void showSpecialQuizSubmittedDialog(int position) {
        // Stored in the field so the DONE handler, created before the dialog exists, can dismiss
        // it.
        alertDialog = new AlertDialog.Builder(PracticeQuizListActivity.this).setCancelable(true)
                .setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).create();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = null;
        try {
            // Every Z is rewritten as +00:00 before parsing. If parsing still fails, dateStr stays
            // null and the dialog shows only its title.
            Date date = dateFormatter.parse(mSpecialQuizList.get(position).getmEndTime().replace("Z", "+00:00"));
            dateStr = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A touch outside does not close the dialog, so the user has to press DONE or go back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Your Quiz has been successfully submitted.");
        if (dateStr != null) {
            alertDialog.setMessage("Your Report will be generated on\n" + dateStr.toString());
        }
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons exist only once the dialog is showing, so they are coloured in onShow.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    /**
     * Restarts both list requests and shows a progress dialog. Volley delivers responses on the
     * main thread after this method returns, so the dialog is already showing when the first-page
     * response dismisses it.
     */
    private void refreshQuizList() {
        getPracticeQuizList();
        getSpecialQuizList();
        mProgressDialog = new ProgressDialog(PracticeQuizListActivity.this);
        mProgressDialog.show();
    }
    /**
     * Posts name, email and platform "google" to social-login. On success it stores the server's
     * referral count, reloads both lists, and shows the referral-code dialog when the server asks
     * for it.
     */
    private void signUpGoogleAccount() {
        try {
            RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
            final String url = TortaRixLaunchActivity.APIUrlString + "social-login";
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", mName);
            jsonBody.put("email", mEmail);
            jsonBody.put("platform", "google");
            final String requestBody = jsonBody.toString();

            // With a non-null body, this JsonObjectRequest constructor sends a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("VOLLEY", response.toString());
                    // If the response has no code field, statusCode stays 0 and handling moves on
                    // to the status check.
                    int statusCode = 0;
                    try {
                        statusCode = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A 401 means the session is no longer accepted. Logout runs and nothing else
                    // in the response is read.
                    if (statusCode == 401) {
                        TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                        return;
                    }
                    try {
                        if (response.get("status").toString().equals("success")) {
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            // Stored in user_details, where initView reads it to decide whether to
                            // hide the unlock link.
                            editor.putInt(REFERRALCOUNT, response.getJSONObject("data").getJSONObject("user").getInt("referralRegister"));
                            editor.apply();
                            refreshQuizList();
                            // The server's showReferralCode flag decides whether the referral
                            // prompt appears.
                            if (response.getJSONObject("data").getBoolean("showReferralCode")) {
                                showRerralDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures are only logged, so the lists are not reloaded.
                    Log.e("VOLLEY", error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return params;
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
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the google sign-up, but with platform "facebook".
     */
    private void signUpFaceBookAccount() {
        try {
            RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
            final String url = TortaRixLaunchActivity.APIUrlString + "social-login";
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", mName);
            // When the login result gave no email, an address is made from the account id plus a
            // fixed domain, so the body always carries an email field.
            if (mEmail != null) {
                jsonBody.put("email", mEmail);
            } else {
                jsonBody.put("email", mFbID + "@learnwise.example");
            }
            jsonBody.put("platform", "facebook");
            final String requestBody = jsonBody.toString();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("VOLLEY", response.toString());
                    int statusCode = 0;
                    try {
                        statusCode = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 401) {
                        TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                        return;
                    }
                    try {
                        // Handled the same way as the google response: store the referral count,
                        // reload, then maybe prompt for a referral code.
                        if (response.get("status").toString().equals("success")) {
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putInt(REFERRALCOUNT, response.getJSONObject("data").getJSONObject("user").getInt("referralRegister"));
                            editor.apply();
                            refreshQuizList();
                            if (response.getJSONObject("data").getBoolean("showReferralCode")) {
                                showRerralDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return params;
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
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to sign in. The positive button opens LoginPopupActivity with request code 2,
     * which onActivityResult handles. The dialog has no negative button, so it is closed with back
     * or an outside touch.
     */
    private void showLoginAlertDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PracticeQuizListActivity.this);
        alertDialogBuilder.setTitle("SIGN IN ").setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginPopup = new Intent();
                        loginPopup.setClass(PracticeQuizListActivity.this, LoginPopupActivity.class);
                        startActivityForResult(loginPopup, 2);
                    }
                });
        // A final local, so the onShow listener can reach this dialog. It shadows the alertDialog
        // field.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    /**
     * Truncates a score to one decimal place instead of rounding. For example, 7.86 gives "7.8"
     * and 12.39 gives "12.3".
     */
    private double roundOff(double score) {
        // US symbols keep the decimal separator a dot, so Double.parseDouble can read the text
        // back on any device locale.
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        return Double.parseDouble(df.format(score));
    }

    /**
     * Shows the score out of marks per question times question count and offers the detailed
     * report for that row. For example, 7.8 with 2 marks and 10 questions reads 7.8/20.
     */
    private void showViewReportDialog(final int position, double score) {
        alertDialog = new AlertDialog.Builder(PracticeQuizListActivity.this).setCancelable(true)
                .setPositiveButton("VIEW DETAILED REPORT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent quizReport = new Intent();
                        // The report screen receives the quiz id, marks, negative marks, title,
                        // special flag and time per question.
                        quizReport.putExtra("testId", mPracticeQuizList.get(position).getmId());
                        // quiztime is added only when the row has a stored report, and hasReport
                        // tells the report screen which case it is.
                        if (mPracticeQuizList.get(position).isHasReport()) {
                            quizReport.putExtra("hasReport", true);
                            quizReport.putExtra("quiztime", mPracticeQuizList.get(position).getTimeTaken());
                        } else {
                            quizReport.putExtra("hasReport", false);
                        }
                        quizReport.putExtra("marksperques", mPracticeQuizList.get(position).getmMarksPerQues());
                        quizReport.putExtra("negativemarksperques", mPracticeQuizList.get(position).getmNegativeMarks());
                        quizReport.putExtra("quizTitle", mPracticeQuizList.get(position).getmTitle());
                        quizReport.putExtra("isspecial", mPracticeQuizList.get(position).isSpecialQuiz());
                        quizReport.putExtra("timeperques",mPracticeQuizList.get(position).getmTimePerQues());
                        quizReport.setClass(PracticeQuizListActivity.this, QuizReportActivity.class);
                        startActivity(quizReport);
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).create();
        // Only the buttons close this dialog, not a touch outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Your Quiz has been successfully submitted.");
        // Placeholder text that is replaced below once the dialog is showing.
        alertDialog.setMessage("Your Score" + "    \n" + score + "/" + mPracticeQuizList.get(position).getmMarksPerQues() * mPracticeQuizList.get(position).getmQuesCount());
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ques_blue));
                // The neutral button is the cancel button.
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
        // The message view is looked up after show(), when the dialog's content exists. Its text
        // is then replaced by a centred, styled version of the same score.
        TextView msgView = (TextView) alertDialog.findViewById(android.R.id.message);
        msgView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Only the score number is styled. With "SCORE\n" (6 characters) followed by "7.8", the
        // span covers indices 6 to 9, and "/20" follows in normal text.
        setCustomString(msgView, "SCORE\n", score + "", "/" + mPracticeQuizList.get(position).getmMarksPerQues() * mPracticeQuizList.get(position).getmQuesCount(), getResources().getColor(R.color.black));
    }

    /**
     * Joins three strings and styles only the middle one. Its range starts at the length of first
     * and ends after the length of second.
     */
    private void setCustomString(TextView msgView, String first, String second, String third, int color) {
        String textStr = first + second + third;
        Spannable subText = new SpannableString(textStr);
        int firstIndex = first.length();
        subText = getCustomSpann(color, firstIndex, (firstIndex + second.length()), subText);
        msgView.setText(subText);
    }

    /**
     * Applies the colour, double size and bold to the half-open range from fromIndex to toIndex of
     * the same Spannable, then returns it. EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge
     * unstyled.
     */
    private Spannable getCustomSpann(int color, int fromIndex, int toIndex, Spannable text) {
        text.setSpan(new ForegroundColorSpan(color), fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(2f), fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Fetches the user's referral code and how many more registrations are needed, then opens
     * UnlockActivity with them as "rcode" and "count".
     */
    private void unLockAllText() {
        RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
        final String url = TortaRixLaunchActivity.APIUrlString + "referral-code";
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                int statusCode = 0;
                try {
                    statusCode = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusCode == 401) {
                    TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                    return;
                }
                try {
                    // UnlockActivity opens only on a success status with both fields present.
                    // Otherwise the JSONException is printed and nothing opens.
                    if (response.get("status").toString().equals("success")) {
                        String referralCode = response.getJSONObject("data").get("referralCode").toString();
                        int referralCount = response.getJSONObject("data").getInt("referralLeftToRegister");
                        Intent mIntent = new Intent();
                        mIntent.putExtra("rcode", referralCode);
                        mIntent.putExtra("count", referralCount);
                        mIntent.setClass(PracticeQuizListActivity.this, UnlockActivity.class);
                        startActivity(mIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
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
        };
        queue.add(getRequest);
    }

    /**
     * Requests page 1 of normal tests for the current category and builds a fresh list, merging
     * local attempt state by id. On a non-empty result it installs the adapter, layout manager and
     * paging scroll listener. Later pages go through loadNextPage into the same list.
     */
    private void getPracticeQuizList() {
        // A category id of zero or less is refreshed first, and the URL below reads the static
        // field after that call.
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
        final String url = TortaRixLaunchActivity.APIUrlString + "test/normal?page=1&subcategory=" + TortaRixLaunchActivity.categoryId;
        // Paging restarts from the first page whenever the list is rebuilt.
        currentPage = 1;

        // A new list is created when the request is made, so a refresh does not append to the old
        // rows.
        mPracticeQuizList = new ArrayList<>();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismisses the dialog that refreshQuizList shows. On the first load the field
                    // is still null.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    progress1.setVisibility(View.GONE);

                    int statusCode = 0;
                    try {
                        statusCode = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 401) {
                        TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                    }
                    if (response.get("status").toString().equals("success")) {
                        // Here the tests sit in data.data, while the special endpoint returns its
                        // array in data directly.
                        int quiz_count = response.getJSONObject("data").getJSONArray("data").length();
                        JSONArray mQuiz_array = response.getJSONObject("data").getJSONArray("data");
                        for (int i = 0; i < quiz_count; i++) {
                            // The start time defaults to now and is replaced by the stored value
                            // when the test has a local record.
                            Long startTime = System.currentTimeMillis();
                            JSONObject mQuiz = mQuiz_array.getJSONObject(i);
                            int mId = mQuiz.getInt("id");
                            // Index 0 of testInLangDescs gives the primary text and index 1 the
                            // alternate. A test with fewer than two entries throws JSONException,
                            // which leaves the loop early. Because the adapter setup is in the
                            // same try block, it is skipped too.
                            String mTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                            String altTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("name");
                            int mTimePerQues = mQuiz.getInt("durationPerQuestion");
                            int mMarksPerQues = mQuiz.getInt("marksPerQuestion");
                            String catName = mQuiz.getJSONObject("subject").getString("name");
                            String mType = mQuiz.getString("type");
                            boolean isPartial = mQuiz.getBoolean("partialAttempted");
                            int attempt_count = mQuiz.getInt("userTestAttemptCount");
                            String syllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("syllabus");
                            String mIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("info");
                            String altSyllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("syllabus");
                            String altIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("info");
                            boolean isSpecial = mQuiz.getBoolean("specialQuiz");
                            int negativeMarks = mQuiz.getInt("negativeMarkPerQuestion");
                            int countOfques = mQuiz.getInt("countOfQuestions");
                            // A JSON null score reads back from getString as the text "null" and
                            // is mapped to 0.0, because getDouble would throw on it.
                            double score = (mQuiz.getString("score").compareToIgnoreCase("null") == 0) ? 0.0 : mQuiz.getDouble("score");
                            int timeTaken = 0;
                            boolean isattempted = false;
                            boolean hasReport = false;
                            // Local SQLite state replaces the server values for the attempted,
                            // report, time-taken, start-time and partial flags of the same test.
                            if (linkedHashMap.get(mId) != null) {
                                LocalTest mLocalTest = linkedHashMap.get(mId);
                                isattempted = mLocalTest.isattempted;
                                hasReport = mLocalTest.hasReport;
                                timeTaken = mLocalTest.timeTaken;
                                startTime = mLocalTest.startTime;
                                isPartial = mLocalTest.isPartial;
                            }
                            mPracticeQuizList.add(new PracticeQuiz(mId, countOfques, 0, 0, mMarksPerQues, mTimePerQues, negativeMarks, mTitle, catName, syllabus, mIntro
                                    , altTitle, altSyllabus, altIntro, mType, timeTaken, startTime, attempt_count, score, isPartial, false, isattempted, hasReport, isSpecial));
                        }
                        // With no tests, no adapter or scroll listener is set, so the list stays
                        // empty.
                        if (quiz_count > 0) {
                            PracticeQuizListAdapter practiceQuiz = new PracticeQuizListAdapter(PracticeQuizListActivity.this, mPracticeQuizList);
                            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(PracticeQuizListActivity.this, LinearLayoutManager.VERTICAL, false);
                            mPracticeQuizListView.setLayoutManager(mLayoutManager);
                            mPracticeQuizListView.setItemAnimator(new DefaultItemAnimator());
                            mPracticeQuizListView.setVerticalScrollBarEnabled(false);
                            mPracticeQuizListView.setAdapter(practiceQuiz);

                            // If the first page fits on screen, no downward scroll can ever
                            // request more. So after 100 ms the loading view is hidden whenever
                            // the list cannot scroll.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mPracticeQuizListView.canScrollVertically(0)) {
                                        hideLoadingView();
                                    }
                                }
                            }, 100);

                            // On each downward scroll, checks whether the last item is visible.
                            // For example, 6 visible rows starting at position 4 of 10 gives 6 + 4
                            // >= 10, so page 2 is requested and loading blocks further requests
                            // until that page is parsed.
                            mPracticeQuizListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    if (dy > 0) //check for scroll down
                                    {
                                        visibleItemCount = mLayoutManager.getChildCount();
                                        totalItemCount = mLayoutManager.getItemCount();
                                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                        if (loading) {
                                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                loading = false;
                                                currentPage++;
                                                loadNextPage(currentPage);
                                                Log.v("...", "Last Item Wow !");
                                                //Do pagination.. i.e. fetch new data
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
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
        };
        queue.add(getRequest);
    }

    /**
     * Fetches one later page with the same parsing as the first page and appends the tests to
     * mPracticeQuizList. loading is set back to true only after a successful parse. After an error
     * response or a JSON failure, no further page is requested for the rest of this list's life.
     */
    private void loadNextPage(final int currentPage) {

        // Same category check as the first page, so every page uses the same subcategory id.
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
        final String url = TortaRixLaunchActivity.APIUrlString + "test/normal?page=" + currentPage + "&subcategory=" + TortaRixLaunchActivity.categoryId;
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int statusCode = 0;
                try {
                    statusCode = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusCode == 401) {
                    TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                }
                try {
                    if (response.get("status").toString().equals("success")) {
                        int quiz_count = response.getJSONObject("data").getJSONArray("data").length();
                        JSONArray mQuiz_array = response.getJSONObject("data").getJSONArray("data");
                        for (int i = 0; i < quiz_count; i++) {
                            // Same default as on the first page: now, unless a local record
                            // supplies the start time.
                            Long startTime = System.currentTimeMillis();
                            JSONObject mQuiz = mQuiz_array.getJSONObject(i);
                            int mId = mQuiz.getInt("id");
                            String mTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                            String altTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("name");
                            int mTimePerQues = mQuiz.getInt("durationPerQuestion");
                            int mMarksPerQues = mQuiz.getInt("marksPerQuestion");
                            String catName = mQuiz.getJSONObject("subject").getString("name");
                            String mType = mQuiz.getString("type");
                            boolean isPartial = mQuiz.getBoolean("partialAttempted");
                            int attempt_count = mQuiz.getInt("userTestAttemptCount");
                            String syllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("syllabus");
                            String mIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("info");
                            String altSyllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("syllabus");
                            String altIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("info");
                            boolean isSpecial = mQuiz.getBoolean("specialQuiz");
                            int negativeMarks = mQuiz.getInt("negativeMarkPerQuestion");
                            int countOfques = mQuiz.getInt("countOfQuestions");
                            // A JSON null score becomes 0.0, the same as on the first page.
                            double score = (mQuiz.getString("score").compareToIgnoreCase("null") == 0) ? 0.0 : mQuiz.getDouble("score");

                            int timeTaken = 0;
                            boolean isattempted = false;
                            boolean hasReport = false;
                            // Local state overrides the server here too, so rows on any page are
                            // merged alike.
                            if (linkedHashMap.get(mId) != null) {
                                LocalTest mLocalTest = linkedHashMap.get(mId);
                                isattempted = mLocalTest.isattempted;
                                hasReport = mLocalTest.hasReport;
                                timeTaken = mLocalTest.timeTaken;
                                startTime = mLocalTest.startTime;
                                isPartial = mLocalTest.isPartial;
                            }
                            mPracticeQuizList.add(new PracticeQuiz(mId, countOfques, 0, 0, mMarksPerQues, mTimePerQues, negativeMarks, mTitle, catName, syllabus, mIntro
                                    , altTitle, altSyllabus, altIntro, mType, timeTaken, startTime, attempt_count, score, isPartial, false, isattempted, hasReport, isSpecial));
                        }
                        // An empty page marks the end of the list, so the loading view is hidden.
                        if (quiz_count == 0) {
                            hideLoadingView();
                        }
                        // Rows were appended to mPracticeQuizList, the list that was given to the
                        // adapter on the first page, so the whole data set is redrawn.
                        mPracticeQuizListView.getAdapter().notifyDataSetChanged();
                        loading = true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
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
        };
        queue.add(getRequest);
    }


    /**
     * Hides the loading view if the layout contains one. A layout without it is ignored.
     */
    private void hideLoadingView() {

        if (findViewById(R.id.loading_view) != null) {
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        }

    }

    /**
     * Reads every row of the practice_test table into linkedHashMap. Integer flag columns equal to
     * 1 become true, and any other value becomes false.
     */
    private void getLocalTestList() {
        SQLiteDatabase db;
        TortaRixDatabaseHelper mTortaRixDB = new TortaRixDatabaseHelper(this);
        db = mTortaRixDB.getWritableDatabase();
        final String locTest = "SELECT  * FROM " + "practice_test";
        Cursor mCursor = db.rawQuery(locTest, null);
        // An empty table leaves the map empty, so the server values are used unchanged.
        if (mCursor.getCount() > 0) {
            if (mCursor.moveToFirst()) {
                do {
                    int test_ID = (mCursor.getInt(mCursor.getColumnIndex("test_id")));
                    int timeTaken = (mCursor.getInt(mCursor.getColumnIndex("timetaken")));
                    // The start time column holds milliseconds since the epoch, so it is read as a
                    // long.
                    Long startTime = mCursor.getLong(mCursor.getColumnIndex("starttime"));
                    int is_attempted = (mCursor.getInt(mCursor.getColumnIndex("is_attempted")));
                    boolean isPartial = false;
                    boolean isattempted = (is_attempted == 1) ? true : false;
                    int has_report = (mCursor.getInt(mCursor.getColumnIndex("has_report")));
                    boolean hasReport = (has_report == 1) ? true : false;
                    int is_partial = mCursor.getInt(mCursor.getColumnIndex("is_partial"));
                    if (is_partial == 1) {
                        isPartial = true;
                    }
                    // quesNO is kept on the LocalTest, but the page parsers do not copy it into
                    // PracticeQuiz.
                    int quesNo = mCursor.getInt(mCursor.getColumnIndex("quesNO"));
                    LocalTest mLocalTest = new LocalTest(test_ID,quesNo, isattempted, isPartial,hasReport, timeTaken, startTime);
                    linkedHashMap.put(test_ID, mLocalTest);
                } while (mCursor.moveToNext());
            }
        }
        // The cursor is closed whether or not it had rows.
        mCursor.close();
    }

    /**
     * The toolbar up arrow closes this screen. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Flips isHindi and sets the toggle label to the other script: "Aa" while Hindi is on and "अ"
     * while it is off. Both adapters, if already set, rebind every row so they pick up the new
     * flag.
     */
    private void changeQuizLanguage(boolean isChange) {
        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
        } else {
            isHindi = false;
            engLang.setText("अ");
        }
        // The adapters are set only after their responses arrive, so a tap before then changes
        // only the flag and the label.
        if (mPracticeQuizListView.getAdapter() != null) {
            mPracticeQuizListView.getAdapter().notifyDataSetChanged();
        }
        if (mSpecialPracticeQuiz.getAdapter() != null) {
            mSpecialPracticeQuiz.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requests the special tests for the current category in one unpaged request. A non-empty
     * result gets a horizontal adapter, and an empty one hides the title, row and divider.
     */
    private void getSpecialQuizList() {
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
        final String url = TortaRixLaunchActivity.APIUrlString + "test/special?subcategory=" + TortaRixLaunchActivity.categoryId;
        // A fresh list is created per request, so result positions match the newest adapter.
        mSpecialQuizList = new ArrayList<>();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden before the status checks, so the spinner goes away even when the
                    // response is a 401 or fails to parse.
                    progress.setVisibility(View.GONE);
                    int statusCode = 0;
                    try {
                        statusCode = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 401) {
                        TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                        return;
                    }
                    if (response.get("status").toString().equals("success")) {
                        // This endpoint returns the array directly in data.
                        int quiz_count = response.getJSONArray("data").length();
                        JSONArray mQuiz_array = response.getJSONArray("data");
                        for (int i = 0; i < quiz_count; i++) {
                            JSONObject mQuiz = mQuiz_array.getJSONObject(i);
                            int mId = mQuiz.getInt("id");
                            // startedAt and endedAt are kept as text.
                            // showSpecialQuizSubmittedDialog parses endedAt later.
                            String startTime = mQuiz.getString("startedAt");
                            String endTime = mQuiz.getString("endedAt");
                            String mTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                            String altTitle = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("name");
                            int mTimePerQues = mQuiz.getInt("durationPerQuestion");
                            int mMarksPerQues = mQuiz.getInt("marksPerQuestion");
                            String mType = mQuiz.getString("type");
                            String syllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("syllabus");
                            String mIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(0).getString("info");
                            String altSyllabus = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("syllabus");
                            String altIntro = mQuiz.getJSONArray("testInLangDescs").getJSONObject(1).getString("info");
                            int attempt_count = mQuiz.getInt("userTestAttemptCount");
                            boolean locked=mQuiz.getBoolean("locked");
                            boolean isSpecial = mQuiz.getBoolean("specialQuiz");
                            int negativeMarks = mQuiz.getInt("negativeMarkPerQuestion");
                            int countOfques = mQuiz.getInt("countOfQuestions");

                            // This PracticeQuiz constructor takes the time strings and the locked
                            // flag instead of the local attempt data. Special quizzes are not
                            // merged with linkedHashMap.
                            mSpecialQuizList.add(new PracticeQuiz(mId, countOfques, 0, 0, mMarksPerQues, mTimePerQues, negativeMarks, mTitle, syllabus, mIntro
                                    , altTitle, altSyllabus, altIntro, mType, startTime, endTime, attempt_count, false,locked, isSpecial));
                        }
                        if (quiz_count > 0) {
                            SpecialQuizListAdapter specialQuiz = new SpecialQuizListAdapter(PracticeQuizListActivity.this, mSpecialQuizList);
                            LinearLayoutManager layoutManager1 = new LinearLayoutManager(PracticeQuizListActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            mSpecialPracticeQuiz.setLayoutManager(layoutManager1);
                            mSpecialPracticeQuiz.setItemAnimator(new DefaultItemAnimator());
                            mSpecialPracticeQuiz.setVerticalScrollBarEnabled(false);
                            mSpecialPracticeQuiz.setAdapter(specialQuiz);

                        } else {
                            // With no special quizzes, the title, row and divider are all hidden
                            // so no empty section shows.
                            mToptitle.setVisibility(View.GONE);
                            mSpecialPracticeQuiz.setVisibility(View.GONE);
                            findViewById(R.id.quiz_list_divider).setVisibility(View.GONE);
                        }

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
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
        };
        queue.add(getRequest);
    }

    /**
     * One row of the practice_test table. Its boxed Boolean and Long fields are unboxed when the
     * page parsers copy them into local variables.
     */
    private class LocalTest {
        int testId;
        int quesNo;
        Boolean isattempted;
        Boolean hasReport;
        int timeTaken;
        Boolean isPartial;
        Long startTime;

        public LocalTest(int testId, int quesNo, Boolean isattempted, Boolean isPartial, Boolean hasReport, int timeTaken, Long startTime) {
            this.testId = testId;
            this.isattempted = isattempted;
            this.hasReport = hasReport;
            this.timeTaken = timeTaken;
            this.startTime = startTime;
            this.quesNo = quesNo;
            this.isPartial = isPartial;
        }

        /**
         * This constructor leaves timeTaken and quesNo at 0 and isPartial and startTime at null.
         */
        public LocalTest(int testId, Boolean isPartial, Boolean isattempted, Boolean hasReport) {
            this.testId = testId;
            this.isattempted = isattempted;
            this.hasReport = hasReport;
        }
    }

    /**
     * Kept as a field once initView tints it for the up indicator.
     */
    private Drawable upArrow;

    /**
     * Inflates the shared menu, hides share_page and shows contribute. The contribute item opens
     * PaymentActivity with any stored name and email, using request code 104.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.share_page).setVisible(false);
        menu.findItem(R.id.contribute).setVisible(true);
        menu.findItem(R.id.contribute).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent mIntent = new Intent();
                // The getString default is an empty string, so a missing value is left out of the
                // Intent instead of being sent empty.
                String mName = sharedpreferences1.getString(USERNAME, "");
                String mEmail = sharedpreferences1.getString(EMAILID, "");
                if (!mName.isEmpty()) {
                    mIntent.putExtra("userName", mName);
                }
                if (!mEmail.isEmpty()) {
                    mIntent.putExtra("emailId", mEmail);
                }
                mIntent.setClass(PracticeQuizListActivity.this, PaymentActivity.class);
                startActivityForResult(mIntent, 104);
                return true;
            }
        });
        return true;
    }

    /**
     * Each recognised item starts an Intent. Every case then falls through to super, and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.rate_us:
                // The market scheme asks the store app to open this package's page.
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                break;
            case R.id.share_app:
                // Plain-text share of a fixed message through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\n"
                        + "Hey, Download the Learnwise Learning app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
                break;
            // The mailto data, subject and device info text fill the mail. If no app can take it,
            // the toast is shown.
            case R.id.contact_us:
                Intent mail = new Intent(Intent.ACTION_SENDTO);
                mail.setType("message/rfc822");
                mail.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                mail.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                mail.setData(Uri.parse("mailto:info@learnwise.example"));
                try {
                    startActivity(Intent.createChooser(mail, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Same mail flow as contact_us, with a feedback subject.
            case R.id.issue_report:
                Intent issueReport = new Intent(Intent.ACTION_SENDTO);
                issueReport.setType("message/rfc822");
                issueReport.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for Learnwise App");
                issueReport.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                issueReport.setData(Uri.parse("mailto:info@learnwise.example"));
                try {
                    startActivity(Intent.createChooser(issueReport, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.about_us:
                // SampleWebViewActivity receives a page id and a title as extras.
                Intent aboutUs = new Intent();
                aboutUs.setClass(this, SampleWebViewActivity.class);
                aboutUs.putExtra("id", 15);
                aboutUs.putExtra("title", "About us");
                startActivity(aboutUs);
                break;
            case R.id.share_page:
                Intent sharePage = new Intent(Intent.ACTION_SEND);
                sharePage.setType("text/plain");
                String sharePageBody = "https://www.goo.gl/Z8vNkY. Shared via Learnwise Learning app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\n"
                        + "https://www.goo.gl/Z8vNkY";
                sharePage.putExtra(android.content.Intent.EXTRA_TEXT, sharePageBody);
                startActivity(Intent.createChooser(sharePage, "Share"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the framework AlertDialog, not the support one, with a single-line EditText indented by
     * 80 px on the left and 40 px on the right. SUBMIT sends whatever was typed, even empty text,
     * to validateReferralCode. SKIP only closes the dialog.
     */
    private void showRerralDialog() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(PracticeQuizListActivity.this);
        LinearLayout linear_layout = new LinearLayout(PracticeQuizListActivity.this);
        linear_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(80, 0, 40, 0);
        final EditText input = new EditText(PracticeQuizListActivity.this);
        input.setLayoutParams(lp);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setLines(1);
        input.setMaxLines(1);
        // Horizontal scrolling keeps a long code on one line instead of wrapping it.
        input.setHorizontallyScrolling(true);
        input.setHint("Enter Referral code here.");
        linear_layout.addView(input, lp);
        alertDialog.setTitle("HAVE A REFERRAL CODE?");
        alertDialog.setMessage("\nPlease enter your friend's Referral Code to get access to All India Special Quiz for FREE.\n");
        alertDialog.setView(linear_layout);

        alertDialog.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editable referralCode = input.getText();
                String mReferralCode = input.getText().toString();
                validateReferralCode(mReferralCode);
            }
        });

        alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // onShow colours both buttons once they exist. The support AlertDialog button constants
        // are the DialogInterface values, so they also work on the framework dialog.
        final android.app.AlertDialog renameDialog = alertDialog.create();
        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ques_blue));
                renameDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        renameDialog.show();
    }

    /**
     * Posts the code and this device's wlan0 hardware address to referral-code behind a progress
     * dialog that cannot be cancelled. Both listeners dismiss the dialog, and on success the
     * server's message is shown as a toast.
     */
    private void validateReferralCode(String referralCode) {
        // A final local so both listeners can dismiss it. It shadows the mProgressDialog field.
        final ProgressDialog mProgressDialog = new ProgressDialog(PracticeQuizListActivity.this);
        mProgressDialog.setMessage("Validating referral code...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(PracticeQuizListActivity.this);
            final String url = TortaRixLaunchActivity.APIUrlString + "referral-code";
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("referralCode", referralCode);
            // getMacAddr returns a fixed string when wlan0 is absent or reading fails, so the mac
            // field is always present.
            jsonBody.put("mac", getMacAddr());
            final String requestBody = jsonBody.toString();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("VOLLEY", response.toString());
                    // Dismissed before the status check, so a 401 logout does not leave the dialog
                    // on screen.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    int statusCode = 0;
                    try {
                        statusCode = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 401) {
                        TortaRixLaunchActivity.performStaticLogout(PracticeQuizListActivity.this);
                        return;
                    }
                    try {
                        if (response.get("status").toString().equals("success")) {
                            Toast.makeText(PracticeQuizListActivity.this, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.e("VOLLEY", error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return params;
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
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            // A negative retry count leaves DefaultRetryPolicy with no retry attempt, so a single
            // failure goes straight to the error listener and the dialog closes.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the hardware address of the interface named wlan0 as colon-separated upper-case hex.
     * For example, bytes 0x0A and 0xFF give "0A:FF". If wlan0 has no readable address the result
     * is an empty string, and if wlan0 is missing or any exception occurs the result is the fixed
     * fallback string.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interfaces other than wlan0 are skipped, and the name match ignores case.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two hex digits and treats negative bytes as
                    // unsigned, so (byte) 0xFF prints as "FF".
                    res1.append(String.format("%02X:", b));
                }

                // Drops the colon left after the last byte. An empty address skips this and
                // returns an empty string.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }
}
