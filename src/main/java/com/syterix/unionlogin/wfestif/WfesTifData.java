/*
 * Holds one WfesTif server setup and one TifUser bound to it, checks the server parameters and
 * maps the client type to a number before storing them. Login first logs out, loads the
 * credentials into the user and tries to log in, then reports the outcome as an XHResult with code
 * 200 or 0. setData, the login attempt, logout and clear each lock on the TifUser object, so those
 * steps do not interleave with one another.
 */
package com.syterix.unionlogin.wfestif;

import android.text.TextUtils;

import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

public class WfesTifData {
	private static Logger Log = Logger.getLogger(WfesTifData.class);
	private final WfesTif mWfesTif = new WfesTif();
	/**
	 * Built on mWfesTif so the user works against this same server setup; the object also serves
	 * as the lock for state changes.
	 */
	private final TifUser mTifUser = new TifUser(mWfesTif);

	public WfesTifData(String url, String customerNo, String clientType) throws Exception {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(customerNo) || TextUtils.isEmpty(clientType))
			throw new Exception("Some parameters are null.");
		// 1: tv client, 3: other clients
		mWfesTif.setData(url, customerNo, clientType.contentEquals("tv") ? 1 : 3);
	}

	public WfesTif getWfesTif() {
		return mWfesTif;
	}

	public TifUser getTifUser() {
		// Returns null rather than a logged-out user, so callers can treat null as "not logged
		// in".
		return mTifUser.isLogin() ? mTifUser : null;
	}

	public void setData(String url, String customerNo, String clientType) throws Exception {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(customerNo) || TextUtils.isEmpty(clientType))
			throw new Exception("Some parameters are null.");
		// Drops user and server data before the new settings are stored, so an earlier session is
		// not kept against a different server.
		clear(false);
		synchronized (mTifUser) {
			mWfesTif.setData(url, customerNo, clientType.contentEquals("tv") ? 1 : 3);
		}
	}

	public boolean isEmpty() {
		return mWfesTif.isEmpty();
	}

	public boolean isLogin() {
		return mTifUser.isLogin();
	}

	public XHResult login(String userName, String pwd, String matID, String tifUserName, String tifPwd, boolean synchronization) throws Exception {
		logout(synchronization);
		XHResult result = new XHResult();
		// The current user is already logged out at this point, so a call with an empty name or
		// password still ends the session before it throws.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
			throw new Exception("Some parameters are null.");
		}
		mTifUser.userLogout(synchronization);
		mTifUser.setData(userName, pwd, matID, tifUserName, tifPwd);
		synchronized (mTifUser) {
			if (mTifUser.userLogin(synchronization)) {
				// Code 200 is written only when the fresh result does not already report success.
				if (!result.isSuccess())
					result.setCode(200);
			} else {
				// A failed attempt is followed by another logout so no partial session remains,
				// and the result gets code 0 with a detail message.
				mTifUser.userLogout(synchronization);
				result.setCode(0);
				result.setDetailMessage("登陆WFESTIF失败");
				Log.info("登陆WFESTIF失败！");
			}
		}
		return result;
	}

	public void logout(boolean synchronization) {
		synchronized (mTifUser) {
			mTifUser.userLogout(synchronization);
		}
	}

	public void clear(boolean synchronization) {
		synchronized (mTifUser) {
			mTifUser.clear(synchronization);
			mWfesTif.clear();
		}
	}
}
