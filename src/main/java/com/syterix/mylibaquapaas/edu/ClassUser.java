package com.syterix.mylibaquapaas.edu;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PaaS user of a student, with the class information (name, grade) the school holds for him.
 */
public class ClassUser extends User {
	private static Logger Log = Logger.getLogger(ClassUser.class);
	public static final String ATTR_NAME = "name";
	public static final String ATTR_GRADE = "grade";
	public static final String ATTR_GRADE_CODE = "grade_code";

	public String classUserName = null;
	public String classUserGrade = null;
	public String classUserGradeCode = null;

	public ClassUser(AquaPaas aquaPaas) {
		super(aquaPaas);
	}

	/**
	 * Prepares a direct login (GET /users/access_token/direct/{name}) under the given user name.
	 */
	public void setData(String userName) {
		logout();
		user_name = userName;
		password = null;
		user_type = EUserType.general;
	}

	/**
	 * Takes over tokens already issued for this user (by the app-user login), so no login request
	 * is made. The user counts as logged in when id, both tokens and a positive life are given.
	 * The device id the tokens were issued to is not kept: PaaS requests describe the device in
	 * x-aqua-device.
	 */
	public void setData(String userName, String userId, String accessToken, long tokenLife, String refreshToken, String deviceId) {
		logout();
		user_name = userName;
		password = null;
		user_type = EUserType.general;
		user_id = userId;
		access_token = accessToken;
		token_life = tokenLife;
		refresh_token = refreshToken;
		getTokenTime = TimeUtil.aquaCurrentTimeMillis();
		userIsLogin.set(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)
				&& !TextUtils.isEmpty(refreshToken) && tokenLife > 0);
	}

	/**
	 * GET /edu/classuser/{user_id}?domain → {name, grade, grade_code}. The fields are replaced
	 * only by a parsed answer.
	 *
	 * @param domain the school's domain name (left out when empty)
	 */
	public synchronized XHResult classInfoGet(String domain, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(domain)) {
					params.put("domain", domain);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = getXhrResponse("GET", "/edu/classuser/" + user_id, params, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					classUserName = JSONUtils.getString(json, ATTR_NAME);
					classUserGrade = JSONUtils.getString(json, ATTR_GRADE);
					classUserGradeCode = JSONUtils.getString(json, ATTR_GRADE_CODE);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	@Override
	public void logout() {
		super.logout();
		classUserName = null;
		classUserGrade = null;
		classUserGradeCode = null;
	}
}
