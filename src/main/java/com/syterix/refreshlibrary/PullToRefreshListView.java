package com.syterix.refreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/** A ListView that is refreshed by pulling it down and asks for more by pulling it up. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (divider, selector...) apply to the list itself.
		ListView lv = new ListView(context, attrs);
		lv.setId(R.id.listview);
		// The pull-down header's row: it takes list position 0, so the callers' items start at 1.
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
