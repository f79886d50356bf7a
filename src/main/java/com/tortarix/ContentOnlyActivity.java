/*
 * Shows one topic's HTML lesson fetched from the server. It lets the reader switch between two
 * language versions, bookmark the topic in a local SQLite table, print it through the system print
 * framework, and download images from it. onCreate binds the views and menu, checks the bookmark
 * table, then calls fetchTopicDetails, whose Volley callback fills topicHtml, topicHtmlHin and
 * topicTitleHin. changeLanguage and the print button read those fields, so both depend on the
 * response having arrived. The isBookmarked flag is shared by the menu handler, the remove dialog
 * and the collapsing-toolbar styling, which all pick bookmark icons from it.
 */
package com.tortarix;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single topic, started with the extras topicId, title, thumbnail_url and courseName,
 * plus a serialized Topics object under "Topics".
 */
public class ContentOnlyActivity extends AppCompatActivity  {


    private Toolbar toolbar;
    private TextView engLang;

    TextView topicTitle;
    TextView courseName;
    /**
     * Title text for the collapsing toolbar; showToolbarTitle wraps it in colour markup as the app
     * bar collapses.
     */
    String toolbarTitle;
    private LinearLayout mProgressBar;
    private WebView topicContent;
    /**
     * Off-screen WebView, never added to the layout, that renders the full print template so the
     * visible content view keeps showing only the bare topic HTML.
     */
    private WebView printContent;
    Drawable upArrow;
    private Topics topic;
    private TortaRixDatabaseHelper db;
    private AlertDialog mDeleteDialog;
    /**
     * Decides which bookmark icon is shown and whether a bookmark tap adds a row or offers
     * removal. It becomes true only in checkforBookmark or addBookmark, and both run only with a
     * non-null topic.
     */
    private boolean isBookmarked;
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    private DatabaseReference databaseTopics;
    private ImageView downloadPdf;
    private int topicId;
    private SharedPreferences sharedpreferences;
    String thumbURL;
    /**
     * Original title kept so changeLanguage can restore it when switching back from the alternate
     * language.
     */
    private String topicTitleName;
    /**
     * Static, so the language flag outlives this activity instance and is shared by every instance
     * in the same process; changeLanguage flips it.
     */
    public static boolean isHindi;

    /**
     * Default-language content from the first topicLangWises entry; it stays null until the detail
     * response arrives, and the print button does nothing while it is null.
     */
    private String topicHtml;
    /**
     * Alternate-language content, with its title on the next line, filled from the second
     * topicLangWises entry, or from the first when only one exists.
     */
    private String topicHtmlHin;
    private String topicTitleHin;

    /**
     * Link template whose YOUTUBEIDHERE token marks where a video id belongs.
     */
    public static String youtubeLink = "https://youtu.be/YOUTUBEIDHERE";

