/*
 * A FrameLayout that offers each touch event first to its own FloatViewTouchListener, which every
 * constructor creates. The normal FrameLayout handling runs only when that listener does not
 * consume the event.
 */
package com.syterix.mycontrol.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 浮动按钮控件
 */
public class FloatView extends FrameLayout {
	private FloatViewTouchListener _listener = null;

	public FloatView(Context context) {
		super(context);
		_listener = new FloatViewTouchListener(context);
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_listener = new FloatViewTouchListener(context);
	}

	public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_listener = new FloatViewTouchListener(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener gets first claim on the event. super.onTouchEvent runs only when it returns
		// false.
		boolean result = _listener.onTouch(this, event);
		if (!result)
			result = super.onTouchEvent(event);
		return result;
	}

}
