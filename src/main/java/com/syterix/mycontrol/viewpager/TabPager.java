/*
 * Base for a tab page whose constructor builds the root view once through initialize, with
 * subclasses supplying the show, hide and other abstract hooks.
 */
package com.syterix.mycontrol.viewpager;

import android.content.Context;
import android.view.View;

public abstract class TabPager {
	protected Context mContext;
	
	private final View mView;
	
    public TabPager(Context context) {
    	mContext = context;
    	// initialize runs before any subclass field initializer or constructor body, so it can use
    	// mContext but not subclass fields.
    	mView = initialize();
    }

	public View getRootView(){
		return mView;
	}
	
	public abstract View initialize();
	public abstract void showed();
	public abstract void hidden();
	public abstract void destory();
	public abstract void saveParam();
}
