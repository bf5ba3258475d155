/*
 * Builds the RTSP TEARDOWN request text for the whole presentation ("*" URI), using the inherited
 * session and sequence number, with an optional reason header.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;

/**
 * <p>
 * Title: rtspTeardown.java
 * </p>
 * 
 * <p>
 * Description:封装了rtsp TeardownMessage类，按照rtsp协议生成Teardown字符串
 * </p>
 */
public class rtspTeardown extends rtspCommand {

	public String xReason = "User Requested Teardown";

	public rtspTeardown() {
		mOption = Option.teardown;
	}

	public rtspTeardown(Handler m) {
		mOption = Option.teardown;
		UIHandler.setHandler(m);
	}

	@Override
	public String toRTSPCommand() {

		String command = "TEARDOWN * RTSP/1.0\r\nSession:" + Session + "\r\n";
		command += "CSeq:" + CSeq + "\r\n";
		command += UserAgent != null ? ("User-Agent:" + UserAgent + "\r\n")
				: "";
		// Setting xReason to null omits the x-reason header.
		command += xReason != null ? ("x-reason:" + xReason + "\r\n") : "";
		command += "\r\n";
		return command;
	}
}
