/*
 * Gives the RTSP playback calls (data source, play, pause, stop, position, duration, listener);
 * each int method returns 0 and setDataSource returns false.
 */
package com.syterix.mymediaplayer.rtspclient;

import android.content.Context;

public class RTSPClient {

	public RTSPClient(Context c) {

	}

	public int pause() {
		return 0;
	}

	public int play(int delay, int timeScale) {
		return 0;
	}

	public int stop() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int getPosition() {
		return 0;
	}

	public boolean setDataSource(String path) {
		return false;
	}

	public void setCallBackListener(IRTSPClientCallBackListener mListener) {

	}

}
