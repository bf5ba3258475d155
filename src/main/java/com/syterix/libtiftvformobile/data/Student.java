/*
 * Holds one student parsed from a JSON object whose keys carry an "@" prefix, and keeps the shared
 * lists in StudentGroupList in step with it. Building a Student adds it to the global all-students
 * list unless an entry with the same ID is already there. Selecting or deselecting it adds it to
 * or removes it from the selected list, so both lists stay free of repeated IDs. Pinyin forms of
 * the name are computed once at parse time for keyword search.
 */
package com.syterix.libtiftvformobile.data;

import com.syterix.mylibpinyin.Pinyin4j;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Student {
	private static Logger Log = Logger.getLogger(Student.class);
	

	public static String META_STUDENT_ID = "@studentID";
	public static String META_CELL_PHONE_NUMBER = "@cellPhoneNumber";
	public static String META_EMAIL = "@email";
	public static String META_ACCOUNT_NAME = "@accountName";
	public static String META_STUDENT_NAME = "@studentName";
	public static String META_ORGANIZATION_NAME = "@organizationName";
	public static String META_ORGANIZATION_CODE = "@organizationCode";
	
	
	
	public String mStudentID = null;
	public String mCellPhoneNumber = null;
	public String mEMail = null;		
	public String mAccountName = null;
	public String mStudentName = null;
	public String studentNameInitialPinyin = null;
	public String studentNameFullPinyin = null;
	public String mOrganizationName = null;
	public String mOrganizationCode = null;
	public boolean selected = false;
	public boolean enable = true;
	
	public String routingKey = null;
	public String peerId = null;
	public boolean isSpeaking = false;
	
	public JSONObject jsonObject = null;
	
	/**
	 * An object lacking the ID or name key yields a Student whose fields all stay null and which
	 * is not registered; callers detect this by checking mStudentID.
	 */
	public Student(JSONObject jsonObject){
		
		if(jsonObject == null || !jsonObject.has(META_STUDENT_ID) || !jsonObject.has(META_STUDENT_NAME)){
			return;
		}
		boolean find = false;
		getStudentByJSONObject(jsonObject);
		// register this student in the global list unless one with the same ID is already there
		if(StudentGroupList.allStudentList != null){
			for(int i = 0; i < StudentGroupList.allStudentList.size(); i++){
				try{
					// Matching is by ID string, so a second object built from the same JSON is
					// left out of the global list and the first one stays in it. Nothing is
					// registered while allStudentList is null.
					if(StudentGroupList.allStudentList.get(i).mStudentID.compareTo(jsonObject.getString(META_STUDENT_ID)) == 0){
						find = true;
						break;
					}
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if(!find){
				StudentGroupList.allStudentList.add(this);
			}
		}
	}
	
	public void getStudentByJSONObject(JSONObject jsonObject){
		if(jsonObject == null || !jsonObject.has(META_STUDENT_ID) || !jsonObject.has(META_STUDENT_NAME)){
			return;
		}
		this.jsonObject = jsonObject;
		try {
			mStudentID = jsonObject.getString(META_STUDENT_ID);
			mStudentName = jsonObject.getString(META_STUDENT_NAME);
			// The pinyin fields stay null for an empty name, which makes keyword search fall back
			// to the raw fields.
			if(mStudentName != null && mStudentName.length() > 0){
				studentNameInitialPinyin = Pinyin4j.getPinyinEx(mStudentName, Pinyin4j.Mode.INITIAL);
				studentNameFullPinyin = Pinyin4j.getPinyinEx(mStudentName, Pinyin4j.Mode.FULL);
			}
			if(jsonObject.has(META_CELL_PHONE_NUMBER)){
				mCellPhoneNumber = jsonObject.getString(META_CELL_PHONE_NUMBER);
			}
			if(jsonObject.has(META_EMAIL)){
				mEMail = jsonObject.getString(META_EMAIL);	
			}
			if(jsonObject.has(META_ACCOUNT_NAME)){
				mAccountName = jsonObject.getString(META_ACCOUNT_NAME);
			}
			if(jsonObject.has(META_ORGANIZATION_NAME)){
				mOrganizationName = jsonObject.getString(META_ORGANIZATION_NAME);
			}
			if(jsonObject.has(META_ORGANIZATION_CODE)){
				mOrganizationCode = jsonObject.getString(META_ORGANIZATION_CODE);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * Does nothing when the state is unchanged. Otherwise it looks up this student's ID in the
	 * selected list, creating that list if needed, and adds the student when selecting and absent,
	 * or removes the matching entry when deselecting.
	 */
	public void selectStudent(boolean bol){
		if(bol != selected){
			selected = bol;
			if(StudentGroupList.selectedStudentList == null){
				StudentGroupList.selectedStudentList = new ArrayList<Student>();
			}
			boolean find = false;
			int index = 0;
			for(int i = 0; i < StudentGroupList.selectedStudentList.size(); i++){
				if(StudentGroupList.selectedStudentList.get(i).mStudentID.compareTo(this.mStudentID) == 0){
					find = true;
					index = i;
					break;
				}
			}
			if(selected){
				if(!find)
				StudentGroupList.selectedStudentList.add(this);
			}else if(!selected && find){
				// Removes the entry with the matching ID, which may be a different object from
				// this one.
				StudentGroupList.selectedStudentList.remove(index);
			}
		}
	}
}
