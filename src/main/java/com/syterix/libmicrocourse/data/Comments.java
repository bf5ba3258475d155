/*
 * Represents one comments container, whose only extra field is its title stored under the
 * comments_title metadata key. setByJSONObject reads the title after the superclass has parsed the
 * object. toJSONObject writes a non-null title back into the superclass's metadata JSON.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends aquaObject{
	
	private static Logger Log = Logger.getLogger(Comments.class);
	
	/**
	 * 评论容器标题
	 */
	public static String META_COMMENTS_TITLE = "comments_title";

	/**
	 * 字段
	 */
	public static final String[] needFields = { META_COMMENTS_TITLE };

	public String title = null;

	/**评论容器
	 * @param _aqua
	 * @param obj
	 */
	public Comments(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			try {
				if (metadata != null) {
					// Only the key's presence is checked here; Comment also checks for JSON null.
					if (metadata.has(META_COMMENTS_TITLE)) {
						title = metadata.getString(META_COMMENTS_TITLE);
					}
				}
			} catch (JSONException e) {
				// A failed title read is logged, and the superclass result is still returned.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					// Null check before writing the title into the metadata object.
					if (meta != null) {
						if (title != null) {
							meta.put(META_COMMENTS_TITLE, title);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

}
