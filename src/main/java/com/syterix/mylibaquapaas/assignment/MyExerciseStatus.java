package com.syterix.mylibaquapaas.assignment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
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
 * Where the student stands with one exercise of a homework: the phases it went through (see
 * MyHomeworkPhase), the last answer, and a repair (补救) session of similar exercises.
 */
public class MyExerciseStatus {
	private static Logger Log = Logger.getLogger(MyExerciseStatus.class);
	public static final String ATTR_MY_EXERCISE_STATUS_ID = "my_exercise_status_id";
	public static final String ATTR_EXERCISE = "exercise";
	public static final String ATTR_PHASES = "phases";
	public static final String ATTR_REPAIR_TODAY_TIMES = "repair_today_times";
	/** Message.what of getRepairExercises when the batch sent is the last one */
	public static final int WHAT_LAST_REPAIR_EXERCISES = 2;
	private static final String PATH = "/assignment/myexercisestatus/";

	private User mUser = null;
	public String my_exercise_status_id = null;
	public Exercise exercise = null;
	public final ArrayList<MyHomeworkPhase> phases = new ArrayList<MyHomeworkPhase>();
	/** repair sessions already ended today (updateRepairPhase) */
	public int repair_today_times = 0;
	public MyExerciseAnswer myLastAnswer = null;

	/** the repair session: the batches are fetched one page at a time */
	private final PageList repairPageList;
	private int repairPage = 0;
	private final ArrayList<Exercise> repairExercises = new ArrayList<Exercise>();
	/** right or wrong, for each repair exercise answered in the session, in order */
	private final ArrayList<Boolean> repairResults = new ArrayList<Boolean>();

	public MyExerciseStatus(User user, JSONObject jsonObject) {
		mUser = user;
		repairPageList = new PageList(user);
		repairPageList.pageSize = 5;
		setByJSONObject(jsonObject);
	}

