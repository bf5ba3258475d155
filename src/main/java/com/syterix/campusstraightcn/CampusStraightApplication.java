package com.syterix.campusstraightcn;

import android.content.Context;

import com.syterix.adplayer.AdStrategy;
import com.syterix.aqua.AquaDefaultValue;
import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.confplayer.ConfPlayerDefaultValue;
import com.syterix.dataclassphotoalbum.DataClassPhotoAlbumDefaultValue;
import com.syterix.libcommunicationdata.LibCommunicationDataDefaultValue;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.libtopic.LibTopicDefaultValue;
import com.syterix.mydataorganization.MyDataOrganizationDefaultValue;
import com.syterix.mylibpagemanager.lib.MyApplication;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.noticelibrary.NoticeLibDefaultValue;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The application: file logging, the login user, the settings of every library and the way the
 * program ends.
 */
public class CampusStraightApplication extends MyApplication {
	private static Logger Log = Logger.getLogger(CampusStraightApplication.class);

	/**
	 * The running MainActivity, or null. MainActivity sets it in onCreate and clears it in
	 * onDestroy.
	 */
	public static final AtomicReference<MainActivity> wMainActivity = new AtomicReference<MainActivity>();

	/**
	 * Logs in with the given or the saved user name and password.
	 */
	public static UserLogin loginUser = null;

	@Override
	public void onCreate() {
		super.onCreate();
		new ConfigureLog4J(this);
		Log.info("onCreate");
		Thread.setDefaultUncaughtExceptionHandler(this);
		loginUser = new UserLogin(this);
	}

	/**
	 * Loads the saved settings of the app and of the libraries it uses, then hands the ad servers
	 * to AdStrategy, so the start page's ad request finds them.
	 */
	@Override
	public void setDefaultSettingValue() {
		Log.info("setDefaultSettingValue");
		Context context = getApplicationContext();
		SettingDefaultValue.getSettingValue(context);
		AquaDefaultValue.getSettingValue(context);
		ConfPlayerDefaultValue.getSettingValue(context);
		MicroCourseDefaultValue.getSettingValue(context);
		DataClassPhotoAlbumDefaultValue.getSettingValue(context);
		MyDataOrganizationDefaultValue.getSettingValue(context);
		LibCommunicationDataDefaultValue.getSettingValue(context);
		NoticeLibDefaultValue.getSettingValue(context);
		LibTopicDefaultValue.getSettingValue(context);

		AdStrategy.setAquaPassAddress(SettingDefaultValue.adAquaPassAddress);
		AdStrategy.setAdItemAddress(SettingDefaultValue.adItemAddress);
		AdStrategy.setDeviceModel(SettingDefaultValue.deviceModel);
		AdStrategy.setAreaId(SettingDefaultValue.adAreaId);
	}

	/**
	 * Ends the program by ending its process. MainActivity.finish calls it before finishing, so it
	 * must not finish the activity itself (it would run MainActivity.finish twice).
	 */
	@Override
	public void quitApp() {
		Log.info("quitApp");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * An exception no one caught: it is written to the log, then the program ends.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.error("uncaughtException thread=" + (thread != null ? thread.getName() : null));
		ConfigureLog4J.printStackTrace(ex, Log);
		quitApp();
	}
}
