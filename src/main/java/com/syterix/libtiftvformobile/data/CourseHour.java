/*
 * Models one scheduled course hour (a class session): it is filled from server JSON or a saved
 * favorite, recorded in the GlobalData lists, and runs the session from join to leave. Whenever a
 * JSON load finds the session starting or ending within the next 24 hours, a MyTimer is scheduled.
 * Five minutes before the start, the timer moves the session into GlobalData.curCourseHourList and
 * loads course detail, polls the end time while the session runs, and at the end removes it and
 * tears down a joined class. Joining chains HTTP steps against the web server and then the MCU,
 * and leaving reverses them. The static JoinCourseHoureID is shared by every instance and marks
 * which course hour is joined. Background work runs in MyThread runnables that report through
 * msg.what, where 0 means success.
 */
package com.syterix.libtiftvformobile.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syterix.callprocessingcenter.CallProcessingCenter;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.forcedToRejectCalls.ForcedToRejectCalls;
import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteCourseHour;
import com.syterix.libtiftvformobile.tifplayer.RaiseHandMessage;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and are written both by background threads and by the timer callback, so
 * callers read them without any lock except where noted.
 */
public class CourseHour {

	public String courseName = null;
	public String courseCode = null;
	public String classroomID = null;
	public String courseHourID = null;
	public String courseHourName = null;
	public String teacherID = null;
	public String courseType = null;
	public String maxStudentNumber = null;
	public String authenticationType = null;
	public String authenticationTime = null;
	public String teacherName = null;
	public String description = null;
	/**
	 * Both times are strings in the "yyyy-MM-dd HH:mm:ss" form. setByJSONObject and
	 * updateEndTimeInThread parse them into bTime and eTime.
	 */
	public String beginTime = null;
	public String endTime = null;
	/**
	 * These are epoch milliseconds parsed from beginTime and endTime. The value 0 means not yet
	 * known, and every timer branch requires a value above 0 before it acts.
	 */
	public long bTime = 0;
	public long eTime = 0;
	public int mediaType = 0;
	/**
	 * getDetailThread sets this only after a successful course-level request, so later getDetail
	 * calls skip the network. A failed request leaves it false, so the next call tries again.
	 */
	public boolean alreadyGetDetail = false;
	// join class params
	public boolean isJoinClass = false;
	/**
	 * Decoded from the hexadecimal PeerID returned by the MCU login. While it is 0,
	 * leaveClassInThread skips the MCU leave and logout requests, and it is reset to 0 at the end
	 * of every leave.
	 */
	public long userPeerID = 0;
	private String mcuIP = null;
	/**
	 * Stays 1 until the MCU login reply carries a Version. It is passed to ConfPlayer.start.
	 */
	private int mcuVersion = 1;
	private String conference = null;
	private String conferenceID = null;
	private String conferenceURL = null;
	/**
	 * The three fields below are filled from the join reply's exchangeAndQueue object and cleared
	 * by leaveClassInThread.
	 */
	public String myQueue = null;
	public String exchangeStudentToTeacher = null;
	public String teacherRoutingKey = null;

	/**
	 * Holds one of the three constants at the end of the class. leaveClass(boolean) checks it, and
	 * leaveClassInThread resets it to WAIT_RAISE_HAND.
	 */
	public int raiseHandStatus = WAIT_RAISE_HAND;

	public boolean showTip = false;
	public String tipText = null;
	public int tipDuration = 0;
	public boolean needRecording = true;
	/**
	 * A value of 2 makes joinClass reject incoming calls as well as refuse to answer them. The
	 * favorite constructor and JSON loading overwrite the default of 1.
	 */
	public int callPriority = 1;
	private static Logger Log = Logger.getLogger(CourseHour.class);
	/**
	 * Static, so it is shared by every CourseHour. Only the instance whose courseHourID equals it,
	 * and whose isJoinClass is true, treats itself as the joined class in the timer and in
	 * leaveClass(Handler).
	 */
	private static String JoinCourseHoureID = null;
	public String videoURLHLS = null;
	/**
	 * Created lazily by setByJSONObject for sessions near the present. It is cancelled and
	 * rescheduled by the timer callback and by updateEndTimeInThread.
	 */
	public MyTimer myTimer = null;
	public String currentScreenObjectID = null;
	public boolean isStartConfPlayer = false;
	public String favoriteCourseHourId = null;

	/**
	 * Copies every field of the favorite, turning its integer showTip and needRecording into
	 * booleans only when they equal 1. It then refreshes the data from the server on
	 * getCoursHourThread. A null favorite leaves every field at its default and starts no request.
	 */
	public CourseHour(FavoriteCourseHour _favoriteCourseHour, Handler mainThreadHandler) {
		if (_favoriteCourseHour != null) {
			courseName = _favoriteCourseHour.courseName;
			courseCode = _favoriteCourseHour.courseCode;
			classroomID = _favoriteCourseHour.classroomID;
			courseHourID = _favoriteCourseHour.courseHourID;
			courseHourName = _favoriteCourseHour.courseHourName;
			teacherID = _favoriteCourseHour.teacherID;
			courseType = _favoriteCourseHour.courseType;
			maxStudentNumber = _favoriteCourseHour.maxStudentNumber;
			authenticationType = _favoriteCourseHour.authenticationType;
			authenticationTime = _favoriteCourseHour.authenticationTime;
			teacherName = _favoriteCourseHour.teacherName;
			description = _favoriteCourseHour.description;
			beginTime = _favoriteCourseHour.beginTime;
			endTime = _favoriteCourseHour.endTime;
			bTime = _favoriteCourseHour.bTime;
			eTime = _favoriteCourseHour.eTime;
			mediaType = _favoriteCourseHour.mediaType;
			showTip = _favoriteCourseHour.showTip == 1;
			tipText = _favoriteCourseHour.tipText;
			tipDuration = _favoriteCourseHour.tipDuration;
			needRecording = _favoriteCourseHour.needRecording == 1;
			callPriority = _favoriteCourseHour.callPriority;
			videoURLHLS = _favoriteCourseHour.videoURLHLS;
			favoriteCourseHourId = _favoriteCourseHour.favoriteItemId;
			getCoursHourThread.start(mainThreadHandler);
		}
	}