    /**
     * Print page template with placeholder tokens: TOPICTITLEHERE appears twice (head title and
     * banner), YOUTUBEDIVHERE marks the optional video block, and BODYCONTENTHERE is where the
     * topic HTML is spliced in. Its relative image names resolve against the asset base URL used
     * when the page is loaded.
     */
    public static String htmlSample = "<!DOCTYPE html>\n" +
            "<html lang=\"en\">\n" +
            "   <head>\n" +
            "      <meta charset=\"utf-8\">\n" +
            "      <meta name=\"description\" content=\"\">\n" +
            "      <meta name=\"keywords\" content=\"\">\n" +
            "      <title>TOPICTITLEHERE</title>\n" +
            "      <head>\n" +
            "         <title>Your Title Here</title>\n" +
            "         <style type=\"text/css\">\n" +
            "            body {\n" +
            "            font-family:Roboto;\n" +
            "            margin: 0;\n" +
            "            }\n" +
            "            .top {\n" +
            "            position: relative;\n" +
            "            height: 125px;\n" +
            "            overflow: hidden;\n" +
            "            z-index: 2;\n" +
            "            }\n" +
            "            .container, .panel {\n" +
            "            }\n" +
            "            .logo {\n" +
            "            font-family: Roboto;\n" +
            "            text-decoration: none;\n" +
            "            line-height: 1;\n" +
            "            -webkit-font-smoothing: antialiased;\n" +
            "            -moz-osx-font-smoothing: grayscale;\n" +
            "            letter-spacing: 3px;\n" +
            "            color: #012243;\n" +
            "            display: block;\n" +
            "            position: absolute;\n" +
            "            top: 44px;\n" +
            "            margin-left: 10px;\n" +
            "            }\n" +
            "            .right {\n" +
            "            float: right!important;\n" +
            "            }\n" +
            "            .wide {\n" +
            "            letter-spacing: 4px;\n" +
            "            }\n" +
            "            *, *:before, *:after {\n" +
            "            box-sizing: inherit;\n" +
            "            }\n" +
            "            .topnav {\n" +
            "            }\n" +
            "            .card, .card-2 {\n" +
            "            box-shadow: 0 2px 5px 0 rgba(0,0,0,0.16), 0 2px 10px 0 rgba(0,0,0,0.12);\n" +
            "            }\n" +
            "            *, *:before, *:after {\n" +
            "            box-sizing: inherit;\n" +
            "            }\n" +
            "         </style>\n" +
            "   </head>\n" +
            "   <body style=\"position: relative; min-height: 100%; top: 0px;\" cz-shortcut-listen=\"true; font-family: Roboto;\">\n" +
            "      <!-- Header section starts -->  \n" +
            "      <div class=\"container top\">\n" +
            "         <a style=\"font-family:Roboto; font-size:32px; font-weight:bold;\" class=\"logo\"  href=\"\">StudyPortal</a>\n" +
            "         <div class=\"right wide\" style=\"font-family:Roboto; font-size:18px; font-weight:bold;\"><a href=\"\"><img style=\"margin-right: 10px;\" src=\"ccblue.png\" width=\"150px\" height=\"auto\" alt=\"\" title=\"\" align=\"right\" /></a></div>\n" +
            "      </div>\n" +
            "      <div align=\"center\">\n" +
            "         <div style=\"background-color:#012243;color:#FFF;padding-top:30px;padding-bottom:30px; font-weight:bold;width:auto\"><font size=\"5\">TOPICTITLEHERE</div>\n" +
            "      </div>\n" +
            "      <!-- Header section ends --> \n" +
            "      <!-- Content/Body section starts --> \n" +
            "      <div style=\"margin:10px;background-color:#fff; padding:20px;\">\n" +
            "YOUTUBEDIVHERE" +
            "         <div style=\"margin-top:30px;margin-bottom:30px;\">\n" +
            "\t\t BODYCONTENTHERE\n" +
            "\t\t </div>\n" +
            "      <!-- Content/Body section ends --> \n" +
            "      <!-- Advertisement section starts --> \n" +
            "      <div style=\"background-color:#fff;border:2px solid #012243;page-break-before: always;page-break-after: always;padding:30px;\">\n" +
            "         <div style=\"display: flex; justify-content: center;\"><a href=\"\"><img src=\"ccblue.png\" width=\"180px\" height=\"auto\" alt=\"\" title=\"\"  /></a></div>\n" +
            "         <div style=\"color: #012243; text-align: center;\">\n" +
            "            StudyPortal is a learning platform where you get Free Study Material such as Video Lectures, Courses, Topics, PDF Notes, Previous Year Question Papers, Mock Tests / Quiz, Topper Notes, Study Groups and much more.\n" +
            "         </div>\n" +
            "         </br>\n" +
            "         <div class=\"container top\">\n" +
            "            <div style=\"font-size:18px;background-color:#fff;color:#012243;margin-left:10px;\">SUBSCRIBE to us on Youtube\n" +
            "               <a style=\"margin-left: 0px;margin-top: -20px;\"class=\"logo\" href=\"https://www.youtube.com/channel/CHANNEL_ID?sub_confirmation=1\"><img src=\"y.png\" width=\"180px\" height=\"auto\" alt=\"\" title=\"\" align=\"right\" /></a>\n" +
            "            </div>\n" +
            "            <div>\n" +
            "               <div class=\"right\" style=\"margin-top: -24px;margin-right: 10px;\"\">\n" +
            "                  <div style=\"font-size:18px;background-color:#fff;color:#012243;\">Download our App</div>\n" +
            "                  <a href=\"https://play.google.com/store/apps/details?id=com.tortarix\"><img src=\"a.png\" width=\"180px\" height=\"auto\" alt=\"\" title=\"\" align=\"\" /></a>\n" +
            "               </div>\n" +
            "            </div>\n" +
            "         </div>\n" +
            "         <div style=\"color: #012243; text-align: center; margin-top:30px\"> Best of all. We have created a community where students can interact with each other & share notes, exam strategies and always stay updated for the opportunities to come.</div>\n" +
            "         </br>\n" +
            "         <div style=\"color: #012243; text-align: center; margin-top:30px\"> \n" +
            "            YOU CAN ALSO CONTRIBUTE TO THE COMMUNITY\n" +
            "            BY SUBMITTING ARTICLES HERE: </br><a style=\"color: #012243; text-align: center;\" href=\"https://www.studyportal.example/how-to-submit-posts-articles-get-featured-\n" +
            "on-studyportal/\">https://www.studyportal.example/how-to-submit-posts-articles-get-featured-on-studyporta\n" +
            "l/</a>\n" +
            "         </div>\n" +
            "         </br></br>\n" +
            "      </div>\n" +
            "      <!-- Advertisement section ends --> \n" +
            "   </body>\n" +
            "</html>";

