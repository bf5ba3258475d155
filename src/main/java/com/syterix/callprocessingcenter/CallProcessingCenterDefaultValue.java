package com.syterix.callprocessingcenter;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;

/**
 * Settings of the call centre. The server addresses and names (MCU, message centre, exchange,
 * APNS and ACD routing keys) have no default: the application sets them from its configuration
 * (the config object's MCUIP, messageCenterEndpoint, messageExchange, EduAPNSroutingkey and
 * ACDroutingkey) before it builds a CallProcessingCenter.
 */
public class CallProcessingCenterDefaultValue {
	/** host[:port] of the MCU; requests go to http://mcuIP/mcu. */
	public static String mcuIP = null;
	/** amqp:// URI of the message centre. */
	public static String messageCenterEndpoint = null;
	public static String exchange = null;
	public static String APNSRoutingKey = null;
	public static String ACDRoutingKey = null;
	/** The one MCU conference that monitored peers and their monitors join. */
	public static String MonitorConfName = "callprocessingcenter_monitor";
	/** Whether an agent registers its services with the ACD after connecting. */
	public static boolean NeedRegService = true;
	/** Milliseconds between monitor heartbeats. */
	public static long HreatbeatInterval = 10000;
	/**
	 * ${userRoot} and ${userOrganization} are filled by aqua.formatPath and AppUser.formatPath.
	 */
	public static String CallRecordsRootFolderPath = "${userRoot}/${userOrganization}/callrecords/";

	public static String getCallRecordsRootFolderPath(aqua _aqua, AppUser appUser) {
		String ret = new String(CallRecordsRootFolderPath);
		if (_aqua != null) {
			ret = _aqua.formatPath(ret);
		}
		if (appUser != null) {
			ret = appUser.formatPath(ret);
		}
		return ret;
	}
}
