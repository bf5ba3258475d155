package com.syterix.mylibbase.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

/**
 * Records one voice message at a time from the microphone into an AMR file.
 * startTime is the moment the running recording began, null while none runs.
 */
public class MyAudioRecord {
	private static Logger Log = Logger.getLogger(MyAudioRecord.class);

	public static Long startTime = null;
	private static MediaRecorder mRecorder = null;
	private static File mFile = null;

	/**
	 * A finished recording: the file and its length in whole seconds (0 when nothing was
	 * recorded).
	 */
	public static class VoiceFile {
		public File mFile = null;
		public long fileLength = 0;

		public VoiceFile(File file, long length) {
			mFile = file;
			fileLength = length;
		}
	}

	/**
	 * Starts recording into a new file named after userName and the time. A recording still
	 * running is stopped and thrown away first. Returns false when the microphone cannot be used.
	 */
	public static synchronized boolean startRecording(Context context, String userName) {
		if (startTime != null) {
			deleteFile(stopRecording().mFile);
		}
		File dir = context.getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "voice");
		}
		dir.mkdirs();
		mFile = new File(dir, userName + "_" + System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			startTime = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mRecorder.release();
			mRecorder = null;
			deleteFile(mFile);
			mFile = null;
		}
		return false;
	}

	/**
	 * Stops the recording. The result is never null: with no recording running, or when it
	 * failed, its file is null and its length 0.
	 */
	public static synchronized VoiceFile stopRecording() {
		VoiceFile ret = new VoiceFile(null, 0);
		if (mRecorder != null && startTime != null) {
			long length = (System.currentTimeMillis() - startTime) / 1000;
			boolean ok = true;
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// stop() throws when nothing valid was recorded (e.g. released at once).
				ConfigureLog4J.printStackTrace(e, Log);
				ok = false;
			}
			mRecorder.release();
			if (ok) {
				ret = new VoiceFile(mFile, length);
			} else {
				deleteFile(mFile);
			}
		}
		mRecorder = null;
		mFile = null;
		startTime = null;
		return ret;
	}

	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			return file.delete();
		}
		return false;
	}
}
