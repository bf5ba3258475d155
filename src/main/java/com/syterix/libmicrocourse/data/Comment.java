/*
 * Represents one comment as an aqua object with attachments, with every comment field kept in the
 * object's "metadata" JSON. setByJSONObject lets the superclass parse the object first, then
 * copies each known metadata key into a public field. toJSONObject does the reverse: it takes the
 * superclass JSON and writes each non-null field back into its "metadata" object. Both
 * constructors pass needFields to setNeedMetadatas, and the commenter-object key is not in that
 * array. getCommenterAvatarURL builds an icon URI from iecsUserId through the shared
 * InitMicroCourse.mAqua, not through this object's own aqua instance.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment {

	private static Logger Log = Logger.getLogger(Comment.class);
	
	/**
	 * 评论，主题
	 */
	public static String META_COMMENT_SUBJECT = "comment_subject";
	/**
	 * 评论，文字内容
	 */
	public static String META_COMMENT_CONTENT = "comment_content";
	
	/**
	 * 评论人id
	 */
	public static String META_COMMENT_COMMENTER = "comment_commenter";
	
	/**
	 * 评论人姓名
	 */
	public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
	
	/**
	 * 评论人
	 */
	public static String META_COMMENT_COMMENTER_OBJECT = "comment_commenter_object";
	
	/**
	 * 评论，parent objectID
	 */
	public static String META_COMMENT_PARENTOBJECTID = "comment_parentObjectID";
	
	/**
	 * 评论，iecs用户id
	 */
	public static String META_COMMENT_COMMENTER_IECS_USER_ID = "comment_commenter_iecs_user_id";
	
	/**
	 * 字段
	 */
	public static final String[] needFields = { META_COMMENT_SUBJECT, META_COMMENT_CONTENT, META_COMMENT_COMMENTER, META_COMMENT_COMMENTER_NAME, META_COMMENT_PARENTOBJECTID,
			META_COMMENT_COMMENTER_IECS_USER_ID };

	/**
	 * Each field mirrors one META_ key, and null means "not set": null fields are left out of
	 * toJSONObject and are never cleared by setByJSONObject.
	 */
	public String subject = null;
	public String content = null;
	public String commenter = null;
	public String commenterName = null;
	/**
	 * Serialized as a nested JSON object and rebuilt as a new AppUser when parsed.
	 */
	public AppUser commenterObject = null;
	public String parentObjectID = null;
	public String iecsUserId = null;
	
	public Comment(aqua _aqua) {
		super(_aqua);
		setNeedMetadatas(needFields);
	}

	public Comment(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				// Fields are written only when the superclass produced a "metadata" object;
				// otherwise they are dropped from the output without a message.
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");

					if (subject != null) {
						meta.put(META_COMMENT_SUBJECT, subject);
					}
					if (content != null) {
						meta.put(META_COMMENT_CONTENT, content);
					}
					if (commenter != null) {
						meta.put(META_COMMENT_COMMENTER, commenter);
					}
					if (commenterName != null) {
						meta.put(META_COMMENT_COMMENTER_NAME, commenterName);
					}
					if (commenterObject != null) {
						meta.put(META_COMMENT_COMMENTER_OBJECT, commenterObject.toJSONObject());
					}
					if (parentObjectID != null) {
						meta.put(META_COMMENT_PARENTOBJECTID, parentObjectID);
					}
					if (iecsUserId != null) {
						meta.put(META_COMMENT_COMMENTER_IECS_USER_ID, iecsUserId);
					}
				}
			} catch (JSONException e) {
				// A JSONException skips the remaining puts, and the partly filled JSON is still
				// returned.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		// Fields are copied only when the superclass accepted obj, so a rejected object leaves
		// every field as it was.
		if (ret) {
			try {
				if (metadata != null) {
					// A key that is missing or holds JSON null leaves the field unchanged, so
					// parsing again overwrites only the keys that are present.
					if (metadata.has(META_COMMENT_SUBJECT) && !metadata.isNull(META_COMMENT_SUBJECT)) {
						subject = metadata.getString(META_COMMENT_SUBJECT);
					}
					if (metadata.has(META_COMMENT_CONTENT) && !metadata.isNull(META_COMMENT_CONTENT)) {
						content = metadata.getString(META_COMMENT_CONTENT);
					}
					if (metadata.has(META_COMMENT_COMMENTER) && !metadata.isNull(META_COMMENT_COMMENTER)) {
						commenter = metadata.getString(META_COMMENT_COMMENTER);
					}
					if (metadata.has(META_COMMENT_COMMENTER_NAME) && !metadata.isNull(META_COMMENT_COMMENTER_NAME)) {
						commenterName = metadata.getString(META_COMMENT_COMMENTER_NAME);
					}
					if (metadata.has(META_COMMENT_COMMENTER_OBJECT) && !metadata.isNull(META_COMMENT_COMMENTER_OBJECT)) {
						commenterObject = new AppUser(mAqua, metadata.getJSONObject(META_COMMENT_COMMENTER_OBJECT));
					}
					if (metadata.has(META_COMMENT_PARENTOBJECTID) && !metadata.isNull(META_COMMENT_PARENTOBJECTID)) {
						parentObjectID = metadata.getString(META_COMMENT_PARENTOBJECTID);
					}
					if (metadata.has(META_COMMENT_COMMENTER_IECS_USER_ID) && !metadata.isNull(META_COMMENT_COMMENTER_IECS_USER_ID)) {
						iecsUserId = metadata.getString(META_COMMENT_COMMENTER_IECS_USER_ID);
					}
				}
			} catch (JSONException e) {
				// Any getter failure stops the remaining keys, but the superclass result is still
				// returned as success.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	public String getCommenterAvatarURL(){
		String ret = null;
		// With no iecsUserId the method returns null, and null is what gets logged.
		if(iecsUserId != null){
			// For iecsUserId "42" the path is iecsUserIconPath followed by "42", which is then
			// formatted as a GET request URI.
			ret = InitMicroCourse.mAqua.formatRequestURI("GET", InitMicroCourse.iecsUserIconPath + iecsUserId);
		}
		Log.info(ret);
		return ret;
	}
}
