/*
 * Fetches one HTML page from the backend with Volley and shows it in a WebView. onCreate reads the
 * productId extra and sets the title, then getFaqDetails picks the endpoint and queues a GET that
 * carries the shared session cookie. While the reply is parsed, any set-cookie header replaces the
 * shared cookie and its saved copy. The listener then handles the reply: a 401 code signs the user
 * out, and a success status loads the page.
 */
package com.tortarix.ProductModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.R;
import com.tortarix.TortaRixLaunchActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the FAQ of the product given by the "productId" extra (the "faq" HTML of its
 * product/detail reply) or, for productId -1, the terms and conditions page from pages/detail.
 */
public class FaqActivity extends AppCompatActivity {

    /**
     * Only used when productId is -1.
     */
    private static final int TERMS_PAGE_ID = 12;
    private int mProductId;
    private SharedPreferences sharedpreferences;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // -1 is both the default for a missing extra and the marker for the terms page, so
        // starting without the extra shows the terms.
        mProductId = getIntent().getIntExtra("productId", -1);
        webview = (WebView) findViewById(R.id.webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black);
        if (mProductId == -1) {
            getSupportActionBar().setTitle("Terms & Conditions");
        } else {
            getSupportActionBar().setTitle("FAQ");
        }
        getFaqDetails();
    }

    private void getFaqDetails() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String reqURL;
        if (mProductId == -1) {
            reqURL = TortaRixLaunchActivity.APIUrlString + "pages/detail?pageId=" + TERMS_PAGE_ID;
        } else {
            reqURL = TortaRixLaunchActivity.APIUrlString + "product/detail?product=" + mProductId;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                reqURL, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // code stays 0 when the reply has no "code" key, so only an explicit 401 leads to
                // logout.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 401) {
                    // Logout clears the cookie and sign-in and restarts from the launcher; the
                    // return keeps this reply from being shown.
                    TortaRixLaunchActivity.performStaticLogout(FaqActivity.this);
                    return;
                }
                try {
                    // Only a "success" status loads HTML; any other status leaves the WebView
                    // empty. A missing key throws JSONException and is only printed.
                    if (response.get("status").toString().equals("success")) {
                        String html;
                        if (mProductId == -1) {
                            // The two endpoints place the HTML differently: pages/detail puts it
                            // directly in "data", while product/detail puts it in data.faq.
                            html = response.getString("data");
                        } else {
                            html = response.getJSONObject("data").getString("faq");
                        }
                        // Because the encoding is null rather than "base64", WebView reads the
                        // data as plain text with URL-style %xx escapes.
                        webview.loadData(html, "text/html", null);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                // Sends the shared session cookie, which is an empty string until one has been
                // received or restored.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before the listener is called, so the cookie is
                // already updated when onResponse runs.
                Map<String, String> responseHeaders = HttpHeaderParser.parseCacheHeaders(response).responseHeaders;
                // Only a reply that carries set-cookie replaces the cookie. It is saved under
                // "cookie_id" in MyPrefs, the same key performStaticLogout removes.
                if (responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = responseHeaders.get("set-cookie");
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    mEditor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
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
        // The close icon set as the up indicator simply finishes this screen.
        finish();
        return true;
    }
}
