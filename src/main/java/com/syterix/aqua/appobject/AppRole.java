/*
 * Represents a role whose id, name and permission string live in a CDMI object's metadata.
 * setByJSONObject copies those keys after the base parse succeeds, and toJSONObject writes the
 * non-null ones back into the base's metadata object.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRole extends aquaObject {
	// logcat控制器
		private static Logger Log = Logger.getLogger(AppRole .class);
		public String id = null;
		public String name = null;
		/**
		 * Kept as raw text, unlike AppPermission.right, which is parsed into a JSONObject.
		 */
		public String permission = null;
		
		public static final String META_ROLE_ID = "role_ID";
		public static final String META_ROLE_NAME = "role_name";
		public static final String META_ROLE_PERMISSION = "role_permission";
		
		public static final String[] needFields = new String[] { META_ROLE_ID,
			META_ROLE_NAME, META_ROLE_PERMISSION };
		
		public AppRole(aqua aqua) {
			super(aqua);
		}
		
		public AppRole(aqua aqua, JSONObject data) {
			super(aqua);
			setNeedMetadatas(needFields);
			setByJSONObject(data);
		}
		
		public JSONObject toJSONObject() {
			JSONObject json = super.toJSONObject();
			if (json != null) {
				try {
					if (json.has("metadata")) {
						JSONObject metadata = json.getJSONObject("metadata");
						if (metadata != null) {
							if (id != null) {
								metadata.put(META_ROLE_ID, id);
							}
							if (name != null) {
								metadata.put(META_ROLE_NAME, name);
							}
							if (permission != null) {
								metadata.put(META_ROLE_PERMISSION, permission);
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			return json;
		}
		
		/**
		 * Keys are checked only for presence, with no isNull test. A JSONException is logged and
		 * skips the remaining keys, while the base result is still returned.
		 */
		public boolean setByJSONObject(JSONObject data) {
			boolean result = super.setByJSONObject(data);
			if (result) {
				try {
					if (metadata != null) {
						if (metadata.has(META_ROLE_ID)) {
							id = metadata.getString(META_ROLE_ID);
						}
						if (metadata.has(META_ROLE_NAME)) {
							name = metadata.getString(META_ROLE_NAME);
						}
						if (metadata.has(META_ROLE_PERMISSION)) {
							permission = metadata.getString(META_ROLE_PERMISSION);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			return result;
		}
}
