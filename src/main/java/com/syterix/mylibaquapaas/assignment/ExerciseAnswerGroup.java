package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer blank of an exercise. answer_type is matrix or matrix_null (a grid built from
 * matrix_template: "□" an input box, "N" nothing, anything else shown as text), choices (one of
 * choices_defines), natural, equation, text or equality (a line of input after hint).
 * <p>
 * The server keeps the right answers; answers holds the student's own answer (as it comes back for
 * an exercise already answered, or as typed through setMatrixAnswerValue).
 */
public class ExerciseAnswerGroup {
	private static Logger Log = Logger.getLogger(ExerciseAnswerGroup.class);
	public static final String ATTR_ANSWER_TYPE = "answer_type";
	public static final String ATTR_HINT = "hint";
	public static final String ATTR_MATRIX_TEMPLATE = "matrix_template";
	public static final String ATTR_CHOICES_DEFINES = "choices_defines";
	public static final String ATTR_ANSWERS = "answers";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_MATRIX_ANSWER = "matrix_answer";
	public static final String ATTR_PROJECT_TEXT = "project_text";

	public String answer_type = null;
	public String hint = null;
	public JSONArray matrix_template = null;
	public final ArrayList<ChoicesDefine> choices_defines = new ArrayList<ChoicesDefine>();
	public final ArrayList<Answer> answers = new ArrayList<Answer>();
	/** the grid typed for a matrix blank: the template with its boxes filled ("N" when empty) */
	private JSONArray matrixAnswer = null;

	public ExerciseAnswerGroup(JSONObject jsonObject) {
		if (jsonObject != null) {
			answer_type = JSONUtils.getString(jsonObject, ATTR_ANSWER_TYPE);
			hint = JSONUtils.getString(jsonObject, ATTR_HINT);
			matrix_template = JSONUtils.getJSONArray(jsonObject, ATTR_MATRIX_TEMPLATE);
			JSONArray jChoices = JSONUtils.getJSONArray(jsonObject, ATTR_CHOICES_DEFINES);
			if (jChoices != null) {
				for (int i = 0; i < jChoices.length(); i++) {
					JSONObject jChoice = JSONUtils.getJSONObject(jChoices, i);
					if (jChoice != null) {
						choices_defines.add(new ChoicesDefine(jChoice));
					}
				}
			}
			JSONArray jAnswers = JSONUtils.getJSONArray(jsonObject, ATTR_ANSWERS);
			if (jAnswers != null) {
				for (int i = 0; i < jAnswers.length(); i++) {
					JSONObject jAnswer = JSONUtils.getJSONObject(jAnswers, i);
					if (jAnswer != null) {
						answers.add(new Answer(JSONUtils.getString(jAnswer, ATTR_VALUE)));
					}
				}
			}
		}
	}

	/**
	 * The student's answer to a one-line blank; it replaces the previous one.
	 */
	public void setMatrixAnswerValue(String value) {
		answers.clear();
		answers.add(new Answer(value));
	}

	/**
	 * The student's grid for a matrix blank; it replaces the previous one.
	 */
	public void setMatrixAnswerValue(JSONArray value) {
		matrixAnswer = value;
	}

	private boolean isMatrix() {
		return "matrix".equals(answer_type) || "matrix_null".equals(answer_type);
	}

	/**
	 * {answer_type, matrix_answer} for a matrix blank (the untouched template when nothing was
	 * typed), {answer_type, value} otherwise ("" when nothing was typed).
	 */
	JSONObject toAnswerJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(ATTR_ANSWER_TYPE, answer_type);
			if (isMatrix()) {
				json.put(ATTR_MATRIX_ANSWER, matrixAnswer != null ? matrixAnswer : (matrix_template != null ? matrix_template : new JSONArray()));
			} else {
				String value = answers.size() > 0 ? answers.get(0).value : null;
				json.put(ATTR_VALUE, TextUtils.isEmpty(value) ? "" : value);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	public static class ChoicesDefine {
		/** the choice's label, the key the student presses (e.g. "A") */
		public String project_text = null;

		public ChoicesDefine(JSONObject jsonObject) {
			project_text = JSONUtils.getString(jsonObject, ATTR_PROJECT_TEXT);
		}
	}

	public static class Answer {
		public String value = null;

		public Answer(String value) {
			this.value = value;
		}
	}
}
