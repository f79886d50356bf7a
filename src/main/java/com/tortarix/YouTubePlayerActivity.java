/*
 * Plays one YouTube video in a YouTubePlayerView. onCreate reads the video id and the full-screen
 * flag from the launching intent. When no id is given but a topic id is, it first fetches
 * topic/detail with the session cookie, keeps the id from the returned link and only then
 * initializes the player. The initialization callbacks load the video unless the player restored
 * itself, or show a recovery dialog whose return triggers another initialize. videoID is shared
 * between the fetch callback and onInitializationSuccess, so on the topic path initialize is
 * started only after videoID has been set.
 */
package com.tortarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one YouTube video: the "videoID" extra, or, when that is null and "topicId" is given, the
 * video of that topic read from topic/detail. Full screen when "force_fullscreen" is true.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code given to the recovery error dialog; onActivityResult matches it before retrying
     * initialization.
     */
    private static final int RECOVERY_REQUEST = 1;

    private YouTubePlayerView youTubeView;
    private String videoID;
    private boolean forceFullscreen;
    /**
     * Holds the "MyPrefs" store into which parseNetworkResponse saves a refreshed cookie; onCreate
     * assigns it before any fetch can start.
     */
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        Intent intent = getIntent();
        videoID = intent.getStringExtra("videoID");
        forceFullscreen = intent.getBooleanExtra("force_fullscreen", false);

        // A videoID extra wins even when topicId is also present; only a missing videoID combined
        // with a topicId extra takes the fetch path.
        if (videoID == null && intent.hasExtra("topicId"))
            fetchTopicVideo(intent.getIntExtra("topicId", 0));
        else
            youTubeView.initialize(MainActivity.API_KEY, this);
    }

    private void fetchTopicVideo(int topicId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The topic id goes in as a query parameter, for example topic 12 gives the base URL
        // followed by "topic/detail?topic=12".
        String url = TortaRixLaunchActivity.APIUrlString + "topic/detail?topic=" + topicId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 when the reply has no readable "code", so such a reply falls through to
                // the status check instead of logging out.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A 401 code means the session was refused: the app signs out and the player is
                // never initialized.
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(YouTubePlayerActivity.this);
                    return;
                }
                try {
                    if (response.get("status").toString().equals("success")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        videoID = dataObject.getString("video").replace("https://youtu.be/", "");
                        // Initialization is started only from here on this path, so a non-success
                        // status leaves the player view empty.
                        youTubeView.initialize(MainActivity.API_KEY, YouTubePlayerActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logged after handling, whatever the status was.
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, so the screen stays without a video.
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                // Sends the cookie held in the shared static, so the backend sees the same session
                // as the rest of the app.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // When the server sends set-cookie, both the static cookie and the saved
                // preference are replaced, so later requests and later launches reuse the new
                // session.
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders.containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser.parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                // The superclass turns the body into the JSONObject handed to onResponse.
                return super.parseNetworkResponse(response);
            }
        };

        queue.add(jsonObjectRequest);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        // restored is true when the player resumed its own state; loading again would restart the
        // video.
        if (!restored) {
            // Full screen is requested before loadVideo, so playback starts in that mode.
            if (forceFullscreen)
                player.setFullscreen(true);
            player.loadVideo(videoID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // The player_error string is formatted with the failure reason in its placeholder.
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries initialization whenever the recovery dialog returns, whatever the result code.
        if (requestCode == RECOVERY_REQUEST) {
            youTubeView.initialize(MainActivity.API_KEY, this);
        }
    }
}
