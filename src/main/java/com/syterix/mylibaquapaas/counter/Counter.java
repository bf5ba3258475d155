package com.syterix.mylibaquapaas.counter;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named set of server-side counters (key → int), optionally grouped by type. counter holds the
 * values last read from the server.
 */
public class Counter {
	private static Logger Log = Logger.getLogger(Counter.class);

	private User mUser = null;
	private String type = null;
	private String name = null;
	public JSONObject counter = null;

	/**
	 * @param type group of the counter, e.g. "discussion"; may be empty
	 * @param name the counter's name
	 */
	public Counter(User user, String type, String name) {
		mUser = user;
		this.type = type;
		this.name = name;
	}

	/**
	 * PUT /counter/{name}?type&operation body {key: n, ...}. With mode 1 each n is added to its
	 * counter (operation=add); otherwise the counters are set to n (operation=set). The answer is
	 * the whole counter set and replaces counter.
	 */
	public synchronized XHResult update(JSONObject values, int mode, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(name) && values != null) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(type)) {
					params.put("type", type);
				}
				params.put("operation", mode == 1 ? "add" : "set");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("PUT", "/counter/" + name, params, values, null, sync);
			xhResult.setResponse(response);
			parse(xhResult, response);
		}
		return xhResult;
	}

	/**
	 * GET /counter/{name}?type → {key: n, ...}, which replaces counter.
	 */
	public synchronized XHResult get(boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(name)) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(type)) {
					params.put("type", type);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/counter/" + name, params, null, null, sync);
			xhResult.setResponse(response);
			parse(xhResult, response);
		}
		return xhResult;
	}

	private void parse(XHResult xhResult, xhr.xhrResponse response) {
		if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
			try {
				counter = new JSONObject(response.result);
				xhResult.setIsSuccess(true);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
