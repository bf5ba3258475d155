package com.syterix.libtiftvformobile;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibxhr.xhr;

/**
 * The meeting client's settings, held in static fields shared by the whole process. Each field
 * starts at its built-in default; getSettingValue overwrites the stored ones from the
 * "default_data" store and, for the MCU address the user edits, from "user_data". Each SP_ constant
 * is the key a value is stored under. Path templates: "${userRoot}" is filled by the aqua client
 * passed in, "${userOrganization}" by the user, "${courseID}" and "${coursehourID}" by the ids.
 */
public class TifDefaultValue {

	public static final String SP_aquaAddress = "com.syterix.tif.TifDefaultValue.aquaAddress";
	public static final String SP_domainUri = "com.syterix.tif.TifDefaultValue.domainUri";
	public static final String SP_aquaPaaSAppKey = "com.syterix.tif.TifDefaultValue.aquaPaaSAppKey";
	public static final String SP_aquaPaaSAppSecret = "com.syterix.tif.TifDefaultValue.aquaPaaSAppSecret";
	public static final String SP_wfesIP = "com.syterix.tif.TifDefaultValue.wfesIP";
	public static final String SP_wfesPort = "com.syterix.tif.TifDefaultValue.wfesPort";
	public static final String SP_sendDiscussionMsg = "com.syterix.tif.TifDefaultValue.sendDiscussionMsg";
	public static final String SP_UseFakeData = "com.syterix.tif.TifDefaultValue.useFakeData";
	public static final String SP_useLoadBalance = "com.syterix.tif.TifDefaultValue.useLoadBalance";
	public static final String SP_noMessageServer = "com.syterix.tif.TifDefaultValue.noMessageServer";
	public static final String SP_McuIP = "com.syterix.tif.TifDefaultValue.mcuIP";
	/**
	 * The settings page stores these two under the app's keys; the meeting client reads them there.
	 */
	public static final String SP_WTMode = "com.syterix.campusstraightcn.SettingDefaultValue.WTMode";
	public static final String SP_isNeedListenMessage = "com.syterix.campusstraightcn.SettingDefaultValue.isNeedListenMessage";

	/**
	 * Aqua CDMI host ("host:port") of both the meeting objects and the user's domain.
	 */
	public static String aquaAddress = "aqua.example.com";
	/**
	 * Domain of the meeting objects (comments, notes, courseware).
	 */
	public static String domainUri = "/cdmi_domains/default/";
	public static String aquaPaaSAppKey = "campusstraightcn";
	public static String aquaPaaSAppSecret = "CHANGE_ME_APP_SECRET";

	/**
	 * Live-class server. An empty port leaves it out of the address.
	 */
	public static String wfesIP = "wfes.example.com";
	public static String wfesPort = "";

	public static void setWfesIP(String _wfesIP) {
		wfesIP = _wfesIP;
	}

	public static void setWfesPort(String _wfesPort) {
		wfesPort = _wfesPort;
	}

	/**
	 * Walkie-talkie mode: the live meeting is reached through the talkies page.
	 */
	public static boolean WTMode = false;
	public static boolean isNeedListenMessage = true;
	/**
	 * Without a message server the meeting runs with no RabbitMQ connection.
	 */
	public static boolean noMessageServer = false;
	/**
	 * Shows the discussion page's input bar.
	 */
	public static boolean sendDiscussionMsg = true;
	public static boolean useLoadBalance = false;
	/**
	 * Answers the live-class requests from MyData instead of the server (xhr.useFakeData).
	 */
	public static boolean useFakeData = false;
	/**
	 * MCU address used instead of the one the server names, with fake data.
	 */
	public static String mcuIP = "";

	/**
	 * Values of MyData's fake live-class replies.
	 */
	public static String userId = "";
	public static String teacherId = "";
	public static String teacherRoutingKey = "";
	public static String ConfName = "";
	public static String messageIP = "";

	/**
	 * The schedule lists course hours from now minus Before to now plus After (ms).
	 */
	public static long coursehoursCurrTimeBefore = 30L * 24 * 3600 * 1000;
	public static long coursehoursCurrTimeAfter = 30L * 24 * 3600 * 1000;
	public static long DiscussionPageRefreshInterval = 30000;

