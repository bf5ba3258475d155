/*
 * Starts system camera, gallery and crop activities and turns their results into a file path
 * handed to one static listener. useCamera must come first: it stores the activity weakly and the
 * application context that useCameraCapture and the file helpers depend on. For camera captures it
 * also creates the file the camera is told to write into. onActivityResult recognises its own
 * request codes and takes that pending file. It uses that file if the activity filled it, or
 * otherwise copies the returned content URI into a new file. All state is static, so only one
 * request is tracked at a time.
 */
package com.syterix.mylibbase.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Takes a photo or video with the system camera, picks one from the gallery, or crops a photo.
 * The host activity forwards onActivityResult here; the result goes to the listener as a file
 * path and a mode: 1 photo, 2 video, 3 cropped photo.
 * <p>
 * The camera and crop intents are given file:// URIs (as the callers build them too).
 */
public class MyUseCamera {
	private static Logger Log = Logger.getLogger(MyUseCamera.class);

	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_VIDEO = 2;
	/**
	 * MODE_CROP continues the 1 and 2 of the types, so one mode int covers all three kinds of
	 * result.
	 */
	public static final int MODE_CROP = 3;
	public static final int SOURCE_CAMERA = 1;
	public static final int SOURCE_ALBUM = 2;

	/**
	 * Distinct codes let onActivityResult tell its own requests from the host's others and map
	 * each to a mode.
	 */
	private static final int REQUEST_PHOTO_CAMERA = 0x4D01;
	private static final int REQUEST_PHOTO_ALBUM = 0x4D02;
	private static final int REQUEST_VIDEO_CAMERA = 0x4D03;
	private static final int REQUEST_VIDEO_ALBUM = 0x4D04;
	private static final int REQUEST_CROP = 0x4D05;

	public interface MyUseCameraResultInterface {
		void myUseCameraResultPath(String path, int mode);
	}

	private static MyUseCameraResultInterface mListener = null;
	/**
	 * Held weakly so a finished activity is not kept alive between useCamera and a later crop
	 * request.
	 */
	private static WeakReference<Activity> mActivity = null;
	/**
	 * The application context outlives the activity and is what newFile and copyToFile use.
	 */
	private static Context mAppContext = null;
	/** Where the camera or the crop writes the pending result. */
	private static File mOutputFile = null;

	public static void setMyUseCameraResultInterfaceListener(MyUseCameraResultInterface listener) {
		mListener = listener;
	}

	/**
	 * type 1 photo / 2 video; source 1 camera / 2 gallery.
	 */
	public static void useCamera(int type, int source, Activity activity) {
		if (activity == null)
			return;
		mActivity = new WeakReference<Activity>(activity);
		mAppContext = activity.getApplicationContext();
		try {
			Intent intent;
			int requestCode;
			if (source == SOURCE_CAMERA) {
				// The camera writes into this file, which onActivityResult finds again through
				// mOutputFile.
				mOutputFile = newFile(type == TYPE_VIDEO ? ".mp4" : ".jpg");
				intent = new Intent(type == TYPE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutputFile));
				requestCode = type == TYPE_VIDEO ? REQUEST_VIDEO_CAMERA : REQUEST_PHOTO_CAMERA;
			} else {
				// Gallery picks return a content URI instead, so no pending file is kept.
				mOutputFile = null;
				intent = new Intent(Intent.ACTION_PICK, type == TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				requestCode = type == TYPE_VIDEO ? REQUEST_VIDEO_ALBUM : REQUEST_PHOTO_ALBUM;
			}
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Opens the system crop for a photo (square); the result comes back with mode 3.
	 */
	public static void useCameraCapture(Uri uri) {
		// Works only after useCamera has stored an activity that still exists.
		Activity activity = mActivity != null ? mActivity.get() : null;
		if (activity == null || uri == null)
			return;
		try {
			// A fresh file replaces any pending one; the crop writes its 300 x 300 JPEG there.
			mOutputFile = newFile(".jpg");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			// With return-data false and EXTRA_OUTPUT set, the result is asked for in the file
			// rather than in the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutputFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			activity.startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Called by the host activity with every activity result; results not started here are
	 * ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		int mode;
		switch (requestCode) {
		case REQUEST_PHOTO_CAMERA:
		case REQUEST_PHOTO_ALBUM:
			mode = TYPE_PHOTO;
			break;
		case REQUEST_VIDEO_CAMERA:
		case REQUEST_VIDEO_ALBUM:
			mode = TYPE_VIDEO;
			break;
		case REQUEST_CROP:
			mode = MODE_CROP;
			break;
		default:
			return;
		}
		// Taken and cleared at once, so a later result never reuses this file.
		File output = mOutputFile;
		mOutputFile = null;
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled or failed request deletes its pending file, if one was created, and
			// nothing is reported.
			deleteFile(output);
			return;
		}
		File result = null;
		// A pending file counts only when it holds bytes; otherwise, as for a gallery pick, the
		// returned URI is copied, with a crop result copied as .jpg.
		if (output != null && output.isFile() && output.length() > 0) {
			result = output;
		} else if (data != null && data.getData() != null) {
			result = copyToFile(data.getData(), mode == TYPE_VIDEO ? ".mp4" : ".jpg");
		}
		// Without a result or a listener nothing is reported and the file stays on disk.
		if (result != null && mListener != null) {
			mListener.myUseCameraResultPath(result.getAbsolutePath(), mode);
		}
	}

	/**
	 * Rewrites a photo upright when its EXIF data says the camera held it turned.
	 */
	public static void turnBitmapNewFile(File file) {
		if (file == null || !file.isFile())
			return;
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are handled; flipped or transposed orientations leave
			// the file as it is.
			int degree = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degree = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degree = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degree = 270;
			if (degree != 0) {
				// MyBitmap decodes at most 1920 x 1080 pixels, so a large photo is rewritten
				// smaller: 4000 x 3000 halves twice, to 1000 x 750.
				MyBitmap bitmap = new MyBitmap(file, 100);
				bitmap.digreeBitmap(degree);
				// If decoding failed, the rotation is skipped and saving returns false, leaving
				// the original file untouched.
				bitmap.saveNewJPEGFile(file, Bitmap.CompressFormat.JPEG, 100);
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * True only when the file existed and was deleted.
	 */
	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Needs mAppContext, set by useCamera; the name is the millisecond clock followed by the
	 * suffix.
	 */
	private static File newFile(String suffix) {
		File dir = mAppContext.getExternalFilesDir("camera");
		if (dir == null) {
			dir = new File(mAppContext.getFilesDir(), "camera");
		}
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + suffix);
	}

	/**
	 * Copies a content URI into a new file, returning null and deleting the partial file on any
	 * failure.
	 */
	private static File copyToFile(Uri uri, String suffix) {
		if (mAppContext == null)
			return null;
		File file = newFile(suffix);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mAppContext.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			// Copies in 64 KiB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[64 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			deleteFile(file);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return null;
	}
}
