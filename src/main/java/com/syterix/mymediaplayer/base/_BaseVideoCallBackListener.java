package com.syterix.mymediaplayer.base;

/**
 * Playback callbacks from a player. Responses echo the CSeq of the request so callers can match
 * them.
 */
public interface _BaseVideoCallBackListener {
	void onPrepared(_BaseMediaPlayer mediaPlayer);
	void onCompletion(_BaseMediaPlayer mediaPlayer);
	boolean onError(_BaseMediaPlayer mediaPlayer, int what, String extra);
	boolean onInfo(_BaseMediaPlayer mediaPlayer, int what, String extra);
	void onBufferingUpdate(_BaseMediaPlayer mediaPlayer, int percent);
	
	/**
	 * 客户端请求对应的play响应服务器：播放视频的回调接口
	 * @param CSeq　客户端发出的请求序列值：标记是哪个
	 * @param status　播放的状态：播放成功或失败
	 */
	void onPlayResponse(_BaseMediaPlayer mediaPlayer, boolean status, int CSeq);
	/**
	 * 客户端请求对应的pause响应服务器：暂停视频的回调接口
	 * @param CSeq　客户端发出的请求序列值：标记是哪个
	 * @param status　播放的状态：播放成功或失败
	 */
	void onPauseResponse(_BaseMediaPlayer mediaPlayer, boolean status, int CSeq);
}
