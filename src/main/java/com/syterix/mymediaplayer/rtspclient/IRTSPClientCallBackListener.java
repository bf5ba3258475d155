package com.syterix.mymediaplayer.rtspclient;

public interface IRTSPClientCallBackListener {
	/** 与服务器连接的回话超时 */
	public static final int ERROR_RTSP_CLIENT_SESSION_TIMEOUT = -9000;
	/** 与服务器连接过程错误 */
	public static final int ERROR_RTSP_SOCKET_CONNECT_ERROR = -9001;
	/** SETUP过程错误 */
	public static final int ERROR_RTSP_SETUP = -9002;
	/** 回话过程数据交互错误 */
	public static final int ERROR_RTSP_SOCKET_ERROR = -9003;

	/**
	 * 准备就绪的回调函数
	 * 
	 * @param mRTSPClient
	 *            客户端对象
	 * @param mSetupResponse
	 *            setup成功后的返回信息
	 */
	public void onPrepared(RTSPClient mRTSPClient, SetupResponse mSetupResponse);

	/**
	 * 对话时的错误回调函数
	 * 
	 * @param mRTSPClient
	 *            客户端对象
	 * @param what
	 *            错误编号
	 * @param extra
	 *            额外信息
	 * @return 是否消费了错误信息
	 */
	public boolean onError(RTSPClient mRTSPClient, int what, String extra);

	/**
	 * 对话时的服务器指令及播放状态回调函数
	 * 
	 * @param mRTSPClient
	 *            客户端对象
	 * @param mAnnounce
	 *            与后台交互的指令、状态或错误信息
	 * @return 是否消费了指令
	 */
	public boolean onAnnounce(RTSPClient mRTSPClient, Announce mAnnounce);
}
