/*
 * Reads the duration metadata of a media file through MediaMetadataRetriever, logging any failure
 * instead of throwing it, and releases the retriever whether or not the read worked.
 */
package com.syterix.mylibbase.media;

import android.media.MediaMetadataRetriever;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class MyMedia {
	private static Logger Log = Logger.getLogger(MyMedia.class);

	/**
	 * The duration of an audio or video file in milliseconds; 0 when it cannot be read.
	 */
	public static long getMediaDuration(String path) {
		long duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (value != null) {
				// A value that is not a number throws here; the catch below logs it and the result
				// stays 0.
				duration = Long.parseLong(value);
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} finally {
			// Release has its own try, so a failure while releasing is logged and the duration
			// already read is still returned.
			try {
				retriever.release();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return duration;
	}
}
