/*
 * Fetches from the server the times one logged-in user did a scored action, optionally filtered by
 * action name and a time window, and keeps them as HistroyAction entries. update(boolean) builds
 * the query from the fields set in the constructor, sends it through the User and rebuilds the
 * shared list. update(Handler) runs the same call synchronously on the pool and posts the result
 * as a message. update and getList both lock the list, so a reader never sees it while it is being
 * rebuilt.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the user did one scored action (e.g. LOGIN_APP_ONCE) between two times.
 */
public class ViewHistroy {
	private static Logger Log = Logger.getLogger(ViewHistroy.class);

	private User mUser = null;
	private String action_name = null;
	private long start_time = 0;
	private long end_time = 0;
	private final ArrayList<HistroyAction> list = new ArrayList<HistroyAction>();

	/**
	 * @param startTime from (ms), 0 for no limit
	 * @param endTime to (ms), 0 for no limit
	 */
	public ViewHistroy(User user, String actionName, long startTime, long endTime) {
		mUser = user;
		action_name = actionName;
		start_time = startTime;
		end_time = endTime;
	}

	/**
	 * GET /userscore/action/history/{user_id}?action_name&start_time&end_time (aqua times) →
	 * [{action_name, action_time}]. The list is replaced by the answer; a failure leaves it empty.
	 */
	public XHResult update(boolean sync) {
		// Starts as a failure and stays one when there is no user or the user is not logged in.
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(action_name)) {
					params.put("action_name", action_name);
				}
				// A zero or negative bound is left out of the query, so that side of the window is
				// open; e.g. startTime 0 with an end time sends only end_time.
				if (start_time > 0) {
					params.put("start_time", AquaPaas.LongTimeToAquaTime(start_time));
				}
				if (end_time > 0) {
					params.put("end_time", AquaPaas.LongTimeToAquaTime(end_time));
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = mUser.getXhrResponse("GET", "/userscore/action/history/" + mUser.user_id, params, null, null, sync);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			// The list is cleared whatever the outcome, so entries from an earlier update never
			// mix with this one.
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						// Null array elements are skipped, so the list can be shorter than the
						// array.
						if (!array.isNull(i)) {
							list.add(new HistroyAction(array.getJSONObject(i)));
						}
					}
					// Reached only after the whole array has parsed; a JSONException partway
					// leaves the entries already added in the list, while the result stays a
					// failure.
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				// Runs synchronously here because this is already a pool thread.
				wHandler.sendMessage(update(true).toMessage());
			}
		});
	}

	/**
	 * Fills getTo (cleared first) or a new list with the current entries.
	 */
	public ArrayList<HistroyAction> getList(ArrayList<HistroyAction> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<HistroyAction>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
