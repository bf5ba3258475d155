/*
 * Holds one student's answer to a class-hour quiz and submits it as a test result. The constructor
 * takes student and course identity from TifUser and CourseHour and quiz settings from a JSON
 * object, and builds a CourseHourTestItem from that same object. setAnswer grades an answer into
 * that item and copies the score into totalScore. requestAnswer serializes the header fields and
 * all items and posts them, either directly or on the shared thread pool with Handler callbacks.
 */
package com.syterix.wfestif;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourTest{
	private static Logger Log = Logger.getLogger(CourseHourTest.class);
	public TifUser mUser = null;
	public String studentID = null;
	public String studentName = null;
	
	public String courseCode = null;
	public String courseName = null;
	public String courseHourID = null;
	
	public String testID = null;
	public String testName = null;
	public String testType = null;
	public int choiceType = 0;
	public int choiceCount = 0;
	public String totalScore = null;
	public int interactEntry = 0;
	public int testTime = 0;
	
	/**
	 * The constructor adds at most one item, built from the same testInfo object.
	 */
	public ArrayList<CourseHourTestItem> itemList = new ArrayList<CourseHourTestItem>();
	/**
	 * All three arguments must be non-null; otherwise nothing is read and mUser stays null, so
	 * requestAnswer returns false. A JSONException is only logged and skips every read after it,
	 * including creation of the item, which leaves itemList empty.
	 */
	public CourseHourTest(TifUser user, CourseHour coursehour, JSONObject testInfo) {
		if ((null != user) && (null != testInfo) && (null != coursehour)) {
			mUser = user;
			studentID = mUser.userId;
			studentName = mUser.userName;
			courseCode = coursehour.courseCode;
			courseName = coursehour.courseName;
			courseHourID = coursehour.courseHourID;
			
			// Quiz results are always sent as test type "1"; the kind of choice read from
			// "testtype" goes into choiceType instead.
			testType = "1";
			
			try {
				if (testInfo.has("testtype") && !testInfo.isNull("testtype")) {
					choiceType = testInfo.getInt("testtype");
				}
			
				if (testInfo.has("testanswerscounts") && !testInfo.isNull("testanswerscounts")) {
					choiceCount = testInfo.getInt("testanswerscounts");
				}
				
				if (testInfo.has("testid") && !testInfo.isNull("testid")) {
					testID = testInfo.getString("testid");
				}
				
				if (testInfo.has("testname") && !testInfo.isNull("testname")) {
					testName = testInfo.getString("testname");
				}
				
				if (testInfo.has("testtime") && !testInfo.isNull("testtime")) {
					testTime = testInfo.getInt("testtime");
				}
				
				if (testInfo.has("interactEntry") && !testInfo.isNull("interactEntry")) {
					interactEntry = testInfo.getInt("interactEntry");
				}
				
				CourseHourTestItem item = new CourseHourTestItem(testInfo);
				itemList.add(item);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	/**
	 * An index outside 0..size-1 is ignored and totalScore is left unchanged. The answer is split
	 * on ';', and each part is checked by a substring search in the raw correctAnswer string.
	 * Example with correctAnswer "A;B;C" (itemScore 33): "A;B" gives count 2 and a score of 66,
	 * "A;B;C" gives 100 rather than 99, and "A;D" gives 0.
	 */
	public void setAnswer(int nIndex, String answer){
		if (0 <= nIndex && itemList.size() > nIndex) {
			CourseHourTestItem item = itemList.get(nIndex);
			item.answer = answer;
			
			int count = 0;
			// The score is reset before grading, so a null or empty answer scores 0 instead of
			// keeping the previous grade.
			item.answerScore = 0;
			if (null != item.answer && 0 < item.answer.length()) {
				// Any wrong choice scores 0; all correct choices score 100.
				String[] aAnswer = item.answer.split(";");
				for(int i = 0; i < aAnswer.length; i++){
					if(item.correctAnswer.indexOf(aAnswer[i]) < 0){
						count = 0;
						break;
					}
					count++;
				}
				
				if (count == item.correctAnswer1.length) {
					item.answerScore = 100;
				} else {
					item.answerScore = count * item.itemScore;
				}
				
			}
			// totalScore reflects only the item just graded, which matches the whole test while
			// itemList holds a single item.
			totalScore = "" + item.answerScore;
		}
	}
	
	/**
	 * Uses the same result-model header as the sign-in request. If setAnswer has not filled
	 * totalScore, it is sent as "-1", and the items carry the student's real answers. Returns true
	 * only on HTTP 200.
	 */
	public boolean requestAnswer(boolean bAsync){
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
				if (!TextUtils.isEmpty(totalScore)) {
					postData.put("@totalScore", totalScore);
				} else {
					postData.put("@totalScore", "-1");
				}
				
				JSONObject list = new JSONObject();
				postData.put("itemList", list);
				
				JSONArray item = new JSONArray();
				list.put("item", item);
				
				// Each item supplies its own score and answer, so an ungraded item is sent with
				// answerScore -1.
				for(int i = 0; i < itemList.size(); i++){
					item.put(itemList.get(i).toJSONObject());
				}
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
	 * Always returns false immediately. The outcome is posted to wHandler later as message 0 on
	 * success or 1 on failure, and nothing is sent when mUser is null.
	 */
	public boolean requestAnswer(Handler wHandler){
		if (null != mUser) {
			
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					if (CourseHourTest.this.requestAnswer(true)) {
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
