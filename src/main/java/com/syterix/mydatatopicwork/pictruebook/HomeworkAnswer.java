/*
 * Answer record with attachments whose metadata holds a comment subject, content, commenter user
 * ID and commenter name. Both constructors register these four keys as needed metadata, and the
 * JSON one then parses. setByJSONObject copies the keys into fields and toJSONObject writes them
 * back. getCommenterAvatarURL builds a GET request URI from the commenter ID.
 */
package com.syterix.mydatatopicwork.pictruebook;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkAnswer extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(HomeworkAnswer.class);
	public static String META_COMMENT_SUBJECT = "comment_subject";
	public static String META_COMMENT_CONTENT = "comment_content";
	public static String META_COMMENT_COMMENTER = "comment_commenter";
	public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
	public static final String[] needFields = {META_COMMENT_SUBJECT,META_COMMENT_CONTENT,META_COMMENT_COMMENTER,META_COMMENT_COMMENTER_NAME};
	public static final String  STATUS_RECORDING ="status_recording"; 
	
	public String subject = null;
	public String content = null;
	public String commenter = null; // 点评人的用户ID
	public String commenterName = null;
	public String status = null;
	
	public HomeworkAnswer(aqua a) {
		super(a);
		setNeedMetadatas(needFields);
	}
	
	/**
	 * The needed keys are registered before the JSON is parsed.
	 */
	public HomeworkAnswer(aqua a,JSONObject jobj){
		super(a);
		setNeedMetadatas(needFields);
		setByJSONObject(jobj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jobj = super.toJSONObject();
		if(jobj != null) {
			try {
				// Fields are added only when the base output has a metadata entry. "type" records
				// the runtime class name, so a subclass instance records its own name.
				if(jobj.has("metadata")) {
					jobj.put("type",this.getClass().getName());
					JSONObject metadata = jobj.getJSONObject("metadata");
					// Null fields are left out, so any value the base already put under that key
					// remains.
					if(subject != null){
						metadata.put(META_COMMENT_SUBJECT, subject);
					}
					if(content != null){
						metadata.put(META_COMMENT_CONTENT, content);
					}
					if(commenter != null){
						metadata.put(META_COMMENT_COMMENTER, commenter);
					}
					if(commenterName != null){
						metadata.put(META_COMMENT_COMMENTER_NAME, commenterName);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return jobj;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject jobj) {
		boolean result = super.setByJSONObject(jobj);
		if(result){
			try {
				// A key that is absent or JSON null keeps the field's current value, so a partial
				// record does not clear fields that were already set.
				if(metadata != null) {
					if(metadata.has(META_COMMENT_SUBJECT) && !metadata.isNull(META_COMMENT_SUBJECT)){
						subject = metadata.getString(META_COMMENT_SUBJECT);
					}
					if(metadata.has(META_COMMENT_CONTENT) && !metadata.isNull(META_COMMENT_CONTENT)){
						content = metadata.getString(META_COMMENT_CONTENT);
					}
					if(metadata.has(META_COMMENT_COMMENTER) && !metadata.isNull(META_COMMENT_COMMENTER)){
						commenter = metadata.getString(META_COMMENT_COMMENTER);
					}
					if(metadata.has(META_COMMENT_COMMENTER_NAME) && !metadata.isNull(META_COMMENT_COMMENTER_NAME)){
						commenterName = metadata.getString(META_COMMENT_COMMENTER_NAME);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return result;
	}
	
	public String getCommenterAvatarURL(){
		// The URI is formatPath(UserAvatarRootFolderPath) plus the commenter ID, so commenter
		// "u42" yields that path ending in "u42", signed as a GET via formatRequestURI. The result
		// is null when there is no commenter.
		if(commenter != null) return mAqua.formatRequestURI("GET", mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + commenter);
		return null;
	}
}
