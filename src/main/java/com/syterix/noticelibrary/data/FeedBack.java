/*
 * Holds one feedback record as a stored object, carrying the owner ID, owner name and a result1
 * flag in its metadata. setByJSONObject copies those keys into fields after the base parse, and
 * toJSONObject writes the non-null fields back. The owner ID builds the avatar request URI.
 */
package com.syterix.noticelibrary.data;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends aquaObject{
	private static Logger Log  = Logger.getLogger(FeedBack.class);
	
	public String userId	= null;
	public String userName	= null;
	public String result1	= null;
	
	public static final String META_FEEDBACK_OWNERID 	= "feedback_ownerID";
	public static final String META_FEEDBACK_OWNERNAME 	= "feedback_ownerName";
	public static final String META_FEEDBACK_RESULT1 	= "result1";
	
	/**
	 * Requested by FeedBackList as the metadata to return; result1 is also the field that list
	 * filters on.
	 */
	public static final String[] needFields			= {
		META_FEEDBACK_OWNERID,
		META_FEEDBACK_OWNERNAME,
		META_FEEDBACK_RESULT1
	};
	
	/**
	 * 实例化FeedBack类。
	 * 
	 * @param aqua
	 *            aqua对象
	 */
	public FeedBack(aqua aqua) {
		super(aqua);
		setNeedMetadatas(needFields);
	}
	
	/**
	 * 解析JSONObject构造对象，调用setByJSONObject解析。
	 * @param aqua
	 * @param obj
	 */
	public FeedBack(aqua aqua, JSONObject obj){
		// Unlike Comment, the JSON is also handed to the base constructor. needFields is set
		// before setByJSONObject copies the feedback keys.
		super(aqua, obj);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	/**
	 * 输出对象的JSONObject对象
	 * @return 对象的JSONObject对象
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject ret	= super.toJSONObject();
		try {
			if(ret != null){
				// Nothing is added when the base result has no metadata object, and null fields
				// are left out rather than written as JSON null.
				if(ret.has("metadata")){
					JSONObject meta = ret.getJSONObject("metadata");
					if(meta != null){
						if(userId != null){
							meta.put(META_FEEDBACK_OWNERID, userId);
						}
						if(userName != null){
							meta.put(META_FEEDBACK_OWNERNAME, userName);
						}
						if(result1 != null){
							meta.put(META_FEEDBACK_RESULT1, result1);
						}
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	/**
	 * 通过JSONObject对对象进行解析
	 * @param obj 对象的JSONObject对象
	 * @return 是否解析成功
	 */
	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if(ret){
			try {
				if(metadata != null){
					// Only has is checked here, whereas Comment also checks isNull. A
					// JSONException from getString skips the remaining keys, and the base result
					// is still returned.
					if(metadata.has(META_FEEDBACK_OWNERID)){
						userId = metadata.getString(META_FEEDBACK_OWNERID);
					}
					if(metadata.has(META_FEEDBACK_OWNERNAME)){
						userName = metadata.getString(META_FEEDBACK_OWNERNAME);
					}
					if(metadata.has(META_FEEDBACK_RESULT1)){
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
	 * 获得反馈人的头像URL
	 * 
	 * @return avatarURL
	 */
	public String getFeedBackAvatarURL(){
		String ret = null;
		if(userId != null){
			// A null userId gives null. Otherwise the user ID is appended to the formatted avatar
			// folder path and formatted as a GET URI.
			ret = mAqua.formatRequestURI("GET", mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + userId);
		}
		return ret;
	}
}
