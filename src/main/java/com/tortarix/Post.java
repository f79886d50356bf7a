/*
 * Shows one post whose numeric id comes from the intent extras. onCreate shows a spinner dialog
 * and queues a Volley GET for the post's JSON. On success, Gson parses the response into nested
 * maps: title.rendered fills the TextView and content.rendered is loaded as HTML into the WebView.
 * Either callback dismisses the dialog, and on error nothing else is shown.
 */
package com.tortarix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.Map;

public class Post extends AppCompatActivity {

    TextView title;
    WebView content;

    Map<String, Object> mapTitle;
    Map<String, Object> mapContent;
    Map<String, Object> mapPost;
    Gson gson;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post);

        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the id extra is absent, and that 0 still goes into the request URL.
        int id = bundle.getInt("id");

        title = (TextView) findViewById(R.id.title);
        content = (WebView) findViewById(R.id.content);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        String url = "https://www.studyhub.example/wp-json/wp/v2/posts/" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                gson = new Gson();
                // Parsing into Map.class leaves nested JSON objects as maps, which is why title
                // and content can be cast to Map.
                mapPost = gson.fromJson(response, Map.class);
                mapTitle = (Map<String, Object>) mapPost.get("title");
                mapContent = (Map<String, Object>) mapPost.get("content");

                title.setText(mapTitle.get("rendered").toString());
                // A null base URL loads the rendered HTML with no base for resolving relative
                // links.
                content.loadDataWithBaseURL(null, mapContent.get("rendered").toString(), "text/html", "UTF-8", null);
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        // Each onCreate builds a new request queue for this single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }


}
