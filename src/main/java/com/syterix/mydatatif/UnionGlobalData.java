/*
 * Ties one logged-in UnionLogin to two data holders: AquaPassGlobalData, which loads favorites,
 * and AquaTifGlobalData, which loads the grade list and teacher comment modules. The constructor
 * takes only a logged-in login and builds both holders with a back reference to this object.
 * setData clears the holders and refills them for another login, get() triggers the loads, and
 * clear() empties both holders and drops the login. Most other methods pass through to the current
 * login and return null, or false, when none is held, so after clear() they report nothing until
 * setData succeeds.
 */
package com.syterix.mydatatif;

import android.content.Context;
import android.text.TextUtils;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.aquapass.AquaPassGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteCourseHourList;
import com.syterix.mydatatif.aquapass.FavoriteLiveCourseList;
import com.syterix.mydatatif.aquatif.AquaTifGlobalData;
import com.syterix.mydatatif.aquatif.GradeList;
import com.syterix.mydatatif.aquatif.TeacherCommentModule;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aqua.AquaDomain;
import com.syterix.unionlogin.aqua.ConfigData;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

public class UnionGlobalData {

	protected UnionLogin mUnionLogin;

	/**
	 * Stricter than the other pass-through getters: it also returns null when the held login
	 * reports it is no longer logged in.
	 */
	public UnionLogin getUnionLogin() {
		if (mUnionLogin != null && mUnionLogin.hasLogin()) {
			return mUnionLogin;
		}
		return null;
	}

	/**
	 * Assigned only in the constructor; setData refills these same objects rather than replacing
	 * them.
	 */
	protected final AquaPassGlobalData mAquaPassGlobalData;
	protected final AquaTifGlobalData mAquaTifGlobalData;

	/**
	 * Throws when given no login or one that is not logged in. Because the exception comes before
	 * the fields are set, no half-built object is ever returned.
	 */
	public UnionGlobalData(UnionLogin unionLogin) throws Exception {
		if (unionLogin != null && unionLogin.hasLogin()) {
			this.mUnionLogin = unionLogin;
			mAquaPassGlobalData = new AquaPassGlobalData(this,
					unionLogin.getPasSUser());
			mAquaTifGlobalData = new AquaTifGlobalData(this);
		} else {
			throw new Exception("unionLogin is null.");
		}
	}

	public void setData(UnionLogin unionLogin) throws Exception {
		// clear() runs before the check, so a rejected login leaves this object emptied, with a
		// null login and get() returning false.
		clear();
		if (unionLogin != null && unionLogin.hasLogin()) {
			this.mUnionLogin = unionLogin;
			mAquaPassGlobalData.setData(this, unionLogin.getPasSUser());
			mAquaTifGlobalData.setData(this);
		} else {
			throw new Exception("unionLogin is null.");
		}
	}

	public boolean get() {
		// The holders are final and are always set once construction succeeds, so in practice only
		// a null login, after clear() or a failed setData, leads to false.
		if (mUnionLogin == null || mAquaPassGlobalData == null
				|| mAquaTifGlobalData == null) {
			return false;
		}
		// Favorites load before the grade list; the results of these calls are not checked, and
		// true only means that both loads were started.
		mAquaPassGlobalData.getFavorite();
		mAquaTifGlobalData.getGradeList();
		return true;
	}

	public void clear() {
		if (mAquaPassGlobalData != null) {
			mAquaPassGlobalData.clear();
		}
		if (mAquaTifGlobalData != null) {
			mAquaTifGlobalData.clear();
		}
		// The login is dropped only after both holders have been cleared.
		mUnionLogin = null;
	}

	/**
	 * Comes from AppUnionLogin's static field, not from the held login, so it still answers after
	 * clear().
	 */
	public Context getContext() {
		return AppUnionLogin.mContext;
	}

	public boolean isLocalService() {
		return mUnionLogin != null ? mUnionLogin.isLocalService() : false;
	}

	public aqua getTifAqua() {
		return mUnionLogin != null ? mUnionLogin.getTifAqua() : null;
	}

	public aqua getIecsAqua() {
		return mUnionLogin != null ? mUnionLogin.getIecsAqua() : null;
	}

	public String getIecsDomainUri() {
		return mUnionLogin != null ? mUnionLogin.getIecsDomainUri() : null;
	}

	public AquaDomain getIecsDomian() {
		return mUnionLogin != null ? mUnionLogin.getIecsDomian() : null;
	}

