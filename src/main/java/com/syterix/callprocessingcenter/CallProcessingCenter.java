/*
 * Starts and drives call handling for a logged-in user through static state shared by all callers.
 * The constructor checks the user and login, stores them, creates the helper centers and a fresh
 * MessageExecution, then runs a worker that sets the player profile and connects to the message
 * server. When no Handler is passed, the constructor blocks until that attempt ends. Success
 * enables requests, registers the receiver and schedules heartbeats; a failed attempt is retried
 * 30 seconds later. Each static request method wraps its request in a Task for addTask, which
 * queues it through a main-looper Handler onto a single-thread executor.
 */
package com.syterix.callprocessingcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppService;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CallProcessingCenter {

	protected static MessageExecution mMessageExecution = null;
	
	protected static Logger Log = Logger.getLogger(CallProcessingCenter.class);
	
	/**
	 * A single worker thread, so TaskExecution jobs started on it run one at a time in submission
	 * order.
	 */
	protected static ExecutorService executorService = Executors.newFixedThreadPool(1);

	public static final String ACTION_RECEIVE_REFUSE_TO_ANSWER = "com.syterix.callprocessingcenter.receiver.refuseToAnswer";
	public static final String REFUSE_TO_ANSWER = "refuseToAnswer";
	
	public static final String ACTION_SEND_USER_MESSAGE = "com.syterix.callprocessingcenter.receiver.sendUserMessage";
	public static final String ACTION_RECEIVE_USER_MESSAGE = "com.syterix.callprocessingcenter.receiver.receiveUserMessage";
	public static final String USER_MESSAGE_RECEIVER_ROUTINGKEY = "receiverRoutingKey";
	public static final String USER_MESSAGE_SENDER_ROUTINGKEY = "senderRoutingKey";
	public static final String USER_MESSAGE_CONTENT = "content";
	
	public static final String ACTION_SEND_UNKNOWN_MESSAGE = "com.syterix.callprocessingcenter.receiver.sendUnknownMessage";
	public static final String ACTION_RECEIVE_UNKNOWN_MESSAGE = "com.syterix.callprocessingcenter.receiver.receiveUnknownMessage";
	public static final String UNKNOW_MESSAGE_TOJSONOBJECT = "unkonwMessageToJSONObject";
	
	public static final String ACTION_RECEIVE_HAVE_NEW_MISSED_CALL = "com.syterix.callprocessingcenter.receiver.haveNewMissedCall";
	public static final String NEW_MISSED_CALL_COUNT = "newMissedCallCount";
	public static final String USER_ID = "userID";
	
	protected static String USER_DATA_MISSED_CALL_UPDATE_TIME = "missed_call_update_time";
	
	protected static aqua mAqua = null;
	protected static AppUser user = null;
	protected static ArrayList<AppService> mServiceMap = null;
	protected static int userServiceType = 0;
	protected static MySysData mUserData = null;
	/**
	 * Gate for addTask. It is false until the worker's connection attempt succeeds and again after
	 * a failed attempt, and each new instance resets it, so requests sent meanwhile are dropped.
	 */
	private static boolean canDo = false;
	protected static Context mContext = null;
	
	/**
	 * Set only by the receiver, from ACTION_RECEIVE_REFUSE_TO_ANSWER broadcasts.
	 */
	protected static boolean refuseToAnswer = false;
	
	protected static MyTimer hreatbeatTimer = null;
	
	public static CallDatabaseHelper callDatabase = null;
	
	/**
	 * Holds no data; its single instance is the monitor that the constructor waits on and the
	 * worker notifies.
	 */
	private static class waitResult {
	}
	private static waitResult callWaitAnswer = new waitResult();
	private static ConnectivityManager connManager = null;
	/**
	 * Remembers the last registered receiver and its context, so the next successful start can
	 * unregister it before registering its own.
	 */
	private static BroadcastReceiver registeredReceiver = null;
	private static Context registeredContext = null;
	
	/**
	 * Changes refuseToAnswer by broadcast rather than directly. The value therefore takes effect
	 * only once a receiver is registered, which happens after a successful start.
	 */
	public static void setRefuseToAnswer(Context aContext, boolean aRefuseToAnswer){
		Intent intent = new BroadcastNotice(aContext);
		intent.setAction(ACTION_RECEIVE_REFUSE_TO_ANSWER);
		intent.putExtra(REFUSE_TO_ANSWER, aRefuseToAnswer);
		aContext.sendBroadcast(intent);
	}
	
	public static boolean getCanDo(){
		return canDo;
	}
	
	/**
	 * Does nothing beyond clearing canDo unless the context, a logged-in aqua, a non-empty user
	 * with routing key and name, and the service list are all present. Every static field is
	 * overwritten, so the newest instance defines the state used by all static methods.
	 */
	public CallProcessingCenter(Context aContext, aqua Aqua
			,  ArrayList<AppService> aServiceMap, AppUser aUser, Handler mHandler){
		canDo = false;
		if ((aContext != null) && (Aqua != null) && Aqua.hasLogin() 
				&& (aUser != null) && (!aUser.isEmpty()) && 
				(aUser.routingKey != null) && (aUser.name != null) && (aServiceMap != null)) {
			connManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			mAqua = Aqua;
			mContext = aContext;
			mServiceMap = aServiceMap;
			user = aUser;		
			// The message classes get the default exchange, and APN messages also get their fixed
			// routing key, before any task can send.
			myCSCMessage.setExchange(CallProcessingCenterDefaultValue.exchange);
			myInfoMessage.setExchange(CallProcessingCenterDefaultValue.exchange);
			myAPNMessage.setExchange(CallProcessingCenterDefaultValue.exchange);
			myAPNMessage.setToRoutingKey(CallProcessingCenterDefaultValue.APNSRoutingKey);			
			userServiceType = aUser.serviceType;
			mUserData = new MySysData(mContext, "user_data");
			new ConfPlayer(aContext);
			new CallCenter(mContext);
			new MonitorCenter(mContext);
			new MonitorPhotoCenter(mContext);
			new MCURequest(aUser.routingKey, aUser.name);
			callDatabase = new CallDatabaseHelper(mContext);
			
			// An earlier MessageExecution is closed and dropped, so the new one binds to this
			// user's routing key.
			if(mMessageExecution != null){
				MessageExecution.close();
				mMessageExecution = null;
			}
			
			if(mMessageExecution == null){
				mMessageExecution = new MessageExecution(mContext, 
						CallProcessingCenterDefaultValue.messageCenterEndpoint, 
						aUser.routingKey);
			}
			
			// The worker's body also locks callWaitAnswer and ends with notifyAll, so its notify
			// cannot come before this wait releases the lock. With a Handler the constructor
			// returns at once, and the worker sets msg.what to 0 on success or 1 on failure.
			synchronized (callWaitAnswer) {
				CallProcessingCenterThread.start(mHandler);
				if (mHandler == null) {					
					try {
						callWaitAnswer.wait();
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}					
				}
			}
		}	
	}
	
	/**
	 * False when there is no active network or when that network is not available.
	 */
	private boolean isOpenNetwork() {
		boolean ret = false;
        if((connManager != null) && (connManager.getActiveNetworkInfo() != null)){
        	ret = (connManager.getActiveNetworkInfo().isAvailable());
        }
        return ret;
    }
	
	protected static ArrayList<Task> TaskQueue = new ArrayList<Task>();
	/**
	 * Runs on the main looper, so additions made through addTask happen in order on one thread. A
	 * size of 1 after adding means the queue was empty, so only then is a TaskExecution started
	 * with the head task; a task added behind others starts nothing here.
	 */
	private static Handler mTaskHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = null;
			if((msg != null) && (msg.obj != null)){
				task = (Task)msg.obj;
				if(task != null){
					synchronized (TaskQueue) {
						TaskQueue.add(task);
						if (TaskQueue.size() == 1) {
							new TaskExecution().executeOnExecutor(executorService, TaskQueue.get(0));
						}						
					}								
				}				
			}
			return false;
		}
	});
	
	/**
	 * Tasks, including a null task, are dropped silently while canDo is false. Otherwise the task
	 * is posted rather than queued directly, so the main-looper handler does all queueing.
	 */
	protected static void addTask(Task aTask){
		if((aTask != null) && canDo){
			Message msg = new Message();
			msg.obj = aTask;
			mTaskHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Targets a service by routing key and leaves the callee unset; the answer wait is 60000 ms,
	 * one minute. A null key queues nothing.
	 */
	public static void callService(String aServiceRoutingKey, String aCallType, Handler aHandler){
		if(aServiceRoutingKey != null){
			Task task = new Task(aHandler);
			task.type = Task.TYPE_CALL;
			task.mServiceRoutingKey = aServiceRoutingKey;
			task.mWaitTimeout = 60000;
			task.mCallType = aCallType;
			addTask(task);
		}
	}
	
	/**
	 * Targets a user; the callee name may be null, and the 60000 ms wait matches callService.
	 */
	public static void call(String aCalleeRoutingKey, String aCalleeName, String aCallType, Handler aHandler){
		if(aCalleeRoutingKey != null){
			Task task = new Task(aHandler);
			task.type = Task.TYPE_CALL;
			task.mCalleeRoutingKey = aCalleeRoutingKey;
			task.mCalleeName = aCalleeName;
			task.mWaitTimeout = 60000;
			task.mCallType = aCallType;
			addTask(task);
		}
	}
	
	public static void callAutoAnswer(String aCalleeRoutingKey, String aCalleeName, String aCallType, Handler aHandler){
		if(aCalleeRoutingKey != null){
			Task task = new Task(aHandler);
			task.type = Task.TYPE_CALL;
			task.mCalleeRoutingKey = aCalleeRoutingKey;
			task.mCalleeName = aCalleeName;
			task.mWaitTimeout = 0; //表示被叫方自动接听
			task.mCallType = aCallType;
			addTask(task);
		}
	}
	
	public static void answerCall(String aCallType, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_ANSWER_CALL;
		task.mCallType = aCallType;
		addTask(task);
	}
	
	/**
	 * Uses the fixed reason "user reject!".
	 */
	public static void rejectCall(Handler aHandler){			
		Task task = new Task(aHandler);
		task.mReason = "user reject!";
		task.type = Task.TYPE_REJECT_CALL;
		addTask(task);
	}
	
	public static void rejectCall(String aReason, Handler aHandler){			
		Task task = new Task(aHandler);
		task.mReason = aReason;
		task.type = Task.TYPE_REJECT_CALL;
		addTask(task);
	}
	
	public static void releaseCall(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_RELEASE_CALL;
		addTask(task);
	}
	
	public static void releaseCall(String aReason, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_RELEASE_CALL;
		task.mReason = aReason;
		addTask(task);
	}
	
	public static void transferBegin(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_TRANSFER_BEGIN;
		addTask(task);
	}
	
	public static void transferComplete(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_TRANSFER_COMPLETE;
		addTask(task);
	}
	
	public static void transferCancel(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_TRANSFER_CANCEL;
		addTask(task);
	}
	
	/**
	 * Builds a MSG info message with no target routing key; the overload below also sets the
	 * receiver.
	 */
	public static void setUserMessage(String Message, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_SEND_USER_MESSAGE;
		task.mInfoMsg = new myInfoMessage();
		task.mInfoMsg.mCommand = "MSG";
		task.mInfoMsg.mMessage = Message;		
		addTask(task);
	}
	
	public static void setUserMessage(String Message, String SendMessageRoutingKey, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_SEND_USER_MESSAGE;
		task.mInfoMsg = new myInfoMessage();
		task.mInfoMsg.mCommand = "MSG";
		task.mInfoMsg.mMessage = Message;	
		task.mSendMessageRoutingKey = SendMessageRoutingKey;
		addTask(task);
	}
	
	public static void getReceiveCallResult(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_GET_RECEIVE_CALL_RESULT;		
		addTask(task);
	}
	
	/**
	 * Ignores a null or empty key, whereas closeMonitor queues its task even without a key.
	 */
	public static void monitor(String aMonitorRoutingKey, Handler aHandler){
		if(aMonitorRoutingKey != null && aMonitorRoutingKey.length() > 0){
			Task task = new Task(aHandler);
			task.type = Task.TYPE_MONITOR;
			task.mMonitorRoutingKey = aMonitorRoutingKey;
			addTask(task);	
		}
	}
	
	/**
	 * Uses the fixed reason "user closes the monitoring".
	 */
	public static void closeMonitor(String aMonitorRoutingKey, Handler aHandler){
		closeMonitor(aMonitorRoutingKey, "user closes the monitoring", aHandler);
	}
	
	public static void closeMonitor(String aMonitorRoutingKey, String aReason, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_CLOSE_MONITOR;		
		task.mMonitorRoutingKey = aMonitorRoutingKey;
		task.mReason = aReason;
		addTask(task);	
	}
	
	public static void monitorPhoto(ArrayList<MonitorPhoto> aMonitorList, Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_MONITOR_PHOTO;
		task.monitorPhotoList = aMonitorList;
		addTask(task);				
	}
	
	public static void closeMonitorPhotoAll(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_CLOSE_MONITOR_PHOTO;
		addTask(task);
	}
	
	public static void rejectBeMonitorPhoto(Handler aHandler){
		Task task = new Task(aHandler);
		task.type = Task.TYPE_REJECT_BE_MONITOR_PHOTO;
		addTask(task);
	}
	
	/**
	 * Each attempt runs under callWaitAnswer. The profile step is skipped once
	 * ConfPlayer.profileSet is true. With no network, ret stays false and the attempt falls
	 * through to the retry branch.
	 */
	private MyThread CallProcessingCenterThread = new MyThread(new MyThread.myRunable(){
		@Override
		public void run(Message msg) {
			boolean ret = false;
			synchronized (callWaitAnswer) {
				if(isOpenNetwork()){			
					if(!ConfPlayer.profileSet){
						ret = false;
						String strProfile = MCURequest.getProfile();
						if(strProfile != null){
							ret = ConfPlayer.setProfile(strProfile);
						}
						if(!ret){
							MyToast.show("设置播放器Profile失败！", Toast.LENGTH_LONG);
							Log.info("设置播放器Profile失败！");
						}		
					}else{
						ret = true;
					}
				}
				// Connects only after the profile step succeeded and while the network is still
				// open; a failed connection shows a toast and is logged.
				if(ret && (mMessageExecution != null) && isOpenNetwork()){
					ret = mMessageExecution.connectInThread();
					if(!ret){
						MyToast.show("消息服务器连接失败！", Toast.LENGTH_LONG);
						Log.info("消息服务器连接失败！");
					}
				}
				if(ret){
					msg.what = 0;
					canDo = true;
			        IntentFilter filter = new IntentFilter();	
			        filter.addAction(ACTION_RECEIVE_REFUSE_TO_ANSWER);
			        filter.addAction(ACTION_SEND_USER_MESSAGE);
			        filter.addAction(ACTION_SEND_UNKNOWN_MESSAGE);
			        // The receiver is an instance field, so each new instance registers a
			        // different object. Unregistering the previous one keeps both from handling
			        // the same broadcasts.
			        if(registeredReceiver != null){
			        	registeredContext.unregisterReceiver(registeredReceiver);
			        }
			        mContext.registerReceiver(receiver, filter);  	
			        registeredReceiver = receiver;
			        registeredContext = mContext;
			        // The timer is created once and reused. Its first run comes one heartbeat
			        // interval from now, then repeats every interval, and each run queues three
			        // heartbeat or timeout tasks with no Handler. Those tasks pass through
			        // addTask, so they are dropped while canDo is false.
			        if(hreatbeatTimer == null){
			        	hreatbeatTimer = new MyTimer(mContext, "CallProcessingCenter Hreatbeat");
			        }
			        hreatbeatTimer.schedule(new MyTimer.MyTimerRunable(){
						@Override
						public void run(Context context) {
							Task task = new Task(null);
							task.type = Task.TYPE_MONITOR_HREATBEAT;
							addTask(task);
							task = new Task(null);
							task.type = Task.TYPE_MONITOR_TIMEOUT;
							addTask(task);
							task = new Task(null);
							task.type = Task.TYPE_MONITOR_PHOTO_HREATBEAT;
							addTask(task);
						}	        	
			        }, TimeUtil.currentTimeMillis()+CallProcessingCenterDefaultValue.HreatbeatInterval, 
			        		CallProcessingCenterDefaultValue.HreatbeatInterval);
				}else{
					// After 30000 ms the main looper restarts the worker with no Handler, so each
					// failure schedules one more attempt until one succeeds.
					msg.what = 1;
					canDo = false;
					Handler h = new Handler(Looper.getMainLooper());
					h.postDelayed(new Runnable(){
						@Override
						public void run() {
							Log.info("CallProcessingCenterThread 重试！");
							CallProcessingCenterThread.start(null);
						}				
					}, 30000);					
				}	
				// Wakes a constructor that is waiting without a Handler, after success and failure
				// alike.
				callWaitAnswer.notifyAll();
			}			
		}		
	});
	
	/**
	 * Acts only on intents that BroadcastNotice accepts as notices of this application.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.info("CallProcessingCenter:receiver:onReceive() action = "+ action);
			if(BroadcastNotice.isCurrentApplictionNotice(context, intent) 
					&& (action.compareTo(ACTION_SEND_UNKNOWN_MESSAGE) == 0)){//直接发送消息
				Bundle data = intent.getExtras();			
				// The JSON string is sent straight to the message server as a RabbitMessage,
				// skipping the task queue and canDo. A null or empty string sends nothing, and
				// malformed JSON is only logged.
				String str = data.getString(UNKNOW_MESSAGE_TOJSONOBJECT);
				if(str != null && str.length() > 0){
					try {
						JSONObject msg = new JSONObject(str);
						if(msg != null){
							RabbitMessage rabbitMessage = new RabbitMessage(msg);
							MessageExecution.sendRabbitMsg(rabbitMessage);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}					
				}
			}else if(BroadcastNotice.isCurrentApplictionNotice(context, intent) 
					&& (action.compareTo(ACTION_SEND_USER_MESSAGE) == 0)){//自定义消息
				Bundle data = intent.getExtras();			
				String senderRoutingKey = data.getString(USER_MESSAGE_SENDER_ROUTINGKEY);
				String receiverRoutingKey = data.getString(USER_MESSAGE_RECEIVER_ROUTINGKEY);
				String content = data.getString(USER_MESSAGE_CONTENT);
				// Forwarded only when all three extras exist and the sender matches the current
				// peer name; it is then queued as a task with no Handler.
				if((senderRoutingKey != null) && (receiverRoutingKey != null) && (content != null)){
					if((MCURequest.mPeer != null) 
							&& (senderRoutingKey.compareTo(MCURequest.mPeer.mPeerName) == 0)){
						setUserMessage(content, receiverRoutingKey, null);							
					}
				}				
			}else if(BroadcastNotice.isCurrentApplictionNotice(context, intent) 
					&& (action.compareTo(ACTION_RECEIVE_REFUSE_TO_ANSWER) == 0)){
				Bundle data = intent.getExtras();
				// getBoolean yields false when the extra is absent.
				refuseToAnswer = data.getBoolean(REFUSE_TO_ANSWER);
			}	
		}
	};
}
