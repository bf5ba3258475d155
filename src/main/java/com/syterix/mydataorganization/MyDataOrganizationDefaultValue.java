/*
 * Holds the company root folder path as a process-wide static that defaults to "${userRoot}/" and
 * can be replaced from the "default_data" settings; getCompanyRootFolderPath expands it through
 * the given aqua's formatPath, or returns it unexpanded when aqua is null.
 */
package com.syterix.mydataorganization;

import android.content.Context;

import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

public class MyDataOrganizationDefaultValue {
	
	public static final String SP_CompanyRootFolderPath = "com.syterix.mydataorganization.MyDataOrganizationDefaultValue.CompanyRootFolderPath";
	public static String CompanyRootFolderPath = "${userRoot}/";
	
	public static String getCompanyRootFolderPath(aqua _aqua) {
		String ret = new String(CompanyRootFolderPath);
		if (_aqua != null)
			ret = _aqua.formatPath(ret);
		return ret;
	}
	public static void setCompanyRootFolderPath(String _CompanyRootFolderPath) {
		CompanyRootFolderPath = _CompanyRootFolderPath;
	}
	
	public static void getSettingValue(Context context){
		if (context == null)
			return;
		MySysData sysData = new MySysData(context, "default_data");
		if(sysData == null)
			return;
		// The current value is the fallback, so a missing stored setting leaves the path
		// unchanged.
		setCompanyRootFolderPath(sysData.getString(SP_CompanyRootFolderPath, CompanyRootFolderPath));
	}
	
}
