/*
 * Shows one topic fetched from the server by id: its HTML text in a WebView that can be switched
 * between English and Hindi, and its video in either the embedded YouTube player or ExoPlayer,
 * chosen by the video URL's prefix. onCreate builds the toolbar and WebViews, reads the topic id,
 * title and optional serialized Topics from the launching Intent, checks the local topics table
 * for a bookmark, and then calls fetchTopicDetails. The Volley response fills the language and
 * video fields, builds a TopicContent and picks setUpYouTube or setUpPlayerView. That choice is
 * recorded in `type`, which onPause reads, while onDestroy releases `player` when it exists. Both
 * network requests send the session cookie stored statically in TortaRixLaunchActivity and save
 * any replacement the server returns.
 */
package com.tortarix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends YouTubeBaseActivity so a YouTubePlayerView can initialize inside it, and implements the
 * YouTube initialization listener and ExoPlayer's VideoRendererEventListener; all the renderer
 * callbacks below only log under the PlayerDebug tag.
 */
public class TopicContentActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener, VideoRendererEventListener {

    /**
     * MIME type given to both share intents, the topic link and the app link, so the chooser
     * offers apps that accept plain text.
     */
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * Request code passed to the YouTube recovery dialog; onActivityResult compares against it to
     * know that it should retry player initialization.
     */
    private static final int RECOVERY_REQUEST = 1;

    private Toolbar toolbar;
    private TextView topicTitle;
    private WebView topicContent;
    private ImageView downloadPdf;
    private TortaRixDatabaseHelper db;
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;
    /**
     * topicTitleName comes from the Intent, while topicHtml, topicHtmlHin and topicTitleHin come
     * from the detail response; topicVideoID holds the full URL until setUpYouTube strips it down
     * to the bare YouTube id.
     */
    private String topicHtml, topicHtmlHin, topicTitleName, topicTitleHin, topicVideoID;
    /**
     * Static, so the flag is shared by every instance in the process and onCreate does not reset
     * it; changeLanguage is the only code shown that flips it.
     */
    public static boolean isHindi = false;
    private ImageView exoPause;
    private YouTubePlayer youTubePlayer;
    /**
     * Which video path was taken: 0 while the detail response has not set up a player, 1 for
     * ExoPlayer, 2 for YouTube.
     */
    private int type;

    private TextView engLang, courseName;
    private YouTubePlayerView youTubeView;
    private Topics topic;
    /**
     * Built from a successful detail response; onInitializationSuccess checks it for null before
     * reading its video id.
     */
    private TopicContent content;
    private SharedPreferences sharedpreferences;
    private WebView printContent;
    /**
     * Hidden as soon as any response arrives, whatever its status, whereas mProgressBar below is
     * hidden only when the status is "success".
     */
    private ContentLoadingProgressBar progressBar;
    private LinearLayout mProgressBar;
    /**
     * Taken from the "topicId" extra, defaulting to 0 when the Intent lacks it; both the detail
     * and the PDF request put it in their query string.
     */
    private int topicId;

