/*
 * Runs the classroom raise-hand exchange between students and the teacher over a message queue,
 * and passes other teacher notifications on to the app. All state is static: the queue connection,
 * the Application used for broadcasts, the Handler that receives queue messages, and a list of
 * weakly held UI handlers that are told to redraw. The constructor must run before connectMessage,
 * because connectMessage hands the Handler it builds to the new RabbitQueue. Incoming messages
 * reach that Handler's callback, which branches on whether the user is the current course's
 * teacher, updates OnlineStudentList or the course hour's raiseHandStatus, and then calls
 * sendDrawHandler. Every outgoing action goes through sendMessage; when
 * TifDefaultValue.noMessageServer is set, most actions skip the network and report success.
 */
package com.syterix.libtiftvformobile.tifplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.libtiftvformobile.CommonLibraryTif;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.CourseHourSign;
import com.syterix.libtiftvformobile.data.CourseHourTest;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.OnlineStudentList;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.CourseWareFile;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;
import com.syterix.myrabbitmq.RabbitQueue;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RaiseHandMessage {
	/**
	 * Broadcast action with no extras. It is sent through mApp when a file-view or push-data
	 * notification reaches the teacher's own queue, or reaches a student from a sender other than
	 * the teacher.
	 */
	public static final String ACTION_RECEIVE_STUDENT_SHARE_COURSE_WARE_FILE = "action_com_syterix_tif_tifplayer_RaiseHandMessage_receive_student_share";
	@SuppressWarnings("unused")
	private static Logger Log = Logger
			.getLogger(RaiseHandMessage.class);
	/**
	 * Registers a UI handler for redraw notices, at most once: a handler already in the list,
	 * compared by identity, is not added again. A null handler is ignored. Entries are weak
	 * references, so a handler nothing else holds can be collected and is later pruned by
	 * sendDrawHandler.
	 */
	public static void setDrawHandler(Handler handler) {
		if (handler != null) {
			synchronized (drawHandlerList) {
				boolean isAdded = false;
				for (int i = 0; i < drawHandlerList.size(); i++) {
					if (drawHandlerList.get(i) != null
							&& drawHandlerList.get(i).get() != null
							&& drawHandlerList.get(i).get() == handler) {
						isAdded = true;
						break;
					}
				}
				if (!isAdded)
					drawHandlerList.add(new WeakReference<Handler>(handler));
			}
		}
	}

	/**
	 * Removes only the first live entry that is the same object as the handler. Cleared references
	 * are left in place for sendDrawHandler to prune.
	 */
	public static void removeDrawHandler(Handler handler) {
		if (handler != null) {
			synchronized (drawHandlerList) {
				for (int i = 0; i < drawHandlerList.size(); i++) {
					if (drawHandlerList.get(i) != null
							&& drawHandlerList.get(i).get() != null
							&& drawHandlerList.get(i).get() == handler) {
						drawHandlerList.remove(i);
						break;
					}
				}
			}
		}
	}
	/**
	 * Fans a notice out to every live handler. Each handler gets its own copy through
	 * Message.obtain(msg), because one Message instance cannot be queued on several handlers. A
	 * null msg becomes an empty message with what 0. The index advances only past live entries, so
	 * removing an entry does not skip the next one: for [A, cleared, B], A is sent at i=0, the
	 * cleared entry is removed at i=1, and B, now at index 1, is sent next.
	 */
	private static void sendDrawHandler(Message msg){
		synchronized (drawHandlerList) {
			for (int i = 0; i < drawHandlerList.size();) {
				if (drawHandlerList.get(i) != null
						&& drawHandlerList.get(i).get() != null) {
					if(msg != null)
						drawHandlerList.get(i).get().sendMessage(Message.obtain(msg));
					else
						drawHandlerList.get(i).get().sendEmptyMessage(0);
					i++;
				} else {
					drawHandlerList.remove(i);
				}
			}
		}
	}
	/**
	 * Guarded by synchronizing on the list itself in the register, remove and send methods.
	 */
	private static ArrayList<WeakReference<Handler>> drawHandlerList = new ArrayList<WeakReference<Handler>>();

	/**
	 * True after a successful connectMessage or in noMessageServer mode, and reset by close.
	 * enterRaiseMyHandButton does nothing while it is false.
	 */
	public static boolean isConnectMessage = false;
	/**
	 * Null whenever no connection is open; sendMessage sends only through a connected instance.
	 */
	public static RabbitQueue mRabbitQueue = null;
	public static Application mApp = null;
	/**
	 * Set by each constructor call, so a newer instance replaces the handler used by the next
	 * connectMessage.
	 */
	public static Handler mHandler = null;
	@SuppressWarnings("unchecked")
	public static boolean connectMessage() {
		boolean ret = false;
		if(TifDefaultValue.noMessageServer){
			isConnectMessage = true;
			ret = true;
		}else{
			// Drops any earlier connection first, so repeated calls never keep two queues open.
			close();
			if (GlobalData.currentCourseHour != null
					&& GlobalData.currentCourseHour.myQueue != null) {
				mRabbitQueue = new RabbitQueue(
						mApp,
						GlobalData.messageCenterEndpoint,
						GlobalData.currentCourseHour.myQueue,
						mHandler);
				mRabbitQueue.setNeedDeclareQueue(false);
				mRabbitQueue.setNeedListenMessage(TifDefaultValue.isNeedListenMessage);
				mRabbitQueue.connectServerInThread();
				if (mRabbitQueue.isConnect()) {
					isConnectMessage = true;
					ret = true;
				} else {
					isConnectMessage = false;
					mRabbitQueue.close();
					mRabbitQueue = null;
				}
			}
		}
		return ret;
	}

	/**
	 * A null app keeps the previously stored Application.
	 */
	public RaiseHandMessage(Application app) {
		mHandler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// Messages are ignored unless a course hour exists and the user has joined the
				// class. msg.obj is expected to hold a RabbitMessage. The callback returns false
				// on every path.
				if (GlobalData.currentCourseHour != null
						&& GlobalData.currentCourseHour.isJoinClass) {
					RabbitMessage rabbitMessage = (RabbitMessage) msg.obj;
					try {
						if (rabbitMessage != null) {
							// Teacher path: the user is flagged as teacher and the user ID equals
							// the course's teacherID. Everyone else takes the student path at the
							// else below.
							if (UserLoginLogout.isTeacher
									&& GlobalData.currentCourseHour.teacherID != null
									&& UserLoginLogout.userId != null
									&& UserLoginLogout.userId
											.compareTo(GlobalData.currentCourseHour.teacherID) == 0) {
								// The teacher acts only on "notify" messages addressed to its own
								// queue.
								if(rabbitMessage.toRoutingKey != null && rabbitMessage.toRoutingKey.compareTo(GlobalData.currentCourseHour.myQueue) == 0){
									if(rabbitMessage.type != null && rabbitMessage.type.compareTo("notify") == 0){
										if(rabbitMessage.content != null){
											JSONObject content = rabbitMessage.content;
											// conf.join: data holds the student's user ID. A
											// student already in the raise-hand list is ignored.
											// Otherwise the online entry is reset: not speaking,
											// routing key taken from the sender's queue, and old
											// peer ID cleared. The same object is then appended,
											// so both lists share it. The routing key recorded
											// here is what conf.joinok and hangStudentRaiseHand
											// later match on.
											if (content.has("type")
													&& content.getString(
															"type")
															.compareTo("conf.join") == 0
													&& content.has("data")
													&& !content.isNull("data")) {
												String raiseHandUserID = content
														.getString("data");
												Log.info("收到" + raiseHandUserID + "举手消息。");
												if (OnlineStudentList.mRaiseHandStudentList != null) {
													boolean isData = false;
													for (int i = 0; i < OnlineStudentList.mRaiseHandStudentList
															.size(); i++) {
														if (raiseHandUserID
																.compareTo(OnlineStudentList.mRaiseHandStudentList
																		.get(i).mStudentID) == 0) {
															isData = true;
															break;
														}
													}
													if (!isData) {
														if (OnlineStudentList.mOnlineStudentList != null) {
															int index = 0;
															for (int i = 0; i < OnlineStudentList.mOnlineStudentList
																	.size(); i++) {
																if (raiseHandUserID
																		.compareTo(OnlineStudentList.mOnlineStudentList
																				.get(i).mStudentID) == 0) {
																	isData = true;
																	index = i;
																	break;
																}
															}
															if (isData) {
																OnlineStudentList.mOnlineStudentList
																		.get(index).isSpeaking = false;
																OnlineStudentList.mOnlineStudentList
																		.get(index).routingKey = rabbitMessage.fromQueue;
																//清空之前widpeerid
																OnlineStudentList.mOnlineStudentList
																		.get(index).peerId = null;
																OnlineStudentList.mRaiseHandStudentList
																		.add(OnlineStudentList.mOnlineStudentList
																				.get(index));
															} else {
																// The student is not in the cached online list, so
																// the list is refreshed and searched once more. If
																// the student is still missing, the callback returns
																// without adding anyone or notifying.
																if (OnlineStudentList
																		.getOnlineStudentListInThread()) {
																	for (int i = 0; i < OnlineStudentList.mOnlineStudentList
																			.size(); i++) {
																		if (raiseHandUserID
																				.compareTo(OnlineStudentList.mOnlineStudentList
																						.get(i).mStudentID) == 0) {
																			isData = true;
																			index = i;
																			break;
																		}
																	}
																	if (isData) {
																		OnlineStudentList.mOnlineStudentList
																				.get(index).isSpeaking = false;
																		OnlineStudentList.mOnlineStudentList
																				.get(index).routingKey = rabbitMessage.fromQueue;
																		//清空之前widpeerid
																		OnlineStudentList.mOnlineStudentList
																				.get(index).peerId = null;
																		OnlineStudentList.mRaiseHandStudentList
																				.add(OnlineStudentList.mOnlineStudentList
																						.get(index));
																	} else {
																		return false;
																	}
																} else {
																	return false;
																}
															}
														} else {
															return false;
														}
														// Sent only when a student was newly added; handlers
														// see what 0 and a status string in the bundle.
														Message msg2 = new Message();
														msg2.what = 0;
														Bundle bundleData = new Bundle();
														bundleData.putString(
																"status",
																"new people raise his hand.");
														msg2.setData(bundleData);
														sendDrawHandler(msg2);
													}
												} else {
													return false;
												}
											} else if (content.has("type")
													&& (content.getString(
															"type").compareTo(
																	"conf.cancel") == 0 || content
															.getString("type")
															.compareTo(
																	"conf.hang") == 0)
													&& content.has("data")
													&& !content.isNull("data")) {
												// conf.cancel or conf.hang: data is the user ID. The
												// first matching raise-hand entry is removed, and
												// handlers are notified only if one was removed.
												String raiseHandUserID = content
														.getString("data");
												Log.info("收到"
														+ raiseHandUserID
														+ "挂断消息或取消举手消息。"
														+ content.getString("type"));
												if (OnlineStudentList.mRaiseHandStudentList != null) {
													boolean isData = false;
													int index = 0;
													for (int i = 0; i < OnlineStudentList.mRaiseHandStudentList
															.size(); i++) {
														if (raiseHandUserID
																.compareTo(OnlineStudentList.mRaiseHandStudentList
																		.get(i).mStudentID) == 0) {
															isData = true;
															index = i;
															break;
														}
													}
													if (isData) {
														OnlineStudentList.mRaiseHandStudentList
																.remove(index);
														sendDrawHandler(null);
													}
												} else {
													return false;
												}
											} else if (content.has("type")
													&& content.getString(
															"type")
															.compareTo("conf.joinok") == 0
													&& content.has("data")
													&& !content.isNull("data")) {
												// conf.joinok: data is the student's peer ID, sent
												// in hex by joinConfOk. The student is found by
												// sender queue against the routing key stored at
												// conf.join, then marked speaking with that peer ID.
												String talkPeerID = content
														.getString("data");
												Log.info("收到" + rabbitMessage.fromQueue
														+ "开始发言消息.");
												if (OnlineStudentList.mRaiseHandStudentList != null) {
													boolean isData = false;
													int index = 0;
													for (int i = 0; i < OnlineStudentList.mRaiseHandStudentList
															.size(); i++) {
														if (rabbitMessage.fromQueue
																.compareTo(OnlineStudentList.mRaiseHandStudentList
																		.get(i).routingKey) == 0) {
															isData = true;
															index = i;
															break;
														}
													}
													if (isData) {
														OnlineStudentList.mRaiseHandStudentList
																.get(index).isSpeaking = true;
														OnlineStudentList.mRaiseHandStudentList
																.get(index).peerId = talkPeerID;
														sendDrawHandler(null);
													}
												} else {
													return false;
												}
											} else if(content.has("type")
													&& (content.getString("type").compareTo("set.fileview.index") == 0
													|| content.getString("type").compareTo("set.pushdata.index") == 0)
													&& content.has("data")){
												// The broadcast carries no data from the message;
												// receivers learn only that a share arrived.
												Intent intent = new Intent();
												intent.setAction(ACTION_RECEIVE_STUDENT_SHARE_COURSE_WARE_FILE);
												mApp.sendBroadcast(intent);
											}
										}
									}
								}
							} else {
								// Student path, for "notify" messages with content. Messages from
								// the teacher's routing key to this queue drive the raise-hand
								// states. Other messages from the teacher carry courseware,
								// unlock, exercise and sign-in commands. Messages from any other
								// sender can only trigger the share broadcast.
								if (rabbitMessage.type != null
										&& rabbitMessage.type.compareTo("notify") == 0) {
									if (rabbitMessage.content != null) {
										if (GlobalData.currentCourseHour.teacherRoutingKey != null
												&& rabbitMessage.fromQueue != null
												&& rabbitMessage.fromQueue
														.compareTo(GlobalData.currentCourseHour.teacherRoutingKey) == 0) {
											if(rabbitMessage.toRoutingKey != null
												&& rabbitMessage.toRoutingKey.compareTo(GlobalData.currentCourseHour.myQueue) == 0){
												JSONObject content = rabbitMessage.content;
												if (content.has("type")
														&& content.getString(
																"type")
																.compareTo("conf.accept") == 0
														&& content.has("data")) {
													Log.info("接收到"
															+ rabbitMessage.fromQueue
															+ "同意举手消息。");
													// conf.accept: video upload is switched on first. On
													// success the status becomes RAISE_HAND_SUCCESS and
													// the teacher is sent conf.joinok. On failure
													// conf.hang is sent so the teacher drops this
													// student, the status reverts, and handlers get what
													// 1 with an errorMessage bundle. Status writes lock
													// on the course hour object.
													if (ConfPlayer
															.setUploadVideoSwitch(ConfPlayer.SWITCH_ON)) {
														synchronized (GlobalData.currentCourseHour) {
															GlobalData.currentCourseHour.raiseHandStatus = CourseHour.RAISE_HAND_SUCCESS;
														}
														joinConfOk();
														sendDrawHandler(null);
													} else {
														hangMyConf();
														synchronized (GlobalData.currentCourseHour) {
															GlobalData.currentCourseHour.raiseHandStatus = CourseHour.WAIT_RAISE_HAND;
														}
														Message msgg = new Message();
														Bundle bundleData2 = new Bundle();
														msgg.what = 1;
														bundleData2
																.putString(
																		"errorMessage",
																		"upload my vedio source is failed!");
														msgg.setData(bundleData2);
														sendDrawHandler(msgg);
													}
												}
												// A separate check rather than an else-if, but one
												// type value can match only one of the two. Deny or
												// hang turns upload off, whatever that call returns,
												// and resets the status.
												if (content.has("type")
														&& (content
																.getString(
																		"type")
																.compareTo(
																		"conf.deny") == 0 || content
																.getString(
																		"type")
																.compareTo(
																		"conf.hang") == 0)) {
													Log.info("接收到"
															+ rabbitMessage.fromQueue
															+ "拒絕舉手或者掛斷消息。"
															+ content
																	.getString("type"));
													ConfPlayer
															.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
													synchronized (GlobalData.currentCourseHour) {
														GlobalData.currentCourseHour.raiseHandStatus = CourseHour.WAIT_RAISE_HAND;
													}
													sendDrawHandler(null);
												}
											}else{
											// Teacher messages not addressed to this queue.
											JSONObject content = rabbitMessage.content;
											if (content.has("type")
													&&(content
													.getString(
															"type")
													.compareTo(
															"set.fileview.index") == 0 || content
													.getString(
															"type")
													.compareTo(
															"set.pushdata.index") == 0)
													&& content.has("data")) {
												// The file is opened only when coursewareobjid, a
												// non-empty filesequece, isLock and fileurl are all
												// present and non-null. Otherwise the message is
												// ignored.
												JSONObject data = content.optJSONObject("data");
												String aquaToken = null;
												if(data.has("coursewareobjid") && !data.isNull("coursewareobjid")
														&& data.has("filesequece") && !data.isNull("filesequece")
														&& data.getString("filesequece").length()>0
														&& data.has("isLock") && !data.isNull("isLock")
														&& data.has("fileurl") && !data.isNull("fileurl")){
													if(data.has("aquatoken") && !data.isNull("aquatoken")){
														// The token must split on ':' into exactly two
														// parts. Each part is URL-encoded on its own and the
														// colon is kept literal, so "a b:c/d" becomes
														// "a+b:c%2Fd". Any other shape leaves aquaToken null
														// and the URL gets no query.
														String[] aquaTokenTmp = data.optString("aquatoken").split(":");
														if(aquaTokenTmp.length == 2){
															try {
																aquaToken = URLEncoder.encode(aquaTokenTmp[0],"UTF-8") + ":" + URLEncoder.encode(aquaTokenTmp[1],"UTF-8");
															} catch (UnsupportedEncodingException e) {
																ConfigureLog4J.printStackTrace(e, Log);
															}
														}
													}
													String expire = null;
													if (data.has("expire") && !data.isNull("expire")) {
														expire = data.optString("expire");
													}
													String uriprefix = null;
													if (data.has("uriprefix") && !data.isNull("uriprefix")) {
														uriprefix = data.optString("uriprefix");
													}
													String fileurl = data.optString("fileurl");
													// The token, expires and uriprefix query is appended
													// only when a token was built, and the whole string
													// is passed to formatRequestURI as a GET.
													fileurl = AquaData.mAqua.formatRequestURI("GET", fileurl + (aquaToken!=null ? ("?aquatoken=" + aquaToken + "&expires=" + expire + "&uriprefix=" + uriprefix) : ""));
														// filesequece is read with optInt, so a non-numeric
														// value becomes 0.
														CommonLibraryTif
																.lockedAndOpenCourseWareFile(
																		data.getString("isLock"),
																		data.optString("coursewareobjid"),
																		data.optInt("filesequece"),
																		fileurl);
												}
											}
												// set.ctrl.unlock needs no data and closes the lock
												// popup.
												if(content.has("type") && content.getString("type").compareTo("set.ctrl.unlock") == 0){
													CommonLibraryTif.dismissLockPopupWindow();
												}
												// set.exercise.index: testoperator "1" starts a test
												// built from data, and "2" together with a testid
												// ends that test. Any other value is ignored.
												if(content.has("type")&&(content.getString("type").compareTo("set.exercise.index") == 0)
														&& content.has("data") && !content.isNull("data"))
												{
													JSONObject mContent = content.optJSONObject("data");
													if (mContent.has("testoperator") && !mContent.isNull("testoperator")
															&& mContent.getString("testoperator").compareTo("1") == 0) {
														CommonLibraryTif.startClassTest(new CourseHourTest(mContent));
													}else if(mContent.has("testoperator") && !mContent.isNull("testoperator")
															&& mContent.getString("testoperator").compareTo("2") == 0
															&& mContent.has("testid") && ! mContent.isNull("testid")){
														CommonLibraryTif.endClassTest(mContent.getString("testid"));
													}
												}
												// set.signin.index builds a sign-in from the current
												// course hour and the data object.
												if(content.has("type") && content.getString("type").compareTo("set.signin.index") == 0
														&& content.has("data") && !content.isNull("data")){
													JSONObject mContent = content.optJSONObject("data");
													CommonLibraryTif.receiveTeacherSignUp(new CourseHourSign(GlobalData.currentCourseHour,mContent));
												}
											}
										} else {
											// Sender is not the teacher; only a file-view or
											// push-data share is acted on.
											JSONObject content = rabbitMessage.content;
											if(content.has("type") && (content.getString("type").compareTo("set.fileview.index") == 0
													|| content.getString("type").compareTo("set.pushdata.index") == 0)
												&& content.has("data")){
												Intent intent = new Intent();
												intent.setAction(ACTION_RECEIVE_STUDENT_SHARE_COURSE_WARE_FILE);
												mApp.sendBroadcast(intent);
											}
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// A JSONException, for example from getString on a missing or wrong-typed
						// key, is logged and the rest of the message is dropped.
						ConfigureLog4J.printStackTrace(e, Log);
					}

				}
				return false;
			}
		});
		if (app != null) {
			mApp = app;
		}
	}

	/**
	 * Button toggle driven by raiseHandStatus. Waiting raises the hand, a pending request is
	 * cancelled, and an active talk is hung up with upload switched off. The new status is set
	 * whatever the send returned. Handlers are notified whenever the preconditions hold; the
	 * return value is the send result.
	 */
	public static boolean enterRaiseMyHandButton() {
		boolean ret = false;
		if (GlobalData.currentCourseHour != null
				&& GlobalData.currentCourseHour.isJoinClass
				&& GlobalData.currentCourseHour.exchangeStudentToTeacher != null
				&& isConnectMessage) {
			switch (GlobalData.currentCourseHour.raiseHandStatus) {
			case CourseHour.WAIT_RAISE_HAND:
				ret = raiseMyHand();
				// Set after raiseMyHand returns. In noMessageServer mode the synthetic accept it
				// queued on mHandler is processed later on the handler's thread and then moves the
				// status on to RAISE_HAND_SUCCESS.
				synchronized (GlobalData.currentCourseHour) {
					GlobalData.currentCourseHour.raiseHandStatus = CourseHour.WAIT_AGREE_RAISE_HAND;
				}
				break;
			case CourseHour.WAIT_AGREE_RAISE_HAND:
				ret = dropMyHand();
				synchronized (GlobalData.currentCourseHour) {
					GlobalData.currentCourseHour.raiseHandStatus = CourseHour.WAIT_RAISE_HAND;
				}
				break;
			case CourseHour.RAISE_HAND_SUCCESS:
				ret = hangMyConf();
				ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
				synchronized (GlobalData.currentCourseHour) {
					GlobalData.currentCourseHour.raiseHandStatus = CourseHour.WAIT_RAISE_HAND;
				}
				break;
			default:
				break;
			}
			sendDrawHandler(null);
		}
		return ret;
	}

	/**
	 * Wraps option and data as content type and data in a "notify" message. Returns false without
	 * sending when no connected queue exists, which includes noMessageServer mode. A JSON error is
	 * logged and the message is still sent.
	 */
	public static boolean sendMessage(String toExchange,
			String fromRoutkeyID, String toRoutkeyID, String option,
			String data) {
		boolean ret = false;
		RabbitMessage msg = new RabbitMessage();
		msg.fromQueue = fromRoutkeyID;
		msg.toRoutingKey = toRoutkeyID;
		msg.toExchange = toExchange;
		msg.type = "notify";
		msg.content = new JSONObject();
		try {
			msg.content.put("type", option);
			msg.content.put("data", data);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		if (mRabbitQueue != null && mRabbitQueue.isConnect()) {
			ret = mRabbitQueue.sendMessage(msg);
		}
		return ret;
	}
	
	/**
	 * Addressed from and to this user's own queue, asking for the volume to be lowered; finishTalk
	 * asks for it to be restored.
	 */
	public static boolean startTalk() {
		return sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
				GlobalData.currentCourseHour.myQueue, GlobalData.currentCourseHour.myQueue, "set.volume.index", "volume.reduce");
	}
	
	public static boolean finishTalk() {
		return sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
				GlobalData.currentCourseHour.myQueue, GlobalData.currentCourseHour.myQueue, "set.volume.index", "volume.restore");
	}

	/**
	 * Same as the String overload but carries a JSON object as data; shareMyRecord uses it.
	 */
	public static boolean sendMessage(String toExchange,
			String fromRoutkeyID, String toRoutkeyID, String option,
			JSONObject data) {
		boolean ret = false;
		RabbitMessage msg = new RabbitMessage();
		msg.fromQueue = fromRoutkeyID;
		msg.toRoutingKey = toRoutkeyID;
		msg.toExchange = toExchange;
		msg.type = "notify";
		msg.content = new JSONObject();
		try {
			msg.content.put("type", option);
			msg.content.put("data", data);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		if (mRabbitQueue != null && mRabbitQueue.isConnect()) {
			ret = mRabbitQueue.sendMessage(msg);
		}
		return ret;
	}
	
	
	/**
	 * Needs a non-empty exchange and myQueue, otherwise returns false. fileurl is built by
	 * concatenating aquaRoot, parentURI and objectName. The share goes to the teacher's routing
	 * key as set.pushdata.index.
	 */
	public static boolean shareMyRecord(CourseWareFile file){
		boolean ret = false;
		if(GlobalData.currentCourseHour != null){
			if(GlobalData.currentCourseHour.exchangeStudentToTeacher != null
					&&GlobalData.currentCourseHour.exchangeStudentToTeacher.length() > 0
					&& GlobalData.currentCourseHour.myQueue != null
					&& GlobalData.currentCourseHour.myQueue.length() > 0){
				try{
					JSONObject data = new JSONObject();
					data.put("coursewareobjid", file.coursewareObjectID);
					data.put("filecontainerurl", file.parentURI);
					data.put("fileobjid", file.objectID);
					data.put("fileurl", file.mAqua.aquaRoot + file.parentURI + file.objectName);
					data.put("thumbfileobjid", file.thumbnailObjectId);
					ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
							GlobalData.currentCourseHour.myQueue, GlobalData.currentCourseHour.teacherRoutingKey, "set.pushdata.index", data);
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		Log.info("学生推送分享。" + ret);
		return ret;
	}
	/**
	 * 开始举手
	 * 
	 * @return
	 */
	public static boolean raiseMyHand() {
		boolean ret = false;
		ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
				GlobalData.currentCourseHour.myQueue,
				GlobalData.currentCourseHour.teacherRoutingKey,
				"conf.join",
				UserLoginLogout.userId);
		// In noMessageServer mode the send result is overridden to true. A fabricated conf.accept,
		// from the teacher key to this queue, is posted to mHandler so the student path proceeds
		// as if the teacher had accepted.
		if(TifDefaultValue.noMessageServer){
			ret = true;
			RabbitMessage rabbitMessage = new RabbitMessage();
			Message msg = new Message();
			rabbitMessage.fromQueue = GlobalData.currentCourseHour.teacherRoutingKey;
			rabbitMessage.toRoutingKey = GlobalData.currentCourseHour.myQueue;
			rabbitMessage.type = "notify";
			rabbitMessage.content = new JSONObject();
			try {
				rabbitMessage.content.put("type", "conf.accept");
				rabbitMessage.content.put("data", "0");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			msg.obj = rabbitMessage;
			mHandler.sendMessage(msg);
		}
		Log.info("学生向老师发送举手消息。" + ret);
		return ret;
	}

	/**
	 * 取消举手
	 * 
	 * @return
	 */
	public static boolean dropMyHand() {
		boolean ret = false;
		// In noMessageServer mode nothing is sent and success is reported; hangMyConf and
		// joinConfOk do the same.
		if(TifDefaultValue.noMessageServer){
			ret = true;
		}else{
			ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
					GlobalData.currentCourseHour.myQueue,
					GlobalData.currentCourseHour.teacherRoutingKey,
					"conf.cancel",
					UserLoginLogout.userId);
			Log.info("学生向老师发送取消举手。" + ret);
		}
		return ret;
	}

	/**
	 * 挂断
	 * 
	 * @return
	 */
	public static boolean hangMyConf() {
		boolean ret = false;
		if(TifDefaultValue.noMessageServer){
			ret = true;
		}else{
			ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
					GlobalData.currentCourseHour.myQueue,
					GlobalData.currentCourseHour.teacherRoutingKey,
					"conf.hang",
					UserLoginLogout.userId);
			Log.info("学生向老师发送挂断消息。" + ret);
		}
		return ret;
	}

	/**
	 * 开始发言
	 * 
	 * @return
	 */
	public static boolean joinConfOk() {
		boolean ret = false;
		if(TifDefaultValue.noMessageServer){
			ret = true;
		}else{
			// The peer ID is sent as lowercase hex through Long.toHexString, so 255 goes out as
			// "ff". The teacher stores it on the speaking student's entry.
			ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
					GlobalData.currentCourseHour.myQueue,
					GlobalData.currentCourseHour.teacherRoutingKey,
					"conf.joinok",
					Long.toHexString(GlobalData.currentCourseHour.userPeerID));
			Log.info("学生向老师发送开始发言。" + ret);
		}
		return ret;
	}

	/**
	 * 接受举手
	 * 
	 * @param studentRoutingKey
	 * @return
	 */
	public static boolean acceptStudentRaiseHand(String studentRoutingKey) {
		boolean ret = false;
		// A null routing key sends nothing and returns false. The accept carries the teacher's own
		// peer ID in hex. In noMessageServer mode the method returns true before logging.
		if (studentRoutingKey != null) {
			if(TifDefaultValue.noMessageServer){
				ret = true;
				return true;
			}else{
				ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
						GlobalData.currentCourseHour.myQueue,
						studentRoutingKey,
						"conf.accept",
						Long.toHexString(GlobalData.currentCourseHour.userPeerID));
			}
		}
		Log.info("老师向" + studentRoutingKey + "学生发送接受举手消息." + ret);
		return ret;
	}

	/**
	 * 挂断学生发言
	 * 
	 * @param studentRoutingKey
	 * @return
	 */
	public static boolean hangStudentRaiseHand(String studentRoutingKey) {
		boolean ret = false;
		if (studentRoutingKey != null) {
			if(TifDefaultValue.noMessageServer){
				ret = true;
				return true;
			}else{
				// Hangs up only a student found in the raise-hand list by routing key. The entry
				// is removed and handlers notified only when the send succeeded, so a failed send
				// keeps the student listed.
				if (OnlineStudentList.mRaiseHandStudentList != null) {
					boolean isData = false;
					int index = 0;
					for (int i = 0; i < OnlineStudentList.mRaiseHandStudentList
							.size(); i++) {
						if (studentRoutingKey
								.compareTo(OnlineStudentList.mRaiseHandStudentList
										.get(i).routingKey) == 0) {
							isData = true;
							index = i;
							break;
						}
					}
					if (isData) {
						ret = sendMessage(GlobalData.currentCourseHour.exchangeStudentToTeacher,
								GlobalData.currentCourseHour.myQueue,
								studentRoutingKey,
								"conf.hang",
								"");
						if (ret) {
							OnlineStudentList.mRaiseHandStudentList.remove(index);
							sendDrawHandler(null);
						}
					}
				}
			}
		}
		Log.info("老师向" + studentRoutingKey + "学生发送挂断消息." + ret);
		return ret;
	}

	/**
	 * Acts only while flagged connected: the queue is closed and cleared, then the flag is reset.
	 */
	public static void close() {
		if (isConnectMessage) {
			if (mRabbitQueue != null) {
				mRabbitQueue.close();
				mRabbitQueue = null;
			}
			isConnectMessage = false;
		}
	}
}
