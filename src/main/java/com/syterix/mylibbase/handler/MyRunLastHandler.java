package com.syterix.mylibbase.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that runs only the last thing sent to it: every new message or runnable drops the
 * ones still waiting. cancel() drops them all.
 */
public class MyRunLastHandler extends Handler {

	public MyRunLastHandler() {
		super();
	}

	public MyRunLastHandler(Handler.Callback callback) {
		super(callback);
	}

	public MyRunLastHandler(Looper looper) {
		super(looper);
	}

	public MyRunLastHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		removeCallbacksAndMessages(null);
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	public void cancel() {
		removeCallbacksAndMessages(null);
	}
}
