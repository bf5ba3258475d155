/*
 * Holds the shared defaults for login and evaluation settings as public static strings that can be
 * reassigned at runtime. Two helpers turn the path templates into concrete paths.
 */
package com.syterix.unionlogin;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;

public class UnionLoginDefaultValue {

	public static String ConfigFilePath = "${userRoot}/${userOrganization}/businessconfig/";
	public static String GroupRootFolderPath = "${userRoot}/总公司/groups/";

	
	public static String SP_evaluationSystem = "com.syterix.unionlogin.UnionLoginDefaultValue.evaluationSystem"; 
	public static String evaluationSystem = "sphinx";

	/**
	 * The template goes through `_aqua.formatPath` first and then `_appUser.formatPath`. Either
	 * step is skipped when its argument is null, so with both null the raw `${...}` template comes
	 * back unchanged.
	 */
	public static String getConfigFilePath(aqua _aqua, AppUser _appUser) {
		String result = UnionLoginDefaultValue.ConfigFilePath;
		if (_aqua != null) {
			result = _aqua.formatPath(result);
		}
		if (_appUser != null) {
			result = _appUser.formatPath(result);
		}
		return result;
	}

	/**
	 * Only `_aqua` formats this template, so it is resolved without any user. A null `_aqua`
	 * returns the template as stored.
	 */
	public static String getGroupRootFolderPath(aqua _aqua) {
		String result = GroupRootFolderPath;
		if (_aqua != null) {
			result = _aqua.formatPath(result);
		}
		return result;
	}

	public static String SP_evaluationParams = "com.syterix.unionlogin.UnionLoginDefaultValue.evaluationParams";
	public static String evaluationParams = "1,0.5,1,0.5,1,0.5,10";
	public static String SP_voiceTestUrl = "com.syterix.unionlogin.UnionLoginDefaultValue.voiceTestUrl";
	public static String voiceTestUrl = "https://speech.example/score";
	public static String voiceTestConfigPath = "/default/tif/voicetest/";
	public static String tifCourseHelpPath = "/default/tif/courseobjects/help/";

}
