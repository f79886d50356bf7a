/*
 * Shows a tabbed screen whose six pages are each a RajyaSabhaVideoFragment given a YouTube Data
 * API playlist URL and a one-based page number. onCreate builds the adapter through
 * setupViewPager, selects the start page from the "fragmentNo" intent extra and links the tabs to
 * the pager. The options menu opens an about page, mail choosers, the store listing or a share
 * sheet. onViewClick forwards layout clicks to whichever fragment the pager currently shows, using
 * the adapter field set up in onCreate.
 */
package com.tortarix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.tortarix.fragments.RajyaSabhaVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class RajyaSabhaVideoActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Assigned in setupViewPager and read again by onViewClick, so it must be set before any click
     * reaches that method.
     */
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rajya_sabha_video);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is passed as HTML so the font tag can set the text color.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#012243'>Rajya Sabha TV</font>"));

        // A zero-based pager position; with no extra the first tab is shown.
        int fragNo= getIntent().getIntExtra("fragmentNo",0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter has to be attached before setCurrentItem, since the pager has no pages to
        // select until then.
        setupViewPager(viewPager);

        viewPager.setCurrentItem(fragNo);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Linked after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and returns to whatever activity is below it in the stack.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem sharingPage = menu.findItem(R.id.share_page);
        // The share_page item is hidden on this screen.
        sharingPage.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()){
            case R.id.about_us:
                intent = new Intent();
                intent.setClass(RajyaSabhaVideoActivity.this, SampleWebViewActivity.class);
                // Tells SampleWebViewActivity which page to load and what title to show.
                intent.putExtra("id", 15);
                intent.putExtra("title", "About us");
                startActivity(intent);
                break;

            case R.id.contact_us:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                // The body carries the info string kept by TortaRixLaunchActivity.
                emailIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);

                emailIntent.setData(Uri.parse("mailto:info@lumora.example"));

                try {
                    // The chooser lets the user pick a mail app; if none can handle it, the catch
                    // shows a toast instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(RajyaSabhaVideoActivity.this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.issue_report:
                Intent reportIntent = new Intent(Intent.ACTION_SENDTO);
                reportIntent.setType("message/rfc822");

                reportIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for Lumora App");
                reportIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);

                reportIntent.setData(Uri.parse("mailto:info@lumora.example"));

                try {
                    startActivity(Intent.createChooser(reportIntent, "Send mail..."));

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(RajyaSabhaVideoActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate_us:
                // The market scheme opens the store app directly; when no app handles it the catch
                // opens the web listing instead.
                String url = "market://details?id=com.tortarix";

                Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;
            case R.id.share_app:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                // The share text starts with the store link followed by a short promotional line.
                String shareBody = "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\n" +
                        "Hey, Download the Lumora Learning app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;
            case R.id.share_page:
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                 shareBody = "https://www.goo.gl/Z8vNkY. Shared via Lumora Learning app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\nhttps://www.goo.gl/Z8vNkY";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;
        }
        // Every case ends here and returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        RajyaSabhaVideoFragment videoFragment;
        Bundle videoFragmentData;

        // Each page gets its own fragment and Bundle; the fragment reads "url_link" for the
        // playlist request, which asks for 10 items per request, and "fragmentNo" for its page
        // number.
        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PLVOgwA_DiGzoqQsGjmamTu6f453RWpm_I&key=YOUR_API_KEY");
        videoFragmentData.putInt("fragmentNo",1);
        videoFragment.setArguments(videoFragmentData);
        // The order of addFrag calls fixes tab order and pager position; fragmentNo equals
        // position plus one, so "POLICY WATCH" sits at position 1 with number 2.
        adapter.addFrag(videoFragment, "THE BIG PICTURE");


        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PL5A1EFF827E94624E&key=YOUR_API_KEY");
        videoFragmentData.putInt("fragmentNo",2);
        videoFragment.setArguments(videoFragmentData);

        adapter.addFrag(videoFragment, "POLICY WATCH");

        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putInt("fragmentNo",3);
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PLA35FD0BB4504FE6E&key=YOUR_API_KEY");
        videoFragment.setArguments(videoFragmentData);

        adapter.addFrag(videoFragment, "DESH DESHANTAR");

        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PLVOgwA_DiGzq0uDefnE7KGNq06vtdaD7s&key=YOUR_API_KEY");

        videoFragment.setArguments(videoFragmentData);
        videoFragmentData.putInt("fragmentNo",4);
        adapter.addFrag(videoFragment, "SECURITY SCAN");

        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PLVOgwA_DiGzpWrMV__M9_rHINn7PzABlM&key=YOUR_API_KEY");

        videoFragment.setArguments(videoFragmentData);
        videoFragmentData.putInt("fragmentNo",5);
        adapter.addFrag(videoFragment, "INDIA'S WORLD");

        videoFragment = new RajyaSabhaVideoFragment();
        videoFragmentData = new Bundle();
        videoFragmentData.putString("url_link","https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=PLVOgwA_DiGzqxZGyQtuYSGboLAXx0zpbI&key=YOUR_API_KEY");

        videoFragment.setArguments(videoFragmentData);
        videoFragmentData.putInt("fragmentNo",6);
        adapter.addFrag(videoFragment, "VISHESH");

        viewPager.setAdapter(adapter);
        // With six pages a limit of 5 keeps all of them alive; from position 0, pages 1 to 5 stay
        // created, so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag grows together, so index i of
     * each refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only when the
            // fragment for that position is not already in the manager.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Public, returning void and taking a View: the signature a layout onClick attribute requires.
     * The cast holds because setupViewPager adds only RajyaSabhaVideoFragment pages. instantiateItem
     * gives the page the pager shows, also when it was restored after the activity was recreated.
     * The fragment receives the zero-based index.
     */
    public void onViewClick(View v) {
        ((RajyaSabhaVideoFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).viewClick(viewPager.getCurrentItem());
    }
}
