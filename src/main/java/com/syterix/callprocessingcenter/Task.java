/*
 * Describes one call-processing event by an integer type plus routing keys, texts, messages and a
 * result. Events include a call, a transfer, a monitoring step or a photo-monitoring step.
 * sendMsgToUI logs every field, then posts a clone through Android Handlers. It uses the handler
 * given to the constructor or, when there is none, each handler in the static list kept by
 * setUIHandler and removeUIHandler. All handlers are held through weak references, and a scan
 * drops cleared references wherever it meets them. The static list is guarded by its own lock in
 * all three methods, and the two static methods also hold the class lock.
 */
package com.syterix.callprocessingcenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Task {

	/**
	 * Set only by the handler constructor and copied by clone. sendMsgToUI resets it to null once
	 * the handler has been collected, so later calls go to the UI handler list.
	 */
	private WeakReference<Handler> mWeakHandler;
	public static final int TYPE_CALL = 1;// 发起呼叫对方
	public static final int TYPE_RECEIVE_CALL = 2;// 收到对方呼叫
	public static final int TYPE_RECEIVE_CALL_START = 3;// 收到对方呼叫，并开始加入会议打开播放器
	public static final int TYPE_ANSWER_CALL = 4;// 应答对方呼叫
	public static final int TYPE_RECEIVE_ANSWER = 5;// 收到对方应答
	public static final int TYPE_REJECT_CALL = 6;// 拒接对方呼叫
	public static final int TYPE_RECEIVE_REJECT = 7;// 收到对方拒绝
	public static final int TYPE_RELEASE_CALL = 8; // 挂断对方
	public static final int TYPE_RECEIVE_RELEASE = 9; // 收到对方挂断
	public static final int TYPE_TRANSFER_BEGIN = 10;// 开始给对方转接
	public static final int TYPE_RECEIVE_TRANSFER_BEGIN = 11;// 接收到开始给自己转接的消息
	public static final int TYPE_TRANSFER_CANCEL = 12;// 取消转接
	public static final int TYPE_RECEIVE_TRANSFER_CANCEL = 13;// 收到取消转接
	public static final int TYPE_TRANSFER_COMPLETE = 14;// 完成转接
	public static final int TYPE_RECEIVE_TRANSFER_COMPLETE = 15;// 收到完成转接
	public static final int TYPE_RECEIVE_TRANSFER = 16;// 收到转接
	public static final int TYPE_GET_RECEIVE_CALL_RESULT = 17;// 获取收到呼叫消息的返回
	public static final int TYPE_SEND_USER_MESSAGE = 18;// 发送用户消息
	public static final int TYPE_RECEIVE_USER_MESSAGE = 19;// 收到用户消息
	public static final int TYPE_MONITOR = 20;// 发起监控
	public static final int TYPE_RECEIVE_MONITOR = 21;// 接收到发起监控消息
	public static final int TYPE_RECEIVE_ACCEPT_MONITOR = 22;// 接收到同意监控消息
	public static final int TYPE_CLOSE_MONITOR = 23;// 关闭监控
	public static final int TYPE_RECEIVE_CLOSE_MONITOR = 24;// 接收到关闭监控消息
	public static final int TYPE_MONITOR_HREATBEAT = 25;// 发送监控心跳
	public static final int TYPE_RECEIVE_MONITOR_HREATBEAT = 26;// 接收到监控心跳
	public static final int TYPE_MONITOR_TIMEOUT = 27;// 检查监控者的连线是否超时
	public static final int TYPE_RECEIVE_MONITOR_REJECT = 28;// 收到监控被拒绝的消息
	public static final int TYPE_MONITOR_PHOTO = 29;// 发起监控照片
	public static final int TYPE_RECEIVE_MONITOR_PHOTO = 30;// 接收到需要监控照片的请求
	public static final int TYPE_TAKE_PHTO_AND_UPLOAD = 31; // 拍照并且上传
	public static final int TYPE_CLOSE_MONITOR_PHOTO = 32; // 关闭照片监控
	public static final int TYPE_REJECT_BE_MONITOR_PHOTO = 33; // 被监控者拒绝上传照片
	public static final int TYPE_MONITOR_PHOTO_HREATBEAT = 34;// 监控照片心跳
    
	/**
	 * Type labels that make the log lines in sendMsgToUI readable. A type with no entry, such as
	 * the default 0, is logged as null.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, String> typeMap= new HashMap<Integer, String>();
	
	// Filled on every construction
	{
		typeMap.put(TYPE_CALL, "发起呼叫对方");
		typeMap.put(TYPE_RECEIVE_CALL, "收到对方呼叫");
		typeMap.put(TYPE_RECEIVE_CALL_START, "收到对方呼叫，并开始加入会议打开播放器");
		typeMap.put(TYPE_ANSWER_CALL, "应答对方呼叫");
		typeMap.put(TYPE_RECEIVE_ANSWER, " 收到对方应答");
		typeMap.put(TYPE_REJECT_CALL, "拒接对方呼叫");
		typeMap.put(TYPE_RECEIVE_REJECT, " 收到对方拒绝");
		typeMap.put(TYPE_RELEASE_CALL, "挂断对方");
		typeMap.put(TYPE_RECEIVE_RELEASE, "收到对方挂断");
		typeMap.put(TYPE_TRANSFER_BEGIN, "开始给对方转接");
		typeMap.put(TYPE_RECEIVE_TRANSFER_BEGIN, "接收到开始给自己转接的消息");
		typeMap.put(TYPE_TRANSFER_CANCEL, "取消转接");
		typeMap.put(TYPE_RECEIVE_TRANSFER_CANCEL, "收到取消转接");
		typeMap.put(TYPE_TRANSFER_COMPLETE, "完成转接");
		typeMap.put(TYPE_RECEIVE_TRANSFER_COMPLETE, "收到完成转接");
		typeMap.put(TYPE_RECEIVE_TRANSFER, "收到转接");
		typeMap.put(TYPE_GET_RECEIVE_CALL_RESULT, "获取收到呼叫消息的返回");
		typeMap.put(TYPE_SEND_USER_MESSAGE, "发送用户消息");
		typeMap.put(TYPE_RECEIVE_USER_MESSAGE, "收到用户消息");
		typeMap.put(TYPE_MONITOR, "发起监控");
		typeMap.put(TYPE_RECEIVE_MONITOR, "接收到发起监控消息");
		typeMap.put(TYPE_RECEIVE_ACCEPT_MONITOR, "接收到同意监控消息");
		typeMap.put(TYPE_CLOSE_MONITOR, "关闭监控");
		typeMap.put(TYPE_RECEIVE_CLOSE_MONITOR, "接收到关闭监控消息");
		typeMap.put(TYPE_MONITOR_HREATBEAT, "发送监控心跳");
		typeMap.put(TYPE_RECEIVE_MONITOR_HREATBEAT, "接收到监控心跳");
		typeMap.put(TYPE_MONITOR_TIMEOUT, "检查监控者的连线是否超时");
		typeMap.put(TYPE_RECEIVE_MONITOR_REJECT, "收到监控被拒绝的消息");
		typeMap.put(TYPE_MONITOR_PHOTO, "发起监控照片");
		typeMap.put(TYPE_RECEIVE_MONITOR_PHOTO, "接收到需要监控照片的请求");
		typeMap.put(TYPE_TAKE_PHTO_AND_UPLOAD,  "拍照并且上传");
		typeMap.put(TYPE_CLOSE_MONITOR_PHOTO,   "关闭照片监控");
		typeMap.put(TYPE_REJECT_BE_MONITOR_PHOTO,  "被监控者拒绝上传照片");
		typeMap.put(TYPE_MONITOR_PHOTO_HREATBEAT,  "监控照片心跳");
	}

	/**
	 * Holds one of the TYPE_ constants. Both constructors start it at 0, which has no label.
	 */
	public int type;
	protected String mServiceRoutingKey;
	protected String mCalleeRoutingKey;
	protected String mCalleeName;
	protected String mMonitorRoutingKey;
	protected String mSendMessageRoutingKey;
	protected String mCallType;
	protected String mReason;
	protected long mWaitTimeout;
	/**
	 * clone copies this reference, so a Task and its clones share one list.
	 */
	protected ArrayList<MonitorPhoto> monitorPhotoList;
	protected myCSCMessage mMsg;
	protected myInfoMessage mInfoMsg;
	public Result mResult;
	/**
	 * Created on first use by setUIHandler or removeUIHandler and never set back to null. Until
	 * then, sendMsgToUI can reach only a task's own handler.
	 */
	private static ArrayList<WeakReference<Handler>> mUIHandlers;
	
	public Task() {
		mWeakHandler = null;
		type = 0;
		mServiceRoutingKey = null;
		mCalleeRoutingKey = null;
		mCalleeName = null;
		mMonitorRoutingKey = null;
		mSendMessageRoutingKey = null;
		mCallType = null;
		mReason = null;
		mWaitTimeout = 0;
		monitorPhotoList = null;
		mMsg = null;
		mInfoMsg = null;
		mResult = null;
	}

	/**
	 * The handler is held weakly, so a pending Task does not keep it alive. With a null handler,
	 * the task falls back to the UI handler list when sent.
	 */
	public Task(Handler handler) {
		mWeakHandler = null;
		type = 0;
		mServiceRoutingKey = null;
		mCalleeRoutingKey = null;
		mCalleeName = null;
		mMonitorRoutingKey = null;
		mSendMessageRoutingKey = null;
		mCallType = null;
		mReason = null;
		mWaitTimeout = 0;
		monitorPhotoList = null;
		mMsg = null;
		mInfoMsg = null;
		mResult = null;
		if (handler != null)
			mWeakHandler = new WeakReference<Handler>(handler);
	}
	/**
	 * Adds a handler at most once, compared by identity, so calling it again for a registered
	 * handler changes nothing.
	 */
	public synchronized static void setUIHandler(Handler handler) {
		if(handler != null){
			if(mUIHandlers == null){
				mUIHandlers = new ArrayList<WeakReference<Handler>>();
			}
			if (mUIHandlers != null) {
				synchronized (mUIHandlers) {
					if (mUIHandlers != null) {
						// One pass both looks for the handler and drops cleared references. i
						// advances only past live entries, because remove shifts the next entry
						// into slot i. With entries [live A, cleared, live B] and handler B, the
						// cleared slot is removed, B moves to index 1 and is found, so nothing is
						// added.
						boolean isContains = false;
						int i = 0;
						while (i < mUIHandlers.size()) {
							WeakReference<Handler> wHandler = mUIHandlers.get(i);
							if (wHandler == null) {
								continue;
							}
							Handler _handler = wHandler.get();
							if (_handler == null) {
								// drop the collected handler; the next one moves to index i
								mUIHandlers.remove(i);
								continue;
							}
							if (handler == _handler) {
								isContains = true;
								break;
							}
							i++;
						}
						if (!isContains) {
							mUIHandlers.add(new WeakReference<Handler>(handler));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes the first entry whose referent is this handler and stops there. Cleared references
	 * met before the match are dropped; those after it are left for a later scan.
	 */
	public synchronized static void removeUIHandler(Handler handler){
		if(handler != null){
			if(mUIHandlers == null){
				mUIHandlers = new ArrayList<WeakReference<Handler>>();
			}
			if (mUIHandlers != null) {
				synchronized (mUIHandlers) {
					if (mUIHandlers != null) {
						int i = 0;
						while (i < mUIHandlers.size()) {
							WeakReference<Handler> wHandler = mUIHandlers.get(i);
							if (wHandler != null) {
								Handler _handler = wHandler.get();
								if (_handler != null) {
									if (handler == _handler) {
										mUIHandlers.remove(i);
										break;
									}
									i++;
								} else {
									mUIHandlers.remove(i);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Strings are copied into new String objects. The handler reference, both messages, the result
	 * and the photo list are shared with the original, so changes to those objects show through
	 * every copy.
	 */
	@Override
	public Task clone() {
		// The no-argument constructor runs the instance initializer, so every clone also refills
		// typeMap.
		Task ret = new Task();
		ret.type = type;
		ret.mWeakHandler = mWeakHandler;
		if (mServiceRoutingKey != null) {
			ret.mServiceRoutingKey = new String(mServiceRoutingKey);
		}
		if (mCalleeName != null) {
			ret.mCalleeName = new String(mCalleeName);
		}
		if (mCalleeRoutingKey != null) {
			ret.mCalleeRoutingKey = new String(mCalleeRoutingKey);
		}
		if (mMonitorRoutingKey != null) {
			ret.mMonitorRoutingKey = new String(mMonitorRoutingKey);
		}
		if (mSendMessageRoutingKey != null) {
			ret.mSendMessageRoutingKey = new String(mSendMessageRoutingKey);
		}
		if (mCallType != null) {
			ret.mCallType = new String(mCallType);
		}
		if (mReason != null) {
			ret.mReason = new String(mReason);
		}
		ret.mWaitTimeout = mWaitTimeout;
		ret.mMsg = mMsg;
		ret.mInfoMsg = mInfoMsg;
		ret.mResult = mResult;
		ret.monitorPhotoList = monitorPhotoList;
		return ret;
	}

	protected void sendMsgToUI() {
		// One timestamp tags every log line of this call, so the lines for one task can be
		// grouped.
		long nowTime = TimeUtil.currentTimeMillis();
		CallProcessingCenter.Log.info("Task["+nowTime+"].type=" + typeMap.get(type));
		CallProcessingCenter.Log.info("Task["+nowTime+"].mServiceRoutingKey=" + mServiceRoutingKey);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mCalleeRoutingKey=" + mCalleeRoutingKey);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mCalleeName=" + mCalleeName);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mMonitorRoutingKey=" + mMonitorRoutingKey);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mSendMessageRoutingKey=" + mSendMessageRoutingKey);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mCallType=" + mCallType);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mReason=" + mReason);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mWaitTimeout=" + mWaitTimeout);
		CallProcessingCenter.Log.info("Task["+nowTime+"].mMsg=" + ((mMsg != null) ? mMsg.toJSONObject().toString() : "null"));
		CallProcessingCenter.Log.info("Task["+nowTime+"].mInfoMsg=" + ((mInfoMsg != null) ? mInfoMsg.toJSONObject().toString() : "null"));
		CallProcessingCenter.Log.info("Task["+nowTime+"].mResult=" + ((mResult != null) ? mResult.toJSONObject().toString() : "null"));
		// The task's own handler takes precedence. When it is set, the UI handler list is not used
		// on this call, even if that handler has been collected.
		if (mWeakHandler != null) {
			Handler handler = mWeakHandler.get();
			if (handler != null) {
				Message msg = new Message();
				// Each receiver gets its own clone, so a later change to this task's type or
				// string fields does not reach queued messages.
				msg.obj = clone();
				handler.sendMessage(msg);
			} else {
				mWeakHandler = null;
			}
		}else if(mUIHandlers != null && mUIHandlers.size() > 0){
			if (mUIHandlers != null) {
				synchronized (mUIHandlers) {
					if (mUIHandlers != null) {
						int i = 0;
						// As in setUIHandler, i advances only after a live handler. A cleared
						// reference is removed and the next entry is checked at the same index.
						// With two live handlers, two messages are sent, each carrying a separate
						// clone.
						while (mUIHandlers != null && i < mUIHandlers.size()) {
							WeakReference<Handler> wHandler = mUIHandlers.get(i);
							Handler uiHandler = wHandler.get();
							if (uiHandler != null) {
								Message msg = new Message();
								msg.obj = clone();
								uiHandler.sendMessage(msg);
								i++;
							}else {
								mUIHandlers.remove(i);
							}
						}
					}
				}
			}
			
		}
	}
}
