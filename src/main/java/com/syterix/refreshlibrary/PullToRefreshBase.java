package com.syterix.refreshlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载更多控件的基类。
 * A vertical LinearLayout holding a header LoadingLayout, the refreshable view (in a FrameLayout) and a
 * footer LoadingLayout. Pulling the refreshable view past its start (top) grows the header, past its
 * end (bottom) grows the footer; released beyond the threshold, the layout stays open in the
 * refreshing state and the listener is told the direction. onRefreshComplete() closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pull distance is the finger travel divided by this. */
	static final float FRICTION = 2.0f;
	/** Pull distance (dp) beyond which a release starts a refresh; also the height held while refreshing. */
	static final int REFRESH_THRESHOLD_DP = 64;

	public enum Mode {
		/** No pulling at all. */
		DISABLED(0x0),
		/** Pull down from the top only (refresh). */
		PULL_FROM_START(0x1),
		/** Pull up from the bottom only (get more). */
		PULL_FROM_END(0x2),
		/** Both directions. */
		BOTH(0x3),
		/** No pulling; a refresh can only be started by code. */
		MANUAL_REFRESH_ONLY(0x4);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		/** Maps the ptrMode attribute value to a Mode; unknown values give PULL_FROM_START. */
		static Mode mapIntToValue(int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.mIntValue) {
					return value;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullToRefresh() {
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Told which way the user pulled: down from the start, or up from the end. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private Mode mMode = Mode.PULL_FROM_START;
	/** Direction of the pull in progress or of the running refresh: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private boolean mIsBeingDragged = false;
	private float mInitialMotionY, mLastMotionY;
	private final int mTouchSlop;
	private final int mRefreshThreshold;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private LoadingLayoutProxy mLoadingLayoutProxy;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshThreshold = Math.round(REFRESH_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
		}
		mScrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, a);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, a);

		Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
		if (background == null) {
			background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
		}
		if (background != null) {
			mRefreshableView.setBackground(background);
		}
		a.recycle();

		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mLoadingLayoutProxy = new LoadingLayoutProxy(mHeaderLayout, mFooterLayout);
		updateUIForMode();
	}

	/** Creates the view that is wrapped and pulled (ListView, GridView, RecyclerView...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The FrameLayout around the refreshable view (empty views go here). */
	FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	/** Sets the labels of the header (refresh) and of the footer (get more). */
	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** When false, the refreshable view cannot be scrolled while a refresh runs. */
	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Ends the running refresh (or a pull in progress): the loading layouts close and their labels reset. */
	public final void onRefreshComplete() {
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		// The current direction follows the mode when it has only one.
		mCurrentMode = (mMode != Mode.BOTH && mMode.permitsPullToRefresh()) ? mMode : Mode.PULL_FROM_START;
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			return isReadyForPullStart() || isReadyForPullEnd();
		default:
			return false;
		}
	}

	void setState(State state) {
		mState = state;
		LoadingLayout layout = currentLoadingLayout();
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			layout.setPullHeight(mRefreshThreshold);
			if (mOnRefreshListener2 != null) {
				if (mCurrentMode == Mode.PULL_FROM_END) {
					mOnRefreshListener2.onPullUpToRefresh(this);
				} else {
					mOnRefreshListener2.onPullDownToRefresh(this);
				}
			}
			break;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing()) {
				// Moves are eaten while refreshing unless scrolling is allowed; no new pull starts.
				return !mScrollingWhileRefreshingEnabled;
			}
			startDragIfPulled(event);
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		if (isRefreshing() && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// Reached when no child took the touch (e.g. an empty view is shown).
				startDragIfPulled(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
				} else if (!isRefreshing()) {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Starts a pull once the finger has moved past the touch slop towards an edge the mode allows. */
	private void startDragIfPulled(MotionEvent event) {
		final float y = event.getY();
		final float diff = y - mLastMotionY;
		if (Math.abs(diff) > mTouchSlop) {
			if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	/** Opens the current loading layout by the pull distance and switches its label at the threshold. */
	private void pullEvent() {
		float travel = mCurrentMode == Mode.PULL_FROM_END ? mInitialMotionY - mLastMotionY : mLastMotionY - mInitialMotionY;
		int distance = Math.max(0, Math.round(travel / FRICTION));
		if (isRefreshing()) {
			return;
		}
		currentLoadingLayout().setPullHeight(distance);
		if (distance >= mRefreshThreshold) {
			if (mState != State.RELEASE_TO_REFRESH) {
				setState(State.RELEASE_TO_REFRESH);
			}
		} else if (mState != State.PULL_TO_REFRESH) {
			setState(State.PULL_TO_REFRESH);
		}
	}
}
