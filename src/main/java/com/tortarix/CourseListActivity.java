/*
 * Shows the paged course list for the current subcategory, along with the app's options menu.
 * onCreate sets up the views and preferences, then getCourseList fetches page 1 with Volley,
 * builds Courses from the JSON rows, and attaches a CoursesListDataAdapter and a scroll listener.
 * Scrolling to the end makes the listener call loadNextPage, which appends to the same coursesList
 * and notifies the adapter; the loading flag and the currentPage counter keep one page request in
 * flight at a time. Each request sends the stored session cookie and saves any new one from the
 * response, and a response code of 401 triggers a logout. The language button flips the static
 * isHindi flag and redraws the rows.
 */
package com.tortarix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView coursesListView;
    private LinearLayout mProgressBar;
    private SharedPreferences sharedpreferences;
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * Shared by both request paths: page 1 clears and refills it, later pages append to it, and
     * the adapter reads it by reference.
     */
    List<Courses> coursesList;
    private CoursesListDataAdapter mCoursesListDataAdapter;
    /**
     * Static, so the flag outlives this activity and other classes can read it; only
     * changeLanguage changes it here.
     */
    public static boolean isHindi=false;
    private TextView engLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before getCourseList runs, because the response parsing of every request writes
        // the cookie into these preferences.
        sharedpreferences = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        setContentView(R.layout.activity_course_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (LinearLayout) findViewById(R.id.progress1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coursesListView = ((RecyclerView) findViewById(R.id.course_lecture_list));
        // Created before getCourseList, which clears it first.
        coursesList = new ArrayList<>();
        engLang=(TextView)findViewById(R.id.eng_lang);
        // The button always passes false; the current value of isHindi alone decides the new
        // state.
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLanguage(false);
            }
        });
        getCourseList();
    }

    /**
     * Flips isHindi whatever langstatus holds and sets the button label to match the new state.
     * The adapter stays null until page 1 returns rows, so a tap before then changes only the flag
     * and the label; once the adapter exists, notifyDataSetChanged rebinds every row.
     */
    private void changeLanguage(boolean langstatus){
        if(!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
        }
        else {
            isHindi = false;
            engLang.setText("अ");
        }

        if(mCoursesListDataAdapter!=null)
        mCoursesListDataAdapter.notifyDataSetChanged();
    }

    /**
     * Up navigation closes this screen and returns to whatever is below it in the back stack.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The share_page item is hidden, so its case below is not offered from this menu.
        MenuItem item = menu.findItem(R.id.share_page);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.contact_us:
                // SENDTO with a mailto URI is aimed at mail apps; setData also clears the type set
                // just before it, so the intent is matched by its scheme.
                Intent contact_us = new Intent(Intent.ACTION_SENDTO);
                contact_us.setType("message/rfc822");
                contact_us.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                // The body is TortaRixLaunchActivity.infoString, read at the moment the item is
                // chosen.
                contact_us.putExtra(Intent.EXTRA_TEXT,
                        TortaRixLaunchActivity.infoString);
                contact_us.setData(Uri.parse("mailto:info@learnova.example"));
                try {
                    startActivity(Intent.createChooser(contact_us, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(CourseListActivity.this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.about_us:
                Intent about_us = new Intent();
                about_us.setClass(CourseListActivity.this,SampleWebViewActivity.class);
                about_us.putExtra("id",15);
                about_us.putExtra("title","About us");
                startActivity(about_us);
                break;

            case R.id.rate_us:
                // Opens the store app through the market scheme; if no app handles it, the catch
                // opens the same listing over the web instead.
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                Intent rate_us = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(rate_us);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;

           case R.id.share_page:
            Intent share_page = new Intent();
            share_page.setAction(Intent.ACTION_SEND);
            share_page.setType(MIME_TYPE_TEXT_PLAIN);
            share_page.putExtra(Intent.EXTRA_TEXT,
                    "https://www.goo.gl/Z8vNkY. Shared via Learnova Learning app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\nhttps://www.goo.gl/Z8vNkY");
            startActivity(Intent.createChooser(share_page, "Share"));
            break;

            case R.id.share_app:
                Intent share_app = new Intent();
                share_app.setAction(Intent.ACTION_SEND);
                share_app.setType(MIME_TYPE_TEXT_PLAIN);
                share_app.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\nHey, Download the Learnova Learning app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.");
                startActivity(Intent.createChooser(share_app, "Share"));
                break;

            case R.id.issue_report:
                // Built the same way as contact_us, with a different subject and a different toast
                // text on failure.
                Intent issue_report = new Intent(Intent.ACTION_SENDTO);
                issue_report.setType("message/rfc822");
                issue_report.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for Learnova App");
                issue_report.putExtra(Intent.EXTRA_TEXT,
                        TortaRixLaunchActivity.infoString);
                issue_report.setData(Uri.parse("mailto:info@learnova.example"));
                try {
                    startActivity(Intent.createChooser(issue_report, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(CourseListActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;

        }
        // Every case breaks instead of returning true, so the superclass result is returned for
        // all items, handled ones included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * This flag is true while another page may be requested. It is cleared when a request is sent
     * and set again when a page adds courses or the request fails, so an empty page ends paging.
     */
    private boolean loading = true;
    /**
     * Scroll metrics refreshed on each downward scroll, plus the number of the last page
     * requested.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount,currentPage;
    /** Made once and used by every page request of this screen. */
    private RequestQueue queue;

    /**
     * Resets paging to page 1 and loads that page; it is the only place where the adapter and the
     * scroll listener are created.
     */
    private void getCourseList() {
        if (queue == null) queue = Volley.newRequestQueue(this);
        currentPage = 1;
        // A categoryId of zero or less triggers getCategoryId first; the URL then reads the static
        // field as it stands.
        if(TortaRixLaunchActivity.categoryId<=0)
            TortaRixLaunchActivity.getCategoryId();
        String url = TortaRixLaunchActivity.APIUrlString+"course/listing?page=1&subcategory="+TortaRixLaunchActivity.categoryId;
        // Clearing first means a repeated call starts from an empty list rather than adding page 1
        // twice.
        coursesList.clear();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // If the response has no code field, the exception is printed and
                        // status_code stays 0, so parsing goes on.
                        int status_code = 0;
                        try {
                            status_code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A 401 logs the user out and skips all parsing, leaving the list empty.
                        if (status_code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(CourseListActivity.this);
                            return;
                        }
                        try {
                            String status = response.get("status").toString();
                            if(status.equals("success")){
                                JSONObject js = response.getJSONObject("data");
                                JSONArray array = js.getJSONArray("rows");
                                int courseCount = array.length();
                                // Each row needs id, thumbnail, topicCount and at least two
                                // courseLangWises entries, with index 0 read as English and index
                                // 1 as Hindi. A missing field throws, which ends the loop and
                                // skips the adapter setup below, while rows already added stay in
                                // the list.
                                for (int i = 0; i < array.length(); i++) {
                                    int id = array.getJSONObject(i).getInt("id");
                                    String thumbnail_url = array.getJSONObject(i).getString("thumbnail");
                                    int topicCount = array.getJSONObject(i).getInt("topicCount");
                                    String title_eng = array.getJSONObject(i).getJSONArray("courseLangWises").getJSONObject(0).getString("name");
                                    String title_hin= array.getJSONObject(i).getJSONArray("courseLangWises").getJSONObject(1).getString("name");
                                    Courses course = new Courses(title_eng,title_hin,thumbnail_url, id,topicCount);
                                    coursesList.add(course);
                                }
                                // With zero rows the progress bar stays visible, and no adapter or
                                // scroll listener is attached.
                                if(courseCount>0){
                                    mProgressBar.setVisibility(View.GONE);
                                    // The layout manager is final because the scroll listener
                                    // below reads its counts.
                                    mCoursesListDataAdapter = new CoursesListDataAdapter(coursesList,CourseListActivity.this);
                                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(CourseListActivity.this, LinearLayoutManager.VERTICAL, false);
                                    coursesListView.setLayoutManager(mLayoutManager);
                                    coursesListView.setItemAnimator(new DefaultItemAnimator());
                                    coursesListView.setHorizontalScrollBarEnabled(false);
                                    coursesListView.setAdapter(mCoursesListDataAdapter);

                                    // Posting with no delay runs the check after the current
                                    // message, once the adapter is set. canScrollVertically treats
                                    // direction 0 as downward, so false means the rows all fit or
                                    // the end is already reached; no scroll event can then ask for
                                    // more, so the loading view is hidden.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coursesListView.canScrollVertically(0) == false) {
                                                hideLoadingView();
                                            }
                                        }
                                    }, 0);

                                    // Added only after page 1 returns rows, so paging can start
                                    // only once a list is shown.
                                    coursesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                            // Scrolls that go up or only sideways never trigger
                                            // paging.
                                            if (dy > 0) //check for scroll down
                                            {
                                                visibleItemCount = mLayoutManager.getChildCount();
                                                totalItemCount = mLayoutManager.getItemCount();
                                                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                                if (loading) {
                                                    // Fires when the last adapter position is on screen.
                                                    // For example, with 10 items, the first visible at 4
                                                    // and 6 children shown, 4 + 6 = 10 meets the total,
                                                    // so page 2 is requested.
                                                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                                                    {
                                                        // The flag is cleared first, so further scroll
                                                        // events send no duplicate requests until a page
                                                        // adds rows or the request fails.
                                                        loading = false;
                                                        // currentPage advances before the request so that
                                                        // the URL names the next page; the error listener
                                                        // moves it back.
                                                        currentPage++;
                                                        loadNextPage(currentPage) ;
                                                        Log.v("...", "Last Item Wow !");
                                                    }
                                                }
                                            }
                                        }
                                    });

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // display response

                        Log.i("VOLLEY", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            // A failed first page is only logged: the progress bar stays and no
                            // listener is added, so paging never starts.
                            Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
            // Each request sends the current static cookie, read when Volley sends it.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                params.put("cookie",TortaRixLaunchActivity.mCookieID);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before the listener. When the response sets a
                // cookie, that cookie replaces the static value used by later requests and is
                // saved under cookie_id; apply writes it in the background.
                if(HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")){
                    TortaRixLaunchActivity.mCookieID =  HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json" ;
            }

        };
        queue.add(getRequest);
    }
    /**
     * Fetches one more page and appends its rows to coursesList. The adapter from getCourseList
     * must already exist, because a page with rows calls notifyDataSetChanged on it.
     */
    private void loadNextPage(int page) {

        if (queue == null) queue = Volley.newRequestQueue(this);
        if(TortaRixLaunchActivity.categoryId<=0)
            TortaRixLaunchActivity.getCategoryId();
        // The page number is currentPage as advanced by the scroll listener, for example page=2 on
        // the first scroll to the end.
        String url = TortaRixLaunchActivity.APIUrlString+"course/listing?page="+page+"&subcategory="+TortaRixLaunchActivity.categoryId;
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing matches getCourseList, except that rows are appended without
                        // clearing the list.
                        int status_code = 0;
                        try {
                            status_code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(CourseListActivity.this);
                            return;
                        }
                        try {
                            String status = response.get("status").toString();
                            if(status.equals("success")){
                                JSONObject js = response.getJSONObject("data");
                                JSONArray array = js.getJSONArray("rows");
                                int courseCount = array.length();
                                for (int i = 0; i < array.length(); i++) {
                                    int id = array.getJSONObject(i).getInt("id");
                                    String thumbnail_url = array.getJSONObject(i).getString("thumbnail");
                                    int topicCount = array.getJSONObject(i).getInt("topicCount");
                                    String title_eng = array.getJSONObject(i).getJSONArray("courseLangWises").getJSONObject(0).getString("name");
                                    String title_hin= array.getJSONObject(i).getJSONArray("courseLangWises").getJSONObject(1).getString("name");
                                    Courses course = new Courses(title_eng,title_hin,thumbnail_url, id,topicCount);
                                    coursesList.add(course);
                                }
                                // An empty page hides the loading view and leaves loading false.
                                if(courseCount == 0)
                                    hideLoadingView();
                                // Only a page with rows sets loading again; a 401, a non-success
                                // status or a parse error also leave it false, so no further page
                                // is requested.
                                if(courseCount>0){
                                    mCoursesListDataAdapter.notifyDataSetChanged();
                                    loading = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // display response

                        Log.i("VOLLEY", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves this page unfetched: the counter goes back and
                        // loading is set again, so the next scroll to the end asks for it again.
                        Log.e("VOLLEY", error.toString());
                        currentPage--;
                        loading = true;
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                params.put("cookie",TortaRixLaunchActivity.mCookieID);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Same cookie handling as the page 1 request, so either path can refresh the
                // stored session.
                if(HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")){
                    TortaRixLaunchActivity.mCookieID =  HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json" ;
            }

        };
        queue.add(getRequest);
    }

    /**
     * findViewById searches the whole view tree of the window, so loading_view is found only while
     * it is attached; when it is absent, nothing happens.
     */
    private void hideLoadingView(){
        if(findViewById(R.id.loading_view) !=null){
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }

}
