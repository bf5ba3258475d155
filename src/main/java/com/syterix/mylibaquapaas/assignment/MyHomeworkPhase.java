package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;

import org.json.JSONObject;

/**
 * One phase a homework (or one of its exercises) has entered. The phases are listed in the order
 * they were entered, so the last one is the current one.
 * <p>
 * Homework phases: new, diagnose, correct, repair, finish. total_number / need_todo_number count
 * the exercises of the phase and those still to do; for "finish" they are the consolidation
 * exercises allowed per day and those left today.
 * <p>
 * Exercise phases: new, once_finish (right at the first answer), correct, repair, finish; drawn
 * advanced exercises start in "advanced". answer_times counts the answers given in the phase.
 */
public class MyHomeworkPhase {
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TOTAL_NUMBER = "total_number";
	public static final String ATTR_NEED_TODO_NUMBER = "need_todo_number";
	public static final String ATTR_START_TIME = "start_time";
	public static final String ATTR_FINISH_TIME = "finish_time";
	public static final String ATTR_ANSWER_USE_TIME = "answer_use_time";
	public static final String ATTR_ANSWER_TIMES = "answer_times";

	public String name = null;
	public int total_number = 0;
	public int need_todo_number = 0;
	/** aqua time ("yyyy-MM-ddTHH:mm:ssZ") */
	public String start_time = null;
	/** aqua time, empty while the phase lasts */
	public String finish_time = null;
	/** seconds spent answering in this phase */
	public long answer_use_time = 0;
	public int answer_times = 0;

	public MyHomeworkPhase(JSONObject jsonObject) {
		if (jsonObject != null) {
			name = JSONUtils.getString(jsonObject, ATTR_NAME);
			total_number = JSONUtils.getInt(jsonObject, ATTR_TOTAL_NUMBER, 0);
			need_todo_number = JSONUtils.getInt(jsonObject, ATTR_NEED_TODO_NUMBER, 0);
			start_time = JSONUtils.getString(jsonObject, ATTR_START_TIME);
			finish_time = JSONUtils.getString(jsonObject, ATTR_FINISH_TIME);
			answer_use_time = JSONUtils.getLong(jsonObject, ATTR_ANSWER_USE_TIME, 0);
			answer_times = JSONUtils.getInt(jsonObject, ATTR_ANSWER_TIMES, 0);
		}
	}
}
