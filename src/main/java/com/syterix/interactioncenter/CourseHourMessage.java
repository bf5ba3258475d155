/*
 * Connects to a course hour's message queue, turns the "notify" messages it receives into calls on
 * an InteractionCenter, and sends "notify" messages back out. connectMessage builds a RabbitQueue
 * that delivers to mHandler. The handler reads the joined course hour from the InteractionCenter
 * for each message and dispatches on the content's "type" field. Key point pushes, unlock, sign-in
 * and exercise commands are acted on only when the sender queue equals the teacher routing key,
 * while volume commands are accepted from any sender. Both sendMessage overloads send only while a
 * connected queue is held.
 */
package com.syterix.interactioncenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;
import com.syterix.myrabbitmq.RabbitQueue;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.wfestif.CourseHourSign;
import com.syterix.wfestif.CourseHourTest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourMessage {
	private static Logger Log = Logger.getLogger(CourseHourMessage.class);
	/**
	 * Set by the constructor and dereferenced by the handler for every message, so a null value
	 * fails on the first delivery.
	 */
	public InteractionCenter mInteractionCenter = null;

	public RabbitQueue mRabbitQueue;
	/**
	 * True only after connectMessage succeeds; close relies on it to decide whether the queue
	 * needs closing.
	 */
	public boolean isConnectMessage;

	public CourseHourMessage(InteractionCenter value) {
		mInteractionCenter = value;
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs this object, so every
	 * dispatch below runs on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CourseHour courseHour = mInteractionCenter.courseHourJoined;
			// Messages arriving while no course hour is joined are dropped without any callback.
			if (courseHour != null && courseHour.isJoinClass()) {
				RabbitMessage rabbitMessage = (RabbitMessage) msg.obj;
				JSONObject obj;
				if (rabbitMessage != null) {
					try {
						if (rabbitMessage.type != null && rabbitMessage.type.compareTo("notify") == 0 && rabbitMessage.content != null) {
							String fileUrl = null;
							String token = null;
							// An empty teacher routing key turns off every teacher-only command,
							// because this branch can then never match.
							if (!TextUtils.isEmpty(courseHour.mJoinClass.teacherRoutingKey) && rabbitMessage.fromQueue != null
									&& rabbitMessage.fromQueue.equals(courseHour.mJoinClass.teacherRoutingKey)) {
								obj = rabbitMessage.content;
								if (obj.has("type") && obj.has("data")
										&& (obj.getString("type").equals("set.fileview.index") || obj.getString("type").equals("set.pushdata.index"))) {
									JSONObject dataObj = obj.optJSONObject("data");
									// All four keys must be present and non-null, and filesequece
									// must be non-empty, before a push is forwarded; otherwise the
									// push is ignored.
									if (dataObj.has("coursewareobjid") && !dataObj.isNull("coursewareobjid") && dataObj.has("filesequece")
											&& !dataObj.isNull("filesequece") && dataObj.getString("filesequece").length() > 0 && dataObj.has("isLock")
											&& !dataObj.isNull("isLock") && dataObj.has("fileurl") && !dataObj.isNull("fileurl")) {
										if (dataObj.has("aquatoken") && !dataObj.isNull("aquatoken")) {
											String ts = JSONUtils.getString(dataObj, "aquatoken");
											// Each half of "a:b" is URL-encoded on its own so the
											// separating colon stays literal, e.g. "a b:c" becomes
											// "a+b:c". Any other number of parts leaves token
											// null, and then no query string is appended.
											String[] tss = ts.split(":");
											if (tss.length == 2) {
												try {
													ts = URLEncoder.encode(tss[0], "UTF-8");
													token = ts;
													token += ":";
													ts = URLEncoder.encode(tss[1], "UTF-8");
													token += ts;

												} catch (UnsupportedEncodingException e) {
													ConfigureLog4J.printStackTrace(e, Log);
													token = null;
												}
											}
										}
										String expire = null;
										if (dataObj.has("expire") && !dataObj.isNull("expire")) {
											expire = JSONUtils.getString(dataObj, "expire");
										}
										String uriPrefix = null;
										if (dataObj.has("uriprefix") && !dataObj.isNull("uriprefix")) {
											uriPrefix = JSONUtils.getString(dataObj, "uriprefix");
										}
										// When the pushed courseware is in the local list and
										// supports HTML5, its HTML5 URL replaces the pushed
										// fileurl; the first matching objectID ends the search
										// whether or not it supports HTML5.
										boolean isVHTML = false;
										if (courseHour.mCourseWareList != null) {
											ArrayList<aquaObject> courseWares = courseHour.mCourseWareList.getList();
											if (courseWares.size() > 0) {
												for (int i = 0; i < courseWares.size(); i++) {
													if (courseWares.get(i).objectID.equals(dataObj.getString("coursewareobjid"))) {
														CourseWare courseWare = (CourseWare) courseWares.get(i);
														if (courseWare.supportHTML5) {
															fileUrl = courseWare.getPPTHTML5URL();
															isVHTML = true;
														}
														break;
													}
												}
											}
										}

										if (fileUrl == null) {
											fileUrl = JSONUtils.getString(dataObj, "fileurl");
											aqua tifAqua = courseHour.mUnionGlobalData.getTifAqua();
											if (!TextUtils.isEmpty(tifAqua.mIPAddress)) {
												// the file url may already carry the cdmi path
												if (fileUrl.indexOf("/aqua/rest/cdmi") == 0) {
													fileUrl = "http://" + tifAqua.mIPAddress + fileUrl;
												} else {
													fileUrl = "http://" + tifAqua.mIPAddress + "/aqua/rest/cdmi" + fileUrl;
												}
											}
											// The token query is added only to a URL built from
											// fileurl, never to an HTML5 URL.
											if (token != null) {
												fileUrl += "?aquatoken=" + token + "&expires=" + expire + "&uriprefix=" + uriPrefix;
											}
										}

										String index = null;
										String step = null;
										// optInt yields 0 for a missing or non-numeric value, so
										// Integer.parseInt below always receives a valid integer
										// string; a missing key also gives "0".
										if (dataObj.has("index")) {
											index = dataObj.optInt("index") + "";
										} else {
											index = "0";
										}
										if (dataObj.has("step")) {
											step = dataObj.optInt("step") + "";
										} else {
											step = "0";
										}
										mInteractionCenter
												.receiveTeacherPushKeyPoint(courseHour.mUnionGlobalData, dataObj.getString("isLock"),
														JSONUtils.getString(dataObj, "coursewareobjid"), dataObj.optInt("filesequece"),
														Integer.parseInt(index), Integer.parseInt(step), fileUrl, isVHTML);
									}
								}
								if (obj.has("type") && obj.getString("type").compareTo("set.ctrl.unlock") == 0) {
									mInteractionCenter.receiveTeacherUnLock();
								}

								// 签到
								if (obj.has("type") && obj.getString("type").compareTo("set.signin.index") == 0 && obj.has("data") && !obj.isNull("data")) {
									// Every sign-in push builds a new CourseHourSign from the raw
									// data object.
									JSONObject coursehoursignObj = obj.optJSONObject("data");
									CourseHourSign sign = new CourseHourSign(courseHour.mUser, courseHour, coursehoursignObj);
									mInteractionCenter.receiveTeacherSignUp(sign);
								}

								// 测试
								if (obj.has("type") && obj.getString("type").compareTo("set.exercise.index") == 0 && obj.has("data") && !obj.isNull("data")) {
									JSONObject coursehourtestObj = obj.optJSONObject("data");
									// testoperator "1" starts an exercise, and "2" together with a
									// testid ends it; any other value is ignored.
									if (coursehourtestObj.has("testoperator") && !coursehourtestObj.isNull("testoperator")
											&& coursehourtestObj.getString("testoperator").compareTo("1") == 0) {
										CourseHourTest test = new CourseHourTest(courseHour.mUser, courseHour, coursehourtestObj);
										mInteractionCenter.receiveTeacherExerciseStart(courseHour.mUnionGlobalData, test);
									} else if (coursehourtestObj.has("testoperator") && !coursehourtestObj.isNull("testoperator")
											&& coursehourtestObj.getString("testoperator").compareTo("2") == 0 && coursehourtestObj.has("testid")
											&& !coursehourtestObj.isNull("testid")) {
										// 结束测试
										mInteractionCenter.receiveTeacherExerciseEnd(coursehourtestObj.getString("testid"));
									}
								}

							}
							// Outside the teacher-sender check: "volume.reduce" reports true,
							// "volume.restore" reports false, and other data is ignored.
							obj = rabbitMessage.content;
							if (obj.has("type") && obj.getString("type").compareTo("set.volume.index") == 0 && obj.has("data") && !obj.isNull("data")) {// 设置音量
								String data = JSONUtils.getString(obj, "data");
								if (data != null && data.compareTo("volume.reduce") == 0) {
									mInteractionCenter.receiveTalkStatus(true);
								} else if (data != null && data.compareTo("volume.restore") == 0) {
									mInteractionCenter.receiveTalkStatus(false);
								}
							}

						}
					} catch (JSONException e) {
						// A JSON error stops handling of the current message only; commands later
						// in the same message are skipped.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Closes any previous queue first, so calling this again replaces the old connection. It
	 * returns false without connecting when the queue name or the message configuration value is
	 * missing.
	 */
	public boolean connectMessage(CourseHour courseHour, boolean isNeedListenMessage) {
		close();
		boolean isCunnect = false;
		if (courseHour != null && courseHour.mJoinClass != null && !TextUtils.isEmpty(courseHour.mJoinClass.myQueue) && courseHour.messageConf != null
				&& !TextUtils.isEmpty(courseHour.messageConf.configurationItemValue)) {
			mRabbitQueue = new RabbitQueue(AppUnionLogin.mContext, courseHour.messageConf.configurationItemValue, courseHour.mJoinClass.myQueue, mHandler);
			mRabbitQueue.setNeedDeclareQueue(false);
			mRabbitQueue.setNeedListenMessage(isNeedListenMessage);
			mRabbitQueue.connectServerInThread();
			// Success is judged by isConnect right after connectServerInThread returns. On failure
			// the queue is closed and dropped, so later sends return false.
			if (mRabbitQueue.isConnect()) {
				isConnectMessage = true;
				isCunnect = true;
			} else {
				isConnectMessage = false;
				mRabbitQueue.close();
				mRabbitQueue = null;

			}
		}
		return isCunnect;
	}

	/**
	 * The flag is cleared even when no queue was closed, which leaves the object ready for a fresh
	 * connectMessage.
	 */
	public void close() {
		if (isConnectMessage && mRabbitQueue != null) {
			mRabbitQueue.close();
			mRabbitQueue = null;
		}
		isConnectMessage = false;
	}

	/**
	 * Wraps type and a string data value into a "notify" message; a JSON error is logged and the
	 * message is still sent with whatever was put.
	 */
	public boolean sendMessage(String toExchange, String fromQueue, String toRoutingKey, String type, String data) {
		boolean isSend = false;
		JSONObject mobj;
		RabbitMessage mRabbitMessage = new RabbitMessage();
		mRabbitMessage.fromQueue = fromQueue;
		mRabbitMessage.toRoutingKey = toRoutingKey;
		mRabbitMessage.toExchange = toExchange;
		mRabbitMessage.type = "notify";
		mobj = new JSONObject();
		mRabbitMessage.content = mobj;
		try {
			mRabbitMessage.content.put("type", type);
			mRabbitMessage.content.put("data", data);

		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}
		if (mRabbitQueue != null && mRabbitQueue.isConnect()) {
			isSend = mRabbitQueue.sendMessage(mRabbitMessage);
		}
		return isSend;
	}

	/**
	 * Same as the string overload, except that data is nested as a JSON object under "data".
	 */
	public boolean sendMessage(String toExchange, String fromQueue, String toRoutingKey, String type, JSONObject data) {
		boolean isSend = false;
		RabbitMessage mRabbitMessage = new RabbitMessage();
		mRabbitMessage.fromQueue = fromQueue;
		mRabbitMessage.toRoutingKey = toRoutingKey;
		mRabbitMessage.toExchange = toExchange;
		mRabbitMessage.type = "notify";
		mRabbitMessage.content = new JSONObject();
		try {
			mRabbitMessage.content.put("type", type);
			mRabbitMessage.content.put("data", data);

		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}
		if (mRabbitQueue != null && mRabbitQueue.isConnect()) {
			isSend = mRabbitQueue.sendMessage(mRabbitMessage);
		}
		return isSend;
	}
}
