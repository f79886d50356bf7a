/*
 * Shows a server-provided HTML page in a WebView. onCreate reads the page id from the intent extra
 * "id", with 0 when absent, and getPageDetails requests that page from the API with the session
 * cookie. A 401 code triggers a logout, and a success status loads the returned markup into the
 * WebView. A set-cookie header on the response replaces the shared cookie and is saved to
 * preferences. The nested WebViewClient keeps navigation inside the view, and WebLoaderAsyncTask
 * fetches the page at url, strips its mobile-header element and displays the rest.
 */
package com.tortarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;

public class SampleWebViewActivity extends AppCompatActivity {
    private String url;
    private int id;
    private SharedPreferences sharedpreferences;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_web_view);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        id = getIntent().getIntExtra("id",0);
        webview = (WebView) findViewById(R.id.webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black);
        webview.loadData(url, "text/html", null);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        getPageDetails();
    }
    /**
     * Builds the request URL by appending the id to the API base, so id 7 gives pageId=7, and
     * queues a GET on a new Volley queue.
     */
    private void getPageDetails() {
        RequestQueue queue = Volley.newRequestQueue(this);

        String reqURL = TortaRixLaunchActivity.APIUrlString + "pages/detail?pageId=" + id;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                reqURL, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // code stays 0 when the response has no integer code field, so only an explicit
                // 401 leads to logout.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(SampleWebViewActivity.this);
                    return;
                }
                try {
                    String status = response.get("status").toString();
                    // Only a success status loads the data field; any other status, or a missing
                    // field, leaves the WebView as it was.
                    if(status.equals("success")) {
                        // A null base URL means relative links in the markup are not resolved
                        // against any site.
                        webview.loadDataWithBaseURL(null, response.getString("data"), "text/html", "UTF-8", null);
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
            public Map<String, String> getHeaders() {
                // Sends the cookie held on the launch activity so the server sees the current
                // session.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;

            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before onResponse; a new set-cookie header
                // replaces the shared cookie and is saved under cookie_id so later launches can
                // reuse it.
                Map<String, String> responseHeaders = HttpHeaderParser.parseCacheHeaders(response).responseHeaders;
                if (responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    mEditor.putString("cookie_id",TortaRixLaunchActivity.mCookieID);
                    mEditor.apply();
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

    @Override
    public boolean onSupportNavigateUp() {
        // The close icon set in onCreate finishes the activity rather than navigating to a parent
        // screen.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public class WiseWeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url){
            // Loading the URL in the same view and returning true keeps link taps inside this
            // WebView instead of opening another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished (WebView view, String url){

        }
    }

    class WebLoaderAsyncTask extends AsyncTask<String, Void, Document> {

        public WebLoaderAsyncTask() {

        }

        @Override
        protected Document doInBackground(String... params) {
            Document doc = null;
            try {
                // Reads the activity's url field rather than the task's params, and waits up to
                // 10000 ms for the page.
                doc = Jsoup.connect(url).timeout(10000).get();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UncheckedIOException e) {
                e.printStackTrace();
            }
            doc.getElementById("mobile-header").remove();
            return doc;
        }


        protected void onPostExecute(Document result) {
            super.onPostExecute(result);
            // Uses url as the base so relative links and resources in the fetched page resolve
            // against the page's own address.
            webview.loadDataWithBaseURL(url, result.toString(), "text/html", "utf-8", "");
        }

    }
}
