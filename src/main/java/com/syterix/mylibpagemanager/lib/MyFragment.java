package com.syterix.mylibpagemanager.lib;

import android.app.Fragment;

import com.syterix.mylibprintlog.Logger;

/**
 * A page of the program, drawn by a SingleActivityPageManager into a frame layout of its activity.
 */
public abstract class MyFragment extends Fragment {
	private static Logger Log = Logger.getLogger(MyFragment.class);

	public MyFragment() {
		super();
	}

	/**
	 * Called when the page is shown again after the pages above it were closed (back() or
	 * gotoPage()); when its view was rebuilt, after onCreateView has run again.
	 */
	public void backOpen() {
		Log.info("backOpen " + getClass().getName());
	}
}
