/*
 * A ViewPager whose swipe paging can be turned off: while the flag is false both touch callbacks
 * return false without calling the ViewPager code, so drags neither turn pages nor get consumed
 * here.
 */
package com.syterix.libtiftvformobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syterix.mylibprintlog.Logger;

public class MyViewPager extends ViewPager {

	private static Logger Log = Logger.getLogger(MyViewPager.class);
	private boolean isCanSlidingPageTurning = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the flag read on every touch event; it starts true, so paging works until this is
	 * called with false.
	 */
	public void isCanSlidingPageTurning(boolean _isCanSlidingPageTurning){
		isCanSlidingPageTurning = _isCanSlidingPageTurning;
		Log.info("isCanSlidingPageTurning = " + isCanSlidingPageTurning);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(isCanSlidingPageTurning){
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(isCanSlidingPageTurning){
			ret = super.onTouchEvent(ev);
		}
		return ret;
	}
}
