package com.galvizo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.syterix.mylibbase.DeviceUtils;

import java.io.File;

/**
 * The device facts of an exposure event. A fact the system withholds (no permission, no SIM,
 * no Wi-Fi) is returned as "" (or null), never as an exception.
 */
public class DeviceUtils2 {

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIp(Context ctx) {
		return DeviceUtils.getIPAddress(ctx);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getTerminal() {
		return Build.MODEL;
	}

	/** "1" when the active network is Wi-Fi, else "0". */
	public static String getWifi(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
	}

	/** "width*height" in pixels. */
	public static String getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The application's package name. */
	public static String getAppKey(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getAppName(Context ctx) {
		return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
	}

	public static String getImei(Context ctx) {
		try {
			return telephony(ctx).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context ctx) {
		try {
			return telephony(ctx).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	/** Mobile country code: the first three digits of the network operator. */
	public static String getMcc(Context ctx) {
		String operator = telephony(ctx).getNetworkOperator();
		return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/** Mobile network code: the digits after the country code. */
	public static String getMnc(Context ctx) {
		String operator = telephony(ctx).getNetworkOperator();
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	/** BSSID of the Wi-Fi access point. */
	public static String getApMac(Context ctx) {
		WifiInfo info = wifiInfo(ctx);
		return info == null ? "" : info.getBSSID();
	}

	/** SSID of the Wi-Fi access point, without the quotes Android adds. */
	public static String getApName(Context ctx) {
		WifiInfo info = wifiInfo(ctx);
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	public static String getMac(Context ctx) {
		WifiInfo info = wifiInfo(ctx);
		return info == null ? "" : info.getMacAddress();
	}

	/** MAC address of the wlan0 interface. */
	public static String getAndroidMac() {
		return DeviceUtils.getWLANMACAddress();
	}

	/** True when an su binary is found in the usual places. */
	public static boolean isRoot() {
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiInfo wifiInfo(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}
}
