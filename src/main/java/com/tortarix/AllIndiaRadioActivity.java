package com.tortarix;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortarix.RssParser.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All India Radio screen: fetches the daily and the regional bulletin feeds, then shows them in
 * the DailyNewsFragment and OtherLanguagesFragment tabs, which read getmDailyList() and
 * getmRegionalList().
 */
public class AllIndiaRadioActivity extends AppCompatActivity {

    private static final String DAILY_FEED_URL = "https://air-daily.example/bulletins.xml";
    private static final String REGIONAL_FEED_URL = "https://air-regional.example/bulletins.xml";

    private List<RssItem> mDailyList = new ArrayList<>();
    private List<RssItem> mRegionalList = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    TabPagerAdapter adapter;
    private FetchBulletinsTask mFetchBulletinsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_india_radio);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("All India Radio");
            getSupportActionBar().setElevation(0);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.radio_progress);

        mFetchBulletinsTask = new FetchBulletinsTask();
        mFetchBulletinsTask.execute(DAILY_FEED_URL, REGIONAL_FEED_URL);
    }

    public List<RssItem> getmDailyList() {
        return mDailyList;
    }

    public List<RssItem> getmRegionalList() {
        return mRegionalList;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission received. Please download now.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied. Unable to download.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFetchBulletinsTask != null)
            mFetchBulletinsTask.cancel(true);
        AllIndiaRadioAdapter.releaseMediaPlayer();
    }

    private void showBulletins(List<RssItem> dailyList, List<RssItem> regionalList) {
        mDailyList = dailyList;
        mRegionalList = regionalList;
        progressBar.setVisibility(View.GONE);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new DailyNewsFragment(), "DAILY NEWS");
        adapter.addFrag(new OtherLanguagesFragment(), "REGIONAL NEWS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Downloads and parses each feed URL in turn. A feed that fails gives an empty list.
     */
    private class FetchBulletinsTask extends AsyncTask<String, Void, List<List<RssItem>>> {

        @Override
        protected List<List<RssItem>> doInBackground(String... urls) {
            List<List<RssItem>> lists = new ArrayList<>();
            for (String urlLink : urls) {
                List<RssItem> items = new ArrayList<>();
                if (isCancelled())
                    return null;
                try {
                    InputStream inputStream = new URL(urlLink).openConnection().getInputStream();
                    items = parseFeed(inputStream);
                } catch (IOException e) {
                    Log.e("AllIndiaRadio", "Error", e);
                } catch (XmlPullParserException e) {
                    Log.e("AllIndiaRadio", "Error", e);
                }
                lists.add(items);
            }
            return lists;
        }

        @Override
        protected void onPostExecute(List<List<RssItem>> lists) {
            if (isCancelled() || lists == null || isFinishing())
                return;
            showBulletins(lists.get(0), lists.get(1));
        }

        private List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException, IOException {
            List<RssItem> items = new ArrayList<>();
            String title = null;
            String link = null;
            String description = null;
            boolean isItem = false;
            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (isCancelled())
                        return items;
                    String name = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            title = null;
                            link = null;
                            description = null;
                        } else if (isItem && name.equalsIgnoreCase("title")) {
                            title = xmlPullParser.nextText().trim();
                        } else if (isItem && name.equalsIgnoreCase("link")) {
                            link = xmlPullParser.nextText().trim();
                        } else if (isItem && name.equalsIgnoreCase("description")) {
                            description = xmlPullParser.nextText().trim();
                        }
                    } else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("item")) {
                        if (title != null && link != null && !link.isEmpty())
                            items.add(new RssItem(title, link, description != null ? description : ""));
                        isItem = false;
                    }
                    eventType = xmlPullParser.next();
                }
            } finally {
                inputStream.close();
            }
            return items;
        }
    }
}
