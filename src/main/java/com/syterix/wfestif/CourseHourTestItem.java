/*
 * Describes a single quiz question: it derives the question's type and per-choice score from the
 * correct answers and serializes it to the JSON item form used in a test result. The
 * correct-answer string is split on ';', and the number of parts decides between single and
 * multiple choice.
 */
package com.syterix.wfestif;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourTestItem{
	
	private static Logger Log = Logger.getLogger(CourseHourTestItem.class);
	
	public String number = null;
	public String itemType = null;
	public int itemScore = 0;
	public String correctAnswer = null;
	public String[] correctAnswer1 = null;
	public int answerScore = -1;//-1代表未评分
	public String answer = "";//格式：答案中间用分号（;）分割，多选用A;B;C的方式传回
	public String fileuri = null;
	
	/**
	 * With a null itemInfo every field keeps its default; otherwise number is always "1".
	 */
	public CourseHourTestItem(JSONObject itemInfo) {
		if (null != itemInfo) {
			number = "1";
			
			try {
				if (itemInfo.has("testanswers") && !itemInfo.isNull("testanswers")) {
					correctAnswer = itemInfo.getString("testanswers");
					
					correctAnswer1 = correctAnswer.split(";");
					
					// One correct choice makes a type "1" item worth 100. Several make a type "2"
					// item, with 100 divided by the count using integer division: three answers
					// give 33 each.
					if (1 == correctAnswer1.length) {
						itemType = "1";
						itemScore = 100;
					} else {
						itemType = "2";
						itemScore = 100 / correctAnswer1.length;
					}
					
				}
				
				if (itemInfo.has("fileurl") && !itemInfo.isNull("fileurl")) {
					fileuri = itemInfo.getString("fileurl");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public JSONObject toJSONObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			if (null != number) {
				jsonObject.put("@number", number);
			}
			if (null != itemType) {
				jsonObject.put("@itemType", itemType);
			}
			
			// Both scores are written as strings, so an ungraded item sends "-1".
			jsonObject.put("@itemScore", "" + itemScore);
			
			if (null != correctAnswer) {
				jsonObject.put("@correctAnswer", correctAnswer);
			}
			
			jsonObject.put("@answerScore", "" + answerScore);
			
			if (null != answer) {
				jsonObject.put("@answer", answer);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
		return jsonObject;
	}
}
