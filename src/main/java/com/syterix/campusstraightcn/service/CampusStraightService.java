/*
 * An Android started service whose state lives in static flags, so callers can query and steer it
 * without a binding. start and stop wrap startService and stopService. onCreate constructs an
 * UpdateManager. The first onStartCommand of each service lifetime either initializes the app and
 * logs in, or, if the main activity flagged the launch, only clears that flag. onDestroy resets
 * both flags so the next creation repeats this check.
 */
package com.syterix.campusstraightcn.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syterix.aqua.tools.UpdateManager;
import com.syterix.campusstraightcn.CommonCampusStraight;
import com.syterix.campusstraightcn.InitCampusStraight;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.mylibprintlog.Logger;

public class CampusStraightService extends Service {
	private static Logger Log = Logger.getLogger(CampusStraightService.class);

	public static int newMissedCallCount = 0;// 新的未接来电数量
	public static int newMessageCount = 0;// 新消息的数量
	private static boolean isOpenByMainActivity = false; // 是否通过MainActivity启动
	/**
	 * Set by the first onStartCommand and cleared in onDestroy, so repeated startService calls do
	 * not run initialization again.
	 */
	private static boolean isStart = false;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is driven only through start and
		// stop.
		return null;
	}

	public static boolean getIsStart() {
		return isStart;
	}

	public static void setIsOpenByMainActivity(boolean _isOpenByMainActivity) {
		isOpenByMainActivity = _isOpenByMainActivity;
	}

	/**
	 * Returns false only for a null context; true means the start was requested, not that the
	 * service is running yet.
	 */
	public static boolean start(Context context) {
		boolean ret = false;
		if (context != null) {
			Intent actIntent = new Intent(context,
					CampusStraightService.class);
			context.startService(actIntent);
			ret = true;
		}
		return ret;
	}

	public static boolean stop(Context context) {
		boolean ret = false;
		if (context != null) {
			Intent actIntent = new Intent(context,
					CampusStraightService.class);
			context.stopService(actIntent);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onCreate() {

		Log.info("onCreate");
		// The UpdateManager instance is not kept; only its constructor runs here, with the
		// activity taken from CampusStraightApplication.wMainActivity.
		new UpdateManager(CampusStraightApplication.wMainActivity.get(), SettingDefaultValue.aquaAddress,
				SettingDefaultValue.appName, this.getResources().getString(R.string.campus_straight_app_name));
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isStart) {
			Log.info("onStartCommand");
			isStart = true;
			// A launch flagged by the main activity skips init and login and consumes the flag.
			// Otherwise the app is initialized and logged in with null arguments, but only while
			// AquaData.loginPass is false.
			if (!isOpenByMainActivity) {
				Log.info("init Application!");
				if (!AquaData.loginPass) {
					CommonCampusStraight.initApp(this.getApplicationContext());
					InitCampusStraight.myAquaData.login(null, null, null);
				}
			}else {
				isOpenByMainActivity = false;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Both flags are cleared so that a later onStartCommand can take the initialization path
		// again.
		isStart = false;
		isOpenByMainActivity = false;
		super.onDestroy();
	}

}
