/*
 * Lays out every adapter item as a child side by side from the left padding, then moves the whole
 * strip with scrollTo. Each touch goes first to the children through normal dispatch, then to a
 * GestureDetector that drags with sub-pixel carry, flings through an OverScroller driven by
 * computeScroll, and turns taps into item clicks. mContentWidth is set in onMeasure and bounds
 * scrolling through getMaxScrollX. A data change drops and recreates all children, then requests a
 * new layout.
 */
package com.syterix.refreshlibrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list laid out left to right, scrolled and flung horizontally. Every adapter item is a child view
 * (the lists shown here are short). A tap on an item goes to the OnItemClickListener; each scroll
 * tells the MyOnScrollChangeListener whether the left or the right end is reached.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** Told after each scroll whether the list is at its left end and/or at its right end. */
	public interface MyOnScrollChangeListener {
		void onScrollChange(boolean isLeftEnd, boolean isRightEnd);
	}

	private ListAdapter mAdapter;
	private MyOnScrollChangeListener mMyOnScrollChangeListener;
	private final OverScroller mScroller;
	private final GestureDetector mGestureDetector;
	/** Width of all items side by side. */
	private int mContentWidth = 0;
	/** Fraction of a pixel left over from the last scroll step. */
	private float mScrollRemainder = 0;

	/**
	 * Both callbacks rebuild every child from scratch; no views are kept between data changes.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling and drops the leftover fraction, so the drag
				// starts from the current position.
				mScroller.forceFinished(true);
				mScrollRemainder = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once a drag begins, ancestors stop intercepting this gesture, so a parent that
				// scrolls vertically cannot take it over.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Truncation would lose slow movement, so the fraction is carried. Example: steps
				// of 0.6 give 0.6 (dx 0), then 1.2 (dx 1, keep 0.2), then 0.8 (dx 0).
				mScrollRemainder += distanceX;
				int dx = (int) mScrollRemainder;
				mScrollRemainder -= dx;
				scrollTo(clampScrollX(getScrollX() + dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward fling moves toward smaller scrollX;
				// the range is [0, getMaxScrollX()], and the invalidate starts the computeScroll
				// loop.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The scroll offset is added because children are laid out in unscrolled
				// coordinates. Child index equals adapter position because rebuildChildren adds
				// one child per item, in order.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setMyOnScrollChangeListener(MyOnScrollChangeListener listener) {
		mMyOnScrollChangeListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so that its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		scrollTo(0, 0);
		rebuildChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge (as far as the list allows). */
	@Override
	public void setSelection(int position) {
		// Positions without a child are ignored. Before the first layout every child's left is
		// still 0, so the scroll stays at 0.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clampScrollX(getChildAt(position).getLeft()), 0);
		}
	}

	private void rebuildChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so the adapter builds a fresh view for each item.
				// Children without layout params get wrap-content width and full height.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout skips a layout request per child; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxChildHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is used exactly; otherwise the child is measured unconstrained, so its
			// natural width adds to mContentWidth.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				// A match-parent child in an exact parent fills the space inside the padding; for
				// example, 200 with 10 and 10 padding gives exactly 180. Other children get at
				// most that height.
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize),
						lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
								? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			mContentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Under a tighter width limit the view is narrower than its content, and the difference
		// becomes scroll range.
		int width = resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Fewer items after a data change: stay within the new content.
		if (getScrollX() != clampScrollX(getScrollX())) {
			scrollTo(clampScrollX(getScrollX()), 0);
		}
	}

	private int getMaxScrollX() {
		// Example: content 900, padding 10 and 10, width 400 gives 520. Content narrower than the
		// view gives 0, so no scrolling.
		return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	private int clampScrollX(int x) {
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}

	@Override
	public void computeScroll() {
		// Runs each frame while a fling is active. Clamping here keeps the scroll in range if the
		// content shrank during the fling.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampScrollX(mScroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mMyOnScrollChangeListener != null) {
			// Both flags are true when all content fits, since the maximum and the scroll are then
			// both 0.
			mMyOnScrollChangeListener.onScrollChange(l <= 0, l >= getMaxScrollX());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, but the gesture detector sees every event either way. The
		// result is true if either of them handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}
}
