/*
 * Fetches the logged-in user's points total from the server and stores it in points; get is
 * synchronized, so concurrent calls on one Score run one at a time.
 */
package com.syterix.mylibaquapaas.userscore;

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
 * The user's points total.
 */
public class Score {
	private static Logger Log = Logger.getLogger(Score.class);
	public static final String ATTR_POINTS = "points";

	private User mUser = null;
	public int points = 0;

	public Score(User user) {
		mUser = user;
	}

	/**
	 * GET /userscore/score/{user_id} → {points}.
	 */
	public synchronized XHResult get(boolean sync) {
		// Starts as a failure; only a successful response whose body parses as JSON makes it a
		// success.
		XHResult xhResult = new XHResult(false);
		// Without a logged-in user no request is sent and points keeps its previous value.
		if (mUser != null && mUser.getIsLogin()) {
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/userscore/score/" + mUser.user_id, null, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					// The fallback is 0, not the previous total.
					points = JSONUtils.getInt(new JSONObject(response.result), ATTR_POINTS, 0);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
}
