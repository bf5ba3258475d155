/*
 * Fetches and holds the tags of one PaaS user. The filters are fixed at construction. get asks the
 * user object for a GET request on the user's tag path, turns each element of the returned JSON
 * array into a UserTag, and publishes the array through the public userTags field. Calls to get on
 * one instance are serialized by synchronized.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tags a user carries, filtered by type (e.g. "organization"), status (e.g. "active") and,
 * optionally, title.
 */
public class UserTagList {
	private static Logger Log = Logger.getLogger(UserTagList.class);

	private User mUser = null;
	private String type = null;
	private String status = null;
	private String title = null;
	public UserTag[] userTags = null;

	public UserTagList(User user, String type, String status, String title) {
		mUser = user;
		this.type = type;
		this.status = status;
		this.title = title;
	}

	/**
	 * GET /users/tags/{user_id}?type&status&title (empty filters are left out). userTags is
	 * replaced only by a parsed answer.
	 */
	public synchronized XHResult get(boolean sync) {
		// Starts as a failure. It stays one when the user is missing or logged out, the request
		// fails, the answer is empty, or the answer is not a JSON array of objects.
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(type)) {
					params.put("type", type);
				}
				if (!TextUtils.isEmpty(status)) {
					params.put("status", status);
				}
				if (!TextUtils.isEmpty(title)) {
					params.put("title", title);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/users/tags/" + mUser.user_id, params, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					// The tags are built in a local array first. If any element is not an object,
					// getJSONObject throws, the earlier userTags stay untouched and the result
					// stays a failure. An answer of [] gives a zero-length array and success.
					UserTag[] tags = new UserTag[array.length()];
					for (int i = 0; i < array.length(); i++) {
						tags[i] = new UserTag(array.getJSONObject(i));
					}
					userTags = tags;
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * One tag; for "organization" tags the title is the organization's name.
	 */
	public static class UserTag {
		public static final String ATTR_TITLE = "title";

		public String title = null;

		public UserTag(JSONObject jsonObject) {
			title = JSONUtils.getString(jsonObject, ATTR_TITLE);
		}
	}
}
