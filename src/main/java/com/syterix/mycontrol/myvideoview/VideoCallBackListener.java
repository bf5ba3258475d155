/*
 * Callbacks through which a VideoView reports preparation, completion, buffering percentage, info
 * codes and finished seeks.
 */
package com.syterix.mycontrol.myvideoview;

public interface VideoCallBackListener {
    void onPrepared(VideoView mediaPlayer);

    void onCompletion(VideoView mediaPlayer);

    void onBufferingUpdate(VideoView mediaPlayer, int percent);

    boolean onInfo(VideoView mediaPlayer, int what, String extra);

    void onSeekComplete(VideoView mediaPlayer);
}
