package com.syterix.mylibaquapaas.userscore;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something the user did that may earn points (e.g. LOGIN_APP_ONCE, JOIN_LIVEROOM_TIME with a
 * duration in seconds). The server's rules decide the *_change values; the totals after it come
 * back in points, credit and bonus.
 */
public class Action {
	private static Logger Log = Logger.getLogger(Action.class);
	public static final String ATTR_ACTION_NAME = "action_name";
	public static final String ATTR_OBJECT_NAME = "object_name";
	public static final String ATTR_DURATION = "duration";
	public static final String ATTR_ARGS = "args";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_POINTS_CHANGE = "points_change";
	public static final String ATTR_POINTS = "points";
	public static final String ATTR_CREDIT_CHANGE = "credit_change";
	public static final String ATTR_CREDIT = "credit";
	public static final String ATTR_BONUS_CHANGE = "bonus_change";
	public static final String ATTR_BONUS = "bonus";

	private User mUser = null;
	public String action_name = null;
	public String object_name = null;
	public String duration = null;
	public JSONArray args = new JSONArray();
	public String user_id = null;
	public int points_change = 0;
	public int points = 0;
	public int credit_change = 0;
	public int credit = 0;
	public int bonus_change = 0;
	public int bonus = 0;

	public Action(User user) {
		mUser = user;
	}

	/**
	 * POST /userscore/action/pre_execute: what the action would earn, without doing it.
	 */
	public synchronized XHResult preExecuteAction(boolean sync) {
		return send("/userscore/action/pre_execute", sync);
	}

	/**
	 * POST /userscore/action/execute: does the action and books its points.
	 */
	public synchronized XHResult executeAction(boolean sync) {
		return send("/userscore/action/execute", sync);
	}

	/**
	 * Body {action_name, object_name, duration, args, user_id} → the action with user_id, the
	 * *_change values and the totals.
	 */
	private XHResult send(String path, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(action_name)) {
			JSONObject body = new JSONObject();
			try {
				body.put(ATTR_ACTION_NAME, action_name);
				body.putOpt(ATTR_OBJECT_NAME, object_name);
				body.putOpt(ATTR_DURATION, duration);
				body.put(ATTR_ARGS, args);
				body.put(ATTR_USER_ID, mUser.user_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", path, null, body, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					user_id = JSONUtils.getString(json, ATTR_USER_ID, user_id);
					points_change = JSONUtils.getInt(json, ATTR_POINTS_CHANGE, 0);
					points = JSONUtils.getInt(json, ATTR_POINTS, points);
					credit_change = JSONUtils.getInt(json, ATTR_CREDIT_CHANGE, 0);
					credit = JSONUtils.getInt(json, ATTR_CREDIT, credit);
					bonus_change = JSONUtils.getInt(json, ATTR_BONUS_CHANGE, 0);
					bonus = JSONUtils.getInt(json, ATTR_BONUS, bonus);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
}
