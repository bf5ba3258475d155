/*
 * Wraps a MathView in a horizontal scroller inside a vertical one, so a grid larger than this
 * frame can scroll both ways. Callers reach the grid through the public mathView field.
 */
package com.syterix.libmyhomework.mathview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScrollMathView extends FrameLayout {
	public MathView mathView;
	ScrollView scrollView;

	public ScrollMathView(Context context) {
		super(context);
		init();
	}

	public ScrollMathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollMathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		scrollView = new ScrollView(getContext());
		addView(scrollView);
		HorizontalScrollView hscroll=new HorizontalScrollView(getContext());
		scrollView.addView(hscroll);
		mathView = new MathView(getContext());
		hscroll.addView(mathView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures the scroll view again with this frame's own specs after the default pass.
		scrollView.measure(widthMeasureSpec, heightMeasureSpec);
		
	}
}
