package com.syterix.libtiftvformobile.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Entry of the meeting client. start() hands it a meeting invite, a link whose query holds userId,
 * domain (".name.parts", the first character dropped), userPwd and, optionally, courseHourID;
 * the service loads the client's settings, keeps the invite's user for the client's login
 * (InitLibraryTif.iecs*) and opens TifActivity on the meeting (or on the favourites list).
 * TifActivity registers itself with setActivity and stops the service when it finishes.
 */
public class tifService extends Service {
	private static Logger Log = Logger.getLogger(tifService.class);

	public static final String INTENT_ACTION_OPENMEETING = "com.syterix.libtiftvformobile.action.OPENMEETING";
	public static final String INTENT_ACTION_OPENFAVORITELIST = "com.syterix.libtiftvformobile.action.OPENFAVORITELIST";
	/**
	 * Extra of TifActivity's intent, and the invite's query parameter, naming the course hour to show.
	 */
	public static final String INTENT_COURSEHOURID = "courseHourID";

	private static final String EXTRA_URI = "com.syterix.libtiftvformobile.service.uri";
	private static final String EXTRA_OPEN_FAVORITE_LIST = "com.syterix.libtiftvformobile.service.openFavoriteList";

	private static Activity mActivity = null;

	/**
	 * Hands an invite to the service; openFavoriteList opens the favourites list instead of the
	 * meeting schedule or the invite's course hour.
	 */
	public static boolean start(Context context, String uri, boolean openFavoriteList) {
		boolean ret = false;
		if (context != null) {
			Intent intent = new Intent(context, tifService.class);
			intent.putExtra(EXTRA_URI, uri);
			intent.putExtra(EXTRA_OPEN_FAVORITE_LIST, openFavoriteList);
			context.startService(intent);
			ret = true;
		}
		return ret;
	}

	public static boolean stop(Context context) {
		boolean ret = false;
		if (context != null) {
			context.stopService(new Intent(context, tifService.class));
			ret = true;
		}
		return ret;
	}

	/**
	 * The running TifActivity, or null when it is gone.
	 */
	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.info("onStartCommand");
		if (intent != null) {
			openInvite(intent.getStringExtra(EXTRA_URI), intent.getBooleanExtra(EXTRA_OPEN_FAVORITE_LIST, false));
		}
		return START_NOT_STICKY;
	}

	/**
	 * An invite without user or domain is dropped. An invite for another user than the one logged
	 * in makes the client log in again. A client already open is closed and opened anew on the
	 * invite.
	 */
	private void openInvite(String strUri, boolean openFavoriteList) {
		Log.info("openInvite");
		try {
			Uri uri = Uri.parse(strUri);
			String userId = uri.getQueryParameter("userId");
			String domain = uri.getQueryParameter("domain");
			String password = uri.getQueryParameter("userPwd");
			String courseHourID = uri.getQueryParameter(INTENT_COURSEHOURID);
			if (userId == null || userId.length() == 0 || domain == null || domain.length() <= 1) {
				Log.info("openInvite: user or domain missing");
				return;
			}
			TifDefaultValue.getSettingValue(getApplicationContext());
			if (!userId.equals(InitLibraryTif.iecsUserId) || !domain.equals(InitLibraryTif.iecsDomain)) {
				UserLoginLogout.loginPass = false;
			}
			InitLibraryTif.iecsUserId = userId;
			InitLibraryTif.iecsDomain = domain;
			InitLibraryTif.iecsUserPwd = password != null ? password : "";
			if (mActivity != null) {
				mActivity.finish();
				mActivity = null;
			}
			Intent actIntent = new Intent(getApplicationContext(), TifActivity.class);
			actIntent.setAction(openFavoriteList ? INTENT_ACTION_OPENFAVORITELIST : INTENT_ACTION_OPENMEETING);
			if (courseHourID != null && courseHourID.length() > 0) {
				actIntent.putExtra(INTENT_COURSEHOURID, courseHourID);
			}
			actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(actIntent);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * The client is closed: the user is logged off the live-class server (which also stops the
	 * heartbeat).
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		if (UserLoginLogout.token != null) {
			UserLoginLogout.userLogout();
			UserLoginLogout.token = null;
		}
		super.onDestroy();
	}
}
