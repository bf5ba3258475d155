/*
 * Reads package data from Android's PackageManager: whether a package is installed, the version
 * name or code of an installed package, the name and versions of an APK file on disk, and a
 * meta-data string from the app's own manifest. Each lookup that fails returns a fixed fallback
 * instead of throwing: false, "", 0, an empty JSON object or null.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUtils
{
	private static Logger Log = Logger.getLogger(ApkUtils.class);

	//判断手机中是否已安装了package指定包名的软件 
	public static boolean isAppInstalled(Context context, String packageName)
	{
		//获取packagemanager 
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息 
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Scans every installed package and compares names ignoring case, returning at the first
		// match.
		for(int i = 0; i < pinfo.size(); i++)
		{
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
			{
				Log.info("isAppInstalled()packageName=" + pinfo.get(i).packageName);
				return true;
			}
		}
		return false;
	}

	public static String getAPPVersionName(Context context, String packageName)
	{
		// Stays "" when the package is not installed; versionName itself may also be null.
		String version = "";
		int v = 0;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo packinfo = pm.getPackageInfo(packageName, 0);
			version = packinfo.versionName;
			v = packinfo.versionCode;
			System.out.println(v + " " + version);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return version;
	}

	public static int getAPPVersionCode(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		// Stays 0 when the package is not installed.
		int v = 0;
		String version = "";
		try
		{
			PackageInfo packinfo = pm.getPackageInfo(packageName, 0);
			version = packinfo.versionName;
			v = packinfo.versionCode;
			System.out.println(v + " " + version);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return v;
	}
	
	/** 
    * 读取apk安装包的信息 
    *  
    * @param ctx 
    *            上下文对象 
    * @param archiveFilePath 
    *            Apk文件的路径 绝对路径 
    */ 
	public static JSONObject getAPKPackageInfo(Context ctx, String archiveFilePath)
	{
		JSONObject info = new JSONObject();
		PackageManager pm = ctx.getPackageManager();
		File file = new File(archiveFilePath);
		// A missing file gives an empty object, which is logged and returned like any other
		// result.
		if(file.exists())
		{
			PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			// null when the file cannot be parsed as an APK
			if(packageInfo != null)
			{
				try
				{
					info.put("packageName", packageInfo.packageName);
					info.put("versionName", packageInfo.versionName);
					// versionCode is stored as a number and the two names as strings; a null
					// versionName leaves that key out.
					info.put("versionCode", packageInfo.versionCode);
				}
				catch(JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		Log.info("info=" + info.toString());
		return info;
	}

	/**
	 * 获取app配置信息
	 */
	public static String getAppMetaData(Context context, String name)
	{
		String data = null;
		// A null context or empty name returns null without touching the PackageManager.
		if(null != context && !TextUtils.isEmpty(name))
		{
			try
			{
				PackageManager packageManager = context.getPackageManager();
				if(null != packageManager)
				{
					ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if(null != info && null != info.metaData)
					{
						// Bundle.getString returns null when the key is absent or its value is not
						// a string, such as a number entered in the manifest.
						data = info.metaData.getString(name);
					}
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}
}
