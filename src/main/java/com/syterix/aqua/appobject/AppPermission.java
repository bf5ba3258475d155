/*
 * Holds a permission record whose id, name and rights live in the metadata of a CDMI object.
 * setByJSONObject reads these after the base class has parsed the object, and parses the rights
 * from a string into a JSONObject. toJSONObject writes non-null fields back into the base's
 * metadata and turns the rights back into a string, so the two methods form a round trip.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPermission extends aquaObject {
	// logcat控制器
	private static Logger Log = Logger.getLogger(AppPermission.class);
	public String id = null;
	public String name = null;
	public JSONObject right = null;
	
	public static final String META_PERMISSION_ID = "permission_ID";
	public static final String META_PERMISSION_NAME = "permission_name";
	public static final String META_PERMISSION_RIGHT = "permission_right";
	
	public static final String[] needFields = new String[] { META_PERMISSION_ID,
		META_PERMISSION_NAME, META_PERMISSION_RIGHT };
	
	public AppPermission(aqua aqua) {
		super(aqua);
	}
	
	public AppPermission(aqua aqua, JSONObject data) {
		super(aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(data);
	}
	
	/**
	 * Keys are added only when the base output already holds a metadata object; null fields are
	 * left out rather than written as null.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		if (json != null) {
			try {
				if (json.has("metadata")) {
					JSONObject metadata = json.getJSONObject("metadata");
					if (metadata != null) {
						if (id != null) {
							metadata.put(META_PERMISSION_ID, id);
						}
						if (name != null) {
							metadata.put(META_PERMISSION_NAME, name);
						}
						if (right != null) {
							metadata.put(META_PERMISSION_RIGHT, right.toString());
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return json;
	}
	
	public boolean setByJSONObject(JSONObject data) {
		boolean result = super.setByJSONObject(data);
		if (result) {
			try {
				if (metadata != null) {
					if (metadata.has(META_PERMISSION_ID) && !metadata.isNull(META_PERMISSION_ID)) {
						id = metadata.getString(META_PERMISSION_ID);
					}
					if (metadata.has(META_PERMISSION_NAME) && !metadata.isNull(META_PERMISSION_NAME)) {
						name = metadata.getString(META_PERMISSION_NAME);
					}
					// An empty string leaves right unchanged, while text that is not valid JSON
					// throws; the exception is logged, and the base result is still returned.
					if (metadata.has(META_PERMISSION_RIGHT) && !metadata.isNull(META_PERMISSION_RIGHT)) {
						String right_str = metadata.getString(META_PERMISSION_RIGHT);
						if (right_str.length() > 0) {
							right = new JSONObject(metadata.getString(META_PERMISSION_RIGHT));
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
}
