/*
 * Shows a list of posts fetched page by page from a JSON posts endpoint. onCreateView starts a dot
 * animation through loadViewer and asks for page 1 through initView. The Volley response turns
 * each JSON item into a Post, appends it to postlist, and then either builds the adapter or
 * refreshes it. loadNextPage raises pageNo and calls initView again, so later pages grow the same
 * list. A null adapter is the shared sign that no page has been shown yet, and both the success
 * and error handlers branch on it.
 */
package com.tortarix.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.OtherLectureAdapter;
import com.tortarix.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherTopicFragment extends Fragment {

    /**
     * Stays null until the first page arrives, and it is kept after that. onCreateView, onResponse
     * and onErrorResponse all test it to tell "nothing shown yet" from "a later page".
     */
    private OtherLectureAdapter mOtherLectureDataAdapter;
    Map<String, Object> mapPost, mapTitle;
    List<Object> list;
    Gson gson;
    private RecyclerView topiclistview;
    String url;
    RequestQueue rQueue;
    /**
     * Holds the page asked for by the latest request. loadNextPage raises it before the request,
     * and a failed later page lowers it back.
     */
    int pageNo = 1;
    private TextView loadingText;
    private int loadingStep;
    Handler mHandler;
    private int counter;
    /**
     * Every page's posts in arrival order, with page 2 after page 1. The adapter is given this
     * same list, so adding to it and notifying is enough to show new rows.
     */
    List<Post> postlist;

    int postID;
    String postTitle[];
    String postLink[];
    String postContent[];

    /**
     * One list row, filled field by field from a single item of the JSON array.
     */
    public class Post {
        int postId;
        String postTitle;
        String postLink;
        String thumbnailUrl;

        public int getPostId() {
            return postId;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public String getPostLink() {
            return postLink;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView, so the list and the adapter built on it outlive a
        // destroyed and recreated view.
        postlist = new ArrayList<>();
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_topic_fragment, container, false);
        topiclistview = (RecyclerView) view.findViewById(R.id.video_lecture_list);
        loadingText = view.findViewById(R.id.loading_text);
        // A view made again after the first page shows the posts already loaded, without asking
        // for the page again.
        if (mOtherLectureDataAdapter != null) {
            loadingText.setVisibility(View.GONE);
            topiclistview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            topiclistview.setAdapter(mOtherLectureDataAdapter);
            return view;
        }
        loadingText.setText("Please wait .    \nFetching & compiling topics");
        // Step 1 matches the left-dot text just set, so the first run of loadViewer moves the dot
        // to the middle.
        loadingStep = 1;
        mHandler.post(loadViewer);
        // initView does not use its view argument, which is why loadNextPage can pass null.
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation updates this view's loading text, so it ends with the view.
        mHandler.removeCallbacks(loadViewer);
    }

    /**
     * Moves the dot across three positions every 500 ms. It stops when the first page arrives or
     * fails, or when the view is destroyed.
     */
    Runnable loadViewer = new Runnable() {
        @Override
        public void run() {
            if (loadingStep == 1) {
                loadingText.setText("Please wait   .  \nFetching & compiling topics");
                loadingStep = 2;
            } else if (loadingStep == 2) {
                loadingStep = 0;
                loadingText.setText("Please wait     .\nFetching & compiling topics");
            } else {
                loadingStep = 1;
                loadingText.setText("Please wait .    \nFetching & compiling topics");
            }
            // Removing before posting again keeps at most one pending run on the handler.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 500);
        }
    };

    private void initView(View view) {

        // The page number is read when the request is built, so each call asks for the current
        // pageNo.
        url = "https://www.lecturehub.example/wp-json/wp/v2/posts?page=" + pageNo + "&fields=id,title.rendered,link,featured_image_src";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        gson = new Gson();
                        // Parsing into an untyped List gives one Map per JSON object, with every
                        // number as a Double.
                        list = gson.fromJson(response, List.class);
                        postTitle = new String[list.size()];
                        postContent = new String[list.size()];
                        postLink = new String[list.size()];

                        try {
                            JSONObject jsonPostsList = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < list.size(); i++) {
                            Post post = new Post();

                            mapPost = (Map<String, Object>) list.get(i);
                            mapTitle = (Map<String, Object>) mapPost.get("title");
                            post.postTitle = (String) mapTitle.get("rendered");
                            post.postLink = (String) mapPost.get("link");
                            // Gson has already made the id a Double, so it is cast to Double and
                            // then narrowed; for example 57.0 becomes 57.
                            double id = (Double) mapPost.get("id");
                            post.postId = (int) id;
                            post.thumbnailUrl = (String) mapPost.get("featured_image_src");

                            postlist.add(post);
                        }

                        // Only the first successful page stops the animation, hides the loading
                        // text and attaches the adapter.
                        if (mOtherLectureDataAdapter == null) {
                            mHandler.removeCallbacks(loadViewer);
                            loadingText.setVisibility(View.GONE);
                            mOtherLectureDataAdapter = new OtherLectureAdapter(postlist, getActivity());
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            topiclistview.setLayoutManager(layoutManager);
                            topiclistview.setItemAnimator(new DefaultItemAnimator());
                            topiclistview.setHorizontalScrollBarEnabled(false);
                            topiclistview.setAdapter(mOtherLectureDataAdapter);
                        } else {

                            if (getActivity() != null)
                                if (getActivity().findViewById(R.id.load_more_text) != null) {
                                    TextView loadMoreText = (TextView) getActivity().findViewById(R.id.load_more_text);
                                    loadMoreText.setText("+ Load More");
                                }
                            // Posts from a later page are already in postlist, so refreshing the
                            // existing adapter shows them below the earlier ones.
                            mOtherLectureDataAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 400 hides the load-more row, and pageNo is not lowered in this case. Other
                // failures are handled only while the activity is alive.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    if (getActivity() != null && getActivity().findViewById(R.id.load_more_layout) != null)
                        getActivity().findViewById(R.id.load_more_layout).setVisibility(View.GONE);
                } else if (getActivity() != null)
                    if (!getActivity().isFinishing())
                        if (!getActivity().isDestroyed()) {
                            // A failed first page stops the animation and says so. A failed later
                            // page puts the label back, so a tap asks for the same page again.
                            if (mOtherLectureDataAdapter == null) {
                                mHandler.removeCallbacks(loadViewer);
                                loadingText.setText("Please check your internet connection.");
                            } else {
                                // For example, if page 3 fails, pageNo drops back to 2, and the
                                // next loadNextPage asks for 3 again.
                                pageNo = pageNo - 1;
                                if (getActivity().findViewById(R.id.load_more_text) != null)
                                    ((TextView) getActivity().findViewById(R.id.load_more_text)).setText("+ Load More");
                            }
                        }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // Add the request to the RequestQueue.
        if (rQueue == null)
            rQueue = Volley.newRequestQueue(getActivity());

        rQueue.add(stringRequest);
    }

    public void loadNextPage() {
        // Expects the fragment to be attached and load_more_text to be findable through the
        // activity, because neither is checked here.
        TextView loadMoreText = (TextView) getActivity().findViewById(R.id.load_more_text);
        loadMoreText.setText("Loading...");
        // The number is raised before initView, so the URL it builds asks for the next page.
        pageNo = pageNo + 1;
        initView(null);
    }

    private void requestAgain() {
        counter++;
        initView(null);
    }
}
