/*
 * Shows a form for a user profile (name, email, date of birth, pincode, and two multi-pick lists
 * of education degrees and target exams). The form is prefilled from intent extras and, unless the
 * caller says the profile is already supplied, from a GET to the profile endpoint. Two more GETs
 * fetch the degree and exam names into arrays indexed by saved id minus one, and whichever
 * response finds both names and ids present renders the picked names as text. Picking in a
 * CustomListDialog replaces a saved id list, and the date picker fills both the shown date and the
 * server-form date used on save. Saving POSTs the form as JSON and, on success, returns result
 * code 100 and closes; every request sends the cookie held in TortaRixLaunchActivity.mCookieID and
 * stores any new set-cookie value there and in the shared preferences.
 */
package com.tortarix;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers response and error listeners on the main thread, so the fields below are read
 * and written from that thread. The parseNetworkResponse overrides run on a network thread and
 * touch only the static cookie and the preferences.
 */
public class ProfileEditActivity extends AppCompatActivity {

    private EditText mName;
    private EditText mEmail;
    private EditText mPincode;
    private TextView mSaveButton;
    /**
     * Input type is set to none in onCreate, so this field changes only through the date picker
     * callback or the prefill from the intent and profile response.
     */
    private EditText mDob;
    private DatePickerDialog mDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat serverDateFormatter;
    private SharedPreferences sharedpreferences;
    /**
     * One dialog is shared by the profile load and the save; each is dismissed by its own response
     * or error listener, which checks isShowing first.
     */
    ProgressDialog mProgressDialog;

    /**
     * Holds the date in server form (yyyy-MM-dd) and is assigned only in the date picker callback;
     * it is what the save request sends as dob, not the text in mDob.
     */
    private String mSavingDate;

    private TextView mAddEducation;
    private TextView mAddExam;

    /**
     * Degree names in the order the server lists them; null until the education response succeeds,
     * and the add-education click does nothing while it is null. A saved id n is shown as the name
     * at index n - 1.
     */
    private String[] mAllEducationList;
    private CustomListDialog mEducationListDialog;

    /**
     * Zero-based positions returned by the dialog's getSelectedListItems; they are turned into
     * saved ids by adding one.
     */
    private ArrayList<Integer> selectedEducationList;
    private ArrayList<Integer> selectedExamList;
    /**
     * One-based degree ids that the save request sends. They can come from the intent extra, be
     * replaced by the profile response, or be replaced again by the dialog's OK button; whichever
     * wrote last wins.
     */
    private ArrayList<Integer> mSaveEducationList;
    private ArrayList<Integer> mSaveExamList;
    /**
     * True only when the caller passed isProfileInfo as true; then the profile GET is skipped and
     * the intent extras are the only prefill.
     */
    private boolean isProfileInfoAvaialble;

    private TextView mEducationList;
    private TextView mTargetExamList;
    private CustomListDialog mExamListDialog;
    /**
     * Exam names indexed like mAllEducationList, so saved exam id n shows mAlltargetExam[n - 1].
     */
    private String[] mAlltargetExam;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same "MyPrefs" file is written by every parseNetworkResponse override below, which
        // stores the latest set-cookie value under "cookie_id".
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        MainActivity.getSession(sharedpreferences);

