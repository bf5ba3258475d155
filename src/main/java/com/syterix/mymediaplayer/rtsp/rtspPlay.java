/*
 * Renders a PLAY request with optional Range and a Scale header.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;

public class rtspPlay extends rtspCommand{

	/**
	 * A null range omits the header, while the empty default still emits "Range:" with no value.
	 */
	public String range = "";
	/**
	 * Float concatenation renders the default as "1.0".
	 */
	public float scale = 1;
	
	public rtspPlay(String range, Handler UIHandler) {
		this.mOption = Option.play;
		this.range = range;
		this.UIHandler.setHandler(UIHandler);
	}

	@Override
	public String toRTSPCommand() {
		String ret = "";
		do {
			ret += "PLAY * RTSP/1.0" + "\r\n";
			ret += "Session:" + Session + "\r\n";
			ret += "CSeq:" + CSeq + "\r\n";
			ret += UserAgent == null ? "" : ("User-Agent:" + UserAgent + "\r\n");
			ret += range == null ? "" : ("Range:" + range + "\r\n");
			ret += "Scale:" + scale + "\r\n";
			ret += "\r\n";
		} while (false);
		return ret;
	}

}
