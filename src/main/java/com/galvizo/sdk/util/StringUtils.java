package com.galvizo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

/**
 * Small text helpers of the SDK: values for the device-info map, per-host preference keys and
 * the network flag that decides how often the sdkconfig is fetched again.
 */
public class StringUtils {

	/** The value as sent in the device-info map: trimmed, with null as "". */
	public static String normalize(String value) {
		return value == null ? "" : value.trim();
	}

	/** A preference key for a host: lower case, with everything but letters and digits as "_". */
	public static String toKey(String value) {
		return value == null ? "" : value.toLowerCase().replaceAll("[^a-z0-9]", "_");
	}

	/** The host (with its port, if any) of a URL, or null when the URL has none. */
	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null && uri.getPort() > 0) {
			host = host + ":" + uri.getPort();
		}
		return host;
	}

	/**
	 * Network flag of the refresh rule: 1 = an unmetered network (Wi-Fi, refresh after a day),
	 * 0 = a metered one (refresh after three days). False when there is no network.
	 */
	public static boolean hasFlag(Context ctx, int flag) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
			return false;
		}
		return (cm.isActiveNetworkMetered() ? 0 : 1) == flag;
	}
}
