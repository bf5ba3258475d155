package com.syterix.mylibbase.thread;

import android.os.Handler;

import com.syterix.mylibbase.handler.WeakHandler;

/**
 * A Runnable that carries what its run() needs: an object (obj, and a second one, obj2) and the
 * Handler to report to, held weakly (wHandler), so a queued task keeps neither the caller's
 * handler nor its page alive.
 */
public abstract class MyRunnable implements Runnable {
	public Object obj = null;
	public Object obj2 = null;
	public WeakHandler wHandler = new WeakHandler();

	public MyRunnable() {
	}

	public MyRunnable(Object obj) {
		this.obj = obj;
	}

	public MyRunnable(Handler handler) {
		wHandler.setHandler(handler);
	}

	public MyRunnable(Object obj, Handler handler) {
		this.obj = obj;
		wHandler.setHandler(handler);
	}

	public MyRunnable(Object obj, Object obj2) {
		this.obj = obj;
		this.obj2 = obj2;
	}
}
