/*
 * Holds one favorite entry of a user, converts it to and from JSON, and saves or deletes it on the
 * server through the user's request helper. setByJSONObject reads fields in and toJSONObject
 * writes them out, so a server reply can be merged back into the same object after a save. The
 * save methods send POST while favoriteItemId is null and PUT once it is set. The
 * underscore-prefixed pair put user_name in the path and the Ex pair put user_id there. Each
 * request method needs a logged-in mUser and otherwise returns a fresh XHResult without sending
 * anything.
 */
package com.syterix.mylibaquapaas.favorite;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem {
	private static Logger Log = Logger.getLogger(FavoriteItem.class);
	public static final String ATTR_FAVORITE_ITEM_ID = "favorite_item_id";
	public static final String ATTR_APP_KEY = "app_key";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_URL = "url";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_METADATA = "metadata";

	/**
	 * Supplies the login check, the user identifiers for request paths and the request dispatch;
	 * when it is null every request method returns without a request.
	 */
	public User mUser = null;
	/**
	 * Null means the item has not been created on the server yet, which makes the save methods
	 * choose POST instead of PUT.
	 */
	public String favoriteItemId = null;
	public String appKey = null;
	public String type = null;
	public String url = null;
	public String title = null;
	public String createTime = null;
	public JSONObject metadata = null;

	public FavoriteItem(User tUser) {
		super();
		mUser = tUser;
	}

	public FavoriteItem(User tUser, JSONObject info) {
		this(tUser);
		setByJSONObject(info);
	}

	/**
	 * Merges rather than replaces: a key that is missing or JSON null leaves the current field
	 * value unchanged, so a partial reply updates only what it carries. A JSONException, for
	 * example when metadata is not an object, is logged and skips the remaining keys, while the
	 * fields assigned before it keep their new values.
	 */
	public void setByJSONObject(JSONObject info) {
		if (info != null) {
			try {
				if (info.has(ATTR_FAVORITE_ITEM_ID) && !info.isNull(ATTR_FAVORITE_ITEM_ID)) {
					favoriteItemId = info.getString(ATTR_FAVORITE_ITEM_ID);
				}
				if (info.has(ATTR_APP_KEY) && !info.isNull(ATTR_APP_KEY)) {
					appKey = info.getString(ATTR_APP_KEY);
				}
				if (info.has(ATTR_TYPE) && !info.isNull(ATTR_TYPE)) {
					type = info.getString(ATTR_TYPE);
				}
				if (info.has(ATTR_URL) && !info.isNull(ATTR_URL)) {
					url = info.getString(ATTR_URL);
				}
				if (info.has(ATTR_TITLE) && !info.isNull(ATTR_TITLE)) {
					title = info.getString(ATTR_TITLE);
				}

				if (info.has(ATTR_CREATE_TIME) && !info.isNull(ATTR_CREATE_TIME)) {
					createTime = info.getString(ATTR_CREATE_TIME);
				}

				if (info.has(ATTR_METADATA) && !info.isNull(ATTR_METADATA)) {
					metadata = info.getJSONObject(ATTR_METADATA);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Writes only the fields that are not null, so an item holding just type "book" and title "T"
	 * yields {"type":"book","title":"T"}; a JSONException is logged and the partly filled object
	 * is still returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		try {
			if (favoriteItemId != null) result.put(ATTR_FAVORITE_ITEM_ID, favoriteItemId);
			if (appKey != null) result.put(ATTR_APP_KEY, appKey);
			if (type != null) result.put(ATTR_TYPE, type);
			if (url != null) result.put(ATTR_URL, url);
			if (title != null) result.put(ATTR_TITLE, title);
			if (createTime != null) result.put(ATTR_CREATE_TIME, createTime);
			if (metadata != null) result.put(ATTR_METADATA, metadata);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}

	/**
	 * Example: with favoriteItemId null, type "book" and user_name "u1", this sends POST
	 * /favorite/book/u1 whose body holds every non-null field except type. Once an id is known,
	 * the same call becomes PUT /favorite/book/u1/{id}.
	 */
	public XHResult _update(boolean isAsync) {
		XHResult result = new XHResult();
		if (mUser != null && mUser.getIsLogin() && mUser.user_name != null) {
			JSONObject json = toJSONObject();
			// the type is already part of the path
			if (json.has(ATTR_TYPE)) {
				json.remove(ATTR_TYPE);
			}
			xhr.xhrResponse response = null;
			if (favoriteItemId == null) { //create
				// POST /favorite/{type}/{user_name}
				response = mUser.getXhrResponse("POST", "/favorite/" + type + "/" + mUser.user_name, null,
						json, null, isAsync);
			} else { // update
				// PUT /favorite/{type}/{user_name}/{favorite_item_id}
				response = mUser.getXhrResponse("PUT", "/favorite/" + type + "/" + mUser.user_name + "/"
						+ favoriteItemId, null, json, null, isAsync);
			}
			result.setResponse(response);
			// The reply is parsed only on success with a non-empty body; when it carries
			// favorite_item_id, that id is stored, so the next save of this object takes the PUT
			// branch.
			if (result.isSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					// A body that is not a JSON object is logged, and the result is still returned
					// with its response set.
					setByJSONObject(new JSONObject(response.result));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}

	/**
	 * Identical flow to _update, including the same guard, but the path segment after the type is
	 * user_id instead of user_name.
	 */
	public XHResult updateEx(boolean isAsync) {
		XHResult result = new XHResult();
		if (mUser != null && mUser.getIsLogin() && mUser.user_name != null) {
			JSONObject json = toJSONObject();
			// the type is already part of the path
			if (json.has(ATTR_TYPE)) {
				json.remove(ATTR_TYPE);
			}
			xhr.xhrResponse response = null;
			if (favoriteItemId == null) { //create
				// POST /favorite/{type}/{user_id}
				response = mUser.getXhrResponse("POST", "/favorite/" + type + "/" + mUser.user_id, null,
						json, null, isAsync);
			} else { // update
				// PUT /favorite/{type}/{user_id}/{favorite_item_id}
				response = mUser.getXhrResponse("PUT", "/favorite/" + type + "/" + mUser.user_id + "/"
						+ favoriteItemId, null, json, null, isAsync);
			}
			result.setResponse(response);
			if (result.isSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					setByJSONObject(new JSONObject(response.result));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}

	/**
	 * Sends a request only when type and favoriteItemId are both known; the local fields are left
	 * as they are and the reply body is not parsed.
	 */
	public XHResult _delete(boolean isAsync) {
		XHResult result = new XHResult();
		if (mUser != null && mUser.getIsLogin() && mUser.user_name != null && type != null && favoriteItemId != null) {
			xhr.xhrResponse response = null;
			// DELETE /favorite/{type}/{user_name}/{favorite_item_id}
			response = mUser.getXhrResponse("DELETE", "/favorite/" + type + "/" + mUser.user_name + "/"
					+ favoriteItemId, null, null, null, isAsync);
			result.setResponse(response);
		}
		return result;
	}

	/**
	 * Same as _delete but keyed by user_id, and the guard checks user_id instead of user_name.
	 */
	public XHResult deleteEx(boolean isAsync) {
		XHResult result = new XHResult();
		if (mUser != null && mUser.getIsLogin() && mUser.user_id != null && type != null && favoriteItemId != null) {
			xhr.xhrResponse response = null;
			// DELETE /favorite/{type}/{user_id}/{favorite_item_id}
			response = mUser.getXhrResponse("DELETE", "/favorite/" + type + "/" + mUser.user_id + "/"
					+ favoriteItemId, null, null, null, isAsync);
			result.setResponse(response);
		}
		return result;
	}

}
