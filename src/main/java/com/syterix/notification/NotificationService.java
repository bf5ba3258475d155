/*
 * Runs as a background service that logs a user in from saved connection settings, fetches that
 * user's configuration, subscribes to the queue named there, and turns each queued message into a
 * system notification with vibration and a launcher badge count. onStartCommand records the badge
 * target and queues a connect through Task, so connect, disconnect, clear, switch and heartbeat
 * work runs one action at a time on Task's single worker thread. A timer queues a heartbeat every
 * minute that reconnects after a failed or stale connection. Incoming messages arrive through
 * acceptRabbitMsgHandler and go to sendNotification.
 */
package com.syterix.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;
import com.syterix.myrabbitmq.RabbitMessage;
import com.syterix.myrabbitmq.RabbitQueue;

import java.util.List;

public class NotificationService extends Service {

	//角标广播使用的包名和类名
	public static final String INTENT_PACKAGE_NAME = "intent_package_name";
	public static final String INTENT_CLASS_NAME = "intent_class_name";
	//计数器名称
	public static final String INTENT_PARAM_NOTIFICATION_COUNTER_NAME = "counter_name";
	//消息内容
	public static final String INTENT_PARAM_NOTIFICATION_MESSAGE = "message";
	//IP地址
	public static final String INTENT_PARAM_IP_ADDRESS = "com.syterix.notification.ipAddress";
	//TRANSACTION地址
	public static final String INTENT_PARAM_TRANSACTION_IP_ADDRESS = "com.syterix.notification.transactionIpAddress";
	//WEDO地址
	public static final String INTENT_PARAM_WEDO_IP_ADDRESS = "com.syterix.notification.wedoIPAddress";
	//应用程序Key
	public static final String INTENT_PARAM_APP_KEY = "com.syterix.notification.appKey";
	//应用程序密码
	public static final String INTENT_PARAM_APP_SECRET = "com.syterix.notification.appSecret";
	//设备型号
	public static final String INTENT_PARAM_DEVICE_MODEL = "com.syterix.notification.deviceModel";
	//用户名
	public static final String INTENT_PARAM_USER_NAME = "com.syterix.notification.userName";
	
	private static Logger Log = Logger.getLogger(NotificationService.class);
	protected static final String NOTIFICATION_TAG = "Tag_NotificationService";
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes: how long heartbeat waits after the last
	 * connect attempt before trying again while disconnected.
	 */
	protected static final long SERVICE_DISCONNECT_RETRY_TIME = 1000 * 60 * 30;//ms
	/**
	 * Static, so one timer is shared by every instance; onCreate schedules the heartbeat on it.
	 */
	private static final MyTimer heartbeatTimer = new MyTimer("heartbeatTimer");

