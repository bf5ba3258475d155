/*
 * Holds one comment on a notice as a stored object with attachments, moving four string fields to
 * and from the object's metadata JSON. setByJSONObject lets the base class parse first and then
 * copies the four keys out of metadata. toJSONObject lets the base class serialise first and then
 * writes the non-null fields back under the same keys. The commenter ID also builds the avatar
 * request URI.
 */
package com.syterix.noticelibrary.data;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment{
	private static Logger Log  = Logger.getLogger(Comment.class);
	
	public static String META_COMMENT_SUBJECT = "comment_subject";
	public static String META_COMMENT_CONTENT = "comment_content";
	public static String META_COMMENT_COMMENTER = "comment_commenter";
	public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
	/**
	 * Passed to setNeedMetadatas here and to aquaQuery.setMetadataNeedAllFields in CommentList, so
	 * the same four keys are written, read and requested.
	 */
	public static final String[] needFields = {
		META_COMMENT_SUBJECT,
		META_COMMENT_CONTENT,
		META_COMMENT_COMMENTER,
		META_COMMENT_COMMENTER_NAME
	};
	

	public String subject = null;
	public String content = null;
	public String commenter = null;
	public String commenterName = null;
	
	/**
	 * 实例化Comment类。
	 * 
	 * @param _aqua
	 *            aqua中间件类
	 */
	public Comment(aqua _aqua) {
		super(_aqua);
		setNeedMetadatas(needFields);
	}
	
	/**
	 * 解析JSONObject构造对象
	 * 
	 * @param _aqua
	 *            aqua中间件类
	 * @param obj
	 *            JSONObject对象
	 */
	public Comment(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	/**
	 * 输出JSONObject对象
	 * if success and metadata != null
	 * 
	 * @return JSONObject对象
	 */
	@Override
	public JSONObject toJSONObject() {
		// The base result is the container. If it is null or has no metadata object, nothing is
		// added, and in the second case no type entry is written either.
		JSONObject ret	= super.toJSONObject();
		if(ret != null){
			try {
				if(ret.has("metadata")){
					// Records the runtime class name, so a subclass instance writes its own name
					// rather than Comment.
					ret.put("type", this.getClass().getName());
					JSONObject meta = ret.getJSONObject("metadata");
					if(subject != null){
						meta.put(META_COMMENT_SUBJECT, subject);
					}
					if(content != null){
						meta.put(META_COMMENT_CONTENT, content);
					}
					if(commenter != null){
						meta.put(META_COMMENT_COMMENTER, commenter);
					}
					if(commenterName != null){
						meta.put(META_COMMENT_COMMENTER_NAME, commenterName);
					}
				}
			} catch (JSONException e) {
				// A JSONException is logged and the partly filled object is still returned.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	
	/**
	 * 刷新对象
	 * if success
	 * 
	 * @param obj 存储约定格式对象信息的JSONObject对象
	 * @return 是否取得对象信息
	 */
	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if(ret){
			try {
				if(metadata != null){
					// A key that is missing or JSON null leaves the field as it was, so re-parsing
					// an object without a commenter keeps the earlier commenter.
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
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * 获得评论者的头像URL
	 * 
	 * @return avatarURL
	 */
	public String getCommenterAvatarURL(){
		String ret = null;
		if(commenter != null){
			// Example: with commenter "u1", the formatted avatar folder path is followed by "u1"
			// and the result is formatted as a GET request URI. A null commenter returns null.
			ret = mAqua.formatRequestURI("GET", mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + commenter);
		}
		return ret;
	}
}
