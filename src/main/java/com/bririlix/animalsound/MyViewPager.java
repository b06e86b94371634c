/*
 * Both touch overrides check one flag before delegating to ViewPager. While it is false they
 * return false without calling super, so drags are neither intercepted from child views nor
 * handled here.
 */
package com.bririlix.animalsound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be turned off; setCurrentItem keeps working either way.
 */
public class MyViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until it is disabled.
     */
    private boolean touchPagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchPagingEnabled(boolean enabled) {
        touchPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
