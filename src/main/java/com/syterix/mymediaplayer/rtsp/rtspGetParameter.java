/*
 * Renders a GET_PARAMETER request with a short text body. RTSPSocket uses the no-argument
 * constructor for its heartbeat, whose reply goes to an empty handler.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;

public class rtspGetParameter extends rtspCommand{

	public String contentType = "text/parameter";
	/**
	 * Equals the byte length of the fixed body "presentation_state position scale\r\n"
	 * (18+1+8+1+5+2), so the two must change together.
	 */
	public int contentLength = 35;
	
	public rtspGetParameter() {
		this.mOption = Option.getParameter;
	}
	
	public rtspGetParameter(Handler UIHandler) {
		this.mOption = Option.getParameter;
		this.UIHandler.setHandler(UIHandler);
	}
	
	@Override
	public String toRTSPCommand() {
		String ret = "";
		do {
			ret += "GET_PARAMETER * RTSP/1.0" + "\r\n";
			ret += "CSeq:" + CSeq + "\r\n";
			ret += "Session:" + Session + "\r\n";
			ret += UserAgent == null ? "" : ("User-Agent:" + UserAgent + "\r\n");
			ret += contentType == null ? "" : ("Content-type:" + contentType + "\r\n");
			ret += "Content-length:" + contentLength + "\r\n";
			ret += "\r\n";
			ret += "presentation_state position scale\r\n";
		} while (false);
		return ret;
	}
}
