/*
 * Gathers device, network, SIM and app identifiers from DeviceUtils2 into a map keyed by short
 * field names, passing most values through StringUtils.normalize. The map goes back to the caller.
 * When every lookup completes, the map is also published in the static cachedInfo, so other code
 * can read the last full snapshot without collecting again.
 */
package com.galvizo.sdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备信息
 *
 */
public class DeviceInfo {
	
	/**
	 * Holds the map from the last collect call that finished without throwing. It stays null until
	 * then, and each success replaces it rather than merging into it.
	 */
	public static Map<String, String> cachedInfo;
	
	public static Map<String, String> collect(Context ctx) {
		Map<String, String> dataMap = new HashMap<String, String>();
		try {
			String androidid = DeviceUtils2.getAndroidId(ctx);
			dataMap.put("androidid", StringUtils.normalize(androidid));
			dataMap.put("androidid_raw", StringUtils.normalize(androidid));
			dataMap.put("ip", StringUtils.normalize(DeviceUtils2.getIp(ctx)));
			dataMap.put("osv", StringUtils.normalize(DeviceUtils2.getOsVersion()));
			dataMap.put("os", "0"); //0-安卓
			dataMap.put("term", StringUtils.normalize(DeviceUtils2.getTerminal()));
			dataMap.put("wifi", StringUtils.normalize(DeviceUtils2.getWifi(ctx)));
			dataMap.put("scwh", StringUtils.normalize(DeviceUtils2.getScreenSize(ctx)));
			dataMap.put("akey", StringUtils.normalize(DeviceUtils2.getAppKey(ctx)));
			dataMap.put("aname", DeviceUtils2.getAppName(ctx));
			dataMap.put("sdkv", "2.1.4");
			String imei = DeviceUtils2.getImei(ctx);
			dataMap.put("imei", StringUtils.normalize(imei));
			dataMap.put("imei_raw", StringUtils.normalize(imei));
			dataMap.put("apmac", StringUtils.normalize(DeviceUtils2.getApMac(ctx)));
			dataMap.put("apname", StringUtils.normalize(DeviceUtils2.getApName(ctx)));
			dataMap.put("mcc", StringUtils.normalize(DeviceUtils2.getMcc(ctx)));
			dataMap.put("mnc", StringUtils.normalize(DeviceUtils2.getMnc(ctx)));
			dataMap.put("imsi", StringUtils.normalize(DeviceUtils2.getImsi(ctx)));
			// The boolean is turned into the text "true" or "false" before it is normalized.
			dataMap.put("isroot", StringUtils.normalize(DeviceUtils2.isRoot()+""));
			String wifiMac = DeviceUtils2.getMac(ctx);
			dataMap.put("mac", StringUtils.normalize(wifiMac));
			dataMap.put("mac_raw", StringUtils.normalize(wifiMac));
			dataMap.put("android_mac", StringUtils.normalize(DeviceUtils2.getAndroidMac()));
			// Reached only if no lookup threw. A failure partway through leaves this cache as it
			// was, while the partly filled map is still returned below.
			cachedInfo = dataMap;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return dataMap;
	}
}
