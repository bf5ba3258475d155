/*
 * A single comment stored as an object with attachments, whose fields map one-to-one to metadata
 * keys. toJSONObject adds each non-null field into the base class's "metadata" object, and
 * setByJSONObject reads back every key that is present and not JSON null. needFields is handed to
 * the base class here and to the comment query in CommentList.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(Comment.class);

	public static String META_COMMENT_SUBJECT = "comment_subject";
	public static String META_COMMENT_CONTENT = "comment_content";
	public static String META_COMMENT_COMMENTER = "comment_commenter";
	public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
	public static String META_COMMENT_COMMENTER_OBJECT = "comment_commenter_object";
	public static String META_COMMENT_PARENTOBJECTID = "comment_parentObjectID";

	public static String META_COMMENT_COMMENTER_IECS_USER_ID = "comment_commenter_iecs_user_id";
	/**
	 * Lists six of the seven keys; the commenter-object key is not among them.
	 */
	public static final String[] needFields = { META_COMMENT_SUBJECT,
			META_COMMENT_CONTENT, META_COMMENT_COMMENTER,
			META_COMMENT_COMMENTER_NAME, META_COMMENT_PARENTOBJECTID,
			META_COMMENT_COMMENTER_IECS_USER_ID };

	public String subject = null;
	public String content = null;
	public String commenter = null;
	public String commenterName = null;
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
		// A null from the base class is returned as is, and without a "metadata" key no field is
		// written.
		if (ret != null) {
			try {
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
						meta.put(META_COMMENT_COMMENTER_OBJECT,
								commenterObject.toJSONObject());
					}
					if (parentObjectID != null) {
						meta.put(META_COMMENT_PARENTOBJECTID, parentObjectID);
					}
					if (iecsUserId != null) {
						meta.put(META_COMMENT_COMMENTER_IECS_USER_ID,
								iecsUserId);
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
		// Fields are filled only when the base parse succeeded. Keys that are missing or null
		// leave the field's earlier value, and a JSONException midway keeps the fields already set
		// while the method still returns true.
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COMMENT_SUBJECT)
							&& !metadata.isNull(META_COMMENT_SUBJECT))
						subject = metadata.getString(META_COMMENT_SUBJECT);
					if (metadata.has(META_COMMENT_CONTENT)
							&& !metadata.isNull(META_COMMENT_CONTENT))
						content = metadata.getString(META_COMMENT_CONTENT);
					if (metadata.has(META_COMMENT_COMMENTER)
							&& !metadata.isNull(META_COMMENT_COMMENTER))
						commenter = metadata.getString(META_COMMENT_COMMENTER);
					if (metadata.has(META_COMMENT_COMMENTER_NAME)
							&& !metadata.isNull(META_COMMENT_COMMENTER_NAME))
						commenterName = metadata
								.getString(META_COMMENT_COMMENTER_NAME);
					// The nested commenter is rebuilt as an AppUser on this comment's client.
					if (metadata.has(META_COMMENT_COMMENTER_OBJECT)
							&& !metadata.isNull(META_COMMENT_COMMENTER_OBJECT))
						commenterObject = new AppUser(mAqua,
								metadata.getJSONObject(META_COMMENT_COMMENTER_OBJECT));
					if (metadata.has(META_COMMENT_PARENTOBJECTID)
							&& !metadata.isNull(META_COMMENT_PARENTOBJECTID))
						parentObjectID = metadata
								.getString(META_COMMENT_PARENTOBJECTID);
					if (metadata.has(META_COMMENT_COMMENTER_IECS_USER_ID)
							&& !metadata
									.isNull(META_COMMENT_COMMENTER_IECS_USER_ID))
						iecsUserId = metadata
								.getString(META_COMMENT_COMMENTER_IECS_USER_ID);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * Returns null when there is no user id; otherwise the icon path plus the id, formatted by the
	 * client as a GET request URI.
	 */
	public String getCommenterAvatarURL() {
		String ret = null;
		if (iecsUserId != null) {
			ret = mAqua.formatRequestURI("GET",
					InitLibraryTif.iecsUserIconPath + iecsUserId);
		}
		Log.info(ret);
		return ret;
	}
}
