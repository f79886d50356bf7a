/*
 * Shows the topics of one subcategory as a vertical list, fetched page by page with Volley GET
 * requests that return JSON. Page 1 builds the adapter and adds a scroll listener, and that
 * listener asks for the next page through loadNextPage, which appends rows to the same topicsList.
 * The loading flag and currentPage are shared by the listener and both response handlers, so only
 * one next-page request is pending at a time. Each request sends the stored cookie, and each
 * response that carries set-cookie replaces it in the activity's static field and in preferences.
 * A 401 code logs the user out.
 */
package com.tortarix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;
import com.tortarix.Topics;
import com.tortarix.VideoLectureDataAdapter;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists topics for the subcategory in TortaRixLaunchActivity.categoryId, one page per
 * request. Page 1 rebuilds the list and its adapter, and later pages are appended when the user
 * scrolls to the bottom.
 */
public class LectureTopicFragment extends Fragment {

    private DatabaseReference databaseTopics;
    /**
     * Built in the constructor and run on mHandler. It is posted in onCreateView and removed when
     * the first non-empty page arrives, when page 1 fails, and in onDestroyView.
     */
    Runnable loadViewer;

    private RecyclerView videoLectureListView;

    /**
     * Opened in onCreate. Both parseNetworkResponse overrides write the latest cookie into it
     * under "cookie_id".
     */
    private SharedPreferences sharedpreferences;
    /**
     * True while no next-page request is outstanding. The scroll listener clears it before
     * requesting a page, and the page's response or error sets it back.
     */
    private boolean loading = true;
    /**
     * The scroll listener fills these from the layout manager. For example, with 4 rows on screen,
     * the first visible at 16 and 20 in total, 4 + 16 >= 20 triggers the next page.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Takes the values 0, 1 and 2, and each value picks where the single dot sits in the loading
     * text. onCreateView starts it at 1.
     */
    private int loadingDotsState;
    private TextView loadingText;
    private TextView engLang;
    /**
     * Static, so its value outlives this fragment and is shared by every instance. changeLanguage
     * flips it and then asks the adapter to rebind.
     */
    public static boolean isHindi;

    /**
     * Stays null until a first page with at least one row arrives, which is why changeLanguage
     * checks it before use.
     */
    VideoLectureDataAdapter mVideoLectureDataAdapter;
    /**
     * Replaced by a new list on each getTopicsList call. Page 1 fills it, loadNextPage appends to
     * it, and this same list is passed to the adapter.
     */
    List<Topics> topicsList;
    /**
     * Created in onCreate, on the thread the fragment's lifecycle runs on. It drives the dot
     * animation and is used to stop it.
     */
    Handler mHandler;
    /**
     * Created on the first request and then reused by both page loaders.
     */
    RequestQueue queue;

    public LectureTopicFragment() {
        // Cycles the dot position in the loading text every 500 ms
        loadViewer = new Runnable() {
            @Override
            public void run() {
                // The state moves 1→2→0→1. Each tick writes the dot position for the state it
                // leaves, then moves on, so the dot goes from the left gap to the middle to the
                // right and back.
                if (loadingDotsState == 1) {
                    loadingText.setText("Please wait   .  \nFetching & compiling topics");
                    loadingDotsState = 2;
                } else if (loadingDotsState == 2) {
                    loadingDotsState = 0;
                    loadingText.setText("Please wait     .\nFetching & compiling topics");
                } else {
                    loadingDotsState = 1;
                    loadingText.setText("Please wait .    \nFetching & compiling topics");
                }
                // Dropping any pending copy first means that even if run is posted again from
                // elsewhere, only one 500 ms chain keeps ticking.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 500);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // This must exist before any request is made, because the network workers write the cookie
        // into it.
        sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The return value is ignored here. When there is no active network, a Snackbar is
        // anchored to topic_main_layout_header, so the activity's layout must already contain that
        // view.
        hasActiveInternetConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.video_topic_fragment, container, false);
        videoLectureListView = (RecyclerView) mView.findViewById(R.id.video_lecture_list);
        loadingText = (TextView) mView.findViewById(R.id.loading_text);
        loadingText.setVisibility(View.VISIBLE);
        // This matches the text for state 1, so the first tick moves the dot to the middle.
        loadingText.setText("Please wait .    \nFetching & compiling topics");
        loadingDotsState = 1;
        // Posted with no delay, so the first tick runs on the next pass of the handler.
        mHandler.post(loadViewer);
        // Called after the views are found, since the response handlers use loadingText and
        // videoLectureListView.
        getTopicsList();

        // eng_lang belongs to the activity's layout, not to this fragment's view. Each
        // onCreateView sets a new listener on it.
        engLang = (TextView) getActivity().findViewById(R.id.eng_lang);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(false);
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation updates this view's loading text, so it ends with the view.
        mHandler.removeCallbacks(loadViewer);
    }

    /**
     * Flips isHindi and sets the button to the glyph of the other script: "Aa" while Hindi is on,
     * "अ" while it is off.
     */
    private void changeLanguage(boolean isDone) {
        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
        } else {
            isHindi = false;
            engLang.setText("अ");
        }
        // No adapter exists until a non-empty first page, so a tap before then only changes the
        // flag and the label.
        if (mVideoLectureDataAdapter != null) {
            mVideoLectureDataAdapter.notifyDataSetChanged();
        }
    }

