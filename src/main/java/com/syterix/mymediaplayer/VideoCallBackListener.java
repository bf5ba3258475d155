/*
 * Callback contract that a MyMediaPlayer listener implements, covering completion, errors, info
 * events, buffering progress, preparation and the results of play and pause requests. The
 * constants are the what codes that go with those callbacks. Informational events use positive
 * values in the 9000 range, and RTSP failures use the matching negatives, so the sign alone
 * separates the two groups.
 */
package com.syterix.mymediaplayer;

public interface VideoCallBackListener {
	public static final int INFO_VIDEO_SIZE_CHANGED = 9000;
	public static final int INFO_SURFACE_CREATED = 9001;
	public static final int INFO_SURFACE_CHANGED = 9002;
	public static final int INFO_SURFACE_DESTROYED = 9003;
	public static final int INFO_RTSP_BEGINNING_OF_STREAM_REACHED = 9004;
	public static final int INFO_RTSP_SCALE_CHANGED = 9005;
	public static final int INFO_AD_PLAY_START = 9006;
	public static final int INFO_AD_PLAY_FINISH = 9007;
	
	public static final int ERROR_RTSP_CLIENT_SESSION_TIMEOUT = -9000;
	public static final int ERROR_RTSP_SOCKET_CONNECT_ERROR = -9001;
	public static final int ERROR_RTSP_SETUP = -9002;
	public static final int ERROR_RTSP_PLAY = -9003;
	public static final int ERROR_RTSP_PAUSE = -9004;
	public static final int ERROR_RTSP_SOCKET_ERROR = -9005;

	public void onCompletion(MyMediaPlayer mediaPlayer);
	public boolean onError(MyMediaPlayer mediaPlayer, int what, String extra);
	public boolean onInfo(MyMediaPlayer mediaPlayer, int what, String extra);
	public void onBufferingUpdate(MyMediaPlayer mediaPlayer, int percent);
	public void onPrepared(MyMediaPlayer mediaPlayer);
	public void onPlayResponse(MyMediaPlayer mediaPlayer, boolean isFirst, int code);
	public void onPauseResponse(MyMediaPlayer mediaPlayer, boolean isFirst, int code);
}
