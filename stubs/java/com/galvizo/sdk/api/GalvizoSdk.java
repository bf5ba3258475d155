/*
 * Stand-in for the Galvizo ad-exposure monitoring SDK (com.galvizo.sdk.api.GalvizoSdk), a
 * third-party library that no registry serves. The real SDK loads its sdkconfig from the given
 * address and sends an exposure ping for each monitor code. This stand-in only logs what it is
 * told (the config address and each monitor code) and sends nothing.
 */
package com.galvizo.sdk.api;

import android.content.Context;
import android.util.Log;

public class GalvizoSdk {
	private static final String TAG = "GalvizoSdk";
	private static String configUrl = null;
	private static int exposeCount = 0;

	public static synchronized void init(Context context, String sdkconfigUrl) {
		configUrl = sdkconfigUrl;
		Log.i(TAG, "init " + sdkconfigUrl);
	}

	public static synchronized void onExpose(String monitorCode) {
		exposeCount++;
		Log.i(TAG, "onExpose #" + exposeCount + " (config " + configUrl + "): " + monitorCode);
	}

	public static synchronized void terminateSDK() {
		Log.i(TAG, "terminateSDK after " + exposeCount + " exposures");
		configUrl = null;
		exposeCount = 0;
	}
}
