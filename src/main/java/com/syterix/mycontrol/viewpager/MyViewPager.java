/*
 * ViewPager whose swipe paging can be switched off. While the flag is false, it neither intercepts
 * nor handles touch events, so child views still receive their touches and the pager does not
 * follow the finger.
 */
package com.syterix.mycontrol.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syterix.mylibprintlog.Logger;

/**
 * 可设置可否翻页的viewpager
 */
public class MyViewPager extends ViewPager {
    private static Logger Log = Logger.getLogger(MyViewPager.class);
    private boolean isCanSlidingPageTurning = true; // 标识是否可翻页

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置可否翻页
     */
    public void setIsCanSlidingPageTurning(boolean b) {
        isCanSlidingPageTurning = b;
        Log.info("isCanSlidingPageTurning = " + isCanSlidingPageTurning);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCanSlidingPageTurning) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking a gesture away from its children while
        // paging is off.
        if (isCanSlidingPageTurning) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
}
