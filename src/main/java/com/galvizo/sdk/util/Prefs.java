package com.galvizo.sdk.util;

import android.content.Context;

/**
 * The SDK's stored values: one SharedPreferences file per name (the cached sdkconfig, cookies
 * per host, the last update time).
 */
public class Prefs {

	public static String getString(Context ctx, String file, String key) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context ctx, String file, String key, String value) {
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** 0 when the key was never stored. */
	public static long getLong(Context ctx, String file, String key) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
	}

	public static void putLong(Context ctx, String file, String key, long value) {
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
}
