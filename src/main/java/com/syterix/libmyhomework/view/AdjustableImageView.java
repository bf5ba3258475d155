/*
 * An ImageView that, with adjustViewBounds on and exactly one dimension fixed, derives the other
 * from the drawable's intrinsic aspect ratio. Inside a scrolling ancestor, the derived size is not
 * clipped to the spec.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {
	public AdjustableImageView(Context context) {
		super(context);
	}

	public AdjustableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Mirrors the flag passed to setAdjustViewBounds so onMeasure can read it.
	 */
	boolean mAdjustViewBounds;

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		mAdjustViewBounds = adjustViewBounds;
		super.setAdjustViewBounds(adjustViewBounds);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (mAdjustViewBounds) {
			int widthByBounds = drawable.getIntrinsicWidth();
			int heightByBounds = drawable.getIntrinsicHeight();

			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

			if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
				// 指定高，宽自适应
				int iw = widthByBounds * heightSize / heightByBounds;

				// A scrolling parent can hold a child larger than the given size, so the derived
				// width is used as is. Otherwise it is capped at widthSize.
				if (isInScrollingContainer_2()) {
					setMeasuredDimension(iw, heightSize);
				} else {
					setMeasuredDimension(Math.min(iw, widthSize) , Math.min(heightSize, heightSize));
				}
			} else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
				// 指定宽，高自适应
				int ih = heightByBounds * widthSize / widthByBounds;
				if (isInScrollingContainer_2()) {
					setMeasuredDimension(widthSize, ih);
				} else {
					setMeasuredDimension(Math.min(widthSize, widthSize) , Math.min(ih, heightSize));
				}
			} else {// 全部允许自适应或者都是固定大小
				// Both dimensions fixed, or neither, falls back to ImageView's own measuring.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean isInScrollingContainer_2() {
		// Any ViewGroup ancestor that delays children's pressed state, as scrolling containers do,
		// counts. The walk stops at the first parent that is not a ViewGroup.
		for (ViewParent p = getParent(); p != null && p instanceof ViewGroup; p = p.getParent()) {
			if (((ViewGroup) p).shouldDelayChildPressedState()) {
				return true;
			}
		}
		return false;
	}
}
