/*
 * Stand-in for the Galvizo ad-exposure monitoring SDK (com.galvizo.sdk.api.GalvizoSdk), a
 * third-party library that is not served by any registry. The real SDK loads its sdkconfig from
 * the given address and sends an exposure ping for each monitor code. This stand-in only records
 * what it is told (the config address and the monitor codes) and sends nothing.
 */
package com.galvizo.sdk.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GalvizoSdk {
	private static final String TAG = "GalvizoSdk";
	private static String configUrl = null;
	private static final List<String> exposed = new ArrayList<String>();

	public static synchronized void init(Context context, String sdkconfigUrl) {
		configUrl = sdkconfigUrl;
		Log.i(TAG, "init " + sdkconfigUrl);
	}

	public static synchronized void onExpose(String monitorCode) {
		if (configUrl != null && exposed.size() < ApiSettings.capacity) {
			exposed.add(monitorCode);
		}
		Log.i(TAG, "onExpose " + monitorCode);
	}

	public static synchronized void terminateSDK() {
		exposed.clear();
		configUrl = null;
		Log.i(TAG, "terminateSDK");
	}
}
