package com.syterix.mylibbase.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A picture decoded from a file, at most maxPixels pixels (decoded at a power-of-two reduction
 * when the file is larger), with the JPEG quality to use when it is uploaded (xhrUseQuality).
 */
public class MyBitmap {
	private static Logger Log = Logger.getLogger(MyBitmap.class);
	/** The size limit when none is given: a 1920 x 1080 picture. */
	private static final int DEFAULT_MAX_PIXELS = 1920 * 1080;

	public Bitmap mBitmap = null;
	public int xhrUseQuality = 100;

	public MyBitmap(File file) {
		this(file, 100, DEFAULT_MAX_PIXELS);
	}

	public MyBitmap(File file, int quality) {
		this(file, quality, DEFAULT_MAX_PIXELS);
	}

	public MyBitmap(File file, int quality, int maxPixels) {
		xhrUseQuality = quality;
		if (file == null || !file.isFile())
			return;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sampleSize = 1;
			if (maxPixels > 0) {
				while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
					sampleSize *= 2;
				}
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (mBitmap == null) {
				// not a picture: a video's thumbnail (aquaAttachmentObject's "vedio" attachments) is its frame
				mBitmap = videoFrame(file);
				if (maxPixels > 0) {
					mBitmap = getLimitSize(maxPixels);
				}
			}
		} catch (OutOfMemoryError e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mBitmap = null;
		}
	}

	/**
	 * A frame of the video file, or null when the file is no video.
	 */
	private static Bitmap videoFrame(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public boolean isEmpty() {
		return mBitmap == null || mBitmap.isRecycled();
	}

	/**
	 * A copy that the caller may recycle; null when empty.
	 */
	public Bitmap cloneBitmap() {
		if (isEmpty())
			return null;
		return mBitmap.copy(mBitmap.getConfig() != null ? mBitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * A copy scaled down (keeping its proportions) to at most maxPixels pixels; the picture itself
	 * when it is already small enough; null when empty.
	 */
	public Bitmap getLimitSize(int maxPixels) {
		if (isEmpty())
			return null;
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		if ((long) w * h <= maxPixels)
			return mBitmap;
		double scale = Math.sqrt((double) maxPixels / ((long) w * h));
		return Bitmap.createScaledBitmap(mBitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
	}

	/**
	 * Shows the picture in the view. Returns false when there is none.
	 */
	public boolean setImageView(ImageView imageView) {
		if (imageView == null || isEmpty())
			return false;
		imageView.setImageBitmap(mBitmap);
		return true;
	}

	/**
	 * Turns the picture clockwise by the given degrees.
	 */
	public void digreeBitmap(int degree) {
		if (isEmpty() || degree % 360 == 0)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		if (rotated != mBitmap) {
			mBitmap.recycle();
			mBitmap = rotated;
		}
	}

	/**
	 * Writes the picture to file (replacing it) in the given format and quality.
	 */
	public boolean saveNewJPEGFile(File file, Bitmap.CompressFormat format, int quality) {
		if (isEmpty() || file == null)
			return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = mBitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return false;
	}
}