    /**
     * Decides what the bookmark menu item does: when true it asks to remove the row, when false it
     * inserts one.
     */
    private boolean isBookmarked;
    /**
     * Created once and reused for each removal prompt; its buttons and show listener are assigned
     * again before every show.
     */
    private AlertDialog mDeleteDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        this.setContentView(R.layout.activity_topic_content);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        db = new TortaRixDatabaseHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon_white));
        // The toolbar's first child view is used as the back control, so a click on it finishes
        // the activity.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = (ContentLoadingProgressBar)findViewById(R.id.progress);

        // The menu is inflated straight onto the toolbar rather than through onCreateOptionsMenu,
        // so the item visibility set here holds; topic sharing is hidden and the bookmark toggle
        // is shown.
        toolbar.inflateMenu(R.menu.main);
        MenuItem item = toolbar.getMenu().findItem(R.id.share_page);
        item.setVisible(false);
        item = toolbar.getMenu().findItem(R.id.bookmark);
        item.setVisible(true);

        // Forwards toolbar menu clicks into onOptionsItemSelected so one switch handles both these
        // clicks and the home action, and returns true to consume them.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return true;
            }
        });

        topicTitle = (TextView) findViewById(R.id.topic_title_name);
        courseName = (TextView) findViewById(R.id.title_header);
        topicContent = (WebView) findViewById(R.id.content_display);
        mProgressBar = (LinearLayout) findViewById(R.id.progress1);
        downloadPdf = (ImageView)findViewById(R.id.download_pdf);
        // The PDF download icon starts hidden; the click listener attached below only fires if
        // something makes it visible.
        downloadPdf.setVisibility(View.GONE);
        printContent = new WebView(this);
        engLang = (TextView) findViewById(R.id.eng_lang);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLanguage(false);
            }
        });

        // Tints the language toggle's background and text near-white to match the toolbar theme.
        toolbar.findViewById(R.id.eng_lang).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fefefe")));
        ((TextView) toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#fefefe")));

        // Settings for the off-screen print WebView; its text zoom goes up by 15 points from the
        // current value, for example 100 to 115.
        WebSettings printWebSettings = printContent.getSettings();
        printWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        printWebSettings.setDefaultFontSize(15);
        printWebSettings.setTextZoom(printWebSettings.getTextZoom()+15);

        downloadPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPdfFile(topicId);
            }
        });

        WebSettings webSettings = topicContent.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultFontSize(15);
        // The visible content WebView gets a 20-point boost instead, for example 100 to 120, over
        // a 15px default font size.
        webSettings.setTextZoom(webSettings.getTextZoom()+20);

        Intent intent = getIntent();
        // With no "topicId" extra the value is 0, and the detail request then asks the server for
        // topic 0.
        topicId = intent.getIntExtra("topicId", 0);
        topicTitleName = intent.getStringExtra("title");
        topicTitle.setText(intent.getStringExtra("title"));
        courseName.setText(intent.getStringExtra("courseName"));
        // The Topics extra is optional; addBookmark, removeTheItem and the share case read it, and
        // without it the activity starts as not bookmarked.
        topic = (Topics) intent.getSerializableExtra("Topics");
        if(topic != null) {
            // checkforBookmark also swaps the toolbar icon to the filled bookmark, so it must run
            // after the menu is inflated above.
            isBookmarked = checkforBookmark(topic.getId());
        }
        else
            isBookmarked = false;

        // Runs last because its response writes into the views bound above.
        fetchTopicDetails(topicId);
    }

    /**
     * Requests the topic's PDF as a base64 string inside the JSON reply, decodes it and writes the
     * bytes to one fixed file path; success is only logged, and Volley errors are only logged too.
     */
    private void downloadPdfFile(final int topicId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The language in the query is fixed to HINDI and does not follow the isHindi toggle.
        String url = TortaRixLaunchActivity.APIUrlString + "topic/download-pdf?topic=" + topicId + "&lang=HINDI";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                // Starts at 0 so a reply without a "code" key falls through to the status check
                // instead of logging the user out.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A 401 code in the body is treated as an expired session, so the shared static
                // logout runs and nothing else in the reply is read.
                if(code == 401){
                    TortaRixLaunchActivity.performStaticLogout(TopicContentActivity.this);
                    return;
                }
                try {
                   // Any status other than "success" skips the write and falls through to the log
                   // line; a missing "status" key throws and is caught below.
                   if(response.get("status").toString().equals("success")){
                       String byteString = response.getString("data");
                       // The same file name is used for each download, so a later PDF overwrites
                       // the earlier one.
                       File pdfFile = new File("/sdcard/download/file.pdf");

                       try {
                           FileOutputStream fos = new FileOutputStream(pdfFile);
                           // The decoded bytes are written whole in one call, so the full PDF is
                           // held in memory twice, once as the string and once as the array.
                           byte[] pdfAsBytes = Base64.decode(byteString, Base64.NO_WRAP);
                           fos.write(pdfAsBytes);
                           fos.close();

                       } catch (FileNotFoundException e) {
                           e.printStackTrace();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }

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
            // The request is a GET with a null body, so this only sets the declared type; the JSON
            // content type is also sent as a header below.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                // Sends the session cookie kept in TortaRixLaunchActivity so the server can match
                // this request to the logged-in user.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }

            // Runs on Volley's worker thread before the listener is called; a Set-Cookie header
            // replaces the shared cookie and is stored as "cookie_id", with apply() writing it to
            // disk in the background.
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

        queue.add(jsonObjectRequest);
    }

    /**
     * Flips between the two languages using the strings from fetchTopicDetails, which stay null
     * until that response arrives; the button shows the language the next tap switches to, "Aa"
     * while Hindi is shown and the Devanagari letter while English is shown.
     */
    private void changeLanguage(boolean isFlagChange) {
        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
            topicTitle.setText(topicTitleHin);
            // Uses a null base URL, so relative links or images inside the topic HTML have nothing
            // to resolve against.
            topicContent.loadDataWithBaseURL(null, topicHtmlHin, "text/html", "UTF-8", null);
        } else {
            isHindi = false;
            engLang.setText("\u0905");
            topicTitle.setText(topicTitleName);
            topicContent.loadDataWithBaseURL(null, topicHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Loads the topic detail, fills the English and Hindi fields, shows the English HTML, and
     * starts the video player that matches the URL; Volley errors are only logged.
     */
    private void fetchTopicDetails(final int topicId){
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = TortaRixLaunchActivity.APIUrlString + "topic/detail?topic=" + topicId;
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same 401 handling as the PDF request: log out and stop before any field is
                // touched.
                if(code == 401){
                    TortaRixLaunchActivity.performStaticLogout(TopicContentActivity.this);
                    return;
                }
                try {
                   if(response.get("status").toString().equals("success")){
                       JSONObject dataObject = response.getJSONObject("data");
                       mProgressBar.setVisibility(View.GONE);

                       int ID = dataObject.getInt("id");
                       // The first entry of topicLangWises is read as English and the second as
                       // Hindi; with fewer than two entries the JSONException is caught below,
                       // leaving topicHtml set but nothing loaded and no player chosen.
                       topicHtml = dataObject.getJSONArray("topicLangWises").getJSONObject(0).getString("content");
                       topicHtmlHin = dataObject.getJSONArray("topicLangWises").getJSONObject(1).getString("content");
                       topicTitleHin = dataObject.getJSONArray("topicLangWises").getJSONObject(1).getString("name");
                       topicVideoID = dataObject.getString("video");

                       // The page opens in English here, whatever value the static isHindi flag
                       // holds.
                       topicContent.loadDataWithBaseURL(null, topicHtml, "text/html", "UTF-8", null);

                       content  = new TopicContent(topicHtml, topicHtmlHin, ID, topicVideoID);

                       if(topicVideoID.startsWith("https://youtu.be/")){
                           type = 2;
                           setUpYouTube();
                       }else{
                           type = 1;
                           setUpPlayerView();
                       }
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
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content-type", "application/json");
                // Every request sends the shared session cookie held in
                // TortaRixLaunchActivity.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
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

        queue.add(jsonObjectRequest);
    }

    /**
     * Looks up the topics table by _id and treats any matching row as a bookmark; when found it
     * also sets the filled icon on the toolbar item as a side effect.
     */
    private boolean checkforBookmark(int id) {
        TortaRixDatabaseHelper databaseHelper = new TortaRixDatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "topics" + " WHERE " +
                "_id" + " = ? ", new String[]{String.valueOf(id)});

        if (cursor.getCount() == 0) {
            return false;
        } else {
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
            return true;
        }
    }

    /**
     * Hands the WebView's current content to the system print service, which also offers saving as
     * PDF, under the job name "<app name> Document" with default attributes;
     * createPrintDocumentAdapter needs API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter();

        String jobName = getString(R.string.app_name) + " Document";

        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }

    /**
     * Handles clicks forwarded from the toolbar listener as well as the home action; each branch
     * ends by returning true, so every item counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// handle button activities
        switch (item.getItemId()) {
            case R.id.share_page:
                // Builds a plain-text share of the topic name, its target URL and a promotional
                // line; this item is hidden in onCreate and reads the Topics extra.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                sendIntent.putExtra(Intent.EXTRA_TEXT, topic.gettopicName() +"\n" +
                topic.gettargetURL() +"\n" + "Shared via Learnly app. Download now to get Free Lectures, Courses,Current Affairs News, Notes & much more:\nhttps://www.goo.gl/Z8vNkY");
                startActivity(Intent.createChooser(sendIntent,"Share"));
                break;

            case R.id.bookmark:
                // A bookmarked topic asks for confirmation before removal, while an unbookmarked
                // one is inserted at once and its icon switched to the filled one.
                if (isBookmarked) {
                    showRemoveDialog();
                } else {
                    addBookmark();
                    item.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_black));
                }

                break;

            case R.id.issue_report: {

                // ACTION_SENDTO with mailto: data limits the chooser to email apps; setData after
                // setType clears the type, so the mailto: URI is what selects the handlers.
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                "Report Issue/Feedback for Learnly App");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                TortaRixLaunchActivity.infoString);
                emailIntent.setData(Uri.parse("mailto:"
                        + "info@learnly.example"));


                // If no app can take the chooser intent, the ActivityNotFoundException turns into
                // a short toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
            return true;
            // Same email flow as the issue report, differing only in subject line and toast text.
            case R.id.contact_us: {

                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                "Help me and solve my queries");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                TortaRixLaunchActivity.infoString);
                emailIntent.setData(Uri.parse("mailto:"
                        + "info@learnly.example"));


                try {
                    startActivity(Intent.createChooser(emailIntent,
                            "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There are no Email app installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
            return true;
            case R.id.rate_us: {

                // The market: scheme opens the store app directly; when no app handles it, the
                // catch opens the store's web page instead.
                String strAppLink = "market://details?id=com.tortarix";
                Uri uri = Uri.parse(strAppLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
            }
            return true;
            case R.id.about_us: {
                // Opens SampleWebViewActivity with the "id" and "title" extras it reads to show
                // the about page.
                Intent intent = new Intent();
                intent.setClass(this, SampleWebViewActivity.class);
                intent.putExtra("id", 15);
                intent.putExtra("title", "About us");
                this.startActivity(intent);
            }
            return true;
            // Shares the store link with a promotional line as plain text through a chooser.
            case R.id.share_app: {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\nHey. Download the Learnly app now to get Free Lectures, Courses,Current Affairs News, Notes & much more.");
                shareIntent.setType(MIME_TYPE_TEXT_PLAIN);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
            return true;

            // The home action behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:

                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the ExoPlayer path has exoPause. Clicking the controller's pause button pauses
        // playback when the activity leaves the foreground. YouTube playback (type 2) and the wait
        // for the response (type 0) skip this.
        if(type == 1) {
            exoPause.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ExoPlayer that setUpPlayerView made (type 1), with its decoders and loads.
        if (player != null) {
            player.release();
        }
    }

    /**
     * Asks before deleting the bookmark row; Remove deletes it and resets the icon to the outline
     * version, and Cancel only dismisses the dialog.
     */
    private void showRemoveDialog(){

        if(mDeleteDialog == null)
            mDeleteDialog = new AlertDialog.Builder(this).create();

        mDeleteDialog.setMessage("Remove this bookmark?");
        mDeleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeTheItem();
                toolbar.getMenu().findItem(R.id.bookmark).setIcon(getResources().getDrawable(R.drawable.ic_bookmark_border_black));
            }
        });
        mDeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mDeleteDialog.dismiss();
            }
        });
        // Button colors and the 18sp message size are applied in onShow because the dialog's
        // button and message views are ready by then.
        mDeleteDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grey_color));
                TextView textView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                textView.setTextSize(18);
            }
        });

        mDeleteDialog.show();
    }

    /**
     * Deletes the row keyed by the topic id and clears the flag, so the next bookmark click
     * inserts again.
     */
    private void removeTheItem(){
        db.deleteTopic(topic.getId());
        isBookmarked = false;
    }

    /**
     * Copies the Topics fields into one row keyed by the topic id; isVideo and isContent are put
     * only when true, so a false value leaves that column out of the insert.
     */
    private void addBookmark() {

        ContentValues values = new ContentValues();
        values.put("_id", topic.getId());
        values.put("name", topic.gettopicName());
        values.put("coursename", topic.getcourseName());
        values.put("thumbnail", topic.getthumbnailUrl());
        values.put("targetUrl", topic.gettargetURL());
        if (topic.getIsVideo()) {
            values.put("isVideo", 1);
        }
        if (topic.getIsContent()) {
            values.put("isContent", 1);
        }
        values.put("courseid", topic.getCourseId());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insertTopic(values);

        // insert gives -1 when the row is not added, and then isBookmarked stays false.
        if (newRowId != -1) {
            isBookmarked = true;
            Toast.makeText(this, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On a fresh start, keeps the player so the listeners can change its style, loads the video
     * and begins in the minimal style; on a restored player nothing here runs.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        if (!restored) {
            // loadVideo() will auto play video
            // Use cueVideo() method, if you don't want to play it automatically
            youTubePlayer = player;
            if(content != null)
                player.loadVideo(content.getVideoId());
            player.loadVideo(topicVideoID);

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

            // While a video plays the player uses the default style and the toolbar is hidden;
            // when it ends it returns to the minimal style with the toolbar shown.
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
            {
                @Override
                public void onLoading()
                {
                }

                @Override
                public void onLoaded(String s)
                {
                }

                @Override
                public void onAdStarted()
                {
                }

                @Override
                public void onVideoStarted()
                {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    toolbar.setVisibility(View.GONE);
                }

                @Override
                public void onVideoEnded()
                {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    toolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason)
                {
                }
            });
            // Pause and resume mirror the video start and end handling, so the toolbar hides while
            // playing and reappears on pause.
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
            {
                @Override
                public void onPlaying()
                {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    toolbar.setVisibility(View.GONE);
                }

                @Override
                public void onPaused()
                {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    toolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopped()
                {
                }

                @Override
                public void onBuffering(boolean b)
                {
                }

                @Override
                public void onSeekTo(int i)
                {
                }
            });
        }
    }

    /**
     * Landscape hides the toolbar and gives the YouTube player its full style; returning to
     * portrait does not show the toolbar here, since the playback listeners do that on pause or
     * end.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(youTubePlayer != null)
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            if(toolbar != null)
                toolbar.setVisibility(View.GONE);
        }
        // The window goes fullscreen in landscape and leaves fullscreen in any other orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * A recoverable error, such as a YouTube service that needs updating, shows the system dialog
     * whose result comes back with RECOVERY_REQUEST; other errors show a toast built from the
     * player_error format string.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so closing the recovery dialog without acting also
        // triggers a retry.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(MainActivity.API_KEY, this);
        }
    }

    /**
     * Returns the view that setUpYouTube assigns; it is null until that method has run.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    /**
     * Hides the ExoPlayer view and initializes the YouTube view with the id left after removing
     * the short-link prefix; the result arrives later in onInitializationSuccess or
     * onInitializationFailure.
     */
    private void setUpYouTube(){
        findViewById(R.id.player_view).setVisibility(View.GONE);
        topicVideoID = topicVideoID.replace("https://youtu.be/", "");
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(MainActivity.API_KEY, this);
    }

    /**
     * Hides the YouTube view and builds an ExoPlayer whose adaptive track selection and data
     * source share one bandwidth meter, so the throughput it measures guides quality choices;
     * playback starts once the source is buffered.
     */
    private void setUpPlayerView(){
        findViewById(R.id.youtube_view).setVisibility(View.GONE);
        Uri mp4VideoUri = Uri.parse(topicVideoID);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        simpleExoPlayerView = new PlayerView(this);
        simpleExoPlayerView = (PlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.requestFocus();

        simpleExoPlayerView.setShowBuffering(true);
        simpleExoPlayerView.setPlayer(player);
        // The controller's pause button is kept so onPause can click it when the activity goes to
        // the background.
        exoPause = (ImageView)findViewById(R.id.exo_pause);

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter);
        ExtractorMediaSource.Factory extractorsFactory = new ExtractorMediaSource.Factory(defaultDataSourceFactory);
        MediaSource videoSource = extractorsFactory.createMediaSource(mp4VideoUri);
        // The looping wrapper is built here but used only by the error handler below; the first
        // prepare uses the plain source.
        final LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
        player.prepare(videoSource);
        // Apart from onPlayerError, these callbacks only write state changes to the PlayerDebug
        // log.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v("PlayerDebug", "onTimelineChanged [");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("PlayerDebug", "Listener-onTracksChanged... ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("PlayerDebug", "onLoadingChanged " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("PlayerDebug", playbackState +"  " + "Listener-onPlayerStateChanged..." + playbackState + "|||isDrawingCacheEnabled():"+simpleExoPlayerView.isDrawingCacheEnabled());
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v("PlayerDebug", "onRepeatModeChanged [");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.v("PlayerDebug", "onShuffleModeEnabledChanged [");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // On any playback error the player is stopped, prepared again with the looping
                // source and resumed, so after an error the same video repeats endlessly instead
                // of ending.
                player.stop();
                player.prepare(loopingMediaSource);
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.v("PlayerDebug", "onPositionDiscontinuity [");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("PlayerDebug", "onPlaybackParametersChanged [");
            }

            @Override
            public void onSeekProcessed() {
                Log.v("PlayerDebug", "onSeekProcessed [");
            }
        });

        // Together with prepare above, this starts playback as soon as enough data has buffered.
        player.setPlayWhenReady(true);
        // Routes video renderer events to the logging callbacks this activity implements below.
        player.setVideoDebugListener(this);
    }

    /**
     * The renderer callbacks exist only for debugging; none changes player or UI state.
     */
    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v("PlayerDebug", "onVideoEnabled [");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v("PlayerDebug", "onVideoDecoderInitialized [");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v("PlayerDebug", "onVideoInputFormatChanged [");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("PlayerDebug", "onDroppedFrames [");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Logs the decoded frame size, for example "width: 1280 height: 720" for a 720p stream.
        Log.v("PlayerDebug", "onVideoSizeChanged [ width: " + width +" height: " + height+ "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Log.v("PlayerDebug", "onRenderedFirstFrame [");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.v("PlayerDebug", "onVideoSizeChanged [");
    }
}
