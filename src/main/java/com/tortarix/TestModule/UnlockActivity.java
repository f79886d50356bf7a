/*
 * Shows the user's referral code, lets them copy it to the clipboard, and shares an invite message
 * fetched from the server. The code and a remaining count arrive as Intent extras. Tapping share
 * sends a GET to the invite-msg endpoint with the stored session cookie and finishes the activity;
 * the share chooser is started from the response callback when the server reports success. A 401
 * code in the JSON body logs the user out instead. Any set-cookie header on the response replaces
 * the shared cookie in memory and in the MyPrefs preferences.
 */
package com.tortarix.TestModule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockActivity extends AppCompatActivity {
    private ImageView mCloseView;
    private TextView referalCode, shareApp, remainCount, mCopyCode;
    private String rCode;
    private int count;
    /**
     * Opened in onCreate and written from parseNetworkResponse whenever the server sends a new
     * cookie.
     */
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_unlock);
        Intent intent = getIntent();
        rCode = intent.getStringExtra("rcode");
        // Is -1 when the extra is absent; any value of zero or below clears the remaining-count
        // text.
        count = intent.getIntExtra("count",-1);
        initView();
    }

    private void initView() {
        shareApp = (TextView) findViewById(R.id.share_app_text);

        referalCode = (TextView) findViewById(R.id.referal_code);
        mCopyCode = (TextView) findViewById(R.id.copy_code);
        mCloseView = (ImageView) findViewById(R.id.close_activity);
        remainCount = (TextView) findViewById(R.id.remaining_referal);
        // Hidden from the start, so the text set just below stays unseen while the view is GONE.
        remainCount.setVisibility(View.GONE);
        referalCode.setText(rCode);
        if(count>0)
            remainCount.setText(count +" more to go.");
        else remainCount.setText("");

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareAppwithReferCode();
                // Finishes right after queuing the request; the chooser is launched later from
                // onResponse on this same activity.
                finish();
            }
        });

        mCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies rCode as plain text under the clip label "rcode".
                ClipData clip = ClipData.newPlainText("rcode", rCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(UnlockActivity.this,"Code copied to the clipboard",Toast.LENGTH_SHORT).show();
            }
        });

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //----invite referral method------
    private void shareAppwithReferCode() {
        //----Volley call for referal code--------

        RequestQueue queue = Volley.newRequestQueue(UnlockActivity.this);
        // The endpoint name is appended to the base API URL held statically by the launch
        // activity.
        String url = TortaRixLaunchActivity.APIUrlString + "invite-msg";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays 0 if the body has no integer "code", so a missing field falls
                        // through to the status check instead of a logout.
                        int code=0;
                        try {
                             code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unauthorised code in the JSON body ends the session and skips the
                        // share entirely.
                        if(code==401){
                            TortaRixLaunchActivity.performStaticLogout(UnlockActivity.this);
                            return;
                        }
                        try {
                            // A missing "status" or "data" field throws JSONException, caught
                            // below, so no chooser is shown but the response is still logged.
                            if (response.get("status").toString().equals("success")) {
                                //------get msg data---------
                                String msgData = response.getString("data");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, msgData);
                                sendIntent.setType("text/plain");
                                // createChooser makes the user pick a target app each time instead
                                // of going straight to a default one.
                                Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                                startActivity(shareIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the user gets no message, and
                        // the activity has already finished.
                        Log.e("VOLLEY", error.toString());
                    }
                }
                ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put( "cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before delivery; a set-cookie header refreshes
                // both the static cookie and the persisted cookie_id, so later requests and later
                // launches reuse it.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie"))
                {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                // Turning the body into a JSONObject is left to JsonObjectRequest.
                return super.parseNetworkResponse(response);
            }
            @Override
            public String getBodyContentType() {
                // Declared as JSON even though this GET request sends no body.
                return "application/json";
            }
        };
        //------end volley code----
        queue.add(jsObjRequest);
    }//-----end sharing method------
}
