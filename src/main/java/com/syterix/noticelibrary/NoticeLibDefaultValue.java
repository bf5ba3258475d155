/*
 * Stores the template for the notice root folder, which saved settings can override, and expands
 * it into a concrete path. getNoticeRootFolderPath passes the template through aqua's formatPath
 * and then AppUser's formatPath, skipping whichever argument is null. getSettingValue loads a
 * saved override from the "default_data" store.
 */
package com.syterix.noticelibrary;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

public class NoticeLibDefaultValue
{
	/**
	 * 通知根目录路径的存储键
	 */
	public static final String SP_UserRootFolderPath = "com.syterix.noticelibrary.NoticeLibDefaultValue.NoticeRootFolderPath";

	public static String NoticeRootFolderPath = "${userRoot}/总公司/publicnotices/";

	/**
	 * 获取通知根目录路径
	 */
	public static String getNoticeRootFolderPath(aqua _aqua, AppUser appUser)
	{
		// With both arguments null, the raw template is returned with its ${userRoot} placeholder
		// still in it.
		String ret = NoticeRootFolderPath;
		if (null != _aqua)
		{
			ret = _aqua.formatPath(ret);
		}
		if (null != appUser)
		{
			ret = appUser.formatPath(ret);
		}
		return ret;
	}

	/**
	 * 设置通知根目录路径
	 */
	public static void setNoticeRootFolderPath(String _NoticeRootFolderPath)
	{
		NoticeRootFolderPath = _NoticeRootFolderPath;
	}

	public static void getSettingValue(Context context)
	{
		if (null != context)
		{
			MySysData sysData = new MySysData(context, "default_data");
			if (null != sysData)
			{
				// The current value is the default, so a missing key leaves the path unchanged.
				// Call this before getNoticeRootFolderPath so the stored path takes effect.
				setNoticeRootFolderPath(sysData.getString(SP_UserRootFolderPath, NoticeRootFolderPath));
			}
		}
	}
}
