/*
 * Runs joining and leaving a course hour one step at a time on a single worker thread and, while a
 * course hour is joined, refreshes it with a heartbeat that re-queues itself about once a second.
 * Public requests go through addTask into a one-slot pending list, and runTask drains that list.
 * courseHourJoined is the state that the join, leave and heartbeat steps share. Each join or leave
 * reports back to the caller as a Message whose what field carries a status code. Events reach one
 * registered IInteractionCallBack, some on the calling thread and some posted to the main thread.
 */
package com.syterix.interactioncenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.netdatamcu.MCU;
import com.syterix.netdatamcu.Peer;
import com.syterix.wfestif.CourseHourSign;
import com.syterix.wfestif.CourseHourTest;
import com.syterix.wfestif.Student;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionCenter {
	private final static Logger Log = Logger.getLogger(InteractionCenter.class);
	/**
	 * Eagerly built singleton; every caller shares the same task list, timer and joined course
	 * hour.
	 */
	private final static InteractionCenter instance = new InteractionCenter();
	/**
	 * A single thread runs the join, leave and heartbeat steps, so they never overlap with one
	 * another on this executor.
	 */
	private final ExecutorService executorTask = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory(
			"joinOrLeaveClassThread"));
	private final ArrayList<Task> tasks = new ArrayList<Task>();
	/**
	 * Fires once per second after each heartbeat pass; leaveClassInThread and heartbeat cancel it
	 * before doing their work.
	 */
	protected final MyTimer heartbeat = new MyTimer("InteractionCenterHeartbeat");
	/**
	 * Intervals are in seconds and are compared against elapsed milliseconds divided by 1000.
	 */
	private final static int INTERVAL_UPDATE_COURSEWARE = 300;
	private final static int INTERVAL_UPDATE_END_TIME = 180;
	private final static int INTERVAL_ONLINE_STUDENTS_SEQUENCE = 10;
	private final static int INTERVAL_MY_HANDSUP_QUEUEINFO = 10;

	public static InteractionCenter getInstance() {
		return instance;
	}

	/**
	 * Set by the worker thread only after a join fully succeeds, and cleared at the very start of
	 * every leave.
	 */
	public CourseHour courseHourJoined;

	/**
	 * One queued request; handler receives the Message that the step produces.
	 */
	private static class Task {
		public static final int OPTION_NONE = 0;
		public static final int OPTION_JOIN_CLASS = 1;
		public static final int OPTION_LEAVE_CLASS = 2;
		public static final int OPTION_HEARTBEAT = 3;

		public int type = OPTION_NONE;
		public WeakHandler handler = new WeakHandler();
		public CourseHour courseHour = null;
		public boolean needListenMessage = true;
	}

	/**
	 * Drains the pending list until it is empty, reading under the tasks lock each time. A task
	 * added while this loop runs is picked up by the same loop, so the extra execute that addTask
	 * issues finds nothing left and returns.
	 */
	private Runnable runTask = new Runnable() {
		public void run() {
			Task task = null;
			synchronized (tasks) {
				if (tasks.size() > 0) {
					task = tasks.remove(0);
				}
			}
			while (task != null) {
				Message msg = null;
				switch (task.type) {
				case Task.OPTION_JOIN_CLASS:
					msg = joinClassInThread(task.courseHour, task.needListenMessage);
					break;
				case Task.OPTION_LEAVE_CLASS:
					// Leave acts on the currently joined course hour, not on task.courseHour,
					// which leaveCourseHour passes as null.
					msg = leaveClassInThread(courseHourJoined);
					break;
				case Task.OPTION_HEARTBEAT:
					heartbeat();
					break;
				default:
					break;
				}
				// A heartbeat task produces no Message, so msg is still null here for that type.
				task.handler.sendMessage(msg);
				synchronized (tasks) {
					if (tasks.size() > 0) {
						task = tasks.remove(0);
					} else {
						task = null;
					}
				}
			}
		}
	};

	/**
	 * The wrapper object serves as the lock, because the listener reference inside it is replaced
	 * by setCallBack.
	 */
	private static class CallBack {
		private IInteractionCallBack callback = null;
	}

	private final CallBack callback = new CallBack();

	public void setCallBack(IInteractionCallBack callback) {
		synchronized (this.callback) {
			this.callback.callback = callback;
		}
	}

	/**
	 * The receive methods call the listener directly on the calling thread while holding the
	 * callback lock.
	 */
	protected void receiveTeacherPushKeyPoint(UnionGlobalData data, String isLock, String coursewareObjId, int fileSeq,
			int index, int step, String fileUrl, boolean isVHTML) {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTeacherPushKeyPoint(data, isLock, coursewareObjId, fileSeq, index, step, fileUrl,
						isVHTML);
			}
		}
	}

	protected void receiveTeacherUnLock() {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTeacherUnLock();
			}
		}
	}

	protected void receiveTeacherExerciseStart(UnionGlobalData data, CourseHourTest test) {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTeacherExerciseStart(data, test);
			}
		}
	}

	protected void receiveTeacherExerciseEnd(String testID) {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTeacherExerciseEnd(testID);
			}
		}
	}

	protected void receiveTeacherSignUp(CourseHourSign sign) {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTeacherSignUp(sign);
			}
		}
	}

	protected void receiveTalkStatus(boolean isTalk) {
		synchronized (callback) {
			if (callback.callback != null) {
				callback.callback.receiveTalkStatus(isTalk);
			}
		}
	}

	/**
	 * The Changed methods instead post to the main looper and read the listener again when the
	 * post runs, so a listener cleared in between is skipped. That second read happens outside the
	 * lock.
	 */
	protected void talkStatusChanged(final boolean isTalk) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.talkStatusChanged(isTalk);
						}
					}
				});

			}
		}
	}

	protected void joinConfStateChanged(final boolean isJoinConf) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.joinConfStateChanged(isJoinConf);
						}
					}
				});
			}
		}
	}

	protected void courseHourEndTimeChanged(final CourseHour courseHour) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.courseHourEndTimeChanged(courseHour);
						}
					}
				});
			}
		}
	}

	protected void onlineStudentsSequenceChanged(final CourseHour courseHour) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.onlineStudentsSequenceChanged(courseHour);
						}
					}
				});
			}
		}
	}

	protected void onlineStudentNumberChanged(final CourseHour courseHour) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.onlineStudentNumberChanged(courseHour);
						}
					}
				});
			}
		}
	}

	protected void myHandsUpQueueInfoChanged(final CourseHour courseHour) {
		synchronized (callback) {
			if (callback.callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IInteractionCallBack cb = callback.callback;
						if (cb != null) {
							cb.myHandsUpQueueInfoChanged(courseHour);
						}
					}
				});
			}
		}
	}

	protected CourseHourMessage mCourseHourMessage = new CourseHourMessage(this);

	/**
	 * A new join or leave request replaces any request not yet started, so only the newest one
	 * runs; a heartbeat is dropped while another request is pending. Options of zero or below are
	 * ignored.
	 */
	private synchronized void addTask(int option, CourseHour joinClass, boolean needListenMessage, Handler handler) {
		if (option > 0) {
			synchronized (tasks) {
				if (option == Task.OPTION_HEARTBEAT && !tasks.isEmpty()) {
					return;
				}
				Task t = new Task();
				t.type = option;
				t.courseHour = joinClass;
				t.handler.setHandler(handler);
				t.needListenMessage = needListenMessage;
				// only the newest request is kept pending
				tasks.clear();
				tasks.add(t);
			}
			executorTask.execute(runTask);
		}
	}

	/**
	 * A null joinClass is ignored without any reply. If the same courseHourID is already joined,
	 * the handler gets what = 0 at once and nothing is queued, so handler must not be null in that
	 * case.
	 */
	public void joinCourseHour(CourseHour joinClass, boolean needListenMessage, Handler handler) {
		if (joinClass != null) {
			if (courseHourJoined != null && courseHourJoined.courseHourID.equals(joinClass.courseHourID)) {
				handler.sendEmptyMessage(0);
			} else {
				addTask(Task.OPTION_JOIN_CLASS, joinClass, needListenMessage, handler);
			}
		}
	}

	/**
	 * Returns false without sending unless a course hour is joined and reports itself joined. A
	 * JSONException is logged and also yields false.
	 */
	public boolean sendShareMyRecordMessage(CourseWareFile courseware) {
		boolean bRet = false;
		if (courseHourJoined != null && courseHourJoined.isJoinClass() && mCourseHourMessage != null) {
			try {
				JSONObject paramJson = new JSONObject();
				paramJson.put("coursewareobjid", courseware.coursewareObjectID);
				paramJson.put("filecontainerurl", courseware.parentURI);
				paramJson.put("fileobjid", courseware.objectID);
				// The file URL is a fixed prefix followed by parentURI and then objectName, with
				// no separator added between them.
				paramJson.put("fileurl", "/aqua/rest/cdmi" + courseware.parentURI + courseware.objectName);
				paramJson.put("thumbfileobjid", courseware.thumbnailObjectId);
				bRet = mCourseHourMessage.sendMessage(courseHourJoined.mJoinClass.exchangeStudentToTeacher,
						courseHourJoined.mJoinClass.myQueue, courseHourJoined.mJoinClass.teacherRoutingKey, "set.pushdata.index", paramJson);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		Log.info("学生推送分享。" + bRet);
		return bRet;
	}

	public void leaveCourseHour(Handler handler) {
		addTask(Task.OPTION_LEAVE_CLASS, null, false, handler);
	}

	/**
	 * Rejoining the course hour that is already joined returns what = 0 immediately. Joining a
	 * different one first leaves the current one.
	 */
	protected Message joinClassInThread(CourseHour joinClass, boolean needListenMessage) {
		Message msg = new Message();
		if (courseHourJoined == null || !courseHourJoined.courseHourID.equals(joinClass.courseHourID)) {
			if (courseHourJoined != null) {
				leaveClassInThread(courseHourJoined);
			}
			boolean join = joinClass.isJoinClass();
			int count = 0;
			// At most three attempts are made. If joinClass already reports itself joined, the
			// loop is skipped, and with it the message-center and connect steps.
			while (count < 3 && !join) {
				count++;
				join = joinClass.joinClass(true);
				// joinClassErr makes only the first stage that fails in an attempt set the code:
				// what 1 for joinClass, 3 for the message configuration and 4 for connectMessage.
				// Each failure also calls leaveClassInThread before the next attempt.
				boolean joinClassErr = false;
				if (!join) {
					joinClassErr = true;
					msg.what = 1;
					Bundle b = new Bundle();
					b.putString("errorCode", "WfesTif join coursehour is failed!");
					msg.setData(b);
					leaveClassInThread(joinClass);
				}
				if (join) {
					// The configuration is fetched only when its value is empty, and the fetch
					// counts as failed unless it returns 200.
					if (TextUtils.isEmpty(joinClass.messageConf.configurationItemValue) && joinClass.messageConf.get(true) != 200) {
						join = false;
					} else {
						join = true;
					}
				}
				if (!join && !joinClassErr) {
					joinClassErr = true;
					msg.what = 3;
					Bundle b = new Bundle();
					b.putString("errorCode", "GetMessageCenter is failed!");
					msg.setData(b);
					leaveClassInThread(joinClass);
				}

				if (join) {
					join = mCourseHourMessage.connectMessage(joinClass, needListenMessage);
				}
				if (!join && !joinClassErr) {
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("errorCode", "connectMessage is failed!");
					msg.setData(b);
					leaveClassInThread(joinClass);
				}
			}
			// On success, what becomes 0; otherwise the code from the last failing attempt is
			// kept. The MCU is built from the course's mcuIP here so that the heartbeat can check
			// conference state.
			if (join) {
				courseHourJoined = joinClass;
				joinClass.mMcu = new MCU(joinClass.mJoinClass.mcuIP);
				if (courseHourJoined != null) {
					// This call runs on the worker thread, so the runTask loop that is currently
					// running picks up the first heartbeat right after this join returns.
					addTask(Task.OPTION_HEARTBEAT, null, false, null);
				}
				if (joinClass.mCourseWareList != null) {
					joinClass.mCourseWareList.get(true, 1);
				}
				if (joinClass.nptPoints != null) {
					joinClass.nptPoints.get(true);
				}
				msg.what = 0;
			}
		} else {
			msg.what = 0;
		}
		return msg;
	}

	/**
	 * The heartbeat is cancelled and courseHourJoined cleared before anything else, so a heartbeat
	 * already scheduled finds nothing joined and does not re-queue. A null courseHour still closes
	 * messaging and returns what = 0.
	 */
	protected Message leaveClassInThread(CourseHour courseHour) {
		Message msg = new Message();
		String errorMessage = "";
		heartbeat.cancel();
		courseHourJoined = null;
		mCourseHourMessage.close();
		boolean leave = false;
		if (courseHour != null) {
			if (courseHour.mMcu != null) {
				courseHour.mMcu = null;
			}
			// Listeners are told that talking and conference state dropped to false before the
			// server leave is attempted.
			if (courseHour.isTalking) {
				courseHour.isTalking = false;
				talkStatusChanged(courseHour.isTalking);
			}
			if (courseHour.isJoinConf) {
				courseHour.isJoinConf = false;
				joinConfStateChanged(courseHour.isJoinConf);
			}
			leave = courseHour.leaveClass(true);
			// Only a failed leaveClass sets what = 1, with the text stored under errorMessage.
			if (!leave) {
				errorMessage += "leave class is failed!\n";
			}
		}
		if (!TextUtils.isEmpty(errorMessage)) {
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString("errorMessage", errorMessage);
			msg.setData(b);
		}
		return msg;
	}

	/**
	 * Timestamps in milliseconds; starting at 0 makes the first heartbeat refresh everything.
	 */
	private long lastUpdateCourseHourEndTime = 0;
	private long lastUpdateCourseWare = 0;
	private long lastOnlineStudentSequence = 0;
	private long lastOnlineStudentNumber = 0;
	private long lastMyHandsUpQueueInfo = 0;

	// periodic refresh of the joined course hour; reschedules itself every second while joined
	private void heartbeat() {
		heartbeat.cancel();
		if (courseHourJoined != null) {
			// Integer division means the check fires only after a whole extra second. For example,
			// 300999 ms elapsed gives 300, which is not greater than 300, while 301000 ms gives
			// 301 and triggers the refresh.
			if ((System.currentTimeMillis() - lastUpdateCourseWare) / 1000 > INTERVAL_UPDATE_COURSEWARE) {
				courseHourJoined.updateCourseWareList(true);
				lastUpdateCourseWare = System.currentTimeMillis();
			}
			if ((System.currentTimeMillis() - lastUpdateCourseHourEndTime) / 1000 > INTERVAL_UPDATE_END_TIME) {
				long lastEndTime = courseHourJoined.eTime;
				courseHourJoined.updateEndTime(true);
				lastUpdateCourseHourEndTime = System.currentTimeMillis();
				if (lastEndTime != courseHourJoined.eTime) {
					courseHourEndTimeChanged(courseHourJoined);
				}
			}
			if ((System.currentTimeMillis() - lastOnlineStudentSequence) / 1000 > INTERVAL_ONLINE_STUDENTS_SEQUENCE) {
				// The old sequence is copied before the refresh so the new one can be compared
				// against it by studentID, position by position. A change in length alone counts
				// as a change.
				ArrayList<Student> lastList = new ArrayList<Student>();
				lastList.addAll(courseHourJoined.mJoinClass.mOnlineStudentsSequence);
				courseHourJoined.mJoinClass.getOnlineStudentsSequence(5, true);
				lastOnlineStudentSequence = System.currentTimeMillis();
				// A negative count is ignored, so the stored number and its listener stay
				// unchanged.
				if (courseHourJoined.mJoinClass.onlineStudentCount >= 0
						&& courseHourJoined.mJoinClass.onlineStudentCount != courseHourJoined.onlineStudentNumber) {
					courseHourJoined.onlineStudentNumber = courseHourJoined.mJoinClass.onlineStudentCount;
					onlineStudentNumberChanged(courseHourJoined);
				}
				boolean isSame = true;
				if (lastList.size() == courseHourJoined.mJoinClass.mOnlineStudentsSequence.size()) {
					for (int i = 0; i < lastList.size(); i++) {
						if (!lastList.get(i).studentID.equals(courseHourJoined.mJoinClass.mOnlineStudentsSequence.get(i).studentID)) {
							isSame = false;
							break;
						}
					}
				} else {
					isSame = false;
				}
				if (!isSame) {
					onlineStudentsSequenceChanged(courseHourJoined);
				}
				lastList.clear();
			}
			if ((System.currentTimeMillis() - lastMyHandsUpQueueInfo) / 1000 > INTERVAL_MY_HANDSUP_QUEUEINFO) {
				int previousHandsUpQueueInfo = courseHourJoined.mJoinClass.myHandsUpQueueInfo;
				courseHourJoined.mJoinClass.getMyHandsUpQueueInfo(true);
				this.lastMyHandsUpQueueInfo = System.currentTimeMillis();
				if (previousHandsUpQueueInfo != courseHourJoined.mJoinClass.myHandsUpQueueInfo) {
					myHandsUpQueueInfoChanged(courseHourJoined);
				}
			}
			// The user counts as in a conference when the MCU holds one, or else when a freshly
			// built Peer has a conference ID that is neither empty nor "0". The user counts as
			// talking only while in a conference and when CheckPeerUploadBlock returns 0.
			if (courseHourJoined.mMcu != null) {
				boolean isJoinConf = false;
				if (courseHourJoined.mMcu.mConference != null) {
					isJoinConf = true;
				} else {
					Peer tmpPeer = new Peer(courseHourJoined.mMcu, courseHourJoined.mUser.userId, true);
					isJoinConf = (!TextUtils.isEmpty(tmpPeer.mConfID) && !tmpPeer.mConfID.equals("0"));
				}
				boolean isTalking = false;
				if (isJoinConf) {
					isTalking = (courseHourJoined.mMcu.CheckPeerUploadBlock(courseHourJoined.mUser.userId, true) == 0);
				}
				if (courseHourJoined.isJoinConf != isJoinConf) {
					courseHourJoined.isJoinConf = isJoinConf;
					joinConfStateChanged(isJoinConf);
				}
				if (courseHourJoined.isTalking != isTalking) {
					courseHourJoined.isTalking = isTalking;
					talkStatusChanged(isTalking);
				}
			}
			// Rescheduling happens only while still joined; the timer callback checks this again
			// before queuing, and addTask drops the heartbeat if another request is pending.
			if (courseHourJoined != null) {
				heartbeat.schedule(new MyRunnable() {
					public void run() {
						if (courseHourJoined != null) {
							addTask(Task.OPTION_HEARTBEAT, null, false, null);
						}
					}
				}, 1000);
			}
		}
	}
}
