/*
 * Keeps two static aqua clients, one on the app domain and one on the user's domain, with the
 * signed-in AppUser and its ConfigData. The constructor must run first to create both clients;
 * login then needs them. login chains its steps, each only if the one before succeeded:
 * user-domain login, copying that user into the app client, loading an AppUser with state 1,
 * loading non-empty config data and passing its server address to TifDefaultValue, then reading
 * the domain's codes into UserLoginLogout.
 */
package com.syterix.libtiftvformobile.data.aqua;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.AquaDomain;

public class AquaData {
	private static Logger Log = Logger.getLogger(AquaData.class);

	public static aqua mAqua = null;
	public static aqua mUserAqua = null;
	public static AppUser mAppUser = null;
	public static ConfigData mConfigData = null;

	/**
	 * Replaces the static clients. If the first client throws, neither field changes; if the
	 * second throws, mAqua is new and mUserAqua keeps its old value.
	 */
	public AquaData(Context context, String IPAddress, String domainURI,
			String iecsDomainURI) {
		Log.info("new AquaData IPAddress = " + IPAddress + " domainURI = "
				+ domainURI);
		try {
			mAqua = new aqua(context, IPAddress, domainURI);
			mUserAqua = new aqua(context, IPAddress, iecsDomainURI);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Both clients must be non-null, or the first line or the copy below fails with a
	 * NullPointerException.
	 */
	public static boolean login(String iecsUserid, String iecsUserPwd) {
		boolean ret = mUserAqua.login(iecsUserid, iecsUserPwd);
		if (ret) {
			// The app client reuses the session just opened on the user's domain rather than
			// logging in again.
			mAqua.mUser = mUserAqua.mUser;
			mAqua.mUserName = mUserAqua.mUser.objectName;
		}
		if (ret) {
			ret = false;
			mAppUser = new AppUser(mUserAqua, iecsUserid, false);
			// An empty user or any state other than 1 makes login return false, though mAppUser
			// still holds the object.
			if (!mAppUser.isEmpty() && mAppUser.state == 1) {
				ret = true;
			}
		}
		if (ret) {
			ret = false;
			mConfigData = new ConfigData(mUserAqua, false);
			if (!mConfigData.isEmpty()) {
				ret = true;
				// The organization's configuration names the live-class server.
				if (mConfigData.wfesIP != null && mConfigData.wfesPort != null) {
					TifDefaultValue.setWfesIP(mConfigData.wfesIP);
					TifDefaultValue.setWfesPort(mConfigData.wfesPort);
				}
			}
		}
		if (ret) {
			// The live-class login needs the organization (and, for teachers, the region) code
			// that the user's domain carries.
			try {
				// A failed domain lookup does not change the result: login still returns true and
				// both codes keep their previous values.
				AquaDomain domain = new AquaDomain(mUserAqua, mUserAqua.mDomainURI);
				if (domain.get(true).isSuccess()) {
					UserLoginLogout.organizationCode = domain.topOrganizationCode;
					UserLoginLogout.regionCode = domain.userRegionCode;
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
