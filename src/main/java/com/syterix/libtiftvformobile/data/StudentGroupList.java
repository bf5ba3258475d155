/*
 * Holds the shared student state as static lists and fills them from the server on background
 * threads. getStudentGroupList first seeds the all-students and selected lists with students
 * already chosen. It then starts a thread that fetches the organization's students as a synthetic
 * all-members group, followed by the organization's own groups; the Student and StudentGroup
 * constructors read and update these same lists while parsing. getSelectedStudentListInServer
 * separately fetches the students recorded for one course hour, and clearData sets every list back
 * to null.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentGroupList {
	private static Logger Log = Logger.getLogger(StudentGroupList.class);
	public static ArrayList<StudentGroup> studentGroupList = null;
	public static ArrayList<Student> selectedStudentList = null;
	/**
	 * Registry of every known Student by ID; group parsing reuses entries found here instead of
	 * building new objects.
	 */
	public static ArrayList<Student> allStudentList = null;
	
	public static ArrayList<Student> selectedStudentListInServer = null;
	
	private static String courseHourID = null;
	
	private static MyThread getSelectedStudentListInServerThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			
			// Starts as failure and is set to 0 only after a 200 response with a non-empty body
			// parses as JSON. A null courseHourID, a failed request or bad JSON all leave it at 1.
			msg.what = 1;
			if(courseHourID != null){
				if(selectedStudentListInServer == null){
					selectedStudentListInServer = new ArrayList<Student>();
				}
				// The previous result is emptied before the request, so after a failure the list
				// is empty rather than stale.
				selectedStudentListInServer.clear();
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = new StringBuilder(RequestAddress.getHttpServer()).append("/rest/dojo/liveevent/coursehour/liststudent/wfes?courseHourID=").append(courseHourID).toString();
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				xhr.xhrResponse response = com.syterix.mylibxhr.xhr.requestToServer(reqParam);
				if(response != null && response.code == 200 && response.result != null && response.result.length()>0){
					try{
						JSONObject obj = new JSONObject(response.result);
						if(obj.has("items") && !obj.isNull("items")){
							JSONArray arry = obj.getJSONArray("items");
							if(arry.length()>0){
								JSONObject obj1 = arry.getJSONObject(0);
								// Only the first item is read; its "Student" array holds the
								// course hour's students.
								if(obj1.has(StudentGroup.META_STUDENT) && !obj1.isNull(StudentGroup.META_STUDENT)){
									JSONArray obj2 = obj1.getJSONArray(StudentGroup.META_STUDENT);
									for(int i = 0; i < obj2.length(); i++){
										Student student = new Student(obj2.getJSONObject(i));
										// Entries lacking an ID or a name produce a Student with a
										// null ID and are dropped here. Building the Student also
										// adds it to allStudentList when that list exists.
										if(student.mStudentID != null){
											selectedStudentListInServer.add(student);
										}
									}
								}
							}
						}
						msg.what = 0;
					}catch(JSONException e){
						msg.what = 1;
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else{
					msg.what = 1;
				}
			}
		}
	});

	public static void getSelectedStudentListInServer(String courseHourID, Handler handler){
		// A null argument keeps the course hour stored by the previous call.
		if(courseHourID != null){
			StudentGroupList.courseHourID = courseHourID;
		}
		getSelectedStudentListInServerThread.start(handler);
	}
	
	private static MyThread getStudentGroupListThread = new MyThread(new MyThread.myRunable() {
		
		@Override
		public void run(Message msg) {
			// Proceeds only when msg.what is 0 on entry; each failed step sets it to 1, which also
			// skips the second request.
			if(msg.what == 0){
				if(studentGroupList == null){
					studentGroupList = new ArrayList<StudentGroup>();
				}
				studentGroupList.clear();
				JSONObject all = new JSONObject();
				try{
					all.put(StudentGroup.META_ORGANIZATION_CODE, UserLoginLogout.organizationCode);
					all.put(StudentGroup.META_STUDENT_GROUP_ID, "0");
					all.put(StudentGroup.META_STUDENT_GROUP_NAME, "所有成员");
					all.put(StudentGroup.META_STUDENT_NUMBER, 0);
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = new StringBuilder(RequestAddress.getHttpServer()).append("/rest/dojo/liveevent/user/liststudentinorganization/wfes?organizationCode=").append(UserLoginLogout.organizationCode).toString();
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				xhr.xhrResponse response = com.syterix.mylibxhr.xhr.requestToServer(reqParam);
				if(response != null && response.code == 200 && response.result != null && response.result.length()>0){
					try{
						JSONObject obj = new JSONObject(response.result);
						if(obj.has("items") && !obj.isNull("items")){
							JSONArray arry = obj.getJSONArray("items");
							// The count is set to the number of returned items because
							// StudentGroup reads members only for a positive count; with 25 items,
							// the group lists those of the 25 that carry an ID.
							all.put(StudentGroup.META_STUDENT_NUMBER, arry.length());
							JSONObject obj1 = new JSONObject();
							obj1.put(StudentGroup.META_STUDENT, arry);
							all.put(StudentGroup.META_STUDENT_LIST, obj1);
							// Added first, so when present the all-members group sits at index 0,
							// ahead of the real groups.
							studentGroupList.add(new StudentGroup(all));
						}
					}catch(JSONException e){
						msg.what = 1;
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else{
					msg.what = 1;
				}
			}
			if(msg.what == 0){
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = new StringBuilder(RequestAddress.getHttpServer()).append("/rest/dojo/liveevent/user/studentgroups/wfes?organizationCode=").append(UserLoginLogout.organizationCode).toString();
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				xhr.xhrResponse response = com.syterix.mylibxhr.xhr.requestToServer(reqParam);
				if(response != null && response.code == 200 && response.result != null && response.result.length()>0){
					try{
						JSONObject obj = new JSONObject(response.result);
						if(obj.has("items") && !obj.isNull("items")){
							JSONArray arry = obj.getJSONArray("items");
							for(int i = 0; i < arry.length(); i++){
								// Each real group resolves its members against allStudentList, so
								// students already loaded in the all-members group are shared
								// rather than duplicated.
								studentGroupList.add(new StudentGroup(arry.getJSONObject(i)));
							}
						}
					}catch(JSONException e){
						msg.what = 1;
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else{
					msg.what = 1;
				}
			}
		}
	});
	
	/**
	 * Resets all three lists before starting the thread. It then marks each passed student as
	 * selected and not enabled and puts it in both the selected list and the all-students list.
	 * Because group parsing reuses allStudentList entries by ID, these students then appear
	 * selected and disabled in every group.
	 */
	public static void getStudentGroupList(ArrayList<Student> studentList, Handler handler){
		if(studentGroupList == null){
			studentGroupList = new ArrayList<StudentGroup>();
		}
		studentGroupList.clear();
		if(selectedStudentList == null){
			selectedStudentList = new ArrayList<Student>();
		}
		selectedStudentList.clear();
		
		if(allStudentList == null){
			allStudentList = new ArrayList<Student>();
		}
		allStudentList.clear();
		if(studentList != null && studentList.size()>0){
			for(int i = 0; i < studentList.size(); i++){
				studentList.get(i).selected = true;
				studentList.get(i).enable = false;
				selectedStudentList.add(studentList.get(i));
				allStudentList.add(studentList.get(i));
			}
		}
		getStudentGroupListThread.start(handler);
	}

	/**
	 * After this, Student construction skips global registration until allStudentList is created
	 * again, while selectStudent creates the selected list again on demand.
	 */
	public static void clearData() {
		if(studentGroupList != null){
			studentGroupList.clear();
			studentGroupList = null;
		}
		if(selectedStudentList != null){
			selectedStudentList.clear();
			selectedStudentList = null;
		}
		if(allStudentList != null){
			allStudentList.clear();
			allStudentList = null;
		}
		if(selectedStudentListInServer != null){
			selectedStudentListInServer.clear();
			selectedStudentListInServer = null;
		}
	}
}
