/*
 * Holds one course hour read from the server and keeps it in step with the TifUser's joined-class
 * state. setByJSONObject merges a server item into the fields: most strings are set only while
 * they are still empty, and numbers and flags are overwritten whenever the item has them. Begin
 * and end strings are then parsed into epoch milliseconds. get and getCourseInfo fetch one item
 * and pass it to that merge, while updateEndTime refreshes only the end time. Joining and leaving
 * go through a JoinClass object, which is taken over from the user when the user reports this
 * classroom and course hour as joined.
 */
package com.syterix.wfestif;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHour {
	private static Logger Log = Logger.getLogger(CourseHour.class);
	public TifUser mUser = null;
	public String accountName = null;
	public String courseName = null;
	public String courseCode = null;
	public String regionCode = null;
	public String classroomID = null;
	public String courseHourID = null;
	public String courseHourName = null;
	public String teacherName = null;
	public String teacherID = null;
	public String courseType = null;
	public int studentCount = 0;
	public String authenticationType = null;
	public String authenticationTime = null;
	public String description = null;
	public String beginTime = null;
	public String endTime = null;
	/**
	 * bTime and eTime stay 0 until beginTime or endTime has been parsed with the pattern in
	 * setByJSONObject.
	 */
	public long bTime = 0;
	public long eTime = 0;
	public boolean needRecording = true;
	/**
	 * Set to true only by getCourseInfo, after it has accepted exactly one item.
	 */
	public boolean alreadyGetFullCourse;
	public int callPriority = 1;
	public int mediaType = 0;
	public boolean showTip = false;
	public String tipText = null;
	public int tipDuration = 0;
	public String videoURLHLS = null;
	public String reviewDate = null;
	public String maxStudentNumber = null;
	public String invalidDate = null;
	public int specialCourseType = 0;
	public JoinClass mJoinClass = null;
	public Configuration messageConf = null;
	// 以下为非get接口直接返回参数
	public int onlineStudentNumber = 0;

	public CourseHour(TifUser user) {
		if (user != null) {
			mUser = user;
			messageConf = new Configuration(user, Configuration.messageCenterEndpoint);
		}
	}

	public CourseHour(TifUser user, String courseHourID) {
		if (user != null) {
			mUser = user;
			messageConf = new Configuration(user, Configuration.messageCenterEndpoint);
			this.courseHourID = courseHourID;
		}
	}

	/**
	 * With a null user the item is ignored and every field keeps its default.
	 */
	public CourseHour(Object instance, TifUser user, JSONObject item) {
		if (user != null) {
			mUser = user;
			messageConf = new Configuration(user, Configuration.messageCenterEndpoint);
			setByJSONObject(item);
		}
	}

	public synchronized void setByJSONObject(JSONObject item) {
		if (item != null) {
			try {
				// The fill-only-if-empty rule means the first value wins: if courseName is already
				// "A", a later item with "B" leaves it as "A". To refresh a string field, clear it
				// before the merge.
				if (item.has("@accountName") && TextUtils.isEmpty(accountName)) {
					accountName = item.getString("@accountName");
				}
				if (item.has("@courseName") && TextUtils.isEmpty(courseName)) {
					courseName = item.getString("@courseName");
				}
				if (item.has("@courseCode") && TextUtils.isEmpty(courseCode)) {
					courseCode = item.getString("@courseCode");
				}
				if (item.has("@regionCode") && TextUtils.isEmpty(regionCode)) {
					regionCode = item.getString("@regionCode");
				}

				if (item.has("@classroomID") && TextUtils.isEmpty(classroomID)) {
					classroomID = item.getString("@classroomID");
				}

				if (item.has("@courseHourID") && TextUtils.isEmpty(courseHourID)) {
					courseHourID = item.getString("@courseHourID");
				}

				if (item.has("@courseHourName") && TextUtils.isEmpty(courseHourName)) {
					courseHourName = item.getString("@courseHourName");
					//替换换行符
					courseHourName=courseHourName.replace("\\n","\n");
				}

				if (item.has("@teacherName") && TextUtils.isEmpty(teacherName)) {
					teacherName = item.getString("@teacherName");
				}

				if (item.has("@teacherID") && TextUtils.isEmpty(teacherID)) {
					teacherID = item.getString("@teacherID");
				}

				// studentCount is overwritten on every merge whose item has a non-null value,
				// unlike the string fields above.
				if (item.has("@studentCount") && !item.isNull("@studentCount")) {
					studentCount = item.getInt("@studentCount");
				}

				if (item.has("@authenticationType") && TextUtils.isEmpty(authenticationType)) {
					authenticationType = item.getString("@authenticationType");
				}

				if (item.has("@authenticationTime") && TextUtils.isEmpty(authenticationTime)) {
					authenticationTime = item.getString("@authenticationTime");
				}

				if (item.has("@description") && TextUtils.isEmpty(description)) {
					description = item.getString("@description");
				}

				if (item.has("@beginTime") && TextUtils.isEmpty(beginTime)) {
					beginTime = item.getString("@beginTime");
				}

				if (item.has("@endTime") && TextUtils.isEmpty(endTime)) {
					endTime = item.getString("@endTime");
				}

				// The pattern uses the default locale and time zone. A string that does not match
				// it throws ParseException and skips every later field in this merge, such as
				// mediaType, showTip and callPriority.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The stored strings are parsed again on every merge, even when this item supplied
				// neither of them.
				if (beginTime != null || endTime != null) {
					if (beginTime != null) {
						bTime = sdf.parse(beginTime).getTime();
					}
					if (endTime != null) {
						eTime = sdf.parse(endTime).getTime();
					}
				}

				if (item.has("@mediaType")) {
					mediaType = item.getInt("@mediaType");
				}

				if (item.has("@showTip")) {
					// Any value other than 0 turns the tip on.
					if (item.getInt("@showTip") == 0) {
						showTip = false;
					} else {
						showTip = true;
					}
				}

				if (item.has("@tipText") && TextUtils.isEmpty(tipText)) {
					tipText = item.getString("@tipText");
				}

				if (item.has("@tipDuration")) {
					tipDuration = item.getInt("@tipDuration");
				}

				if (item.has("@needRecording")) {
					if (item.getInt("@needRecording") == 1) {
						needRecording = true;
					} else if (item.getInt("@needRecording") == 0) {
						needRecording = false;
					}
				}

				if (item.has("@callPriority")) {
					callPriority = item.getInt("@callPriority");
				}

				if (item.has("@videoURLHLS") && TextUtils.isEmpty(videoURLHLS)) {
					videoURLHLS = item.getString("@videoURLHLS");
				}
				if (item.has("@reviewDate") && TextUtils.isEmpty(reviewDate)) {
					reviewDate = item.getString("@reviewDate");
				}
				if (item.has("@specialCourseType")) {
					specialCourseType = item.getInt("@specialCourseType");
				}

				if (item.has("@maxStudentNumber") && TextUtils.isEmpty(maxStudentNumber)) {
					maxStudentNumber = item.getString("@maxStudentNumber");
				}
				if (item.has("@invalidDate") && TextUtils.isEmpty(invalidDate)) {
					invalidDate = item.getString("@invalidDate");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (ParseException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// When the user reports this classroom and course hour as joined, the user's JoinClass is
		// taken over, so a later leave acts on that same session.
		if (mUser != null && !TextUtils.isEmpty(classroomID) && !TextUtils.isEmpty(courseHourID) && mUser.isJoinClass(classroomID, courseHourID)) {
			mJoinClass = mUser.mJoinClass;
		}
	}

	/**
	 * Returns the HTTP status, or 0 with no user or no response. If courseHourID is null, put
	 * removes the key, so the request is sent without it.
	 */
	public int get(boolean synchronization) {
		int ir = 0;
		if (mUser != null) {
			xhr.xhrResponse getRes = null;
			JSONObject localParams = null;
			try {
				localParams = new JSONObject();
				localParams.put("courseHourID", courseHourID);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			getRes = mUser.request("GET", "/rest/dojo/liveevent/coursehour/coursehour/wfes", localParams, null, null, synchronization);
			if (getRes != null) {
				ir = getRes.code;
			}
			if (getRes != null && getRes.code == 200 && !TextUtils.isEmpty(getRes.result)) {
				try {
					JSONObject result = new JSONObject(getRes.result);
					if (result.has("items") && !result.isNull("items")) {
						JSONArray items = result.getJSONArray("items");
						// Only a reply with exactly one item is merged, and under the first-wins
						// rule it fills only fields that are still empty.
						if (items.length() == 1) {
							JSONObject item = items.getJSONObject(0);
							setByJSONObject(item);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ir;
	}

	/**
	 * 重新获取课时的结束时间
	 */
	public int updateEndTime(boolean synchronization) {
		int ir = 0;
		if (mUser != null) {
			xhr.xhrResponse getRes = null;
			JSONObject localParams = null;
			try {
				localParams = new JSONObject();
				localParams.put("courseHourID", courseHourID);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			getRes = mUser.request("GET", "/rest/dojo/liveevent/coursehour/coursehour/wfes", localParams, null, null, synchronization);
			if (getRes != null) {
				ir = getRes.code;
			}
			if (getRes != null && getRes.code == 200 && !TextUtils.isEmpty(getRes.result)) {
				try {
					JSONObject result = new JSONObject(getRes.result);
					if (result.has("items") && !result.isNull("items")) {
						JSONArray items = result.getJSONArray("items");
						if (items.length() == 1) {
							JSONObject item = items.getJSONObject(0);
							if (item.has("@endTime") && !item.isNull("@endTime")) {
								if (!item.getString("@endTime").equals(endTime)) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
									endTime = item.getString("@endTime");
									if (endTime != null) {
										eTime = sdf.parse(endTime).getTime();
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ir;
	}

	/**
	 * Needs courseCode, which a prior get or merge can supply, and returns the HTTP status or 0.
	 */
	public int getCourseInfo(boolean synchronization) {
		int ir = 0;
		if (mUser != null && !TextUtils.isEmpty(courseCode)) {
			xhr.xhrResponse getRes = null;
			JSONObject localParams = new JSONObject();
			try {
				localParams.put("courseCode", courseCode);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			getRes = mUser.request("GET", "/rest/dojo/liveevent/course/getcoursefulldata/wfes", null, localParams, null, synchronization);
			if (getRes != null) {
				ir = getRes.code;
			}
			if (getRes != null && getRes.code == 200 && !TextUtils.isEmpty(getRes.result)) {
				try {
					JSONObject result = new JSONObject(getRes.result);
					if (result.has("items")) {
						JSONArray items = result.getJSONArray("items");
						if (items.length() == 1) {
							JSONObject item = items.getJSONObject(0);
							setByJSONObject(item);
							alreadyGetFullCourse = true;
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ir;
	}

	/**
	 * Also caches the user's JoinClass, but only when none is held yet; an existing one is not
	 * replaced.
	 */
	public boolean isJoinClass() {
		boolean bRet = false;
		if (mUser != null && !TextUtils.isEmpty(classroomID) && !TextUtils.isEmpty(courseHourID) && mUser.isJoinClass(classroomID, courseHourID)) {
			bRet = true;
			if (mJoinClass == null) {
				mJoinClass = mUser.mJoinClass;
			}
		}
		return bRet;
	}

	/**
	 * Three cases. With missing user or ids it returns false. If the user already reports this
	 * class as joined, it takes the user's JoinClass and returns true without a request. Otherwise
	 * it reuses or creates its own JoinClass and calls join.
	 */
	public boolean joinClass(boolean synchronization) {
		boolean bRet = false;
		if (mUser == null || TextUtils.isEmpty(classroomID) || TextUtils.isEmpty(courseHourID) || mUser.isJoinClass(classroomID, courseHourID)) {
			if (mUser != null && mUser.isJoinClass(classroomID, courseHourID)) {
				mJoinClass = mUser.mJoinClass;
				bRet = true;
			}
		} else {
			if (mJoinClass == null) {
				mJoinClass = new JoinClass(mUser, classroomID, courseHourID);
			}
			bRet = mJoinClass.join(synchronization);
		}
		return bRet;
	}

	public boolean leaveClass(boolean synchronization) {
		// Returns false without a request unless isJoinClass holds, and that check also sets
		// mJoinClass first.
		return isJoinClass() ? mJoinClass.leave(synchronization) : false;
	}

	/**
	 * 获取课时的在线学生数
	 */
	public boolean getOnlineStudentNumber(boolean synchronization) {
		// Asks for one page of size 1 and reads the total from the first item. It returns true
		// whenever items is present and non-null, even for an empty list, in which case
		// onlineStudentNumber keeps its earlier value. With no user nothing is sent and false is
		// returned.
		boolean bRet = false;
		xhr.xhrResponse xhrRes = null;
		// {"courseHourID": courseHourID, "courseCode": courseCode, "noAuthority": "true", "pageSize": "1", "pageNumber": "1"}
		JSONObject _params = new JSONObject();
		try {
			_params.put("courseHourID", courseHourID);
			_params.put("courseCode", courseCode);
			_params.put("noAuthority", "true");
			_params.put("pageSize", "1");
			_params.put("pageNumber", "1");
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		xhrRes = mUser != null ? mUser.request("GET", "/rest/dojo/liveevent/coursehour/listonlinestudent/wfes", _params, null, null, synchronization) : null;
		if (xhrRes != null && xhrRes.code == 200 && !TextUtils.isEmpty(xhrRes.result)) {
			try {
				JSONObject xhrResult = new JSONObject(xhrRes.result);
				if (xhrResult.has("items") && !xhrResult.isNull("items")) {
					JSONArray _items = xhrResult.getJSONArray("items");
					if (_items.length() > 0) {
						JSONObject _jso = _items.getJSONObject(0);
						if (_jso.has("@studentTotalCount") && !_jso.isNull("@studentTotalCount")) {
							onlineStudentNumber = _jso.getInt("@studentTotalCount");
						}
					}
					bRet = true;
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return bRet;
	}
}
