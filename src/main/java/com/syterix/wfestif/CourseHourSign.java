/*
 * Builds and submits a class-hour sign-in as if it were an online test result. The constructor
 * copies student identity from a TifUser, course identity from a CourseHour, and the sign-in id,
 * name and time from a JSON object. signIn then packs these into a one-item result with full marks
 * and posts it to the server. The Handler overload runs the same post on the shared thread pool
 * and reports back through messages.
 */
package com.syterix.wfestif;

import android.os.Handler;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourSign{
	private static Logger Log = Logger.getLogger(CourseHourSign.class);
	
	public TifUser mUser = null;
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
	 * All three arguments must be non-null; otherwise every field keeps its default and mUser
	 * stays null, so both signIn overloads send nothing.
	 */
	public CourseHourSign(TifUser user, CourseHour coursehour, JSONObject signInfo){
		if ((null != user) && (null != signInfo) && (null != coursehour)) {
			mUser = user;
			studentID = user.userId;
			studentName = user.userName;
			
			if (null != coursehour) {
				courseCode = coursehour.courseCode;
				courseName = coursehour.courseName;
				courseHourID = coursehour.courseHourID;
			}
			
			// testType and totalScore are fixed, so a sign-in is always reported as test type "1"
			// worth 100.
			testType = "1";
					
			totalScore = "100";
			
			// Each key is read only when present and non-null, so a missing key leaves its field
			// null or 0. A JSONException is only logged, and any keys after the failing one stay
			// unread.
			try {
				if (signInfo.has("signid") && !signInfo.isNull("signid")) {
					testID = signInfo.getString("signid");
				}
				
				if (signInfo.has("signname") && !signInfo.isNull("signname")) {
					testName = signInfo.getString("signname");
				}
				
				if (signInfo.has("signintime") && !signInfo.isNull("signintime")) {
					testTime = signInfo.getInt("signintime");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * bAsync is passed unchanged to TifUser.request. Returns true only for an HTTP 200 response; a
	 * null mUser, a null response or any other code gives false.
	 */
	public boolean signIn(boolean bAsync){
		if (null != mUser) {
			JSONObject postData = new JSONObject();
			
			try {
				postData.put("@type", "onlineTestResultModel");
				
				if (null != studentID) {
					postData.put("@studentID", studentID);
				}
				if (null != studentName) {
					postData.put("@studentName", studentName);
				}
				if (null != courseCode) {
					postData.put("@courseCode", courseCode);
				}
				if (null != courseName) {
					postData.put("@courseName", courseName);
				}
				if (null != courseHourID) {
					postData.put("@coursehourID", courseHourID);
				}
				if (null != testID) {
					postData.put("@testID", testID);
				}
				if (null != testName) {
					postData.put("@testName", testName);
				}
				if (null != testType) {
					postData.put("@testType", testType);
				}
				if (null != totalScore) {
					postData.put("@totalScore", totalScore);
				}
				
				// The result is shaped as itemList.item holding an array, and the sign-in is
				// encoded as one item whose answer equals the correct answer and scores the full
				// 100.
				JSONObject itemList = new JSONObject();
				postData.put("itemList", itemList);
				
				JSONArray item = new JSONArray();
				itemList.put("item", item);
	
				JSONObject signItem = new JSONObject();
				signItem.put("@number", "1");
				signItem.put("@itemType", "3");
				signItem.put("@itemScore", "100");
				signItem.put("@correctAnswer", "yes");
				signItem.put("@answerScore", "100");
				signItem.put("@answer", "yes");
				item.put(signItem);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
			xhr.xhrResponse result = mUser.request("POST", "/rest/dojo/liveevent/onlinetest/saveonlinetestresult/wfes/", null, null, WfesTif.jsonToString(postData), bAsync);
			if (null != result) {
				if (200 == result.code) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Always returns false at once. The real outcome arrives later on wHandler as message 0 for
	 * success or 1 for failure, and with a null mUser no message is sent at all.
	 */
	public boolean signIn(Handler wHandler){
		if (null != mUser) {
			
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					// Runs the boolean overload with bAsync true on the pool thread.
					if (CourseHourSign.this.signIn(true)) {
						wHandler.sendEmptyMessage(0);
					} else {
						wHandler.sendEmptyMessage(1);
					}
				}
				
			});
		}
		return false;
	}
}
