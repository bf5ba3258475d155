/*
 * Represents a comment stored as an object with attachments, carrying a subject, content,
 * commenter id and commenter name in its metadata. Both constructors register the four metadata
 * keys as needed fields, and the JSON constructor then fills the fields through setByJSONObject.
 * toJSONObject writes the fields back into the base object's metadata. getCommenterAvatarURL
 * builds an avatar request URL from the commenter id.
 */
package com.syterix.libpicturebook.data;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(Comment.class);
	/**
	 * needFields copies these key values when the class loads, so reassigning a key later does not
	 * change needFields.
	 */
	public static String META_COMMENT_SUBJECT = "comment_subject";
	public static String META_COMMENT_CONTENT = "comment_content";
	public static String META_COMMENT_COMMENTER = "comment_commenter";
	public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";

	public final static String[] needFields = { META_COMMENT_SUBJECT, META_COMMENT_CONTENT, META_COMMENT_COMMENTER, META_COMMENT_COMMENTER_NAME };
	
	public String subject = null; 
	public String content = null; 
	public String commenter = null; 
	public String commenterName = null;
	
	public Comment(aqua _Aqua) {
		super(_Aqua);
		setNeedMetadatas(needFields);
	}
	
	public Comment(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	/**
	 * Fields are added only when the base result contains a metadata object, and null fields are
	 * left out rather than written as null. The type entry records the runtime class name of the
	 * instance.
	 */
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		try {
			if (null != ret && ret.has("metadata")) {
				ret.put("type", getClass().getName());
				JSONObject meta = ret.getJSONObject("metadata");
				if (null != subject) {
					meta.put(META_COMMENT_SUBJECT, subject);
				}
				if (null != content) {
					meta.put(META_COMMENT_CONTENT, content);
				}
				if (null != commenter) {
					meta.put(META_COMMENT_COMMENTER, commenter);
				}
				if (null != commenterName) {
					meta.put(META_COMMENT_COMMENTER_NAME, commenterName);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	/**
	 * Fields are set only when the base parse succeeds and metadata exists. A key that is missing
	 * or JSON null leaves the current field unchanged, so a reused instance can keep values from
	 * an earlier record. The base result is returned even if reading a field fails.
	 */
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		try {
			if (true == ret && null != metadata) {
				if (metadata.has(META_COMMENT_SUBJECT) && false == metadata.isNull(META_COMMENT_SUBJECT)) {
					subject = metadata.getString(META_COMMENT_SUBJECT);
				}
				if (metadata.has(META_COMMENT_CONTENT) && false == metadata.isNull(META_COMMENT_CONTENT)) {
					content = metadata.getString(META_COMMENT_CONTENT);
				}
				if (metadata.has(META_COMMENT_COMMENTER) && false == metadata.isNull(META_COMMENT_COMMENTER)) {
					commenter = metadata.getString(META_COMMENT_COMMENTER);
				}
				if (metadata.has(META_COMMENT_COMMENTER_NAME) && false == metadata.isNull(META_COMMENT_COMMENTER_NAME)) {
					commenterName = metadata.getString(META_COMMENT_COMMENTER_NAME);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}
	
	/**
	 * Returns null when no commenter id is set. Otherwise the id is appended to the formatted
	 * avatar root folder path and passed to formatRequestURI as a GET request.
	 */
	public String getCommenterAvatarURL() {
		String ret = null;
		if (null != commenter) {
			ret = mAqua.formatRequestURI("GET", mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + commenter);
		}
		return ret;
	}
}
