/*
 * Tells a caller when an AdPlayer is prepared, fails with one of the negative codes below, or
 * completes.
 */
package com.syterix.adplayer;

public interface IAdPlayerCallbackListener {
	public int ERR_IMAGE_DOWNLOAD_FAILED = -100;
	public int ERR_VIDEO_PLAY_FAILED = -101;
	public int ERR_SUBTITLE_BACKGROUND_DOWNLOAD_FAILED = -102;

	public void onPrepared(AdPlayer adPlayer);

	public void onError(AdPlayer adPlayer, int errcode, String errstr);

	public void onCompleted(AdPlayer adPlayer);
}
