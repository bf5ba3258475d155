/*
 * Keeps the topic root folder path template as mutable static state. getSettingValue replaces it
 * with the value saved under SP_TopicRootFolderPath in the "default_data" store, keeping the
 * current value when none is saved. getTopicRootFolderPath passes the template through aqua's
 * formatPath and then the user's formatPath, skipping whichever is null.
 */
package com.syterix.libtopic;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

public class LibTopicDefaultValue {
	public static String TopicRootFolderPath = "${userRoot}/总公司/topicworks/";
	public static final String SP_TopicRootFolderPath = "com.syterix.libtopic.LibTopicDefaultValue.TopicRootFolderPath";
	
	public static String getTopicRootFolderPath(aqua _aqua, AppUser appUser){
		String ret = TopicRootFolderPath;
		if(_aqua != null){
			ret = _aqua.formatPath(ret);
		}
		if(appUser != null){
			ret = appUser.formatPath(ret);
		}
		return ret;
	}
	
	public static void setTopicRootFolderPath(String _TopicRootFolderPath){
		LibTopicDefaultValue.TopicRootFolderPath = _TopicRootFolderPath;
	}
	
	public static void getSettingValue(Context context){
		MySysData sysData = null;
		if(context != null){
			sysData = new MySysData(context, "default_data");
			if(sysData != null){
				setTopicRootFolderPath(sysData.getString(SP_TopicRootFolderPath, TopicRootFolderPath));
			}
		}
	}
}
