/*
 * Represents one node of a named navigation tree and loads its data from the server. A node is
 * addressed by tree_name plus an id, an ext_id or a node_path, tried in that order. get builds the
 * request URL from whichever is set, asks for the node together with its children and merges the
 * reply through setByJSONObject. The second constructor builds a node from JSON already in hand,
 * such as an entry of a parent's children array, and derives node_path from the parent's path and
 * the parsed name.
 */
package com.syterix.mylibaquapaas.navigation;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node {
	private static Logger Log = Logger.getLogger(Node.class);
	public static final String ATTR_ID = "id";
	public static final String ATTR_EXT_ID = "ext_id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_NODE_CLASS = "node_class";
	public static final String ATTR_INDEX = "index";
	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_IS_MANUAL = "is_manual";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_LAST_MODIFIED_TIME = "last_modified_time";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_METADATA_PUBLIC = "metadata_public";
	public static final String ATTR_TREE_METADATA = "tree_metadata";
	public static final String ATTR_TREE_METADATA_PUBLIC = "tree_metadata_public";
	public static final String ATTR_OBJECTS_URL = "objects_url";
	public static final String ATTR_CHILDREN_COUNT = "children_count";
	public static final String ATTR_CHILDREN = "children";
	/**
	 * Sends the request in get; when it is null, get returns without a request.
	 */
	protected User mUser = null;
	public String tree_name = null;
	public String node_path = null;
	public String id = null;
	public String ext_id = null;
	public String name = null;
	public String title = null;
	public String description = null;
	public String node_class = null;
	/**
	 * These primitives keep 0 or false when the JSON lacks the key, so an absent value cannot be
	 * told apart from an explicit 0 or false.
	 */
	public int index = 0;
	public boolean enable = false;
	public boolean is_manual = false;
	public String create_time = null;
	public String last_modified_time = null;
	public JSONObject metadata = null;
	public JSONObject metadata_public = null;
	public JSONObject tree_metadata = null;
	public JSONObject tree_metadata_public = null;
	public String objects_url = null;
	public int children_count = 0;
	/**
	 * Kept as the raw JSON array from the reply; entries are not turned into Node objects here.
	 */
	public JSONArray children = null;

	public Node(User tUser, String trName, String nPath) {
		super();
		mUser = tUser;
		tree_name = trName;
		node_path = nPath;
	}

	/**
	 * setByJSONObject has to run first because the path uses the parsed name: parent "menu" with
	 * name "top" gives "menu/top". If info has no name, the string "null" is appended instead.
	 */
	public Node(User tUser, String trName, String nParentPath, JSONObject info) {
		super();
		mUser = tUser;
		tree_name = trName;
		setByJSONObject(info);
		node_path =  nParentPath + "/" + name;
	}

	/**
	 * Merges: a missing or JSON-null key keeps the current value. A JSONException from a type
	 * mismatch is logged and skips every later key, while the earlier assignments stay.
	 */
	public void setByJSONObject(JSONObject info) {
		if (info != null) {
			try {
				if (info.has(ATTR_ID) && !info.isNull(ATTR_ID)) {
					id = info.getString(ATTR_ID);
				}
				if (info.has(ATTR_EXT_ID) && !info.isNull(ATTR_EXT_ID)) {
					ext_id = info.getString(ATTR_EXT_ID);
				}
				if (info.has(ATTR_NAME) && !info.isNull(ATTR_NAME)) {
					name = info.getString(ATTR_NAME);
				}
				if (info.has(ATTR_TITLE) && !info.isNull(ATTR_TITLE)) {
					title = info.getString(ATTR_TITLE);
				}
				if (info.has(ATTR_DESCRIPTION) && !info.isNull(ATTR_DESCRIPTION)) {
					description = info.getString(ATTR_DESCRIPTION);
				}
				if (info.has(ATTR_NODE_CLASS) && !info.isNull(ATTR_NODE_CLASS)) {
					node_class = info.getString(ATTR_NODE_CLASS);
				}
				if (info.has(ATTR_INDEX) && !info.isNull(ATTR_INDEX)) {
					index = info.getInt(ATTR_INDEX);
				}
				if (info.has(ATTR_ENABLE) && !info.isNull(ATTR_ENABLE)) {
					enable = info.getBoolean(ATTR_ENABLE);
				}
				if (info.has(ATTR_IS_MANUAL) && !info.isNull(ATTR_IS_MANUAL)) {
					is_manual = info.getBoolean(ATTR_IS_MANUAL);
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
				if (info.has(ATTR_TREE_METADATA) && !info.isNull(ATTR_TREE_METADATA)) {
					tree_metadata = info.getJSONObject(ATTR_TREE_METADATA);
				}
				if (info.has(ATTR_TREE_METADATA_PUBLIC) && !info.isNull(ATTR_TREE_METADATA_PUBLIC)) {
					tree_metadata_public = info.getJSONObject(ATTR_TREE_METADATA_PUBLIC);
				}
				if (info.has(ATTR_OBJECTS_URL) && !info.isNull(ATTR_OBJECTS_URL)) {
					objects_url = info.getString(ATTR_OBJECTS_URL);
				}
				if (info.has(ATTR_CHILDREN_COUNT) && !info.isNull(ATTR_CHILDREN_COUNT)) {
					children_count = info.getInt(ATTR_CHILDREN_COUNT);
				}
				if (info.has(ATTR_CHILDREN) && !info.isNull(ATTR_CHILDREN)) {
					children = info.getJSONArray(ATTR_CHILDREN);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Needs mUser, a non-empty tree_name and at least one of id, ext_id or node_path. The result
	 * starts out unsuccessful and is marked successful only after a non-empty reply has been
	 * merged into this node.
	 */
	public XHResult get(boolean isAsync) {
		XHResult result = new XHResult(false);
		try {
			if (mUser != null && !TextUtils.isEmpty(tree_name)
					&& (!TextUtils.isEmpty(node_path) || !TextUtils.isEmpty(id) || !TextUtils.isEmpty(ext_id))) {
				JSONObject params = new JSONObject();
				// Sent with every get; the children array in the reply is then stored through
				// setByJSONObject.
				params.put(ATTR_CHILDREN, "1");
				String url = "/navigation/trees/" + tree_name + "/";
				// id wins over ext_id, and node_path is used only when both are empty; for tree
				// "main" and id "42" the URL is /navigation/trees/main/42.
				if (!TextUtils.isEmpty(id)) {
					url += id;
				} else if (!TextUtils.isEmpty(ext_id)) {
					url += ext_id;
				} else {
					// Splitting and rejoining drops trailing empty segments, because String.split
					// removes them: "menu/top/" becomes /navigation/trees/main/menu/top.
					String[] paths = node_path.split("/");
					for (int i = 0; i < paths.length; i++) {
						url += paths[i];
						if(i < paths.length - 1){
							url += "/";
						}
					}
				}
				xhr.xhrResponse response = mUser.getXhrResponse("GET", url, params, null, null, isAsync);
				result.setResponse(response);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					// A body that is not a JSON object throws here; the exception is caught below,
					// so the result keeps its response but stays unsuccessful.
					setByJSONObject(new JSONObject(response.result));
					result.setIsSuccess(true);
				}

			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