    int currentPage;

    /**
     * Sets paging back to page 1, replaces topicsList, and queues the page 1 request. The list and
     * scroll listener are built only in the success handler.
     */
    public void getTopicsList() {
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());
        currentPage = 1;
        // A categoryId of zero or less asks the activity to resolve it first. The URL then reads
        // the static value as it stands after that call.
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        // For example, with categoryId 7 the URL is APIUrlString followed by
        // "topic/listing?page=1&subcategory=7".
        String fullURL = TortaRixLaunchActivity.APIUrlString + "topic/listing?page=" + 1 + "&subcategory=" + TortaRixLaunchActivity.categoryId;
        topicsList = new ArrayList<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, fullURL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The user has left the screen.
                        if (getActivity() == null)
                            return;
                        // If "code" is missing, statusCode stays 0, so the response goes on to the
                        // status check.
                        int statusCode = 0;
                        try {
                            statusCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On 401 the user is logged out and the body is not parsed or logged.
                        if (statusCode == 401) {
                            TortaRixLaunchActivity.performStaticLogout(getActivity());
                            return;
                        } else {
                            try {
                                // Any status other than "success" adds no rows, and the loading
                                // animation keeps running.
                                if ((response.get("status").toString().equals("success"))) {
                                    topicsList.clear();
                                    JSONArray jsonArrayTopic = response.getJSONObject("data").getJSONArray("rows");
                                    int totalObjects = jsonArrayTopic.length();

                                    for (int a = 0; a < jsonArrayTopic.length(); a++) {
                                        int topicId = jsonArrayTopic.getJSONObject(a).getInt("id");
                                        // Every row must have at least one course, and its first
                                        // course supplies courseId and the course names. A
                                        // JSONException on any row skips the adapter setup below.
                                        int courseId = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getInt("id");
                                        Boolean isVideo = jsonArrayTopic.getJSONObject(a).getBoolean("isVideo");
                                        Boolean isContent = jsonArrayTopic.getJSONObject(a).getBoolean("isContent");
                                        String topicThumbnail = jsonArrayTopic.getJSONObject(a).getString("thumbnail");

                                        // Entry 0 of topicLangWises and courseLangWises fills the
                                        // plain names, and entry 1 fills the Hin ones. Both
                                        // entries must be present.
                                        String topicName = jsonArrayTopic.getJSONObject(a).getJSONArray("topicLangWises").getJSONObject(0).getString("name");
                                        String courseName = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getJSONArray("courseLangWises").getJSONObject(0).getString("name");

                                        String topicNameHin = jsonArrayTopic.getJSONObject(a).getJSONArray("topicLangWises").getJSONObject(1).getString("name");
                                        String courseNameHin = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getJSONArray("courseLangWises").getJSONObject(1).getString("name");

                                        Topics topics = new Topics(topicName, topicNameHin, courseName, courseNameHin, topicThumbnail, isVideo, isContent, topicId, courseId);
                                        topicsList.add(topics);
                                    }
                                    // If the first page is empty, no adapter or scroll listener is
                                    // created, and the animation keeps running.
                                    if (totalObjects > 0) {
                                        mHandler.removeCallbacks(loadViewer);
                                        loadingText.setVisibility(View.GONE);
                                        mVideoLectureDataAdapter = new VideoLectureDataAdapter(topicsList, getActivity());
                                        LinearLayoutManager mLayoutManager;
                                        mLayoutManager = new LinearLayoutManager(LectureTopicFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);
                                        videoLectureListView.setLayoutManager(mLayoutManager);
                                        videoLectureListView.setItemAnimator(new DefaultItemAnimator());
                                        videoLectureListView.setHorizontalScrollBarEnabled(false);
                                        videoLectureListView.setAdapter(mVideoLectureDataAdapter);

                                        // This runs after the current callback returns. If the
                                        // list cannot scroll down, the first page fits on screen,
                                        // so the activity's loading view is hidden.
                                        Handler handler = new Handler();
                                        Runnable runnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                // For View.canScrollVertically, a direction of 0 is
                                                // treated like a positive one, so this checks for
                                                // scrolling down.
                                                boolean isAtEnd = !videoLectureListView.canScrollVertically(0);
                                                if (isAtEnd) {
                                                    hideLoadingView();
                                                }
                                            }
                                        };
                                        handler.postDelayed(runnable, 0L);

                                        // Paging is driven only from here, so later pages are
                                        // requested only after a non-empty first page.
                                        videoLectureListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                                // Upward scrolls and layout passes with dy of 0
                                                // never load a page.
                                                if (dy > 0) //check for scroll down
                                                {
                                                    visibleItemCount = mLayoutManager.getChildCount();
                                                    totalItemCount = mLayoutManager.getItemCount();
                                                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                                    if (loading) {
                                                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                            // Cleared before the request, so further scroll
                                                            // events at the end don't queue a second request for
                                                            // the same page.
                                                            loading = false;
                                                            // The page number moves forward before the request.
                                                            // The error handler in loadNextPage moves it back.
                                                            currentPage = currentPage + 1;
                                                            loadNextPage(currentPage);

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
                        }
                        // Reached for every response except a 401, including ones that were not
                        // "success".
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // The first page failed: the animation stops and says so.
                        if (getActivity() == null)
                            return;
                        // The list stays empty and this message stays until the view is created
                        // again.
                        mHandler.removeCallbacks(loadViewer);
                        loadingText.setText("Please check your internet connection.");
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // These GET requests send no body.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // This runs on a Volley worker thread before the JSON is parsed. It updates the
                // cookie whether or not the body turns out to be "success".
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    // apply writes to disk in the background, so the worker thread does not block.
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }
        };
        queue.add(jsObjRequest);
    }

    /**
     * Fetches one page and appends its rows to topicsList. The parameter hides the field of the
     * same name, so the error handler names the field explicitly.
     */
    private void loadNextPage(final int currentPage) {
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        String fullURL = TortaRixLaunchActivity.APIUrlString + "topic/listing?page=" + currentPage + "&subcategory=" + TortaRixLaunchActivity.categoryId;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, fullURL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null)
                            return;
                        int statusCode = 0;
                        try {
                            statusCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (statusCode == 401) {
                            TortaRixLaunchActivity.performStaticLogout(getActivity());
                            return;
                        } else {
                            try {
                                // If the status is not "success" or a row fails to parse, loading
                                // is not set back. In that case the scroll listener requests no
                                // more pages.
                                if ((response.get("status").toString().equals("success"))) {
                                    // Rows are appended without clearing the list, so earlier
                                    // pages are kept.
                                    JSONArray jsonArrayTopic = response.getJSONObject("data").getJSONArray("rows");
                                    int totalObjects = jsonArrayTopic.length();
                                    for (int a = 0; a < jsonArrayTopic.length(); a++) {
                                        int topicId = jsonArrayTopic.getJSONObject(a).getInt("id");
                                        int courseId = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getInt("id");
                                        Boolean isVideo = jsonArrayTopic.getJSONObject(a).getBoolean("isVideo");
                                        Boolean isContent = jsonArrayTopic.getJSONObject(a).getBoolean("isContent");
                                        String topicThumbnail = jsonArrayTopic.getJSONObject(a).getString("thumbnail");

                                        String topicName = jsonArrayTopic.getJSONObject(a).getJSONArray("topicLangWises").getJSONObject(0).getString("name");
                                        String courseName = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getJSONArray("courseLangWises").getJSONObject(0).getString("name");

                                        String topicNameHin = jsonArrayTopic.getJSONObject(a).getJSONArray("topicLangWises").getJSONObject(1).getString("name");
                                        String courseNameHin = jsonArrayTopic.getJSONObject(a).getJSONArray("courses").getJSONObject(0).getJSONArray("courseLangWises").getJSONObject(1).getString("name");

                                        Topics topics = new Topics(topicName, topicNameHin, courseName, courseNameHin, topicThumbnail, isVideo, isContent, topicId, courseId);
                                        topicsList.add(topics);
                                    }
                                    // An empty page marks the end of the list: the activity's
                                    // loading view is hidden and paging is re-armed.
                                    if (totalObjects == 0) {
                                        hideLoadingView();
                                        loading = true;
                                    }
                                    if (totalObjects > 0) {
                                        // The adapter is non-null here, because the scroll
                                        // listener that leads to this call is added only after the
                                        // adapter is built.
                                        mVideoLectureDataAdapter.notifyDataSetChanged();
                                        loading = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // Paging is re-armed at the failed page, so the next scroll to the end asks
                        // for it again.
                        LectureTopicFragment.this.currentPage = currentPage - 1;
                        loading = true;
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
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
        queue.add(jsObjRequest);
    }

    /**
     * loading_view is looked up in the activity's layout. If it is absent, nothing happens.
     */
    private void hideLoadingView() {
        if (getActivity().findViewById(R.id.loading_view) != null) {
            getActivity().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows an indefinite "No internet connection" Snackbar, coloured from resources, when
     * isNetworkAvailable is false. It returns false whichever branch runs.
     */
    public boolean hasActiveInternetConnection() {
        if (!isNetworkAvailable()) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.topic_main_layout_header), "No internet connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            View sbview = snackbar.getView();
            sbview.setBackgroundColor(getResources().getColor(R.color.snackbar_background));
            snackbar.setActionTextColor(getActivity().getResources().getColor(R.color.snackbar_action_color));
            snackbar.show();
        } else {
            Log.d("appdev", "No network available!");
        }
        return false;
    }

    /**
     * Counts a network as available whenever getActiveNetworkInfo returns non-null. It does not
     * check whether that network is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
