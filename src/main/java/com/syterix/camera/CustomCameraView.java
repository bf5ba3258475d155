package com.syterix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 简单拍照控件 (the older, plain camera view; MyCameraView is the full one): shows the back camera's
 * preview while the view is on screen, and takePicture() saves a JPEG under
 * &lt;root&gt;/&lt;package&gt;/photograph/ and reports it through OnTakePictureInfo.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {
	private static Logger Log = Logger.getLogger(CustomCameraView.class);

	public interface OnTakePictureInfo {
		/** success is false (and file null) when no picture could be taken or saved. */
		void onTakePictureInofo(boolean success, File file);
	}

	private Camera camera = null;
	private boolean isTakingPicture = false;
	private OnTakePictureInfo onTakePictureInfo = null;

	public CustomCameraView(Context context) {
		this(context, null);
	}

	public CustomCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnTakePictureInfo(OnTakePictureInfo listener) {
		onTakePictureInfo = listener;
	}

	/** Takes a picture; the result comes to the OnTakePictureInfo (false at once when the camera is not open). */
	public void takePicture() {
		if (camera == null || isTakingPicture) {
			report(false, null);
			return;
		}
		try {
			isTakingPicture = true;
			camera.takePicture(null, null, this);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			isTakingPicture = false;
			report(false, null);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		isTakingPicture = false;
		File file = null;
		if (data != null && data.length > 0) {
			File folder = new File(StoragePathHelper.getRootFilePath() + "/" + getContext().getPackageName() + "/photograph/");
			if (folder.isDirectory() || folder.mkdirs()) {
				file = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					file = null;
				}
			}
		}
		// The preview stops after a picture; it runs again for the next one.
		try {
			if (camera != null) {
				camera.startPreview();
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		report(file != null, file);
	}

	private void report(boolean success, File file) {
		if (onTakePictureInfo != null) {
			onTakePictureInfo.onTakePictureInofo(success, file);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			camera.release();
			camera = null;
		}
		isTakingPicture = false;
	}
}
