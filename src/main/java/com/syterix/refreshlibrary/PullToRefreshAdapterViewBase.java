package com.syterix.refreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * PullToRefreshBase for list-like AdapterViews: the adapter, item clicks and the empty view go to the
 * refreshable view. A pull may start when the list cannot scroll further in its direction.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/**
	 * Shows emptyView over the list while its adapter is empty. The view is moved out of any parent it
	 * has into this control.
	 */
	public final void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null && mEmptyView != emptyView) {
			wrapper.removeView(mEmptyView);
		}
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			if (parent != wrapper) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(emptyView);
				}
				wrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mRefreshableView.setEmptyView(emptyView);
		mEmptyView = emptyView;
	}

	/** Takes the empty view set by setEmptyView out again; the list shows even when empty. */
	public final void removeEmptyView() {
		if (mEmptyView != null) {
			getRefreshableViewWrapper().removeView(mEmptyView);
			mEmptyView = null;
		}
		mRefreshableView.setEmptyView(null);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollList(1);
	}
}
