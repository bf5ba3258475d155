package com.syterix.mylibstbngb;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class TVOSMediaPlayer {

	public static final int TVOS_MEDIA_ERROR_START_FAILD = 1000;
	public static final int TVOS_MEDIA_ERROR_SETPACE_FAILD = 1001;
	public static final int TVOS_MEDIA_ERROR_SEEK_FAILD = 1002;
	public static final int TVOS_MEDIA_ERROR_PAUSE_FAILD = 1003;
	public static final int TVOS_MEDIA_ERROR_RESUME_FAILD = 1004;
	public static final int TVOS_MEDIA_ERROR_STOP_FAILD = 1005;
	public static final int TVOS_MEDIA_ERROR_URL_INVALID = 1006;
	public static final int TVOS_MEDIA_ERROR_RESOURCE_UNAVAILABLE = 1007;
	public static final int TVOS_MEDIA_ERROR_AUDIO_DECODE_ERROR = 1008;
	public static final int TVOS_MEDIA_ERROR_VIDEO_DECODE_ERROR = 1009;
	public static final int TVOS_MEDIA_ERROR_UNSUPPORT_VIDEO_DEC = 1010;
	public static final int TVOS_MEDIA_ERROR_UNSUPPORT_AUDIO_DEC = 1011;
	public static final int TVOS_MEDIA_ERROR_CONNECT_FAILD = 1012;

	/**
	 * Info codes reuse the numbers of the error codes (1000 to 1004 both ways), so a code means
	 * something only together with the callback it arrives through.
	 */
	public static final int TVOS_MEDIA_INFO_START_SUCCESS = 1000;
	public static final int TVOS_MEDIA_INFO_TUNE_LOCK_SUCCES  = 1001;
	public static final int TVOS_MEDIA_INFO_TUNE_LOCK_LOST = 1002;
	public static final int TVOS_MEDIA_INFO_NO_STREAM = 1003;
	public static final int TVOS_MEDIA_INFO_STREAM_RECOVER = 1004;
	public static final int TVOS_MEDIA_INFO_AUDIO_DECODE_SUCCESS = 1005;
	public static final int TVOS_MEDIA_INFO_VIDEO_DECODE_SUCCESS = 1006;
	public static final int TVOS_MEDIA_INFO_PACE_CHANGE = 1007;
	public static final int TVOS_MEDIA_INFO_DVB_CA_READY = 1100;
	public static final int TVOS_MEDIA_INFO_DVB_CA_NOT_READY = 1101;

	/**
	 * VOD search failure and VOD end of stream share 1300; onError or onInfo tells them apart.
	 */
	public static final int TVOS_MEDIA_ERROR_VOD_SEARCH_FAILD = 1300; 
	public static final int TVOS_MEDIA_INFO_VOD_END_OF_STREAM = 1300;
	public static final int TVOS_MEDIA_INFO_VOD_BEGIN_OF_STREAM = 1301;
	public static final int TVOS_MEDIA_ERROR_VOD_OUT_OF_RANGE = 1023;
	
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	
    /**
     * MEDIA_ERROR_UNKNOWN and MEDIA_INFO_UNKNOWN are both 1 and are told apart the same way.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /**
     * The video is streamed and its container is not valid for progressive
     * playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	
	public static final int MEDIA_INFO_UNKNOWN = 1;
	
	    /**
     * Failed to handle timed text track properly
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    /**
     * Subtitle track was not supported by the media framework.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;

    /**
     * Reading the subtitle track takes too long.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    /**
     * Indicates the first video frame has been rendered.
     *
     */
    public static final int MEDIA_INFO_RENDERING_START = 3;

    /** The video is too complex for the decoder and is lagging.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /** Playback is paused temporarily to buffer more data.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * Not seeking for the video.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * Metadata is updated.
     * @see android.media.MediaPlayer.OnInfoListener
     *
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    /**
     * External metadata is updated.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;
    /**
     * Bad interleaving means that a media has been improperly interleaved or not
     * interleaved at all, e.g has all the video samples first then all the audio
     * ones. Video is playing but a lot of disk seek may be happening.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    
	public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * Bitrate info, The data for the MEDIA_INFO_NETWORK_BANDWIDTH is the
     * parsed bitrate value from the source.
     * @see android.media.MediaPlayer.OnInfoListener
     *
     */
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    /** Playback is resumed after filling buffers.
     * @see android.media.MediaPlayer.OnInfoListener
     *
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    
    /**
     * Each player has its own counter starting at 1; it is only used below API 17.
     */
    private final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    
    private OnMediaCallBackListener mOnMediaCallBackListener;

    public void setOnMediaCallBackListener(OnMediaCallBackListener onMediaCallBackListener){
    	mOnMediaCallBackListener = onMediaCallBackListener;
    }
    
	public TVOSMediaPlayer(Activity activity) {
	}
	
	/**
	 * Assigns a generated id to the container if it has none.
	 * 
	 * @param container
	 *            The container used for playback
	 */
	public void setDisplay(FrameLayout container) {
		// A null container throws here. An id already set is kept, so only views without one get a
		// generated id.
		if (container.getId() == View.NO_ID) {
			// From API 17 the platform generator is used; older devices fall back to this class's
			// own counter.
			if (Build.VERSION.SDK_INT >= 17) {
				container.setId(View.generateViewId());
			} else {
				container.setId(generateViewId());
			}
		}
	}
	
	/**
	 * Generate a value suitable for use in
	 * {@link View#setId(int)}.
	 * This value will not collide with ID values generated at build time by aapt for R.id.
	 *
	 * @return a generated ID value
	 */
	private int generateViewId() {
	    // Retries if another thread changes the counter between get() and compareAndSet(), so two
	    // callers on one player never get the same id.
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	        int newValue = result + 1;
	        // Example: when the counter holds 0x00FFFFFF, that value is returned and 1 is stored
	        // for the next call.
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	            // Returns the value read, not the incremented one, so the first id from a fresh
	            // player is 1.
	            return result;
	        }
	    }
	}
	
    /**
     * onError and onInfo carry the codes above in their int argument.
     */
    public interface OnMediaCallBackListener {
            void onPrepared();
            void onCompletion();
            void onError(int what, String extra);
            void onInfo(int arg0, String arg1);
            void onSeekResponse(boolean success,int code);
            void onPlayResponse(boolean success,int code);
            void onPauseResponse(boolean success,int code);
            void onBufferingUpdate(int percent);
    }
    
	public void setDataSource(String path) {
		
	}
	
	public void prepareAsync() {
		
	}

	public void seekTo(int position, int startPosition) {
		
	}

	
	/**
	 * Always returns 0, like getDuration().
	 */
	public int getCurrentPosition() {
		return 0;
	}
	
	
	public int getDuration() {
		return 0;
	}
	
	public void reset() {
		
	}

	public void stop() {
		
	}
	
	public void release() {
		
	}
	
	public void start(int startType) {
		
	}

	public void pause(int stopType) {
		
	}

	/**
	 * Always false.
	 */
	public boolean isPlaying() {
		return false;
	}
}
