/*
 * Reads its extras once in onCreate and opens the page in a WebView whose client keeps followed
 * links inside it and toggles a progress bar. isBookmarked follows the editorial table:
 * checkforBookmark sets it at start, and onCreateOptionsMenu draws the bookmark icon from it. The
 * bookmark item calls addBookmark or removeBookmark and then redraws the icon from the updated
 * flag. Back walks the WebView's history before leaving the screen, and the share item sends the
 * title and URL as plain text.
 */
package com.tortarix;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shows a web page ("url_name", titled "title"). For news articles ("showBookmarkIcon") its menu
 * bookmarks the article in the editorial table or removes it again.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

    private WebView webView;
    private ProgressBar progressBar;
    private TortaRixDatabaseHelper db;
    private String url;
    private String title;
    private String description;
    private String thumbnail;
    private String pubDate;
    private String category;
    /**
     * Taken from the "showBookmarkIcon" extra; false when the extra is absent, which hides the
     * bookmark item.
     */
    private boolean showBookmarkIcon;
    /**
     * True when the current url has a row in the editorial table. It is read when the menu is
     * drawn and flipped by the bookmark item.
     */
    private boolean isBookmarked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("url_name");
        title = intent.getStringExtra("title");
        showBookmarkIcon = intent.getBooleanExtra("showBookmarkIcon", false);
        description = intent.getStringExtra("description");
        thumbnail = intent.getStringExtra("thumbnail");
        pubDate = intent.getStringExtra("pubDate");
        category = intent.getStringExtra("category");

        // The helper must exist before checkforBookmark queries through it below.
        db = new TortaRixDatabaseHelper(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black);
            // A missing title keeps the action bar's default title.
            if (title != null)
                getSupportActionBar().setTitle(title);
        }

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, followed links would open outside the app; this client also
        // drives the progress bar.
        webView.setWebViewClient(new ArticleWebClient());

        // Checked here in onCreate, before the options menu is built, so onCreateOptionsMenu draws
        // the correct icon the first time.
        if (showBookmarkIcon && url != null)
            isBookmarked = checkforBookmark(url);

        // With no url, nothing loads and no page callbacks fire, so the progress bar is hidden
        // here instead.
        if (url != null)
            webView.loadUrl(url);
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, so links followed inside the WebView are undone one
        // at a time.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared main menu; its app-wide items are hidden, leaving only share and
        // bookmark able to show.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.about_us).setVisible(false);
        menu.findItem(R.id.contact_us).setVisible(false);
        menu.findItem(R.id.issue_report).setVisible(false);
        menu.findItem(R.id.rate_us).setVisible(false);
        menu.findItem(R.id.share_app).setVisible(false);
        // Sharing needs a url; the bookmark item also needs the showBookmarkIcon extra.
        menu.findItem(R.id.share_page).setVisible(url != null);
        MenuItem bookmarkItem = menu.findItem(R.id.bookmark);
        bookmarkItem.setVisible(showBookmarkIcon && url != null);
        if (isBookmarked)
            bookmarkItem.setIcon(R.drawable.ic_bookmark_black);
        else
            bookmarkItem.setIcon(R.drawable.ic_bookmark_border_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.bookmark:
                // The flag picks the action, and each action updates it, so the icon set below
                // shows the new state. If the insert fails, the flag stays false and the outline
                // icon remains.
                if (isBookmarked) {
                    removeBookmark();
                } else {
                    addBookmark();
                }
                menuItem.setIcon(isBookmarked ? R.drawable.ic_bookmark_black : R.drawable.ic_bookmark_border_black);
                return true;
            case R.id.share_page:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(MIME_TYPE_TEXT_PLAIN);
                // The title, when present, goes on its own line ahead of the url; without a title,
                // only the url is sent.
                share.putExtra(Intent.EXTRA_TEXT, (title != null ? title + "\n" : "") + url);
                startActivity(Intent.createChooser(share, "Share"));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void addBookmark() {
        ContentValues bookmarkCV = new ContentValues();
        bookmarkCV.put("title", title);
        bookmarkCV.put("description", description);
        bookmarkCV.put("link", url);
        bookmarkCV.put("date", pubDate);
        bookmarkCV.put("thumbnail", thumbnail);
        bookmarkCV.put("category", category);
        // A return of -1 is taken as failure; in that case the flag stays false and no toast is
        // shown.
        long response = db.insertNewsArticle(bookmarkCV);
        if (response != -1) {
            isBookmarked = true;
            Toast.makeText(this, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeBookmark() {
        // Deletes by link, the same key checkforBookmark looks up.
        db.deleteNewsArticle(url);
        isBookmarked = false;
        Toast.makeText(this, "Removed from bookmark list", Toast.LENGTH_SHORT).show();
    }

    private boolean checkforBookmark(String link) {
        // Selects editorial rows whose link equals the page url. The ? placeholder passes the link
        // as a bound parameter, not as SQL text.
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM editorial WHERE link = ? ", new String[]{link});
        // Any matching row counts as bookmarked, even when there is more than one.
        boolean found = cursor.getCount() != 0;
        cursor.close();
        return found;
    }

    private class ArticleWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url parameter shadows the field, so the field keeps the first page opened, which
            // share and bookmark use. Returning true tells the WebView the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load, including links followed inside the WebView, shows the bar at
            // start; onPageFinished hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
