package com.syterix.mylibbase.timer;

import android.content.Context;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A named timer that can be scheduled again after cancel(): cancel() drops every scheduled run,
 * and the next schedule starts a fresh timer thread.
 * <p>
 * A Runnable is scheduled after a delay. A MyTimerRunable is scheduled at a time on TimeUtil's
 * clock (TimeUtil.currentTimeMillis(); a time already past runs at once) and is handed the
 * timer's Context.
 */
public class MyTimer {
	private static Logger Log = Logger.getLogger(MyTimer.class);
	private final String name;
	private final Context context;
	private Timer timer = null;

	/**
	 * A job that is handed the timer's Context when it runs.
	 */
	public static abstract class MyTimerRunable {
		public abstract void run(Context context);
	}

	public MyTimer(String name) {
		this(null, name);
	}

	public MyTimer(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public synchronized void schedule(Runnable runnable, long delay) {
		getTimer().schedule(toTask(runnable), Math.max(0, delay));
	}

	public synchronized void schedule(Runnable runnable, long delay, long period) {
		getTimer().schedule(toTask(runnable), Math.max(0, delay), period);
	}

	public synchronized void schedule(MyTimerRunable runable, long firstTime, long period) {
		schedule(toRunnable(runable), firstTime - TimeUtil.currentTimeMillis(), period);
	}

	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer(name, true);
		}
		return timer;
	}

	private Runnable toRunnable(final MyTimerRunable runable) {
		return new Runnable() {
			@Override
			public void run() {
				runable.run(context);
			}
		};
	}

	private static TimerTask toTask(final Runnable runnable) {
		return new TimerTask() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		};
	}
}
