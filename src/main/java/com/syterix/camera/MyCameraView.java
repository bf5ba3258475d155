/*
 * Hosts an Android camera preview as a FrameLayout. It stacks a zoomable preview surface, a
 * zoom-level label, a tap-to-focus frame and an optional flash button, and drives the legacy
 * Camera API for photo and video capture. Public calls and camera callbacks check the current
 * state, pack their arguments into a JSONObject and hand a numbered task to runTask, which runs
 * each camera operation in turn on one background thread. The surface callbacks set canUseSurface
 * and open or release the camera. cameraStatus and the recording flag decide which operations may
 * start. Display rotation and layout passes re-aim the preview and fit the surface to the
 * preview's aspect ratio, and view changes made from the worker are posted back to the views.
 */
package com.syterix.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.syterix.cameralibrary.R;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface, touch, pinch-zoom, JPEG and autofocus callbacks itself, so every
 * callback is this same object and reads the same fields as the worker thread.
 */
public class MyCameraView extends FrameLayout implements SurfaceHolder.Callback,
		View.OnTouchListener, ZoomSurfaceView.IZoomOperate, Camera.PictureCallback, Camera.AutoFocusCallback {
	private static Logger Log = Logger.getLogger(MyCameraView.class);
	/**
	 * Single worker thread: tasks queued by runTask run in submission order, so opening,
	 * restarting the preview and releasing can never overlap on the Camera object.
	 */
	private final ExecutorService threadPool = Executors
			.newSingleThreadExecutor(new MyDefaultThreadFactory(
					"VCRecorderView")); 
	/**
	 * Resolution and ratio codes are passed unchanged to CameraUtils.findBestSize when preview,
	 * photo and video sizes are chosen.
	 */
	public static final int RESOLUTION_480 = 0;
	public static final int RESOLUTION_720 = 1;
	public static final int RESOLUTION_1080 = 2;
	public static final int RATIO_4_3 = 0;
	public static final int RATIO_16_9 = 1;
	/**
	 * 拍照模式
	 */
	public static final int RECORDER_MODE_TAKE_PHOTO = 0;
	/**
	 * 摄像模式
	 */
	public static final int RECORDER_MODE_VCR = 1;
	// 默认分辨率
	private static final int DEFAULT_PICTURE_RESOLUTION = RESOLUTION_1080;
	private static final int DEFAULT_VCR_RESOLUTION = RESOLUTION_720;
	private static final int DEFAULT_PICTURE_RATIO = RATIO_16_9;
	private static final int DEFAULT_VCR_RATIO = RATIO_16_9;
	private static final int DEFAULT_RECORDER_MODE = RECORDER_MODE_TAKE_PHOTO;
	/**
	 * Size of the focus frame and focus area, against a span of 2000 per axis: 200 is a tenth of
	 * each axis, both on screen and in the focus rectangle at zoom 1.
	 */
	private static final int FOCUS_BORDER_WIDTH = 200;
	private static final int FOCUS_BORDER_HEIGHT = 200;
	/**
	 * Requested settings: photo mode uses the picture pair and video mode the VCR pair, each time
	 * the preview is restarted or the camera face changes.
	 */
	private int requestPictureResolution = DEFAULT_PICTURE_RESOLUTION;
	private int requestPictureRatio = DEFAULT_PICTURE_RATIO;
	private int requestVCRResolution = DEFAULT_VCR_RESOLUTION;
	private int requestVCRRatio = DEFAULT_VCR_RATIO;
	private int recorderMode = DEFAULT_RECORDER_MODE;
	/**
	 * True only when exactly two cameras were found, in which case the back one is chosen first.
	 */
	private boolean canChangeCameraFace = false;
	private Activity activity = null;
	/**
	 * Last display rotation seen, as a Surface.ROTATION_* value; -1 until the orientation listener
	 * first runs.
	 */
	private int rotation = -1;
	/**
	 * Device tilt quadrant from 0 to 3, taken from the orientation sensor and used for the video
	 * orientation hint; it is independent of the display rotation.
	 */
	private int recordRotation = -1;
	/**
	 * Gates camera operations: most actions need READY, some also accept FOCUSING, and TAKEPHOTO
	 * holds back the status-checked actions until the picture is saved.
	 */
	private STATUS cameraStatus = STATUS.NONE;
	private boolean recording = false;
	/**
	 * Directory for photos and videos; the file names given to takePhoto and startRecordVCR are
	 * resolved inside it.
	 */
	private String recorderPath = null;
	/**
	 * Capabilities of the selected camera; replaced when the face changes.
	 */
	private MyCameraInfo myCameraInfo = null;
	private Camera camera = null;
	/**
	 * Id of the camera that is open, -1 while closed; it can differ from myCameraInfo.cameraId
	 * until a face change restarts the camera.
	 */
	private int cameraId = -1;
	/**
	 * recorderSize holds the picture size in photo mode and the video frame size in video mode.
	 */
	private Size previewSize = null;
	private Size recorderSize = null;
	private MediaRecorder mediaRecorder = null;
	private ZoomSurfaceView surfaceView = null;
	/**
	 * Set by the surface callbacks and checked before and after slow camera steps, so work stops
	 * once the surface is gone.
	 */
	private boolean canUseSurface = false;
	private TextView zoomTextView = null;
	/**
	 * Current zoom factor, e.g. 1.5 for a zoom ratio of 150; it scales the tap-to-focus area.
	 */
	private float zoomValue = 1.0f;
	private CameraFlashView flashView = null;
	private ImageView focusBorder = null;
	private android.widget.FrameLayout.LayoutParams focusBorderLayoutParams = null;
	/**
	 * Field initializers run after the FrameLayout constructor, so getContext() is already valid
	 * here.
	 */
	private OrientationEventListener orientationEventListener = new OrientationEventListener(
			getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
		@Override
		public void onOrientationChanged(int orientation) {
			Log.info("onOrientationChanged orientation=" + orientation);
			// Without an activity the last known rotation is used, so no rotation change is ever
			// detected.
			int displayRotation = rotation;
			if (activity != null) {
				displayRotation = activity.getWindowManager()
						.getDefaultDisplay().getRotation();
			}
			// A negative value means no usable angle, for instance when the device lies flat, and
			// the last quadrant is kept. Example: 100 degrees falls in (45, 135] and gives
			// quadrant 1.
			if (orientation >= 0) {
				if (orientation <= 45 || orientation > 315) {
					recordRotation = 0;
				} else {
					if (orientation > 45 && orientation <= 135) {
						recordRotation = 1;
					} else if (orientation > 135 && orientation <= 225) {
						recordRotation = 2;
					} else if (orientation > 225 && orientation <= 315) {
						recordRotation = 3;
					}
				}
			}
			// Turning straight from 90 to 270 keeps the view's size, so the layout pass may not
			// re-aim the preview; both values odd and different catch that case. Example: 1 to 3
			// runs the task, while 0 to 1 is left to onLayout. The initial -1 never matches,
			// because -1 % 2 is -1 in Java.
			if (displayRotation != rotation) {
				rotation = displayRotation;
				if (oldRotation % 2 > 0 && rotation % 2 > 0 && oldRotation != rotation) {
					oldRotation = rotation;
					runTask(TASK_CHANGE_CAMERA_DISPLAY_ORIENTATION);
				}
			}
		}
	};
	/**
	 * Rotation for which the preview orientation was last requested.
	 */
	private int oldRotation = -1;
	/**
	 * Runs on the main looper half a second after a layout pass.
	 */
	private MyRunLastHandler onLayoutHandler = new MyRunLastHandler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what is 1 when the layout changed. A rotation change re-aims the preview, which then
			// resizes the surface itself; otherwise only the surface size is recomputed.
			if (msg.what ==1 || oldRotation != rotation) {
				if (oldRotation != rotation) {
					oldRotation = rotation;
					runTask(TASK_CHANGE_CAMERA_DISPLAY_ORIENTATION);
				} else {
					adjustSurfaceViewWidthHeight();
				}
			}
			return false;
		}
	});
	/**
	 * Task ids dispatched by the switch in runTask.
	 */
	private final int TASK_START_CAMERA = 1;
	private final int TASK_END_CAMERA = 2;
	private final int TASK_CHANGE_CAMERA_DISPLAY_ORIENTATION = 3;
	private final int TASK_CHANGE_CAMERA_FACE = 4;
	private final int TASK_PLUS_CAMERA_ZOOM = 5;
	private final int TASK_CHANGE_FLASH_MODE = 6;
	private final int TASK_TAKE_PHOTO = 7;
	private final int TASK_START_CAMERA_PREVIEW = 8;
	private final int TASK_START_RECORD_VCR = 9;
	private final int TASK_FOCUS = 10;
	private final int TASK_ON_AUTO_FOCUS = 11;
	private final int TASK_PICTURE_TAKEN = 12;
	private final int TASK_STOP_RECORD_VCR = 13;

	public MyCameraView(Context context) {
		this(context, null);
	}

	public MyCameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the child views only when the device has a camera, at least one camera was found and
	 * the output directory exists or could be created. Otherwise surfaceView stays null, no
	 * surface callbacks arrive and the camera is never opened.
	 */
	public MyCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			MyCameraInfo.initCameraInfo();
			if (MyCameraInfo.CameraInfoList.size() > 0) {
				String fileRootPath = StoragePathHelper.getRootFilePath();
				recorderPath = fileRootPath + "/" + context.getPackageName()
						+ "/photograph/";
				File file = new File(recorderPath);
				boolean existFlag = true;
				if (!file.exists()) {
					existFlag = file.mkdirs();
				}
				if (existFlag) {
					FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					// The surface reports pinch zoom back through IZoomOperate, and its touches
					// come to onTouch for tap-to-focus.
					surfaceView = new ZoomSurfaceView(getContext(), this);
					surfaceView.getHolder().addCallback(this);
					surfaceView.setOnTouchListener(this);
					surfaceView.setVisibility(getVisibility());
					addView(surfaceView, lParams);
					// With two cameras the back one starts and faces can be switched; otherwise
					// the first listed camera is used.
					if (MyCameraInfo.CameraInfoList.size() == 2) {
						canChangeCameraFace = true;
						myCameraInfo = MyCameraInfo
								.getMyCameraInfoByFacing(CameraInfo.CAMERA_FACING_BACK);
					} else {
						myCameraInfo = MyCameraInfo.CameraInfoList.get(0);
					}
					// Zoom label in the top-right corner, hidden until a zoom level above 0 is
					// shown.
					zoomTextView = new TextView(context);
					FrameLayout.LayoutParams zoomLParams = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					zoomLParams.gravity = Gravity.TOP | Gravity.RIGHT;
					zoomTextView.setTextColor(0xFFFFFFFF);
					zoomTextView.setVisibility(View.INVISIBLE);
					addView(zoomTextView, zoomLParams);
					// The focus frame is added last, so it draws above the preview; its layout
					// params are kept and repositioned on each tap.
					focusBorder = new ImageView(getContext());
					focusBorder.setScaleType(ScaleType.FIT_XY);
					focusBorder
							.setImageResource(R.drawable.ic_focus_focusing);
					focusBorder.setVisibility(View.GONE);
					focusBorderLayoutParams = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					addView(focusBorder, focusBorderLayoutParams);
					orientationEventListener.enable();
				}
			}
		}
	}

	/**
	 * Needed to read the real display rotation; without it the orientation listener never sees
	 * rotation changes.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * true creates a built-in flash button marked as self-owned, which
	 * adjustSurfaceViewWidthHeight sizes and places at the preview's top-left corner; false drops
	 * the reference.
	 */
	public void setUserDefaultFlashView(boolean vue) {
		if (vue) {
			flashView = new CameraFlashView(getContext());
			flashView.setIsSelf(true);
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.START;
			flashView.setAdjustViewBounds(true);
			flashView.setScaleType(ScaleType.FIT_XY);
			flashView.setVisibility(View.INVISIBLE);
			addView(flashView, lParams);
			flashView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// null lets the flash view choose the next mode itself.
					changeFlashMode(null, null);
				}
			});
		} else {
			flashView = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		orientationEventListener.disable();
		super.finalize();
	}
	
	/**
	 * Uses a flash view supplied by the caller. This method neither adds it to the layout nor
	 * calls setIsSelf, so it keeps its own size and place. A click cycles the mode like the
	 * built-in button.
	 */
	public void setCustomFlashView(CameraFlashView vue) {
		if (vue != null) {
			vue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					changeFlashMode(null, null);
				}
			});
		}
		flashView = vue;
	}

	/**
	 * Queues a flash mode change and returns false when the camera is not ready or has no flash.
	 * When a flash view exists, the view picks the mode and nextFlashMode is ignored.
	 */
	public boolean changeFlashMode(String nextFlashMode,Handler returnResult) {
		if (camera != null && canUseSurface && myCameraInfo != null
				&& myCameraInfo.isFlashSupported
				&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)) {
			JSONObject json = new JSONObject();
			try {
				// JSONObject.put with a null value removes the key, so a null mode reaches the
				// task as an absent key.
				json.put("nextFlashMode", nextFlashMode);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			runTask(TASK_CHANGE_FLASH_MODE, json, returnResult);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same mode returns true at once. With the camera running, the preview is restarted in the
	 * new mode on the worker. Before the camera opens, the mode is only stored for the next start.
	 * Any other state returns false.
	 */
	public boolean setRecorderMode(int vue,Handler returnResult) {
		if (vue != recorderMode) {
			if (camera != null && canUseSurface && myCameraInfo != null
					&& previewSize != null 
					&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)) {
				JSONObject json = new JSONObject();
				try {
					json.put("recorderMode", vue);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				runTask(TASK_START_CAMERA_PREVIEW, json, returnResult);
				return true;
			} else if (cameraStatus == STATUS.NONE && myCameraInfo != null) {
				recorderMode = vue;
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public int getRecorderMode() {
		return recorderMode;
	}

	/**
	 * True only when the constructor built the preview surface.
	 */
	public boolean supportRecord() {
		return surfaceView != null;
	}

	public boolean supportFlash() {
		return myCameraInfo != null ? myCameraInfo.isFlashSupported : false;
	}

	/**
	 * Returns a copy, so callers cannot change the stored list; null when no modes are known.
	 */
	public String[] supportFlashModes() {
		return (myCameraInfo != null && myCameraInfo.flashModes != null && myCameraInfo.flashModes.length > 0) ? myCameraInfo.flashModes
				.clone() : null;
	}

	/**
	 * Creates the directory if needed. The new path is kept even when creation fails, and the
	 * result says whether the directory exists.
	 */
	public boolean setRecorderPath(String vue) {
		if (vue != null && vue.length() > 0) {
			recorderPath = vue;
			boolean existFlag = true;
			File file = new File(recorderPath);
			if (!file.exists()) {
				existFlag = file.mkdirs();
			}
			return existFlag;
		} else {
			return false;
		}
	}

	public String getRecorderPath() {
		return recorderPath;
	}

	public boolean supportChangedCameraFace() {
		return canChangeCameraFace;
	}

	/**
	 * Switching needs READY, a second camera and a live surface. Asking for the current face
	 * returns true without queueing anything.
	 */
	public boolean setCameraFace(int vue,Handler returnResult) {
		if (canUseSurface && canChangeCameraFace
				&& (vue == CameraInfo.CAMERA_FACING_BACK
						|| vue == CameraInfo.CAMERA_FACING_FRONT)
				&& cameraStatus == STATUS.READY
				) {
			if (myCameraInfo.facing != vue) {
				JSONObject json = new JSONObject();
				try {
					json.put("cameraFace", vue);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				runTask(TASK_CHANGE_CAMERA_FACE, json, returnResult);
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Reads myCameraInfo directly, so it needs a camera found by the constructor.
	 */
	public int getCameraFace() {
		return myCameraInfo.facing;
	}
	
	/**
	 * Allowed only in photo mode and READY. The handler travels in the payload rather than to
	 * runTask: runTakePhoto sends it 1 on failure, and otherwise it goes along with the
	 * picture-taken task.
	 */
	public boolean takePhoto(String photoName,Handler returnResult) {
		if (!TextUtils.isEmpty(photoName)
				&& recorderMode == RECORDER_MODE_TAKE_PHOTO
				&& camera != null && cameraStatus == STATUS.READY
				&& canUseSurface && myCameraInfo != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("savePhotoName", photoName)
				.put("handler", returnResult);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			runTask(TASK_TAKE_PHOTO, json, null);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Allowed only in video mode, in READY and when not already recording.
	 */
	public boolean startRecordVCR(String vcrName,Handler returnResult) {
		if (!TextUtils.isEmpty(vcrName)
				&& recorderMode == RECORDER_MODE_VCR
				&& !recording
				&& camera != null
				&& canUseSurface && myCameraInfo != null
				&& cameraStatus == STATUS.READY) {
			JSONObject json = new JSONObject();
			try {
				json.put("saveVCRName", vcrName);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			runTask(TASK_START_RECORD_VCR, json, returnResult);
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Stopping also releases and reopens the camera; see runStopRecordVCR.
	 */
	public boolean stopRecordVCR(Handler returnResult) {
		if (recorderMode == RECORDER_MODE_VCR
				&& recording
				) {
			runTask(TASK_STOP_RECORD_VCR, null, returnResult);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.info("onLayout:changed=" + changed + ";left=" + left + ";top="
				+ top + ";right=" + right + ";bottom=" + bottom);
			// Delayed by 500 ms so the size settles before the surface is resized; what carries
			// whether the layout changed.
			onLayoutHandler.sendEmptyMessageDelayed(changed ? 1 : 0, 500);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.info("surfaceCreated");
		// Re-enables the listener that surfaceDestroyed disabled.
		canUseSurface = true;
		orientationEventListener.enable();
		runTask(TASK_START_CAMERA);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.info("surfaceChanged");
		// A format or size change re-aims the preview, which then resizes the surface.
		canUseSurface = true;
		runTask(TASK_CHANGE_CAMERA_DISPLAY_ORIENTATION);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.info("surfaceDestroyed");
		// Cleared before queueing, so tasks already waiting on the worker see that the surface is
		// gone and skip camera work.
		canUseSurface = false;
		orientationEventListener.disable();
		runTask(TASK_END_CAMERA);
	}
	
	/**
	 * Keeps the preview surface's visibility in step with this layout.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (surfaceView != null) {
			surfaceView.setVisibility(visibility);
		}
	}

	private void runTask(int taskId) {
		runTask(taskId, null,null);
	}

	/**
	 * Wraps the task id and the optional payload in one JSONObject, which is handed to a
	 * MyRunnable together with the result handler and read back as obj on the worker.
	 */
	private void runTask(int taskId, JSONObject info,Handler returnResult) {
		JSONObject json = new JSONObject();
		try {
			json.put("taskId", taskId);
			json.put("json", info);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		threadPool.execute(new MyRunnable(json,returnResult) {
			@Override
			public void run() {
				// The json key is absent when no payload was given, because put with null removes
				// it.
				JSONObject json = (JSONObject) obj;
				if (json != null && json.has("taskId")) {
					
					boolean executeResult = false;
					{
					int taskId = json.optInt("taskId");
					JSONObject _json = null;
					if (json.has("json")) {
						_json = json.optJSONObject("json");
					}
					switch (taskId) {
					case TASK_START_RECORD_VCR:
						if (_json != null) {
							String saveVCRName = null;
							try {
								saveVCRName = _json.getString("saveVCRName");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (!TextUtils.isEmpty(saveVCRName)) {
								executeResult = runStartRecordVCR(saveVCRName);
							}
						} 
						break;
					// Rechecked on the worker, because the state may have changed while the task
					// waited.
					case TASK_STOP_RECORD_VCR:
						if (recorderMode == RECORDER_MODE_VCR
								&& recording
								) {
							executeResult = runStopRecordVCR();
						}
						break;
					case TASK_START_CAMERA:
						executeResult = startCamera();
						break;
					case TASK_END_CAMERA:
						endCamera();
						executeResult = true;
						break;
					case TASK_CHANGE_CAMERA_DISPLAY_ORIENTATION:
						setCameraDisplayOrientation();
						executeResult = true;
						break;
					// A missing or unreadable face stays -1 and the task reports failure.
					case TASK_CHANGE_CAMERA_FACE:
						int cameraFace = -1;
						if (_json != null) {
							try {
								cameraFace = _json.getInt("cameraFace");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (cameraFace >= 0) {
								executeResult = changeCameraFace(cameraFace);
							}
						}
						break;
					// The addend travels as a string, since plusZoom stores it as vue + "".
					case TASK_PLUS_CAMERA_ZOOM:
						float addend=0.0f;
						if (_json != null) {
							try {
								addend = Float.parseFloat(_json
										.getString("addend"));
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (addend != 0) {
								executeResult = plusCameraZoom(addend);
							}
						} 
						break;
					// Conditions are checked again here; if the camera is no longer ready, the
					// task still reports success.
					case TASK_CHANGE_FLASH_MODE:
						if (camera != null && canUseSurface
								&& myCameraInfo != null
								&& myCameraInfo.isFlashSupported
								&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
								) {
							String nextFlashMode = null;
							if (flashView != null) {
								executeResult = flashView.changeFlashMode(recorderMode,camera, myCameraInfo);
							} else {
								if (_json != null && _json.has("nextFlashMode")) {
									try {
										nextFlashMode = _json
												.getString("nextFlashMode");
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
								executeResult = CameraUtils.changeFlashMode(recorderMode,camera, myCameraInfo,
										nextFlashMode);
							}
						} else {
							executeResult = true;
						}
						break;
					case TASK_TAKE_PHOTO:
						if (_json != null) {
							String savePhotoName = null;
							Handler returnResult = null;
							try {
								savePhotoName = _json.getString("savePhotoName");
								returnResult = (Handler) _json.get("handler");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (!TextUtils.isEmpty(savePhotoName)) {
								executeResult = runTakePhoto(savePhotoName,returnResult);
							} 
						} 
						// This task reports 0 whatever runTakePhoto returned; the capture outcome
						// reaches the caller's handler instead.
						executeResult = true;
						break;
					// Restarts the preview in the mode sent by setRecorderMode; -1 means the mode
					// was missing.
					case TASK_START_CAMERA_PREVIEW:
						int _recorderMode = -1;
						if (_json != null) {
							try {
								_recorderMode = _json.getInt("recorderMode");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (_recorderMode >= 0) {
								executeResult = startCameraPreview(_recorderMode);
							} 
						} 
						break;
					// Area objects are stored in the JSONObject as they are and cast back here;
					// the request time lets runCustomerFocus drop stale taps.
					case TASK_FOCUS:
						if (_json != null) {
							long requestFocusTime = 0;
							Area _area = null;
							try {
								requestFocusTime = _json.getLong("RequestFocusTime");
								_area = (Area) _json.get("area");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (requestFocusTime>0 && _area != null) {
								runCustomerFocus(_area,requestFocusTime);
							} 
						} 
						executeResult = true;
						break;
					// The stamp from onAutoFocus lets runOnFocus handle only the newest result.
					case TASK_ON_AUTO_FOCUS:
						if (_json != null) {
							long onFoucsTime = 0;
							boolean success = false;
							try {
								onFoucsTime = _json.getLong("onFocusTime");
								success  = _json.getBoolean("success");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							if (onFoucsTime>0) {
								runOnFocus(success,onFoucsTime);
							} 
						} 
						executeResult = true;
						break;
					// Saves the JPEG bytes received in onPictureTaken.
					case TASK_PICTURE_TAKEN:
						if (_json != null) {
							byte[] data = null;
							try {
								data = (byte[]) _json.get("data");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							executeResult = runPictureTaken(data);
						} 
						break;
					default:
						executeResult = true;
						break;
					}
					}
					// 0 = success, 1 = failure
					wHandler.sendEmptyMessage(executeResult?0:1);
				}
			}
		});
	}

	/**
	 * Called on the worker after a failed open or preview. It waits 500 ms on that thread, which
	 * delays any queued task, then queues another start if the surface still exists. Each further
	 * failure queues another retry.
	 */
	private void reStartCameraTask() {
		if (canUseSurface) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			if (canUseSurface) {
				runTask(TASK_START_CAMERA);
			}
		}
	}

	private boolean startCamera() {
		Log.info("StartCamera()");
		// Opens only from a closed state, so a second start task does nothing and returns false.
		if (cameraStatus == STATUS.NONE && camera == null && canUseSurface
				&& myCameraInfo != null) {
			try {
				cameraId = myCameraInfo.cameraId;
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				endCamera();
				reStartCameraTask();
			}
			
			return startCameraPreview(recorderMode);
		} else {
			return false;
		}
	}

	/**
	 * Also switches modes: a running preview is stopped and the status reset first, so that sizes
	 * and picture settings can change, and then the preview starts again.
	 */
	private boolean startCameraPreview(int requestRecorderMode) {
		Log.info("startCameraPreview()");
		if ((cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING) && camera != null) {
			cameraStatus = STATUS.NONE;
			camera.stopPreview();
		}
		if (cameraStatus == STATUS.NONE && camera != null && canUseSurface
				&& myCameraInfo != null) {
			boolean result = false;
			if (requestRecorderMode == RECORDER_MODE_TAKE_PHOTO) {
				previewSize = CameraUtils.findBestSize(myCameraInfo.previewSupportSizes, requestPictureResolution, requestPictureRatio);
				recorderSize = CameraUtils.findBestSize(myCameraInfo.photoSupportSizes, requestPictureResolution, requestPictureRatio);
				result = true;
			} else if (requestRecorderMode == RECORDER_MODE_VCR) {
				previewSize = CameraUtils.findBestSize(myCameraInfo.previewSupportSizes, requestVCRResolution, requestVCRRatio);
				recorderSize = CameraUtils.findBestSize(myCameraInfo.videoSupportSizes, requestVCRResolution, requestVCRRatio);
				result = true;
			}
			try {
				// The mode is set before the parameters are applied, so it stays set even if setup
				// fails.
				recorderMode = requestRecorderMode;
				Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(previewSize.width,
						previewSize.height);
				if (recorderMode == RECORDER_MODE_TAKE_PHOTO) {
					parameters.setPictureFormat(ImageFormat.JPEG);
					// Fixed JPEG quality of 80 on the 0 to 100 scale.
					parameters.setJpegQuality(80);
					parameters.setPictureSize(recorderSize.width,
							recorderSize.height);
				}
				camera.setParameters(parameters);
				// Orientation is set before the preview starts, and the call also posts a surface
				// resize for the new preview size.
				setCameraDisplayOrientation();
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
				if (myCameraInfo.isZoomSupported) {
					surfaceView.setCanZoom(true);
					setZoomTextView(camera.getParameters().getZoom());
				}
				// The surface may have been destroyed while the preview was starting; then the
				// camera is released at once.
				if (canUseSurface) {
					// Flash control and default focus both need READY, so the status is set first.
					cameraStatus = STATUS.READY;
					setFlashControl();
					runDefaultFocus();
					return true;
				} else {
					endCamera();
					return result;
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				endCamera();
				reStartCameraTask();
				return result;
			}
		} else {
			return false;
		}
	}

	/**
	 * Runs on the worker. Each step checks for null, so calling it with nothing open only resets
	 * the flags.
	 */
	private void endCamera() {
		Log.info("EndCamera()");
		// The recorder holds the unlocked camera, so it is stopped and released before the camera
		// itself; release runs even if stop throws.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		recording = false;
		cameraStatus = STATUS.NONE;
		if (camera != null) {
			surfaceView.setCanZoom(false);
			setZoomTextView(0);
			try {
				camera.stopPreview();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} finally {
				// View changes are posted to the view, because this runs on the worker.
				focusBorder.post(new Runnable() {
					@Override
					public void run() {
						focusBorder.setVisibility(View.GONE);
					}
				});
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
				cameraId = -1;
				zoomValue = 1.0f;
				// With camera now null, this hides the flash button.
				setFlashControl();
			}
		}
	}

	/**
	 * Updates myCameraInfo and the sizes first, then compares the facing of the open camera with
	 * the new one. Only a real difference restarts the camera, and startCamera then opens
	 * myCameraInfo.cameraId. Returns true when the face is unchanged or the restart succeeds.
	 */
	private boolean changeCameraFace(int vue) {
		Log.info("ChangeCameraFace()");
		if (camera != null && canUseSurface && myCameraInfo != null
				&& cameraStatus == STATUS.READY
				&& (vue == CameraInfo.CAMERA_FACING_BACK || vue == CameraInfo.CAMERA_FACING_FRONT)) {
			if (myCameraInfo.facing == vue) {
				return true;
			}
			if (canChangeCameraFace) {
				myCameraInfo = MyCameraInfo.getMyCameraInfoByFacing(vue);
				if (recorderMode == RECORDER_MODE_TAKE_PHOTO) {
					previewSize = CameraUtils.findBestSize(myCameraInfo.previewSupportSizes, requestPictureResolution, requestPictureRatio);
					recorderSize = CameraUtils.findBestSize(myCameraInfo.photoSupportSizes, requestPictureResolution, requestPictureRatio);
				} else if (recorderMode == RECORDER_MODE_VCR) {
					previewSize = CameraUtils.findBestSize(myCameraInfo.previewSupportSizes, requestVCRResolution, requestVCRRatio);
					recorderSize = CameraUtils.findBestSize(myCameraInfo.videoSupportSizes, requestVCRResolution, requestVCRRatio);
				}
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				if (info.facing!=myCameraInfo.facing) {
					endCamera();
					return startCamera();
				}// 如果information 的方向没有变也不用重启相机，即便mycamerainfo的方向变了，因为这样实际使用的还是之前的information
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Turns the display rotation into degrees and combines it with the sensor's mounting angle.
	 * Back: (orientation - degrees + 360) % 360, e.g. 90 with ROTATION_90 gives 0. Front: the sum
	 * is mirrored, e.g. 270 with ROTATION_90 gives (360 - 0) % 360 = 0. An unmatched rotation such
	 * as -1 counts as 0 degrees.
	 */
	private void setCameraDisplayOrientation() {
		Log.info("SetCameraDisplayOrientation()");
		if (camera != null && canUseSurface) {
			try {
				int degrees = 0;
				switch (rotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				}
				int result = 0;
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (info.orientation + degrees) % 360;
					Log.info("onOrientationChanged info.orientation="
							+ info.orientation);
					result = (360 - result) % 360; // compensate the front camera mirror
				} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					result = (info.orientation - degrees + 360) % 360;
					Log.info("onOrientationChanged info.orientation="
							+ info.orientation);
				}
				Log.info("onOrientationChanged result=" + result);
				camera.setDisplayOrientation(result);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// Runs even without a camera, so the surface size follows the latest preview size.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				adjustSurfaceViewWidthHeight();
			}
		});
	}

	/**
	 * Fits the surface inside this view at the preview's aspect ratio and centers it; the longer
	 * preview side always lies along the longer view side.
	 */
	private void adjustSurfaceViewWidthHeight() {
		if (previewSize != null && surfaceView != null) {
			if(getWidth()>0 && getHeight()>0){
				int newSurfaceViewWidth=0;
				int newSurfaceViewHeight=0;
				float zoomTextViewSizeSp=0;
				int zoomTextViewRightMargin=0;
				int zoomTextViewTopMargin=0;
				int flashViewSize=0;
				int flashViewLeftMargin=0;
				int flashViewTopMargin=0;
				int flashViewPadding=0;
				// Landscape: fill the height. For example, 1920x1000 with a 1280x720 preview gives
				// 1000*1280/720 = 1777 wide, which fits; if it were too wide, the width would be
				// filled instead. Multiplying before dividing keeps the integer result close.
				if(getWidth()>getHeight()){
					newSurfaceViewHeight=getHeight();
					newSurfaceViewWidth=newSurfaceViewHeight*Math.max(previewSize.width, previewSize.height)/Math.min(previewSize.width, previewSize.height);
					if(newSurfaceViewWidth>getWidth()){
						newSurfaceViewWidth=getWidth();
						newSurfaceViewHeight=newSurfaceViewWidth*Math.min(previewSize.width, previewSize.height)/Math.max(previewSize.width, previewSize.height);
					}
					// Label text size, margins and flash size are design values for a 1280x720
					// reference frame, passed to DisplayUtil with the fitted surface size. The
					// margins add half the gap around the surface, so they count from the surface
					// edge.
					zoomTextViewSizeSp=DisplayUtil.px2sp(getContext(), 1280, 720, newSurfaceViewWidth, newSurfaceViewHeight, 36);
					zoomTextViewRightMargin=(int) ((getWidth()-newSurfaceViewWidth)/2.0f+DisplayUtil.widthpx2px(1280, 720, newSurfaceViewWidth, newSurfaceViewHeight, 50));
					zoomTextViewTopMargin=(int) ((getHeight()-newSurfaceViewHeight)/2.0f+DisplayUtil.heightpx2px(1280, 720, newSurfaceViewWidth, newSurfaceViewHeight, 50));
					flashViewSize=(int) DisplayUtil.widthpx2px(1280, 720, newSurfaceViewWidth, newSurfaceViewHeight, 100);
					flashViewLeftMargin=(int) ((getWidth()-newSurfaceViewWidth)/2.0);
					flashViewTopMargin=(int) ((getHeight()-newSurfaceViewHeight)/2.0);
					flashViewPadding=(int) DisplayUtil.widthpx2px(1280, 720, newSurfaceViewWidth, newSurfaceViewHeight, 30);
				}else{
					newSurfaceViewHeight=getHeight();
					newSurfaceViewWidth=newSurfaceViewHeight*Math.min(previewSize.width, previewSize.height)/Math.max(previewSize.width, previewSize.height);
					if(newSurfaceViewWidth>getWidth()){
						newSurfaceViewWidth=getWidth();
						newSurfaceViewHeight=newSurfaceViewWidth*Math.max(previewSize.width, previewSize.height)/Math.min(previewSize.width, previewSize.height);
					}
					zoomTextViewSizeSp=DisplayUtil.px2sp(getContext(), 720, 1280, newSurfaceViewWidth, newSurfaceViewHeight, 36);
					zoomTextViewRightMargin=(int) ((getWidth()-newSurfaceViewWidth)/2.0f+DisplayUtil.widthpx2px(720, 1280, newSurfaceViewWidth, newSurfaceViewHeight, 30));
					zoomTextViewTopMargin=(int) ((getHeight()-newSurfaceViewHeight)/2.0f+DisplayUtil.heightpx2px(720, 1280, newSurfaceViewWidth, newSurfaceViewHeight, 30));
					flashViewSize=(int) DisplayUtil.widthpx2px(720, 1280, newSurfaceViewWidth, newSurfaceViewHeight, 100);
					flashViewLeftMargin=(int) ((getWidth()-newSurfaceViewWidth)/2.0);
					flashViewTopMargin=(int) ((getHeight()-newSurfaceViewHeight)/2.0);
					flashViewPadding=(int) DisplayUtil.widthpx2px(720, 1280, newSurfaceViewWidth, newSurfaceViewHeight, 30);
				}
				// setLayoutParams requests a new layout, which posts another onLayout message, so
				// it is skipped when the size already matches.
				if(surfaceView.getWidth()!=newSurfaceViewWidth || surfaceView.getHeight()!=newSurfaceViewHeight){
					FrameLayout.LayoutParams surfaceLParams= (android.widget.FrameLayout.LayoutParams) surfaceView.getLayoutParams();
					if(surfaceLParams==null){
						surfaceLParams=new FrameLayout.LayoutParams(newSurfaceViewWidth, newSurfaceViewHeight);						
					}else{
						surfaceLParams.width=newSurfaceViewWidth;
						surfaceLParams.height=newSurfaceViewHeight;
					}
					Log.info(surfaceLParams.width+","+surfaceLParams.height);
					surfaceLParams.gravity = Gravity.CENTER;
					surfaceView.setLayoutParams(surfaceLParams);
				}
				FrameLayout.LayoutParams zoomTextViewLayoutParams=(android.widget.FrameLayout.LayoutParams) zoomTextView.getLayoutParams();
				zoomTextView.setTextSize(zoomTextViewSizeSp);
				zoomTextViewLayoutParams.topMargin=zoomTextViewTopMargin;
				zoomTextViewLayoutParams.rightMargin=zoomTextViewRightMargin;
				zoomTextViewLayoutParams.leftMargin=0;
				zoomTextViewLayoutParams.bottomMargin=0;
				zoomTextView.setLayoutParams(zoomTextViewLayoutParams);
				// Only the built-in flash button is resized; a custom one keeps its own layout.
				if(flashView!=null && flashView.getIsSelf()){
					FrameLayout.LayoutParams flashLParams= (android.widget.FrameLayout.LayoutParams) flashView.getLayoutParams();
					flashLParams.width=flashViewSize;
					flashLParams.height=LayoutParams.WRAP_CONTENT;
					flashLParams.leftMargin=flashViewLeftMargin;
					flashLParams.topMargin=flashViewTopMargin;
					flashView.setPadding(flashViewPadding, flashViewPadding, flashViewPadding, flashViewPadding);
					flashView.setLayoutParams(flashLParams);
				}
			}else{
				FrameLayout.LayoutParams surfaceLParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT
						, LayoutParams.MATCH_PARENT);
				surfaceLParams.gravity = Gravity.CENTER;
				surfaceView.setLayoutParams(surfaceLParams);
			}
		}
	}
	
	/**
	 * Time of the latest tap-to-focus request; older queued requests are dropped.
	 */
	long lastRequestFocusTime = System.currentTimeMillis();

	/**
	 * Called by the surface when a pinch starts: it allows zoom steps and blocks tap-to-focus.
	 */
	@Override
	public void startZoom() {
		canZoom = true;
	}

	/**
	 * Cleared 500 ms late, so the finger lift that ends a pinch is not taken as a focus tap.
	 */
	@Override
	public void stopZoom() {
		postDelayed(new Runnable() {
			public void run() {
				canZoom = false;
			}
		}, 500);
	}

	/**
	 * Each pinch step queues a zoom change on the worker.
	 */
	@Override
	public void plusZoom(float vue) {
		JSONObject json = new JSONObject();
		try {
			json.put("addend", (vue + ""));
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		runTask(TASK_PLUS_CAMERA_ZOOM, json,null);
	}

	/**
	 * Shows the zoom factor for a level, posted to the label; level 0 hides the label. zoomRatios
	 * are percentages, e.g. 150 shows x1.5.
	 */
	private void setZoomTextView(int zoomLevel) {
		zoomTextView.post(new MyRunnable(zoomLevel + "") {
			@Override
			public void run() {
				int zoomLevel = Integer.parseInt((String) obj);
				if (zoomLevel == 0) {
					zoomTextView.setVisibility(View.GONE);
				} else if (camera != null && canUseSurface
						&& myCameraInfo != null) {
					zoomValue = myCameraInfo.zoomRatios[zoomLevel] / 100.0f;
					zoomTextView.setText(String.format("x%s", zoomValue));
					zoomTextView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * True during a pinch; plusCameraZoom checks it twice, since it can drop while the task waits.
	 */
	private boolean canZoom = false;

	/**
	 * Moves the zoom level by the truncated addend, kept within 0 to getMaxZoom; steps of
	 * magnitude 1 or less are ignored. E.g. level 10 and addend 3.7 give 13, and level 2 and
	 * addend -5 give 0. Returns true only if the level changed.
	 */
	private boolean plusCameraZoom(float addend) {
		if (addend != 0 && canZoom) {
			Log.info("addend=" + addend);
			if (camera != null && canUseSurface
					&& surfaceView.getCanZoom() && myCameraInfo != null
					&& Math.abs(addend) > 1
					&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
					) {
				try {
					Parameters parameters = camera.getParameters();
					// 缩放范围0～maxZoom
					int oldZoom = parameters.getZoom();
					int newZoom = (int) (oldZoom + addend);
					boolean zoomChanged = true;
					if (newZoom > parameters.getMaxZoom()) {
						newZoom = parameters.getMaxZoom();
					}
					if (newZoom < 0) {
						newZoom = 0;
					}
					if (oldZoom != newZoom && canZoom) {
						parameters.setZoom(newZoom);
						camera.setParameters(parameters);
					} else {
						zoomChanged = false;
					}
					// The label is refreshed even when the level did not change.
					setZoomTextView(parameters.getZoom());
					Log.info("Zoom = " + parameters.getZoom());
					return zoomChanged;
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	long lastOnFoucusTime = System.currentTimeMillis();
	
	/**
	 * Hides the focus frame; each tap calls cancel() on it before showing the frame again.
	 */
	private MyRunLastHandler focusBorderHideHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			focusBorder.setVisibility(View.GONE);
			return false;
		}
	});
	
	/**
	 * Focuses on the tapped spot when the finger lifts. It is ignored during and shortly after a
	 * pinch, and when the camera cannot focus on areas. Returns false, so the surface still gets
	 * the event.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent motionEvent) {
		if (surfaceView != null && arg0 == surfaceView) {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					&& camera != null && canUseSurface
					&& myCameraInfo != null 
					&& !canZoom && myCameraInfo.isAreaFocusSupported
					&& myCameraInfo.focusModes != null 
					&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
					) {
				Log.info("8888888onTouch");
				focusBorderHideHandler.cancel();
				// The frame is a tenth of the surface in each direction, 200/2000. E.g. a
				// 1000-pixel-wide surface gives a 100-pixel frame, centered on the tap and clamped
				// inside the surface.
				int focusBorderWidth = arg0.getWidth() * FOCUS_BORDER_WIDTH
						/ 2000;
				int focusBorderHeight = arg0.getHeight() * FOCUS_BORDER_HEIGHT
						/ 2000;
				// Touch coordinates are relative to the surface, while the frame is placed in this
				// layout, so the surface's offset is added.
				int focusBorderLeft = (int) (arg0.getLeft()
						+ motionEvent.getX() - focusBorderWidth / 2.0f);
				int focusBorderTop = (int) (arg0.getTop() + motionEvent.getY() - focusBorderHeight / 2.0f);
				if (focusBorderLeft < arg0.getLeft()) {
					focusBorderLeft = arg0.getLeft();
				} else if (focusBorderLeft > (arg0.getWidth() + arg0.getLeft() - focusBorderWidth)) {
					focusBorderLeft = arg0.getWidth() + arg0.getLeft()
							- focusBorderWidth;
				}
				if (focusBorderTop < arg0.getTop()) {
					focusBorderTop = arg0.getTop();
				} else if (focusBorderTop > (arg0.getHeight() + arg0.getTop() - focusBorderHeight)) {
					focusBorderTop = arg0.getHeight() + arg0.getTop()
							- focusBorderHeight;
				}
				focusBorderLayoutParams.width = focusBorderWidth;
				focusBorderLayoutParams.height = focusBorderHeight;
				focusBorderLayoutParams.leftMargin = focusBorderLeft;
				focusBorderLayoutParams.topMargin = focusBorderTop;
				focusBorder
						.setImageResource(R.drawable.ic_focus_focusing);
				focusBorder.setVisibility(View.VISIBLE);
				focusBorder.setLayoutParams(focusBorderLayoutParams);
				// 触点换算到 -1000～1000 的对焦坐标系
				int areaLeft = (int) (motionEvent.getX() * 2000.0f
						/ arg0.getWidth() - zoomValue * FOCUS_BORDER_WIDTH / 2.0f - 1000);
				int areaTop = (int) (motionEvent.getY() * 2000.0f
						/ arg0.getHeight() - zoomValue
						* FOCUS_BORDER_HEIGHT / 2.0f - 1000);
				// E.g. width 1000, tap at x 500, zoom 1: 500*2 - 100 - 1000 = -100, so the area
				// spans -100 to 100. The clamps keep the whole rectangle within -1000 to 1000.
				if (areaLeft < -1000) {
					areaLeft = -1000;
				} else if (areaLeft > (1000.0f - zoomValue
						* FOCUS_BORDER_WIDTH)) {
					areaLeft = (int) (1000.0f - zoomValue * FOCUS_BORDER_WIDTH);
				}
				if (areaTop < -1000) {
					areaTop = -1000;
				} else if (areaTop > (1000.0f - zoomValue
						* FOCUS_BORDER_HEIGHT)) {
					areaTop = (int) (1000.0f - zoomValue * FOCUS_BORDER_HEIGHT);
				}
				// Rechecked in case the state changed. The area's side and weight grow with
				// zoomValue, e.g. 300 units and weight 300 at x1.5.
				if (camera != null && canUseSurface
						&& myCameraInfo != null && myCameraInfo.isAreaFocusSupported
						&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
						) {
					Rect _rect = new Rect();
					_rect.left = areaLeft;
					_rect.top = areaTop;
					_rect.right = (int) (areaLeft + zoomValue
							* FOCUS_BORDER_WIDTH);
					_rect.bottom = (int) (areaTop + zoomValue
							* FOCUS_BORDER_HEIGHT);
					JSONObject json = new JSONObject();
					// The stamp marks this as the newest request.
					lastRequestFocusTime = System.currentTimeMillis();
					try {
						json.put("area",
								new Area(_rect, (int) (zoomValue * 200)));
						json.put("RequestFocusTime", lastRequestFocusTime);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					runTask(TASK_FOCUS, json,null);
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the mode is already active, or if it is listed as supported and was applied;
	 * otherwise the parameters are left unchanged.
	 */
	private boolean _setFocusMode(String modeVal) {
		if (camera != null && canUseSurface
				&& !TextUtils.isEmpty(modeVal)
				&& myCameraInfo != null 
				&& myCameraInfo.focusModes != null
				&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
				) {
			Parameters parameters = camera.getParameters();
			String _oldModeVal = parameters.getFocusMode();
			if (!TextUtils.isEmpty(_oldModeVal)
					&& _oldModeVal.contentEquals(modeVal)) {
				return true;
			} else {
				for (int i = 0; i < myCameraInfo.focusModes.length; i++) {
					if (myCameraInfo.focusModes[i].contentEquals(modeVal)) {
						parameters.setFocusMode(modeVal);
						camera.setParameters(parameters);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Runs only the newest tap request. It prefers auto, then the continuous mode for the current
	 * recorder mode, then infinity and edof. Once a mode is set, it applies the tapped area, sets
	 * FOCUSING and starts an autofocus whose result comes to onAutoFocus.
	 */
	private void runCustomerFocus(Area _area,long requestFocusTime) {
		if (requestFocusTime>=lastRequestFocusTime
				&& camera != null && canUseSurface
				&& myCameraInfo != null && myCameraInfo.isAreaFocusSupported 
				&& myCameraInfo.focusModes != null
				&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
				) {
			boolean setFocusModeFlag = false;
			if (recorderMode == RECORDER_MODE_TAKE_PHOTO) {
				setFocusModeFlag = _setFocusMode("auto");
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("continuous-picture");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("infinity");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("edof");
				}
			} else if (recorderMode == RECORDER_MODE_VCR) {
				setFocusModeFlag = _setFocusMode("auto");
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("continuous-video");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("infinity");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("edof");
				}
			}
			if (setFocusModeFlag) {
				List<Area> areas = new ArrayList<Area>();
				areas.add(_area);
				Parameters parameters = camera.getParameters();
				parameters.setFocusAreas(areas);// 区域设定
				camera.setParameters(parameters);
				cameraStatus = STATUS.FOCUSING;
				camera.autoFocus(this);// 自动对焦
			} else {
				return;
			} 
		}
	}

	/**
	 * Restores whole-frame focusing after opening or after a failed tap focus, preferring
	 * continuous modes.
	 */
	private void runDefaultFocus() {
		if (camera != null && canUseSurface
				&& myCameraInfo != null
				&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
				&& myCameraInfo.focusModes != null 
				) {
			boolean setFocusModeFlag = false;
			if (recorderMode == RECORDER_MODE_TAKE_PHOTO) {
				setFocusModeFlag = _setFocusMode("continuous-picture");
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("infinity");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("auto");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("edof");
				}
			} else if (recorderMode == RECORDER_MODE_VCR) {
				setFocusModeFlag = _setFocusMode("continuous-video");
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("infinity");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("auto");
				}
				if (!setFocusModeFlag) {
					setFocusModeFlag = _setFocusMode("edof");
				}
			}
			// No listed mode applies: tap-to-focus is turned off for this camera, since onTouch
			// checks isAreaFocusSupported, and fixed focus is tried.
			if (!setFocusModeFlag) {
				myCameraInfo.isAreaFocusSupported = false;
				setFocusModeFlag = _setFocusMode("fixed");
			} else {
				// Whole-frame area from -1000 to 1000 with the maximum weight of 1000.
				Rect _rect = new Rect();
				_rect.left = -1000;
				_rect.top = -1000;
				_rect.right = 1000;
				_rect.bottom = 1000;
				List<Area> areas = new ArrayList<Area>();
				areas.add(new Area(_rect, 1000));
				camera.getParameters().setFocusAreas(areas);
				// Started without a callback, so this focus never leaves READY.
				camera.autoFocus(null);
			} 	
		} 
	}

	/**
	 * Camera callback: only a focus started by runCustomerFocus, in FOCUSING, is forwarded,
	 * stamped so that only the latest result is handled.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (cameraStatus == STATUS.FOCUSING) {
			JSONObject json = new JSONObject();
			lastOnFoucusTime = System.currentTimeMillis();
			try {
				json.put("success", success);
				json.put("onFocusTime", lastOnFoucusTime);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			runTask(TASK_ON_AUTO_FOCUS, json,null);
		}
	}
	
	/**
	 * Handles only the newest result while still FOCUSING, and returns to READY. Success shows the
	 * focused frame for 5 seconds; failure shows the failed frame, restores default focus and
	 * hides the frame after 500 ms.
	 */
	private void runOnFocus(boolean success,long onFoucsTime) {
		if (lastOnFoucusTime<=onFoucsTime && cameraStatus == STATUS.FOCUSING) {
			cameraStatus = STATUS.READY;
			if (success) {
				focusBorder.post(new Runnable() {
					@Override
					public void run() {
						focusBorder.setImageResource(R.drawable.ic_focus_focused);
					}
				});
				focusBorderHideHandler.sendEmptyMessageDelayed(0, 5000);
			} else {
				focusBorder.post(new Runnable() {
					@Override
					public void run() {
						focusBorder.setImageResource(R.drawable.ic_focus_failed);
					}
				});
				runDefaultFocus();
				focusBorderHideHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	/**
	 * Shows the flash button only while an open camera with a flash is ready or focusing; the
	 * state is read when the posted runnable runs.
	 */
	private void setFlashControl() {
		if (flashView != null) {
			flashView.post(new Runnable() {
				@Override
				public void run() {
					int showFlashVieFlag = View.GONE;
					if (camera != null && canUseSurface
							&& myCameraInfo != null && myCameraInfo.isFlashSupported
							&& (cameraStatus == STATUS.READY || cameraStatus == STATUS.FOCUSING)
							) {
								flashView.showFlashIcon(camera,myCameraInfo);
								showFlashVieFlag = View.VISIBLE;
					}
					flashView.setVisibility(showFlashVieFlag);
				}
			});
		}
	};

	/**
	 * Name and handler of the photo in progress, set by runTakePhoto and used when the JPEG
	 * arrives.
	 */
	private String currentSavePhotoName = null;
	private Handler currentPictureTakenHandler = null;

	/**
	 * Needs READY. An existing file of the same name is deleted first, and failing to delete
	 * aborts. On success it sets TAKEPHOTO, so other actions wait, and asks only for the JPEG
	 * callback. Failures send 1 straight to returnResult.
	 */
	private boolean runTakePhoto(String savePhotoName,Handler returnResult) {
		boolean initFlag=true;
		if(!TextUtils.isEmpty(savePhotoName) && camera != null && canUseSurface
				&& myCameraInfo != null && previewSize != null 
				&& cameraStatus == STATUS.READY
				) {
			File file = new File(recorderPath, savePhotoName);
			if (file.exists()) {
				initFlag = file.delete();
			}
			if (initFlag) {
				cameraStatus = STATUS.TAKEPHOTO;
				currentSavePhotoName = new String(savePhotoName);
				currentPictureTakenHandler = returnResult;
				camera.takePicture(null, null, this);
				return true;
			} else{
				if(returnResult!=null){
					returnResult.sendEmptyMessage(1);
				}
				return false;
			}
		} else {
			if(returnResult!=null){
				returnResult.sendEmptyMessage(1);
			}
			return false;
		}
	}

	/**
	 * JPEG callback: the bytes and the stored handler go to the worker, and the handler field is
	 * cleared so it is used once.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (cameraStatus == STATUS.TAKEPHOTO) {
			JSONObject json = new JSONObject();
			try {
				json.put("data", data);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			runTask(TASK_PICTURE_TAKEN, json,currentPictureTakenHandler);
			currentPictureTakenHandler = null;
		}
	}

	/**
	 * Writes the JPEG to the stored name under recorderPath, restarts the preview, which stops
	 * after a capture, and returns to READY whether or not the write succeeded.
	 */
	private boolean runPictureTaken(byte[] data) {
		if (!TextUtils.isEmpty(currentSavePhotoName) && camera != null && canUseSurface
				&& myCameraInfo != null && previewSize != null  && cameraStatus == STATUS.TAKEPHOTO) {
			File file = new File(recorderPath, currentSavePhotoName);
			boolean takePhotoResult = true;
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				takePhotoResult = false;
			}
			camera.startPreview();
			currentSavePhotoName = null;
			cameraStatus = STATUS.READY;
			return takePhotoResult;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the recorder from the 480P profile of the selected camera, replacing its frame size
	 * with recorderSize and its frame rate with 25.
	 */
	private boolean runStartRecordVCR(String saveVCRName) {
		if (!TextUtils.isEmpty(saveVCRName) && recorderMode == RECORDER_MODE_VCR
				&& !recording 
				&& cameraStatus == STATUS.READY 
				&& camera != null && canUseSurface && myCameraInfo != null && recorderSize != null
				&& mediaRecorder == null
				) {
			File file = new File(recorderPath, saveVCRName);
			if (file.exists()) {
				file.delete();
			}
			CamcorderProfile profile = CamcorderProfile.get(myCameraInfo.cameraId, CamcorderProfile.QUALITY_480P);
			profile.videoFrameWidth = recorderSize.width;
			profile.videoFrameHeight =  recorderSize.height;
			profile.videoFrameRate = 25;
			Log.info("profile.duration=" + profile.duration
							+ ";profile.quality=" + profile.quality
							+ "\nprofile.fileFormat=" + profile.fileFormat
							+ ";profile.videoCodec=" + profile.videoCodec
							+ "\nprofile.videoBitRate=" + profile.videoBitRate
							+ ";profile.videoFrameRate=" + profile.videoFrameRate
							+ "\nprofile.videoFrameWidth="+ profile.videoFrameWidth
							+ ";profile.videoFrameHeight=" + profile.videoFrameHeight
							+ "\nprofile.audioCodec=" + profile.audioCodec
							+ ";profile.audioBitRate=" + profile.audioBitRate
							+ "\nprofile.audioSampleRate=" + profile.audioSampleRate
							+ ";profile.audioChannels=" + profile.audioChannels
					);
			mediaRecorder = new MediaRecorder();
			// The preview is stopped and the camera unlocked so MediaRecorder can use it; the
			// sources are set before setProfile, as the recorder requires.
			camera.stopPreview();
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(profile);
			int orientationHint = 0 ; 
			// Maps the tilt quadrant to a hint counted the other way: quadrant 1 gives 270, 2
			// gives 180, 3 gives 90, and 0 or an unknown quadrant gives 0.
			switch (recordRotation) {
			case 1:
				orientationHint = 270 ; 
				break;
			case 2:
				orientationHint = 180 ; 
				break; 
			case 3:
				orientationHint = 90 ; 
				break; 
			default:
				break;
			}
			CameraInfo info =
		             new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			// Unlike the preview, the recording is not mirror-compensated. For a front camera of
			// orientation 270 and hint 270: (270 + 270) % 360 = 180.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				orientationHint = (info.orientation + orientationHint) % 360;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				orientationHint = (info.orientation - orientationHint + 360) % 360;
			}
			mediaRecorder.setOrientationHint(orientationHint);	// 记录视频方向
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			boolean initFlag = false;
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				initFlag = true;
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} finally {
				// On failure the camera is released and reopened in a fresh preview.
				if (!initFlag) {
					endCamera();
					if (canUseSurface && myCameraInfo != null) {
						startCamera();
					}
				}
			}
			if (!initFlag) {
				return false;
			} else {
				recording = true;
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Ending the recording releases the recorder and the camera together, then reopens the camera
	 * for preview; returns true if there is no surface to reopen on.
	 */
	private boolean runStopRecordVCR() {
		if (recorderMode == RECORDER_MODE_VCR
				&& recording) {
			endCamera();
			if (canUseSurface && myCameraInfo != null) {
				return startCamera();
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Camera state read and written by both the UI thread and the worker.
	 */
	private enum STATUS {
		/**
		 * 初始状态
		 */
		NONE,
		/**
		 * 摄像头就绪状态
		 */
		READY,
		/**
		 * 摄像头正在对焦中
		 */
		FOCUSING,
		/**
		 * 正在拍照优先
		 */
		TAKEPHOTO,
	}
}
