/*
 * Holds the folder path templates used to find services and custom groups, with placeholders that
 * formatPath fills in. The templates are static and can be changed: getSettingValue overwrites
 * both from the stored default_data settings and keeps the current value when no setting exists,
 * so paths built before it runs use the built-in templates.
 */
package com.syterix.libcommunicationdata;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

public class LibCommunicationDataDefaultValue {
	public static final String SP_ServiceRootFolderPath = "com.syterix.message.LibCommunicationDataDefaultValue.ServiceRootFolderPath";
	public static String ServiceRootFolderPath = "${userRoot}/${userOrganization}/businessconfig/service/";
	public static final String SP_CustomGroupRootFolderPath = "com.syterix.message.LibCommunicationDataDefaultValue.CustomGroupRootFolderPath";
	public static String CustomGroupRootFolderPath = "${userRoot}/总公司/personalgroups/";

	public static String getServiceRootFolderPath(aqua _aqua, AppUser appUser) {
		// Formats a copy of the template through aqua.formatPath, then AppUser.formatPath. Either
		// step is skipped when its argument is null, leaving the template unformatted by that
		// step.
		String ret = new String(ServiceRootFolderPath);
		if (_aqua != null) {
			ret = _aqua.formatPath(ret);
		}
		if (appUser != null) {
			ret = appUser.formatPath(ret);
		}
		return ret;
	}

	public static void setServiceRootFolderPath(String _ServiceRootFolderPath) {
		ServiceRootFolderPath = _ServiceRootFolderPath;
	}
	
	public static void setCustomGroupRootFolderPath(String _CustomGroupRootFolderPath) {
		CustomGroupRootFolderPath = _CustomGroupRootFolderPath;
	}

	public static void getSettingValue(Context context) {
		if (context != null) {
			MySysData sysData = new MySysData(context, "default_data");
			if (sysData != null) {
				LibCommunicationDataDefaultValue
						.setServiceRootFolderPath(sysData
								.getString(
										LibCommunicationDataDefaultValue.SP_ServiceRootFolderPath,
										LibCommunicationDataDefaultValue.ServiceRootFolderPath));
				LibCommunicationDataDefaultValue
				.setCustomGroupRootFolderPath(sysData
						.getString(
								SP_CustomGroupRootFolderPath,
								CustomGroupRootFolderPath));
			}
		}
	}
}
