/*
 * Loads the homework containers of one course hour and wraps each one as a Homework. getOnline
 * picks the query just before it hands off to the base fetch. getObjectByJSONObject builds each
 * Homework with the stored login, user and medal flag, and listProcessing then stamps every item
 * with the list size.
 */
package com.syterix.mydatatopicwork.pictruebook;

import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourHomeworks extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseHourHomeworks.class);

	private String courseID = null;
	private String courseHourID = null;
	private String homeworkObjectIDs = null;
	public UnionLogin mUnionLogin = null;
	private AppUser appUser = null;
	public int bshowMedal = 0;
	
	/**
	 * Takes a ready list of homework object IDs. Course and hour IDs stay null, so getOnline goes
	 * straight to the ID query.
	 */
	public CourseHourHomeworks(UnionLogin unionlogin,aqua a,AppUser appuser,String homeworksObjectIDs,int _bshowMedal) {
		super(a);
		mUnionLogin = unionlogin;
		homeworkObjectIDs = homeworksObjectIDs;
		appUser = appuser;
		bshowMedal = _bshowMedal;
		// 设置每次返回的数目 为0，一次性返回所有满足条件的结果 
		setEachNumber(0);
	}
	
	/**
	 * Takes a course and hour instead, and getOnline works out which homeworks belong to them.
	 */
	public CourseHourHomeworks(UnionLogin unionlogin,aqua a,AppUser appuser,String courseid,String courseHourid,int _bshowMedal) {
		super(a);
		mUnionLogin = unionlogin;
		courseID = courseid;
		courseHourID = courseHourid;
		appUser = appuser;
		bshowMedal = _bshowMedal;
		// 设置每次返回的数目 为0，一次性返回所有满足条件的结果 
		setEachNumber(0);
	}
	
	@Override
	public synchronized XHResult getOnline(boolean nextPage, int lastIndexOf) {
		// With no course but an hour ID, it matches homework containers under the homework root by
		// their course-hour metadata.
		if(TextUtils.isEmpty(courseID) && !TextUtils.isEmpty(courseHourID)){
			aquaQuery query = new aquaQuery("application/cdmi-container");
			query.setRootCondition(0, "parentURI", "==", TopicworkDefaultValue.HomeWorksRootFolder);
			query.setMetadataCondition(0, Homework.META_WORK_COURSEHOURID, "==", courseHourID);
			query.setMetadataNeedAllFields(Homework.workObjectFields);
			query.setOrderBy("createTime-");
			setAquaQuery(query);
		}else if(TextUtils.isEmpty(homeworkObjectIDs) && !TextUtils.isEmpty(courseID) && !TextUtils.isEmpty(courseHourID)){
			String[] needFields = { "homeworks" };
			aquaObject chour = new aquaObject(mAqua,"application/cdmi-container", TopicworkDefaultValue.CoursesRootFolder + courseID + "/" + courseHourID + "/", needFields, true);
			if(chour.metadata != null && chour.metadata.has("homeworks") && !chour.metadata.isNull("homeworks")){
				try {
					homeworkObjectIDs = chour.metadata.getString("homeworks");
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
		// An ID list, whether supplied or just read, replaces any earlier query and is matched
		// against objectID with "multi-". With no list and no branch taken, the base fetch runs
		// with whatever query it already has.
		if(!TextUtils.isEmpty(homeworkObjectIDs)){
			aquaQuery query = new aquaQuery("application/cdmi-container");
			query.setRootCondition(0, "objectID", "multi-", homeworkObjectIDs);
			query.setMetadataNeedAllFields(Homework.workObjectFields);
			query.setOrderBy("createTime-");
			setAquaQuery(query);
		}
		return super.getOnline(nextPage, lastIndexOf);
	}
	
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject jobj) {
		// Returns null when objectName is missing or can't be read.
		if (jobj != null && jobj.has("objectName") && !jobj.isNull("objectName")) {
			
			try {
				String objectName = jobj.getString("objectName");
				// A trailing slash is cut off, so "hw1/" becomes "hw1" before it is passed to
				// Homework.
				if (objectName.endsWith("/")) {
					objectName = TextUtils.substring(objectName, 0, objectName.length() - 1);
				}
				return new Homework(mUnionLogin , mAqua, appUser, objectName, new aquaObject(mAqua, jobj),bshowMedal);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return null;
	}

	/**
	 * 数据处理：为每个作业记录本课时的作业总数
	 */
	@Override
	public void listProcessing() {
		// The base processing runs first, so the count is taken from the list it leaves behind,
		// e.g. three homeworks each get 3.
		super.listProcessing();
		if(_objectList != null && _objectList.size() > 0){
			for(aquaObject obj:_objectList){
				((Homework)obj).courseHourHomeworkCount = _objectList.size();
			}
		}
	}
}
