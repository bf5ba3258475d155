/*
 * Loads the grade objects stored under a grade folder from the aqua store and turns them into a
 * sorted grade list plus a list of courses. The constructor and setData build the same query,
 * filtering on the folder path and on names containing "grade". getOnline runs the inherited fetch
 * and, only on success, rebuilds both lists from the fetched objects. It then adds grades named in
 * the root folder's "grade_name_list" metadata that the query did not return, and sorts the
 * result. clear and getOnline keep the two derived lists in step with the inherited _objectList.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(GradeList.class);
	
	/**
	 * Refilled on each successful getOnline: the fetched grades first, then any extra grades from
	 * the root folder's name list, then sorted by grade number.
	 */
	public final ArrayList<Grade> mGradeList = new ArrayList<Grade>();
	/**
	 * Holds one entry per course name across all fetched grades; when two grades share a course
	 * name, only the first one seen is kept.
	 */
	public final ArrayList<Course> mCourseList = new ArrayList<Course>();
	public UnionGlobalData mUnionGlobalData = null;
	
	@SuppressWarnings("null")
	GradeList(UnionGlobalData mUnionGlobalData) {
		super(mUnionGlobalData.getTifAqua());
		aquaQuery aq = null;
		this.mUnionGlobalData = mUnionGlobalData;
		aq = new aquaQuery("application/cdmi-object");
		String tmpAquaPath = MyDataTifDefaultValue.gradeRootFolderPath;
		// The company code is appended only when a top organization code exists; for example, with
		// codes "org1" and "c9" the query looks under the root path plus "org1/c9/".
		if (mUnionGlobalData.getIecsDomian() != null && !TextUtils.isEmpty(mUnionGlobalData.getIecsDomian().topOrganizationCode)) {
			tmpAquaPath += mUnionGlobalData.getIecsDomian().topOrganizationCode + "/";
			if (mUnionGlobalData.getIecsUserOrganization() != null && mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode != null && mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode.length() > 0) {
				tmpAquaPath += mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode + "/";
			}
		}
		aq.setRootCondition(0, "parentURI", "==", tmpAquaPath);
		aq.setRootCondition(0, "objectName", "contains", "grade");
		aq.setMetadataNeedAllFields(Grade.needFields);
		setAquaQuery(aq);
		setEachNumber(0);
	}
	
	public void setData(UnionGlobalData mUnionGlobalData){
		// Clears the old results first so lists built for the previous session's data do not mix
		// with the new query.
		clear();
		// Rebinds the inherited store handle, since the new session data may carry a different
		// one.
		mAqua = mUnionGlobalData.getTifAqua();
		aquaQuery aq = null;
		this.mUnionGlobalData = mUnionGlobalData;
		aq = new aquaQuery("application/cdmi-object");
		String tmpAquaPath = MyDataTifDefaultValue.gradeRootFolderPath;
		if (mUnionGlobalData.getIecsDomian() != null && !TextUtils.isEmpty(mUnionGlobalData.getIecsDomian().topOrganizationCode)) {
			tmpAquaPath += mUnionGlobalData.getIecsDomian().topOrganizationCode + "/";
			if (mUnionGlobalData.getIecsUserOrganization() != null && mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode != null && mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode.length() > 0) {
				tmpAquaPath += mUnionGlobalData.getIecsUserOrganization().company_tifOrgCode + "/";
			}
		}
		aq.setRootCondition(0, "parentURI", "==", tmpAquaPath);
		aq.setRootCondition(0, "objectName", "contains", "grade");
		aq.setMetadataNeedAllFields(Grade.needFields);
		setAquaQuery(aq);
		setEachNumber(0);
	}
	
	@Override
	public synchronized boolean clear(){
		super.clear();
		// The derived lists are cleared under the same lock as _objectList, so readers holding
		// that lock never see them out of step.
		synchronized (_objectList) {
			mGradeList.clear();
			mCourseList.clear();
			return true;
		}		
	}
	
	@Override
	protected void finalize() throws Throwable {
		mGradeList.clear();
		mCourseList.clear();
		super.finalize();
	}
	
	@Override
	public synchronized XHResult getOnline(boolean noCache, int wait_second) {
		XHResult result = super.getOnline(noCache, wait_second);
		if(result.isSuccess()){
			mGradeList.clear();
			mCourseList.clear();
			boolean have = false;
			for(int i = 0; i < _objectList.size(); i++){
				have = false;
				// The cast depends on getObjectByJSONObject building a Grade for every fetched
				// entry.
				Grade grade = (Grade) _objectList.get(i);
				mGradeList.add(grade);
				if(grade.gradeCourseList != null && grade.gradeCourseList.size() > 0){
					for(int j = 0; j < grade.gradeCourseList.size(); j++){
						have = false;
						// Course names are compared exactly with compareTo; the same name
						// differing only in case counts as two courses.
						for(int k = 0; k < mCourseList.size(); k++){
							if(mCourseList.get(k).name.compareTo(grade.gradeCourseList.get(j).name) == 0){
								have = true;
								break;
							}
						}
						if(!have){
							mCourseList.add(grade.gradeCourseList.get(j));
						}
					}
				}
			}
			String[] gradeListMetadatas = {"grade_name_list"};
			// Reads the plain root folder, not the organization-specific path the query used, so
			// the name list is shared across organizations.
			aquaObject grades = new aquaObject(mUnionGlobalData.getTifAqua(), "application/cdmi-container", MyDataTifDefaultValue.gradeRootFolderPath, gradeListMetadatas, noCache);
			if(grades.metadata != null && grades.metadata.has("grade_name_list") && !grades.metadata.isNull("grade_name_list")){
				try {
					// The metadata holds a JSON object as a string, keyed by grade object name;
					// each key and its value go to the Grade constructor.
					JSONObject gradeNameListJsonObj = new JSONObject(grades.metadata.getString("grade_name_list"));
					JSONArray keys = gradeNameListJsonObj.names();
					for(int l = 0; l < keys.length(); l++){
						have = false;
						for(int m = 0; m < mGradeList.size(); m++){
							if(keys.getString(l).compareTo(mGradeList.get(m).objectName) == 0){
								have = true;
								break;
							}
						}
						// Adds a grade only when no fetched grade has this object name, so a grade
						// found by both routes appears once.
						if(!have){
							aqua mAqua = mUnionGlobalData.getTifAqua();
							if(mAqua != null){						
								mGradeList.add(new Grade(mUnionGlobalData, mAqua, gradeNameListJsonObj.getString(keys.getString(l)),keys.getString(l)));
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			//进行排序，就会使用年级下标进行判定
			Collections.sort(mGradeList, new Comparator<Grade>() {
				@Override
				public int compare(Grade grade, Grade other) {
					// Skips the five-character "grade" prefix and compares the rest as numbers, so
					// "grade2" minus "grade10" gives 2 - 10 = -8 and grade 2 comes first, unlike
					// plain string order.
					return Integer.parseInt(grade.objectName.substring(5)) - Integer.parseInt(other.objectName.substring(5));
				}
			});
		}
		return result;
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject jsonObject) {
		aqua mAqua = mUnionGlobalData.getTifAqua();
		// Returns null when the session has no store handle, so no object is built for that entry.
		if(mAqua != null){
			return new Grade(mUnionGlobalData, mAqua, jsonObject);
		}else{
			return null;
		}
	}
}
