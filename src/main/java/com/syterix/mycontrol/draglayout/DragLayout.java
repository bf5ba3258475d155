/*
 * Stacks an optional header above a list. While the list is scrolled to its top, dragging it
 * resizes the header, so the list area slides between two set offsets. An inner layout wraps the
 * list, receives touches forwarded from the list and tracks the finger in raw screen coordinates.
 * A drag sets the header height to the new offset and the inner layout's height to its bottom
 * minus that offset. A release partway snaps to the nearer end, and listeners hear of each move
 * and of reaching either end.
 */
package com.syterix.mycontrol.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syterix.mylibprintlog.Logger;

public class DragLayout extends LinearLayout {
	private static Logger Log = Logger.getLogger(DragLayout.class);

	public interface onDragToTerminalListener {
		public enum eTerminal { //拖到的终点
			start, //起始位置
			end};//停止移动

		public void onDragToTerminal(View v, eTerminal e);
	}

	public interface onDragMoveListener {
		public void onDragMove(View v, int moveY);
	}

	private View mHeader = null;
	private DragLayoutListView mListView = null;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		mListView = new DragLayoutListView(getContext());
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnDragToTerminalListener(onDragToTerminalListener listener) {
		mListView.mDragToTerminalListener = listener;
	}

	public void setOnDragMoveListener(onDragMoveListener listener) {
		mListView.mDragMoveListener = listener;
	}

	public void setMoveStartTop(int top) {
		mListView.moveStartTop = top;
	}

	public void setMoveEndTop(int top) {
		mListView.moveEndTop = top;
	}

	/**
	 * 设置list的头部控件
	 */
	public void setListHeaderView(View listHeader, LayoutParams layoutParam) {
		// The inner layout holds either the list alone or a list header plus the list, so two
		// children means an earlier header at index 0 is replaced.
		if (mListView.getChildCount() == 2) {
			mListView.removeViewAt(0);
		}
		if (layoutParam == null) {
			mListView.addView(listHeader, 0);
		} else {
			mListView.addView(listHeader, 0, layoutParam);
		}
	}

	public void setHeaderView(View header, LayoutParams layoutParam) {
		// The same rule applies here: a second child means a header already sits at index 0.
		if (getChildCount() == 2) {
			removeViewAt(0);
		}

		if (layoutParam == null) {
			addView(header, 0);
		} else {
			addView(header, 0, layoutParam);
		}

		mHeader = header;
	}

	public View getHeaderView() {
		View rtn = null;
		if (getChildCount() == 2) {
			rtn = getChildAt(0);
		}
		return rtn;
	}

	public ListView getListView() {
		return mListView.mListView;
	}

	private class DragLayoutListView extends LinearLayout {
		private DListView mListView = null;

		/**
		 * moveStartTop is the resting, larger offset and moveEndTop the smaller one the list can
		 * be dragged up to; moves are clamped between them.
		 */
		private int moveStartTop = 0;
		private int moveEndTop = 0;
		private onDragToTerminalListener mDragToTerminalListener = null;
		private onDragMoveListener mDragMoveListener = null;

		public DragLayoutListView(Context context) {
			super(context);

			setOrientation(LinearLayout.VERTICAL);

			mListView = new DListView(getContext());
			addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		private class DListView extends ListView {
			/**
			 * This is true while the first row is visible with its top at or below the list's top
			 * edge, and the drag only acts then.
			 */
			private boolean isTop = true;
			public DListView(Context context) {
				super(context);
				setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (visibleItemCount > 0) {
							if (firstVisibleItem == 0 && view.getChildAt(0).getTop() >= 0) {
								isTop = true;
								Log.info("isTop=" + isTop);
							} else if (isTop) {
								isTop = false;
								Log.info("isTop=" + isTop);
							}
						}
					}
				});
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// The wrapping layout gets the first say on every event.
				boolean rtn = DragLayoutListView.this.onTouchEvent(ev);

