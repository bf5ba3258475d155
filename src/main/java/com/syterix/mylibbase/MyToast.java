package com.syterix.mylibbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Shows a toast from any thread. The application context is taken from the running process, so
 * callers pass only the text and the duration (Toast.LENGTH_SHORT / LENGTH_LONG; other values are
 * handed to Toast as they are).
 */
public class MyToast {
	private static Logger Log = Logger.getLogger(MyToast.class);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final CharSequence text, final int duration) {
		final Context context = getApplicationContext();
		if (context == null || text == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private static Context getApplicationContext() {
		try {
			// android.app.ActivityThread is hidden; currentApplication() is the process's
			// Application.
			Class<?> c = Class.forName("android.app.ActivityThread");
			return (Context) c.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return null;
	}
}
