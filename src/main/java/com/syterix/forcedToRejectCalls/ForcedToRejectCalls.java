package com.syterix.forcedToRejectCalls;

import android.app.Application;
import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Ends incoming phone calls while a class that asks for it is running (setRejectCall(true)).
 * Constructing it starts watching the call state; that is done once per process. Needs the
 * READ_PHONE_STATE and ANSWER_PHONE_CALLS permissions; without them calls simply ring.
 */
public class ForcedToRejectCalls {
	private static Logger Log = Logger.getLogger(ForcedToRejectCalls.class);
	private static volatile boolean rejectCall = false;
	private static PhoneStateListener listener = null;

	public ForcedToRejectCalls(Application application) {
		synchronized (ForcedToRejectCalls.class) {
			if (listener != null || application == null) {
				return;
			}
			final Context context = application.getApplicationContext();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				return;
			}
			listener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String phoneNumber) {
					if (state == TelephonyManager.CALL_STATE_RINGING && rejectCall) {
						endCall(context);
					}
				}
			};
			try {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (SecurityException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static void setRejectCall(boolean reject) {
		Log.info("setRejectCall " + reject);
		rejectCall = reject;
	}

	private static void endCall(Context context) {
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			if (telecomManager != null) {
				Log.info("endCall " + telecomManager.endCall());
			}
		} catch (SecurityException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