	/**
	 * Unlike the Handler overload, this constructor runs the lookup synchronously on the calling
	 * thread. The caller therefore blocks on the network, and gets no indication of whether the
	 * lookup failed.
	 */
	public CourseHour(String _courseHourID) {
		courseHourID = _courseHourID;
		getCoursHourInThread();
	}

	public CourseHour(String _courseHourID, Handler mainThreadHandler) {
		courseHourID = _courseHourID;
		getCoursHourThread.start(mainThreadHandler);
	}

	/**
	 * Runs getCoursHourInThread in the background and reports msg.what 1 when the lookup fails, or
	 * 0 when it succeeds.
	 */
	private MyThread getCoursHourThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			if (getCoursHourInThread() == false) {
				msg.what = 1;
			} else
				msg.what = 0;
		}
	});

	/**
	 * Fetches this course hour by id and applies it through setByJSONObject. The lookup succeeds
	 * only when "items" holds exactly one element. Zero or several elements, a non-200 reply or an
	 * empty body leave the fields untouched and return false.
	 */
	private boolean getCoursHourInThread() {
		boolean ret = false;
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/coursehour/wfes?courseHourID=" + courseHourID;
		reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
		reqParam.method = "GET";
		reqParam.async = false;
		xhr.xhrResponse response = xhr.requestToServer(reqParam);
		if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
			try {
				JSONObject obj = new JSONObject(response.result);
				if (obj.has("items") && obj.isNull("items") == false) {
					JSONArray arry = obj.getJSONArray("items");
					if (arry.length() == 1) {
						ret = true;
						setByJSONObject(arry.getJSONObject(0));
					}
				}
			} catch (JSONException e) {
				ret = false;
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * Loads the fields from a single server item. This has the same side effects as
	 * setByJSONObject: the item is registered in GlobalData and may start the timer.
	 */
	@SuppressLint("SimpleDateFormat")
	public CourseHour(JSONObject jObj) {
		setByJSONObject(jObj);
	}

	/**
	 * Overwrites only the fields whose "@"-prefixed keys are present, so absent keys keep their
	 * earlier values. Besides copying fields, it records the begin day, may schedule the start/end
	 * timer, and registers this object in GlobalData.courseHourList. A JSONException or
	 * ParseException jumps to the catch blocks, which skips every step after the failing key.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setByJSONObject(JSONObject jObj) {
		if (jObj != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (jObj.has("@videoURLHLS"))
					videoURLHLS = jObj.getString("@videoURLHLS");
				if (jObj.has("@courseName"))
					courseName = jObj.getString("@courseName");
				// Any non-zero @showTip counts as true.
				if (jObj.has("@showTip")) {
					if (jObj.getInt("@showTip") == 0)
						showTip = false;
					else
						showTip = true;
				}
				// Only 1 or 0 changes needRecording. Any other number leaves the previous value in
				// place.
				if (jObj.has("@needRecording")) {
					if (jObj.getInt("@needRecording") == 1) {
						needRecording = true;
					} else if (jObj.getInt("@needRecording") == 0)
						needRecording = false;
				}
				if (jObj.has("@callPriority"))
					callPriority = jObj.getInt("@callPriority");
				if (jObj.has("@tipText"))
					tipText = jObj.getString("@tipText");
				if (jObj.has("@tipDuration"))
					tipDuration = jObj.getInt("@tipDuration");
				if (jObj.has("@courseCode"))
					courseCode = jObj.getString("@courseCode");
				if (jObj.has("@description")) {
					description = jObj.getString("@description");
				}
				if (jObj.has("@teacherName")) {
					teacherName = jObj.getString("@teacherName");
				}
				if (jObj.has("@teacherID"))
					teacherID = jObj.getString("@teacherID");
				if (jObj.has("@classroomID")) {
					classroomID = jObj.getString("@classroomID");
				}
				if (jObj.has("@courseHourID")) {
					courseHourID = jObj.getString("@courseHourID");
				}
				if (jObj.has("@courseHourName")) {
					courseHourName = jObj.getString("@courseHourName");
				}
				if (jObj.has("@beginTime")) {
					beginTime = jObj.getString("@beginTime");
					if (beginTime != null && beginTime.length() > 0) {
						synchronized (GlobalData.haveCourseHourDayList) {
							boolean found = false;
							// The first ten characters are the "yyyy-MM-dd" day part of the time
							// format. The list is scanned under its own lock, and the day is added
							// only when no equal entry exists, so each day appears once.
							String beginDay = beginTime.substring(0, 10);
							for (int i = GlobalData.haveCourseHourDayList.size() - 1; i >= 0; i--) {
								if (beginDay.compareTo(GlobalData.haveCourseHourDayList.get(i)) == 0) {
									found = true;
									break;
								}
							}
							if (found == false) {
								GlobalData.haveCourseHourDayList.add(beginDay);
							}
						}
					}
				}
				if (jObj.has("@endTime"))
					endTime = jObj.getString("@endTime");
				if (jObj.has("@mediaType")) {
					mediaType = jObj.getInt("@mediaType");
				}

				// Parsing runs after all keys are read, so a JSON item that carries only @endTime
				// still updates eTime while keeping the bTime from an earlier load.
				if (beginTime != null || endTime != null) {
					if (beginTime != null) {
						bTime = format.parse(beginTime).getTime();
					}
					if (endTime != null) {
						eTime = format.parse(endTime).getTime();
					}
				}
				long nowTime = TimeUtil.currentTimeMillis();
				long nowTimeEnd = nowTime + 86400000;
				// The timer is armed only when both times are known and the start or the end falls
				// within the next 86400000 ms (24 hours). For example, a session that started an
				// hour ago and ends in 30 minutes qualifies through its end time. A session that
				// ends more than a day from now and started earlier does not qualify.
				if (((bTime >= nowTime && bTime < nowTimeEnd) || (eTime >= nowTime && eTime < nowTimeEnd)) && bTime != 0 && eTime != 0) {
					if (myTimer == null)
						myTimer = new MyTimer(InitLibraryTif.mActivity, "CourseHour:" + courseHourID);
					// The first run is set five minutes (300000 ms) before the start. A start 20
					// minutes away gives a delay of 15 minutes, and a start two minutes ago gives
					// -7 minutes, which is clamped to 0 so the first run comes at once. 1000 is
					// passed as the repeat interval.
					long stepTime = bTime - 300000 - nowTime;
					if (stepTime < 0)
						stepTime = 0;
					myTimer.schedule(timerRunable, stepTime, 1000);
				}
				// Deduplicates by courseHourID under the list's lock. If an object with the same
				// id is already listed, that earlier object stays and this one is not added,
				// though its timer may still have been scheduled above.
				synchronized (GlobalData.courseHourList) {
					boolean found = false;
					for (int i = 0; i < GlobalData.courseHourList.size(); i++) {
						if (courseHourID.compareTo(GlobalData.courseHourList.get(i).courseHourID) == 0) {
							found = true;
							break;
						}
					}
					if (found == false) {
						GlobalData.courseHourList.add(this);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (ParseException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * The states only move forward: before the start, running, over after having run, or over
	 * without ever having run.
	 */
	private enum ClassStatus {
		classBeforeBigin, classIsBiginning, classIsOver, classAfterOver
	};

	private ClassStatus status = ClassStatus.classBeforeBigin;
	/**
	 * Runs on each timer tick. The branches are tested in order, so each tick takes at most one:
	 * enter the session, poll the end time while running, end a running session, or mark a session
	 * that never began as over.
	 */
	private MyTimer.MyTimerRunable timerRunable = new MyTimer.MyTimerRunable() {
		@Override
		public void run(Context context) {
			// The first tick inside [bTime minus five minutes, eTime] while still before the
			// start. Cancelling first prevents overlapping runs. The timer is rescheduled with a
			// 60000 ms delay only when this object was newly added to curCourseHourList. If an
			// equal id is already listed, the timer stays cancelled for this object.
			if (bTime > 0 && eTime > 0 && bTime - 5 * 60 * 1000 <= TimeUtil.currentTimeMillis() && eTime >= TimeUtil.currentTimeMillis()
					&& status == ClassStatus.classBeforeBigin) {
				myTimer.cancel();
				Log.info("CourseHour.this.beginTime=" + CourseHour.this.beginTime);
				status = ClassStatus.classIsBiginning;
				boolean found = false;
				getDetail(null);
				synchronized (GlobalData.curCourseHourList) {
					for (int i = 0; i < GlobalData.curCourseHourList.size(); i++) {
						if (CourseHour.this.courseHourID.compareTo(GlobalData.curCourseHourList.get(i).courseHourID) == 0) {
							found = true;
							break;
						}
					}
					if (found == false) {
						GlobalData.curCourseHourList.add(CourseHour.this);
						myTimer.schedule(timerRunable, 60000, 1000);
					}
				}
				// The draw handler is notified with the start time, so the view can redraw the
				// affected schedule.
				GlobalData.sendDrawHandlerMessage(CourseHour.this.bTime);
			} else if (bTime > 0 && eTime > 0 && bTime - 5 * 60 * 1000 <= TimeUtil.currentTimeMillis() && eTime >= TimeUtil.currentTimeMillis()
					&& status == ClassStatus.classIsBiginning) {
				// While the session runs, every tick asks the server whether the end time changed.
				// updateEndTimeInThread is synchronized and blocks this tick on the request.
				updateEndTimeInThread();
			} else if (eTime > 0 && eTime <= TimeUtil.currentTimeMillis() && status == ClassStatus.classIsBiginning) {
				myTimer.cancel();
				status = ClassStatus.classIsOver;
				Log.info("CourseHour.this.endTime=" + CourseHour.this.endTime);
				synchronized (GlobalData.curCourseHourList) {
					for (int i = 0; i < GlobalData.curCourseHourList.size(); i++) {
						if (CourseHour.this.courseHourID.compareTo(GlobalData.curCourseHourList.get(i).courseHourID) == 0) {
							GlobalData.curCourseHourList.remove(i);
							break;
						}
					}
				}
				if (isJoinClass && JoinCourseHoureID != null && JoinCourseHoureID.length() > 0 && JoinCourseHoureID.compareTo(courseHourID) == 0) {
					// The local reset must come first: leaveClass(false) reads userPeerID and
					// conference, which leaveClassInThread then clears. Passing false keeps the
					// network teardown out of it, so the teardown runs once, synchronously, on the
					// next line.
					leaveClass(false);
					Message msg = new Message();
					leaveClassInThread(msg);
					// The flag is written after leaveClassInThread because that call may replace
					// the message's Bundle through setData. This way isClassOver lands in
					// whichever Bundle is current, alongside any errorMessage.
					msg.getData().putBoolean("isClassOver", true);
					if (GlobalData.mWeakDrawHandler != null)
						GlobalData.mWeakDrawHandler.sendMessge(msg);
				} else {
					GlobalData.sendDrawHandlerMessage(CourseHour.this.eTime);
				}
			} else if (eTime > 0 && eTime <= TimeUtil.currentTimeMillis()) {
				status = ClassStatus.classAfterOver;
				myTimer.cancel();
			}

		}
	};

	/**
	 * Loads course-level detail by courseCode, at most once successfully. It is skipped when
	 * detail was already loaded or courseCode is null, and in that case msg.what is left as it
	 * was.
	 */
	private final MyThread getDetailThread = new MyThread(new MyThread.myRunable() {
		@SuppressLint("SimpleDateFormat")
		public void run(Message msg) {
			if (alreadyGetDetail == false && courseCode != null) {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/course/getcoursefulldata/wfes";
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				JSONObject tmpJson = new JSONObject();
				try {
					tmpJson.put("courseCode", courseCode);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
					try {
						JSONObject tmpObject = new JSONObject(response.result);
						if (tmpObject.has("items")) {
							JSONArray tmpArray = tmpObject.getJSONArray("items");
							// Fields are written while holding the object's monitor, which is the
							// same lock as the synchronized updateEndTimeInThread. Without exactly
							// one item nothing changes, and alreadyGetDetail stays false so a
							// later call retries.
							if (tmpArray.length() == 1) {
								JSONObject subObject = tmpArray.getJSONObject(0);
								synchronized (CourseHour.this) {
									if (subObject.has("@description")) {
										description = subObject.getString("@description");
									}
									if (subObject.has("@teacherName")) {
										teacherName = subObject.getString("@teacherName");
									}
									if (subObject.has("@teacherID")) {
										teacherID = subObject.getString("@teacherID");
									}
									if (subObject.has("@courseType")) {
										courseType = subObject.getString("@courseType");
									}
									if (subObject.has("@maxStudentNumber")) {
										maxStudentNumber = subObject.getString("@maxStudentNumber");
									}
									if (subObject.has("@authenticationType")) {
										authenticationType = subObject.getString("@authenticationType");
									}
									if (subObject.has("@authenticationTime")) {
										authenticationTime = subObject.getString("@authenticationTime");
									}
									alreadyGetDetail = true;
								}
							}
						}
					} catch (JSONException e) {
						msg.what = 1;
						ConfigureLog4J.printStackTrace(e, Log);
					}
				} else
					msg.what = 1;
			}
		}
	});

	/**
	 * The timer passes null when the session begins.
	 */
	public void getDetail(Handler mainThreadHandler) {
		getDetailThread.start(mainThreadHandler);
	}

	/**
	 * Joins the class in up to three attempts. Each attempt runs these steps: load-balanced server
	 * lookup, session rejoin, server-side class join, message-center endpoint, message-center
	 * connection, MCU profile, MCU login, conference join, and teacher recording setup. The first
	 * failing step writes its error code into msg.what (1 for server or session, 2 for class or
	 * MCU, 3 for endpoint, 4 for message connection) and an errorCode string. It then undoes local
	 * state through leaveClass(true).
	 */
	public MyThread joinClassThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			boolean ret = false;
			int retry = 0;
			// isReturn is reset at the start of each attempt, so each attempt reports its own
			// first failure. After three failures, msg holds the failure from the last attempt.
			while (retry < 3 && ret == false) {
				boolean isReturn = false;
				++retry;
				// GetTargetWFES
				if (!ret && !isReturn) {
					// Without load balancing this step passes at once, and the JoinSession step
					// below is skipped as well.
					if (TifDefaultValue.useLoadBalance) {
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/class/gettargetwfes";
						reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
						reqParam.method = "GET";
						reqParam.async = false;
						JSONObject tmpJson = new JSONObject();
						try {
							tmpJson.put("classroomID", classroomID);
							tmpJson.put("forceSwitch", "0");
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						reqParam.putData = tmpJson;
						xhr.request req = new xhr.request(reqParam);
						req.start();
						if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
							try {
								JSONObject tmpObject = new JSONObject(req.response.result);
								if (tmpObject.has("items")) {
									JSONArray tmpArray = tmpObject.getJSONArray("items");
									if (tmpArray.length() == 1) {
										JSONObject tmpObj = tmpArray.getJSONObject(0);
										if (tmpObj.has("wfesIP")) {
											// The chosen server address is stored globally, so
											// every later request to
											// RequestAddress.getHttpServer() in this sequence may
											// go to the new server.
											TifDefaultValue.setWfesIP(tmpObj.getString("wfesIP"));
										}
										if (tmpObj.has("wfesPort")) {
											TifDefaultValue.setWfesPort(tmpObj.getString("wfesPort"));
										}
										ret = true;
									}
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					} else
						ret = true;
				}
				if (!ret && !isReturn) {
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("errorCode", "GetTargetWFES is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}
				// JoinSession
				if (ret && TifDefaultValue.useLoadBalance) {
					ret = false;
					xhr.xhrParameter reqParam = new xhr.xhrParameter();
					reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/user/user/joinsession/wfes?token=" + UserLoginLogout.token;
					reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
					reqParam.method = "GET";
					reqParam.async = false;
					xhr.request req = new xhr.request(reqParam);
					req.start();
					if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
						try {
							JSONObject tmpObject = new JSONObject(req.response.result);
							if (tmpObject.has("items")) {
								JSONArray tmpArray = tmpObject.getJSONArray("items");
								if (tmpArray.length() == 1) {
									JSONObject tmpObj = tmpArray.getJSONObject(0);
									if (tmpObj.has("@token") && tmpObj.has("@status") && tmpObj.getString("@status").compareTo("1") == 0) {
										UserLoginLogout.token = tmpObj.getString("@token");
										ret = true;
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				if (!ret && !isReturn) {
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("errorCode", "JoinSession is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}

				// JoinClass
				if (ret) {
					ret = false;
					xhr.xhrParameter reqParam = new xhr.xhrParameter();
					reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/join/wfes?deviceType=1&courseHourID=" + courseHourID;
					reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
					reqParam.method = "GET";
					reqParam.async = false;
					xhr.request req = new xhr.request(reqParam);
					req.start();
					if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
						try {
							JSONObject tmpObject = new JSONObject(req.response.result);
							if (tmpObject.has("items")) {
								JSONArray tmpArray = tmpObject.getJSONArray("items");
								if (tmpArray.length() == 1) {
									JSONObject joinClassObj = tmpArray.getJSONObject(0);
									if (joinClassObj.has("mcuConference")) {
										JSONObject tmpMCUObj = joinClassObj.getJSONObject("mcuConference");
										if (tmpMCUObj.has("@mcuIP"))
											mcuIP = tmpMCUObj.getString("@mcuIP");
										if (tmpMCUObj.has("@mcuPort"))
											mcuIP += (":" + tmpMCUObj.getString("@mcuPort"));
										if (TifDefaultValue.useFakeData)
											mcuIP = TifDefaultValue.mcuIP;
										if (tmpMCUObj.has("@conference"))
											conference = tmpMCUObj.getString("@conference");
										if (tmpMCUObj.has("@conferenceURL"))
											conferenceURL = tmpMCUObj.getString("@conferenceURL");
										if (joinClassObj.has("exchangeAndQueue")) {
											JSONObject queueObject = joinClassObj.getJSONObject("exchangeAndQueue");
											if (queueObject != null && queueObject.has("@queue")) {
												myQueue = queueObject.getString("@queue");
											}
											if (queueObject != null && queueObject.has("@exchange")) {
												exchangeStudentToTeacher = queueObject.getString("@exchange");
											}
											if (xhr.useFakeData)
												teacherRoutingKey = TifDefaultValue.teacherRoutingKey;
											else
												teacherRoutingKey = "queue_teacher_" + courseHourID;
										}
										ret = true;
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				if (!ret && !isReturn) {
					msg.what = 2;
					Bundle data = new Bundle();
					data.putString("errorCode", "JoinClass is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}

				// GetMessageCenter
				if (ret) {
					// A teacher who owns this course hour gets a fresh online student list before
					// the message center is contacted.
					if (UserLoginLogout.isTeacher && teacherID != null && teacherID.compareTo(UserLoginLogout.userId) == 0) {
						OnlineStudentList.init();
						OnlineStudentList.getOnlineStudentListInThread();
					}

					// The endpoint is fetched once and cached in GlobalData. When it is already
					// cached, ret stays true and the step is skipped.
					if (GlobalData.messageCenterEndpoint == null) {
						ret = false;
						try {
							xhr.xhrParameter reqParam = new xhr.xhrParameter();
							reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/configuration/getconfiguration/wfes";
							reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
							reqParam.method = "GET";
							reqParam.async = false;
							reqParam.connectTimeout = 30000;
							reqParam.readTimeout = 30000;
							JSONObject tmpJson = new JSONObject();
							tmpJson.put("configurationItemKey", "messageCenterEndpoint");
							reqParam.putData = tmpJson;
							xhr.xhrResponse response = xhr.requestToServer(reqParam);
							if (response != null && response.code == 200 && response.result != null && response.result != "") {
								JSONObject tmpObject = new JSONObject(response.result);
								if (tmpObject.has("items")) {
									JSONArray tmpArray = tmpObject.getJSONArray("items");
									if (tmpArray.length() == 1) {
										JSONObject tmpItemObject = tmpArray.getJSONObject(0);
										if (tmpItemObject.has("@configurationItemKey")
												&& tmpItemObject.getString("@configurationItemKey").compareTo("messageCenterEndpoint") == 0
												&& tmpItemObject.has("@configurationItemValue")) {
											GlobalData.messageCenterEndpoint = tmpItemObject.getString("@configurationItemValue");
											ret = true;
										}
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				if (!ret && !isReturn) {
					msg.what = 3;
					Bundle data = new Bundle();
					data.putString("errorCode", "GetMessageCenter is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}

				// connect message center
				if (ret)
					ret = RaiseHandMessage.connectMessage();
				if (ret == false && !isReturn) {
					msg.what = 4;
					Bundle data = new Bundle();
					data.putString("errorCode", "connectMessage is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}

				if (ret) {
					// set Profile
					ret = false;

					xhr.xhrParameter reqParam = new xhr.xhrParameter();
					// Unlike the other steps, any 2xx status is accepted here.
					// ConfPlayer.setProfile alone decides success from the body.
					reqParam.url = "http://" + mcuIP + "/profile.json";
					reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
					reqParam.method = "GET";
					reqParam.async = false;
					reqParam.connectTimeout = 30000;
					reqParam.readTimeout = 30000;

					xhr.request req = new xhr.request(reqParam);
					req.start();
					if (req.response != null && req.response.code >= 200 && req.response.code < 300 && req.response.result != null && req.response.result != "") {
						ret = ConfPlayer.setProfile(req.response.result);
					}
				}
				if (ret == false && !isReturn) {
					msg.what = 2;
					Bundle data = new Bundle();
					data.putString("errorCode", "setProfile is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}
				if (ret) {
					// login mcu
					ret = false;
					try {
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = "http://" + mcuIP + "/mcu";
						reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
						reqParam.method = "POST";
						reqParam.async = false;
						reqParam.connectTimeout = 30000;
						reqParam.readTimeout = 30000;
						JSONObject tmpJson = new JSONObject();
						// The peerattr value "32" is sent as the MCU login attribute.
						tmpJson.put("peername", UserLoginLogout.userId);
						tmpJson.put("peerdisplayname", UserLoginLogout.userName);
						tmpJson.put("peerattr", "32");
						tmpJson.put("operation", "login");
						reqParam.putData = tmpJson;

						xhr.request req = new xhr.request(reqParam);
						req.start();
						if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
							JSONObject tmpMCUJsonObj = new JSONObject(req.response.result);
							if (tmpMCUJsonObj.has("Version")) {
								mcuVersion = tmpMCUJsonObj.getInt("Version");
							}
							if (tmpMCUJsonObj.has("PeerID")) {
								// PeerID arrives as hexadecimal text. For example, "1f" becomes
								// 31. longValue keeps the low 64 bits of the parsed number.
								userPeerID = new BigInteger(tmpMCUJsonObj.getString("PeerID"), 16).longValue();
								ret = true;
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if (ret == false && !isReturn) {
					msg.what = 2;
					Bundle data = new Bundle();
					data.putString("errorCode", "LoginMCU is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
					isReturn = true;
				}

				if (ret) {
					ret = false;
					// join conference
					try {
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = "http://" + mcuIP + "/mcu";
						reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
						reqParam.method = "POST";
						reqParam.async = false;
						reqParam.connectTimeout = 30000;
						reqParam.readTimeout = 30000;
						JSONObject tmpJson = new JSONObject();
						// The peer id goes back as hex text, so 31 is sent as "1f", matching the
						// format the login returned.
						tmpJson.put("peerid", Long.toHexString(userPeerID));
						tmpJson.put("confname", conference);
						tmpJson.put("operation", "joinconf");
						tmpJson.put("joinmode", "0");
						reqParam.putData = tmpJson;
						xhr.request req = new xhr.request(reqParam);
						req.start();
						if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
							JSONObject tmpObj = new JSONObject(req.response.result);
							if (tmpObj.has("rc")) {
								// An rc of "0" or "-4" is accepted, but only together with a
								// ConfID. The ConfID is later used as the confid in
								// setrecorderpath.
								if (tmpObj.getString("rc").compareTo("0") == 0 || tmpObj.getString("rc").compareTo("-4") == 0) {
									if (tmpObj.has("ConfID")) {
										conferenceID = tmpObj.getString("ConfID");
										ret = true;
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// Only with fake data, and only for a teacher, a failed join falls back to
				// creating the conference with newconf. Success there does not set conferenceID.
				if (ret == false && xhr.useFakeData && !isReturn && UserLoginLogout.isTeacher) {
					try {
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = "http://" + mcuIP + "/mcu";
						reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
						reqParam.method = "POST";
						reqParam.async = false;
						reqParam.connectTimeout = 30000;
						reqParam.readTimeout = 30000;
						JSONObject tmpJson = new JSONObject();
						tmpJson.put("peerid", Long.toHexString(userPeerID));
						tmpJson.put("confname", conference);
						tmpJson.put("operation", "newconf");
						reqParam.putData = tmpJson;
						xhr.request req = new xhr.request(reqParam);
						req.start();
						if (req.response != null && req.response.code == 200 && req.response.result != null && req.response.result != "") {
							JSONObject tmpObj = new JSONObject(req.response.result);
							if (tmpObj.has("rc")) {
								if (tmpObj.getString("rc").compareTo("0") == 0) {
									ret = true;
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// As the last check in the chain, this block does not need to set isReturn,
				// because every later step requires ret to be true.
				if (ret == false && !isReturn) {
					msg.what = 2;
					Bundle data = new Bundle();
					data.putString("errorCode", "joinConf is failed!");
					msg.setData(data);
					CourseHour.this.leaveClass(true);
				}
				// Recording setup is sent asynchronously and its reply is never checked, so a
				// failure here does not fail the join.
				if (ret && UserLoginLogout.isTeacher && needRecording) {
					try {
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = "http://" + mcuIP + "/mcu";
						reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
						reqParam.method = "POST";
						reqParam.async = true;
						reqParam.connectTimeout = 30000;
						reqParam.readTimeout = 30000;
						JSONObject tmpJson = new JSONObject();
						tmpJson.put("confid", conferenceID);
						tmpJson.put("recorderpath", conferenceURL);
						tmpJson.put("operation", "setrecorderpath");
						reqParam.putData = tmpJson;
						new xhr.request(reqParam).start();
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}

				// Both isJoinClass and the static id must be set for the timer,
				// leaveClass(Handler) and startConfPlayer to treat this object as the joined
				// class.
				if (ret) {
					msg.what = 0;
					Bundle data = new Bundle();
					msg.setData(data);
					isJoinClass = true;
					JoinCourseHoureID = courseHourID;
				}
			}
		}
	});

	/**
	 * Call suppression is switched on before the join thread starts, and only leaveClass(boolean)
	 * switches it off again. A call priority of 2 also rejects calls outright.
	 */
	public void joinClass(Handler mainThreadHandler) {
		if (callPriority == 2) {
			ForcedToRejectCalls.setRejectCall(true);
		}
		CallProcessingCenter.setRefuseToAnswer(InitLibraryTif.mActivity, true);
		joinClassThread.start(mainThreadHandler);
	}

	/**
	 * Works only while a class is joined. It starts ConfPlayer with the MCU address, version,
	 * conference, user and peer id from the join, after switching off audio download, own-video
	 * display, video download and video upload. A failed start is followed by stop, which releases
	 * any partially started player.
	 */
	public boolean startConfPlayer() {
		boolean ret = false;
		if (isJoinClass && JoinCourseHoureID != null && JoinCourseHoureID.length() > 0) {
			ConfPlayer.setCurentMyVideoScreenMode(ConfPlayer.MY_VIDEO_SCREEN_MODE_LANDSCAPE);
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
			ret = ConfPlayer.start(mcuIP, mcuVersion, conference, 1, UserLoginLogout.userId, userPeerID, teacherID, 0, teacherName);
			if (ret == false) {
				ConfPlayer.stop();
			} else
				isStartConfPlayer = true;
		}
		return ret;
	}

	public void stopConfPlayer() {
		ConfPlayer.stop();
		isStartConfPlayer = false;
	}

	/**
	 * Performs the network teardown in this order: close the message connection, stop the player
	 * and leave the conference, log out of the MCU, then leave the class on the server. Every
	 * failure appends a line to errorMessage, but later steps still run. Session fields are
	 * cleared whatever the results. msg.what is set to 1 only when some step failed, and is
	 * otherwise left as it was.
	 */
	public void leaveClassInThread(Message msg) {
		if (msg == null)
			msg = new Message();
		String errorMessage = "";
		RaiseHandMessage.close();
		boolean ret = false;
		// The MCU conference leave needs both a logged-in peer and a conference name. A join that
		// failed before those were set skips straight to logout or to the server leave.
		if (userPeerID != 0 && conference != null) {
			ConfPlayer.stop();
			isStartConfPlayer = false;
			// leave conference
			ret = false;
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = "http://" + mcuIP + "/mcu";
			reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
			reqParam.method = "POST";
			reqParam.async = true;
			reqParam.connectTimeout = 5000;
			reqParam.readTimeout = 5000;
			JSONObject tmpJson = new JSONObject();
			try {
				tmpJson.put("peerid", Long.toHexString(userPeerID));
				tmpJson.put("confname", conference);
				tmpJson.put("operation", "leaveconf");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			reqParam.putData = tmpJson;
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
				try {
					JSONObject tmp = new JSONObject(response.result);
					if (tmp.has("rc") && tmp.getInt("rc") == 0) {
						ret = true;
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if (ret == false) {
				errorMessage += "leave mcu is failed!\n";
				// Only with fake data, and only for a teacher, a failed leave is followed by
				// destroyconf. Its rc is read but does not change the result.
				if (xhr.useFakeData && UserLoginLogout.isTeacher) {
					xhr.xhrParameter _reqParam = new xhr.xhrParameter();
					_reqParam.url = "http://" + mcuIP + "/mcu";
					_reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
					_reqParam.method = "POST";
					_reqParam.async = true;
					_reqParam.connectTimeout = 5000;
					_reqParam.readTimeout = 5000;
					JSONObject _tmpJson = new JSONObject();
					try {
						_tmpJson.put("peerid", Long.toHexString(userPeerID));
						_tmpJson.put("confname", conference);
						_tmpJson.put("operation", "destroyconf");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					_reqParam.putData = _tmpJson;
					xhr.xhrResponse _response = xhr.requestToServer(_reqParam);
					if (_response != null && _response.code == 200 && _response.result != null && _response.result.length() > 0) {
						try {
							JSONObject tmp = new JSONObject(_response.result);
							if (tmp.has("rc")) {
								tmp.getInt("rc");
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		conference = null;
		// logout MCU
		ret = false;
		if (userPeerID != 0) {
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = "http://" + mcuIP + "/mcu";
			reqParam.requestHeaders = RequestAddress.requestMCUHeaders();
			reqParam.method = "POST";
			reqParam.async = true;
			reqParam.connectTimeout = 5000;
			reqParam.readTimeout = 5000;
			JSONObject tmpJson = new JSONObject();
			try {
				tmpJson.put("peerid", Long.toHexString(userPeerID));
				tmpJson.put("operation", "logout");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			reqParam.putData = tmpJson;
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
				try {
					JSONObject tmp = new JSONObject(response.result);
					if (tmp.has("rc") && tmp.getInt("rc") == 0) {
						ret = true;
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if (ret == false) {
				errorMessage += "logout mcu is failed!\n";
			}
		}
		// Cleared even when logout failed, so a repeated leave does not contact the MCU again.
		userPeerID = 0;

		// leave class
		ret = false;
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/leave/wfes";
		reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
		reqParam.method = "GET";
		reqParam.async = true;
		JSONObject tmpJson = new JSONObject();
		try {
			tmpJson.put("courseHourID", courseHourID);
			tmpJson.put("deviceType", "1");
			tmpJson.put("passAuthentication", "1");
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		reqParam.putData = tmpJson;
		xhr.xhrResponse response = xhr.requestToServer(reqParam);
		// Any 200 reply counts as success, and the body is not inspected.
		if (response != null && response.code == 200) {
			ret = true;
		}
		if (ret == false) {
			errorMessage += "leave class is failed!\n";
		}
		mcuIP = null;
		conference = null;
		myQueue = null;
		exchangeStudentToTeacher = null;
		teacherRoutingKey = null;
		raiseHandStatus = WAIT_RAISE_HAND;
		if (errorMessage.length() > 0) {
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("errorMessage", errorMessage);
			msg.setData(data);
		}
	}

	/**
	 * Runs the full network teardown in the background for leaveClass(Handler). The caller learns
	 * the outcome from msg.what, which is 1 when some step failed.
	 */
	public MyThread leaveClassThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			leaveClassInThread(msg);
		}
	});

	/**
	 * Performs the local part of leaving: it lifts call suppression, switches off own video and
	 * unbinds the video surfaces. When isInUserThread is true, it also runs the network teardown
	 * synchronously on the current thread, as the join thread does on failure. It must run before
	 * leaveClassInThread, because it reads userPeerID and conference before those are cleared.
	 */
	private void leaveClass(boolean isInUserThread) {
		ForcedToRejectCalls.setRejectCall(false);
		CallProcessingCenter.setRefuseToAnswer(InitLibraryTif.mActivity, false);
		ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_OFF);
		ConfPlayer.unbindSourceSurfaces();
		// A status above WAIT_RAISE_HAND means the hand is raised or waiting for approval, so the
		// raise-hand button is reset while the conference is still known.
		if (userPeerID != 0 && conference != null && raiseHandStatus > WAIT_RAISE_HAND) {
			RaiseHandMessage.enterRaiseMyHandButton();
		}
		isJoinClass = false;
		JoinCourseHoureID = null;
		OnlineStudentList.clear();
		if (isInUserThread) {
			leaveClassInThread(null);
		}
	}

	/**
	 * Acts only on the instance that is currently joined. Any other instance returns without doing
	 * anything. The local reset happens at once on the caller's thread, and the network teardown
	 * runs on leaveClassThread.
	 */
	public void leaveClass(Handler mainThreadHandler) {
		if (isJoinClass && JoinCourseHoureID != null && JoinCourseHoureID.length() > 0 && JoinCourseHoureID.compareTo(courseHourID) == 0) {
			leaveClass(false);
			leaveClassThread.start(mainThreadHandler);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private synchronized boolean updateEndTimeInThread() {
		boolean ret = false;
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/coursehour/wfes?courseHourID=" + courseHourID;
		reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
		reqParam.method = "GET";
		reqParam.async = false;
		xhr.xhrResponse response = xhr.requestToServer(reqParam);
		if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
			try {
				JSONObject obj = new JSONObject(response.result);
				if (obj.has("items") && obj.isNull("items") == false) {
					JSONArray arry = obj.getJSONArray("items");
					if (arry.length() == 1) {
						ret = true;
						JSONObject obj1 = arry.getJSONObject(0);
						if (obj1.has("@endTime") && obj1.isNull("@endTime") == false && !obj1.getString("@endTime").equals(endTime)) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							endTime = obj1.getString("@endTime");
							if (endTime != null) {
								eTime = format.parse(endTime).getTime();
							}
							if (myTimer != null && eTime > 0) {
								myTimer.cancel();
								// The next check comes after 60000 ms or at the end time,
								// whichever is sooner. For example, an end 20 seconds away gives a
								// 20000 ms delay, and an end 5 minutes away gives 60000 ms.
								long stepTime = 60000;
								if (eTime - TimeUtil.currentTimeMillis() < stepTime)
									stepTime = eTime - TimeUtil.currentTimeMillis();
								myTimer.schedule(timerRunable, stepTime, 1000);
							}
						}
					}
				}
			} catch (JSONException e) {
				ret = false;
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (ParseException e) {
				ret = false;
				ConfigureLog4J.printStackTrace(e, Log);
			}

		}
		return ret;
	}

	private MyThread updateEndTimeThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			msg.what = 1;
			if (updateEndTimeInThread())
				msg.what = 0;
		}
	});

	public void updateEndTime(Handler mainThreadHandler) {
		updateEndTimeThread.start(mainThreadHandler);
	}

	/**
	 * Carries the requested extension from modifyEndTime to its thread. It is reset to 0 after a
	 * successful request.
	 */
	private int _delayMinutes = 0;
	private MyThread modifyEndTime = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			msg.what = 1;
			// A value of 0 or less sends nothing and reports msg.what 1.
			if (_delayMinutes > 0) {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/modifyendtime/wfes?courseHourID=" + courseHourID
						+ "&duration=" + _delayMinutes;
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200) {
					msg.what = 0;
					_delayMinutes = 0;
					// Re-reads the end time after the extension, so eTime and the timer follow the
					// new end.
					updateEndTimeInThread();
				}
			}
		}
	});

	public void modifyEndTime(int delayMinutes, Handler mainThreadHandler) {
		_delayMinutes = delayMinutes;
		modifyEndTime.start(mainThreadHandler);
	}

	/**
	 * Asks the server to end the session now, then re-reads the end time. The timer then sees the
	 * new end and takes its end-of-session branch.
	 */
	private MyThread stopImmediatelyThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			msg.what = 1;
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/modifyendtime/wfes?courseHourID=" + courseHourID
					+ "&stopImmediately=1";
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "GET";
			reqParam.async = false;
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == 200) {
				msg.what = 0;
				updateEndTimeInThread();
			}
		}
	});

	public void stopImmediately(Handler mainThreadHandler) {
		stopImmediatelyThread.start(mainThreadHandler);
	}

	/**
	 * Each call starts a new optionFavorite thread, which reports through the handler with what 0
	 * on success.
	 */
	public void addFavorite(Handler mainThreadHandler) {
		optionFavorite tOptionFavorite = new optionFavorite(1, mainThreadHandler);
		tOptionFavorite.start();
	}

	public void deleteFavorite(Handler mainThreadHandler) {
		optionFavorite tOptionFavorite = new optionFavorite(2, mainThreadHandler);
		tOptionFavorite.start();
	}

	// option: 1 add, 2 delete, 3 update the favorite entry of this course hour
	private class optionFavorite extends Thread {

		public int option = 0;
		public WeakHandler wHandler = null;

		public optionFavorite(int _option, Handler mainThreadHandler) {
			this.option = _option;
			wHandler = new WeakHandler(mainThreadHandler);
		}

		public void run() {
			Message msg = new Message();
			msg.what = 1;
			// Without a favorite list, nothing runs and failure (1) is reported.
			if (AquaPasSData.courseHourFavoriteList != null) {
				switch (this.option) {
				case 1:
					// Refreshes the favorite list first, so that favoriteCourseHourId is set to
					// the id of the entry matching this course hour, or to null, before
					// FavoriteCourseHour is built from this object. On success the id returned by
					// _update is stored back.
					AquaPasSData.courseHourFavoriteList.get(true);
					boolean found = false;
					if (AquaPasSData.courseHourFavoriteList.list.size() > 0) {
						for (int i = 0; i < AquaPasSData.courseHourFavoriteList.list.size(); i++) {
							if (AquaPasSData.courseHourFavoriteList.list.get(i).courseHourID.compareTo(courseHourID) == 0) {
								favoriteCourseHourId = AquaPasSData.courseHourFavoriteList.list.get(i).favoriteItemId;
								found = true;
								break;
							}
						}
					}
					if (found == false) {
						favoriteCourseHourId = null;
					}
					FavoriteCourseHour favoriteCourseHour = new FavoriteCourseHour(AquaPasSData.pasSUser, CourseHour.this);
					if (favoriteCourseHour._update(true).isSuccess()) {
						favoriteCourseHourId = favoriteCourseHour.favoriteItemId;
						msg.what = 0;
					}
					break;
				case 2:
					AquaPasSData.courseHourFavoriteList.get(true);
					found = false;
					if (AquaPasSData.courseHourFavoriteList.list.size() > 0) {
						for (int i = 0; i < AquaPasSData.courseHourFavoriteList.list.size(); i++) {
							if (AquaPasSData.courseHourFavoriteList.list.get(i).courseHourID.compareTo(courseHourID) == 0) {
								favoriteCourseHourId = AquaPasSData.courseHourFavoriteList.list.get(i).favoriteItemId;
								found = true;
								break;
							}
						}
					}
					if (found == false) {
						favoriteCourseHourId = null;
					}
					// When no favorite entry exists, there is nothing to delete, and the operation
					// counts as success.
					if (favoriteCourseHourId == null) {
						msg.what = 0;
						break;
					}
					favoriteCourseHour = new FavoriteCourseHour(AquaPasSData.pasSUser, CourseHour.this);
					if (favoriteCourseHour._delete(true).isSuccess()) {
						favoriteCourseHourId = null;
						msg.what = 0;
					}
					break;
				case 3:
					if (favoriteCourseHourId != null) {
						favoriteCourseHour = new FavoriteCourseHour(AquaPasSData.pasSUser, CourseHour.this);
						if (favoriteCourseHour._update(true).isSuccess()) {
							favoriteCourseHourId = favoriteCourseHour.favoriteItemId;
							msg.what = 0;
						}
					}
					break;
				default:
					break;
				}
			}
			wHandler.sendMessge(msg);
		}

	}

	/**
	 * leaveClass(null) resolves to the Handler overload because null cannot be a boolean. That
	 * overload acts only when this instance is the joined class. The timer is then cancelled and
	 * dropped.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (isJoinClass) {
			leaveClass(null);
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		super.finalize();
	}

	/**
	 * These are the raise-hand states stored in raiseHandStatus. leaveClass(boolean) treats any
	 * value above WAIT_RAISE_HAND as a hand that must be reset.
	 */
	public static final int WAIT_RAISE_HAND = 0;
	public static final int WAIT_AGREE_RAISE_HAND = 1;
	public static final int RAISE_HAND_SUCCESS = 2;
}
