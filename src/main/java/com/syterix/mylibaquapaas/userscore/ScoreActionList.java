package com.syterix.mylibaquapaas.userscore;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.PageList;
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
 * The history of one of the user's scores (e.g. "points"), newest first, one page at a time.
 */
public class ScoreActionList extends PageList {
	private static Logger Log = Logger.getLogger(ScoreActionList.class);

	private String type = null;
	private final ArrayList<ScoreAction> list = new ArrayList<ScoreAction>();

	public ScoreActionList(User user, String type) {
		super(user);
		this.type = type;
	}

	/**
	 * GET /userscore/history/{user_id}?type&start&end. page 0 asks for everything the range allows
	 * (start 0, end 999), page n > 0 for that page of pageSize. The list is replaced by the
	 * answer; a failure leaves it empty.
	 */
	public XHResult update(int page) {
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(type)) {
					params.put("type", type);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = getList(page, "GET", "/userscore/history/" + mUser.user_id, params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new ScoreAction(array.getJSONObject(i)));
						}
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * Loads everything (page 0) on the pool.
	 */
	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(update(0).toMessage());
			}
		});
	}

	/**
	 * Fills getTo (cleared first) or a new list with the current entries.
	 */
	public ArrayList<ScoreAction> getList(ArrayList<ScoreAction> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<ScoreAction>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
