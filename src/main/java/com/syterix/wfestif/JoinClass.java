/*
 * Holds one user's membership in a classroom and course hour, and the data the server sends about
 * it. The constructor checks its arguments and derives the teacher routing key. setByJSONObject
 * fills the MCU address, conference and message exchange and queue from a server payload. join and
 * leave check the TifUser's current membership and then call it. The two query methods send GET
 * requests through mUser.request, read the first element of "items" and store the result in public
 * fields. getMCUPlayURL uses mcuIP and conference, so it needs setByJSONObject to have filled them
 * first.
 */
package com.syterix.wfestif;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinClass {

	private static Logger Log = Logger.getLogger(JoinClass.class);

	public TifUser mUser = null;

	public String classroomID = null;
	public String courseHourID = null;
	public String myQueue = null;
	public String exchangeStudentToTeacher = null;
	public String teacherRoutingKey = null;
	public String mcuIP = null;
	public String conference = null;
	/**
	 * -1 means no count has been received; each getOnlineStudentsSequence call resets it to -1
	 * first.
	 */
	public int onlineStudentCount = -1;
	public final ArrayList<Student> mOnlineStudentsSequence = new ArrayList<Student>();
	public int myHandsUpQueueInfo = -1;

	public JoinClass(TifUser user, String inClassroomID, String inCourseHourID) {
		// If any argument is null or empty, every field stays null, and join and leave then return
		// false because mUser is null. Example: course hour "7" gives teacherRoutingKey
		// "queue_teacher_7".
		if (user != null && !TextUtils.isEmpty(inClassroomID) && !TextUtils.isEmpty(inCourseHourID)) {
			classroomID = inClassroomID;
			courseHourID = inCourseHourID;
			teacherRoutingKey = "queue_teacher_" + courseHourID;
			mUser = user;
		}
	}

	/**
	 * Synchronized on this instance, but the query methods are not, so they are not locked against
	 * it.
	 */
	synchronized public void setByJSONObject(JSONObject object) {
		if (object != null) {
			try {
				if (object.has("mcuConference")) {
					JSONObject mcuConference = object.getJSONObject("mcuConference");
					if (mcuConference.has("@mcuIP")) {
						mcuIP = mcuConference.getString("@mcuIP");
					}
					if (mcuConference.has("@mcuPort")) {
						mcuIP += ":" + mcuConference.getString("@mcuPort");
					}
					if (mcuConference.has("@conference")) {
						conference = mcuConference.getString("@conference");
					}
				}
				if (object.has("exchangeAndQueue")) {
					JSONObject exchangeAndQueue = object.getJSONObject("exchangeAndQueue");
					if (exchangeAndQueue != null && exchangeAndQueue.has("@queue")) {
						myQueue = exchangeAndQueue.getString("@queue");
					}
					if (exchangeAndQueue != null && exchangeAndQueue.has("@exchange")) {
						exchangeStudentToTeacher = exchangeAndQueue.getString("@exchange");
					}
				}
			} catch (JSONException e) {
				// A parse error stops the remaining keys; fields assigned before it keep their new
				// values.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * 加入课堂
	 */
	public boolean join(boolean isSync) {
		// Returns false without a request when the user is already in this classroom and course
		// hour.
		if (mUser != null && !mUser.isJoinClass(classroomID, courseHourID)) {
			return mUser.joinClass(this, isSync);
		}
		return false;
	}

	/**
	 * 离开课堂
	 */
	public boolean leave(boolean isSync) {
		// Leaves only when the user is in this exact classroom and course hour; otherwise returns
		// false.
		if (mUser != null && mUser.isJoinClass(classroomID, courseHourID)) {
			return mUser.leaveClass(isSync);
		}
		return false;
	}

	/**
	 * 获取学员ID在举手队列中的位置
	 */
	public boolean getMyHandsUpQueueInfo(boolean isSync) {
		boolean ret = false;
		JSONObject params = new JSONObject();
		try {
			params.put("courseHourID", courseHourID);
			params.put("userID", mUser.userId);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		xhr.xhrResponse response = mUser.request("GET", "/rest/dojo/liveevent/coursehour/handsupqueueinfo/wfes", params, null, null, isSync);
		if (response != null && response.code == 200) {
			if (!TextUtils.isEmpty(response.result)) {
				try {
					JSONObject responseJSON = new JSONObject(response.result);
					// ret becomes true once a non-null "items" key exists, even if the array is
					// empty or has no "@index".
					if (responseJSON.has("items") && !responseJSON.isNull("items")) {
						JSONArray items = responseJSON.getJSONArray("items");
						if (items.length() > 0) {
							JSONObject itemsObject = items.getJSONObject(0);
							if (itemsObject.has("@index") && !itemsObject.isNull("@index")) {
								myHandsUpQueueInfo = itemsObject.getInt("@index");
							}
						}
						ret = true;
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}

	/**
	 * 获取在线学生列表
	 */
	public boolean getOnlineStudentsSequence(int inSequenceCount, boolean isSync) {
		// Cleared before the request, so a failed or malformed response leaves an empty list and a
		// count of -1.
		mOnlineStudentsSequence.clear();
		onlineStudentCount = -1;
		boolean ret = false;
		JSONObject params = new JSONObject();
		try {
			params.put("courseHourID", courseHourID);
			params.put("sequenceCount", inSequenceCount);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		xhr.xhrResponse response = mUser.request("GET", "/rest/dojo/liveevent/coursehour/listonlinestudent/wfes", params, null, null, isSync);
		if (response != null && response.code == 200) {
			if (!TextUtils.isEmpty(response.result)) {
				try {
					JSONObject responseJSON = new JSONObject(response.result);
					if (responseJSON.has("items") && !responseJSON.isNull("items")) {
						JSONArray items = responseJSON.getJSONArray("items");
						if (items.length() > 0) {
							JSONObject itemsObject = items.getJSONObject(0);
							// Students are read only from a first item whose "@type" is
							// "studentList" and which has a "Student" key.
							if (itemsObject.has("@type") && itemsObject.getString("@type").equals("studentList") && itemsObject.has("Student")) {
								if (itemsObject.has("@studentTotalCount") && !itemsObject.isNull("@studentTotalCount")) {
									onlineStudentCount = itemsObject.getInt("@studentTotalCount");
								}
								JSONArray studentObjectArr = itemsObject.getJSONArray("Student");
								for (int i = 0; i < studentObjectArr.length(); i++) {
									Student student = new Student(mUser, studentObjectArr.getJSONObject(i));
									// Entries without a studentID are dropped, so the list can be
									// shorter than the array and than onlineStudentCount.
									if (!TextUtils.isEmpty(student.studentID)) {
										mOnlineStudentsSequence.add(student);
									}
								}
							}
						}
						ret = true;
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}

	/**
	 * 根据学生id和mcu的ip地址拼成完整url
	 */
	public String getMCUPlayURL(String studentID) {
		return "http://" + mcuIP + "/mcu?operation=downloadrawexpress" + "&confname=" + studentID + "_" + conference + "_conf";
	}

	/**
	 * Takes a JoinClass parameter, so it overloads Object.equals instead of overriding it. Two
	 * objects are equal when they are the same instance, or when both have non-empty, matching
	 * classroomID and courseHourID. mUser and the other fields are not compared.
	 */
	public boolean equals(JoinClass classObj) {
		return (classObj == this) || (classObj != null && !TextUtils.isEmpty(classObj.classroomID) && !TextUtils.isEmpty(classObj.courseHourID)
				&& !TextUtils.isEmpty(classroomID) && !TextUtils.isEmpty(courseHourID) && classroomID.equals(classObj.classroomID) && courseHourID
					.equals(classObj.courseHourID));
	}

	@Override
	protected void finalize() throws Throwable {
		// Empties the student list before the object is reclaimed.
		mOnlineStudentsSequence.clear();
		super.finalize();
	}
}
