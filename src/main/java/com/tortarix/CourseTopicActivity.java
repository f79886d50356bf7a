/*
 * Shows the topics of one course, chosen by the "course_id" extra, in a vertical list under a
 * collapsing app bar whose header image and title come from the "thumbnail_url" and "title"
 * extras. onCreate wires the views and then calls getCourseTopicList, which sends one GET request
 * carrying the stored session cookie. The response fills topicsList, and only then is a
 * CourseTopicListAdapter built over that list and attached, which also hides the progress view.
 * The static isHindi flag, flipped by the language button, is read by the adapter as it binds each
 * row, so changeLanguage asks the adapter to rebind. As the app bar collapses, the offset listener
 * passes the remaining open height to showToolbarTitle to recolour the toolbar, and restores the
 * light look when the bar opens again.
 */
package com.tortarix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTopicActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private TextView engLang;
    /**
     * Has no layout manager or adapter until a successful response with at least one topic
     * arrives.
     */
    RecyclerView listView;
    /**
     * Null until topics arrive; changeLanguage checks for that before asking for a rebind.
     */
    private CourseTopicListAdapter mCoursesTopicListDataAdapter;
    /**
     * The same list object is handed to the adapter, which reads it on every bind and every click.
     */
    private List<Topics> topicsList;

    private LinearLayout mProgressBar;
    /**
     * Also copied into every Topics built from the response as its course id.
     */
    private int id;
    /**
     * Shown in the header and the collapsed toolbar, and stored as the course name of every topic.
     */
    String toolbarTitle;
    String thumbURL;

    /**
     * Back arrow tinted with actionBarTitle_color, used while the toolbar shows its collapsed
     * look.
     */
    Drawable upArrow;
    private SharedPreferences sharedpreferences;
    TextView courseTitle;
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * Static, so the chosen language is shared with CourseTopicListAdapter and stays set across
     * instances of this activity for the life of the process.
     */
    public static boolean isHindi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened first so that the network response can later save a new cookie into "MyPrefs".
        sharedpreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setContentView(R.layout.activity_course_topic);
        listView = (RecyclerView) findViewById(R.id.course_topics_list);
        toolbar = findViewById(R.id.toolbar);
        courseTitle = (TextView) findViewById(R.id.course_title_name);
        engLang = findViewById(R.id.eng_lang);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLanguage(false);
            }
        });
        // A single space replaces the default activity label in the bar; the visible course name
        // is shown in course_title_name instead.
        getSupportActionBar().setTitle(" ");

        mProgressBar = findViewById(R.id.progress1);

        Intent intent = getIntent();
        // A value of 0 means no course id was passed. getCourseTopicList then sends no request and
        // the progress view stays visible.
        id = intent.getIntExtra("course_id", 0);
        toolbarTitle = intent.getStringExtra("title");
        thumbURL = intent.getStringExtra("thumbnail_url");

        courseTitle.setText(toolbarTitle);
        toolbar.setTitle(" ");
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon_white));
        // Near-white language button to match the expanded header; showToolbarTitle darkens it as
        // the bar collapses.
        toolbar.findViewById(R.id.eng_lang).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fefefe")));
        ((TextView) toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#fefefe")));

        //arrow color
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black);
        // Tinted once here and reused by showToolbarTitle; the expanded state sets the arrow by
        // resource id instead.
        upArrow.setColorFilter(getResources().getColor(R.color.actionBarTitle_color), PorterDuff.Mode.SRC_ATOP);

        topicsList = new ArrayList<>();

        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Records that the collapsed look is applied, so the light look is restored only once
            // on the way back up.
            boolean isShow = false;
            // Cached on the first callback; -1 means the range has not been read yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset runs from 0 when fully open down to minus the total scroll range
                // when closed, so the sum is the height still open. With a range of 400 and an
                // offset of -300, 100 remains and showToolbarTitle(100) runs.
                if (scrollRange + verticalOffset <= 150) {
                    showToolbarTitle(scrollRange + verticalOffset);
                    isShow = true;
                } else if (isShow) {
                    // Reached only after the collapsed look was shown and the bar has opened past
                    // 150 again: blank titles, white icons and the gradient background come back.
                    toolbar.setTitle(Html.fromHtml(" "));
                    ((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(" ");

                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
                    toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon_white));
                    toolbar.findViewById(R.id.eng_lang).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fefefe")));
                    ((TextView) toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#fefefe")));
                    toolbar.setBackground(getResources().getDrawable(R.drawable.actionbar_gradient_background));
                    isShow = false;
                }
            }
        });

        // Header image from the intent URL, cached on disk in both original and resized forms.
        Glide.with(this).load(thumbURL).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) appbar.findViewById(R.id.toolbar_image));
        // Called last, after every view the response handler touches has been found.
        getCourseTopicList();
    }

    private void changeLanguage(boolean isLanguageHindi) {
        // Each call flips the flag; the button then shows the label of the other language, "Aa"
        // while Hindi is active and the Devanagari letter while English is.
        if (isHindi == false) {
            isHindi = true;
            engLang.setText("Aa");
        } else {
            isHindi = false;
            engLang.setText("अ");
        }
        // Null before the response arrives, when there are no rows to redraw.
        if (mCoursesTopicListDataAdapter != null)
            mCoursesTopicListDataAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes this activity and returns to whatever screen started it.
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void getCourseTopicList() {
        if (id == 0) {
            return;
        }

        // A new request queue is created for each call.
        RequestQueue queue = Volley.newRequestQueue(this);

        // For course 7 the request path ends in "course/topics?course=7", appended to the shared
        // base URL.
        String url = TortaRixLaunchActivity.APIUrlString + "course/topics?course=" + id;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays 0 when "code" is missing, so only an explicit 401 leads to logout.
                        int status_code = 0;
                        try {
                            status_code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 401) {
                            // The session is no longer accepted: log out and ignore the rest of
                            // the body.
                            TortaRixLaunchActivity.performStaticLogout(CourseTopicActivity.this);
                            return;
                        }

                        try {
                            // Any other status, or a missing key, leaves the list empty and the
                            // progress view visible.
                            if (response.get("status").toString().equals("success")) {
                                JSONArray topicArray = response.getJSONArray("data");
                                int totalTopics = topicArray.length();
                                // A JSONException on any topic ends parsing; topics already added
                                // stay in the list, but no adapter is attached.
                                for (int i = 0; i < topicArray.length(); i++) {
                                    int topic_id = topicArray.getJSONObject(i).getInt("id");
                                    int course_id = id;
                                    Boolean isVideo = topicArray.getJSONObject(i).getBoolean("isVideo");
                                    Boolean isContent = topicArray.getJSONObject(i).getBoolean("isContent");
                                    String thumbnail_url = topicArray.getJSONObject(i).getString("thumbnail");
                                    // Index 0 of topicLangWises is read as the English name and
                                    // index 1 as the Hindi name. A topic with one entry uses it for
                                    // both.
                                    int hin = topicArray.getJSONObject(i).getJSONArray("topicLangWises").length() > 1 ? 1 : 0;
                                    String name = topicArray.getJSONObject(i).getJSONArray("topicLangWises").getJSONObject(0).getString("name");
                                    String nameHin = topicArray.getJSONObject(i).getJSONArray("topicLangWises").getJSONObject(hin).getString("name");
                                    String course_name = toolbarTitle;
                                    Topics topic = new Topics(name, nameHin, course_name, thumbnail_url, topic_id, course_id, isVideo, isContent);
                                    topicsList.add(topic);

                                }
                                // With zero topics nothing is attached and the progress view
                                // stays.
                                if (totalTopics > 0) {
                                    mProgressBar.setVisibility(View.GONE);
                                    mCoursesTopicListDataAdapter = new CourseTopicListAdapter(topicsList, CourseTopicActivity.this);

                                    // Vertical, not reversed, so topics appear in the order the
                                    // server sent them.
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CourseTopicActivity.this, LinearLayoutManager.VERTICAL, false);

                                    listView.setLayoutManager(mLayoutManager);
                                    listView.setItemAnimator(new DefaultItemAnimator());

                                    listView.setHorizontalScrollBarEnabled(false);
                                    listView.setAdapter(mCoursesTopicListDataAdapter);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logged after parsing, whatever the status was.
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the progress view stays
                        // visible.
                        Log.e("VOLLEY", error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("content-type", "application/json");
                        // Sends the session cookie held in the launch activity's static field,
                        // which parseNetworkResponse below keeps current.
                        headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                        return headers;
                    }


                    // Keep the session cookie sent by the server
                    @Override
                    protected Response<org.json.JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Runs before onResponse. A new set-cookie value replaces the shared
                        // cookie and is saved under "cookie_id", so later requests and later
                        // launches send it; apply writes to disk in the background.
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
                        // Matches the content-type header; this GET sends a null body.
                        return "application/json";
                    }
                };
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The share-page entry of the shared main menu is hidden on this screen; the other entries
        // are handled in onOptionsItemSelected.
        menu.findItem(R.id.share_page).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact_us:
                // ACTION_SENDTO with a mailto: URI offers only apps that handle email; if none is
                // found, a toast is shown instead of letting the exception escape.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                // The body is prefilled with the launch activity's infoString.
                emailIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                emailIntent.setData(Uri.parse("mailto:info@padhai.example"));
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.issue_report:
                // Same flow as contact_us, with a different subject and toast text.
                Intent issueReportIntent = new Intent(Intent.ACTION_SENDTO);
                issueReportIntent.setType("message/rfc822");
                issueReportIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for Padhai App");
                issueReportIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                issueReportIntent.setData(Uri.parse("mailto:info@padhai.example"));
                try {
                    startActivity(Intent.createChooser(issueReportIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.rate_us:
                // Tries the store app first; if nothing handles the market: scheme, the same page
                // opens as a web URL.
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }

                break;
            case R.id.about_us:
                Intent aboutUsIntent = new Intent();
                aboutUsIntent.setClass(this, SampleWebViewActivity.class);
                // Opens the in-app web view; SampleWebViewActivity reads the id and title extras.
                aboutUsIntent.putExtra("id", 15);
                aboutUsIntent.putExtra("title", "About us");
                startActivity(aboutUsIntent);
                break;

            case R.id.share_app:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType(MIME_TYPE_TEXT_PLAIN);
                // Shares the store link followed by a promotional line as plain text through a
                // chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\n" + "Hey. Download the Padhai Learning app now to get Free Lectures, Courses,Current Affairs News, Notes & much more.";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
                break;

            case R.id.share_page:
                Intent sharingPageIntent = new Intent(Intent.ACTION_SEND);
                sharingPageIntent.setType(MIME_TYPE_TEXT_PLAIN);
                String shareBodyPage = "https://get.padhai.example/app" + ". Shared via Padhai Learning app. Download now to get Free Lectures, Courses,Current Affairs News, Notes & much more:" + "\nhttps://get.padhai.example/app";
                sharingPageIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyPage);
                startActivity(Intent.createChooser(sharingPageIntent, "Share"));
                break;
        }

        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    // Fades the collapsed toolbar's title and icons in as the app bar closes
    private void showToolbarTitle(int offset) {
        // The value is the height still open, at most 150. At 60 or less, it is written in hex as
        // the alpha of the title colour: 60 becomes "3c", giving "#3c012243". The toolbar
        // background is removed and the icons turn dark.
        if (offset <= 60) {
            String title = "<font color='#" + Integer.toHexString(offset) + "012243'>" + toolbarTitle + "</font>";
            toolbar.setTitle(Html.fromHtml(title));
            ((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(Html.fromHtml(title));
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            toolbar.setBackground(null);
            toolbar.findViewById(R.id.eng_lang).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#012243")));
            ((TextView) toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#012243")));
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon));
        } else {
            // Between 61 and 150, 160 minus the offset is written in decimal and read as a hex
            // alpha: 100 gives "#60012243" and 61 gives "#99012243". The colour grows more opaque
            // as the bar closes.
            String color = "#" + ((160 - offset)) + "012243";
            toolbar.setTitle(toolbarTitle);
            ((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(toolbarTitle);
            ((TextView) toolbar.findViewById(R.id.actionbar_title)).setTextColor(Color.parseColor(color));
            toolbar.setTitleTextColor(Color.parseColor(color));
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            toolbar.setBackground(null);
            toolbar.findViewById(R.id.eng_lang).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            ((TextView) toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor(color)));
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon));
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}
