package com.syterix.mycontrol.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose page turns after a shorter drag: once the finger is lifted with the page moved
 * by at least setMinPageOffset(fraction) of a page width, the pager goes on to the neighbouring page
 * (ViewPager alone needs about half a page or a fling). Its listener type is ViewPager's
 * OnPageChangeListener (CopyViewPager.OnPageChangeListener).
 */
public class CopyViewPager extends ViewPager {

	/** Fraction of a page width a drag must reach to turn the page; 0 or less leaves ViewPager's rule. */
	private float mMinPageOffset = 0;

	public CopyViewPager(Context context) {
		super(context);
	}

	public CopyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinPageOffset(float minPageOffset) {
		mMinPageOffset = minPageOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMinPageOffset > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null) {
			int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
			if (pageWidth > 0) {
				int current = getCurrentItem();
				float offset = (float) getScrollX() / pageWidth - current;
				int target = current;
				if (offset >= mMinPageOffset && current + 1 < getAdapter().getCount()) {
					target = current + 1;
				} else if (offset <= -mMinPageOffset && current > 0) {
					target = current - 1;
				}
				if (target != current) {
					// Ends the drag without ViewPager choosing a page, then turns to the target page.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					setCurrentItem(target, true);
					return true;
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
