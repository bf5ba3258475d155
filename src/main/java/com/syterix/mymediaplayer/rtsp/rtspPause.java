/*
 * Renders a PAUSE request; Session and CSeq are read when the text is built, not when the object
 * is made.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;

public class rtspPause extends rtspCommand{

	public rtspPause(Handler UIHandler) {
		this.mOption = Option.pause;
		this.UIHandler.setHandler(UIHandler);
	}
	
	@Override
	public String toRTSPCommand() {
		String ret = "";
		do {
			ret += "PAUSE * RTSP/1.0" + "\r\n";
			ret += "Session:" + Session + "\r\n";
			ret += "CSeq:" + CSeq + "\r\n";
			ret += UserAgent == null ? "" : ("User-Agent:" + UserAgent + "\r\n");
			ret += "\r\n";
		} while (false);
		return ret;
	}

}
