/*
 * Represents one user feedback object in the store and maps three metadata keys to userId,
 * userName and result1. Both constructors register those keys as needed metadata, and the JSON
 * constructor then fills the fields through setByJSONObject. toJSONObject writes the non-null
 * fields back into the base JSON's metadata, and getFeedBackAvatarURL builds an icon request URI
 * from userId.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈数据封装
 */
public class FeedBack extends aquaObject {
	private static Logger Log = Logger.getLogger(FeedBack.class);

	public static final String META_FEEDBACK_OWNERID = "feedback_ownerID";
	public static final String META_FEEDBACK_OWNERNAME = "feedback_ownerName";
	public static final String META_FEEDBACK_RESULT1 = "result1";
	
	/**
	 * This array is passed to setNeedMetadatas in both constructors.
	 */
	public static final String[] needFields = {
		META_FEEDBACK_OWNERID,
		META_FEEDBACK_OWNERNAME,
		META_FEEDBACK_RESULT1
	};
	
	//用户反馈内容
	public String userId = null;
	public String userName = null;
	public String result1 = null;
	
	public FeedBack(aqua aqua) {
		super(aqua);
		setNeedMetadatas(needFields);
	}

	public FeedBack(aqua aqua, JSONObject obj) {
		super(aqua, obj);
		setNeedMetadatas(needFields);
		// The fields are read after the needed keys are registered.
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				// Fields are written only when the base output already has a metadata object;
				// otherwise it is returned unchanged, and null fields are never written.
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (meta != null) {
						if (userId != null) {
							meta.put(META_FEEDBACK_OWNERID, userId);
						}
						if (userName != null) {
							meta.put(META_FEEDBACK_OWNERNAME, userName);
						}
						if (result1 != null) {
							meta.put(META_FEEDBACK_RESULT1, result1);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		// Reads the metadata field filled by the base call; absent keys leave the matching fields
		// as they were.
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_FEEDBACK_OWNERID)) {
						userId = metadata.getString(META_FEEDBACK_OWNERID);
					}
					if (metadata.has(META_FEEDBACK_OWNERNAME)) {
						userName = metadata.getString(META_FEEDBACK_OWNERNAME);
					}
					if (metadata.has(META_FEEDBACK_RESULT1)) {
						result1 = metadata.getString(META_FEEDBACK_RESULT1);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * 获取用户头像
	 * @return String URL
	 */
	public String getFeedBackAvatarURL() {
		String ret = null;
		// Returns null without a userId; otherwise returns a GET URI for iecsUserIconPath followed
		// by the ID.
		if (userId != null) {
			ret = InitMicroCourse.mAqua.formatRequestURI(
					"GET",
					InitMicroCourse.iecsUserIconPath
							+ userId);
		}
		return ret;
	}
}
