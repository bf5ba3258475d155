/*
 * Records scored learning actions for a logged-in user against the AquaPaas user-score service and
 * keeps the user's latest point total. Each public method first checks that the user exists and is
 * logged in, and most also require certain arguments to be non-empty; it returns false at once
 * when a check fails. Otherwise it builds a Score or Action, runs the network call on
 * AquaPaas.fixedThreadPool, and returns true as soon as the task is queued. On success the pool
 * thread copies the returned total into the public points field. Action results go to
 * executeActionHandler on the main looper, which turns them into an EXECUTE_ACTION_RESPONSE
 * broadcast; get instead reports to the caller's own handler.
 */
package com.syterix.unionlogin.aquapass;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.userscore.Action;
import com.syterix.mylibaquapaas.userscore.Score;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.AppUnionLogin;

public class Points {
	/**
	 * These constants are the action_name values sent with each Action, one per public action
	 * method.
	 */
	public static final String ACTION_LOGIN_APP_ONCE = "LOGIN_APP_ONCE";
	public static final String ACTION_JOIN_LIVEROOM_TIME = "JOIN_LIVEROOM_TIME";
	public static final String ACTION_SUBMIT_QUICK_TEST = "SUBMIT_QUICK_TEST";
	public static final String ACTION_VIEW_MICROCOURSE_TIME = "VIEW_MICROCOURSE_TIME";
	public static final String ACTION_VIEW_MOOCOURSE_TIME = "VIEW_MOOCOURSE_TIME";
	public static final String ACTION_VIEW_LEARNING_TIME = "VIEW_LEARNING_TIME";
	public static final String ACTION_VIEW_LIVECOURSE_TIME = "VIEW_LIVECOURSE_TIME";
	public static final String ACTION_VIEW_LIVEROOM_TIME = "VIEW_LIVEROOM_TIME";
	public static final String ACTION_BINDING_PHONE = "BINDING_PHONE";
	public static final String ACTION_FINISH_HOMEWORK = "FINISH_HOMEWORK";

	/**
	 * Every public method checks this first, so a null or logged-out user makes each of them
	 * return false without starting any work.
	 */
	private User mUser = null;

	/**
	 * Starts at 0 and changes only when a call succeeds; it is written on pool threads, so a read
	 * made right after a call returns may still see the old value.
	 */
	public int points = 0;

	public Points(User user) {
		mUser = user;
	}

