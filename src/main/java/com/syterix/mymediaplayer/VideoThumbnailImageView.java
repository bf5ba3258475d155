/*
 * An ImageView that shows the first frame of a video as its thumbnail. setVideoUrl queues work on
 * one background thread shared by every instance. That work resolves HLS playlists down to a
 * segment URL, decodes a frame with MediaMetadataRetriever, and posts the bitmap back to the
 * view's thread. It then notifies the caller's handler with what 0 on success or 1 on failure. The
 * isStop flag lets a newer call cancel an older task between its slow steps.
 */
package com.syterix.mymediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoThumbnailImageView extends ImageView {
	/**
	 * Static single-thread executor: thumbnail jobs from all instances run one at a time in the
	 * order they were queued, so a new request waits behind any job still decoding.
	 */
	private final static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("BaseMediaPlayer"));
	
	/**
	 * The bitmap currently shown, kept so it can be recycled once a replacement is displayed.
	 */
	private Bitmap thumbnailBitmap = null;
	private final WeakHandler mWHandler = new WeakHandler();

	public String url = null;
	private boolean isStop = true;
	
	public VideoThumbnailImageView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}

	public VideoThumbnailImageView(Context context) {
		this(context, null);
	}

	public VideoThumbnailImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private String trim(String message) {
		if(message.startsWith("\r")) {
			message.substring(1);
		}
		if(message.endsWith("\r")) {
			message.substring(0, message.length() - 1);
		}
		return message.trim();
	}
	private String formatUrl(String url,String newUrl){
		String formatUrl = url;
		if (newUrl.toLowerCase(Locale.getDefault()).startsWith("http")) {
			formatUrl = newUrl;
		} 
		else {
			int lastPathPosition = formatUrl.lastIndexOf("/");
			if (lastPathPosition > 0) {
				formatUrl = formatUrl.substring(0, lastPathPosition + 1) + newUrl;
			}
		}
		return formatUrl;
	}
	
	/**
	 * Follows HLS playlists. A master playlist is replaced by the variant URI after its stream tag
	 * and fetched again; a media playlist yields the segment URI after its first EXTINF, which
	 * ends the loop. Non-http URLs, non-m3u8 URLs, failed requests and bodies without a newline
	 * return the current URL unchanged.
	 */
	private String formatM3U8(String url) {
		String formatUrl = new String(url);
		if (!formatUrl.toLowerCase(Locale.getDefault()).startsWith("http")
				|| (!formatUrl.toLowerCase(Locale.getDefault()).endsWith("m3u8") && !formatUrl.toLowerCase(Locale.getDefault()).contains(".m3u8?"))) {
			return formatUrl;
		}
		boolean parseFlag = true;
		while (parseFlag) {
			xhr.xhrParameter xhrParameter = new xhr.xhrParameter();
			xhrParameter.url = formatUrl;
			xhr.xhrResponse xhrResponse = xhr.requestToServer(xhrParameter);
			parseFlag = false;
			if (xhrResponse != null && xhrResponse.code == 200 && !TextUtils.isEmpty(xhrResponse.result) && xhrResponse.result.contains("\n")) {
				String[] lines = xhrResponse.result.split("\n");
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].contains("#EXT-X-STREAM-INF:")) {
						// Scans the lines after the tag up to the next line starting with #,
						// skipping blank ones; each URI found overwrites formatUrl and asks for
						// one more fetch.
						for (int j = 1; j < lines.length - i; j++) {
							lines[i + j] = trim(lines[i + j]);
							if (!TextUtils.isEmpty(lines[i + j])) {
								if (lines[i + j].startsWith("#")) {
									break;
								}
								formatUrl = formatUrl(formatUrl, lines[i + j]);
								parseFlag = true;
							}
						}
						break;
					} else if (lines[i].contains("#EXTINF:")) {
						for (int j = 1; j < lines.length - i; j++) {
							lines[i + j] = trim(lines[i + j]);
							if (!TextUtils.isEmpty(lines[i + j])) {
								if (lines[i + j].startsWith("#")) {
									break;
								}
								formatUrl = formatUrl(formatUrl, lines[i + j]);
							}
						}
						break;
					}
				}
			}
		}
		return formatUrl;
	}
	
	/**
	 * isStop is raised first so a task already running drops its remaining steps; the newly queued
	 * task clears it again when it starts. The task reads the url field when it runs, so if
	 * several calls queue up, they all use the newest URL.
	 */
	public synchronized void setVideoUrl(String string, Handler handler) {
		isStop = true;
		url = new String(string);
		mWHandler.setHandler(handler);
		singleThreadPool.execute(new MyRunnable() {
			@Override
			public void run() {
				isStop = false;
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				Bitmap bitmap = null;
				try {
					String newUrl = null;
					if(!isStop) {
						newUrl = formatM3U8(url);
						Log.info("setVideoUrl:" + newUrl);
					}
					// Only http and file schemes set a data source here.
					if (!TextUtils.isEmpty(newUrl) && !isStop) {
						if (newUrl.toLowerCase(Locale.getDefault()).startsWith("http")) {
							mmr.setDataSource(newUrl, new HashMap<String, String>());
						} else if (newUrl.toLowerCase(Locale.getDefault()).startsWith("file")) {
							mmr.setDataSource(getContext(), Uri.parse(newUrl));
						}
						if (!isStop) {
							// Time 0 asks for the frame nearest the start of the video.
							bitmap = mmr.getFrameAtTime(0);
						}
					}
				} catch (IllegalArgumentException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (RuntimeException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					try {
						mmr.release();
					} catch (RuntimeException | IOException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if (bitmap != null) {
					if (!isStop) {
						// The swap runs on the view's thread: the new bitmap is set before the old
						// one is recycled, so the view never holds a recycled bitmap.
						VideoThumbnailImageView.this.post(new MyRunnable(bitmap) {
							@Override
							public void run() {
								Bitmap oldThumbnailBitmap = thumbnailBitmap;
								Bitmap bitmap = (Bitmap)obj;
								setImageBitmap(bitmap);
								if(oldThumbnailBitmap!=null && !oldThumbnailBitmap.isRecycled()){
									oldThumbnailBitmap.recycle();
								}
								thumbnailBitmap = bitmap;
							}
						});
						// what 0 tells the caller's handler that a frame was decoded; what 1 below
						// reports that no frame was obtained.
						mWHandler.sendEmptyMessage(0);
					} else {
						// A task cancelled after decoding recycles its bitmap instead of showing
						// it, and sends no message.
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				else {
					if (!isStop) {
						mWHandler.sendEmptyMessage(1);
					}
				}
			}
		});
	}
	
	private static Logger Log = Logger.getLogger(VideoThumbnailImageView.class);
}
