/*
 * Models one notice as a stored object and maps its metadata keys to public String fields.
 * setByJSONObject reads those keys after the base parse and fills the two page URLs, either from
 * stored values or built from the notice's own path. toJSONObject writes the non-null fields back.
 * The constants also give the audience and target values that NoticeList filters on, and
 * NoticeList fills the comment and feedback lists.
 */
package com.syterix.noticelibrary.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends aquaObject{
	private static Logger Log  = Logger.getLogger(Notice.class);
	
	/**
	 * Values of META_NOTICE_PUBLIC_TYPE. NoticeList matches "all" notices for every user, and
	 * "range" notices only through the person, organisation or group lists.
	 */
	public static final String NOTICE_PUBLIC_TYPE_ALL	= "all";
	public static final String NOTICE_PUBLIC_TYPE_RANGE	= "range";
	/**
	 * NoticeList filters the target field with contains NOTICE_TARGET_MOBILE.
	 * NOTICE_TARGET_MOBILE_AND_TV contains that string, so notices for both targets match as well.
	 */
	public static final String NOTICE_TARGET_MOBILE		= "手机";
	public static final String NOTICE_TARGET_TV			= "电视";
	public static final String NOTICE_TARGET_MOBILE_AND_TV	= "手机、电视";
	
	/**
	 * These two keys are not in needFields. When a notice lacks them, setByJSONObject builds the
	 * URLs from the notice's path instead.
	 */
	public static final String SELF_META_NOTICE_DK_URL	= "notice_DK_URL";
	public static final String SELF_META_NOTICE_XK_URL	= "notice_XK_URL";

	public static final String META_NOTICE_OID				= "notice_OID";
	public static final String META_NOTICE_OUTOFDATE		= "notice_outofdate";
	public static final String META_NOTICE_TARGET			= "notice_target";
	public static final String META_NOTICE_PUBLICRANGE_ORGNIZATIONS = "notice_publicrange_orgnizations";
	public static final String META_NOTICE_PUBLICRANGE_GROUP= "notice_publicrange_group";
	public static final String META_NOTICE_PUBLICRANGE_PERSON = "notice_publicrange_person";
	public static final String META_NOTICE_PUBLISHER 		= "notice_publisher";
	public static final String META_NOTICE_PUBLISHER_TIME 	= "notice_publisher_time";
	public static final String META_NOTICE_TAG 				= "notice_tag";
	public static final String META_NOTICE_ENABLE_COMMENT   = "notice_enable_comment";
	public static final String META_NOTICE_PUBLIC_TYPE      = "notice_pulictype";
	public static final String META_NOTICE_TITLE      = "notice_title";
	public static final String META_NOTICE_SUBJECT      = "notice_subject";
	public static final String META_NOTICE_PIC_OID      = "notice_pic_OID";
	public static final String META_NOTICE_PIC_URL      = "notice_pic_url";
	public static final String META_NOTICE_TEMPLET      = "notice_templet";
	public static final String META_NOTICE_FLAG = "notice_flag";
	
	public static final String[] needFields	= {
		META_NOTICE_OID,
		META_NOTICE_OUTOFDATE,
		META_NOTICE_TARGET,
		META_NOTICE_TAG,
		META_NOTICE_PUBLISHER,
		META_NOTICE_PUBLISHER_TIME,
		META_NOTICE_TAG,
		META_NOTICE_PUBLICRANGE_ORGNIZATIONS,
		META_NOTICE_PUBLICRANGE_GROUP,
		META_NOTICE_PUBLICRANGE_PERSON,
		META_NOTICE_ENABLE_COMMENT,
		META_NOTICE_TITLE,
		META_NOTICE_SUBJECT,
		META_NOTICE_PIC_OID,
		META_NOTICE_PIC_URL,
		META_NOTICE_TEMPLET
	};
	
	public String mOID			= null;	
	public String mPublisher	= null;
	public String mPublisherTime= null;
	public String mDkURL		= null;
	public String mXkURL		= null;
	public String mTag			= null;
	public String mEnableComment 	= null;
	public String mxkTitle          = null;
	public String mxkSubject        = null;
	public String mxkPicOID         = null;
	public String mxkPicUrl         = null;
	public String mxkTemplet        = null;
	
	/**
	 * Left null by the constructor; NoticeList.getObjectByJSONObject creates and starts both lists
	 * for each notice it builds.
	 */
	public CommentList comments 	= null;
	public FeedBackList feedbacks 	= null;
	
	public Notice(aqua aqua, JSONObject obj) {
		// needFields is registered before the JSON is parsed. This is the only constructor, so
		// every Notice is built from JSON.
		super(aqua);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret	= super.toJSONObject();
		try {
			if(ret != null){
				// Nothing is added when the base result lacks a metadata object, and only non-null
				// fields are written, including the two page URLs.
				if(ret.has("metadata")){
					JSONObject meta = ret.getJSONObject("metadata");
					if(meta != null){
						if(mOID != null){
							meta.put(META_NOTICE_OID, mOID);
						}
						if(mPublisher != null){
							meta.put(META_NOTICE_PUBLISHER, mPublisher);
						}
						if(mPublisherTime != null){
							meta.put(META_NOTICE_PUBLISHER_TIME, mPublisherTime);
						}
						if(mDkURL != null){
							meta.put(SELF_META_NOTICE_DK_URL, mDkURL);
						}
						if(mXkURL != null){
							meta.put(SELF_META_NOTICE_XK_URL, mXkURL);
						}
						if(mTag != null){
							meta.put(META_NOTICE_TAG, mTag);
						}
						if(mEnableComment != null){
							meta.put(META_NOTICE_ENABLE_COMMENT, mEnableComment);
						}
						if(mxkTitle != null){
							meta.put(META_NOTICE_TITLE, mxkTitle);
						}
						if(mxkSubject != null){
							meta.put(META_NOTICE_SUBJECT, mxkSubject);
						}
						if(mxkPicOID != null){
							meta.put(META_NOTICE_PIC_OID, mxkPicOID);
						}
						if(mxkPicUrl != null){
							meta.put(META_NOTICE_PIC_URL, mxkPicUrl);
						}
						if(mxkTemplet != null){
							meta.put(META_NOTICE_TEMPLET, mxkTemplet);
						}
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		try {
			if(ret){
				if(metadata != null){
					// Only has is checked. A present key replaces the field, an absent one leaves
					// the earlier value, and a JSONException skips every key after it while the
					// base result is still returned.
					if(metadata.has(META_NOTICE_OID)){
						mOID = metadata.getString(META_NOTICE_OID);
					}
					if(metadata.has(META_NOTICE_PUBLISHER)){
						mPublisher = metadata.getString(META_NOTICE_PUBLISHER);
					}
					if(metadata.has(META_NOTICE_PUBLISHER_TIME)){
						mPublisherTime = metadata.getString(META_NOTICE_PUBLISHER_TIME);
					}
					if(metadata.has(SELF_META_NOTICE_DK_URL)){
						mDkURL = metadata.getString(SELF_META_NOTICE_DK_URL);
					}else{
						// Fallback page URL: with parentURI "/notices/" and objectName "n1/", the
						// path is "/notices/n1/dk.html", which is then formatted as a GET request
						// URI. The xk page below follows the same rule with "xk.html".
						mDkURL = mAqua.formatRequestURI("GET", parentURI + objectName + "dk.html");
					}
					if(metadata.has(SELF_META_NOTICE_XK_URL)){
						mXkURL = metadata.getString(SELF_META_NOTICE_XK_URL);
					}else{
						mXkURL = mAqua.formatRequestURI("GET", parentURI + objectName + "xk.html");
					}
					if(metadata.has(META_NOTICE_TAG)){
						mTag = metadata.getString(META_NOTICE_TAG);
					}
					if(metadata.has(META_NOTICE_ENABLE_COMMENT)){
						mEnableComment = metadata.getString(META_NOTICE_ENABLE_COMMENT);
					}
					if(metadata.has(META_NOTICE_TITLE)){
						mxkTitle = metadata.getString(META_NOTICE_TITLE);
					}
					if(metadata.has(META_NOTICE_SUBJECT)){
						mxkSubject = metadata.getString(META_NOTICE_SUBJECT);
					}
					if(metadata.has(META_NOTICE_PIC_OID)){
						mxkPicOID = metadata.getString(META_NOTICE_PIC_OID);
					}
					if(metadata.has(META_NOTICE_PIC_URL)){
						mxkPicUrl = metadata.getString(META_NOTICE_PIC_URL);
					}
					if(metadata.has(META_NOTICE_TEMPLET)){
						mxkTemplet = metadata.getString(META_NOTICE_TEMPLET);
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}
	
	/**
	 * Prefers the picture object ID, turned into a /cdmi_objectid/ path and then a GET URI.
	 * Without an ID it returns the stored picture URL, which may be null.
	 */
	public String getXKPicURL(){
		String ret		= null;
		if(mxkPicOID != null){
			ret			= mAqua.formatRequestURI("GET", mAqua.formatPath("/cdmi_objectid/" + mxkPicOID));
		}else{
			ret = mxkPicUrl;
		}
		return ret;
	}
}
