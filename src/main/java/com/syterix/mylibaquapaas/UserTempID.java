package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short-lived id standing for the user (an authorisation code another party can use in the
 * user's place until it expires). Each get asks the server for a fresh one.
 */
public class UserTempID {
	private static Logger Log = Logger.getLogger(UserTempID.class);
	public static final String ATTR_ID = "id";
	public static final String ATTR_LIFE_TIME_IN_SECOND = "life_time_in_second";

	private User mUser = null;
	public String id = null;
	public int life_time_in_second = 0;

	public UserTempID(User user) {
		mUser = user;
	}

	/**
	 * GET /users/tempid/{user_id}. Success needs a logged-in user and an answer holding an id.
	 */
	public synchronized XHResult get(boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/users/tempid/" + mUser.user_id, null, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					id = JSONUtils.getString(json, ATTR_ID);
					life_time_in_second = JSONUtils.getInt(json, ATTR_LIFE_TIME_IN_SECOND, 0);
					xhResult.setIsSuccess(!TextUtils.isEmpty(id));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * Runs get(true) on the pool; on success (what 0) obj is this UserTempID.
	 */
	public void get(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				XHResult xhResult = get(true);
				Message message = xhResult.toMessage();
				if (xhResult.isSuccess()) {
					message.obj = UserTempID.this;
				}
				wHandler.sendMessage(message);
			}
		});
	}
}
