/*
 * Maps one recommended course-hour container to display fields held in its metadata: type, display
 * order, course id, name, teacher and date range. setByJSONObject fills them after the base parse,
 * and toJSONObject writes them back. The course hour id comes from the object name, and the poster
 * URLs point at two fixed child objects inside the container.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend extends aquaObject {
	private static Logger Log = Logger.getLogger(Recommend.class);
	
	public static String META_TYPE = "type";
	public static int TYPE_COURSE = 0;
	public static int TYPE_MICRO_COURSE = 1;
	public static String META_DISPLAY_ORDER = "display_order";
	public static String META_COURSEID = "courseid";
	public static String META_NAME = "name";
	public static String META_TEACHER = "teacher";
	public static String META_BEGINDATE = "begindate";
	public static String META_ENDDATE = "enddate";
	
	public static final String[] needFields = new String[] { META_TYPE, META_DISPLAY_ORDER, META_COURSEID, META_NAME, META_TEACHER, META_BEGINDATE, META_ENDDATE };
	
	/**
	 * Stays TYPE_COURSE (0) unless the metadata carries a type; TYPE_MICRO_COURSE is 1.
	 */
	public int type = TYPE_COURSE;
	public String display_order = null;
	public String coursehourid = null;
	public String courseid = null;
	public String name = null;
	public String teacher = null;
	public String begindate = null;
	public String enddate = null;

	public Recommend(aqua mAqua, JSONObject jsonObject) {
		super(mAqua);
		setNeedMetadatas(needFields);
		setByJSONObject(jsonObject);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = super.toJSONObject();
		if (jsonObject != null) {
			try {
				if (jsonObject.has("metadata")) {
					JSONObject metadata = jsonObject.getJSONObject("metadata");
					if (display_order != null) {
						metadata.put(META_DISPLAY_ORDER, display_order);
					}
					if (courseid != null) {
						metadata.put(META_COURSEID, courseid);
					}
					if (name != null) {
						metadata.put(META_NAME, name);
					}
					if (teacher != null) {
						metadata.put(META_TEACHER, teacher);
					}
					if (begindate != null) {
						metadata.put(META_BEGINDATE, begindate);
					}
					if (enddate != null) {
						metadata.put(META_ENDDATE, enddate);
					}
					// Type is always written, even when it is only the default, while the string
					// fields are written only when set.
					metadata.put(META_TYPE, type);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jsonObject;
	}

	@Override
	public boolean setByJSONObject(JSONObject jsonObject) {
		boolean resilt = super.setByJSONObject(jsonObject);
		// Drops the last character of the name; for a container named "ch01/" this gives "ch01".
		// This runs before the base result is checked.
		coursehourid = objectName.substring(0, objectName.length() - 1);
		if (resilt) {
			try {
				if (metadata != null) {
					if (metadata.has(META_DISPLAY_ORDER) && !metadata.isNull(META_DISPLAY_ORDER)) {
						display_order = metadata.getString(META_DISPLAY_ORDER);
					}
					if (metadata.has(META_COURSEID) && !metadata.isNull(META_COURSEID)) {
						courseid = metadata.getString(META_COURSEID);
					}
					if (metadata.has(META_NAME) && !metadata.isNull(META_NAME)) {
						name = metadata.getString(META_NAME);
					}
					if (metadata.has(META_TEACHER) && !metadata.isNull(META_TEACHER)) {
						teacher = metadata.getString(META_TEACHER);
					}
					if (metadata.has(META_BEGINDATE) && !metadata.isNull(META_BEGINDATE)) {
						begindate = metadata.getString(META_BEGINDATE);
					}
					if (metadata.has(META_ENDDATE) && !metadata.isNull(META_ENDDATE)) {
						enddate = metadata.getString(META_ENDDATE);
					}
					if (metadata.has(META_TYPE) && !metadata.isNull(META_TYPE)) {
						// Read last, so a non-numeric type raises JSONException only after all the
						// string fields are already filled.
						type = metadata.getInt(META_TYPE);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return resilt;
	}

	public String getSmallPosterURL() {
		// The container name ends in "/", so appending "pic01" addresses a child object inside it;
		// getBigPosterURL uses "pic02" the same way.
		return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi" + parentURI + objectName + "pic01";
	}

	public String getBigPosterURL() {
		return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi" + parentURI + objectName + "pic02";
	}

}
