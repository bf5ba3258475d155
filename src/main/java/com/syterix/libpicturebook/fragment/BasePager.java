/*
 * Base for the list pages: the constructor stores the context, then builds the root view through
 * initSucessView before subclass fields are initialized; initData fills it later.
 */
package com.syterix.libpicturebook.fragment;

import android.content.Context;
import android.view.View;

public abstract class BasePager {
	protected Context mContext;
	private final View mView;
	public boolean isLoad = false;

	public BasePager(Context context) {
		mContext = context;
		mView = initSucessView();
	}

	public View getRootView() {
		return mView;
	}

	public abstract View initSucessView();

	public abstract void initData();
}
