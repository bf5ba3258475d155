/*
 * Holds three shared static lists: online students, students with raised hands, and a UI copy of
 * the raised-hand list. init creates or empties them and clear drops them to null.
 * getOnlineStudentList runs one shared MyThread whose worker refills the online list from the
 * server for GlobalData.currentCourseHour and sets the message's what to 0 on success or 1 on
 * failure. init must run before a fetch, because the fetch returns false while the online list is
 * null.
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

public class OnlineStudentList {
	private static Logger Log = Logger.getLogger(OnlineStudentList.class);
	
	public static ArrayList<Student> mOnlineStudentList = null;
	public static ArrayList<Student> mRaiseHandStudentList = null;
	public static ArrayList<Student> mRaiseHandStudentUIList = null;
	/**
	 * One MyThread instance is created with the class and reused by every getOnlineStudentList
	 * call.
	 */
	private static MyThread getOnlineStudentListThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			msg.what = getOnlineStudentListInThread() ? 0 : 1;
		}
	});
	
	public synchronized static void init(){
		// Lists are created on first use and emptied on later calls, so references held elsewhere
		// stay valid.
		if(mOnlineStudentList == null){
			mOnlineStudentList = new ArrayList<Student>();
		}
		mOnlineStudentList.clear();
		
		if(mRaiseHandStudentList == null){
			mRaiseHandStudentList = new ArrayList<Student>();
		}
		mRaiseHandStudentList.clear();
		
		if(mRaiseHandStudentUIList == null){
			mRaiseHandStudentUIList = new ArrayList<Student>();
		}
		mRaiseHandStudentUIList.clear();
	}
	
	public synchronized static void clear(){
		if(mOnlineStudentList != null){
			mOnlineStudentList.clear();
			mOnlineStudentList = null;
		}
		
		if(mRaiseHandStudentList != null){
			mRaiseHandStudentList.clear();
			mRaiseHandStudentList = null;
		}
		
		if(mRaiseHandStudentUIList != null){
			mRaiseHandStudentUIList.clear();
			mRaiseHandStudentUIList = null;
		}
	}
	
	/**
	 * The UI list gets the same Student objects, not copies. It does nothing when either list is
	 * null, for example after clear().
	 */
	public static void getRaiseHandStudentListInUIList(){
		if(mRaiseHandStudentList == null || mRaiseHandStudentUIList == null){
			return;
		}
		mRaiseHandStudentUIList.clear();
		for (int i = 0; i < mRaiseHandStudentList.size(); i++) {
			mRaiseHandStudentUIList.add(mRaiseHandStudentList.get(i));
		}
	}
	
	public static void getOnlineStudentList(Handler handler){
		getOnlineStudentListThread.start(handler);
	}
	
	/**
	 * Returns true only for a 200 reply with a non-empty body that parses. It returns false with
	 * no course hour, with no course-hour id, or before init. Class-level locking keeps it from
	 * overlapping with init and clear.
	 */
	public synchronized static boolean getOnlineStudentListInThread(){
		boolean ret = false;
		if(mOnlineStudentList == null){
			return ret;
		}
		if(GlobalData.currentCourseHour != null 
				&& GlobalData.currentCourseHour.courseHourID != null){
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/listonlinestudent/wfes?courseHourID=" + GlobalData.currentCourseHour.courseHourID;
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "GET";
			reqParam.async = false;
			
			xhr.request req = new xhr.request(reqParam);
			req.start();
			
			if(req.response != null 
					&& req.response.code == 200
					&& req.response.result != null
					&& req.response.result.length() > 0){
				try {
					// The list is emptied only after a good reply, so a failed request keeps the
					// previous list. A parse error part way through leaves it partly filled.
					mOnlineStudentList.clear();
					JSONObject obj = new JSONObject(req.response.result);
					if(obj.has("items") && ! obj.isNull("items")){
						JSONArray arry = obj.getJSONArray("items");
						if(arry.length() > 0){
							// Only the first item is read; its student array holds the students.
							JSONObject obj1 = arry.getJSONObject(0);
							if(obj1.has(StudentGroup.META_STUDENT) && ! obj1.isNull(StudentGroup.META_STUDENT)){
								JSONArray obj2 = obj1.getJSONArray(StudentGroup.META_STUDENT);
								for (int i = 0; i < obj2.length(); i++) {
									Student student = new Student(obj2.getJSONObject(i));
									// Entries without a student id are dropped.
									if(student.mStudentID != null)
										mOnlineStudentList.add(student);
								}
							}
						}
					}
					ret = true;
				} catch (JSONException e) {
					ret = false;
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
		return ret;
	}
}
