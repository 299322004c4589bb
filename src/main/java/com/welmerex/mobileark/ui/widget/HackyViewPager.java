/*
 * A plain ViewPager subclass with the two standard constructors, so it can be built from code or
 * from a layout.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The picture viewer's pager. */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
