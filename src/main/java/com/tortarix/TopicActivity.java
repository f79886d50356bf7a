/*
 * Puts two topic fragments into a TabPagerAdapter, opens the ViewPager at the tab named by the
 * "tabNo" extra, and lets a TabLayout mirror the pages. A label shows the script that is not
 * current, based on LectureTopicFragment.isHindi. onViewClick forwards load-more clicks to the
 * other-topics fragment that the fragment manager currently holds.
 */
package com.tortarix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tortarix.fragments.LectureTopicFragment;
import com.tortarix.fragments.OtherTopicFragment;

/**
 * Lecture topics screen with two tabs: the backend's topic listing (LectureTopicFragment) and
 * the blog posts (OtherTopicFragment). The "tabNo" extra picks the tab shown first.
 */
public class TopicActivity extends AppCompatActivity {

    private ViewPager viewPager;
    TabPagerAdapter adapter;
    private TabLayout tabLayout;
    private TextView engLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lecture Topics");

        engLang = (TextView) findViewById(R.id.eng_lang);
        // The label shows the script that is not current: "Aa" when isHindi is true, "अ"
        // otherwise.
        if (LectureTopicFragment.isHindi) {
            engLang.setText("Aa");
        } else {
            engLang.setText("अ");
        }

        // The default of 0 opens LECTURE TOPICS; 1 opens OTHER TOPICS.
        int tabNo = getIntent().getIntExtra("tabNo", 0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // Must follow setupViewPager, since the current item is chosen from the adapter's pages.
        viewPager.setCurrentItem(tabNo);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new LectureTopicFragment(), "LECTURE TOPICS");
        adapter.addFrag(new OtherTopicFragment(), "OTHER TOPICS");
        viewPager.setAdapter(adapter);
    }

    /**
     * onClick handler of the "+ Load More" footer in the OTHER TOPICS list.
     */
    public void onViewClick(View view) {
        // Looks up the fragment the FragmentManager currently holds. After recreation,
        // FragmentPagerAdapter reuses the restored fragment rather than the instance created in
        // setupViewPager.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // isAdded skips an instance that is no longer attached; the first match is used, and
            // the loop stops there.
            if (fragment instanceof OtherTopicFragment && fragment.isAdded()) {
                ((OtherTopicFragment) fragment).loadNextPage();
                return;
            }
        }
    }
}
