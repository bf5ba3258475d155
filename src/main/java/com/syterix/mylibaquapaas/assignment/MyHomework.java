package com.syterix.mylibaquapaas.assignment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A homework given to the student. It goes through the phases new → diagnose (诊断, every exercise
 * answered once) → correct (订正, the wrong ones answered again) → repair (补救, for each of them
 * enough similar exercises right in a row within the time limit) → finish. Once finished it offers
 * consolidation (巩固, a daily number of exercises from related test libraries) and extension
 * (拓展, advanced exercises drawn into a related homework).
 */
public class MyHomework {
	private static Logger Log = Logger.getLogger(MyHomework.class);
	public static final String ATTR_MY_HOMEWORK_ID = "my_homework_id";
	public static final String ATTR_HOMEWORK_NAME = "homework_name";
	public static final String ATTR_PUBLISH_TIME = "publish_time";
	public static final String ATTR_PUBLISH_TEACHER_NICKNAME = "publish_teacher_nickName";
	public static final String ATTR_LATEST_FINISH_TIME = "latest_finish_time";
	public static final String ATTR_PHASES = "phases";
	public static final String ATTR_EXERCISE_STATUS_LIST = "exercise_status_list";
	public static final String ATTR_REPAIR_TIME_LIMIT = "repair_time_limit";
	public static final String ATTR_REPAIR_EXERCISE_NUMBER = "repair_exercise_number";
	public static final String ATTR_REPAIR_DAY_TIMES = "repair_day_times";
	public static final String ATTR_HAS_FIX_EXERCISE = "has_fix_exercise";
	public static final String ATTR_HAS_ADVANCED_EXERCISE = "has_advanced_exercise";
	public static final String ATTR_CAN_DRAW_ADVANCED_EXERCISE = "can_draw_advanced_exercise";
	public static final String ATTR_TEST_LIBRARY_IDS = "test_library_ids";
	public static final String ATTR_COUNT = "count";
	public static final String ATTR_CORRECT_COUNT = "correctCount";
	/** getRepairTodayRemineTimes when the homework sets no daily limit */
	public static final int NO_REPAIR_DAY_LIMIT = -999;
	private static final String PATH = "/assignment/myhomework/";

	private User mUser = null;
	public String my_homework_id = null;
	public String homework_name = null;
	public String publish_time = null;
	public String publish_teacher_nickName = null;
	/** aqua time of the deadline, empty for none */
	public String latest_finish_time = null;
	public final ArrayList<MyHomeworkPhase> phases = new ArrayList<MyHomeworkPhase>();
	public final ArrayList<MyExerciseStatus> exercise_status_list = new ArrayList<MyExerciseStatus>();
	/** seconds one repair session may last */
	public long repair_time_limit = 0;
	/** right answers in a row that pass a repair session */
	public int repair_exercise_number = 0;
	/** repair sessions allowed per exercise and day, 0 for no limit */
	public int repair_day_times = 0;
	public boolean has_fix_exercise = false;
	public boolean has_advanced_exercise = false;
	public boolean can_draw_advanced_exercise = false;
	/** the homework holding the advanced exercises drawn so far (getAdvancedExerciseList) */
	public MyHomework relatedMyHomework = null;

	private final ArrayList<Exercise> fixPhaseExercises = new ArrayList<Exercise>();
	private final ArrayList<TextLibrary> testLibraries = new ArrayList<TextLibrary>();

	public MyHomework(User user, JSONObject jsonObject) {
		mUser = user;
		setByJSONObject(jsonObject);
	}

