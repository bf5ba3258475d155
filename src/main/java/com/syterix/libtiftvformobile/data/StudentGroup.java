/*
 * Parses one student group and reads its members from a nested "StudentList" object that holds a
 * "Student" array; it also offers keyword search over those members. Members are resolved by ID
 * through StudentGroupList.allStudentList, so a student who appears in several groups is one
 * shared Student object, and every group sees its selection flags.
 */
package com.syterix.libtiftvformobile.data;

import android.annotation.SuppressLint;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class StudentGroup {
	private static Logger Log = Logger.getLogger(StudentGroup.class);
	public static String META_ORGANIZATION_CODE = "@organizationCode";
	public static String META_STUDENT_GROUP_ID = "@studentGroupID";
	public static String META_STUDENT_GROUP_NAME = "@studentGroupName";
	public static String META_STUDENT_NUMBER = "@studentNumber";
	
	public static String META_STUDENT_LIST = "StudentList";
	public static String META_STUDENT = "Student";
	public String mOrganizationCode = null;
	public String mStudentGroupID = null;
	public String mStudentGroupName = null;
	public int mStudentNumber = 0;
	public ArrayList<Student> mStudentList = null;
	
	public StudentGroup(JSONObject jsonObject){
		if(jsonObject != null){
			getStudentGroupByJSONObject(jsonObject);
		}
	}
	
	/**
	 * Leaves every field untouched when the organization code or the group ID is missing.
	 */
	public void getStudentGroupByJSONObject(JSONObject jsonObject){
		if(jsonObject == null || !jsonObject.has(META_ORGANIZATION_CODE) || !jsonObject.has(META_STUDENT_GROUP_ID)){
			return;
		}
		try{
			mOrganizationCode = jsonObject.getString(META_ORGANIZATION_CODE);
			mStudentGroupID = jsonObject.getString(META_STUDENT_GROUP_ID);
			if(jsonObject.has(META_STUDENT_GROUP_NAME)){
				mStudentGroupName = jsonObject.getString(META_STUDENT_GROUP_NAME);
			}
			if(jsonObject.has(META_STUDENT_NUMBER)){
				mStudentNumber = jsonObject.getInt(META_STUDENT_NUMBER);
			}
			// Members are read only when the declared count is positive, so a group whose count is
			// absent or zero keeps a null or unchanged list even if students are present. The
			// count is not checked against the array: a count of 3 with two entries that have IDs
			// and one that lacks an ID yields two members.
			if(mStudentNumber>0){
				if(jsonObject.has(META_STUDENT_LIST) && !jsonObject.isNull(META_STUDENT_LIST)){
					JSONObject StudentList = jsonObject.getJSONObject(META_STUDENT_LIST);
					if(StudentList != null && StudentList.has(META_STUDENT) && !StudentList.isNull(META_STUDENT)){
						JSONArray students = StudentList.getJSONArray(META_STUDENT);
						if(mStudentList == null){
							mStudentList = new ArrayList<Student>();
						}
						// Clears earlier members so that parsing the same group again replaces its
						// list rather than appending to it.
						mStudentList.clear();
						for(int i = 0; i < students.length(); i++){
							// Entries without a student ID are skipped.
							if(students.getJSONObject(i) != null && students.getJSONObject(i).has(Student.META_STUDENT_ID)){
								boolean find = false;
								int index = 0;
								// The global list is created here so that a new Student built
								// below registers itself in it, and a later group naming the same
								// ID then reuses that instance.
								if(StudentGroupList.allStudentList == null){
									StudentGroupList.allStudentList = new ArrayList<Student>();
								}
								for(int j = 0; j < StudentGroupList.allStudentList.size(); j++){
									if(StudentGroupList.allStudentList.get(j).mStudentID.compareTo(students.getJSONObject(i).getString(Student.META_STUDENT_ID)) == 0){
										find = true;
										index = j;
										break;
									}
								}
								if(find){
									mStudentList.add(StudentGroupList.allStudentList.get(index));
								}else{
									mStudentList.add(new Student(students.getJSONObject(i)));
								}
							}
						}
					}
				}
			}
		}catch(JSONException e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public ArrayList<Student> searchStudentListByKeyWord(String keyWord){
		ArrayList<Student> list = null;
		if(mStudentList != null){
			list = new ArrayList<Student>();
			for(int i = 0; i < mStudentList.size(); i++){
				Student student = mStudentList.get(i);
				if((student.studentNameInitialPinyin != null && student.studentNameInitialPinyin.length()>0)){
					String strTmp = student.studentNameInitialPinyin;
					String searchTxt =keyWord.toUpperCase();
					if(strTmp.indexOf(searchTxt)>=0){
						list.add(student);
					}
				}else if(student.mStudentName != null && student.mStudentName.indexOf(keyWord)>=0){
					list.add(student);
				}else if(student.mStudentID != null && student.mStudentID.indexOf(keyWord)>=0){
					list.add(student);	
				}else if(student.mAccountName!=null && student.mAccountName.indexOf(keyWord)>=0){
					list.add(student);
				}else if(student.mCellPhoneNumber!= null && student.mCellPhoneNumber.indexOf(keyWord)>=0){
					list.add(student);
				}else if(student.mEMail != null && student.mEMail.indexOf(keyWord)>=0){
					list.add(student);
				}
			}
			return list;
		}
		return list;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(mStudentList != null){
			mStudentList.clear();
			mStudentList = null;
		}
		super.finalize();
	}
}
