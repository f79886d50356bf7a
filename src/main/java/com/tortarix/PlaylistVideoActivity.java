/*
 * Shows the videos of one YouTube playlist, whose id and title arrive as intent extras, in a
 * vertical RecyclerView, fetching them in pages of up to ten. onCreate calls loadFirstPage, which
 * creates videoList and starts an AsyncTask. The task downloads the playlistItems JSON, turns each
 * item into a map of videoId, title, description and thumbnail, and records nextPageToken. Its
 * onPostExecute appends the page and either builds the adapter or refreshes it. Each click routed
 * to onViewClick runs loadMoreVideos with the saved token, and the load-more view is hidden once
 * no token remains. The options menu sends share, mail, about and store-rating intents.
 */
package com.tortarix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistVideoActivity extends AppCompatActivity {


    /**
     * Playlist id read from the intent in onCreate and placed in every request URL.
     */
    String playlistID;
    /**
     * All loaded items in display order; created once in loadFirstPage and handed to the adapter,
     * so later pages must be added to this same list, not to a new one.
     */
    ArrayList<HashMap<String, String>> videoList;
    /**
     * Token for the next page from the last response, or null when that response had none; written
     * on the background thread and read in onPostExecute and loadMoreVideos.
     */
    public String nextPageToken;


    private RecyclerView videoListView;
    /**
     * Progress layout, hidden once the first page's adapter is attached.
     */
    private LinearLayout mProgressBar;


    /**
     * Null until the first page finishes; onPostExecute uses its nullness to tell the first load
     * from later ones.
     */
    AllVideoListAdapter mAllVideoListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (LinearLayout) findViewById(R.id.progress1);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title extra is wrapped in a font tag to colour it; if the extra is absent, string
        // concatenation turns it into the text null.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#012243'>" + getIntent().getStringExtra("title") + "</font>"));


        playlistID = getIntent().getStringExtra("playlistID");
        videoListView = (RecyclerView) findViewById(R.id.play_list_video_list);
        // Must run after videoListView is found, because onPostExecute attaches the adapter to it.
        loadFirstPage();


    }


    private void loadFirstPage() {
        videoList = new ArrayList<>();

        // The first request carries no pageToken, so the API returns the start of the playlist, at
        // most 10 items.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&playlistId=" + playlistID + "&key=YOUR_YOUTUBE_API_KEY";
        new JSONObjectFromURLLoader().execute(url);

    }

    /**
     * Downloads one page on a worker thread and updates the list and views on the UI thread; each
     * request needs a new instance, since an AsyncTask can be executed only once.
     */
    class JSONObjectFromURLLoader extends AsyncTask<String, Void, Void> {

        // This page's items, read on the background thread and added to videoList on the UI
        // thread, where the adapter reads it.
        private final ArrayList<HashMap<String, String>> page = new ArrayList<>();

        @Override
        protected Void doInBackground(String... urls) {
            Log.i("nitin", "4");
            try
            {
                // Items are collected in page and appended in onPostExecute to the videoList
                // created in loadFirstPage, so every page loaded through loadMoreVideos adds to
                // the same list the adapter holds rather than replacing it.
                java.net.URL url = new java.net.URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Reads give up after 10 seconds and connecting after 15; either case raises an
                // IOException, which is caught below.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setDoOutput(true);
                connection.connect();
                BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()));

                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null)
                {
                    // Lines are rejoined with newlines so the JSON text parses as it was sent.
                    total.append(line).append("\n");
                }
                r.close();
                // have the file, now do something with it
                line = total.toString();
                Log.i("nitin", "5");
                JSONObject data = new JSONObject(line);
                JSONArray playListItems = data.getJSONArray("items");
                // The last page of a playlist has no nextPageToken, so null marks that no more
                // pages exist.
                if (data.has("nextPageToken"))
                    nextPageToken = data.getString("nextPageToken");
                else nextPageToken = null;
                for (int i = 0; i < playListItems.length(); i++) {
                    JSONObject playlistItem = (JSONObject) playListItems.get(i);
                    HashMap<String, String> videoItem = new HashMap<String, String>();
                    JSONObject contentDetails = playlistItem.getJSONObject("contentDetails");
                    // Each key is put only when present, so code reading these maps must allow for
                    // missing keys.
                    if (contentDetails.has("videoId"))
                        videoItem.put("videoId", contentDetails.getString("videoId"));

                    JSONObject playListSnippet = playlistItem.getJSONObject("snippet");
                    if (playListSnippet.has("title")) {
                        // private videos are left out of the list
                        if(playListSnippet.getString("title").equals("Private video")){
                            // Example: a page of 10 items, 2 of them titled Private video, adds 8
                            // entries to page; the videoId already put for a skipped item is
                            // discarded with its map.
                            continue;
                        }
                        videoItem.put("title", playListSnippet.getString("title"));

                    }
                    if (playListSnippet.has("description")) {
                        videoItem.put("description", playListSnippet.getString("description"));
                    }
                    if (playListSnippet.has("thumbnails")) {
                        JSONObject playListthumnails = playListSnippet.getJSONObject("thumbnails");
                        videoItem.put("thumbnail", playListthumnails.getJSONObject("medium").getString("url"));
                    }

                    page.add(videoItem);
                }
            }
            catch (MalformedURLException e)
            {
                // On any failure the error is only printed; items parsed before it stay in page,
                // and onPostExecute still runs with them, so a failed first load shows an empty
                // list with the progress view hidden, and nextPageToken keeps its earlier value if
                // the failure came before it was read.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appending rather than reassigning keeps the adapter's reference to videoList
            // pointing at the live data.
            videoList.addAll(page);

            if (mAllVideoListAdapter == null) {
                // First page: the adapter and a vertical, non-reversed layout manager are set up
                // once, and the progress view is hidden.
                mAllVideoListAdapter = new AllVideoListAdapter(videoList, PlaylistVideoActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(PlaylistVideoActivity.this,
                        LinearLayoutManager.VERTICAL, false);
                videoListView.setLayoutManager(layoutManager);
                videoListView.setItemAnimator(new DefaultItemAnimator());
                videoListView.setHorizontalScrollBarEnabled(false);
                videoListView.setAdapter(mAllVideoListAdapter);
                mProgressBar.setVisibility(View.GONE);
            } else {
                // Later pages: the list has already grown in place, so a full refresh redraws it.
                mAllVideoListAdapter.notifyDataSetChanged();
            }
            // A null or empty token means the playlist is exhausted, so the load-more view is
            // hidden; the lookup is null-checked before hiding it.
            if (nextPageToken == null || nextPageToken.equalsIgnoreCase("")) {
                View v = findViewById(R.id.load_more_layout);
                if (v != null)
                    findViewById(R.id.load_more_layout).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        Log.i("nmmalik", "PlaylistVideoActivity 5");
        getMenuInflater().inflate(R.menu.main, menu);
        Log.i("nmmalik", "PlaylistVideoActivity 6");
        // The share_page item from the shared menu resource is hidden on this screen.
        menu.findItem(R.id.share_page).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        // Every handled case breaks and then reaches the super call, whose result is returned.
        switch (item.getItemId()) {
            case R.id.share_app:
                // Share-app text: the store link plus an invitation, offered through a chooser.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType(MIME_TYPE_TEXT_PLAIN);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortarix&hl=en" +
                        "\n" + "Hey, Download the Studyhub app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.");
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case R.id.share_page:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType(MIME_TYPE_TEXT_PLAIN);
                intent.putExtra(Intent.EXTRA_TEXT, "https://www.goo.gl/Z8vNkY" +
                        ". Shared via Studyhub app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:" + "\n" +
                        "https://www.goo.gl/Z8vNkY");
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case R.id.about_us:


                // Opens SampleWebViewActivity with id 15 and an About us title.
                intent = new Intent();
                intent.setClass(this, SampleWebViewActivity.class);
                intent.putExtra("id", 15);
                intent.putExtra("title", "About us");
                startActivity(intent);


                break;

            case R.id.contact_us:

                try {
                    // A mailto URI with a subject and TortaRixLaunchActivity.infoString as the
                    // body; if no app can take it, a toast is shown instead.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("message/rfc822");
                    String emailBody = "Help me and solve my queries";
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailBody);
                    intent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                    intent.setData(Uri.parse("mailto:info@studyhub.example"));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(PlaylistVideoActivity.this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.issue_report:

                try {
                    // Same mail flow as contact_us, with a feedback subject.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("message/rfc822");
                    String emailBody = "Report Issue/Feedback for Studyhub App";
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailBody);
                    intent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                    intent.setData(Uri.parse("mailto:info@studyhub.example"));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(PlaylistVideoActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate_us:
                // Tries the store app's market scheme first and falls back to the web store page
                // when no activity handles it.
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * MIME type for the plain-text share intents above.
     */
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";


    /**
     * Click handler that requests the next page.
     */
    public void onViewClick(View view) {
        loadMoreVideos();
    }

    public void loadMoreVideos() {

        // Same query as the first page plus the pageToken from the last response, so results
        // continue where that page ended; onPostExecute appends the new items.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=" + playlistID + "&key=YOUR_YOUTUBE_API_KEY";
        new JSONObjectFromURLLoader().execute(url);
    }

}
