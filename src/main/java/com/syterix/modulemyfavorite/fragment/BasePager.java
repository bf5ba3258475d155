/*
 * Base for pages that build their root view and start loading data while being constructed. The
 * constructor calls initSucessView, keeps its result for getRootView, then calls initData.
 */
package com.syterix.modulemyfavorite.fragment;

import android.content.Context;
import android.view.View;

import com.syterix.mydatatif.UnionGlobalData;

public abstract class BasePager {
	public boolean isLoad = false;
	protected Context mContext;
	private final View mView;
	
	UnionGlobalData unionGlobalData = null;

	public BasePager(final Context context, UnionGlobalData unionGlobalData) {
		this.mContext = context;
		this.unionGlobalData = unionGlobalData;
		// Both hooks run here, before any subclass field initialiser or subclass constructor body
		// has run.
		mView = initSucessView();
		initData();
	}
	public abstract View initSucessView();
	public abstract void  initData();
	public View getRootView(){
		return mView;		
	}
}
