package com.syterix.liblivelecture.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same space on its left, top, right and bottom.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public MyItemDecoration(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(left, top, right, bottom);
	}
}