	/**
	 * Takes the fields the object holds; the exercise is replaced only when one is sent.
	 */
	synchronized void setByJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			my_exercise_status_id = JSONUtils.getString(jsonObject, ATTR_MY_EXERCISE_STATUS_ID);
			JSONObject jExercise = JSONUtils.getJSONObject(jsonObject, ATTR_EXERCISE);
			if (jExercise != null) {
				exercise = new Exercise(jExercise);
			}
			JSONArray jPhases = JSONUtils.getJSONArray(jsonObject, ATTR_PHASES);
			if (jPhases != null) {
				phases.clear();
				for (int i = 0; i < jPhases.length(); i++) {
					phases.add(new MyHomeworkPhase(JSONUtils.getJSONObject(jPhases, i)));
				}
			}
			repair_today_times = JSONUtils.getInt(jsonObject, ATTR_REPAIR_TODAY_TIMES, repair_today_times);
		}
	}

	private XHResult send(String method, String path, JSONObject params, JSONObject body, boolean setStatus) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(my_exercise_status_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse(method, PATH + my_exercise_status_id + path, params, body, null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !setStatus) {
				xhResult.setIsSuccess(true);
			} else if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					setByJSONObject(new JSONObject(response.result));
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * POST /assignment/myexercisestatus/{id}/answer with {exercise_id, answer_use_time,
	 * answer_group_list}; the answer comes back checked (MyExerciseAnswer) and sets
	 * ex.studentIsCorrectAnswer. ex is this status's exercise, or one of the repair session's, whose
	 * verdict then counts for maxContinuousRightExcerciseNumber.
	 */
	public XHResult answerExercise(Exercise ex, int answer_use_time) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && ex != null && !TextUtils.isEmpty(my_exercise_status_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse("POST", PATH + my_exercise_status_id + "/answer", null,
					ex.toAnswerJSONObject(answer_use_time), null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					MyExerciseAnswer answer = new MyExerciseAnswer(new JSONObject(response.result));
					ex.studentIsCorrectAnswer = answer.whether_right;
					synchronized (this) {
						if (exercise != null && !TextUtils.isEmpty(ex.exercise_id) && ex.exercise_id.equals(exercise.exercise_id)) {
							myLastAnswer = answer;
						} else {
							repairResults.add(answer.whether_right);
						}
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void answerExercise(final Exercise ex, final int answer_use_time, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(answerExercise(ex, answer_use_time).toMessage());
			}
		});
	}

	/**
	 * PUT /assignment/myexercisestatus/{id}/phase with {"name": "new"}: the student opens the
	 * exercise (the homework leaves its "new" phase at the first one). The status comes back.
	 */
	public XHResult updateNewPhase() {
		JSONObject body = new JSONObject();
		try {
			body.put(MyHomeworkPhase.ATTR_NAME, "new");
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return send("PUT", "/phase", null, body, true);
	}

	public void updateNewPhase(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(updateNewPhase().toMessage());
			}
		});
	}

	/**
	 * Starts a repair session: no batch fetched yet, no repair answer counted.
	 */
	public synchronized void initRepairExercises() {
		repairPage = 0;
		repairExercises.clear();
		repairResults.clear();
	}

	/**
	 * GET /assignment/myexercisestatus/{id}/repair_exercise?start&end: the next batch of exercises
	 * like this one. what is 0 for a batch, WHAT_LAST_REPAIR_EXERCISES for the last batch
	 * (x-aqua-total-count reached), 1 on failure.
	 */
	public XHResult getRepairExercises() {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(my_exercise_status_id)) {
			int page;
			synchronized (this) {
				page = repairPage + 1;
			}
			repairPageList.count = 0;
			xhr.xhrResponse response = repairPageList.getList(page, "GET", PATH + my_exercise_status_id + "/repair_exercise", null, null, null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					synchronized (this) {
						repairPage = page;
						repairExercises.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jExercise = JSONUtils.getJSONObject(array, i);
							if (jExercise != null) {
								repairExercises.add(new Exercise(jExercise));
							}
						}
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void getRepairExercises(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				XHResult xhResult = getRepairExercises();
				Message msg = xhResult.toMessage();
				if (xhResult.isSuccess() && repairPageList.end + 1 >= repairPageList.count) {
					msg.what = WHAT_LAST_REPAIR_EXERCISES;
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fills getTo (cleared first) with the batch last fetched.
	 */
	public synchronized ArrayList<Exercise> getRepairExercises(ArrayList<Exercise> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<Exercise>();
		} else {
			getTo.clear();
		}
		getTo.addAll(repairExercises);
		return getTo;
	}

	/**
	 * The longest run of right answers in the repair session.
	 */
	public synchronized int maxContinuousRightExcerciseNumber() {
		int max = 0;
		int run = 0;
		for (int i = 0; i < repairResults.size(); i++) {
			run = repairResults.get(i) ? run + 1 : 0;
			max = Math.max(max, run);
		}
		return max;
	}

	/**
	 * PUT /assignment/myexercisestatus/{id}/repair with {answer_use_time, result}: ends the repair
	 * session, passed (the exercise is finished) or not (one of today's tries used). The status
	 * comes back.
	 */
	public XHResult updateRepairPhase(int answer_use_time, boolean result) {
		JSONObject body = new JSONObject();
		try {
			body.put(MyHomeworkPhase.ATTR_ANSWER_USE_TIME, answer_use_time);
			body.put("result", result);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return send("PUT", "/repair", null, body, true);
	}

	public void updateRepairPhase(final int answer_use_time, final boolean result, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(updateRepairPhase(answer_use_time, result).toMessage());
			}
		});
	}

	/**
	 * GET /assignment/myexercisestatus/{id}/answer/last: the last answer to this exercise (404
	 * before any), into myLastAnswer.
	 */
	public XHResult getMyLastExerciseAnswer() {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(my_exercise_status_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse("GET", PATH + my_exercise_status_id + "/answer/last", null, null, null, true);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					MyExerciseAnswer answer = new MyExerciseAnswer(new JSONObject(response.result));
					synchronized (this) {
						myLastAnswer = answer;
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void getMyLastExerciseAnswer(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(getMyLastExerciseAnswer().toMessage());
			}
		});
	}

	public synchronized MyHomeworkPhase getCurrentPhase() {
		return phases.size() > 0 ? phases.get(phases.size() - 1) : null;
	}

	synchronized MyHomeworkPhase getPhaseByPhaseName(String name) {
		for (int i = phases.size() - 1; i >= 0; i--) {
			if (phases.get(i) != null && name.equals(phases.get(i).name)) {
				return phases.get(i);
			}
		}
		return null;
	}

	/**
	 * Finished: right at the first answer (once_finish) or after correcting and repairing (finish).
	 */
	public boolean isAlreadyFinish() {
		MyHomeworkPhase phase = getCurrentPhase();
		return phase != null && ("finish".equals(phase.name) || "once_finish".equals(phase.name));
	}

	/**
	 * Answered right the first time.
	 */
	public boolean getIsOnceFinish() {
		return getPhaseByPhaseName("once_finish") != null;
	}

	/**
	 * Answers given while correcting it.
	 */
	public int getCorrectTimes() {
		MyHomeworkPhase phase = getPhaseByPhaseName("correct");
		return phase != null ? phase.answer_times : 0;
	}

	/**
	 * Seconds spent answering it, over all phases.
	 */
	public synchronized long getTotalAnswerUseTime() {
		long total = 0;
		for (int i = 0; i < phases.size(); i++) {
			if (phases.get(i) != null) {
				total += phases.get(i).answer_use_time;
			}
		}
		return total;
	}
}
