package com.tortarix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Home tab: the banner slider.
 */
public class HomeFragment extends Fragment {

    /** Sign-in type shared with the home screen's lists: -1 signed out, 0 Google, 1 Facebook, 2 direct. */
    public static int loginType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager bannerPager = (ViewPager) view.findViewById(R.id.banner_pager);
        bannerPager.setAdapter(new TestFragmentAdapter(getChildFragmentManager()));
        return view;
    }
}