	/**
	 * Takes the fields the object holds. Exercise statuses already held are updated in place (by
	 * my_exercise_status_id), so pages keep their references.
	 */
	synchronized void setByJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			my_homework_id = JSONUtils.getString(jsonObject, ATTR_MY_HOMEWORK_ID, my_homework_id);
			homework_name = JSONUtils.getString(jsonObject, ATTR_HOMEWORK_NAME, homework_name);
			publish_time = JSONUtils.getString(jsonObject, ATTR_PUBLISH_TIME, publish_time);
			publish_teacher_nickName = JSONUtils.getString(jsonObject, ATTR_PUBLISH_TEACHER_NICKNAME, publish_teacher_nickName);
			latest_finish_time = JSONUtils.getString(jsonObject, ATTR_LATEST_FINISH_TIME, latest_finish_time);
			JSONArray jPhases = JSONUtils.getJSONArray(jsonObject, ATTR_PHASES);
			if (jPhases != null) {
				phases.clear();
				for (int i = 0; i < jPhases.length(); i++) {
					phases.add(new MyHomeworkPhase(JSONUtils.getJSONObject(jPhases, i)));
				}
			}
			JSONArray jStatuses = JSONUtils.getJSONArray(jsonObject, ATTR_EXERCISE_STATUS_LIST);
			if (jStatuses != null) {
				setExerciseStatusList(jStatuses);
			}
			repair_time_limit = JSONUtils.getLong(jsonObject, ATTR_REPAIR_TIME_LIMIT, repair_time_limit);
			repair_exercise_number = JSONUtils.getInt(jsonObject, ATTR_REPAIR_EXERCISE_NUMBER, repair_exercise_number);
			repair_day_times = JSONUtils.getInt(jsonObject, ATTR_REPAIR_DAY_TIMES, repair_day_times);
			has_fix_exercise = JSONUtils.getBoolean(jsonObject, ATTR_HAS_FIX_EXERCISE, has_fix_exercise);
			has_advanced_exercise = JSONUtils.getBoolean(jsonObject, ATTR_HAS_ADVANCED_EXERCISE, has_advanced_exercise);
			can_draw_advanced_exercise = JSONUtils.getBoolean(jsonObject, ATTR_CAN_DRAW_ADVANCED_EXERCISE, can_draw_advanced_exercise);
		}
	}

	private synchronized void setExerciseStatusList(JSONArray jStatuses) {
		ArrayList<MyExerciseStatus> list = new ArrayList<MyExerciseStatus>();
		for (int i = 0; i < jStatuses.length(); i++) {
			JSONObject jStatus = JSONUtils.getJSONObject(jStatuses, i);
			if (jStatus != null) {
				String id = JSONUtils.getString(jStatus, MyExerciseStatus.ATTR_MY_EXERCISE_STATUS_ID);
				MyExerciseStatus status = null;
				for (int j = 0; j < exercise_status_list.size() && status == null; j++) {
					if (id != null && id.equals(exercise_status_list.get(j).my_exercise_status_id)) {
						status = exercise_status_list.get(j);
						status.setByJSONObject(jStatus);
					}
				}
				list.add(status != null ? status : new MyExerciseStatus(mUser, jStatus));
			}
		}
		exercise_status_list.clear();
		exercise_status_list.addAll(list);
	}

	private XHResult send(String method, String path, JSONObject params, JSONObject body) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(my_homework_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse(method, PATH + my_homework_id + path, params, body, null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					if (response.result.trim().startsWith("[")) {
						readArray(path, new JSONArray(response.result));
					} else {
						readObject(path, new JSONObject(response.result));
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	private synchronized void readArray(String path, JSONArray array) {
		if (path.equals("/exercise_status")) {
			setExerciseStatusList(array);
		} else if (path.equals("/fix_exercise")) {
			fixPhaseExercises.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JSONUtils.getJSONObject(array, i);
				if (json != null) {
					fixPhaseExercises.add(new Exercise(json));
				}
			}
		} else if (path.equals("/test_library")) {
			testLibraries.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JSONUtils.getJSONObject(array, i);
				if (json != null) {
					testLibraries.add(new TextLibrary(json));
				}
			}
		}
	}

	private synchronized void readObject(String path, JSONObject json) {
		if (path.equals("")) {
			setByJSONObject(json);
		} else if (path.equals("/advanced")) {
			if (relatedMyHomework == null) {
				relatedMyHomework = new MyHomework(mUser, json);
			} else {
				relatedMyHomework.setByJSONObject(json);
			}
			can_draw_advanced_exercise = relatedMyHomework.can_draw_advanced_exercise;
		}
	}

	private void execute(final String method, final String path, final JSONObject params, final JSONObject body, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(send(method, path, params, body).toMessage());
			}
		});
	}

	/**
	 * GET /assignment/myhomework/{id}/exercise_status: the statuses of the homework's exercises,
	 * each with its exercise, into exercise_status_list.
	 */
	public void getMyHomeworkExerciseList(Handler wHandler) {
		execute("GET", "/exercise_status", null, null, wHandler);
	}

	/**
	 * GET /assignment/myhomework/{id}: the homework again, its phases and exercise statuses
	 * included.
	 */
	public void updatePhase(Handler wHandler) {
		execute("GET", "", null, null, wHandler);
	}

	/**
	 * GET /assignment/myhomework/{id}/advanced: the related homework of the advanced exercises
	 * drawn so far, into relatedMyHomework.
	 */
	public void getAdvancedExerciseList(Handler wHandler) {
		execute("GET", "/advanced", null, null, wHandler);
	}

	/**
	 * POST /assignment/myhomework/{id}/advanced: draws more advanced exercises; the related
	 * homework comes back. 404 when none are left (the failure message's Bundle holds
	 * "xhresult.code").
	 */
	public void getAdvancedMoreExerciseList(Handler wHandler) {
		execute("POST", "/advanced", null, new JSONObject(), wHandler);
	}

	/**
	 * GET /assignment/myhomework/{id}/test_library: the test libraries consolidation exercises can
	 * come from.
	 */
	public void getRelatedTestLibrarys(Handler wHandler) {
		execute("GET", "/test_library", null, null, wHandler);
	}

	/**
	 * GET /assignment/myhomework/{id}/fix_exercise?test_library_ids: today's consolidation
	 * exercises, from the libraries listed (comma separated), or chosen by the server when empty.
	 */
	public void getFixPhaseExercises(String testLibraryIds, Handler wHandler) {
		JSONObject params = null;
		if (!TextUtils.isEmpty(testLibraryIds)) {
			params = new JSONObject();
			try {
				params.put(ATTR_TEST_LIBRARY_IDS, testLibraryIds);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		execute("GET", "/fix_exercise", params, null, wHandler);
	}

	/**
	 * POST /assignment/myhomework/{id}/fix_answer with {exercise_id, answer_use_time,
	 * answer_group_list}: answers a consolidation exercise; the checked answer sets
	 * ex.studentIsCorrectAnswer.
	 */
	public XHResult answerFixExercise(Exercise ex, int answer_use_time) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && ex != null && !TextUtils.isEmpty(my_homework_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse("POST", PATH + my_homework_id + "/fix_answer", null,
					ex.toAnswerJSONObject(answer_use_time), null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					ex.studentIsCorrectAnswer = new MyExerciseAnswer(new JSONObject(response.result)).whether_right;
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void answerFixExercise(final Exercise ex, final int answer_use_time, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(answerFixExercise(ex, answer_use_time).toMessage());
			}
		});
	}

	/**
	 * GET /assignment/myhomework/{id}/fix_statistics → {count, correctCount}: the consolidation
	 * exercises answered and those right, handed back in the message's Bundle under the same keys.
	 */
	public void getFixExerciseCorrectCount(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				XHResult xhResult = new XHResult(false);
				int count = 0;
				int correctCount = 0;
				if (mUser != null && !TextUtils.isEmpty(my_homework_id)) {
					xhr.xhrResponse response = mUser.getXhrResponse("GET", PATH + my_homework_id + "/fix_statistics", null, null, null, true);
					xhResult.setResponse(response);
					if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
						try {
							JSONObject json = new JSONObject(response.result);
							count = JSONUtils.getInt(json, ATTR_COUNT, 0);
							correctCount = JSONUtils.getInt(json, ATTR_CORRECT_COUNT, 0);
							xhResult.setIsSuccess(true);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				Message msg = xhResult.toMessage();
				Bundle data = msg.getData();
				data.putInt(ATTR_COUNT, count);
				data.putInt(ATTR_CORRECT_COUNT, correctCount);
				msg.setData(data);
				wHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fills getTo (cleared first) with the diagnose exercises the current phase works on: those not
	 * answered yet (new, diagnose), those to correct (correct), those to repair (repair), or all of
	 * them once the homework is past these phases.
	 */
	public synchronized ArrayList<MyExerciseStatus> getDiagnoseExerciseStatus(ArrayList<MyExerciseStatus> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<MyExerciseStatus>();
		} else {
			getTo.clear();
		}
		MyHomeworkPhase phase = getCurrentPhase();
		String name = phase != null ? phase.name : null;
		String statusPhase = null;
		if ("new".equals(name) || "diagnose".equals(name)) {
			statusPhase = "new";
		} else if ("correct".equals(name) || "repair".equals(name)) {
			statusPhase = name;
		}
		for (int i = 0; i < exercise_status_list.size(); i++) {
			MyExerciseStatus status = exercise_status_list.get(i);
			MyHomeworkPhase statusCurrent = status.getCurrentPhase();
			if (statusPhase == null || (statusCurrent != null && statusPhase.equals(statusCurrent.name))) {
				getTo.add(status);
			}
		}
		return getTo;
	}

	public int getDiagnoseExerciseStatusCount() {
		return getDiagnoseExerciseStatus(null).size();
	}

	/**
	 * Fills getTo (cleared first) with the advanced exercises drawn so far.
	 */
	public synchronized ArrayList<MyExerciseStatus> getAdvancedExerciseList(ArrayList<MyExerciseStatus> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<MyExerciseStatus>();
		} else {
			getTo.clear();
		}
		if (relatedMyHomework != null) {
			synchronized (relatedMyHomework) {
				getTo.addAll(relatedMyHomework.exercise_status_list);
			}
		}
		return getTo;
	}

	/**
	 * Fills getTo (cleared first) with the consolidation exercises last fetched.
	 */
	public synchronized ArrayList<Exercise> getFixPhaseExercises(ArrayList<Exercise> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<Exercise>();
		} else {
			getTo.clear();
		}
		getTo.addAll(fixPhaseExercises);
		return getTo;
	}

	/**
	 * Fills getTo (cleared first) with the test libraries last fetched.
	 */
	public synchronized ArrayList<TextLibrary> getRelatedTestLibrarys(ArrayList<TextLibrary> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<TextLibrary>();
		} else {
			getTo.clear();
		}
		getTo.addAll(testLibraries);
		return getTo;
	}

	public synchronized MyHomeworkPhase getCurrentPhase() {
		return phases.size() > 0 ? phases.get(phases.size() - 1) : null;
	}

	public synchronized MyHomeworkPhase getPhaseByPhaseName(String name) {
		for (int i = phases.size() - 1; i >= 0; i--) {
			if (phases.get(i) != null && name.equals(phases.get(i).name)) {
				return phases.get(i);
			}
		}
		return null;
	}

	public boolean isAlreadyFinish() {
		MyHomeworkPhase phase = getCurrentPhase();
		return phase != null && "finish".equals(phase.name);
	}

	/**
	 * Consolidation exercises still allowed today (0 before the homework is finished).
	 */
	public int getFixPhaseTodayRemainder() {
		MyHomeworkPhase phase = getPhaseByPhaseName("finish");
		return phase != null ? phase.need_todo_number : 0;
	}

	/**
	 * Repair sessions the exercise has left today, NO_REPAIR_DAY_LIMIT when there is no limit.
	 */
	public int getRepairTodayRemineTimes(MyExerciseStatus status) {
		if (repair_day_times <= 0) {
			return NO_REPAIR_DAY_LIMIT;
		}
		int used = status != null ? status.repair_today_times : 0;
		return Math.max(0, repair_day_times - used);
	}

	public long getRepairPhaseTimeLimit() {
		return repair_time_limit;
	}

	public int getRepairPhaseExerciseNumber() {
		return repair_exercise_number;
	}

	/**
	 * Exercises answered at least once.
	 */
	public synchronized int getDoExerciseCount() {
		int count = 0;
		for (int i = 0; i < exercise_status_list.size(); i++) {
			MyHomeworkPhase phase = exercise_status_list.get(i).getCurrentPhase();
			if (phase != null && !"new".equals(phase.name) && !"advanced".equals(phase.name)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Exercises right at the first answer.
	 */
	public synchronized int getCorrectExerciseCount() {
		int count = 0;
		for (int i = 0; i < exercise_status_list.size(); i++) {
			if (exercise_status_list.get(i).getIsOnceFinish()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Percentage of the answered exercises right at the first answer (0 when none answered).
	 */
	public int getAccuracy() {
		int done = getDoExerciseCount();
		return done > 0 ? getCorrectExerciseCount() * 100 / done : 0;
	}

	/**
	 * The face shown on a finished homework: 1 for an accuracy of 90% or more, 2 from 60%, 3 below;
	 * 0 (none) while unfinished.
	 */
	public int getFace() {
		if (!isAlreadyFinish()) {
			return 0;
		}
		int accuracy = getAccuracy();
		return accuracy >= 90 ? 1 : (accuracy >= 60 ? 2 : 3);
	}

	/**
	 * Seconds spent answering in the phase.
	 */
	public long getPhaseTotalAnswerUseTime(String name) {
		MyHomeworkPhase phase = getPhaseByPhaseName(name);
		return phase != null ? phase.answer_use_time : 0;
	}

	/**
	 * Seconds from the phase's start to its end (to now while it lasts), 0 for a phase not entered.
	 */
	public long getPhaseDuration(String name) {
		MyHomeworkPhase phase = getPhaseByPhaseName(name);
		if (phase == null || TextUtils.isEmpty(phase.start_time)) {
			return 0;
		}
		long start = AquaPaas.strDateToLong(phase.start_time);
		long end = !TextUtils.isEmpty(phase.finish_time) ? AquaPaas.strDateToLong(phase.finish_time) : TimeUtil.aquaCurrentTimeMillis();
		return Math.max(0, (end - start) / 1000);
	}

	/**
	 * Seconds left to the deadline, negative once it passed, 0 without a deadline or when finished.
	 */
	public long getRemainTime() {
		if (TextUtils.isEmpty(latest_finish_time) || isAlreadyFinish()) {
			return 0;
		}
		long ms = AquaPaas.strDateToLong(latest_finish_time) - TimeUtil.aquaCurrentTimeMillis();
		return ms < 0 ? Math.min(-1, ms / 1000) : ms / 1000;
	}

	/**
	 * When the homework was finished (aqua time): the finish phase's finish_time, or its start when
	 * the phase is left open; null before.
	 */
	public String getFinishPhaseFinishTime() {
		MyHomeworkPhase phase = getPhaseByPhaseName("finish");
		if (phase == null) {
			return null;
		}
		return !TextUtils.isEmpty(phase.finish_time) ? phase.finish_time : phase.start_time;
	}

	public boolean getHasFixExercise() {
		return has_fix_exercise;
	}

	public boolean getHasAdvancedExercise() {
		return has_advanced_exercise;
	}

	/**
	 * More advanced exercises may be drawn: every one drawn so far is finished.
	 */
	public boolean getCanDrawAdvancedExercise() {
		return can_draw_advanced_exercise;
	}
}
