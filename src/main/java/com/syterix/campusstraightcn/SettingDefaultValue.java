package com.syterix.campusstraightcn;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

/**
 * The app's server settings, held in static fields shared by the whole process. Each field starts
 * at its built-in default; getSettingValue overwrites it from the "default_data" store (deployment
 * defaults) and then, for the values the user edits on the settings pages (server address, domain,
 * network), from the "user_data" store. Each SP_ constant is the key a value is stored under.
 */
public class SettingDefaultValue {
	/**
	 * Main server (Aqua CDMI host, "host:port"). It is also the update server and, unless set on
	 * their own, the log-upload and ad servers.
	 */
	public static String aquaAddress = "aqua.example.com";
	public static final String SP_aquaAddress = "com.syterix.campusstraightcn.SettingDefaultValue.aquaAddress";
	/**
	 * The user's company domain, "/cdmi_domains/" followed by the reversed domain name.
	 */
	public static String domainUri = "/cdmi_domains/default/";
	public static final String SP_domainUri = "com.syterix.campusstraightcn.SettingDefaultValue.domainUri";
	/**
	 * "internet" or "intranet".
	 */
	public static String network = "internet";
	public static final String SP_network = "com.syterix.campusstraightcn.SettingDefaultValue.network";
	/**
	 * Domain of the live-class (tif) objects.
	 */
	public static String tifDomainUri = "/cdmi_domains/default/tif/";
	public static final String SP_tifDomainUri = "com.syterix.campusstraightcn.SettingDefaultValue.tifDomainUri";
	/**
	 * WeChat (wedo) server; null means the PaaS server answers the wedo requests.
	 */
	public static String wedoAddress = null;
	public static final String SP_wedoAddress = "com.syterix.campusstraightcn.SettingDefaultValue.wedoAddress";
	public static String appKey = "campusstraightcn";
	public static final String SP_appKey = "com.syterix.campusstraightcn.SettingDefaultValue.appKey";
	public static String appSecret = "CHANGE_ME_APP_SECRET";
	public static final String SP_appSecret = "com.syterix.campusstraightcn.SettingDefaultValue.appSecret";
	public static String deviceModel = "android_phone";
	public static final String SP_deviceModel = "com.syterix.campusstraightcn.SettingDefaultValue.deviceModel";
	/**
	 * Server the log files are uploaded to. Null until getSettingValue, which falls back to
	 * aquaAddress.
	 */
	public static String LogUploadAquaIPAddress = null;
	public static final String SP_LogUploadAquaIPAddress = "com.syterix.campusstraightcn.SettingDefaultValue.LogUploadAquaIPAddress";
	/**
	 * Ad decision (AquaPaaS) and ad item servers handed to AdStrategy. Null until getSettingValue,
	 * which falls back to aquaAddress.
	 */
	public static String adAquaPassAddress = null;
	public static final String SP_adAquaPassAddress = "com.syterix.campusstraightcn.SettingDefaultValue.adAquaPassAddress";
	public static String adItemAddress = null;
	public static final String SP_adItemAddress = "com.syterix.campusstraightcn.SettingDefaultValue.adItemAddress";
	public static String adAreaId = null;
	public static final String SP_adAreaId = "com.syterix.campusstraightcn.SettingDefaultValue.adAreaId";
	/**
	 * Update id of the app on the update server (the one MainActivity derives for this package).
	 */
	public static String appName = "CampusDirect_Changning";
	public static boolean isNeedListenMessage = true;
	public static final String SP_isNeedListenMessage = "com.syterix.campusstraightcn.SettingDefaultValue.isNeedListenMessage";
	public static boolean WTMode = false;
	public static final String SP_WTMode = "com.syterix.campusstraightcn.SettingDefaultValue.WTMode";
	/**
	 * Placeholders are expanded by aqua first, then by the user; a null argument skips its step.
	 */
	public static String ConfigFilePath = "${userRoot}/${userOrganization}/businessconfig/";

	public static void setAquaAddress(String _aquaAddress) {
		aquaAddress = _aquaAddress;
	}

	public static void setDomainUri(String _domainUri) {
		domainUri = _domainUri;
	}

	public static void setNetwork(String _network) {
		network = _network;
	}

	/**
	 * The app's name as the user sees it (the title of the update dialog).
	 */
	public static String getAppName(Context context) {
		return context.getResources().getString(R.string.campus_straight_app_name);
	}

	public static String getConfigFilePath(aqua _aqua, AppUser appUser) {
		String ret = ConfigFilePath;
		if (_aqua != null) {
			ret = _aqua.formatPath(ret);
		}
		if (appUser != null) {
			ret = appUser.formatPath(ret);
		}
		return ret;
	}

	/**
	 * Loads the saved values. A null context changes nothing.
	 */
	public static void getSettingValue(Context context) {
		if (context != null) {
			MySysData defaultData = new MySysData(context, "default_data");
			aquaAddress = defaultData.getString(SP_aquaAddress, aquaAddress);
			domainUri = defaultData.getString(SP_domainUri, domainUri);
			network = defaultData.getString(SP_network, network);
			tifDomainUri = defaultData.getString(SP_tifDomainUri, tifDomainUri);
			wedoAddress = defaultData.getString(SP_wedoAddress, wedoAddress);
			appKey = defaultData.getString(SP_appKey, appKey);
			appSecret = defaultData.getString(SP_appSecret, appSecret);
			deviceModel = defaultData.getString(SP_deviceModel, deviceModel);
			adAreaId = defaultData.getString(SP_adAreaId, adAreaId);
			isNeedListenMessage = defaultData.getBoolean(SP_isNeedListenMessage, isNeedListenMessage);
			WTMode = defaultData.getBoolean(SP_WTMode, WTMode);
			// The settings pages store what the user chose in "user_data"; it wins over the defaults.
			MySysData userData = new MySysData(context, "user_data");
			aquaAddress = userData.getString(SP_aquaAddress, aquaAddress);
			domainUri = userData.getString(SP_domainUri, domainUri);
			network = userData.getString(SP_network, network);
			// Read after the main address is final, so that they follow it unless set on their own.
			LogUploadAquaIPAddress = defaultData.getString(SP_LogUploadAquaIPAddress, aquaAddress);
			adAquaPassAddress = defaultData.getString(SP_adAquaPassAddress, aquaAddress);
			adItemAddress = defaultData.getString(SP_adItemAddress, aquaAddress);
		}
	}
}
