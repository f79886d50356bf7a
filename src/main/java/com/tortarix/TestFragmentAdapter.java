/*
 * Pages through banner fragments by building a SelectModelFragment with the page position as its
 * index, with three pages by default. setCount accepts only 1 to 10 and tells the pager to
 * refresh. Pages past index 2 keep the layout's own image and ignore clicks.
 */
package com.tortarix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class TestFragmentAdapter extends FragmentPagerAdapter {

    private int mCount = 3;

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SelectModelFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public void setCount(int count) {
        // Values out of range leave the count unchanged and trigger no refresh; for example,
        // setCount(0) or setCount(11) does nothing.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same title, whatever its position.
        return "sample";
    }

}
