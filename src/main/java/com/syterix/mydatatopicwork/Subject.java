/*
 * Represents a discussion subject stored as a CDMI container beneath a topic. Its public fields
 * mirror metadata keys: setByJSONObject fills them from a server object and toJSONObject writes
 * them back into the base metadata. Comment lists are created lazily under parentURI + objectName
 * + "comments/" and refreshed on each call. checkHasNew compares the subject's last-update string
 * with the read records in mCommentLastRead. Deleting a subject also removes its entry from the
 * owning topic's "topic_lastupdate" list.
 */
package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject extends aquaObject {
	private static Logger Log = Logger.getLogger(Subject.class);
	
	/**
	 * Fields requested from the server when subjects are listed; topicObjectID is not among them.
	 */
	public static final String[] needFields = {"subject_title","subject_creator","subject_lastupdate","paas_totalcount","subject_toptime"};
	public static final String META_SUBJECT_TITLE = "subject_title";
	public static final String META_SUBJECT_CREATOR = "subject_creator";
	public static final String META_SUBJECT_LASTUPDATE = "subject_lastupdate";
	public static final String META_PAAS_TOTALCOUNT = "paas_totalcount";
	public static final String META_SUBJECT_TOPTIME = "subject_toptime";
	public static final String META_TOPICOBJECTID = "topicObjectID";
	
	public String topicObjectID = null;
	public String title = null;
	public String creator = null;
	public String mLastupdate = null;
	public String mToptime = null;
	public int hasNew = 0;//是否有最新讨论，0，无；1，有
	public CommentLastRead mCommentLastRead = null;
	public int paasTotalCount = 0;
	
	private UnionLogin mUnionLogin = null;
	
	public CommentList comments = null;
	public CommentList onlyMeAndTeacherComments = null;
	
	public Subject(UnionLogin unionLogin,aqua aqua,String parentURI,String topicObjectId){
		super(aqua);
		mUnionLogin = unionLogin;
		topicObjectID = topicObjectId;
		objectType = "application/cdmi-container";
		this.parentURI = parentURI;
		AppUser mAppUser = mUnionLogin.getIecsAquaUser();
		// The name ends in "/" so that child paths can be appended directly; with user Id "u1" and
		// time 1700 it becomes "u1_1700/".
		objectName = TimeUtil.aquaCurrentTimeMillis() + "/";
		if(mAppUser != null && !TextUtils.isEmpty(mAppUser.Id)){
			objectName = mAppUser.Id + "_" + objectName;
		}
	}
	
	public Subject(UnionLogin unionLogin,aqua aqua,JSONObject jsonObj){		
		super(aqua);
		mUnionLogin = unionLogin;
		setByJSONObject(jsonObj);
	}
	
	public void getCommentList(Handler commentListLoadingHandler){
		// All four values are needed to build the comments path and filter; if any is missing,
		// nothing happens and the handler is never called.
		if(parentURI == null || objectName == null || objectID == null || topicObjectID == null){
			return;
		}
		// Created once and reused, so later calls only run update on the existing list.
		if(comments == null){
			comments = new CommentList(mUnionLogin,mAqua,parentURI + objectName + "comments/",topicObjectID,objectID);
			
		}
		comments.update(commentListLoadingHandler);
	}
	
	public void getOnlyMeAndTeacherCommentList(Handler commentListLoadingHandler){
		if(parentURI == null || objectName == null || objectID == null || topicObjectID == null){
			return;
		}
		if(onlyMeAndTeacherComments == null){
			// Same comments path as the full list; the extra true flag selects the separate
			// filtered list held in its own field.
			onlyMeAndTeacherComments = new CommentList(mUnionLogin,mAqua,parentURI + objectName + "comments/",topicObjectID, objectID, true);
		}
		onlyMeAndTeacherComments.update(commentListLoadingHandler);
	}
	
	public void checkHasNew(){
		hasNew = 0;
		// Requires mCommentLastRead to be set whenever mLastupdate is non-empty.
		if(mLastupdate != null && mLastupdate.length() > 0 && mCommentLastRead.list.size() == 0){
			hasNew = 1;//从未看过，讨论有最新内容
		}
		else if(mLastupdate == null || mLastupdate.length() == 0){
			hasNew = 0;//没有讨论
		}
		else if(mLastupdate != null && mLastupdate.length() > 0 && mCommentLastRead.list.size() > 0){//既定作为新内容的判断依据
			boolean have = false;
			for(int i = 0;i < mCommentLastRead.list.size();i ++){
				LastRecord record = mCommentLastRead.list.get(i);
				// The first record whose object ID matches this subject decides the result; record
				// IDs must be non-null.
				if(record.mObjectID.compareTo(this.objectID) == 0){//包含有该项目
					have = true;
					// Times are compared as strings: read time "100" against last update "200"
					// gives a negative result, so hasNew becomes 1.
					if(record.cdmi_ctime.compareTo(mLastupdate) < 0){//在讨论上次看过之后，更新过讨论
						hasNew = 1;
					}
					break;
				}
			}
			if(have == false){//没有该项目的阅读记录表示未曾看过该项目
				hasNew = 1;
			}
		}
	}
	
	//该方法并未对比该讨论是否已经存在，在确定没有相同讨论的基础上调用该方法
	public void create(String name,Handler createCDMIObjectHandler){
		// A null or empty name does nothing and the handler is never called.
		if(name != null && name.length() > 0){
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put(Subject.META_SUBJECT_TITLE, name);
				AppUser mAppUser = mUnionLogin.getIecsAquaUser();
				if(mAppUser != null && TextUtils.isEmpty(mAppUser.name) == false){
					jsonData.put(Subject.META_SUBJECT_CREATOR, mAppUser.name);
				}
				// The new container's metadata holds only the title and, when known, the current
				// user as creator.
				createCDMIObject(parentURI + objectName, jsonData, null, createCDMIObjectHandler);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	//该方法并未对比该讨论是否已经存在，在确定没有相同讨论的基础上调用该方法
	public void modify(String name,Handler modifyCDMIMetadataHandler){
		if(name != null && name.length() > 0){
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put(Subject.META_SUBJECT_TITLE, name);
				AppUser mAppUser = mUnionLogin.getIecsAquaUser();
				// The creator is set to the current user's name, replacing the previous creator.
				if(mAppUser != null && TextUtils.isEmpty(mAppUser.name) == false){
					jsonData.put(Subject.META_SUBJECT_CREATOR, mAppUser.name);
				}
				modifyCDMIMetadata(parentURI + objectName, jsonData, null, modifyCDMIMetadataHandler);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	@Override
	public boolean setByJSONObject(JSONObject jsonObj) {
		// Subject fields change only when the base parse succeeds; keys that are missing or null
		// leave their previous values.
		boolean ret = super.setByJSONObject(jsonObj);
		if(ret){
			try {
				if(metadata != null){
					if(metadata.has(META_SUBJECT_TITLE) && !metadata.isNull(META_SUBJECT_TITLE)){
						title = metadata.getString(META_SUBJECT_TITLE);
					}
					if(metadata.has(META_SUBJECT_CREATOR) && !metadata.isNull(META_SUBJECT_CREATOR)){
						creator = metadata.getString(META_SUBJECT_CREATOR);
					}
					if(metadata.has(META_SUBJECT_LASTUPDATE) && !metadata.isNull(META_SUBJECT_LASTUPDATE)){
						mLastupdate = metadata.getString(META_SUBJECT_LASTUPDATE);
					}
					if(metadata.has(META_SUBJECT_TOPTIME) && !metadata.isNull(META_SUBJECT_TOPTIME)){
						mToptime = metadata.getString(META_SUBJECT_TOPTIME);
					}
					if(metadata.has(META_TOPICOBJECTID) && !metadata.isNull(META_TOPICOBJECTID)){
						topicObjectID = metadata.getString(META_TOPICOBJECTID);
					}
					if(metadata.has(META_PAAS_TOTALCOUNT) && !metadata.isNull(META_PAAS_TOTALCOUNT)){
						// A non-numeric value throws here, and the catch below logs it; this is
						// the last field, so the earlier fields are already set.
						paasTotalCount = metadata.getInt(META_PAAS_TOTALCOUNT);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObj = super.toJSONObject();
		if(jsonObj != null && jsonObj.has("metadata")){
			try {
				JSONObject jsonTmp = jsonObj.getJSONObject("metadata");
				if(title != null){
					jsonTmp.put(META_SUBJECT_TITLE, title);
				}
				if(creator != null){
					jsonTmp.put(META_SUBJECT_CREATOR, creator);
				}
				if(mLastupdate != null){
					jsonTmp.put(META_SUBJECT_LASTUPDATE, mLastupdate);
				}
				if(mToptime != null){
					jsonTmp.put(META_SUBJECT_TOPTIME, mToptime);
				}
				if(topicObjectID != null){
					jsonTmp.put(META_TOPICOBJECTID, topicObjectID);
				}
				// Always written, even when it is 0, unlike the string fields, which are skipped
				// when null.
				jsonTmp.put(META_PAAS_TOTALCOUNT, paasTotalCount);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jsonObj;
	}
	
	@Override
	public synchronized XHResult deleteCDMIObject(String URI,boolean isGetNewData) {
		// Captured before the base delete so that the ID used in the cleanup below is the one this
		// subject had when it was deleted.
		String mObjectID = this.objectID;
		XHResult result = super.deleteCDMIObject(URI,isGetNewData);
		if(result.isSuccess()){
			//讨论删除后处理
			try {
				// The cleanup runs only after a successful delete, and its outcome never changes
				// the returned result.
				if(topicObjectID != null){//讨论所属的项目还存在
					//获取项目最近讨论信息
					xhr.xhrResponse tmpResponse = xhr.requestToServer(mAqua.getRequestParameter("GET", "/cdmi_objectid/" + topicObjectID, "metadata:topic_lastupdate", null, "application/cdmi-container", false));
					JSONObject jsonTopic = null;
					// If the topic cannot be read, the cleanup stops and the delete result is
					// returned.
					if(tmpResponse != null && tmpResponse.code == 200 && tmpResponse.result != null && tmpResponse.result.length() > 0){
						jsonTopic = new JSONObject(tmpResponse.result);
					}
					else{
						return result;
					}
					JSONArray jsonArray = null;
					if(jsonTopic != null && jsonTopic.has("metadata")){
						JSONObject jsonTmp = jsonTopic.getJSONObject("metadata");
						// "topic_lastupdate" holds a JSON array, stored as a string, of LastRecord
						// objects keyed by "o" and "t".
						if(jsonTmp != null && jsonTmp.has("topic_lastupdate") && TextUtils.isEmpty(jsonTmp.getString("topic_lastupdate")) == false){
							jsonArray = new JSONArray(jsonTmp.getString("topic_lastupdate"));
						}
					}
					if(jsonArray == null){
						jsonArray = new JSONArray();
					}
					//遍历项目讨论最近讨论列表，删除列表中已经删除的最近讨论
					boolean have = false;
					for(int i = 0;i < jsonArray.length();i ++){
						JSONObject jsonLastRecord = jsonArray.getJSONObject(i);
						// Only the first entry whose "o" matches this subject is marked.
						if(jsonLastRecord.has(LastRecord.ATTR_OID) && !jsonLastRecord.isNull(LastRecord.ATTR_OID) && jsonLastRecord.getString(LastRecord.ATTR_OID).compareTo(mObjectID) == 0){
							// Only marks the slot; the copy loop below drops it.
							jsonArray.put(i, null);
							have = true;
							break;
						}
					}
					if(have){//最近讨论列表中有该讨论记录，需要删除
						// Copies every entry that was not marked into a new array, so the list
						// written back no longer contains this subject.
						JSONArray jsonArray2 = new JSONArray();
						for(int i = 0;i < jsonArray.length();i ++){
							if(jsonArray.opt(i) != null){
								jsonArray2.put(jsonArray.opt(i));
							}
						}
						JSONObject jsonMeta = new JSONObject();
						JSONObject jsonTmp = new JSONObject();
						jsonMeta.put("metadata", jsonTmp);
						// Written back as a string, the same form in which it was read.
						jsonTmp.put("topic_lastupdate", jsonArray2.toString());
						//推送修改信息
						xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + topicObjectID, "metadata:topic_lastupdate", jsonMeta, "application/cdmi-container", false));
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// Returns the base delete result whether or not the topic list was updated.
		return result;
	}
}
