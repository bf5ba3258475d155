package com.syterix.mylibaquapaas.userdata;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value the server keeps for the user and the app, under a type (e.g. "ksstatus", "npt") and
 * a key. Subclasses keep their data in value as text (usually JSON).
 */
public class UserDataItem {
	private static Logger Log = Logger.getLogger(UserDataItem.class);
	public static final String ATTR_KEY = "key";
	public static final String ATTR_VALUE = "value";

	private User mUser = null;
	private String type = null;
	protected String key = null;
	protected String value = null;

	public UserDataItem(User user, String type, String key) {
		mUser = user;
		this.type = type;
		this.key = key;
	}

	/**
	 * GET /userdata/{app_key}/{type}/{key} → {key, value}; value takes the answer's value (null when
	 * it has none).
	 */
	public XHResult get(boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
			xhr.xhrResponse response = mUser.getXhrResponse("GET", getPath(), null, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					value = JSONUtils.getString(new JSONObject(response.result), ATTR_VALUE);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * PUT /userdata/{app_key}/{type}/{key} body {key, value}: stores value.
	 */
	public XHResult set(boolean sync) {
		XHResult xhResult = new XHResult();
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
			JSONObject body = new JSONObject();
			try {
				body.put(ATTR_KEY, key);
				body.put(ATTR_VALUE, value != null ? value : "");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhResult.setResponse(mUser.getXhrResponse("PUT", getPath(), null, body, null, sync));
		}
		return xhResult;
	}

	private String getPath() {
		return "/userdata/" + mUser.mAquaPaas.appKey + "/" + type + "/" + key;
	}
}
