package com.syterix.mycontrol.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a floating view be dragged with the finger inside its parent. A touch that does not move past
 * the touch slop is a click (performClick).
 */
public class FloatViewTouchListener implements View.OnTouchListener {

	private final int mTouchSlop;
	private float mDownRawX, mDownRawY;
	private float mDownViewX, mDownViewY;
	private boolean mMoved = false;

	public FloatViewTouchListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			mDownViewX = v.getX();
			mDownViewY = v.getY();
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownRawX;
			float dy = event.getRawY() - mDownRawY;
			if (!mMoved && Math.hypot(dx, dy) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				float x = mDownViewX + dx;
				float y = mDownViewY + dy;
				if (v.getParent() instanceof View) {
					// Kept inside the parent.
					View parent = (View) v.getParent();
					x = Math.max(0, Math.min(x, parent.getWidth() - v.getWidth()));
					y = Math.max(0, Math.min(y, parent.getHeight() - v.getHeight()));
				}
				v.setX(x);
				v.setY(y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				v.performClick();
			}
			return true;
		default:
			return mMoved;
		}
	}
}
