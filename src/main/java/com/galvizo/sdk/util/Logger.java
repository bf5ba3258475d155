package com.galvizo.sdk.util;

import android.util.Log;

/** The SDK's log lines, under the tag "GalvizoSdk". */
public class Logger {
	private static final String TAG = "GalvizoSdk";

	public static void log(String message) {
		Log.i(TAG, message);
	}
}