        setContentView(R.layout.profile_edit_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("PROFILE");

        mName = (EditText) findViewById(R.id.input_name);
        mEmail = (EditText) findViewById(R.id.input_email);
        mPincode = (EditText) findViewById(R.id.input_pincode);
        mSaveButton = (TextView) findViewById(R.id.profile_save_button);
        mDob = (EditText) findViewById(R.id.input_dob);
        mAddEducation = (TextView) findViewById(R.id.add_education);
        mAddExam = (TextView) findViewById(R.id.add_exam);
        mEducationList = (TextView) findViewById(R.id.education_list);
        mTargetExamList = (TextView) findViewById(R.id.exam_list);

        // With no input type the soft keyboard cannot type into the date field; the touch listener
        // below opens the picker instead.
        mDob.setInputType(InputType.TYPE_NULL);
        // dateFormatter is the display form (dd-MM-yyyy). serverDateFormatter is the form
        // exchanged with the server (yyyy-MM-dd).
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        mProgressDialog = new ProgressDialog(ProfileEditActivity.this);

        // Each text extra is applied only when present and non-null, so a missing extra leaves the
        // layout's default text.
        Intent mPassedComingIntent = getIntent();
        if (mPassedComingIntent.hasExtra("name")) {
            String name = mPassedComingIntent.getStringExtra("name");
            if (name != null){
                mName.setText(name);
            }
        }

        if (mPassedComingIntent.hasExtra("email")) {
            String email = mPassedComingIntent.getStringExtra("email");
            if (email != null){
                mEmail.setText(email);
            }
        }

        if (mPassedComingIntent.hasExtra("dob")) {
            String dob = mPassedComingIntent.getStringExtra("dob");
            if (dob != null){
                mDob.setText(dob);
            }
        }

        if (mPassedComingIntent.hasExtra("pincode")) {
            String pincode = mPassedComingIntent.getStringExtra("pincode");
            if (pincode != null){
                mPincode.setText(pincode);
            }
        }

        // The id lists from the intent are used until a profile response replaces them; list
        // responses that arrive first render these ids.
        if (mPassedComingIntent.hasExtra("educationList")) {
            mSaveEducationList = mPassedComingIntent.getIntegerArrayListExtra("educationList");
        }

        if (mPassedComingIntent.hasExtra("examList")) {
            mSaveExamList = mPassedComingIntent.getIntegerArrayListExtra("examList");
        }

        if (mPassedComingIntent.hasExtra("isProfileInfo")) {
            isProfileInfoAvaialble = mPassedComingIntent.getBooleanExtra("isProfileInfo", false);
        }

        // Every touch event hides the keyboard and is consumed by returning true, so the field
        // never gets its default touch handling. The picker opens only on ACTION_UP, which gives
        // one dialog per tap rather than one per move event.
        mDob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (v ==mDob && event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePickerDialog();
                }
                return true;
            }
        });

        // The progress dialog is shown before the request is queued and is dismissed by the save
        // request's response or error listener.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressDialog.setMessage("Saving Profile...");
                mProgressDialog.show();
                saveProfleInfo();
            }
        });

        mAddEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the current saved ids, and selecting OK replaces them. Until the
                // name list has loaded there is nothing to pick from.
                if (mAllEducationList == null) {
                    return;
                }
                // The dialog is given the names and the current saved ids. A new dialog is built
                // on each click, so the OK listener below always refers to the dialog just shown.
                mEducationListDialog = new CustomListDialog(
                        ProfileEditActivity.this,
                        Arrays.asList(mAllEducationList),
                        mSaveEducationList
                );
                mEducationListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                mEducationListDialog.show();
                mEducationListDialog.setCancelable(true);

                // OK replaces the saved ids wholesale with the current selection; closing the
                // dialog any other way keeps the previous ids and text.
                mEducationListDialog.findViewById(R.id.ok_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedEducationList = mEducationListDialog.getSelectedListItems();
                                mSaveEducationList = new ArrayList<>();
                                // Saved ids are one-based list positions
                                for (int b = selectedEducationList.size() - 1; b >= 0; b--) {
                                    mSaveEducationList.add(selectedEducationList.get(b) + 1);
                                }

                                mEducationList.setVisibility(View.VISIBLE);

                                // Names are joined in the same reverse order, with a newline after
                                // every name except the one at j == 0. For example, positions [0,
                                // 2] with names A, B, C give "C\nA".
                                String educationStringList = "";
                                for (int j = selectedEducationList.size() - 1; j >= 0; j--) {
                                    if (j == 0) {
                                        educationStringList += mAllEducationList[selectedEducationList.get(j)];
                                    } else {
                                        educationStringList += mAllEducationList[selectedEducationList.get(j)] + "\n";
                                    }
                                }
                                // The label text is replaced only when at least one name was
                                // picked.
                                if (educationStringList != null) {
                                    if (educationStringList != "") {
                                        mEducationList.setText(educationStringList);
                                    }
                                }
                                mEducationListDialog.dismiss();
                            }
                        });
            }
        });

        mAddExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlltargetExam == null) {
                    return;
                }
                // Built the same way as the education dialog, from the exam names and the current
                // saved exam ids.
                mExamListDialog = new CustomListDialog(
                        ProfileEditActivity.this,
                        Arrays.asList(mAlltargetExam),
                        mSaveExamList
                );
                mExamListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                mExamListDialog.show();
                mExamListDialog.setCancelable(true);

                mExamListDialog.findViewById(R.id.ok_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same conversion as for education: positions [1, 3] become saved
                                // ids [4, 2] and the text reads the name at 3, then the name at 1.
                                selectedExamList = mExamListDialog.getSelectedListItems();
                                mSaveExamList = new ArrayList<>();

                                // Saved ids are one-based list positions
                                for (int b = selectedExamList.size() - 1; b >= 0; b--) {
                                    mSaveExamList.add(selectedExamList.get(b) + 1);
                                }
                                mTargetExamList.setVisibility(View.VISIBLE);

                                String examStringList = "";
                                // The j != 0 test puts a newline after every name but the one at
                                // position 0, matching the education label's format.
                                for (int j = selectedExamList.size() - 1; j >= 0; j--) {
                                    if (j != 0) {
                                        examStringList += mAlltargetExam[selectedExamList.get(j)] + "\n";
                                    } else {
                                        examStringList += mAlltargetExam[selectedExamList.get(j)];
                                    }
                                }
                                if (examStringList != null) {
                                    if (examStringList != "") {
                                        mTargetExamList.setText(examStringList);
                                    }
                                }
                                mExamListDialog.dismiss();
                            }
                        });
            }
        });

        // Both name lists load in parallel with the profile request. Each list response renders
        // the saved ids the profile or the intent has already supplied; a profile response that
        // comes after a list renders them itself.
        getEducationList();
        getTargetExamList();
        // The profile GET runs only when the caller did not mark the profile as already supplied;
        // the two name-list requests above always run.
        if (!isProfileInfoAvaialble){
            mProgressDialog.setMessage("Loading Profile...");
            mProgressDialog.show();
            requestProfileInfo();
        }
    }

    /**
     * This fetches the saved profile, then fills the fields and replaces both saved id lists, and
     * shows their names if the name lists have already loaded. The loading dialog is dismissed
     * when a response or an error arrives.
     */
    private void requestProfileInfo() {

        // A fresh request queue is created for each request made by this activity.
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ProfileEditActivity.this);
        String url = TortaRixLaunchActivity.APIUrlString + "profile";
        // The GET carries an empty JSON object, which getBody below sends as UTF-8 bytes.
        JSONObject js = new JSONObject();
        final String requestBody = js.toString();

        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.GET, url, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }

                        try {
                            // Only a "success" status fills the form; any other status leaves
                            // fields and id lists as they were, and only the dialog is dismissed.
                            if (response.get("status").toString().equals("success")) {
                                String name = response.getJSONObject("data").get("name").toString();
                                String dob = response.getJSONObject("data").get("dob").toString();
                                // JSONObject.get returns JSONObject.NULL for a JSON null, whose
                                // text is "null", so that case leaves the date field as it was.
                                // Otherwise the server form yyyy-MM-dd is reparsed and shown as
                                // dd-MM-yyyy. A ParseException jumps to the catch below, skipping
                                // every field and list set after this line.
                                if (!dob.equals("null")) {
                                    mDob.setText(dateFormatter.format(serverDateFormatter.parse(dob)));
                                }

                                String pincode = response.getJSONObject("data").get("pincode").toString();
                                String email = response.getJSONObject("data").get("email").toString();

                                if (name != null) {
                                    mName.setText(name);
                                }

                                if (email != null) {
                                    mEmail.setText(email);
                                }

                                if (pincode != null) {
                                    mPincode.setText(pincode);
                                }

                                // Each array element must be an object whose "id" is a JSON
                                // integer for the Integer cast. These ids replace any list from
                                // the intent or from an earlier dialog choice.
                                JSONArray mAllEducation = response.getJSONObject("data").getJSONArray("educationDegrees");

                                int vEducationListLength = mAllEducation.length();
                                mSaveEducationList = null;
                                mSaveEducationList = new ArrayList<>();
                                for (int i = 0; i < vEducationListLength; i++) {
                                    mSaveEducationList.add((Integer) mAllEducation.getJSONObject(i).get("id"));
                                }

                                JSONArray mAllExams = response.getJSONObject("data").getJSONArray("targetExams");

                                int vExamsListLength = mAllExams.length();
                                mSaveExamList = null;
                                mSaveExamList = new ArrayList<>();
                                for (int i = 0; i < vExamsListLength; i++) {
                                    mSaveExamList.add((Integer) mAllExams.getJSONObject(i).get("id"));
                                }

                                // A name list that arrived first could not show these ids; show
                                // them here in the same form.
                                if (mAllEducationList != null && mSaveEducationList.size() != 0) {
                                    String mEducationListPrint = "";
                                    for (int i = 0; i < mSaveEducationList.size(); i++) {
                                        mEducationListPrint += mAllEducationList[mSaveEducationList.get(i) - 1] + "\n";
                                    }
                                    mEducationList.setVisibility(View.VISIBLE);
                                    mEducationList.setText(mEducationListPrint);
                                }
                                if (mAlltargetExam != null && mSaveExamList.size() != 0) {
                                    String mExamListPrint = "";
                                    for (int i = 0; i < mSaveExamList.size(); i++) {
                                        mExamListPrint += mAlltargetExam[mSaveExamList.get(i) - 1] + "\n";
                                    }
                                    mTargetExamList.setVisibility(View.VISIBLE);
                                    mTargetExamList.setText(mExamListPrint);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // A failed profile load only logs and dismisses the dialog; the form keeps
                        // whatever the intent supplied.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            // The session cookie is sent as a raw "cookie" header taken from the static field,
            // which any earlier response may have updated.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type","application/json");
                params.put("cookie",TortaRixLaunchActivity.mCookieID);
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

            // Before Volley parses the body, a set-cookie header from the response replaces the
            // static cookie and is persisted under "cookie_id", so the next request sends it.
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
        }
        ;
        MyRequestQueue.add(profileRequest);
    }

    /**
     * Fetches the exam names. The response fills mAlltargetExam by position and then shows any
     * saved exam ids already known from the intent or an earlier profile response.
     */
    private void getTargetExamList() {
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ProfileEditActivity.this);
        String url = TortaRixLaunchActivity.APIUrlString + "targetExam";

        JsonObjectRequest examListRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.get("status").toString().equals("success")) {
                                // The array length fixes the valid id range: with l names, saved
                                // ids 1 through l map to indexes 0 through l - 1.
                                int l = response.getJSONArray("data").length();
                                mAlltargetExam = new String[l];
                                for (int i = 0; i < l; i++) {
                                    mAlltargetExam[i] = response.getJSONArray("data").getJSONObject(i).get("name").toString();
                                }
                                // Rendering happens here only if ids are already present. When the
                                // profile response comes later, that response renders them
                                // instead.
                                if (mSaveExamList != null) {
                                    if (mSaveExamList.size() != 0) {
                                        String mExamListPrint = "";
                                        for (int i = 0; i < mSaveExamList.size(); i++) {
                                            // Both branches append the name and a newline, so the
                                            // label has a newline after every name, including the
                                            // last.
                                            if (i != 0) {
                                                mExamListPrint += mAlltargetExam[mSaveExamList.get(i) - 1] + "\n";
                                            } else {
                                                mExamListPrint += mAlltargetExam[mSaveExamList.get(i) - 1] + "\n";
                                            }
                                        }

                                        if (mExamListPrint != null) {
                                            if (mExamListPrint != "") {
                                                mTargetExamList.setVisibility(View.VISIBLE);
                                                mTargetExamList.setText(mExamListPrint);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                },
                new Response.ErrorListener() {

                    // On failure the names stay null, so the add-exam click keeps returning early
                    // and saved exam ids are never shown as names.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type","application/json");
                params.put("cookie",TortaRixLaunchActivity.mCookieID);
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
        MyRequestQueue.add(examListRequest);
    }

    /**
     * Fetches the degree names the same way as getTargetExamList and renders saved degree ids
     * already present.
     */
    private void getEducationList() {
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ProfileEditActivity.this);
        String url = TortaRixLaunchActivity.APIUrlString + "educationDegree";

        JsonObjectRequest educationListRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.get("status").toString().equals("success")) {
                                // The data array is looked up again for each element, but its
                                // length is read once here and sizes the names array.
                                int l = response.getJSONArray("data").length();
                                mAllEducationList = new String[l];
                                for (int i = 0; i < l; i++) {
                                    mAllEducationList[i] = response.getJSONArray("data").getJSONObject(i).get("name").toString();
                                }
                                if (mSaveEducationList != null) {
                                    if (mSaveEducationList.size() != 0) {
                                        String mEducationListPrint = "";

                                        for (int i = 0; i < mSaveEducationList.size(); i++) {
                                            if (i != 0) {
                                                // Saved ids are turned back into array positions by
                                                // subtracting one. For example, id 3 shows
                                                // mAllEducationList[2]. Saved ids that arrive with
                                                // a later profile response are rendered there.
                                                mEducationListPrint += mAllEducationList[mSaveEducationList.get(i) - 1] + "\n";
                                            } else {
                                                mEducationListPrint += mAllEducationList[mSaveEducationList.get(i) - 1] + "\n";
                                            }
                                        }

                                        if (mEducationListPrint != null) {
                                            if (mEducationListPrint != "") {
                                                mEducationList.setVisibility(View.VISIBLE);
                                                mEducationList.setText(mEducationListPrint);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the names stay null, so the add-education click returns
                        // early.
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type","application/json");
                params.put("cookie",TortaRixLaunchActivity.mCookieID);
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
        MyRequestQueue.add(educationListRequest);
    }

    /**
     * Up navigation finishes without setting a result and without saving, so unsaved edits are
     * dropped.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reads the form at click time, builds the JSON body and POSTs it to the same profile endpoint
     * the GET reads. A JSONException while building the body is only printed; then no request is
     * queued, and the progress dialog shown by the click stays up.
     */
    private void saveProfleInfo() {
        try {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(ProfileEditActivity.this);
            String url = TortaRixLaunchActivity.APIUrlString + "profile";
            String name = mName.getText().toString();
            String email = mEmail.getText().toString();
            String pincode = mPincode.getText().toString();
            // The arrays are built from the saved one-based ids, not from the dialog positions.
            JSONArray educationDegrees = new JSONArray(mSaveEducationList);
            JSONArray targetExams = new JSONArray(mSaveExamList);

            JSONObject js = new JSONObject();

            js.put("email", email);
            js.put("name", name);
            // This sends mSavingDate, which only the picker sets; a date shown from the intent or
            // the profile response is not copied into it.
            js.put("dob", mSavingDate);
            js.put("pincode", pincode);
            // An empty id list leaves its key out of the body entirely instead of sending an empty
            // array.
            if (educationDegrees.length() != 0) {
                js.put("educationDegrees", educationDegrees);
            }
            if (targetExams.length() != 0) {
                js.put("targetExams", targetExams);
            }

            // The body text is fixed here, and getBody below sends exactly these bytes as UTF-8.
            final String requestBody = js.toString();

            JsonObjectRequest saveRequest = new JsonObjectRequest(Request.Method.POST, url, js,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("VOLLEY", response.toString());

                            if (mProgressDialog != null) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }

                            try {
                                // Success sets result code 100 for the calling activity before
                                // closing.
                                if (response.get("status").toString().equals("success")) {
                                    setResult(100);
                                    finish();
                                } else if (response.get("status").toString().equals("null") || response.get("status").toString().equals("error")) {
                                    showError(response.get("message").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());

                            if (mProgressDialog != null) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }

                            // Every Volley error, whatever its cause, is reported to the user with
                            // this same connection message.
                            showError("Please check your internet connection.");
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("content-type","application/json");
                    params.put("cookie",TortaRixLaunchActivity.mCookieID);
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
            MyRequestQueue.add(saveRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message as a short toast over this activity.
     */
    private void showError(String message) {
        Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The picker always opens at today's date, not at the date currently shown in the field.
     */
    private void showDatePickerDialog() {
        Calendar newCalendar = Calendar.getInstance();

        mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker's monthOfYear is zero-based, like Calendar.MONTH, so it is passed
                // through unchanged and the formatters print the right month.
                newDate.set(year, monthOfYear, dayOfMonth);
                // Both strings come from the same Date: the server form goes to mSavingDate for
                // the save request, and the display form goes to the field.
                mSavingDate = serverDateFormatter.format(newDate.getTime());
                mDob.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.show();
    }
}
