/*
 * Models a sign-in as an online test result and posts it to the server. The constructor takes the
 * student from UserLoginLogout, the course from the given CourseHour, and the sign-in id, name and
 * time from the JSON object. toJSONObject turns these into the result document, and requestAnswer
 * runs the POST on a MyThread with the caller's Handler.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourSign {
	private static Logger Log = Logger.getLogger(CourseHourSign.class);

	public String studentID = null;
	public String studentName = null;
	public String courseCode = null;
	public String courseName = null;
	public String courseHourID = null;
	public String testID = null;
	public String testName = null;
	public String testType = null;
	public String totalScore = null;
	public int testTime = 0;

	/**
	 * Both arguments must be non-null, or every field keeps its default. The test type and the
	 * total score of 100 are fixed values.
	 */
	public CourseHourSign(CourseHour _curCourseHour, JSONObject obj) {
		if (obj != null && _curCourseHour != null) {
			studentID = UserLoginLogout.userId;
			studentName = UserLoginLogout.userName;
			if (_curCourseHour != null) {
				courseCode = _curCourseHour.courseCode;
				courseName = _curCourseHour.courseName;
				courseHourID = _curCourseHour.courseHourID;
			}
			testType = "1";
			totalScore = "100";
			try {
				// Each key is read only when it is present and not JSON null. A failing read logs
				// the error and leaves the later fields unset.
				if (obj.has("signid") && !obj.isNull("signid")) {
					testID = obj.getString("signid");
				}
				if (obj.has("signname") && !obj.isNull("signname")) {
					testName = obj.getString("signname");
				}
				if (obj.has("signintime") && !obj.isNull("signintime")) {
					testTime = obj.getInt("signintime");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Null fields are left out. The result always holds one item with full score and identical
	 * answer and correct answer, so the sign-in is recorded as a fully correct single-item test.
	 */
	public JSONObject toJSONObject() {
		JSONObject item = new JSONObject();
		try {
			item.put("@type", "onlineTestResultModel");
			if (studentID != null) {
				item.put("@studentID", studentID);
			}
			if (studentName != null) {
				item.put("@studentName", studentName);
			}
			if (courseCode != null) {
				item.put("@courseCode", courseCode);
			}
			if (courseName != null) {
				item.put("@courseName", courseName);
			}
			if (courseHourID != null) {
				item.put("@coursehourID", courseHourID);
			}
			if (testID != null) {
				item.put("@testID", testID);
			}
			if (testName != null) {
				item.put("@testName", testName);
			}
			if (testType != null) {
				item.put("@testType", testType);
			}
			if (totalScore != null) {
				item.put("@totalScore", totalScore);
			}
			JSONObject _itemList = new JSONObject();
			item.put("itemList", _itemList);
			JSONArray list = new JSONArray();
			_itemList.put("item", list);
			JSONObject obj = new JSONObject();
			obj.put("@number", "1");
			obj.put("@itemType", "3");
			obj.put("@itemScore", "100");
			obj.put("@correctAnswer", "yes");
			obj.put("@answerScore", "100");
			obj.put("@answer", "yes");
			list.put(obj);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return item;
	}

	private MyThread requestAnswerInThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			// Starts at 1 and becomes 0 only on HTTP 200; the body is built from the field values
			// at send time.
			msg.what = 1;
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/onlinetest/saveonlinetestresult/wfes/";
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "POST";
			reqParam.async = false;
			reqParam.putData = toJSONObject();
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == HttpURLConnection.HTTP_OK) {
				msg.what = 0;
			}
		}
	});

	/**
	 * Each call starts the same MyThread instance that was created with this object.
	 */
	public void requestAnswer(Handler _uiHandler) {
		requestAnswerInThread.start(_uiHandler);
	}
}
