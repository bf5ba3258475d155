/*
 * Static front end to the native player. Class loading loads two native libraries. The constructor
 * builds ffmpeg library paths from the app package and loads the NEON or generic one through
 * native calls. One registered listener receives events through the static On* forwarders. A
 * single shared AudioTrack is created by audioInit, fed by the write methods and released by
 * audioQuit, so writes need a successful audioInit first.
 */
package tv.syterix.AndXPlayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class XPlayerLib {
	public static final boolean BUILD_SDL2 = false;
	public static final boolean TEST_SDCARD = true;
	public static final boolean DEBUG = false;
	public static String LOG_TAG;
	private static String GENERIC_FFMPEG_SO;
	private static String NEON_FFMPEG_SO;

	private static final boolean FORCE_NONEON = false;
	/**
	 * Single shared listener; Register replaces it and the On* forwarders read it.
	 */
	private static PlayerUserInterface ins;
	public static final int RESULT_PLAY_FINISHED = 0x1F41;
	public static final int RESULT_PLAY_STOPED = 0x1F42;
	public static final int RESULT_FAIL_OPEN_MEDIA = -0x1F41;
	public static final int RESULT_DECODE_ERROR = -0x1F42;
	public static final int RESULT_RENDER_ERROR = -0x1FA6;
	public static final int MSG_ERROR = 0x11;
	public static final int MSG_EOF = 0x12;
	public static final int MSG_INFO = 0x13;

	protected static Context mContext;
	protected static AudioTrack mAudioTrack;
	protected static Thread mAudioThread;
	static {
		LOG_TAG = "AndXPlayer";
		mContext = null;
		mAudioTrack = null;
		GENERIC_FFMPEG_SO = null;
		NEON_FFMPEG_SO = null;
		ins = null;
		System.loadLibrary("anddevft");
		System.loadLibrary("andxplayer");
	}

	public XPlayerLib() {

	}

	public static void Register(PlayerUserInterface plyrui) {
		ins = plyrui;
	}

	/**
	 * Adds a fixed option string that selects the ogles2 video renderer, then passes it with the
	 * size and URL to the native open and returns its code.
	 */
	public static int Open(int width, int height, String szUrl) {
		String options = "xxx -vrender ogles2";
		return AndXPlayerOpen(width, height, szUrl, options);
	}

	/**
	 * Builds the static paths from the package name, so package a.b gives
	 * /data/data/a.b/lib/libffmpeg.so, then loads one library; each new instance overwrites the
	 * paths and loads again.
	 */
	public XPlayerLib(Context ctx) {
		if (ctx != null) {
			mContext = ctx;
			GENERIC_FFMPEG_SO = (new StringBuilder("/data/data/")).append(ctx.getPackageName()).append("/lib/libffmpeg.so").toString();
			NEON_FFMPEG_SO = (new StringBuilder("/data/data/")).append(ctx.getPackageName()).append("/lib/libffmpeg_neon.so").toString();
		} else {
			// Without a context, the paths fall back to this class's own package directory.
			Log.w(LOG_TAG, "app context is null, use default ffpmeg so libpath");
			GENERIC_FFMPEG_SO = "/data/data/tv.syterix.AndXPlayer/lib/libffmpeg.so";
			NEON_FFMPEG_SO = "/data/data/tv.syterix.AndXPlayer/lib/libffmpeg_neon.so";
		}
		loadAndXPlayer();
	}

	/**
	 * Returns -1 when no listener is registered, otherwise the listener's result.
	 */
	public static int OnRefresh() {
		if (ins == null)
			return -1;
		else
			return ins.OnRefresh();
	}

	public static int OnError(int err, String msg) {
		return ins.OnError(err, msg);
	}

	public static int OnEof(int err, String msg) {
		return ins.OnEof(err, msg);
	}

	public static int OnInfo(int err, String msg) {
		return ins.OnInfo(err, msg);
	}

	/**
	 * Returns 0 on success or -1 if the track fails to initialize. If a track already exists, it
	 * is kept and the arguments only affect the log line.
	 */
	public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
		int channelConfig;
		if (isStereo) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}

		int audioFormat;
		if (is16Bit) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		}

		// Bytes per frame: stereo 16-bit gives 2*2=4 and mono 8-bit gives 1.
		int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

		Log.i(LOG_TAG, "Java: audio track: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " "
				+ ((float) sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");
		// Raises the request to at least the platform minimum, rounded up to whole frames: a
		// 4097-byte minimum at 4 bytes per frame gives (4097+3)/4=1025 frames.
		desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1)
				/ frameSize);
		if (mAudioTrack == null) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, desiredFrames * frameSize,
					AudioTrack.MODE_STREAM);

			// Clearing the field on failure lets a later call try construction again.
			if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				Log.e(LOG_TAG, "Java: audio track: Failed during initialization of Audio Track");
				mAudioTrack = null;
				return -1;
			}
			// Streaming starts at once, so written data plays as it arrives.
			mAudioTrack.play();
		}
		Log.i(LOG_TAG, "Java: audio track: got " + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " "
				+ ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " "
				+ ((float) mAudioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");
		return 0;
	}

	/**
	 * Blocks until the whole buffer is written. A partial write advances pos, a zero return sleeps
	 * 1 ms and retries, and a negative error code drops the rest.
	 */
	public static void audioWriteShortBuffer(short[] buffer) {
		int pos = 0;
		while (pos < buffer.length) {
			int result = mAudioTrack.write(buffer, pos, buffer.length - pos);
			if (result > 0) {
				pos += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				Log.w(LOG_TAG, "Java: audio track: error return from write(short)");
				return;
			}
		}
		Log.d(LOG_TAG, "Java: audio track: write short buffer " + buffer.length);
	}

	/**
	 * Byte counterpart of audioWriteShortBuffer for 8-bit tracks, with the same retry and error
	 * handling.
	 */
	public static void audioWriteByteBuffer(byte[] buffer) {
		int pos = 0;
		while (pos < buffer.length) {
			int result = mAudioTrack.write(buffer, pos, buffer.length - pos);
			if (result > 0) {
				pos += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				Log.w(LOG_TAG, "Java: audio track: error return from write(byte)");
				return;
			}
		}
		Log.d(LOG_TAG, "Java: audio track: write btye buffer " + buffer.length);
	}

	/**
	 * Clears the field after release so a later audioInit builds a new track; does nothing when no
	 * track exists.
	 */
	public static void audioQuit() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * Loads the NEON ffmpeg library when native code reports support, else the generic one, and
	 * returns 1 or 0 to match. LoadLib's result is not returned. The paths must already be set by
	 * the constructor.
	 */
	public static int loadAndXPlayer() {
		int ret = 0;
		int neon_val = IsSupportNeon();
		if (neon_val > 0 && !FORCE_NONEON) {
			Log.i(LOG_TAG, "Java: XPlayerlib load neon lib");
			LoadLib(NEON_FFMPEG_SO);
			ret = 1;
		} else {
			Log.i(LOG_TAG, "Java: XPlayerlib load generic lib");
			LoadLib(GENERIC_FFMPEG_SO);
			ret = 0;
		}
		return ret;
	}

	public static native int IsSupportNeon();

	public static native int LoadLib(String strModulePath);

	public static native int AndXPlayerPlay();
	public static native int AndXPlayerPause();
	public static native int AndXPlayerResume();
	
	public static native int AndXPlayerOpen(int width, int height, String strFile, String strOption);

	public static native void AndXPlayerPreClose();

	public static native void AndXPlayerClose();

	public static native int AndXPlayerGetWidth();

	public static native int AndXPlayerGetHeight();

	public static native double AndXPlayerGetFPS();

	public static native double AndXPlayerGetDecFPS();

	public static native int AndXPlayerGetVol();

	public static native int AndXPlayerSetVol(int vol);

	public static native double AndXPlayerGetDuration();

	public static native double AndXPlayerGetPosition();

	public static native int AndXPlayerSeek(double dbPos);

	public static native String AndXPlayerGetStat();
	// opengles
	public static native int AndXPlayerRenderInit();
	public static native void AndXPlayerRenderClose();
	/**
	 * GLRenderer calls these on the GL thread, resize on surface change and draw on each frame.
	 */
	public static native int AndXPlayerRenderResize(int width, int height);
	public static native int AndXPlayerRenderDraw();
	public static native void nativeSetFilename(String fileName);

}
