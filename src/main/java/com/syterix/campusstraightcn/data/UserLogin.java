/*
 * Signs a user in with stored or supplied credentials and enforces daily time windows during which
 * the main screen is disabled. The constructor loads the saved name and password into static
 * fields, and login() checks them through AppUnionLogin. On full success it saves them, sets
 * global data and broadcasts a login notice; on failure it broadcasts a logout. The server's
 * disable windows are handed to a timer runnable that switches the app off or on through a
 * main-thread handler and then reschedules itself. All timer work synchronizes on
 * appDisableAndEnableTimer.
 */
package com.syterix.campusstraightcn.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.dataclassphotoalbum.album;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aqua.ConfigData;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserLogin {
	private static Logger Log = Logger.getLogger(UserLogin.class);
	/**
	 * Most recent schedule built from the server's windows; null until a login supplies a
	 * non-empty window list, and reused both by the static appDisableAndEnable() and by the
	 * runnable when it reschedules itself.
	 */
	private static AppDisableAndEnableTimerRunnable appDisableAndEnableTimerRunnable;
	public static final String SP_USERNAME = "login_username";
	public static final String SP_PASSWORD = "login_password";
	/**
	 * Credentials are static, so every UserLogin instance shares them; the constructor reloads
	 * them from "user_data" and login(String, String, Handler) replaces them only when both
	 * arguments are non-empty.
	 */
	public static String userName = null;
	public static String password = null;
	/**
	 * Static and overwritten by each constructor call, so login() and logout() use the context of
	 * the most recently built instance.
	 */
	private static Context mContext = null;
	/**
	 * True only after the server accepted the credentials and all session objects were present;
	 * the return value of login() can still be true when this is false.
	 */
	public static boolean loginPass = false;
	public static final MyTimer appDisableAndEnableTimer = new MyTimer("appDisableAndEnableTimer");

	/**
	 * Runs on the main looper so the activity is switched from any thread: what 0 disables the
	 * app, any other value enables it.
	 */
	private static final MyRunLastHandler appDisableAndEnableHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("appDisableAndEnableHandler()message" + msg.what);
			MainActivity mainActivity = CampusStraightApplication.wMainActivity.get();
			// The else binds to the inner if, so with no live MainActivity the message is dropped.
			if (mainActivity != null) if (msg.what == 0) mainActivity.disableAPP();
			else mainActivity.enableAPP();
			return false;
		}

	});

	public UserLogin(Context mContext) {
		UserLogin.mContext = mContext;
		MySysData mySysData = new MySysData(mContext, "user_data");
		password = mySysData.getString(SP_PASSWORD, null);
		userName = mySysData.getString(SP_USERNAME, null);
	}

	/**
	 * Blocking call that returns the server's success flag; with an empty name or password it
	 * contacts nothing and returns false without broadcasting.
	 */
	public boolean login() {
		XHResult result = new XHResult();
		boolean loginResult = false;
		UnionLogin localService = null;
		loginPass = false;
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			result = AppUnionLogin.Login(userName, password, false);
			loginResult = result.isSuccess();
			// Session data is only read after success; if the local service or any of the config,
			// aqua or organization objects is null, no save or broadcast happens but the true
			// result is kept.
			if (loginResult) {
				localService = AppUnionLogin.mLocalService;
				if (localService != null) {
					if (localService.getAppDisableTimeQuantums() != null) {
						appDisableAndEnable(localService.getAppDisableTimeQuantums());
					}
					ConfigData iecsUserConfigData = localService.getIecsUserConfigData();
					aqua iecsAqua = localService.getIecsAqua();
					AppOrganization iecsUserOrganization = localService.getIecsUserOrganization();
					if (iecsUserConfigData != null && iecsAqua != null && iecsUserOrganization != null) {
						AppUserGroup classGroupObject = localService.getClassGroupObject();
						if (classGroupObject != null) {
							album.createGroupsPhotosFolder(iecsAqua, iecsUserOrganization.company_name, classGroupObject.objectID);
						}
						AppGlobalData.setGlobalData();
						loginPass = true;
						// Credentials are persisted only here, after a complete login, so a
						// rejected pair never replaces the saved one.
						MySysData mySysData = new MySysData(mContext, "user_data");
						mySysData.putString(SP_USERNAME, userName);
						mySysData.putString(SP_PASSWORD, password);
						BroadcastNotice broadcast = new BroadcastNotice(mContext);
						broadcast.setAction("com.syterix.notification.action.USER_LOGIN");
						broadcast.putExtra("com.syterix.notification.ipAddress", localService.getAquaPaas().ipAddress);
						broadcast.putExtra("com.syterix.notification.transactionIpAddress", localService.getAquaPaas().transactionIpAddress);
						broadcast.putExtra("com.syterix.notification.wedoIPAddress", localService.getAquaPaas().wedoIPAddress);
						broadcast.putExtra("com.syterix.notification.appKey", localService.getAquaPaas().appKey);
						broadcast.putExtra("com.syterix.notification.appSecret", localService.getAquaPaas().appSecret);
						broadcast.putExtra("com.syterix.notification.deviceModel", localService.getAquaPaas().deviceModel);
						broadcast.putExtra("com.syterix.notification.userName", userName);
						mContext.sendBroadcast(broadcast);
						loginResult = true;
					}
				}
			}
			// Failure path shows the server's message, clears global data and broadcasts the same
			// logout action that logout() sends.
			if (!loginResult) {
				MyToast.show(result.getDetailMessage(), 2000);
				loginPass = false;
				AppGlobalData.clearData();
				Intent inte = new BroadcastNotice(mContext);
				inte.setAction("com.syterix.notification.action.USER_LOGOUT");
				mContext.sendBroadcast(inte);
			}
		}

		return loginResult;
	}

	/**
	 * Stores empty strings rather than removing the keys; the constructor then reads empty values,
	 * which login() treats as no credentials.
	 */
	public void logout() {
		MySysData mySysData = new MySysData(mContext, "user_data");
		mySysData.putString(SP_USERNAME, "");
		mySysData.putString(SP_PASSWORD, "");
		synchronized (appDisableAndEnableTimer) {
			appDisableAndEnableTimer.cancel();
		}
		AppGlobalData.clearData();
		Intent intent = new BroadcastNotice(mContext);
		intent.setAction("com.syterix.notification.action.USER_LOGOUT");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Replaces the stored runnable and restarts the timer at delay 0, so windows are evaluated
	 * immediately after each login; a null or empty array leaves the previous schedule in place.
	 */
	private void appDisableAndEnable(String[] appDisableTimeQuantums) {
		Log.info("appDisableAndEnable()appDisableTimeQuantums=" + appDisableTimeQuantums);
		if (appDisableTimeQuantums != null && appDisableTimeQuantums.length > 0) {
			synchronized (appDisableAndEnableTimer) {
				appDisableAndEnableTimerRunnable = new AppDisableAndEnableTimerRunnable(appDisableTimeQuantums);
				appDisableAndEnableTimer.cancel();
				appDisableAndEnableTimer.schedule(appDisableAndEnableTimerRunnable, 0);
			}
		}
	}

	/**
	 * Re-runs the last schedule at once; does nothing until a login has supplied windows.
	 */
	public static void appDisableAndEnable() {
		if (appDisableAndEnableTimerRunnable != null) {
			synchronized (appDisableAndEnableTimer) {
				appDisableAndEnableTimer.cancel();
				appDisableAndEnableTimer.schedule(appDisableAndEnableTimerRunnable, 0);
			}
		}
	}

	/**
	 * Each run decides whether now falls inside a window, posts the result to the handler, then
	 * schedules itself for the next boundary.
	 */
	private static class AppDisableAndEnableTimerRunnable extends MyRunnable {
		String[] appDisableTimeQuantums;

		AppDisableAndEnableTimerRunnable(String[] appDisableTimeQuantums) {
			this.appDisableTimeQuantums = appDisableTimeQuantums;
		}

		@Override
		public void run() {
			synchronized (appDisableAndEnableTimer) {
				Log.info("AppDisableAndEnableTimerRunnable()");
				Calendar current = Calendar.getInstance();
				Calendar mCalendar = new GregorianCalendar();
				// Builds today's local midnight; every "H:M" or "H:M:S" value is added to it as an
				// offset.
				mCalendar.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				Date date = mCalendar.getTime();
				Log.info("AppDisableAndEnableTimerRunnable()date=" + date.toString());
				long today = date.getTime();
				long nowTime = TimeUtil.aquaCurrentTimeMillis();
				Log.info("AppDisableAndEnableTimerRunnable()nowTime=" + nowTime);
				boolean appEnable = true;
				long nextTime = 0;
				for (String itemStr : appDisableTimeQuantums) {
					if (!TextUtils.isEmpty(itemStr)) {
						// Entries must look like "start-end"; a side with any other number of
						// colon fields stays 0, and a non-numeric field makes Integer.valueOf
						// throw.
						String[] startAndEnd = itemStr.split("-");
						if (startAndEnd.length == 2) {
							String[] startTimeStr = startAndEnd[0].split(":");
							long start = 0;
							if (startTimeStr.length == 2) {
								int hour = 0;
								int min = 0;
								int second = 0;
								hour = Integer.valueOf(startTimeStr[0]);
								min = Integer.valueOf(startTimeStr[1]);
								// Example: "12:00-13:30" gives start = today + 43,200,000 ms and
								// end = today + 48,600,000 ms.
								start = (hour * 60 * 60 + min * 60 + second) * 1000L;
								start = today + start;
							}
							else if (startTimeStr.length == 3) {
								int hour = 0;
								int min = 0;
								int second = 0;
								hour = Integer.valueOf(startTimeStr[0]);
								min = Integer.valueOf(startTimeStr[1]);
								second = Integer.valueOf(startTimeStr[2]);
								start = (hour * 60 * 60 + min * 60 + second) * 1000L;
								start = today + start;
							}
							String[] endTimeStr = startAndEnd[1].split(":");
							long end = 0;
							if (endTimeStr.length == 2) {
								int hour = 0;
								int min = 0;
								int second = 0;
								hour = Integer.valueOf(endTimeStr[0]);
								min = Integer.valueOf(endTimeStr[1]);
								end = (hour * 60 * 60 + min * 60 + second) * 1000L;
								end = today + end;
							}
							else if (endTimeStr.length == 3) {
								int hour = 0;
								int min = 0;
								int second = 0;
								hour = Integer.valueOf(endTimeStr[0]);
								min = Integer.valueOf(endTimeStr[1]);
								second = Integer.valueOf(endTimeStr[2]);
								end = (hour * 60 * 60 + min * 60 + second) * 1000L;
								end = today + end;
							}
							// Only a window whose end is after its start can be active; with now
							// 12:15 in the example it disables the app and waits 4,500,000 ms,
							// until 13:30, ignoring later entries.
							if (end > start && start <= nowTime && end > nowTime) {
								appEnable = false;
								nextTime = end - nowTime;
								Log.info("AppDisableAndEnableTimerRunnable()start=" + start + ";end=" + end);
								break;
							}
							// For windows still ahead, keeps the smallest wait; with now 11:00 the
							// example gives 3,600,000 ms.
							if (start > nowTime) {
								if ((start - nowTime) < nextTime || nextTime == 0) {
									Log.info("AppDisableAndEnableTimerRunnable()start=" + start + ";end=" + end + ";nextTime=" + (start - nowTime));
									nextTime = start - nowTime;
								}
							}
						}
					}
				}
				// No active or upcoming window today, so the next check is the following midnight.
				if (nextTime == 0) {
					mCalendar.add(Calendar.DAY_OF_MONTH, 1);
					nextTime = mCalendar.getTimeInMillis() - nowTime;
				}
				Log.info("AppDisableAndEnableTimerRunnable()appEnable=" + appEnable + ";nextTime=" + nextTime);
				if (appEnable) {
					appDisableAndEnableHandler.sendEmptyMessage(1);
				}
				else {
					appDisableAndEnableHandler.sendEmptyMessage(0);
				}
				// Reschedules even after enabling, so the app is re-evaluated at each boundary for
				// as long as the timer is not cancelled.
				appDisableAndEnableTimer.schedule(appDisableAndEnableTimerRunnable, nextTime);
			}
		}
	}

	/**
	 * Starts login() on a worker thread; empty arguments fall back to the credentials already held
	 * in the static fields.
	 */
	public void login(String userName, String password, Handler handler) {
		if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
			UserLogin.userName = userName;
			UserLogin.password = password;
		}
		loginThread.start(handler);
	}

	/**
	 * Writes 0 into the thread's Message on success and 1 on failure.
	 */
	private MyThread loginThread = new MyThread(new MyThread.myRunable() {

		@Override
		public void run(Message msg) {
			if (login()) {
				msg.what = 0;
			}
			else {
				msg.what = 1;
			}
		}
	});
}
