/*
 * Holds one AquaPaas client and the ClassUser bound to it, and drives a login sequence. setData
 * configures the client, and the user logs in either by token or by signed session data. The user
 * profile and class information are then loaded, and the user's Points are built. Every login
 * first logs out, so a stale session never survives a new attempt, and clear also drops the client
 * configuration.
 */
package com.syterix.unionlogin.aquapass;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

public class AquaPasSData {

	private static Logger Log = Logger.getLogger(AquaPasSData.class);

	private final AquaPaas mAquaPaas = new AquaPaas();
	private final ClassUser pasSUser = new ClassUser(mAquaPaas);

	private Points mUserPoints; //表示用户积分

	public AquaPasSData() {
	}

	public AquaPaas getAquaPaas() {
		return mAquaPaas;
	}

	public ClassUser getPasSUser() {
		// Callers get null whenever the user is not logged in, rather than an unauthenticated
		// ClassUser.
		return pasSUser.getIsLogin() ? pasSUser : null;
	}

	public Points getUserPoints() {
		return mUserPoints;
	}

	public void setData(
		String aquaPasSUrl,
		String appId,
		String secret,
		String appKey,
		String appSecret,
		String tifid) throws Exception {
		// secret is the one argument not checked, so it may be empty.
		if (TextUtils.isEmpty(aquaPasSUrl) || TextUtils.isEmpty(appId) ||
			TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) ||
			TextUtils.isEmpty(tifid)) {
			throw new Exception("Some paramters are wrong.");
		}

		// Clearing first discards any logged-in user and points tied to the previous
		// configuration.
		clear();

		mAquaPaas.setData(aquaPasSUrl, appId, secret, appKey, appSecret, tifid);
	}


	public XHResult login(String token, String courseTifID, boolean refresh) throws Exception {
		logout();

		pasSUser.setData(token);
		XHResult xhr = pasSUser.login(refresh);
		if (!xhr.isSuccess()) {
			xhr.setDetailMessage("获取aquaPass用户Token失败！");
			Log.info("获取aquaPass用户Token失败！");
			logout();
		} else {
			xhr = _login(courseTifID, refresh);
		}
		return xhr;
	}

	public XHResult login(String pas_session, String lid, String openId, long ts, String sign, String COURSE_TIFID, String courseTifID, boolean refresh) throws Exception {
		logout();

		XHResult xhr = new XHResult();
		boolean isLogin = false;
		// This overload sends no login request; the result depends only on whether the session
		// data alone marks the user as logged in.
		pasSUser.setData(pas_session, lid, openId, ts, sign, COURSE_TIFID);

		isLogin = pasSUser.getIsLogin();
		if (!isLogin) {
			xhr.setCode(0);
			xhr.setDetailMessage("获取aquaPass用户Token失败！");
			Log.info("获取aquaPass用户Token失败！");
			logout();
		}
		return isLogin ? _login(courseTifID, refresh) : xhr;
	}

	private XHResult _login(String courseTifID, boolean refresh) {
		XHResult xhr = new XHResult();
		if (pasSUser.getIsLogin()) {
			// A failure here keeps the login and only sets the message; a class-info failure below
			// also logs out.
			xhr = pasSUser.get(refresh); // 初始化User。
			if (!xhr.isSuccess()) {
				xhr.setDetailMessage("获取aquaPass用户信息失败！");
				Log.info("获取aquaPass用户信息失败！");
			} else {
				xhr = pasSUser.classInfoGet(courseTifID, refresh);
				if (!xhr.isSuccess()) {
					xhr.setDetailMessage("获取aquaPass用户班级信息失败！");
					Log.info("获取aquaPass用户班级信息失败！");
					logout();
				} else {
					// Points are built only after both loads succeed, so getUserPoints stays null
					// on any failure.
					mUserPoints = new Points(pasSUser);
				}
			}
		}
		return xhr;
	}

	public void logout() {
		pasSUser.logout();
		mUserPoints = null;
	}

	public void clear() {
		mAquaPaas.clear();
		pasSUser.clear();
		mUserPoints = null;
	}
}
