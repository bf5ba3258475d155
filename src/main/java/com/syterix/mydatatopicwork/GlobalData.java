/*
 * Keeps the logged-in session's data (users, organization id, group ids, topic root folder) in
 * static fields shared across the app.
 */
package com.syterix.mydatatopicwork;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.mylibaquapaas.User;

import java.util.ArrayList;

public class GlobalData {
	/**
	 * 主题文件夹根目录
	 */
	public static String mTopicRootFolderPath = null;
	/**
	 * 登录的BAAS用户对象
	 */
	public static User mPasSUser = null;
	/**
	 * 登录的用户对象
	 */
	public static AppUser mAppUser = null;
	/**
	 * 登录的用户所在公司对象ID
	 */
	public static String mUserOrgnizationObjectID = null;
	/**
	 * 登录的用户所在组对象ID
	 */
	public static ArrayList<String> mUserGroupObjectIds = null;
	
	/**
	 * Only non-null arguments are applied, so passing null keeps the previous value rather than
	 * clearing it; the group id list is stored by reference.
	 */
	public static void setData(AppUser user, User PasSUser,String userOrgnizationObjectID,ArrayList<String> userGroupObjectIds,String topicRootFolderPath){
		if(topicRootFolderPath != null){
			mTopicRootFolderPath = topicRootFolderPath;
		}
		if(userOrgnizationObjectID != null){
			mUserOrgnizationObjectID = userOrgnizationObjectID;
		}
		if(userGroupObjectIds != null){
			mUserGroupObjectIds = userGroupObjectIds;
		}
		if(user != null){
			mAppUser = user;
		}
		if(PasSUser != null){
			mPasSUser  = PasSUser;
		}
	}
}
