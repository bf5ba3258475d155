/*
 * Base for queued RTSP requests. A subclass sets mOption and renders the request text; RTSPSocket
 * fills Session, sendTime and response and calls sendResponse() to notify UIHandler.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Message;

import com.syterix.mylibbase.handler.WeakHandler;

public abstract class rtspCommand {
	
	public rtspCommand() {
		
	}
	
	public WeakHandler UIHandler = new WeakHandler();
	public Option mOption = Option.none;
	public long sendTime = 0;
	public rtspResponse response = null;
	/**
	 * Milliseconds after sendTime before RTSPSocket drops the request unanswered.
	 */
	public long rtspRequestTimeout = 10000;
	public int CSeq = 1;
	public long Session = 0;
	public String UserAgent = "ITVLibrary 1.0; amino";
	
	public static enum Option {
		none, setup, play, pause, teardown, getParameter
	}

	public abstract String toRTSPCommand();
	
	/**
	 * what is 0 whenever a response is attached, even a non-200 one, so the receiver must also
	 * check response.code.
	 */
	public void sendResponse() {
		Message msg = new Message();
		msg.obj = this;
		if(this.response != null) {
			msg.what = 0;
		} else {
			msg.what = 1;//超时或非200
		}
		UIHandler.sendMessage(msg);
	}
	
	/**
	 * Clears per-send state so the same object can be queued again; CSeq and the handler are kept.
	 */
	public void init() {
		response = null;
		Session = 0;
		sendTime = 0;
	}
}
