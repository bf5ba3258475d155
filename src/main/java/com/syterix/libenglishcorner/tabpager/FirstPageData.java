/*
 * Holds one entry for a mixed list: an int from the VIEW_TYPE_ constants picks the row kind, and
 * an untyped data object carries its content, which callers cast themselves; only the data can be
 * replaced after construction.
 */
package com.syterix.libenglishcorner.tabpager;

public class FirstPageData {
	public final static int VIEW_TYPE_ADPLAYER = 0;
	public final static int VIEW_TYPE_SPACE = 1;
	public final static int VIEW_TYPE_TITLE = 2;
	public final static int VIEW_TYPE_MY_LIVE_COURSE = 3;
	public final static int VIEW_TYPE_ALL_LIVE_COURSE = 4;
	public final static int VIEW_TYPE_ROW_TWO_LIVE_COURSE = 5;
	public final static int VIEW_TYPE_MY_COURSE_HOUR_BOOKINGS = 6;
	public final static int VIEW_TYPE_MY_LIAN_XI_KE = 7;
	public final static int VIEW_TYPE_MY_RESERVATION = 8;

	private int viewType = -1;
	private Object data = null;

	public FirstPageData(int viewType, Object data) {
		this.viewType = viewType;
		this.data = data;
	}

	public int getViewType() {
		return viewType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
