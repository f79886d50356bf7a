/*
 * TabLayout subclass whose three constructors pass straight to TabLayout, so it can be built from
 * code or inflated from XML with or without a style attribute.
 */
package com.tortarix;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class CustomToolbarLayout extends TabLayout {

    /**
     * Field initializers run after the super constructor returns, so getContext() already has the
     * context passed to the constructor.
     */
    private PagerTabStrip mPagerTabStrip = new PagerTabStrip(getContext());
    public CustomToolbarLayout(Context context) {
        super(context);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