	public static String topicworkFolderPath = "/default/tif/topicworks/";
	public static String CommentRootFolderPath = "/default/tif/spaces/${coursehourID}/";
	public static String TifSpacesCourseHourRootFolderPath = "/default/tif/spaces/${coursehourID}/";
	public static String CourseWareRootFolderPath = "${userRoot}/tif/courses/${courseID}/${coursehourID}/";
	public static String ScreenRootFolderPath = "${userRoot}/tif/screens/";
	public static String ScreenImagesRootFolderPath = "${userRoot}/tif/screens/";
	/**
	 * The configuration object (WFESIP, WFESPORT, bOpenLive, bPanelFollow) of the user's organization.
	 */
	public static String ConfigFilePath = "${userRoot}/${userOrganization}/businessconfig/config";

	public static String getCommentRootFolderPath(String courseHourID) {
		return fill(CommentRootFolderPath, null, null, null, courseHourID);
	}

	public static String getTifSpacesCourseHourRootFolderPath(String courseHourID) {
		return fill(TifSpacesCourseHourRootFolderPath, null, null, null, courseHourID);
	}

	public static String getCourseWareRootFolderPath(aqua _aqua, String courseID, String courseHourID) {
		return fill(CourseWareRootFolderPath, _aqua, null, courseID, courseHourID);
	}

	public static String getScreenRootFolderPath(aqua _aqua) {
		return fill(ScreenRootFolderPath, _aqua, null, null, null);
	}

	public static String getScreenImagesRootFolderPath(aqua _aqua) {
		return fill(ScreenImagesRootFolderPath, _aqua, null, null, null);
	}

	public static String getConfigFilePath(aqua _aqua, AppUser _appUser) {
		return fill(ConfigFilePath, _aqua, _appUser, null, null);
	}

	/**
	 * A null argument leaves its placeholders in the result.
	 */
	private static String fill(String template, aqua _aqua, AppUser _appUser, String courseID, String courseHourID) {
		String ret = template;
		if (_aqua != null) {
			ret = _aqua.formatPath(ret);
		}
		if (_appUser != null) {
			ret = _appUser.formatPath(ret);
		}
		if (courseID != null) {
			ret = ret.replace("${courseID}", courseID);
		}
		if (courseHourID != null) {
			ret = ret.replace("${coursehourID}", courseHourID);
		}
		return ret;
	}

	/**
	 * Loads the saved values; a key never stored keeps the current value. A null context changes
	 * nothing. useFakeData is handed on to xhr, which then answers from the installed fake data.
	 */
	public static void getSettingValue(Context context) {
		if (context != null) {
			MySysData defaultData = new MySysData(context, "default_data");
			aquaAddress = defaultData.getString(SP_aquaAddress, aquaAddress);
			domainUri = defaultData.getString(SP_domainUri, domainUri);
			aquaPaaSAppKey = defaultData.getString(SP_aquaPaaSAppKey, aquaPaaSAppKey);
			aquaPaaSAppSecret = defaultData.getString(SP_aquaPaaSAppSecret, aquaPaaSAppSecret);
			wfesIP = defaultData.getString(SP_wfesIP, wfesIP);
			wfesPort = defaultData.getString(SP_wfesPort, wfesPort);
			WTMode = defaultData.getBoolean(SP_WTMode, WTMode);
			isNeedListenMessage = defaultData.getBoolean(SP_isNeedListenMessage, isNeedListenMessage);
			noMessageServer = defaultData.getBoolean(SP_noMessageServer, noMessageServer);
			sendDiscussionMsg = defaultData.getBoolean(SP_sendDiscussionMsg, sendDiscussionMsg);
			useLoadBalance = defaultData.getBoolean(SP_useLoadBalance, useLoadBalance);
			useFakeData = defaultData.getBoolean(SP_UseFakeData, useFakeData);
			xhr.useFakeData = useFakeData;
			MySysData userData = new MySysData(context, "user_data");
			mcuIP = userData.getString(SP_McuIP, mcuIP);
		}
	}
}