	//service启动时传进来的包名
	private String packageName = null;
	//service启动时传进来的类名
	private String className = null;
	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Does not call heartbeat directly; it queues the work so it runs on Task's worker thread,
	 * after any connect already queued.
	 */
	private MyRunnable heartbeatRunnable = new MyRunnable() {
		@Override
		public void run() {
			Task.heartBeatTask();
		}
	};
	private final AquaPaas aquaPaas = new AquaPaas();
	private User user = null;
	private RabbitQueue rabbitQueue = null;
	/**
	 * When false, notifications are still posted while the app named by packageName is not in the
	 * foreground; see sendNotification.
	 */
	private boolean sendNotificationSwitch = true;
	/**
	 * Time of the last connect attempt that had all six required settings. It is 0 after a
	 * disconnect or when settings were missing, which makes the heartbeat's 30-minute wait count
	 * as already passed.
	 */
	private long connectAllServiceTime = 0;
	/**
	 * Time of the last successful configuration fetch, compared in heartbeat against the
	 * configuration's expire_seconds.
	 */
	private long getUserConfigTime = 0;
	/**
	 * Receives messages from rabbitQueue; a message without content, or whose NotificationData is
	 * empty, is dropped. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler acceptRabbitMsgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("acceptRabbitMsgHandler");
			if(msg != null && msg.obj != null){
				RabbitMessage rabbitMessage = (RabbitMessage)msg.obj;
				if(rabbitMessage.content != null){
					NotificationData notificationData = new NotificationData(rabbitMessage.content);
					if(!notificationData.isEmpty()){
						sendNotification(notificationData);
					}//if(!notificationData.isEmpty()){
				}//if(rabbitMessage.content != null){
			}//if(msg != null && msg.obj != null){
			return false;
		}
	});
	/**
	 * Count of notifications posted since the last switch-off, shown as the badge number.
	 */
	private int notificationNumber = 0;
	//Overridden 重写
	@Override
	public void onCreate() {
		Log.info("onCreate");
		// Registers this instance as the target of every queued Task before the heartbeat or
		// onStartCommand can queue one.
		new Task(this);
		xhr.start(getApplicationContext());
		// First heartbeat after 60 s, then one every 60 s.
		heartbeatTimer.schedule(heartbeatRunnable, 60 * 1000, 60 * 1000);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.info("onStartCommand(" + startId + ")");
        // The badge target persists across starts: a start without these extras keeps the previous
        // values.
        if(intent != null && intent.hasExtra(INTENT_PACKAGE_NAME)){
            this.packageName = intent.getStringExtra(INTENT_PACKAGE_NAME);
        }//if(intent.hasExtra(INTENT_PACKAGE_NAME)){
        if(intent != null && intent.hasExtra(INTENT_CLASS_NAME)){
            this.className = intent.getStringExtra(INTENT_CLASS_NAME);
        }//if(intent.hasExtra(INTENT_CLASS_NAME)){
		Log.info("onStartCommand packageName=" + packageName + "; className=" + className);
		// A start while already connected queues nothing, so login extras in that intent are not
		// stored.
		if(!isServiceConnect()){
			Task.connectAllServiceTask(intent);
		}//if(!isServiceConnect()){
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Tears down any connection, then rebuilds it: persist the intent's settings, set server data,
	 * log in, and only on login success fetch configuration, and only on that success open the
	 * queue. Settings are read back from the store rather than from the intent, so a null intent
	 * from heartbeat reuses what was saved earlier.
	 */
	protected void connectAllService(Intent intent){
		Log.info("connectAllService()");
		disconnectAllService();
		if(intent != null){
			setLoginDataInSysData(intent);
		}//if(intent != null){
		MySysData mySysData = new MySysData(getApplicationContext(), NOTIFICATION_TAG);
		String ip = mySysData.getString(INTENT_PARAM_IP_ADDRESS, null);
		String ipTransaction = mySysData.getString(INTENT_PARAM_TRANSACTION_IP_ADDRESS, null);
		String appKey = mySysData.getString(INTENT_PARAM_APP_KEY, null);
		String appSecret = mySysData.getString(INTENT_PARAM_APP_SECRET, null);
		String deviceModel = mySysData.getString(INTENT_PARAM_DEVICE_MODEL, null);
		String username = mySysData.getString(INTENT_PARAM_USER_NAME, null);
		// The WEDO address is optional here; if any of the other six is empty nothing connects and
		// connectAllServiceTime stays 0.
		if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(ipTransaction)
				&& !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)
				&& !TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(username)){
			try{
                aquaPaas.setData(
                        mySysData.getString(INTENT_PARAM_IP_ADDRESS, null),
                        mySysData.getString(INTENT_PARAM_TRANSACTION_IP_ADDRESS, null),
                        mySysData.getString(INTENT_PARAM_WEDO_IP_ADDRESS, null),
                        mySysData.getString(INTENT_PARAM_APP_KEY, null),
                        mySysData.getString(INTENT_PARAM_APP_SECRET, null),
                        mySysData.getString(INTENT_PARAM_DEVICE_MODEL, null));
			}catch(Exception e){
				// A failed setData clears the server data, but login is still attempted.
				ConfigureLog4J.printStackTrace(e, Log);
				aquaPaas.clear();
			}//try{
			if(userLogin(mySysData.getString(INTENT_PARAM_USER_NAME, null))){
				if(getUserConfig()){
					connectRabbitMQ();
				}//if(getUserConfig()){
			}//if(userLogin()){
			// Set whether or not login succeeded, so a failed attempt is retried by heartbeat only
			// after SERVICE_DISCONNECT_RETRY_TIME.
			connectAllServiceTime = System.currentTimeMillis();
		}//if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(ipTransaction)){
	}
	/**
	 * Deletes every saved setting, so later heartbeats find none and stay disconnected until a
	 * start intent supplies new ones.
	 */
	protected void clearAllService(){
		Log.info("clearAllService()");
		MySysData mySysData = new MySysData(getApplicationContext(), NOTIFICATION_TAG);
		mySysData.clear();
		disconnectAllService();
	}
	/**
	 * Turning off also cancels every notification this app posted, resets the count and clears the
	 * badge; turning on changes only the flag.
	 */
	protected void setSendNotificationSwitch(boolean onOFF){
		Log.info("setSendNotificationSwitch(" + onOFF + ")");
		sendNotificationSwitch = onOFF;
		if(!onOFF){
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			notificationNumber = 0;
			samsungCornerLogo(0);
		}//if(!onOFF){
	}
	/**
	 * Resetting connectAllServiceTime to 0 lets the next heartbeat reconnect at once if settings
	 * are saved.
	 */
	protected void disconnectAllService(){
		Log.info("disconnectAllService()");
		connectAllServiceTime = 0;
		aquaPaas.clear();
		user = null;
		if(rabbitQueue != null){
			rabbitQueue.close();
			rabbitQueue = null;
		}//if(rabbitQueue != null){
	}
	/**
	 * Broadcasts the count as a string clamped to 0..99, for example 150 gives 99 and -3 gives 0;
	 * packageName and className are null if no start intent supplied them.
	 */
	private void samsungCornerLogo(int counter){
		Log.info("samsungCornerLogo()");
		//发送广播将角标数字显示在桌面图标右上角

		String newCounter = counter + "";
		if (counter < 1) {
			newCounter = "0";
		} else if (counter > 99) {
			newCounter = "99";
		}
		Log.info("samsungCornerLogo packageName=" + packageName + "; className=" + className);
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", newCounter);
		intent.putExtra("badge_count_package_name", packageName);
		intent.putExtra("badge_count_class_name", className);
		sendBroadcast(intent);
	}
	/**
	 * Connected means logged in with the queue reporting connected; the configuration itself is
	 * not checked.
	 */
	private boolean isServiceConnect(){
		boolean result = false;
		if(user != null && user.getIsLogin() && rabbitQueue != null && rabbitQueue.isConnect()){
			result = true;
		}//if(user != null && user.getIsLogin() && rabbitQueue != null && rabbitQueue.isConnect()){
		Log.info("isServiceConnect()" + result);
		return result;
	}
	/**
	 * Writes nothing unless all six required extras are non-empty; it then clears the store first,
	 * so a WEDO address saved earlier is dropped when this intent has none.
	 */
	private void setLoginDataInSysData(Intent intent){
		Log.info("setLoginDataInSysData()");
		if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_IP_ADDRESS))
				&& !TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_TRANSACTION_IP_ADDRESS))
				&& !TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_KEY))
				&& !TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_SECRET))
				&& !TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_DEVICE_MODEL))
				&& !TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_USER_NAME))){
			MySysData mySysData = new MySysData(getApplicationContext(), NOTIFICATION_TAG);
			mySysData.clear();
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_IP_ADDRESS))){
				mySysData.putString(INTENT_PARAM_IP_ADDRESS, intent.getStringExtra(INTENT_PARAM_IP_ADDRESS));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_IP_ADDRESS))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_TRANSACTION_IP_ADDRESS))){
				mySysData.putString(INTENT_PARAM_TRANSACTION_IP_ADDRESS, intent.getStringExtra(INTENT_PARAM_TRANSACTION_IP_ADDRESS));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_TRANSACTION_IP_ADDRESS))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_WEDO_IP_ADDRESS))){
				mySysData.putString(INTENT_PARAM_WEDO_IP_ADDRESS, intent.getStringExtra(INTENT_PARAM_WEDO_IP_ADDRESS));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_WEDO_IP_ADDRESS))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_KEY))){
				mySysData.putString(INTENT_PARAM_APP_KEY, intent.getStringExtra(INTENT_PARAM_APP_KEY));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_KEY))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_SECRET))){
				mySysData.putString(INTENT_PARAM_APP_SECRET, intent.getStringExtra(INTENT_PARAM_APP_SECRET));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_APP_SECRET))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_DEVICE_MODEL))){
				mySysData.putString(INTENT_PARAM_DEVICE_MODEL, intent.getStringExtra(INTENT_PARAM_DEVICE_MODEL));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_DEVICE_MODEL))){
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_USER_NAME))){
				mySysData.putString(INTENT_PARAM_USER_NAME, intent.getStringExtra(INTENT_PARAM_USER_NAME));
			}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_USER_NAME))){
		}//if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_PARAM_IP_ADDRESS))){
	}
	protected void heartbeat(){
		// While disconnected, reconnect once 30 minutes have passed since the last attempt. While
		// connected, reconnect when the configuration is older than expire_seconds, for example
		// 3600 gives 3,600,000 ms. Both pass null, so saved settings are reused.
		if(!isServiceConnect() && (System.currentTimeMillis() - connectAllServiceTime) > SERVICE_DISCONNECT_RETRY_TIME){
			connectAllService(null);
		}else if(isServiceConnect() && user.configuration != null
				&& (System.currentTimeMillis() - getUserConfigTime) > user.configuration.expire_seconds * 1000){
			connectAllService(null);
		}//}else if(isServiceConnect()){
	}
	/**
	 * A new User replaces the old one even when login fails; an exception leaves user null.
	 */
	private boolean userLogin(String username){
		if(!TextUtils.isEmpty(username)){
			try{
				user = new User(aquaPaas, username, User.EUserType.aqua);
				return user.login(true).isSuccess();
			}catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
				user = null;
			}//try{
		}//if(!TextUtils.isEmpty(username)){
		return false;
	}
	/**
	 * Only a successful fetch restarts the expiry clock that heartbeat checks.
	 */
	private boolean getUserConfig(){
		boolean result = false;
		if(user != null && user.getIsLogin()){
			result = user.getConfiguration(true);
			if(result){
				getUserConfigTime = System.currentTimeMillis();
			}//if(result){
		}//if(user != null && user.getIsLogin()){
		return result;
	}
	/**
	 * Endpoint and queue name both come from the fetched configuration, and the queue is only
	 * connected to, not declared. The result is whatever isConnect reports right after
	 * connectServerInThread returns; connectAllService ignores it.
	 */
	private boolean connectRabbitMQ(){
		if(user != null && user.configuration != null){
			String messageCenterEndpoint = user.configuration.messageCenterEndpoint;
			String queueName = user.configuration.notification_queue;
			Log.info("connectRabbitMQ messageCenterEndpoint=" + messageCenterEndpoint + "; queueName=" + queueName);
			if(!TextUtils.isEmpty(messageCenterEndpoint) && !TextUtils.isEmpty(queueName)){
				rabbitQueue = new RabbitQueue(getApplication(), messageCenterEndpoint, queueName, acceptRabbitMsgHandler);
				rabbitQueue.setNeedDeclareQueue(false);
				rabbitQueue.connectServerInThread();
				return rabbitQueue.isConnect();
			}//if(!TextUtils.isEmpty(messageCenterEndpoint) && !TextUtils.isEmpty(queueName)){
		}//if(user != null && user.configuration != null){
		return false;
	}
	/**
	 * Finds the running process whose name equals packageName and treats foreground or visible
	 * importance as in front; no match, or a null packageName, gives false.
	 */
	private boolean isAppOnForeground() {
		boolean result = false;
		Log.info("isAppOnForeground:packageName=" + packageName);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				Log.info("appProcess.processName=" + appProcess.processName);
				if (appProcess.processName.equals(packageName)) {
					//应用程序处于活动状态的判断
					Log.info("isAppOnForeground:appProcess.importance=" + appProcess.importance);
					result = ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
							|| (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE));
					break;
				}//if (appProcess.processName.equals(packageName)) {
			}//for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		}//if (appProcesses != null) {
		return result;
	}
    /**
     * Vibrates for every message, before the switch check. A notification is posted when the
     * switch is on, or when it is off and the app is not in front. Posting with NOTIFICATION_TAG
     * and info.id means a message whose id is already shown replaces that notification, though the
     * badge count still rises.
     */
    private void sendNotification(NotificationData info){
		Log.info("sendNotification msg=" + info);
		// Durations in ms, starting with a pause; repeat index -1 plays the pattern once.
		long[] patter = {100, 400, 100, 400};   // 停止 开启 停止 开启
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(patter, -1);
		if(sendNotificationSwitch  || !isAppOnForeground()){
			// Creates NotificationManager
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creates Notification.Builder
			Notification.Builder notificationBuilder = new Notification.Builder(this);
			if (Build.VERSION.SDK_INT >= 26) { // from Android 8 a notification shows only through a channel
				notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_TAG, "消息", NotificationManager.IMPORTANCE_DEFAULT));
				notificationBuilder.setChannelId(NOTIFICATION_TAG);
			}
			notificationBuilder.setSmallIcon(com.syterix.notification.R.drawable.utct_msg_icon);
			notificationBuilder.setTicker(info.title);
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.syterix.notification.R.drawable.utct_msg_icon));
			notificationBuilder.setContentTitle(info.title);
			notificationBuilder.setContentText(info.body);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			// A tap starts an activity for this action, carrying the message and counter name.
			// Using info.id as the request code keeps each id's pending intent separate, and
			// FLAG_ONE_SHOT lets it fire only once.
			Intent intent = new Intent();
			intent.setAction("action.com.syterix.campusstraightcn");
			intent.putExtra(INTENT_PARAM_NOTIFICATION_MESSAGE, info.message);
			intent.putExtra(INTENT_PARAM_NOTIFICATION_COUNTER_NAME, info.counter_name);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, info.id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE); // IMMUTABLE: required from Android 12
			//处理点击Builder后的操作
			notificationBuilder.setContentIntent(pendingIntent);
			Notification notification = Build.VERSION.SDK_INT >= 16 ? notificationBuilder.build() : notificationBuilder.getNotification();
			// When an id is re-posted, sound and vibration play only if the earlier notification
			// is no longer showing.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notificationManager.notify(NOTIFICATION_TAG, info.id, notification);
			samsungCornerLogo(++notificationNumber);
		}//if(sendNotificationSwitch  || !isAppOnForeground()){
	}
	/**
	 * Queues a disconnect that drops any pending tasks, then ends the process.
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		Task.disconnectAllServiceTask();
		super.onDestroy();
		System.exit(0);
	}
}
