package com.nordaria.lib.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager subclass; the support ViewPager has only the Context and AttributeSet constructors,
 * and each calls initViews, which is empty here.
 */
public class XViewPager extends ViewPager {
    public XViewPager(Context context) {
        super(context);

        initViews();
    }

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Empty. It runs last in both constructors, after the superclass has been set up.
     */
    private void initViews() {

    }
}
