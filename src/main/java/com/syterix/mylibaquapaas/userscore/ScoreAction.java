package com.syterix.mylibaquapaas.userscore;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * One change of the user's score: actionNumber points (negative when spent) for reason, at
 * createTime (ms since 1970, as text).
 */
public class ScoreAction {
	private static Logger Log = Logger.getLogger(ScoreAction.class);
	public static final String ATTR_ACTION_NUMBER = "action_number";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_REASON = "reason";

	public double actionNumber = 0;
	public String createTime = null;
	public String reason = null;

	public ScoreAction(JSONObject jsonObject) {
		if (jsonObject != null) {
			actionNumber = jsonObject.isNull(ATTR_ACTION_NUMBER) ? 0 : jsonObject.optDouble(ATTR_ACTION_NUMBER, 0);
			createTime = JSONUtils.getString(jsonObject, ATTR_CREATE_TIME);
			reason = JSONUtils.getString(jsonObject, ATTR_REASON);
		}
	}
}