    /**
     * Video block meant for the YOUTUBEDIVHERE slot, with YOUTUBELINKHERE standing for both the
     * href and the link text; it ends with its own closing div tag.
     */
    public static String youtubeDiv = "" +
            "<div style=\"font-family: Roboto;\"><span>Watch this Video for Full Explanation: <a href=\"YOUTUBELINKHERE\">YOUTUBELINKHERE</a></span></div>" +
            "      </div>\n";

    /**
     * Builds the whole screen. The menu must be inflated on the toolbar before any findItem call,
     * and the detail request is sent last so its callback finds every view already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same preferences file that the cookie handler in fetchTopicDetails writes
        // "cookie_id" into.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_content_only);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        db = new TortaRixDatabaseHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        topicTitle = (TextView) findViewById(R.id.topic_title_name);
        courseName = (TextView) findViewById(R.id.title);
        topicContent = (WebView) findViewById(R.id.content_display);
        mProgressBar = (LinearLayout) findViewById(R.id.progress1);
        downloadPdf = (ImageView) findViewById(R.id.download_pdf);
        downloadPdf.setVisibility(View.GONE);

        WebSettings webSettings = topicContent.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultFontSize(15);
        // With the platform default text zoom of 100 this sets 120, enlarging text by a fifth on
        // top of the 15px default font size.
        webSettings.setTextZoom(webSettings.getTextZoom() + 20);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title starts blank; showToolbarTitle writes the topic title once the app bar has
        // collapsed far enough.
        getSupportActionBar().setTitle(" ");

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, and that value is still sent to the detail
        // endpoint at the end of onCreate.
        topicId =  getIntent().getIntExtra("topicId", 0);
        toolbarTitle = intent.getStringExtra("title");
        // Both fields take the same extra; toolbarTitle feeds the collapsing title, while
        // topicTitleName is what changeLanguage restores.
        topicTitleName = intent.getStringExtra("title");
        thumbURL = intent.getStringExtra("thumbnail_url");
        topicTitle.setText(toolbarTitle);
        courseName.setText(intent.getStringExtra("courseName"));
        topic = (Topics) intent.getSerializableExtra("Topics");
        toolbar.setTitle( " ");
        toolbar.inflateMenu(R.menu.main);
        // The share-this-page item stays hidden on the menu inflated here, while the bookmark item
        // is forced visible.
        toolbar.getMenu().findItem(R.id.share_page).setVisible(false);
        toolbar.getMenu().findItem(R.id.bookmark).setVisible(true);

        engLang = (TextView)findViewById(R.id.eng_lang);
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the default and the alternate language version of both
                // the title and the content.
                changeLanguage(false);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Routes toolbar menu taps through the same switch used for options-menu items, so
                // bookmark, share and mail actions behave the same from either path; the click is
                // always reported as consumed.
                onOptionsItemSelected(item);
                return true;
            }
        });
        toolbar.setTitle( " ");
        ((TextView)toolbar.findViewById(R.id.eng_lang)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fefefe")));
        ((TextView)toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#fefefe")));
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon_white));

        toolbar.getMenu().findItem(R.id.bookmark).setVisible(true);
        // isBookmarked still holds its default false here, so the outlined icon is set; the
        // database check near the end of onCreate switches to the filled icon if a row exists.
        if(isBookmarked){
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
        } else {
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_border_black);
        }

        topicContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            }
        });
        // Needed so that a long press on the content view calls onCreateContextMenu, which offers
        // the image download.
        registerForContextMenu(topicContent);


        printContent = new WebView(this);
        WebSettings webPrintSettings = printContent.getSettings();
        webPrintSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webPrintSettings.setDefaultFontSize(15);
        // Same font size and 20-point zoom increase as the visible view, so printed text matches
        // what the reader sees.
        webPrintSettings.setTextZoom(webPrintSettings.getTextZoom() + 20);

        downloadPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to print until the detail response has stored the
                // default-language HTML.
                if (topicHtml == null) {
                    return;
                }
                youtubeLink.replace("YOUTUBEIDHERE", "NA");
                // The video slot is emptied, so printed pages carry no video block.
                String htmlString = htmlSample.replace("YOUTUBEDIVHERE", "");
                youtubeDiv.replace("YOUTUBELINKHERE", "NA");
                // Both TOPICTITLEHERE tokens become "course | topic", for example "Physics |
                // Optics" for course Physics and topic Optics.
                htmlString = htmlString.replaceAll("TOPICTITLEHERE", courseName.getText().toString() + " | " + topicTitle.getText().toString());

                // Splits around the BODYCONTENTHERE token. The start slice stops one character
                // before the token, dropping the space in front of it. The end slice resumes 15
                // characters later, which is exactly the token's length, so the token is removed
                // and topicHtml takes its place.
                String startHtml = htmlString.substring(0, htmlString.indexOf("BODYCONTENTHERE")-1);
                String endHtml = htmlString.substring(htmlString.indexOf("BODYCONTENTHERE")+15, htmlString.length());
                String finalHtml = startHtml + topicHtml + endHtml;

                // The page loads asynchronously, so the print job starts once it has finished.
                printContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        createWebPrintJob(view);
                    }
                });
                // The asset base URL lets the template's relative image names load from the app's
                // assets folder; onPageFinished then hands the rendered view to createWebPrintJob.
                printContent.loadDataWithBaseURL("file:///android_asset/", finalHtml, "text/html", "UTF-8", null);
            }
        });

        // Back arrow tinted with the action bar title colour; showToolbarTitle swaps it in while
        // the app bar is nearly collapsed.
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black);
        upArrow.setColorFilter(getResources().getColor(R.color.actionBarTitle_color), PorterDuff.Mode.SRC_ATOP);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Filled lazily on the first offset callback, because the total scroll range is only
            // known after layout.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is 0 when the app bar is fully expanded and falls to minus the
                // scroll range when it is collapsed, so the sum is the distance still left to
                // collapse. With a range of 400 and an offset of -300 the sum is 100, which is
                // within 150, so the fading title is drawn.
                if (scrollRange + verticalOffset <=  150) {
                    showToolbarTitle(scrollRange + verticalOffset);
                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle(Html.fromHtml(" "));
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
                    ((TextView)toolbar.findViewById(R.id.eng_lang)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fefefe")));
                    ((TextView)toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#fefefe")));
                    toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon_white));
                    toolbar.setBackground(getResources().getDrawable(R.drawable.actionbar_gradient_background));
                    if(isBookmarked){
                        toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
                    } else {
                        toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_border_black);
                    }
                    isShow = false;
                }
            }
        });

        ImageView avatarView = (ImageView)appBarLayout.findViewById(R.id.avatar);
        // Glide loads the intent's thumbnail into the header image and caches both the source and
        // the resized result on disk.
        Glide.with(this).load(thumbURL)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarView);

        // Without a Topics extra there is no id to look up, so the screen starts unbookmarked.
        if (topic != null) {
            isBookmarked = checkforBookmark(topic.getId());
            if (isBookmarked) {
                toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
            }
        } else {
            isBookmarked = false;
        }
        // Sent last so the response handler finds all views bound.
        fetchTopicDetails(topicId);
    }


    /**
     * Flips isHindi and swaps the title and content view between the alternate and default
     * versions. The label is set to the script that the next tap will switch to.
     */
    private void changeLanguage(boolean onStart) {
        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
            topicTitle.setText(topicTitleHin);
            topicContent.loadDataWithBaseURL(null, topicHtmlHin, "text/html", "UTF-8", null);
        } else {
            isHindi = false;
            engLang.setText("अ");
            topicTitle.setText(topicTitleName);
            topicContent.loadDataWithBaseURL(null, topicHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Sends a GET for the topic with the stored session cookie and, on a "success" status, fills
     * the three language fields and shows the default content. A fresh Volley queue is created on
     * each call. On a network or HTTP error the handler only logs, and the progress bar is hidden
     * only on a success response.
     */
    private void fetchTopicDetails(int topicId) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = TortaRixLaunchActivity.APIUrlString + "topic/detail?topic=" + topicId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any other status leaves the fields null and the progress bar showing; the
                    // response is still logged below.
                    if (response.get("status").toString().equals("success")) {
                        JSONObject item = response.getJSONObject("data");
                        mProgressBar.setVisibility(View.GONE);

                        int errorCode = 0;
                        try {
                            // A missing "code" key throws here and leaves errorCode at 0, so only
                            // an explicit 401 inside a success response triggers the logout.
                            errorCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (errorCode == 401) {
                            // Returns before reading the data, so no content is loaded after the
                            // session is dropped.
                            TortaRixLaunchActivity.performStaticLogout(ContentOnlyActivity.this);
                            return;
                        }

                        int id = item.getInt("id");

                        // The first topicLangWises entry feeds the default view and print. The
                        // second supplies the alternate-language content and name; a topic with
                        // only one entry uses that entry for both languages.
                        int hin = item.getJSONArray("topicLangWises").length() > 1 ? 1 : 0;
                        // With two or more entries hin is 1; with exactly one it is 0, so both
                        // languages show the same entry. An empty array makes getJSONObject(0)
                        // throw, and the outer catch logs it, leaving the view empty.
                        topicHtml = item.getJSONArray("topicLangWises").getJSONObject(0).getString("content");
                        topicHtmlHin = item.getJSONArray("topicLangWises").getJSONObject(hin).getString("content");
                        topicTitleHin = item.getJSONArray("topicLangWises").getJSONObject(hin).getString("name");


                        topicContent.loadDataWithBaseURL(null, topicHtml, "text/html", "UTF-8", null);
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
                // Sends the session cookie held in the launch activity's static field;
                // parseNetworkResponse below replaces it whenever the server sets a new one.
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }

            // Stores the session cookie sent by the server
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this before delivering to the response listener, so a refreshed
                // cookie is stored, and persisted under "cookie_id", before onResponse runs.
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
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Copies the topic's fields into a row for the local topics table, keyed by the topic id. The
     * isVideo and isContent values are put only when true and are otherwise left out of the row.
     * Without a topic nothing is inserted and the flag stays unchanged.
     */
    private void addBookmark() {
        ContentValues cv = new ContentValues();
        if (topic == null) {
            return;
        }
        cv.put("_id", topic.getId());
        cv.put("name", topic.gettopicName());
        cv.put("coursename", topic.getcourseName());
        cv.put("thumbnail", topic.getthumbnailUrl());
        cv.put("targetUrl", topic.gettargetURL());
        if(topic.getIsVideo()){
            cv.put("isVideo", 1);
        }
        if(topic.getIsContent()){
            cv.put("isContent", 1);
        }
        cv.put("courseid", topic.getCourseId());
        long id = db.insertTopic(cv); //  insert row into topics table
        // The toast and the state change happen only when insertTopic did not fail (-1).
        if(id != -1) {
            Toast.makeText(this, "Added to the bookmark list", Toast.LENGTH_SHORT).show();
            isBookmarked = true;
        }
    }

    /**
     * Counts rows in topics with this id through a short-lived helper that is closed before
     * returning; the id is bound as a query argument. A nonzero count also switches the toolbar
     * icon to filled, so the toolbar menu must already be inflated.
     */
    private boolean checkforBookmark(int id){
        TortaRixDatabaseHelper helper = new TortaRixDatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM topics WHERE _id = ? ",
                new String[]{String.valueOf(id)});
        int count = cursor.getCount();
        cursor.close();
        helper.close();
        if (count != 0) {
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
            return true;
        }
        return false;
    }

    /**
     * Adds a single "Download Image" item only when the long-pressed element is an image or a
     * linked image; other hits add nothing here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        WebView.HitTestResult result = topicContent.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Menu options for an image.
            menu.setHeaderTitle("");

            menu.add(Menu.NONE, 1, Menu.NONE, "Download Image").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // For image hits, getExtra holds the image URL. Anything URLUtil rejects as
                    // invalid gets the error toast instead of a download.
                    String imageUrl = result.getExtra();
                    if (URLUtil.isValidUrl(imageUrl)) {
                        DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(imageUrl));
                        mRequest.allowScanningByMediaScanner();
                        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // DownloadManager performs the download itself and posts a notification
                        // that stays after completion; the toast appears as soon as the request is
                        // queued.
                        mDownloadManager.enqueue(mRequest);
                        Toast.makeText(ContentOnlyActivity.this, "Image Downloaded Successfully.", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ContentOnlyActivity.this, "Sorry.. Something Went Wrong.", Toast.LENGTH_SHORT).show();
                    }

                    // Returning false lets normal menu handling continue after this listener.
                    return false;
                }
            });

        }

    }

    @Override
    public boolean onSupportNavigateUp(){
        // Closes the screen rather than navigating to a parent activity.
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hands the loaded print WebView to the system print framework, where the user picks a printer
     * or a PDF target. createPrintDocumentAdapter needs API 19, hence the annotation. The job name
     * is the app name plus " Document".
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }


    /**
     * Inflates the main menu into the options menu and shows the filled bookmark icon when the
     * topic is already saved.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.bookmark).setVisible(true);
        if(isBookmarked){
            menu.findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_black);
        }
        return true;
    }

    /**
     * Handles menu ids from both the options menu and the toolbar listener. When the topic is
     * bookmarked, a bookmark tap opens the confirmation dialog and returns at once. Otherwise it
     * inserts the row and shows the filled icon. The other branches build intents for sharing, the
     * about page, email, store rating and app sharing, and then fall through to the superclass
     * return.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.bookmark:
                if (isBookmarked) {
                    showRemoveDialog();
                    return true;
                } else {
                    addBookmark();
                    menuItem.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_black));
                }
                break;
            case R.id.share_page:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                // Sharing needs the topic's name and target URL, so without a Topics extra the tap
                // does nothing.
                if (topic == null) {
                    return super.onOptionsItemSelected(menuItem);
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, topic.gettopicName() + "\n" +
                        topic.gettargetURL() + "\n" +
                        "Shared via LearnBright Learning app. Download now to get Free Lectures, Courses,Current Affairs News, Notes & much more:" + "\nhttps://link.example/app");
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;

            case R.id.about_us:
                Intent intent = new Intent();
                intent.setClass(ContentOnlyActivity.this, SampleWebViewActivity.class);
                // Passes a fixed page id and title for SampleWebViewActivity to display.
                intent.putExtra("id", 15);
                intent.putExtra("title", "About us");
                startActivity(intent);
                break;
            case R.id.contact_us:
                Intent eMailIntent = new Intent(Intent.ACTION_SENDTO);
                eMailIntent.setType("message/rfc822");
                eMailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                eMailIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                // ACTION_SENDTO with a mailto URI targets mail apps; an ActivityNotFoundException
                // from starting the chooser is caught and reported with a toast.
                eMailIntent.setData(Uri.parse("mailto:info@learnbright.example"));
                try {
                    startActivity(Intent.createChooser(eMailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.issue_report:
                Intent issueIntent = new Intent(Intent.ACTION_SENDTO);
                issueIntent.setType("message/rfc822");
                issueIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for LearnBright App");
                issueIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                issueIntent.setData(Uri.parse("mailto:info@learnbright.example"));
                try {
                    startActivity(Intent.createChooser(issueIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate_us:
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Tries the store app's market URI first and falls back to the web store page when
                // no app handles it.
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;
            case R.id.share_app:
                Intent shareAppIntent = new Intent();
                shareAppIntent.setAction(Intent.ACTION_SEND);
                shareAppIntent.setType(MIME_TYPE_TEXT_PLAIN);
                shareAppIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.tortarix&hl=en\n" +
                        "Hey. Download the LearnBright Learning app now to get Free Lectures, Courses,Current Affairs News, Notes & much more.");
                startActivity(Intent.createChooser(shareAppIntent, "Share"));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true without changing anything keeps the menu as created and lets it display.
        return true;
    }

    /**
     * Reuses one AlertDialog across taps but re-attaches its message, buttons and show listener
     * each time. Confirming deletes the row and switches to the outlined icon; cancelling only
     * dismisses the dialog.
     */
    private void showRemoveDialog() {
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlertDialog.Builder(this).create();
        }

        mDeleteDialog.setMessage("Remove this bookmark?");
        mDeleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeTheItem();
                        toolbar.getMenu().findItem(R.id.bookmark).setIcon(getResources().getDrawable(R.drawable.ic_bookmark_border_black));
                    }
                });
        mDeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteDialog.dismiss();
                    }
                });
        mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons and the message view exist only once the dialog is shown, so their
                // colours and the 18sp message size are applied here.
                mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.grey_color));
                TextView diaTextView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                diaTextView.setTextSize(18.0f);
            }
        });
        mDeleteDialog.show();
    }

    private void removeTheItem() {
        // topic is non-null here because this runs only when isBookmarked is true, and both ways
        // of setting that flag require a topic.
        db.deleteTopic(topic.getId());
        isBookmarked = false;
    }

    /**
     * Takes the remaining collapse distance, from 0 to 150, and turns it into an alpha prefix on
     * the colour 012243, so the title appears as the bar collapses. It also switches the back
     * arrow, overflow and bookmark icons to their dark versions and clears the gradient
     * background.
     */
    private void showToolbarTitle(int scrollRange) {
        if (scrollRange <= 60) {
            // At 60 or below the distance is written in hex, so 60 gives "3c" and the title colour
            // "#3c012243".
            String colorCodeHex = "#" + Integer.toHexString(scrollRange);
            String libColorHex = "<font color='"+colorCodeHex + "012243'>"+toolbarTitle+"</font>";
            toolbar.setTitle(Html.fromHtml(libColorHex));
            ((TextView)toolbar.findViewById(R.id.actionbar_title)).setText(Html.fromHtml(libColorHex));
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            toolbar.setBackground(null);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon));
            if(isBookmarked){
                toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_blue);
            } else {
                toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_border_blue);
            }
            ((TextView)toolbar.findViewById(R.id.eng_lang)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#012243")));
            ((TextView)toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor("#012243")));
            return;
        }
        // Between 61 and 150 this yields 99 down to 10, always two digits. For example, a distance
        // of 100 gives 60, the colour "#60012243" and an alpha of 0x60 (96).
        int colorReverse = (160 - scrollRange);
        // the alpha part is the decimal value written as hex digits
        String colorCodeHex = "#" + colorReverse;

        colorCodeHex += "012243";
        toolbar.setTitle(toolbarTitle);

        ((TextView)toolbar.findViewById(R.id.actionbar_title)).setText(toolbarTitle);

        ((TextView)toolbar.findViewById(R.id.actionbar_title)).setTextColor(Color.parseColor(colorCodeHex));
        toolbar.setTitleTextColor(Color.parseColor(colorCodeHex));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setBackground(null);
        ((TextView)toolbar.findViewById(R.id.eng_lang)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorCodeHex)));
        ((TextView)toolbar.findViewById(R.id.eng_lang)).setTextColor(ColorStateList.valueOf(Color.parseColor(colorCodeHex)));
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_icon));
        if(isBookmarked){
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_blue);
        } else {
            toolbar.getMenu().findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_border_blue);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }
}
