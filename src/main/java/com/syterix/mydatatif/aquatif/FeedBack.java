/*
 * Models one feedback object whose owner ID, owner name and result1 value live in its metadata.
 * setByJSONObject copies those metadata values into fields, and toJSONObject writes the non-null
 * fields back. getFeedBackAvatarURL turns the owner ID into an avatar URL through the shared
 * global data.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends aquaObject {
	private static Logger Log = Logger.getLogger(FeedBack.class);
	
	public static final String META_FEEDBACK_OWNERID = "feedback_ownerID";
	public static final String META_FEEDBACK_OWNERNAME = "feedback_ownerName";
	public static final String META_FEEDBACK_RESULT1 = "result1";

	/**
	 * These are the metadata fields requested for each feedback; FeedBackList's query asks for the
	 * same fields.
	 */
	public static final String[] needFields = new String[]{
		META_FEEDBACK_OWNERID,
		META_FEEDBACK_OWNERNAME,
		META_FEEDBACK_RESULT1,
	};
	
	public String userId = null;
	public String userName = null;
	public String result1 = null;
	private UnionGlobalData mUnionGlobalData = null;
	
	public FeedBack(UnionGlobalData unionGlobalData, aqua aqua ) {
		super(aqua);
		mUnionGlobalData = unionGlobalData;
		setNeedMetadatas(needFields);
	}

	public FeedBack(UnionGlobalData unionGlobalData, aqua aqua, JSONObject json) {
		// setByJSONObject is called explicitly after the needed fields are set, so the feedback
		// fields are filled from json.
		super(aqua, json);
		mUnionGlobalData = unionGlobalData;
		setNeedMetadatas(needFields);
		setByJSONObject(json);
	}

	@Override
	public JSONObject toJSONObject(){
		JSONObject json = super.toJSONObject();
		// Values go only into an existing metadata object; if the base JSON has no metadata, they
		// are not written.
		if(json != null){
			try {
				if(json.has("metadata")){
					JSONObject metadata = json.getJSONObject("metadata");
					if(metadata != null){
						if(userId != null)
							metadata.put(META_FEEDBACK_OWNERID, userId);
						if(userName != null)
							metadata.put(META_FEEDBACK_OWNERNAME, userName);
						if(result1 != null)
							metadata.put(META_FEEDBACK_RESULT1, result1);
					}
				}
			}catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

		}
		return json;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject json){
		boolean result = super.setByJSONObject(json);
		if(result){
			try{
				// Reads from the metadata field filled by the base class, not from json directly.
				// Absent keys leave the current value.
				if(metadata != null){
					if(metadata.has(META_FEEDBACK_OWNERID))
						userId = metadata.getString(META_FEEDBACK_OWNERID);
					
					if(metadata.has(META_FEEDBACK_OWNERNAME))
						userName = metadata.getString(META_FEEDBACK_OWNERNAME);
					
					if(metadata.has(META_FEEDBACK_RESULT1))
						result1 = metadata.getString(META_FEEDBACK_RESULT1);					
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	/**
	 * 获取反馈意见头像url
	 * @return 头像url
	 */
	public String getFeedBackAvatarURL(){
		String avatarURL = null;
		// Returns null for a null or empty owner ID.
		if(!TextUtils.isEmpty(userId)){
			avatarURL = mUnionGlobalData.getAvatarURL(userId);
		}
		return avatarURL;
	}

}
