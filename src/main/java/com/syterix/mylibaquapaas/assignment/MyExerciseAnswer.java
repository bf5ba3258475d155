package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer the student gave to an exercise, as the server checked it: whether it was right as a
 * whole and blank by blank, and for a wrong one the knowledge point it points to
 * (match_wrong_point).
 */
public class MyExerciseAnswer {
	public static final String ATTR_WHETHER_RIGHT = "whether_right";
	public static final String ATTR_MATCH_WRONG_POINT = "match_wrong_point";
	public static final String ATTR_ANSWER_GROUP_LIST = "answer_group_list";
	public static final String ATTR_ANSWER_TYPE = "answer_type";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_MATRIX_ANSWER = "matrix_answer";

	public boolean whether_right = false;
	public String match_wrong_point = null;
	public final ArrayList<AnswerGroup> answer_group_list = new ArrayList<AnswerGroup>();

	public MyExerciseAnswer(JSONObject jsonObject) {
		if (jsonObject != null) {
			whether_right = JSONUtils.getBoolean(jsonObject, ATTR_WHETHER_RIGHT, false);
			match_wrong_point = JSONUtils.getString(jsonObject, ATTR_MATCH_WRONG_POINT);
			JSONArray jGroups = JSONUtils.getJSONArray(jsonObject, ATTR_ANSWER_GROUP_LIST);
			if (jGroups != null) {
				for (int i = 0; i < jGroups.length(); i++) {
					answer_group_list.add(new AnswerGroup(JSONUtils.getJSONObject(jGroups, i)));
				}
			}
		}
	}

	/**
	 * The answer to one blank: value for a one-line blank, matrix_answer for a grid.
	 */
	public static class AnswerGroup {
		public String answer_type = null;
		public boolean whether_right = false;
		public String value = null;
		public JSONArray matrix_answer = null;

		public AnswerGroup(JSONObject jsonObject) {
			if (jsonObject != null) {
				answer_type = JSONUtils.getString(jsonObject, ATTR_ANSWER_TYPE);
				whether_right = JSONUtils.getBoolean(jsonObject, ATTR_WHETHER_RIGHT, false);
				value = JSONUtils.getString(jsonObject, ATTR_VALUE);
				matrix_answer = JSONUtils.getJSONArray(jsonObject, ATTR_MATRIX_ANSWER);
			}
		}
	}
}