				// With the header at its start offset, only the release reaches the list's own
				// handling. Otherwise the list handles any event the drag did not consume.
				if (mHeader != null && mHeader.getTop() == moveStartTop) {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						rtn = super.onTouchEvent(ev);
					}
				} else {
					if (!rtn) {//不可以移动
						rtn = super.onTouchEvent(ev);
					}
				}

				return rtn;
			}
		}

		private int lastY = 0;
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean rtn = false;

			// Ordinary touch handling applies when the list is scrolled away from its top or no
			// header is set.
			if (!mListView.isTop || mHeader == null) {
				rtn = super.onTouchEvent(ev);
				return rtn;
			}

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int)ev.getRawY();
					rtn = true;
					break;

				case MotionEvent.ACTION_UP:
					// A release exactly at an end needs no snap. The halfway point decides: with
					// start 200 and end 0, a release at top 80 is below 100 and snaps up to 0,
					// while 150 snaps back to 200.
					if (getTop() != moveEndTop && getTop() != moveStartTop) {
						rtn = true;
						if (getTop() < (moveEndTop + ((moveStartTop - moveEndTop) / 2))) {//向上移动
							LayoutParams headerParam = (LayoutParams) mHeader.getLayoutParams();
							headerParam.height = moveEndTop;
							mHeader.setLayoutParams(headerParam);

							LayoutParams layoutParam = (LayoutParams) getLayoutParams();
							layoutParam.height = getBottom() - moveEndTop;
							setLayoutParams(layoutParam);

							sendDragToTerminal(moveEndTop);
						} else {//向下移动回到原始位置
							LayoutParams headerParam = (LayoutParams) mHeader.getLayoutParams();
							headerParam.height = moveStartTop;
							mHeader.setLayoutParams(headerParam);

							LayoutParams layoutParam = (LayoutParams) getLayoutParams();
							layoutParam.height = getBottom() - moveStartTop;
							setLayoutParams(layoutParam);

							sendDragToTerminal(moveStartTop);
						}
						mListView.setSelection(0);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// The delta from the previous event uses raw screen coordinates, which do not
					// shift as this layout moves.
					int scrollY = (int)ev.getRawY() - lastY;
					lastY = (int)ev.getRawY();
					Log.info("dy" + scrollY);
					int top = getTop() + scrollY;
					int buttom = getBottom();
					// With end 0 and start 200, a top of 230 becomes 200 and -15 becomes 0.
					if (top < moveEndTop) {
						top = moveEndTop;
					} else if (top > moveStartTop) {
						top = moveStartTop;
					}

					if (getTop() != top) {
						LayoutParams headerParam = (LayoutParams) mHeader.getLayoutParams();
						headerParam.height = top;
						mHeader.setLayoutParams(headerParam);

						LayoutParams layoutParam = (LayoutParams) getLayoutParams();
						layoutParam.height = buttom - top;
						setLayoutParams(layoutParam);

						mListView.setSelection(0);
						if (mDragMoveListener != null) {
							mDragMoveListener.onDragMove(DragLayout.this, scrollY);
						}

						sendDragToTerminal(top);
						rtn = true;
						break;
					} else {
						// At a limit nothing changes, so the event is reported as unhandled and
						// the list may scroll instead.
						rtn = false;
					}
					break;
			}
			return rtn;
		}

		/**
		 * Listeners are notified only when top equals one end exactly, so intermediate positions
		 * send nothing.
		 */
		private void sendDragToTerminal(int top) {
			if (top == moveEndTop) {//停在终点
				if (mDragToTerminalListener != null) {
					mDragToTerminalListener.onDragToTerminal(DragLayout.this, onDragToTerminalListener.eTerminal.end);
				}
			} else if (top == moveStartTop) {//停在起始位置
				if (mDragToTerminalListener != null) {
					mDragToTerminalListener.onDragToTerminal(DragLayout.this, onDragToTerminalListener.eTerminal.start);
				}
			}
		}
	}
}
