/*
 * Bridges a RabbitMQ queue and the call processing center. Incoming messages arrive on a
 * main-looper handler and are sorted by message type and command. Most become Task objects queued
 * through CallProcessingCenter.addTask, while user messages and unknown types are also sent out as
 * broadcasts. All fields are static, so the constructor only creates the shared queue.
 * connectInThread must then be called to connect, register the agent with ACD and unregister APNS,
 * and close sends the ACD removal before tearing the queue down.
 */
package com.syterix.callprocessingcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppService;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;
import com.syterix.myrabbitmq.RabbitQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageExecution {

	private static Logger Log = Logger.getLogger(MessageExecution.class);
	/**
	 * Shared by every instance and by the static send methods; null until the constructor gets
	 * three non-null arguments and again after close, and while null every send returns false.
	 */
	private static RabbitQueue mRabbitQueue = null;
	/**
	 * Bound to the main looper, so message handling and the tasks and broadcasts it issues start
	 * on the main thread; the RabbitQueue delivers each received RabbitMessage as msg.obj.
	 */
	private static Handler mReceiveHandler = new Handler(Looper.getMainLooper(),new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg != null && msg.obj != null){
				RabbitMessage rMsg = (RabbitMessage)msg.obj;
				// Type "CSC" carries call signalling, "UI" carries user and monitor messages, and
				// any other type is forwarded as an unknown-message broadcast.
				if(rMsg != null && rMsg.type.compareTo("CSC") == 0){
					myCSCMessage myMsg = new myCSCMessage(rMsg);
					if(myMsg != null
							&& myMsg.mCommand != null)
					{
						// One Task is built per message and queued only by branches that set a
						// type; TransferAccept and unmatched commands never queue it.
						Task task = new Task();
						task.mMsg = myMsg;

						//呼叫
						if(myMsg.mCommand.compareTo("Initialize") == 0)
						{
							// While refuseToAnswer is set, the incoming call is stored as missed
							// (time, caller routing key and display name, conference name) and
							// queued as a reject whose reason is the sender queue, instead of
							// being offered as a received call.
							if(CallProcessingCenter.refuseToAnswer == true){
								JSONObject obj = new JSONObject();
								try {
									obj.put("callTime", TimeUtil.currentTimeMillis());
									obj.put("callerRoutingKey", task.mMsg.mCaller.mPeerName);
									obj.put("callerName", task.mMsg.mCaller.mPeerDisplayName);
									obj.put("callConfName", task.mMsg.mConf.mConfName);
									CallProcessingCenter.callDatabase.addNewMissedCall(obj);
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
								task.type = Task.TYPE_REJECT_CALL;
								task.mReason = myMsg.fromQueue;
							}else{
								task.type = Task.TYPE_RECEIVE_CALL;
							}
							CallProcessingCenter.addTask(task);
						}
						//断开呼叫
						else if(myMsg.mCommand.compareTo("Release") == 0)
						{
							task.type = Task.TYPE_RECEIVE_RELEASE;
							CallProcessingCenter.addTask(task);
						}
						//接听
						else if(myMsg.mCommand.compareTo("InitializeAccept") == 0)
						{
							task.type = Task.TYPE_RECEIVE_ANSWER;
							CallProcessingCenter.addTask(task);
						}
						//拒绝接听
						else if(myMsg.mCommand.compareTo("InitializeReject") == 0)
						{
							task.type = Task.TYPE_RECEIVE_REJECT;
							CallProcessingCenter.addTask(task);
						}
						//转移等待呼叫发起
						else if(myMsg.mCommand.compareTo("TransferBegin") == 0){
							task.type = Task.TYPE_RECEIVE_TRANSFER_BEGIN;
							CallProcessingCenter.addTask(task);
						}
						//转移呼叫
						else if(myMsg.mCommand.compareTo("Transfer") == 0){
							task.type = Task.TYPE_RECEIVE_TRANSFER;
							CallProcessingCenter.addTask(task);
						}
						//转移接受
						else if(myMsg.mCommand.compareTo("TransferAccept") == 0){
							// TransferAccept queues nothing: when the caller is this peer, it
							// wakes the thread waiting on CallCenter.callWaitAnswer with result
							// true.
							if(myMsg != null && myMsg.mCaller != null
									&& myMsg.mCaller.mPeerName.compareTo(MCURequest.mPeer.mPeerName) == 0){
								// notifyAll requires holding this monitor, and setting result
								// inside the same block makes it visible to the waiter once it
								// reacquires the lock.
								synchronized (CallCenter.callWaitAnswer) {
									CallCenter.callWaitAnswer.result = true;
									CallCenter.callWaitAnswer.notifyAll();
								}							
							}
						}
						//转移取消
						else if(myMsg.mCommand.compareTo("TransferCancel") == 0){
							task.type = Task.TYPE_RECEIVE_TRANSFER_CANCEL;
							CallProcessingCenter.addTask(task);
						}
						//转移完成
						else if(myMsg.mCommand.compareTo("TransferComplete") == 0){
							task.type = Task.TYPE_RECEIVE_TRANSFER_COMPLETE;
							CallProcessingCenter.addTask(task);
						}
					}
				}else if(rMsg != null && rMsg.type.compareTo("UI") == 0){
					myInfoMessage myMsg = new myInfoMessage(rMsg);
					Task task = new Task();
					task.mInfoMsg = myMsg;
					// A user message is both queued and broadcast, so receivers outside the task
					// loop get sender, receiver, content and the current user id.
					if(myMsg.mCommand.compareTo("MSG") == 0){
						task.type = Task.TYPE_RECEIVE_USER_MESSAGE;
						CallProcessingCenter.addTask(task);
						//添加消息接收广播
						Intent intent = new BroadcastNotice(CallProcessingCenter.mContext);
						intent.setAction("com.syterix.callprocessingcenter.receiver.receiveUserMessage");
						intent.putExtra("senderRoutingKey", myMsg.fromQueue);
						intent.putExtra("receiverRoutingKey", myMsg.toRoutingKey);
						intent.putExtra("content", myMsg.mMessage);
						intent.putExtra("userID", CallProcessingCenter.user.Id);
						CallProcessingCenter.mContext.sendBroadcast(intent);
					}else if(myMsg.mCommand.compareTo("monitor") == 0){
						task.type = Task.TYPE_RECEIVE_MONITOR;
						CallProcessingCenter.addTask(task);
					}else if(myMsg.mCommand.compareTo("acceptMonitor") == 0){
						// acceptMonitor is acted on only when it names this peer as the monitor
						// and comes from a listed peer still waiting for acceptance; only the
						// first such entry is handled.
						if(myMsg.mMonitorRoutingKey != null && MCURequest.mPeer != null 
								&& MCURequest.mPeer.mPeerName != null 
								&& myMsg.mMonitorRoutingKey.compareTo(MCURequest.mPeer.mPeerName) == 0){
							if(myMsg.fromQueue != null){
								// Locking the list keeps the scan and the timer change from
								// interleaving with other code that locks the same list.
								synchronized (MonitorCenter.mBeMonitoredPeerList) {
									boolean found = false;
									for(int i = 0; i < MonitorCenter.mBeMonitoredPeerList.size(); i++){
										if(myMsg.fromQueue.compareTo(MonitorCenter.mBeMonitoredPeerList.get(i).mRoutingKey) == 0){
											if(MonitorCenter.mBeMonitoredPeerList.get(i).mMonitorLineStatus == MonitorCenter.MONITOR_LINE_STATUS_WAITING_ACCEPT){
												if(MonitorCenter.mBeMonitoredPeerList.get(i).waitTimer != null){
													// Cancelling and clearing the wait timer stops it
													// from firing after the accept has been handled.
													MonitorCenter.mBeMonitoredPeerList.get(i).waitTimer.cancel();
													MonitorCenter.mBeMonitoredPeerList.get(i).waitTimer = null;
												}
												task.type = Task.TYPE_RECEIVE_ACCEPT_MONITOR;
												CallProcessingCenter.addTask(task);
												found = true;
												break;
											}
										}
									}
									// An accept with no matching waiting entry is only logged and
									// no task is queued.
									if(!found){
										Log.info("没有找到发起的监控等待！");
									}
								}
							}									
						}
					}else if(myMsg.mCommand.compareTo("monitorHreatbeat") == 0){
						task.type = Task.TYPE_RECEIVE_MONITOR_HREATBEAT;
						CallProcessingCenter.addTask(task);
					}else if(myMsg.mCommand.compareTo("monitorReject") == 0){
						task.type = Task.TYPE_RECEIVE_MONITOR_REJECT;
						CallProcessingCenter.addTask(task);
					}else if(myMsg.mCommand.compareTo("closeMonitor") == 0){
						task.type = Task.TYPE_RECEIVE_CLOSE_MONITOR;
						CallProcessingCenter.addTask(task);
					}else if(myMsg.mCommand.compareTo("monitorPhoto") == 0){
						task.type = Task.TYPE_RECEIVE_MONITOR_PHOTO;
						CallProcessingCenter.addTask(task);
					}
				}else if(rMsg != null){
					// The whole message is forwarded as JSON text under this extra key exactly as
					// spelled, so receivers must read that key.
					Intent intent = new BroadcastNotice(CallProcessingCenter.mContext);
					intent.setAction("com.syterix.callprocessingcenter.receiver.receiveUnknownMessage");
					intent.putExtra("unkonwMessageToJSONObject", rMsg.toJSONObject().toString() );
					intent.putExtra("userID", CallProcessingCenter.user.Id);
					CallProcessingCenter.mContext.sendBroadcast(intent);
				}
			}
			// Returning false lets Handler go on to its own handleMessage, which does nothing in
			// the base class.
			return false;
		}
	});
	public static String mExchange = null;
	
	/**
	 * Only creates the shared queue; if any argument is null, mRabbitQueue keeps its previous
	 * value.
	 */
	public MessageExecution(Context app, String messageCenterEndpoint, String queueName){
		if(app != null  && messageCenterEndpoint != null && queueName != null){
			mRabbitQueue = new RabbitQueue(app, messageCenterEndpoint, queueName, mReceiveHandler);
		}		
	}

	/**
	 * Closes any earlier connection, then makes at most two connect attempts, checking isConnect
	 * after each; the result decides whether the ACD and APNS messages are sent.
	 */
	public boolean connectInThread() {
		boolean ret = false;
		if (mRabbitQueue != null) {
			mRabbitQueue.close();
			
			mRabbitQueue.connectServerInThread();
			if (mRabbitQueue.isConnect()) {
				ret = true;
			} else {
				mRabbitQueue.connectServerInThread();
				if (mRabbitQueue.isConnect()) {
					ret = true;
				}
			}
		}
		// ACD registration runs only when it is enabled, the user has a positive service-type
		// bitmask, services exist, and the routing key is non-empty.
		if (ret && CallProcessingCenterDefaultValue.NeedRegService
				&& CallProcessingCenter.user != null
				&& CallProcessingCenter.user.serviceType > 0
				&& CallProcessingCenter.mServiceMap != null
				&& CallProcessingCenter.mServiceMap.size() > 0 
				&& CallProcessingCenter.user.routingKey != null
				&& CallProcessingCenter.user.routingKey.length() > 0) {

			try {
				JSONObject acdParam = new JSONObject();
				JSONArray acdParamSvcs = new JSONArray();
				acdParam.put("agt", CallProcessingCenter.user.routingKey);
				acdParam.put("svcs", acdParamSvcs);
				for (int i = 0; i < CallProcessingCenter.mServiceMap.size(); i++) {
					AppService tmp = CallProcessingCenter.mServiceMap.get(i);
					// A service is listed only if every bit of its serviceCode is set in the
					// user's serviceType; with serviceType 6, codes 2, 4 and 6 match, but 3 does
					// not because 6 & 3 is 2.
					if (tmp != null && tmp.serviceRoutingKey != null
							&& tmp.serviceRoutingKey.length() > 0
							&& tmp.serviceCode > 0
							&& (CallProcessingCenter.user.serviceType & tmp.serviceCode) == tmp.serviceCode) {
						acdParamSvcs.put(tmp.serviceRoutingKey);
					}
				}

				RabbitMessage msg = new RabbitMessage();
				msg.type = "acd";
				msg.toRoutingKey = CallProcessingCenterDefaultValue.ACDRoutingKey;
				msg.toExchange = CallProcessingCenterDefaultValue.exchange;
				msg.content = new JSONObject();
				msg.content.put("cmd", "agt.add");
				msg.content.put("params", acdParam);

				// A failed send only shows a toast; ret stays true, so the connection still counts
				// as successful.
				if(!sendRabbitMsg(msg)){
					MyToast.show("注册ACD消息失败！", Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// After every successful connect, sends apns.user.unreg with this user's routing key.
		if(ret){
			RabbitMessage msg = new RabbitMessage();
			msg.type = "apns";
			msg.toRoutingKey = CallProcessingCenterDefaultValue.APNSRoutingKey;
			msg.toExchange = CallProcessingCenterDefaultValue.exchange;
			msg.content = new JSONObject();
			try {
				msg.content.put("cmd", "apns.user.unreg");
				JSONObject obj = new JSONObject();
				obj.put("user", CallProcessingCenter.user.routingKey);
				msg.content.put("params", obj);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			if(!sendRabbitMsg(msg)){
				MyToast.show("注销本用户APNS消息失败！", Toast.LENGTH_LONG);
			}
		}		
		// On failure the queue is closed but kept, so a later connectInThread can retry on the
		// same object.
		if(!ret){
			if(mRabbitQueue != null){
				mRabbitQueue.close();
			}
		}		
		return ret;
	}

	/**
	 * Both send methods are synchronized static and share the class lock, so outbound sends never
	 * overlap; sendMsg converts through getRabbitMessage first.
	 */
	synchronized public static boolean sendMsg(myMessage msg) {
		boolean ret = false;
		if ( msg != null) {
			if(mRabbitQueue != null){
				ret = mRabbitQueue.sendMessage(msg.getRabbitMessage());
			}
		}
		return ret;
	}
	
	synchronized public static boolean sendRabbitMsg(RabbitMessage msg){
		boolean ret = false;
		if(msg != null){
			if(mRabbitQueue != null){
				ret = mRabbitQueue.sendMessage(msg);
			}
		}
		return ret;
	}

	/**
	 * Builds the same service list as connectInThread and sends agt.del so the agent is removed
	 * from ACD, ignoring the send result; the queue is then closed and cleared, so sends fail
	 * until a new instance is constructed.
	 */
	public static void close() {
		if (mRabbitQueue != null) {
			if (CallProcessingCenterDefaultValue.NeedRegService
					&& CallProcessingCenter.user != null
					&& CallProcessingCenter.user.serviceType > 0
					&& CallProcessingCenter.mServiceMap != null
					&& CallProcessingCenter.mServiceMap.size() > 0
					&& CallProcessingCenter.user.routingKey != null
					&& CallProcessingCenter.user.routingKey.length() > 0) {

				try {
					JSONObject acdParam = new JSONObject();
					JSONArray acdParamSvcs = new JSONArray();
					acdParam.put("agt", CallProcessingCenter.user.routingKey);
					acdParam.put("svcs", acdParamSvcs);
					for (int i = 0; i < CallProcessingCenter.mServiceMap.size(); i++) {
						AppService tmp = CallProcessingCenter.mServiceMap.get(i);
						if (tmp != null && tmp.serviceRoutingKey != null
								&& tmp.serviceRoutingKey.length() > 0
								&& tmp.serviceCode > 0
								&& (CallProcessingCenter.user.serviceType & tmp.serviceCode) == tmp.serviceCode) {
							acdParamSvcs.put(tmp.serviceRoutingKey);
						}
					}

					RabbitMessage msg = new RabbitMessage();
					msg.type = "acd";
					msg.toRoutingKey = CallProcessingCenterDefaultValue.ACDRoutingKey;
					msg.toExchange = CallProcessingCenterDefaultValue.exchange;
					msg.content = new JSONObject();
					msg.content.put("cmd", "agt.del");
					msg.content.put("params", acdParam);
					sendRabbitMsg(msg);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// The ACD removal above is sent before this point, because after close and clearing
			// the queue no further message can go out.
			mRabbitQueue.close();
			mRabbitQueue = null;
		}
	}
}
