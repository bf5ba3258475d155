/*
 * Holds the attributes of one navigation tree as read from server JSON. Nothing in the class sends
 * a request, so mUser is only carried along with the data.
 */
package com.syterix.mylibaquapaas.navigation;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Tree {
	private static Logger Log = Logger.getLogger(Tree.class);
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_IS_PUBLIC = "is_public";
	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_CREATOR_APP_KEY = "creator_app_key";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_LAST_MODIFIED_TIME = "last_modified_time";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_METADATA_PUBLIC = "metadata_public";
	/**
	 * Stored by the constructor but not read anywhere in this class.
	 */
	public User mUser = null;
	public String id = null;
	public String name = null;
	/**
	 * Stays false whenever the JSON lacks the key or holds null, so an absent flag reads the same
	 * as an explicit false.
	 */
	public boolean is_public = false;
	public boolean enable = false;
	public String creator_app_key = null;
	public String create_time = null;
	public String last_modified_time = null;
	public JSONObject metadata = null;
	public JSONObject metadata_public = null;

	public Tree(User tUser) {
		super();
		mUser = tUser;
	}

	/**
	 * Merges rather than replaces: a missing or JSON-null key leaves its field unchanged. A
	 * JSONException, for example when is_public is not a boolean, is logged and skips every later
	 * key, while the fields set before it remain.
	 */
	public void setByJSONObject(JSONObject info) {
		if (info != null) {
			try {
				if (info.has(ATTR_ID) && !info.isNull(ATTR_ID)) {
					id = info.getString(ATTR_ID);
				}
				if (info.has(ATTR_NAME) && !info.isNull(ATTR_NAME)) {
					name = info.getString(ATTR_NAME);
				}
				if (info.has(ATTR_IS_PUBLIC) && !info.isNull(ATTR_IS_PUBLIC)) {
					is_public = info.getBoolean(ATTR_IS_PUBLIC);
				}
				if (info.has(ATTR_ENABLE) && !info.isNull(ATTR_ENABLE)) {
					enable = info.getBoolean(ATTR_ENABLE);
				}
				if (info.has(ATTR_CREATOR_APP_KEY) && !info.isNull(ATTR_CREATOR_APP_KEY)) {
					creator_app_key = info.getString(ATTR_CREATOR_APP_KEY);
				}
				if (info.has(ATTR_CREATE_TIME) && !info.isNull(ATTR_CREATE_TIME)) {
					create_time = info.getString(ATTR_CREATE_TIME);
				}
				if (info.has(ATTR_LAST_MODIFIED_TIME) && !info.isNull(ATTR_LAST_MODIFIED_TIME)) {
					last_modified_time = info.getString(ATTR_LAST_MODIFIED_TIME);
				}
				if (info.has(ATTR_METADATA) && !info.isNull(ATTR_METADATA)) {
					metadata = info.getJSONObject(ATTR_METADATA);
				}
				if (info.has(ATTR_METADATA_PUBLIC) && !info.isNull(ATTR_METADATA_PUBLIC)) {
					metadata_public = info.getJSONObject(ATTR_METADATA_PUBLIC);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
