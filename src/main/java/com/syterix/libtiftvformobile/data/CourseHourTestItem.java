/*
 * Parses one test item from a server JSON object into public fields, and writes part of those
 * fields back out as JSON. The constructor derives the option list for the question, the item type
 * and the per-answer score from the raw fields. toJSONObject then emits the number, type, scores
 * and answers under keys prefixed with @.
 */
package com.syterix.libtiftvformobile.data;

import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourTestItem {
	private static Logger Log = Logger.getLogger(CourseHourTestItem.class);

	public String number = null;
	public String itemType = null;// 1:单项选择题 2:多项选择题
	public int itemScore = 0;
	public String correctAnswer = null;
	public String[] correctAnswer1 = null;
	public int answerScore = 0;
	public String answer = null;

	public String fileurl = null;
	public String question = null;

	public CourseHourTestItem(JSONObject obj) {
		if (obj != null) {
			number = "1";
			int count = 0;
			try {
				if (obj.has("testtype")
						&& !obj.isNull("testtype")
						&& obj.has("testanswerscounts")
						&& !obj.isNull("testanswerscounts")) {
					count = obj.getInt("testanswerscounts");
					if (obj.getString("testtype").compareTo("1") == 0) {
						// Takes the first count letters with their separators. A count of 4 gives
						// substring(0, 7) = "A;B;C;D", so count must be 1 to 26 to stay inside
						// ABC.
						question = ABC.substring(0, count * 2 - 1);
					} else if (obj.getString("testtype").compareTo("2") == 0) {
						question = "";
						for (int i = 0; i < count; i++) {
							question += (i + 1) + ";";
						}
						// Drops the trailing separator, so a count of 3 gives "1;2;3". Count must
						// be at least 1 here.
						question = question.substring(0, question.length() - 1);
					} else if (obj.getString("testtype").compareTo("3") == 0) {
						question = "yes;no";
					}
				}
				if (obj.has("testanswers") && !obj.isNull("testanswers")) {
					correctAnswer = obj.getString("testanswers");
					correctAnswer1 = correctAnswer.split(";");
					if (correctAnswer1.length == 1) {
						itemType = "1";
					} else {
						itemType = "2";
					}
					// Splits 100 evenly with integer division. Three answers such as "A;C;D" give
					// 33 each, so the per-answer scores can sum to less than 100.
					itemScore = 100 / correctAnswer1.length;
				}

				if (obj.has("fileurl") && !obj.isNull("fileurl")) {
					fileurl = "http://" + AquaData.mAqua.mIPAddress
							+ obj.getString("fileurl");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	private static final String ABC = "A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z";

	/**
	 * Leaves out question, fileurl and correctAnswer1, and writes both scores as strings.
	 */
	public JSONObject toJSONObject() {
		JSONObject ret = new JSONObject();
		try {
			if (number != null) {
				ret.put("@number", number);
			}
			if (itemType != null) {
				ret.put("@itemType", itemType);
			}
			ret.put("@itemScore", itemScore + "");
			if (correctAnswer != null) {
				ret.put("@correctAnswer", correctAnswer);
			}
			ret.put("@answerScore", answerScore + "");
			if (answer != null) {
				ret.put("@answer", answer);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

}
