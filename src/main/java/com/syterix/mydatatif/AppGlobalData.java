/*
 * Builds and refreshes up to three UnionGlobalData holders, one each for the local, English corner
 * and other login services held statically in AppUnionLogin. setGlobalData first clears every
 * holder, then, for each service that is logged in, either refills the existing holder with
 * setData or creates a new one, and calls get() to load its data. When two services are the same
 * object, the later field simply points at the earlier holder instead of building a second one.
 * The boolean result reports only on the local service; exceptions are printed and swallowed.
 */
package com.syterix.mydatatif;

import com.syterix.unionlogin.AppUnionLogin;

public class AppGlobalData {

	public static UnionGlobalData mLocalGlobalData;
	public static UnionGlobalData mEnglishCornerGlobalData;
	public static UnionGlobalData mOtherGlobalData;

	public static boolean setGlobalData() {
		// Clearing first means a holder whose service is no longer logged in is left empty, with
		// no login, rather than keeping the previous user's data.
		clearData();
		boolean result = false;
		try {
			if (AppUnionLogin.mLocalService != null
					&& AppUnionLogin.mLocalService.hasLogin()) {
				if (mLocalGlobalData == null) {
					mLocalGlobalData = new UnionGlobalData(
							AppUnionLogin.mLocalService);
				} else {
					mLocalGlobalData.setData(AppUnionLogin.mLocalService);
				}
				mLocalGlobalData.get();
				result = true;
			}
			if (AppUnionLogin.mLocalService == AppUnionLogin.mEnglishCornerService) {
				mEnglishCornerGlobalData = mLocalGlobalData;
			} else if (AppUnionLogin.mEnglishCornerService != null
					&& AppUnionLogin.mEnglishCornerService.hasLogin()) {
				// A holder still shared with the local field must not be refilled with setData,
				// since that would switch the local holder to the English corner login; a fresh
				// holder is built instead.
				if (mEnglishCornerGlobalData == null
						|| mEnglishCornerGlobalData == mLocalGlobalData) {
					mEnglishCornerGlobalData = new UnionGlobalData(
							AppUnionLogin.mEnglishCornerService);
				} else {
					mEnglishCornerGlobalData
							.setData(AppUnionLogin.mEnglishCornerService);
				}
				mEnglishCornerGlobalData.get();
			}
			if (AppUnionLogin.mLocalService == AppUnionLogin.mOtherService) {
				mOtherGlobalData = mLocalGlobalData;
			} else if (AppUnionLogin.mEnglishCornerService == AppUnionLogin.mOtherService) {
				mOtherGlobalData = mEnglishCornerGlobalData;
			} else if (AppUnionLogin.mOtherService != null
					&& AppUnionLogin.mOtherService.hasLogin()) {
				// The same rule applies here: a holder shared with either of the other fields is
				// replaced, never refilled.
				if (mOtherGlobalData == null
						|| mEnglishCornerGlobalData == mOtherGlobalData
						|| mOtherGlobalData == mLocalGlobalData) {
					mOtherGlobalData = new UnionGlobalData(
							AppUnionLogin.mOtherService);
				} else {
					mOtherGlobalData.setData(AppUnionLogin.mOtherService);
				}
				mOtherGlobalData.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception thrown after the local data loaded still returns true, because result was
		// already set.
		return result;
	}

	public static void clearData() {
		if (mLocalGlobalData != null) {
			mLocalGlobalData.clear();
		}
		if (mEnglishCornerGlobalData != null) {
			mEnglishCornerGlobalData.clear();
		}
		if (mOtherGlobalData != null) {
			mOtherGlobalData.clear();
		}
	}
}
