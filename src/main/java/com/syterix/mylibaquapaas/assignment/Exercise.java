/*
 * Exercise reads one exercise from its JSON into plain fields and one ExerciseAnswerGroup per
 * answer blank, then turns the student's input back into the body of an answer request. A missing
 * object or key leaves the matching field null.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exercise: its stem (theme_type text, picture or matrix; theme_body, theme_picture_url) and
 * its answer blanks. studentIsCorrectAnswer is the server's verdict on the last answer sent for it.
 */
public class Exercise {
	private static Logger Log = Logger.getLogger(Exercise.class);
	public static final String ATTR_EXERCISE_ID = "exercise_id";
	public static final String ATTR_THEME_TYPE = "theme_type";
	public static final String ATTR_THEME_BODY = "theme_body";
	public static final String ATTR_THEME_PICTURE_URL = "theme_picture_url";
	public static final String ATTR_ANSWER_GROUPS = "answer_groups";
	public static final String ATTR_ANSWER_USE_TIME = "answer_use_time";
	public static final String ATTR_ANSWER_GROUP_LIST = "answer_group_list";

	public String exercise_id = null;
	public String theme_type = null;
	public String theme_body = null;
	public String theme_picture_url = null;
	public final ArrayList<ExerciseAnswerGroup> answer_groups = new ArrayList<ExerciseAnswerGroup>();
	/**
	 * Stays false until MyExerciseStatus.answerExercise or MyHomework.answerFixExercise gets a
	 * checked answer back and copies its whether_right here.
	 */
	public boolean studentIsCorrectAnswer = false;

	public Exercise(JSONObject jsonObject) {
		if (jsonObject != null) {
			exercise_id = JSONUtils.getString(jsonObject, ATTR_EXERCISE_ID);
			theme_type = JSONUtils.getString(jsonObject, ATTR_THEME_TYPE);
			theme_body = JSONUtils.getString(jsonObject, ATTR_THEME_BODY);
			theme_picture_url = JSONUtils.getString(jsonObject, ATTR_THEME_PICTURE_URL);
			JSONArray jGroups = JSONUtils.getJSONArray(jsonObject, ATTR_ANSWER_GROUPS);
			// With no answer_groups array the exercise has zero blanks, and the answer body sends
			// an empty answer_group_list.
			if (jGroups != null) {
				for (int i = 0; i < jGroups.length(); i++) {
					// A null element is not skipped: it becomes a group with every field null, so
					// the blank count always equals the array length.
					answer_groups.add(new ExerciseAnswerGroup(JSONUtils.getJSONObject(jGroups, i)));
				}
			}
		}
	}

	/**
	 * The body of an answer: {exercise_id, answer_use_time, answer_group_list: [one per blank]}.
	 */
	JSONObject toAnswerJSONObject(int answer_use_time) {
		JSONObject json = new JSONObject();
		try {
			json.put(ATTR_EXERCISE_ID, exercise_id);
			json.put(ATTR_ANSWER_USE_TIME, answer_use_time);
			JSONArray jGroups = new JSONArray();
			for (int i = 0; i < answer_groups.size(); i++) {
				// Blanks are written in list order, so the i-th entry of answer_group_list answers
				// the i-th blank.
				jGroups.put(answer_groups.get(i).toAnswerJSONObject());
			}
			json.put(ATTR_ANSWER_GROUP_LIST, jGroups);
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned and sent.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}
}
