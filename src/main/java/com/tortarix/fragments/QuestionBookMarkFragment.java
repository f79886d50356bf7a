/*
 * Shows the user's bookmarked questions in a RecyclerView, fetched page by page from the bookmark
 * endpoint with Volley. getQuizQuestions requests page 1, resets the shared lists and builds one
 * Question per row. On a non-empty page it attaches the adapter and a scroll listener. When the
 * last row comes into view, the scroll listener calls loadNextPage, which appends rows to the same
 * lists and notifies the adapter. The loading flag and currentPage are the state shared between
 * the listener and the two response handlers. Both requests send the session cookie held on
 * TortaRixLaunchActivity, save any new one it returns, and log out on a 401 code.
 */
package com.tortarix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;
import com.tortarix.TestModule.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBookMarkFragment extends Fragment {

    /**
     * Static, so every instance shares it. Each first-page load replaces it with a new list, and
     * later pages append to it, keeping one Question per row in the order the server returned
     * them.
     */
    public static ArrayList<Question> mQuestionList;
    private RecyclerView mQuestionListView;
    private QuestionBookMarkAdapter mQuestionBookMarkAdapter;
    /**
     * Holds each bookmark row's own "id", not the question's id, in row order, parallel to
     * mQuizName.
     */
    private ArrayList<Integer> mBookmarkIds;
    /**
     * Holds the test name for each row, taken from the first entry of the test's testInLangDescs.
     */
    private ArrayList<String> mQuizName;
    private SharedPreferences sharedpreferences;
    private RequestQueue queue;
    /**
     * Scratch values written by the scroll listener on each downward scroll and read right away
     * for the end-of-list test.
     */
    int pastVisiblesItems;
    int visibleItemCount, totalItemCount;
    /**
     * Gates paging so only one next-page request is started at a time. It is cleared when a
     * request is sent and set back to true when a later page returns at least one row or fails.
     */
    private boolean loading = true;

    /**
     * The last page number requested. It is set to 1 by the first load and raised by one just
     * before each next-page request.
     */
    int currentPage;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before any request goes out, because parseNetworkResponse writes the
        // refreshed cookie through it.
        sharedpreferences = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.question_bookmark_fragment_layout, container, false);
        mQuestionListView = (RecyclerView) v.findViewById(R.id.ques_list_view);

        // Runs on every view creation, so a recreated view starts over from page 1 with fresh
        // lists.
        getQuizQuestions();

        return v;
    }

    private void getQuizQuestions() {
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());

        // Page 1 is fixed here; loadNextPage builds the same URL with later page numbers.
        final String url = TortaRixLaunchActivity.APIUrlString+"bookmark?type=question&page=1";
        currentPage = 1;
        mQuestionList = new ArrayList<>();
        mQuizName = new ArrayList<>();
        mBookmarkIds = new ArrayList<>();
        // Keyed by question id. If an id repeats, the entry keeps its first insertion position but
        // holds the last Question put. It is filled only by this first page.
        final LinkedHashMap<Integer, Question> mQuestionMap = new LinkedHashMap<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The user has left the screen.
                if (getActivity() == null)
                    return;
                // The code defaults to 0, so a missing or non-integer "code" counts as not-401 and
                // parsing goes on.
                int code = 0;
                try {
                    code = response.getInt("code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On 401 the handler logs out and returns before touching the data, so no lists or
                // views are changed.
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(getActivity());
                    return;
                }

                try {
                    // get throws JSONException when "status" is absent, and that lands in the
                    // catch below. Any status other than "success" leaves the lists empty and
                    // shows nothing.
                    String status = response.get("status").toString();
                    if(status.equals("success")) {

                        String name ;

                        int len = response.getJSONObject("data").getJSONArray("rows").length();
                        JSONArray quest_data = response.getJSONObject("data").getJSONArray("rows");
                        for(int i =0; i<len; i++){
                            // Each row must carry question.test.testInLangDescs[0].name. Any
                            // missing key or index throws JSONException, which ends the loop with
                            // the rows already read still in the lists.
                            name = quest_data.getJSONObject(i).getJSONObject("question").getJSONObject("test").
                                    getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                            // mQuizName and mBookmarkIds must grow together, one entry per row,
                            // because the adapter reads them by the same position.
                            mQuizName.add(name);

                            int testId = quest_data.getJSONObject(i).getJSONObject("question").getJSONObject("test").
                                    getInt("id");

                            JSONObject question_data = quest_data.getJSONObject(i).getJSONObject("question");
                            int quesID = question_data.getInt("id");
                            // Here "id" is the bookmark row's id, while quesID above is the nested
                            // question's id.
                            int id = quest_data.getJSONObject(i).getInt("id");
                            mBookmarkIds.add(id);
                            int correctId = question_data.getInt("correctOptionId");
                            String quesName = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("name");
                            String quesText = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("nameText");
                            String quesExplanation = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("explanation");
                            String option1Name = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option2Name = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option3Name = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option4Name = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");


                            // Index 1 of questionInLangDescs and of each optionInLangDescs
                            // supplies the _alt texts. So every question needs at least two
                            // language entries and exactly-indexed options 0 to 3, or parsing
                            // throws.
                            String quesName_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("name");
                            String quesText_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("nameText");
                            String quesExplanation_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("explanation");
                            String option1Name_alt = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option2Name_alt = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option3Name_alt = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option4Name_alt = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");

                            // Option ids come from the first language entry of each option, not
                            // from the option object itself.
                            int opt1ID = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt2ID = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt3ID = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt4ID = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");

                            Question ques = new Question(quesID, quesName, quesText, option1Name, option2Name,
                                    option3Name, option4Name, quesExplanation, quesName_alt, quesText_alt,
                                    option1Name_alt, option2Name_alt, option3Name_alt, option4Name_alt, quesExplanation_alt, correctId, testId,
                                    opt1ID, opt2ID, opt3ID, opt4ID);
                            mQuestionList.add(ques);

                            // A duplicate question id overwrites the earlier map value but does
                            // not remove the earlier list entry, so mQuestionList can hold both.
                            mQuestionMap.put(ques.getmQuesID(), ques);

                        }

                        // With zero rows, no adapter or scroll listener is attached. The
                        // no-bookmark text is left as the layout has it, and the loading view is
                        // not hidden here.
                        if(len>0) {

                            // The view is looked up in the activity rather than in this fragment's
                            // view. The null check lets the code run when the activity has no such
                            // view.
                            if(getActivity().findViewById(R.id.no_ques_bookmark_text)!=null) {
                                getActivity().findViewById(R.id.no_ques_bookmark_text).setVisibility(View.GONE);
                            }
                            // The adapter receives only the id and name lists. loadNextPage
                            // appends to these same list objects, so notifyDataSetChanged is
                            // enough to show later rows.
                            mQuestionBookMarkAdapter = new QuestionBookMarkAdapter(getActivity(), mBookmarkIds, mQuizName);
                            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            mQuestionListView.setLayoutManager(mLayoutManager);
                            mQuestionListView.setItemAnimator(new DefaultItemAnimator());
                            mQuestionListView.setVerticalScrollBarEnabled(false);
                            mQuestionListView.setAdapter(mQuestionBookMarkAdapter);

                            // A delay of 0 still defers the check until after this callback
                            // returns and the adapter is set. If the list cannot scroll, no
                            // downward scroll can ever trigger a next page, so the loading view is
                            // hidden now.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!mQuestionListView.canScrollVertically(0)) {
                                        hideLoadingView();
                                    }
                                }
                            },0);

                            mQuestionListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                                    // Only downward movement can page. Upward scrolls and
                                    // callbacks with dy of 0 skip the end test.
                                    if(dy > 0) //check for scroll down
                                    {
                                        visibleItemCount = mLayoutManager.getChildCount();
                                        totalItemCount = mLayoutManager.getItemCount();
                                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                                        if (loading) {
                                            // The test fires when the last visible row reaches the
                                            // end. For example, 5 visible rows starting at
                                            // position 15 with 20 rows in total gives 5 + 15 = 20
                                            // >= 20, so page 2 is requested.
                                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                                            {
                                                // The flag is cleared before the request so further
                                                // scroll events during the wait cannot start a
                                                // second request.
                                                loading = false;
                                                currentPage++;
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
                    // Any parse failure, including one in the middle of the rows, ends up here.
                    // The adapter setup above is then skipped and a toast shows the exception
                    // message.
                    Toast.makeText(getActivity(), "Profile Not Obtain. Error - " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

                Log.i("VOLLEY", response.toString());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A first-page network error is only logged. The lists stay empty and no paging is
                // set up.
                Log.e("VOLLEY", error.toString());
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {

                // The cookie is read from the static field each time the request is built, so it
                // picks up any value saved by an earlier response.
                Map<String,String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns no form parameters; the request is a GET with a null body.
                Map<String,String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on its worker thread before delivering to the listener. A
                // set-cookie header replaces the static cookie and is saved under "cookie_id".
                // apply writes that preference asynchronously.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }


                // The default JsonObjectRequest parsing turns the body into the JSONObject given
                // to onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        queue.add(jsObjRequest);
    }

    /**
     * Appends one page of bookmarks to the lists built by getQuizQuestions. It expects mBookmarkIds,
     * mQuizName and mQuestionBookMarkAdapter to exist, which only happens after a non-empty first
     * page.
     */
    private void loadNextPage(int currentPage) {
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());

        // Uses the method's parameter, which matches the field after the scroll listener's
        // increment.
        final String url = TortaRixLaunchActivity.APIUrlString+"bookmark?type=question&page="+currentPage;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The user has left the screen, so nothing is appended or shown.
                if (getActivity() == null)
                    return;
                int code = 0;
                try {
                    code = response.getInt("code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(getActivity());
                    return;
                }

                try {
                    String status = response.get("status").toString();
                    if(status.equals("success")) {

                        String name ;

                        // The rows have the same shape the first page expects, and any missing
                        // part throws and ends the loop in the same way.
                        int len = response.getJSONObject("data").getJSONArray("rows").length();
                        JSONArray quest_data = response.getJSONObject("data").getJSONArray("rows");
                        for(int i =0; i<len; i++){
                            name = quest_data.getJSONObject(i).getJSONObject("question").getJSONObject("test").
                                    getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                            mQuizName.add(name);

                            int testId = quest_data.getJSONObject(i).getJSONObject("question").getJSONObject("test").
                                    getInt("id");

                            JSONObject question_data = quest_data.getJSONObject(i).getJSONObject("question");
                            int quesID = question_data.getInt("id");
                            int id = quest_data.getJSONObject(i).getInt("id");
                            mBookmarkIds.add(id);
                            int correctId = question_data.getInt("correctOptionId");
                            String quesName = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("name");
                            String quesText = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("nameText");
                            String quesExplanation = question_data.getJSONArray("questionInLangDescs").getJSONObject(0).getString("explanation");
                            String option1Name = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option2Name = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option3Name = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");
                            String option4Name = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getString("name");


                            String quesName_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("name");
                            String quesText_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("nameText");
                            String quesExplanation_alt = question_data.getJSONArray("questionInLangDescs").getJSONObject(1).getString("explanation");
                            String option1Name_alt = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option2Name_alt = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option3Name_alt = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");
                            String option4Name_alt = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(1).getString("name");

                            int opt1ID = question_data.getJSONArray("options").getJSONObject(0).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt2ID = question_data.getJSONArray("options").getJSONObject(1).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt3ID = question_data.getJSONArray("options").getJSONObject(2).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");
                            int opt4ID = question_data.getJSONArray("options").getJSONObject(3).getJSONArray("optionInLangDescs")
                                    .getJSONObject(0).getInt("optionId");

                            Question ques = new Question(quesID, quesName, quesText, option1Name, option2Name,
                                    option3Name, option4Name, quesExplanation, quesName_alt, quesText_alt,
                                    option1Name_alt, option2Name_alt, option3Name_alt, option4Name_alt,
                                    quesExplanation_alt, correctId, testId, opt1ID, opt2ID, opt3ID, opt4ID);
                            // Later pages add to the list but not to the first page's question
                            // map.
                            mQuestionList.add(ques);

                        }

                        // An empty page leaves loading false, so scrolling never requests another
                        // page after this. The loading view is hidden to mark the end.
                        if(len==0) {
                            hideLoadingView();
                        }

                        if(len>0) {
                            // The adapter holds the same id and name lists, so notifying it is
                            // enough to show the appended rows.
                            mQuestionBookMarkAdapter.notifyDataSetChanged();
                            loading = true;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure here also leaves loading false, so paging stops until the
                    // view is created again.
                    Toast.makeText(getActivity(), "Profile Not Obtain. Error - " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

                Log.i("VOLLEY", response.toString());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Paging is re-armed at the failed page, so the next scroll to the end asks for it
                // again.
                QuestionBookMarkFragment.this.currentPage = currentPage - 1;
                loading = true;
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String,String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // This handles cookies the same way as the first-page request, so the newest
                // session cookie is kept whichever request returns it.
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
                return "application/json";
            }

        };
        queue.add(jsObjRequest);
    }

    /**
     * Called when the first page fits without scrolling and when a later page comes back empty.
     * The view is looked up in the activity and only hidden if it is found.
     */
    private void hideLoadingView() {
        if(getActivity().findViewById(R.id.loading_view)!=null) {
            getActivity().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }
}
