/*
 * Creates two AllVideoFragment tabs that differ only in the "id" argument and keeps both instances
 * in fields. setupViewPager runs before setupWithViewPager so the tabs take the adapter's titles.
 * onViewClick sends a load-more click to the fragment whose list the footer belongs to.
 */
package com.tortarix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tortarix.fragments.AllVideoFragment;

/**
 * The channel's videos and its playlists in two tabs, each an AllVideoFragment ("id" 1 for the
 * videos, 2 for the playlists); the lists' load-more footers call onViewClick.
 */
public class VideoListActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    TabPagerAdapter adapter;
    private AllVideoFragment videoFragment;
    private AllVideoFragment playlistFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Videos");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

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
        Bundle fragmentData;

        videoFragment = new AllVideoFragment();
        fragmentData = new Bundle();
        // Arguments are set before the fragment is handed to the adapter, so they are already in
        // place when it is attached.
        fragmentData.putInt("id", 1);
        videoFragment.setArguments(fragmentData);
        adapter.addFrag(videoFragment, "VIDEOS");

        playlistFragment = new AllVideoFragment();
        fragmentData = new Bundle();
        fragmentData.putInt("id", 2);
        playlistFragment.setArguments(fragmentData);
        adapter.addFrag(playlistFragment, "PLAYLISTS");

        viewPager.setAdapter(adapter);
    }

    public void onViewClick(View view) {
        // Only the playlist footer's layout id goes to playlistFragment; a click from any other
        // view loads more videos. Both calls use the instances created in setupViewPager.
        if (view.getId() == R.id.playlist_load_more_layout)
            playlistFragment.loadMorePlaylist();
        else
            videoFragment.loadMoreVideos();
    }
}
