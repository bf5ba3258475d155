/*
 * Models an online test for the current course hour and submits the student's answer as a scored
 * result. The constructor reads the test id, name and time from JSON and wraps the same object as
 * the only CourseHourTestItem. setAnswer scores that item and sets totalScore, toJSONObject
 * serializes everything, and requestAnswer posts it on a MyThread. The course fields come from
 * GlobalData.currentCourseHour, so that must be set before construction for them to be included.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourTest {
	private static Logger Log = Logger.getLogger(CourseHourTest.class);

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
	public ArrayList<CourseHourTestItem> itemList = new ArrayList<CourseHourTestItem>();

	/**
	 * With null JSON, no fields are set. With a null current course hour, the course fields stay
	 * null and are left out of the result.
	 */
	public CourseHourTest(JSONObject obj) {
		if (obj != null) {
			studentID = UserLoginLogout.userId;
			studentName = UserLoginLogout.userName;
			if (GlobalData.currentCourseHour != null) {
				courseCode = GlobalData.currentCourseHour.courseCode;
				courseName = GlobalData.currentCourseHour.courseName;
				courseHourID = GlobalData.currentCourseHour.courseHourID;
			}
			testType = "1";
			try {
				if (obj.has("testid") && !obj.isNull("testid")) {
					testID = obj.getString("testid");
				}
				if (obj.has("testname") && !obj.isNull("testname")) {
					testName = obj.getString("testname");
				}
				if (obj.has("testtime") && !obj.isNull("testtime")) {
					testTime = obj.getInt("testtime");
				}

				// A JSONException in an earlier read skips this step and leaves itemList empty.
				itemList.add(new CourseHourTestItem(obj));
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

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
			// totalScore stays null, and is therefore left out, until setAnswer runs.
			if (totalScore != null) {
				item.put("@totalScore", totalScore);
			}
			JSONObject _itemList = new JSONObject();
			item.put("itemList", _itemList);
			JSONArray list = new JSONArray();
			_itemList.put("item", list);
			for (int i = 0; i < itemList.size(); i++) {
				list.put(itemList.get(i).toJSONObject());
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return item;
	}

	/**
	 * Out-of-range indexes are ignored. The answer is split on ";" and each part is looked up in
	 * correctAnswer, where a single miss sets the count to 0. A count equal to the length of
	 * correctAnswer1 scores 100; otherwise the score is itemScore times count. For example, two
	 * parts both found against a two-entry correctAnswer1 score 100, one part found scores
	 * itemScore, and any missing part scores 0. An empty or null answer scores 0.
	 */
	public void setAnswer(int index, String _answer) {
		if (index >= 0 && itemList.size() > index) {
			CourseHourTestItem item = itemList.get(index);
			item.answer = _answer;
			item.answerScore = 0;
			if (item.answer != null && item.answer.length() > 0) {
				String[] tmp = item.answer.split(";");
				int count = 0;
				for (int i = 0; i < tmp.length; i++) {
					if (item.correctAnswer.indexOf(tmp[i]) >= 0) {
						count++;
					} else {
						count = 0;
						break;
					}
				}
				if (count == item.correctAnswer1.length) {
					item.answerScore = 100;
				} else {
					item.answerScore = item.itemScore * count;
				}
			}
			// totalScore holds only the score of the most recently answered item, not a sum.
			totalScore = item.answerScore + "";
		}
	}

	private MyThread requestAnswerInThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			// The result code stays 1 unless the server answers HTTP 200.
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

	public void requestAnswer(Handler _uiHandler) {
		requestAnswerInThread.start(_uiHandler);
	}
}
