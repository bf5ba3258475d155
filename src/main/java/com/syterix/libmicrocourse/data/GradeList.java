/*
 * Loads the grade names and the distinct course names found under the organization's grade folder,
 * and keeps them in static lists shared by the whole process. getList creates empty lists on its
 * first call, along with a single query-backed object list that is reused afterwards. It then
 * starts the background thread whenever either list is empty. The thread fetches the objects
 * online and reads grade_name and the grade_courses array from each object's metadata. It replaces
 * both static lists only after a successful, non-empty fetch.
 */
package com.syterix.libmicrocourse.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeList {
	private static Logger Log = Logger.getLogger(GradeList.class);
	public static ArrayList<String> mGradeList;
	public static ArrayList<String> mCourseList;
	public static aquaObjectList mAquaList;
	/**
	 * Runs the fetch on a worker thread. The new lists are built in locals and assigned only at
	 * the end of run, so readers keep seeing the previous lists until then.
	 */
	private static MyThread getListThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			XHResult ret = mAquaList.getOnline(true, 1);
			if (ret.isSuccess()) {
				ArrayList<aquaObject> list = mAquaList.getList();
				if (null != list && list.size() > 0) {
					ArrayList<String> gradeList = new ArrayList<String>();
					ArrayList<String> courseList = new ArrayList<String>();
					try {
						for (int i = 0; i < list.size(); i++) {
							aquaObject obj = list.get(i);
							if (null != obj.metadata) {
								if(obj.metadata.has("grade_name")){
									gradeList.add(obj.metadata.getString("grade_name"));
								}
								if(obj.metadata.has("grade_courses")){
									// grade_courses is stored as a JSON string, so it is parsed
									// here. A malformed value throws JSONException, which ends the
									// loop over all remaining objects, yet the names collected so
									// far are still published below.
									JSONArray arry = new JSONArray(obj.metadata.getString("grade_courses"));
									if(null != arry && arry.length() > 0){
										for(int j=0;j< arry.length();j++){
											JSONObject cObj = arry.getJSONObject(j);
											if(null != cObj && cObj.has("name")){
												String name = cObj.getString("name");
												// collect each course name only once
												boolean isExist = false;
												// For example, if grade one lists math and art and
												// grade two lists art, courseList ends as math, art.
												for(int k=0;k<courseList.size();k++){
													if(courseList.get(k).compareTo(name) == 0){
														isExist = true;
														break;
													}
												}
												if(false == isExist){
													courseList.add(name);
												}
											}
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					mGradeList = gradeList;
					mCourseList = courseList;
					// Empties the list returned by getList once its names have been copied out.
					list.clear();
				}
			}
		}
	});
	/**
	 * InitMicroCourse's organization codes and tifAqua are read only when mAquaList is first
	 * built. Changes to them after that call are not picked up, because the same list and query
	 * are reused.
	 */
	public static void getList(Handler handler){
		if(null == mGradeList){
			mGradeList = new ArrayList<String>();
		}
		if(null == mCourseList){
			mCourseList = new ArrayList<String>();
		}
		if(null == mAquaList){
			aquaQuery _query = new aquaQuery("application/cdmi-object");
			String path = MicroCourseDefaultValue.getGradeRootFolderPath(InitMicroCourse.organizationcode);
			// A non-empty sub-organization code narrows the search folder. For example, a root
			// path P becomes P followed by the code and a trailing "/".
			if (null != InitMicroCourse.subOrganizationcode && InitMicroCourse.subOrganizationcode.length() > 0){
				path += InitMicroCourse.subOrganizationcode + "/";
			}
			_query.setRootCondition(0, "parentURI", "==",path);
			_query.setRootCondition(0, "objectName", "contains", "grade");
			String[] needFields = { "grade_name", "grade_courses" };
			_query.setMetadataNeedAllFields(needFields);
			mAquaList = new aquaObjectList(InitMicroCourse.tifAqua, _query);
			mAquaList.setEachNumber(0);
		}
		// Fetches again whenever either list is still empty, so a call made after a failed or
		// empty fetch retries.
		if(mGradeList.size()==0 || mCourseList.size()==0){
			getListThread.start(handler);
		}
	}
}
