/*
 * Binds bookmarked questions into a RecyclerView and lets the user open or remove each one. Each
 * row stores its position as a view tag. A title tap opens QuizQuestionViewActivity for that
 * position, and the overflow menu offers only removal. removeQuestionBookmark posts the bookmark's
 * id to the server with the saved cookie. On a success status it deletes that position from all
 * three lists and rebinds the rows. Responses carrying a set-cookie header replace the shared
 * cookie and save it in preferences.
 */
package com.tortarix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;
import com.tortarix.TestModule.QuizQuestionViewActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows bookmarked questions from three lists matched by position: mQuizName, mBookmarkIds and
 * QuestionBookMarkFragment.mQuestionList. All three must keep the same length and order.
 */
class QuestionBookMarkAdapter extends RecyclerView.Adapter<QuestionBookMarkAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<String> mQuizName;
    private ArrayList<Integer> mBookmarkIds;
    /**
     * Opened as "MyPrefs" and used only to save a refreshed cookie under "cookie_id".
     */
    private SharedPreferences sharedpreferences;
    private ProgressDialog mProgressDialog;

    public QuestionBookMarkAdapter(Context context, ArrayList<Integer> mBookmarkIds, ArrayList<String> mQuizName) {
        // The adapter keeps the given lists themselves, so removals made in removeQuestionBookmark
        // also change the caller's lists.
        this.mContext = context;
        this.mBookmarkIds = mBookmarkIds;
        this.mQuizName = mQuizName;
        sharedpreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView quesTitle;
        public TextView quizName;
        private ImageView moreIcon;

        public MyViewHolder(View view) {
            super(view);
            quesTitle = (TextView) view.findViewById(R.id.ques_bookmark_title);
            quizName = (TextView) view.findViewById(R.id.ques_quiz_title);
            moreIcon = (ImageView) view.findViewById(R.id.item_more_option);
        }
    }

    /**
     * A single listener serves every row, and it reads the row's position from the tapped view's
     * tag.
     */
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int position = (int) v.getTag();

            Intent resultViewIntent = new Intent();
            resultViewIntent.setClass(mContext, QuizQuestionViewActivity.class);
            resultViewIntent.putExtra("testId", 0);
            // The position is 0-based but "num" is 1-based, so the first row sends 1.
            resultViewIntent.putExtra("num", position + 1);
            resultViewIntent.putExtra("callingActivity", 1);
            mContext.startActivity(resultViewIntent);
        }
    };

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_bookmark_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Rows are recycled, so the tags are set again on every bind to keep each one equal to the
        // row's current position.
        holder.quizName.setText(mQuizName.get(position));
        holder.quesTitle.setText(QuestionBookMarkFragment.mQuestionList.get(position).getmTextQues());
        holder.quesTitle.setTag(position);
        holder.quesTitle.setOnClickListener(listItemClickListener);

        holder.moreIcon.setTag(position);
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, and the remove call captures it for use after
                // the server replies.
                final int pos = (int) view.getTag();

                PopupMenu popup = new PopupMenu(mContext, view);
                popup.inflate(R.menu.topic_item_menu);
                // Share and bookmark are hidden, so removal is the only choice left in this menu.
                popup.getMenu().findItem(R.id.share_item).setVisible(false);
                popup.getMenu().findItem(R.id.bookmark_item).setVisible(false);
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remove_item:
                                removeQuestionBookmark(pos);
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only mQuizName is counted, so mBookmarkIds and mQuestionList must be at least as long
        // for binding and removal to stay in range.
        return mQuizName.size();
    }

    private void removeQuestionBookmark(final int position) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.show();
        mProgressDialog.setMessage("Removing the bookmark...");

        RequestQueue requestQueue;   //Create a RequestQueue using Volley Library

        // A fresh queue is made for each removal.
        requestQueue = Volley.newRequestQueue(mContext);  //Create the new request queue
        String url = TortaRixLaunchActivity.APIUrlString+"bookmark/delete";   //URL from which you will get response

        final JSONObject bookmarkJSONObject = new JSONObject();

        try {
            // The server identifies the bookmark by the id stored at the same position as the
            // tapped row.
            bookmarkJSONObject.put("bookmarkId",mBookmarkIds.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = bookmarkJSONObject.toString();

        Map<String, String> params = new LinkedHashMap<String, String>();

        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.POST, url, bookmarkJSONObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // The code stays 0 if "code" is missing, so only an explicit 401 leads to
                        // a logout, and then the lists are left unchanged.
                        int errCode = 0;
                        try {
                            errCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (errCode == 401) {
                            TortaRixLaunchActivity.performStaticLogout(mContext);
                            return;
                        }

                        try {
                            // If "status" is missing, the JSONException is caught below and no row
                            // is removed.
                            if (response.get("status").toString().equals("success")) {
                                // The same index is removed from all three lists so that they stay
                                // matched.
                                mQuizName.remove(position);
                                mBookmarkIds.remove(position);
                                QuestionBookMarkFragment.mQuestionList.remove(position);
                                // A full refresh rebinds every row, so the tags after the removed
                                // row move down by one and later taps map to the right index.
                                notifyDataSetChanged();
                                Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, response.get("message").toString(), Toast.LENGTH_SHORT).show();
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

                        // A failed request only closes the dialog and logs; the bookmark and the
                        // rows stay as they were.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                // Sends the cookie currently held in TortaRixLaunchActivity.mCookieID, which
                // parseNetworkResponse may have replaced after an earlier reply.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }

            @Override
            public byte[] getBody() {
                try {
                    // The request body is the same JSON with bookmarkId, encoded as UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this off the main thread before the listener runs, so a new cookie
                // is already stored by the time onResponse runs.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Saving with apply writes to preferences in the background, while the static
                    // field is updated at once.
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }


            @Override
            public String getBodyContentType() {
                // Matches the content-type header so the JSON body is read as JSON.
                return "application/json";
            }
        };
        requestQueue.add(deleteRequest);
    }
}
