/*
 * Adapts a list the caller owns, reading it directly, so changes to it appear after
 * notifyDataSetChanged; a null list counts as empty.
 */
package com.syterix.mylibbase.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list the caller owns; subclasses supply getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public MyBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		// The position is not range-checked; an index outside the list throws from List.get.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the row, not the item.
		return position;
	}
}
