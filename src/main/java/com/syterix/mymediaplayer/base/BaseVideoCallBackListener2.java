/*
 * Callback contract for users of BaseMediaPlayer2. The container's internal adapter calls each
 * method with the container as mp, never the inner player. The boolean results of onInfo and
 * onError are returned from the adapter, and it returns false when no listener is set.
 */
package com.syterix.mymediaplayer.base;

public interface BaseVideoCallBackListener2 {

	/**
	 * The INFO_ codes are positive (9000–9005) and the ERROR_ codes negative (-9000 to -9011), so
	 * the sign tells the two groups apart.
	 */
	public static final int INFO_VIDEO_SIZE_CHANGED = 9000;
	public static final int INFO_SURFACE_CREATED = 9001;
	public static final int INFO_SURFACE_CHANGED = 9002;
	public static final int INFO_SURFACE_DESTROYED = 9003;
	public static final int INFO_RTSP_BEGINNING_OF_STREAM_REACHED = 9004;
	public static final int INFO_RTSP_SCALE_CHANGED = 9005;
	
	public static final int ERROR_RTSP_CLIENT_SESSION_TIMEOUT = -9000;
	public static final int ERROR_RTSP_SOCKET_CONNECT_ERROR = -9001;
	public static final int ERROR_RTSP_SETUP = -9002;
	public static final int ERROR_RTSP_PLAY = -9003;
	public static final int ERROR_RTSP_PAUSE = -9004;
	public static final int ERROR_RTSP_SOCKET_ERROR = -9005;
	public static final int ERROR_RTSP_SETDATA_ERROR = -9011;
	
	public static final int ERROR_UPNP_NOT_FOUND_DEVICE = -9006;
	public static final int ERROR_UPNP_PREPAREFORCONNECTION = -9007;
	public static final int ERROR_UPNP_SETAVTRANSPORTURI = -9008;
	public static final int ERROR_UPNP_PLAY = -9009;
	public static final int ERROR_UPNP_PAUSE = -9010;
	
	public static final int MEDIA_INFO_BUFFERING = 704;
	
	public void onPrepared(BaseMediaPlayer2 mp);
	public void onPlayResponse(BaseMediaPlayer2 mp, boolean isSuccess, int statusCode);
	public void onPauseResponse(BaseMediaPlayer2 mp, boolean isSuccess, int statusCode);
	public boolean onInfo(BaseMediaPlayer2 mp, int what, String msg);
	public boolean onError(BaseMediaPlayer2 mp,int what, String msg);
	public void onCompletion(BaseMediaPlayer2 mp);
	public void onBufferingUpdate(BaseMediaPlayer2 mp, int percent);
}
