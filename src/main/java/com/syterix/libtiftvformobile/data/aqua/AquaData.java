package com.syterix.libtiftvformobile.data.aqua;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.Logger;

public class AquaData {
	private static Logger Log = Logger.getLogger(AquaData.class);

	public static aqua mAqua = null;
	public static aqua mUserAqua = null;
	public static AppUser mAppUser = null;
	public static ConfigData mConfigData = null;

	public AquaData(Context context, String IPAddress, String domainURI,
			String iecsDomainURI) {
		Log.info("new AquaData IPAddress = " + IPAddress + " domainURI = "
				+ domainURI);
		mAqua = new aqua(context, IPAddress, domainURI);
		mUserAqua = new aqua(context, IPAddress, iecsDomainURI);
	}

	public static boolean login(String iecsUserid, String iecsUserPwd) {
		boolean ret = mUserAqua.login(iecsUserid, iecsUserPwd, 0);
		if (ret) {
			ret = mUserAqua.mUser.getRootContainer();
		}
		if (ret) {
			mAqua.mUser = mUserAqua.mUser;
			mAqua.mUserName = mUserAqua.mUser.objectName;
		}
		if (ret) {
			ret = false;
			mAppUser = new AppUser(mUserAqua, iecsUserid, false);
			if (!mAppUser.isEmpty() && mAppUser.state == 1) {
				ret = true;
			}
		}
		if (ret) {
			ret = false;
			mConfigData = new ConfigData(mUserAqua, false);
			if (!mConfigData.isEmpty()) {
				ret = true;
			}
		}
		return ret;
	}
}
