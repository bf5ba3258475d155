/*
 * Reads one configuration item for a given user from the server. The constructor keeps the user
 * and key only when both are present, and get sends the key and returns the HTTP status. A value
 * is taken from the reply only when it holds exactly one item whose key equals
 * messageCenterEndpoint.
 */
package com.syterix.wfestif;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
	public final static String messageCenterEndpoint = "messageCenterEndpoint";
	private static Logger Log = Logger.getLogger(Configuration.class);
	public TifUser mUser = null;
	public String configurationItemKey = null;// 信息中心消息取到值为messageCenterEndpoint
	public String configurationItemValue = null;

	public Configuration(TifUser user, String configurationItemKey) {
		// If the user is null or the key is empty, both fields stay null, and get then sends
		// nothing and returns 0.
		if (user != null && !TextUtils.isEmpty(configurationItemKey)) {
			mUser = user;
			this.configurationItemKey = configurationItemKey;
		}
	}

	public int get(boolean synchronization) {
		int code = 0;
		if (mUser != null && !TextUtils.isEmpty(configurationItemKey)) {
			xhr.xhrResponse getRes = null;
			JSONObject localParams = new JSONObject();
			try {
				localParams.put("configurationItemKey", configurationItemKey);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			getRes = mUser.request("GET", "/rest/dojo/liveevent/configuration/getconfiguration/wfes", null, localParams, null, synchronization);
			if (getRes != null) {
				// The status is returned even when the body cannot be used; 0 means no request was
				// made or no response came back.
				code = getRes.code;
			}
			if (getRes != null && getRes.code == 200 && !TextUtils.isEmpty(getRes.result)) {
				try {
					JSONObject result = new JSONObject(getRes.result);
					if (result.has("items")) {
						JSONArray items = result.getJSONArray("items");
						if (items.length() == 1) {
							JSONObject jso = items.getJSONObject(0);
							// The reply key is compared with the messageCenterEndpoint constant,
							// not with configurationItemKey, so for any other key the value stays
							// null even on a 200 reply.
							if (jso.has("@configurationItemKey") && jso.getString("@configurationItemKey").equals(messageCenterEndpoint) && jso.has("@configurationItemValue")) {
								configurationItemValue = jso.getString("@configurationItemValue");
							}
						}
					}
				} catch (JSONException e) {
					// A malformed body is only logged: the value keeps its earlier content and the
					// status code is still returned.
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return code;
	}
}
