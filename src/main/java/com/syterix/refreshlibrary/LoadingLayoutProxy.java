package com.syterix.refreshlibrary;

/**
 * Sets the labels of a PullToRefreshBase: the "Refresh" labels belong to the header (pull from start),
 * the "GetMore" labels to the footer (pull from end). Each has a pull, a release and a refreshing label.
 */
public class LoadingLayoutProxy {

	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;

	LoadingLayoutProxy(LoadingLayout header, LoadingLayout footer) {
		mHeader = header;
		mFooter = footer;
	}

	public void setRefreshPullLabel(CharSequence label) {
		mHeader.setPullLabel(label);
	}

	public void setRefreshRefreshingLabel(CharSequence label) {
		mHeader.setRefreshingLabel(label);
	}

	public void setRefreshReleaseLabel(CharSequence label) {
		mHeader.setReleaseLabel(label);
	}

	public void setGetMorePullLabel(CharSequence label) {
		mFooter.setPullLabel(label);
	}

	public void setGetMoreRefreshingLabel(CharSequence label) {
		mFooter.setRefreshingLabel(label);
	}

	public void setGetMoreReleaseLabel(CharSequence label) {
		mFooter.setReleaseLabel(label);
	}
}
