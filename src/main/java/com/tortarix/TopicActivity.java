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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.fragments.LectureTopicFragment;
import com.tortarix.fragments.OtherTopicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lecture topics screen with two tabs: the backend's topic listing (LectureTopicFragment) and
 * the blog posts (OtherTopicFragment). The "tabNo" extra picks the tab shown first.
 */
public class TopicActivity extends AppCompatActivity {

    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private TextView engLang;
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lecture Topics");

        engLang = (TextView) findViewById(R.id.eng_lang);
        if (LectureTopicFragment.isHindi) {
            engLang.setText("Aa");
        } else {
            engLang.setText("अ");
        }

        int tabNo = getIntent().getIntExtra("tabNo", 0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setCurrentItem(tabNo);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.share_page).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about_us:
                Intent intent = new Intent();
                intent.setClass(TopicActivity.this, SampleWebViewActivity.class);
                intent.putExtra("id", 15);
                intent.putExtra("title", "About us");
                startActivity(intent);
                break;

            case R.id.contact_us:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                emailIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                emailIntent.setData(Uri.parse("mailto:info@studyportal.example"));
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(TopicActivity.this, "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.issue_report:
                Intent issueIntent = new Intent(Intent.ACTION_SENDTO);
                issueIntent.setType("message/rfc822");
                issueIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback for StudyPortal App");
                issueIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                issueIntent.setData(Uri.parse("mailto:info@studyportal.example"));
                try {
                    startActivity(Intent.createChooser(issueIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(TopicActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rate_us:
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortarix"));
                startActivity(rateIntent);
                break;

            case R.id.share_app:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE_TEXT_PLAIN);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\n" +
                        "Hey, Download the StudyPortal app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new LectureTopicFragment(), "LECTURE TOPICS");
        adapter.addFrag(new OtherTopicFragment(), "OTHER TOPICS");
        viewPager.setAdapter(adapter);
    }

    /**
     * onClick handler of the "+ Load More" footer in the OTHER TOPICS list.
     */
    public void onViewClick(View view) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OtherTopicFragment && fragment.isAdded()) {
                ((OtherTopicFragment) fragment).loadNextPage();
                return;
            }
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
}
