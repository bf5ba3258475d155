package com.syterix.mylibbase.thread;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Runs a job on a new background thread each time start is called and hands its Message to the
 * given Handler (none when the handler is null). The job fills the Message: what 0 = success,
 * 1 = failure, obj = payload; what starts at 0, as in a new Message.
 */
public class MyThread {
	private static Logger Log = Logger.getLogger(MyThread.class);
	private final myRunable runable;

	public interface myRunable {
		void run(Message msg);
	}

	public MyThread(myRunable runable) {
		this.runable = runable;
	}

	public void start(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					runable.run(msg);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					msg.what = 1;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}, "MyThread").start();
	}
}
