package com.syterix.refreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that is refreshed by pulling it down and asks for more by pulling it up. */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (numColumns, spacing...) apply to the grid itself.
		GridView gv = new GridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}
}