	/**
	 * The true return value only means the request was queued, and the outcome arrives later on
	 * the given handler as xhResult.toMessage(). The message is sent whether or not the call
	 * succeeded, but points is updated only on success.
	 */
	public boolean get(final Handler handler) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin()) {
			result = false;
		} else {
			final Score score = new Score(mUser);
			AquaPaas.fixedThreadPool.execute(new MyRunnable(score, handler) {

				@Override
				public void run() {
					// obj is cast back to Score because the score passed to MyRunnable's
					// constructor is handed back through it; the same pattern is used in every
					// runnable below.
					Score score = (Score) obj;
					XHResult xhResult = score.get(true);
					if (xhResult.isSuccess()) {
						points = score.points;
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
		return result;
	}

	public static final String EXECUTE_ACTION_RESPONSE = "com.syterix.unionlogin.aquapass.action.executeActionResponse";
	/**
	 * Runs on the main looper, so the broadcast is always sent from the main thread. A message is
	 * broadcast only when what is 0 and obj is non-null, and the runnables attach the Action as
	 * obj only after a successful call. Returning false leaves the message unconsumed.
	 */
	private final Handler executeActionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// If the application context has not been set yet, the result is dropped silently
			// rather than broadcast.
			if (AppUnionLogin.mContext != null && msg.what == 0 && null != msg.obj) {
				Action action = (Action) msg.obj;
				Intent intent = new Intent(EXECUTE_ACTION_RESPONSE);
				intent.putExtra("action_name", action.action_name);
				intent.putExtra("object_name", action.object_name);
				intent.putExtra("duration", action.duration);
				// args is written as its string form, because it is not itself an Intent extra
				// type; receivers must parse it back.
				intent.putExtra("args", action.args.toString());
				intent.putExtra("user_id", action.user_id);
				intent.putExtra("points_change", action.points_change);
				intent.putExtra("points", action.points);
				intent.putExtra("credit_change", action.credit_change);
				intent.putExtra("credit", action.credit);
				intent.putExtra("bonus_change", action.bonus_change);
				intent.putExtra("bonus", action.bonus);
				AppUnionLogin.mContext.sendBroadcast(intent);
			}
			return false;
		}
	});

	/**
	 * Runs in two steps: preExecuteAction asks the server first, and executeAction is sent only
	 * when that reply shows a positive points_change. For example, a pre-check returning
	 * points_change 5 leads to the real call, while one returning 0 stops there and the pre-check
	 * result is reported as is.
	 */
	public boolean loginAppOnce(String object_name) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin()) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_LOGIN_APP_ONCE;
			action.object_name = object_name;
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.preExecuteAction(true);
					if (xhResult.isSuccess()) {
						if (action.points_change > 0) {
							// points_change is cleared before the real call is sent.
							action.points_change = 0;
							xhResult = action.executeAction(true);
							if (xhResult.isSuccess()) {
								points = action.points;
							}
						}
					}
					// The message reflects the last call made, which is the pre-check when no real
					// call was sent, and a successful pre-check alone still triggers a broadcast.
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Fails fast unless room_id, object_name and course_id are all non-empty; the duration is sent
	 * as text, so 90 becomes "90".
	 */
	public boolean joinLiveroomTime(String room_id, String object_name, String course_id, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(room_id) || TextUtils.isEmpty(object_name) || TextUtils.isEmpty(course_id)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_JOIN_LIVEROOM_TIME;
			action.object_name = object_name;
			action.duration = "" + duration;
			// args is positional, with five slots: name, two empty note ids, room id and course
			// id. The other action methods fill the same five slots, so the order must stay fixed.
			action.args.put(object_name);
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put(room_id);
			action.args.put(course_id);
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					// A single executeAction call is sent here with no pre-check, unlike
					// loginAppOnce.
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Duration is always "0" here. The first slot is left empty, and the answer takes the fifth
	 * slot while course_id sits in the fourth.
	 */
	public boolean submitQuickTest(String object_name, String course_id, String answer) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name) || TextUtils.isEmpty(course_id) || TextUtils.isEmpty(answer)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_SUBMIT_QUICK_TEST;
			action.object_name = object_name;
			action.duration = "0";
			action.args.put("");
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put(course_id);
			action.args.put(answer);
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Only object_name is checked among the arguments; the room and course slots are always sent
	 * empty.
	 */
	public boolean viewMicrocourseTime(String course_id, String object_name, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_VIEW_MICROCOURSE_TIME;
			action.object_name = object_name;
			action.duration = "" + duration;
			action.args.put(object_name);
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put("");// room_id
			action.args.put("");// course_id
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Requires both object_name and course_id; the course id goes in the fifth slot.
	 */
	public boolean viewMoocourseTime(String object_name, String course_id, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name) || TextUtils.isEmpty(course_id)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_VIEW_MOOCOURSE_TIME;
			action.object_name = object_name;
			action.duration = "" + duration;
			action.args.put(object_name);// course_name
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put("");// room_id
			action.args.put(course_id);// course_id
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * item_id is required and fills the fifth slot, with the fourth left empty.
	 */
	public boolean viewLearningTime(String object_name, String item_id, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name) || TextUtils.isEmpty(item_id)) {
			result = false;
		} else {
			Action action = new Action(mUser);
			action.action_name = ACTION_VIEW_LEARNING_TIME;
			action.object_name = object_name;
			action.duration = "" + duration;
			action.args.put(object_name);// microcoure_name moocourse_name
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put("");
			action.args.put(item_id);// microcoure_id moocourse_id
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * object_name may be empty here, since only room_id and course_id are checked.
	 */
	public boolean viewLiveroomTime(String room_id, String object_name, String course_id, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(room_id) || TextUtils.isEmpty(course_id)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_VIEW_LIVEROOM_TIME;
			// Falls back to the room id when no name is given, so object_name "" with room_id "r1"
			// is sent as object_name "r1".
			action.object_name = TextUtils.isEmpty(object_name) ? room_id : object_name;
			action.duration = "" + duration;
			// The first slot gets the raw object_name, not the fallback chosen above.
			action.args.put(object_name);
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put(room_id);
			action.args.put(course_id);
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Same slot layout and checks as viewMoocourseTime, sent under a different action name.
	 */
	public boolean viewLivecourseTime(String object_name, String course_id, int duration) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name) || TextUtils.isEmpty(course_id)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_VIEW_LIVECOURSE_TIME;
			action.object_name = object_name;
			action.duration = "" + duration;
			action.args.put(object_name);// course_name
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put("");// room_id
			action.args.put(course_id);// course_id
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * No duration is set, and all five slots are sent as empty strings.
	 */
	public boolean bindingPhone(String object_name) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin() || TextUtils.isEmpty(object_name)) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_BINDING_PHONE;
			action.object_name = object_name;
			action.args.put("");
			action.args.put("");// shortnote_id
			action.args.put("");// longnote_id
			action.args.put("");
			action.args.put("");
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Only the login state is checked, so object_name, homework_id and test_id may all be empty.
	 */
	public boolean finishHomework(String object_name, String homework_id, String test_id) {
		boolean result = true;
		if (null == mUser || !mUser.getIsLogin()) {
			result = false;
		} else {
			final Action action = new Action(mUser);
			action.action_name = ACTION_FINISH_HOMEWORK;
			action.object_name = object_name;
			// TextUtils.isEmpty is true for null as well, so a null id is sent as "" and args
			// always ends up with exactly five entries.
			if (!TextUtils.isEmpty(homework_id)) {
				action.args.put(homework_id);// homework_id
			} else {
				action.args.put("");// homework_id
			}
			action.args.put("");
			action.args.put("");
			action.args.put("");
			if (!TextUtils.isEmpty(test_id)) {
				action.args.put(test_id);// test_id
			} else {
				action.args.put("");// test_id
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(action, executeActionHandler) {

				@Override
				public void run() {
					Action action = (Action) obj;
					XHResult xhResult = action.executeAction(true);
					if (xhResult.isSuccess()) {
						points = action.points;
					}
					Message msg = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						msg.obj = action;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

}
