/*
 * Builds the current affairs screen by putting six news fragments into a TabPagerAdapter in a
 * fixed order and showing them in a ViewPager. The TabLayout takes its tab labels from the
 * adapter's page titles. setupViewPager runs before setupWithViewPager so the tabs are built from
 * an adapter that is already set.
 */
package com.tortarix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.tortarix.fragments.FiveFragment;
import com.tortarix.fragments.FourFragment;
import com.tortarix.fragments.OneFragment;
import com.tortarix.fragments.SixFragment;
import com.tortarix.fragments.ThreeFragment;
import com.tortarix.fragments.TwoFragment;

/**
 * Current affairs news screen: one tab per group of newspaper feeds (OneFragment to SixFragment).
 */
public class RssFeedActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_feed);

        // Action bar setup is skipped when the theme provides none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Current Affairs");
            // Zero elevation removes the action bar's shadow.
            getSupportActionBar().setElevation(0);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from getPageTitle, in the order of the addFrag calls.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of the addFrag calls is the tab order: position 0 is EDITORIALS and position 5
        // is PIB.
        adapter.addFrag(new OneFragment(), "EDITORIALS");
        adapter.addFrag(new TwoFragment(), "THE HINDU");
        adapter.addFrag(new ThreeFragment(), "INDIAN EXPRESS");
        adapter.addFrag(new FourFragment(), "DOWN TO EARTH");
        adapter.addFrag(new FiveFragment(), "FRONTLINE");
        adapter.addFrag(new SixFragment(), "PIB");
        viewPager.setAdapter(adapter);
        // The six tabs keep their views while the screen is shown, as each fills its list once, from onCreate.
        viewPager.setOffscreenPageLimit(5);
    }
}