	public AppUser getIecsAquaUser() {
		return mUnionLogin != null ? mUnionLogin.getIecsAquaUser() : null;
	}

	public ConfigData getIecsUserConfigData() {
		return mUnionLogin != null ? mUnionLogin.getIecsUserConfigData() : null;
	}

	public AppOrganization getIecsUserOrganization() {
		return mUnionLogin != null ? mUnionLogin.getIecsUserOrganization()
				: null;
	}

	public AppOrganization[] getUserOutofSchools() {
		return mUnionLogin != null ? mUnionLogin.getUserOutofSchools() : null;
	}

	public AppUserGroup[] getUserGroupObjects() {
		return mUnionLogin != null ? mUnionLogin.getUserGroupObjects() : null;
	}

	public AppUserGroup[] getAllClassGroupObjects() {
		return mUnionLogin != null ? mUnionLogin.getAllClassGroupObjects()
				: null;
	}

	public AppUserGroup getClassGroupObject() {
		return mUnionLogin != null ? mUnionLogin.getClassGroupObject() : null;
	}

	public CookieStyle[] getCookieStyles() {
		return mUnionLogin != null ? mUnionLogin.getCookieStyles() : null;
	}

	/**
	 * Returns null for an empty file name or when no IECS aqua is available. Otherwise it appends
	 * the file name to the formatted avatar root folder path and passes that to formatRequestURI
	 * with method GET.
	 */
	public String getAvatarURL(String fileName) {
		String result = null;
		aqua mIecsAqua = getIecsAqua();
		if (!TextUtils.isEmpty(fileName) && mIecsAqua != null) {
			result = mIecsAqua.formatRequestURI(
					"GET",
					mIecsAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath)
							+ fileName);
		}
		return result;
	}

	public ClassUser getPasSUser() {
		return mUnionLogin != null ? mUnionLogin.getPasSUser() : null;
	}

	public AquaPaas getAquaPaas() {
		return mUnionLogin != null ? mUnionLogin.getAquaPaas() : null;
	}

	public Points getUserPoints() {
		return mUnionLogin != null ? mUnionLogin.getUserPoints() : null;
	}

	public WfesTif getWfesTif() {
		return mUnionLogin != null ? mUnionLogin.getWfesTif() : null;
	}

	public TifUser getTifUser() {
		return mUnionLogin != null ? mUnionLogin.getTifUser() : null;
	}

	public String getTifHelpHTMLUrl(String Language) {
		return mUnionLogin != null ? mUnionLogin.getTifHelpHTMLUrl(Language)
				: null;
	}

	public String getWeid() {
		return mUnionLogin != null ? mUnionLogin.getWeid() : null;
	}

	public boolean getIsGuest() {
		return mUnionLogin != null ? mUnionLogin.getIsGuest() : false;
	}

	/**
	 * These read the holders' fields directly rather than going through the login, so they do not
	 * depend on mUnionLogin.
	 */
	public GradeList getGradeList() {
		return mAquaTifGlobalData != null ? mAquaTifGlobalData.mGradeList
				: null;
	}

	public FavoriteCourseHourList getCourseHourFavoriteList() {
		return mAquaPassGlobalData != null ? mAquaPassGlobalData.courseHourFavoriteList
				: null;
	}

	public FavoriteLiveCourseList getLivecourseFavoriteList() {
		return mAquaPassGlobalData != null ? mAquaPassGlobalData.livecourseFavoriteList
				: null;
	}

	/**
	 * name and sorted are passed unchanged to the tif holder, which does the lookup.
	 */
	public TeacherCommentModule getTeacherCommentModule(String name,
			boolean sorted) {
		return mAquaTifGlobalData != null ? mAquaTifGlobalData
				.getTeacherCommentModule(name, sorted) : null;
	}

	/**
	 * Returns null when no login is held; otherwise the login's array is returned as it is.
	 */
	public String[] getVideoServerReplace() {
		if (mUnionLogin != null) {
			return mUnionLogin.getVideoServerReplace();
		} else {
			return null;
		}
	}

	/**
	 * 应用禁用时间段数组，mUnionLogin为null时返回null
	 */
	public String[] getAppDisableTimeQuantums() {
		if (mUnionLogin != null) {
			return mUnionLogin.getAppDisableTimeQuantums();
		} else {
			return null;
		}
	}
}
