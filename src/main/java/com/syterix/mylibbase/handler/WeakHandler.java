/*
 * Holds an Android Handler through a WeakReference, so messages and runnables reach it only while
 * something else keeps it alive. Each send or post reads the field once and locks on that
 * reference object. If the handler is still reachable, it forwards the call and returns true. If
 * the handler has been collected, it sets the field to null and returns false. setHandler swaps or
 * clears the target under the same lock.
 */
package com.syterix.mylibbase.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler {
	/**
	 * Null means there is no target: it is never set, it is cleared by setHandler(null), or it is
	 * dropped once the handler has been collected.
	 */
	private WeakReference<Handler> weakHandler = null;

	public WeakHandler() {

	}

	public WeakHandler(Handler h) {
		if (h != null) {
			weakHandler = new WeakReference<Handler>(h);
		}
	}

	public void setHandler(Handler h) {
		WeakReference<Handler> ref = weakHandler;
		if (ref == null) {
			if (h != null) {
				weakHandler = new WeakReference<Handler>(h);
			}
		} else {
			// This locks on the old reference, the same object the senders lock on while they use
			// it.
			synchronized (ref) {
				if (h == null) {
					weakHandler = null;
				} else {
					weakHandler = new WeakReference<Handler>(h);
				}
			}
		}
	}

	public Handler getHander() {
		Handler ret = null;
		WeakReference<Handler> ref = weakHandler;
		if (ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					ret = weakHandler.get();
					// Clearing here lets later calls return at the null check without taking the
					// lock.
					if (ret == null)
						weakHandler = null;
				}
			}
		}
		return ret;
	}

	/**
	 * These overload rather than override Object.equals. They return true only when both sides
	 * currently resolve to equal handlers, and a cleared or collected side gives false.
	 */
	public boolean equals(WeakHandler oth) {
		if(null == getHander() || oth.getHander() == null)
			return false;
		return getHander().equals(oth.getHander());
	}
	
	public boolean equals(Handler oth) {
		if(null == getHander() || oth == null)
			return false;
		return getHander().equals(oth);
	}
	
	public boolean sendMessage(Message msg) {
		boolean ret = false;
		if (msg == null)
			return ret;
		WeakReference<Handler> ref = weakHandler;
		if (ref == null)
			return ret;
		synchronized (ref) {
			if (weakHandler != null) {
				Handler subscribeHandler = weakHandler.get();
				if (subscribeHandler != null) {
					// Handler.sendMessage's own result is discarded, so true means only that a
					// live handler took the call.
					subscribeHandler.sendMessage(msg);
					ret = true;
				} else
					weakHandler = null;
			}
		}
		return ret;
	}

	/**
	 * Same as sendMessage; some callers use this spelling.
	 */
	public boolean sendMessge(Message msg) {
		// Delegates unchanged, so both names behave identically.
		return sendMessage(msg);
	}

	public boolean sendEmptyMessage(int what) {
		boolean ret = false;
		WeakReference<Handler> ref = weakHandler;
		if (ref == null)
			return ret;
		synchronized (ref) {
			if (weakHandler != null) {
				Handler subscribeHandler = weakHandler.get();
				if (subscribeHandler != null) {
					subscribeHandler.sendEmptyMessage(what);
					ret = true;
				} else
					weakHandler = null;
			}
		}
		return ret;
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		boolean ret = false;
		if (msg == null)
			return ret;
		WeakReference<Handler> ref = weakHandler;
		if (ref == null)
			return ret;
		synchronized (ref) {
			if (weakHandler != null) {
				Handler subscribeHandler = weakHandler.get();
				if (subscribeHandler != null) {
					// The delay is passed straight to Handler, which counts it from the moment of
					// this call.
					subscribeHandler.sendMessageDelayed(msg, delayMillis);
					ret = true;
				} else
					weakHandler = null;
			}
		}
		return ret;
	}

	public boolean post(Runnable r) {
		boolean ret = false;
		if (r == null)
			return ret;
		WeakReference<Handler> ref = weakHandler;
		if (ref == null)
			return ret;
		synchronized (ref) {
			if (weakHandler != null) {
				Handler subscribeHandler = weakHandler.get();
				if (subscribeHandler != null) {
					subscribeHandler.post(r);
					ret = true;
				} else
					weakHandler = null;
			}
		}
		return ret;
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		boolean ret = false;
		if (r == null)
			return ret;
		WeakReference<Handler> ref = weakHandler;
		if (ref == null)
			return ret;
		synchronized (ref) {
			if (weakHandler != null) {
				Handler subscribeHandler = weakHandler.get();
				if (subscribeHandler != null) {
					// Like post, except the runnable runs after delayMillis on the handler's
					// thread.
					subscribeHandler.postDelayed(r, delayMillis);
					ret = true;
				} else
					weakHandler = null;
			}
		}
		return ret;
	}
}
