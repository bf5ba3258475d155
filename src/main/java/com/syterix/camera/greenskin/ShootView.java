/*
 * A full-screen camera overlay. It wraps a MyCameraView and adds a flash selector, a photo/video
 * mode strip, a shutter button, a cancel button and a camera-switch button, and it reports results
 * through CallBackListener. show() reads the flash modes the camera supports and calls
 * setRecorderMode. That method slides the mode strip, resets the flash controls and asks the
 * camera to switch mode; the camera answers later through one of the Handler fields. Taps on the
 * shutter start a capture, and the file name travels on the shutter button's tag until the
 * matching handler reads it back. Three flags (isAniming, isSetShootModeing, isStartRecordVCR)
 * block mode changes while a slide, a camera mode switch or a recording is in progress.
 */
package com.syterix.camera.greenskin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.camera.MyCameraView;
import com.syterix.cameralibrary.R;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

/**
 * Every outgoing event is null-checked against callBackListener, so events are dropped until
 * setCallBackListener is called; setActivity only forwards the activity to the inner camera view.
 */
public class ShootView extends FrameLayout {
	private static Logger Log = Logger.getLogger(ShootView.class);

	/**
	 * photo maps to MyCameraView.RECORDER_MODE_TAKE_PHOTO and recordVCR maps to RECORDER_MODE_VCR
	 * inside setRecorderMode.
	 */
	public enum ShootMode {
		photo, recordVCR;
	}

	/**
	 * For the resultCode arguments, the handlers treat 0 as success. Failures found locally, when
	 * the camera call returns false, are reported as 1 with null folder and file name.
	 */
	public interface CallBackListener {
		public void close();

		public void takePhoto(int resultCode, String multimediaFolderPath, String multimediaFileName);

		public void startRecordVCR(int resultCode);

		public void stopRecordVCR(int resultCode, String multimediaFolderPath, String multimediaFileName);

		public void setRecorderMode(boolean isSuccess, String msg);

		public void confirmPhoto(File file);
	}

	private CallBackListener callBackListener = null;

	public void setCallBackListener(CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	public ShootView(Context context) {
		this(context, null);
	}

	public ShootView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All three constructors end here. The inflated layout must contain every id looked up below,
	 * with the parent layout types that changeUIsize casts to, or the casts fail at construction
	 * time.
	 */
	public ShootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.info("ShootView");
		gestureDetector = new GestureDetector(context, new LearnGestureListener());
		View view = LayoutInflater.from(context).inflate(R.layout.ctrl_shoot_view, this);
		root_fl = (FrameLayout) view.findViewById(R.id.ctrl_sv_root_fl);
		// 重要代码，拦截点击事件，防止穿透至下一层
		root_fl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		myCameraView_mcv = (MyCameraView) view.findViewById(R.id.ctrl_sv_myCameraView_mcv);
		upMoreRoot_rl = (RelativeLayout) view.findViewById(R.id.ctrl_sv_upMoreRoot_rl);
		flashSwich_cfv = (ImageView) view.findViewById(R.id.ctrl_sv_flashSwich_cfv);
		flashSwich_cfv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// initFlashStatus leaves the switch disabled when the camera lacks the modes
				// needed for cycling, so taps do nothing. In photo mode each tap cycles off to
				// auto to on to off; in video mode it toggles between off and torch.
				if (flashSwich_cfv.isEnabled()) {
					int recorderMode = myCameraView_mcv.getRecorderMode();
					Log.info("拍照或拍摄 recorderMode=" + recorderMode + "; currentFlashMode="
							+ currentFlashMode);
					// currentFlashMode is null when no usable flash mode was found, so the tap has
					// nothing to cycle from.
					if (!TextUtils.isEmpty(currentFlashMode)) {
						if (recorderMode == MyCameraView.RECORDER_MODE_TAKE_PHOTO) {// 拍照模式下
							if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_ON) == 0) {// 选中打开时
								changeFlashStatus(Parameters.FLASH_MODE_OFF);
							} else if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_AUTO) == 0) {// 选中自动时
								changeFlashStatus(Parameters.FLASH_MODE_ON);
							} else if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {// 选中关闭时
								changeFlashStatus(Parameters.FLASH_MODE_AUTO);
							}
						} else if (recorderMode == MyCameraView.RECORDER_MODE_VCR) {// 拍摄模式下
							if (currentFlashMode
									.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {// 选中关闭时
								changeFlashStatus(Parameters.FLASH_MODE_TORCH);
							} else if (currentFlashMode
									.compareToIgnoreCase(Parameters.FLASH_MODE_TORCH) == 0) {// 选中开启时
								changeFlashStatus(Parameters.FLASH_MODE_OFF);
							}
						}
					}
				}
			}
		});

		recordingDuration_tv = (TextView) view.findViewById(R.id.ctrl_sv_recordingDuration_tv);

		flashStatusRoot_ll = (LinearLayout) view.findViewById(R.id.ctrl_sv_flashStatusRoot_ll);
		flashAutoStatus_tv = (TextView) view.findViewById(R.id.ctrl_sv_flashAutoStatus_tv);
		flashAutoStatus_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each status label sets its mode directly, and it skips the camera call when that
				// mode is already the current one.
				if (!TextUtils.isEmpty(currentFlashMode)) {
					if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_AUTO) != 0) {
						changeFlashStatus(Parameters.FLASH_MODE_AUTO);
					}
				}
			}
		});
		flashOpenStatus_tv = (TextView) view.findViewById(R.id.ctrl_sv_flashOpenStatus_tv);
		flashOpenStatus_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(currentFlashMode)) {
					if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_ON) != 0) {
						changeFlashStatus(Parameters.FLASH_MODE_ON);
					}
				}
			}
		});
		flashCloseStatus_tv = (TextView) view.findViewById(R.id.ctrl_sv_flashCloseStatus_tv);
		flashCloseStatus_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(currentFlashMode)) {
					if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) != 0) {
						changeFlashStatus(Parameters.FLASH_MODE_OFF);
					}
				}
			}
		});
		downMoreRoot_ll = (LinearLayout) view.findViewById(R.id.ctrl_sv_downMoreRoot_ll);
		downOptionRoot_ll = (LinearLayout) view.findViewById(R.id.ctrl_sv_downOptionRoot_ll);
		// The animator belongs to the mode strip. Its listener keeps isAniming true for the whole
		// 200 ms slide, so setRecorderMode ignores new requests until the slide ends or is
		// cancelled.
		translateAnimate = ViewCompat.animate(downOptionRoot_ll);
		translateAnimate.setListener(new ViewPropertyAnimatorListener() {

			@Override
			public void onAnimationStart(View arg0) {
				isAniming = true;
			}

			@Override
			public void onAnimationEnd(View arg0) {
				isAniming = false;
			}

			@Override
			public void onAnimationCancel(View arg0) {
				isAniming = false;
			}

		});
		downVideoOption_tv = (TextView) view.findViewById(R.id.ctrl_sv_downVideoOption_tv);
		downVideoOption_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("选中视频按钮");
				setRecorderMode(ShootMode.recordVCR);
			}
		});
		downPhotoOption_tv = (TextView) view.findViewById(R.id.ctrl_sv_downPhotoOption_tv);
		downPhotoOption_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("选中照片按钮");
				setRecorderMode(ShootMode.photo);
			}
		});
		downOperatingRoot_rl = (RelativeLayout) view
				.findViewById(R.id.ctrl_sv_downOperatingRoot_rl);
		downOperVideoOrPhotoBt_bg = (ImageView) view
				.findViewById(R.id.ctrl_sv_downOperVideoOrPhotoBt_bg);
		downOperVideoOrPhotoBt_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the camera's reported mode, not on the shootMode field.
				// While a mode switch is still pending, a tap therefore acts in the old mode.
				int recorderMode = myCameraView_mcv.getRecorderMode();
				Log.info("拍照或拍摄 recorderMode=" + recorderMode);
				if (recorderMode == MyCameraView.RECORDER_MODE_TAKE_PHOTO) {// 拍照模式下
					// 拍照
					String multimediaFileName = "photo_" + TimeUtil.formatRingingDayTime(
							System.currentTimeMillis(), "yyyyMMddHHmmss");
					downOperVideoOrPhotoBt_bg.setTag(multimediaFileName);
					// A false return means the camera did not accept the request, so failure is
					// reported right away; otherwise takePhotoHandler reports later.
					if (!myCameraView_mcv.takePhoto(multimediaFileName, takePhotoHandler)) {
						Log.info("takePhoto失败");
						if (callBackListener != null)
							callBackListener.takePhoto(1, null, null);
					}
				} else if (recorderMode == MyCameraView.RECORDER_MODE_VCR) {// 拍摄模式下
					// 获得 录像中的标志
					if (!isStartRecordVCR) {
						// 开启录像
						String multimediaFileName = "video_"
								+ TimeUtil.formatRingingDayTime(System.currentTimeMillis(),
										"yyyyMMddHHmmss") + ".mp4";
						downOperVideoOrPhotoBt_bg.setTag(multimediaFileName);
						if (!myCameraView_mcv.startRecordVCR(multimediaFileName,
								startRecordVCRHandler)) {
							Log.info("startRecordVCR失败");
							if (callBackListener != null)
								callBackListener.startRecordVCR(1);
						}
					} else {
						// If the stop request is refused at once, the same UI reset as
						// stopRecordVCRHandler is done here, so the controls do not stay hidden.
						if (!myCameraView_mcv.stopRecordVCR(stopRecordVCRHandler)) {
							Log.info("stopRecordVCR失败");
							isStartRecordVCR = false;
							if (!TextUtils.isEmpty(currentFlashMode))
								flashSwich_cfv.setVisibility(View.VISIBLE);
							downOptionRoot_ll.setVisibility(View.VISIBLE);
							downOperCancelBt_bg.setVisibility(View.VISIBLE);
							downOperSwichCameraBt_bg.setVisibility(View.VISIBLE);
							downOperVideoOrPhotoBt_bg
									.setImageResource(R.drawable.ctrl_sv_photo_bt_bg);

							drawRecordingDurationHandler.cancel();
							if (callBackListener != null)
								callBackListener.stopRecordVCR(1, null, null);
						}
					}
				}
			}
		});
		downOperCancelBt_bg = (ImageView) view.findViewById(R.id.ctrl_sv_downOperCancelBt_bg);
		downOperCancelBt_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("点击取消按钮");
				hide();
				if (callBackListener != null)
					callBackListener.close();
			}
		});
		downOperSwichCameraBt_bg = (ImageView) view
				.findViewById(R.id.ctrl_sv_downOperSwichCameraBt_bg);
		downOperSwichCameraBt_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("点击前后摄像头按钮");
				// The front camera switches to the back one, and any other face switches to the front.
				int cameraFace = myCameraView_mcv.getCameraFace() == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
				// The outcome is only logged by setCameraFaceHandler.
				myCameraView_mcv.setCameraFace(cameraFace, setCameraFaceHandler);
			}
		});
		confirmPhotoView_cpv = (ConfirmPhotoView) view
				.findViewById(R.id.ctrl_sv_confirmPhotoView_cpv);
		confirmPhotoView_cpv.setSkin("gray_skin");
		// Confirming hides the whole overlay first, then passes the chosen file to the outer
		// listener.
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {

			@Override
			public void confirmClick(File _file) {
				Log.info("confirmClick _file=" + _file);
				hide();
				if (callBackListener != null)
					callBackListener.confirmPhoto(_file);
			}

		});
		changeUIsize();
	}

	/**
	 * Only onFling changes state. onScroll returns true, which makes dispatchTouchEvent cancel the
	 * gesture for child views while the finger drags.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		// simpleOnGestrue实现了onGestureListener 接口
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.info("GestureDetector onSingleTapUp");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.info("GestureDetector onShowPress");
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.info("GestureDetector onLongPress");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			Log.info("GestureDetector onScroll");
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.info("GestureDetector onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 手指向左边滑动时e1.getX() - e2.getX()会大于0,反之会小于0
			Log.info("GestureDetector onFling");
			// Swiping is ignored while recording. The threshold is 120 px of horizontal travel: a
			// fling from x=500 to x=350 gives 150 > 120 and selects photo, while a fling from
			// x=350 to x=500 gives -150 < -120 and selects video. Every fling returns true.
			if (!isStartRecordVCR) {
				if (e1.getX() - e2.getX() > 120) {
					if (shootMode != ShootMode.photo)
						setRecorderMode(ShootMode.photo);
					return true;
				} else if (e1.getX() - e2.getX() < -120) {
					if (shootMode != ShootMode.recordVCR)
						setRecorderMode(ShootMode.recordVCR);
					return true;
				}
			}
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.info("dispatchTouchEvent");
		// When the detector consumes the event (any scroll or fling), the event is rewritten to
		// ACTION_CANCEL before normal dispatch. Buttons underneath then drop their press instead
		// of firing a click at the end of a swipe.
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	private FrameLayout root_fl = null;
	private MyCameraView myCameraView_mcv = null;
	private RelativeLayout upMoreRoot_rl = null;

	private ImageView flashSwich_cfv = null;

	private TextView recordingDuration_tv = null;

	private LinearLayout flashStatusRoot_ll = null;
	private TextView flashAutoStatus_tv = null;
	private TextView flashOpenStatus_tv = null;
	private TextView flashCloseStatus_tv = null;
	private LinearLayout downMoreRoot_ll = null;
	private LinearLayout downOptionRoot_ll = null;// 带动画的布局
	private TextView downVideoOption_tv = null;
	private TextView downPhotoOption_tv = null;
	private RelativeLayout downOperatingRoot_rl = null;
	private ImageView downOperVideoOrPhotoBt_bg = null;
	private ImageView downOperCancelBt_bg = null;
	private ImageView downOperSwichCameraBt_bg = null;

	private ConfirmPhotoView confirmPhotoView_cpv = null;

	/**
	 * Null means no mode is applied yet; hide() resets it, so the next show() always reapplies the
	 * mode.
	 */
	private ShootMode shootMode = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Set in onLayout. It stays 0 until the first layout pass, so a slide computed before layout
	 * uses a width of 0.
	 */
	private int parentWidth = 0;
	/**
	 * True from the moment setRecorderMode asks the camera to switch until success or failure is
	 * known; while true, further mode requests are ignored.
	 */
	private boolean isSetShootModeing = false;
	private ViewPropertyAnimatorCompat translateAnimate = null;
	private boolean isAniming = false;
	/**
	 * Set only by startRecordVCRHandler on success and cleared on stop, so it tracks the camera's
	 * confirmed state rather than the tap.
	 */
	private boolean isStartRecordVCR = false;
	/**
	 * Elapsed recording time in seconds; the duration handler increments it by one per tick.
	 */
	private long recordingDuration = 0;

	/**
	 * Filled in show() from the camera. It is refreshed only when the camera reports flash
	 * support, otherwise it keeps its previous value (initially null).
	 */
	private String[] flashModes = null;
	private String currentFlashMode = null;
	/**
	 * Holds the mode requested from the camera. changeFlashModeHandler copies it into
	 * currentFlashMode only when the camera answers 0.
	 */
	private String changeFlashStatus = null;
	/**
	 * Whatever the outcome, this repaints the flash controls from currentFlashMode. On a non-zero
	 * answer the old mode stays and is simply redrawn. Torch only changes the switch icon, because
	 * the three status labels stay hidden in video mode.
	 */
	private MyRunLastHandler changeFlashModeHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("changeFlashModeHandler msg.what" + msg.what);
			if (msg.what == 0) {
				currentFlashMode = changeFlashStatus;
			}
			if (!TextUtils.isEmpty(currentFlashMode)) {
				if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_ON) == 0) {
					flashOpenStatus_tv.setTextColor(Color.YELLOW);
					flashAutoStatus_tv.setTextColor(Color.WHITE);
					flashCloseStatus_tv.setTextColor(Color.WHITE);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				} else if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_AUTO) == 0) {
					flashAutoStatus_tv.setTextColor(Color.YELLOW);
					flashOpenStatus_tv.setTextColor(Color.WHITE);
					flashCloseStatus_tv.setTextColor(Color.WHITE);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				} else if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {
					flashCloseStatus_tv.setTextColor(Color.YELLOW);
					flashAutoStatus_tv.setTextColor(Color.WHITE);
					flashOpenStatus_tv.setTextColor(Color.WHITE);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_close_bg);
				} else if (currentFlashMode.compareToIgnoreCase(Parameters.FLASH_MODE_TORCH) == 0) {
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				}
			}
			return false;
		}
	});
	/**
	 * Clears the busy flag whatever the result; only what == 0 counts as success.
	 */
	private MyRunLastHandler setRecorderModeHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("setRecorderModeHandler msg.what=" + msg.what);
			isSetShootModeing = false;
			if (msg != null && msg.what == 0) {
				if (callBackListener != null)
					callBackListener.setRecorderMode(true, null);
			} else {
				Log.info("设置拍摄模式失败");
				if (callBackListener != null)
					callBackListener.setRecorderMode(false, "设置拍摄模式失败!");
			}
			return false;
		}
	});
	private Handler setCameraFaceHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("setCameraFaceHandler msg.what=" + msg.what);
			return false;
		}
	});
	/**
	 * Reports the camera's result code together with the folder from the camera and the name from
	 * the shutter tag. The confirm preview opens whenever that path names an existing file,
	 * regardless of the result code.
	 */
	private Handler takePhotoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("takePhotoHandler msg.what=" + msg.what);
			String filePath = myCameraView_mcv.getRecorderPath();
			String fileName = (String) downOperVideoOrPhotoBt_bg.getTag();
			Log.info("");
			if (callBackListener != null)
				callBackListener.takePhoto(msg.what, filePath, fileName);

			if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
				File _file = new File(filePath, fileName);
				if (_file.isFile() && !TextUtils.isEmpty(_file.getAbsolutePath()))
					confirmPhotoView_cpv.show(_file);
			}
			return false;
		}
	});
	/**
	 * On success it hides every control that must not be used mid-recording, resets the counter
	 * and posts the first timer tick. The listener gets the result code in every case.
	 */
	private Handler startRecordVCRHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("startRecordVCRHandler msg.what=" + msg.what);
			if (msg.what == 0) {// 开始录像
				isStartRecordVCR = true;
				flashSwich_cfv.setVisibility(View.INVISIBLE);
				downOptionRoot_ll.setVisibility(View.INVISIBLE);
				downOperCancelBt_bg.setVisibility(View.INVISIBLE);
				downOperSwichCameraBt_bg.setVisibility(View.INVISIBLE);
				downOperVideoOrPhotoBt_bg.setImageResource(R.drawable.ctrl_sv_video_bt_bg1);
				recordingDuration = 0;
				drawRecordingDurationHandler.sendEmptyMessage(0);
			}
			if (callBackListener != null)
				callBackListener.startRecordVCR(msg.what);
			return false;
		}
	});
	/**
	 * Restores the controls whatever the result code. The flash switch comes back only if a flash
	 * mode is set, matching how initFlashStatus left it.
	 */
	private Handler stopRecordVCRHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("stopRecordVCRHandler msg.what=" + msg.what);
			isStartRecordVCR = false;
			if (!TextUtils.isEmpty(currentFlashMode))
				flashSwich_cfv.setVisibility(View.VISIBLE);
			downOptionRoot_ll.setVisibility(View.VISIBLE);
			downOperCancelBt_bg.setVisibility(View.VISIBLE);
			downOperSwichCameraBt_bg.setVisibility(View.VISIBLE);
			downOperVideoOrPhotoBt_bg.setImageResource(R.drawable.ctrl_sv_photo_bt_bg);

			drawRecordingDurationHandler.cancel();
			String filePath = myCameraView_mcv.getRecorderPath();
			String fileName = (String) downOperVideoOrPhotoBt_bg.getTag();
			if (callBackListener != null)
				callBackListener.stopRecordVCR(msg.what, filePath, fileName);
			return false;
		}
	});
	/**
	 * Formats recordingDuration as hh:mm:ss and then posts itself again after 1000 ms until
	 * cancel() is called. For example, 3725 s gives hours 1 ("01"), minutes (3725 % 3600) / 60 = 2
	 * (":02") and seconds 125 % 60 = 5 (":05"), so the label shows "01:02:05". The value shown is
	 * read before the increment, so the first tick shows 00:00:00.
	 */
	private MyRunLastHandler drawRecordingDurationHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("drawRecordingDurationHandler recordingDuration=" + recordingDuration);
			if (recordingDuration >= 0) {
				// 小时
				String hour_value_tmp = String.valueOf(recordingDuration / (60 * 60));
				String textHour = "";
				if (hour_value_tmp.length() == 1) {
					textHour += "0" + hour_value_tmp;
				} else if (hour_value_tmp.length() > 1) {
					// For 100 hours or more, only the first two digits of the hour are kept.
					textHour += hour_value_tmp.substring(0, 1);
					textHour += hour_value_tmp.substring(1, 2);
				}
				// 分钟
				String minute_value_tmp = String
						.valueOf((recordingDuration % (60 * 60)) / 60);
				String textMinute = "";
				if (minute_value_tmp.length() == 1) {
					textMinute += ":0" + minute_value_tmp;
				} else if (minute_value_tmp.length() > 1) {
					textMinute += ":" + minute_value_tmp.substring(0, 1);
					textMinute += minute_value_tmp.substring(1, 2);
				}
				// 秒
				String second_value_tmp = String
						.valueOf((recordingDuration % (60 * 60)) % 60);
				String textSecond = "";
				if (second_value_tmp.length() == 1) {
					textSecond += ":0" + second_value_tmp;
				} else if (second_value_tmp.length() > 1) {
					textSecond += ":" + second_value_tmp.substring(0, 1);
					textSecond += second_value_tmp.substring(1, 2);
				}
				textHour += textMinute + textSecond;
				recordingDuration++;
				recordingDuration_tv.setText(textHour);
				drawRecordingDurationHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				drawRecordingDurationHandler.cancel();
			}

			return false;
		}
	});

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This is the overlay's own width; setRecorderMode uses it to centre the mode strip.
		parentWidth = r - l;
		Log.info("onLayout changed=" + changed + "; parentWidth=" + parentWidth);
	}

	/**
	 * Converts fixed pixel sizes (76, 164, 243, 116 and so on) through DisplayUtil into sizes for
	 * the current screen. Each cast must match the parent layout that the layout file gives each
	 * view.
	 */
	private void changeUIsize() {
		Log.info("changeUIsize");
		FrameLayout.LayoutParams upMoreRoot_rl_fl_layoutParams = (FrameLayout.LayoutParams) upMoreRoot_rl
				.getLayoutParams();
		upMoreRoot_rl_fl_layoutParams.height = (int) DisplayUtil.heightpx2px(76);
		upMoreRoot_rl.setLayoutParams(upMoreRoot_rl_fl_layoutParams);

		RelativeLayout.LayoutParams flashSwich_cfv_rl_layoutParams = (RelativeLayout.LayoutParams) flashSwich_cfv
				.getLayoutParams();
		flashSwich_cfv_rl_layoutParams.width = (int) DisplayUtil.widthpx2px(76);
		flashSwich_cfv_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(76);
		flashSwich_cfv.setLayoutParams(flashSwich_cfv_rl_layoutParams);

		recordingDuration_tv.setTextSize(DisplayUtil.px2sp(36));

		LinearLayout.LayoutParams flashAutoStatus_tv_ll_layoutParams = (LinearLayout.LayoutParams) flashAutoStatus_tv
				.getLayoutParams();
		flashAutoStatus_tv_ll_layoutParams.width = (int) DisplayUtil.widthpx2px(164);
		flashAutoStatus_tv.setLayoutParams(flashAutoStatus_tv_ll_layoutParams);

		LinearLayout.LayoutParams flashOpenStatus_tv_ll_layoutParams = (LinearLayout.LayoutParams) flashOpenStatus_tv
				.getLayoutParams();
		flashOpenStatus_tv_ll_layoutParams.width = (int) DisplayUtil.widthpx2px(164);
		flashOpenStatus_tv.setLayoutParams(flashOpenStatus_tv_ll_layoutParams);

		LinearLayout.LayoutParams flashCloseStatus_tv_ll_layoutParams = (LinearLayout.LayoutParams) flashCloseStatus_tv
				.getLayoutParams();
		flashCloseStatus_tv_ll_layoutParams.width = (int) DisplayUtil.widthpx2px(164);
		flashCloseStatus_tv.setLayoutParams(flashCloseStatus_tv_ll_layoutParams);

		FrameLayout.LayoutParams downMoreRoot_ll_fl_layoutParams = (FrameLayout.LayoutParams) downMoreRoot_ll
				.getLayoutParams();
		downMoreRoot_ll_fl_layoutParams.height = (int) DisplayUtil.heightpx2px(243);
		downMoreRoot_ll.setLayoutParams(downMoreRoot_ll_fl_layoutParams);

		LinearLayout.LayoutParams downOptionRoot_ll_layoutParams = (LinearLayout.LayoutParams) downOptionRoot_ll
				.getLayoutParams();
		downOptionRoot_ll_layoutParams.height = (int) DisplayUtil.heightpx2px(85);
		downOptionRoot_ll.setLayoutParams(downOptionRoot_ll_layoutParams);

		downVideoOption_tv.setTextSize(DisplayUtil.px2sp(26));
		downPhotoOption_tv.setTextSize(DisplayUtil.px2sp(26));
		LinearLayout.LayoutParams ctrl_sv_photo_option_layoutParams = (LinearLayout.LayoutParams) downPhotoOption_tv
				.getLayoutParams();
		ctrl_sv_photo_option_layoutParams.leftMargin = (int) DisplayUtil.widthpx2px(24);
		downPhotoOption_tv.setLayoutParams(ctrl_sv_photo_option_layoutParams);

		LinearLayout.LayoutParams downOperatingRoot_rl_layoutParams = (LinearLayout.LayoutParams) downOperatingRoot_rl
				.getLayoutParams();
		downOperatingRoot_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(120);
		downOperatingRoot_rl_layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(38);
		downOperatingRoot_rl.setLayoutParams(downOperatingRoot_rl_layoutParams);

		RelativeLayout.LayoutParams downOperVideoOrPhotoBt_bg_rl_layoutParams = (RelativeLayout.LayoutParams) downOperVideoOrPhotoBt_bg
				.getLayoutParams();
		downOperVideoOrPhotoBt_bg_rl_layoutParams.width = (int) DisplayUtil.widthpx2px(116);
		downOperVideoOrPhotoBt_bg_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(116);
		downOperVideoOrPhotoBt_bg.setLayoutParams(downOperVideoOrPhotoBt_bg_rl_layoutParams);

		RelativeLayout.LayoutParams downOperCancelBt_bg_rl_layoutParams = (RelativeLayout.LayoutParams) downOperCancelBt_bg
				.getLayoutParams();
		downOperCancelBt_bg_rl_layoutParams.width = (int) DisplayUtil.widthpx2px(111);
		downOperCancelBt_bg_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(111);
		downOperCancelBt_bg.setLayoutParams(downOperCancelBt_bg_rl_layoutParams);

		RelativeLayout.LayoutParams downOperSwichCameraBt_bg_rl_layoutParams = (RelativeLayout.LayoutParams) downOperSwichCameraBt_bg
				.getLayoutParams();
		downOperSwichCameraBt_bg_rl_layoutParams.width = (int) DisplayUtil.widthpx2px(111);
		downOperSwichCameraBt_bg_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(111);
		downOperSwichCameraBt_bg.setLayoutParams(downOperSwichCameraBt_bg_rl_layoutParams);
	}

	public void setActivity(Activity activity) {
		Log.info("setActivity");
		myCameraView_mcv.setActivity(activity);
	}

	/**
	 * A null mode is ignored entirely and the overlay stays as it was. Flash modes are read before
	 * setRecorderMode, because initFlashStatus depends on them.
	 */
	public void show(ShootMode _shootMode) {
		Log.info("show _shootMode=" + _shootMode);
		if (_shootMode != null) {
			root_fl.setVisibility(View.VISIBLE);
			if (myCameraView_mcv != null) {
				if (myCameraView_mcv.supportFlash()) {
					flashModes = myCameraView_mcv.supportFlashModes();
				}
			}
			setRecorderMode(_shootMode);
		}
	}

	/**
	 * Resets all flash controls, then rebuilds them from flashModes for the given mode. In photo
	 * mode the on, auto and off labels each show only if supported, the switch is enabled if any
	 * label shows, and the default prefers off, then auto, then on. In video mode the switch is
	 * enabled only when both off and torch are supported, and the default is off, else torch. The
	 * chosen default is stored locally; no camera call is made here.
	 */
	private void initFlashStatus(ShootMode _shootMode) {
		Log.info("initFlashStatus _shootMode=" + _shootMode);
		currentFlashMode = null;
		flashSwich_cfv.setEnabled(false);
		flashSwich_cfv.setVisibility(View.INVISIBLE);
		flashOpenStatus_tv.setTextColor(Color.WHITE);
		flashOpenStatus_tv.setVisibility(View.INVISIBLE);
		flashAutoStatus_tv.setTextColor(Color.WHITE);
		flashAutoStatus_tv.setVisibility(View.INVISIBLE);
		flashCloseStatus_tv.setTextColor(Color.WHITE);
		flashCloseStatus_tv.setVisibility(View.INVISIBLE);

		if (_shootMode != null && flashModes != null && flashModes.length > 0) {
			if (_shootMode == ShootMode.photo) {
				// 拍照模式下
				for (int i = 0; i < flashModes.length; i++) {
					String flashMode = flashModes[i];
					if (!TextUtils.isEmpty(flashMode)) {
						if (flashMode.compareToIgnoreCase(Parameters.FLASH_MODE_ON) == 0) {
							// 当前状态为开启时
							flashOpenStatus_tv.setVisibility(View.VISIBLE);
						} else if (flashMode.compareToIgnoreCase(Parameters.FLASH_MODE_AUTO) == 0) {
							// 当前状态为自动时
							flashAutoStatus_tv.setVisibility(View.VISIBLE);
						} else if (flashMode.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {
							// 当前状态为关闭时
							flashCloseStatus_tv.setVisibility(View.VISIBLE);
						}
					}
				}
				if (flashOpenStatus_tv.getVisibility() == View.VISIBLE
						|| flashAutoStatus_tv.getVisibility() == View.VISIBLE
						|| flashCloseStatus_tv.getVisibility() == View.VISIBLE) {
					flashSwich_cfv.setEnabled(true);
					flashSwich_cfv.setVisibility(View.VISIBLE);
				}

				if (flashCloseStatus_tv.getVisibility() == View.VISIBLE) {
					currentFlashMode = Parameters.FLASH_MODE_OFF;
					flashCloseStatus_tv.setTextColor(Color.YELLOW);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_close_bg);
				} else if (flashAutoStatus_tv.getVisibility() == View.VISIBLE) {
					currentFlashMode = Parameters.FLASH_MODE_AUTO;
					flashAutoStatus_tv.setTextColor(Color.YELLOW);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				} else if (flashOpenStatus_tv.getVisibility() == View.VISIBLE) {
					currentFlashMode = Parameters.FLASH_MODE_ON;
					flashOpenStatus_tv.setTextColor(Color.YELLOW);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				}
			} else if (_shootMode == ShootMode.recordVCR) {
				// 拍摄模式下
				boolean isSupportOFF = false;
				boolean isSupportTORCH = false;
				for (int i = 0; i < flashModes.length; i++) {
					String flashMode = flashModes[i];
					if (!TextUtils.isEmpty(flashMode)) {
						if (flashMode.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {
							// 支持关闭模式
							isSupportOFF = true;
						} else if (flashMode.compareToIgnoreCase(Parameters.FLASH_MODE_TORCH) == 0) {
							// 支持常亮模式
							flashSwich_cfv.setVisibility(View.VISIBLE);
							isSupportTORCH = true;
						}
					}
				}
				if (isSupportOFF && isSupportTORCH)
					flashSwich_cfv.setEnabled(true);

				if (isSupportOFF) {// 有返回OFF时
					currentFlashMode = Parameters.FLASH_MODE_OFF;
					flashSwich_cfv.setVisibility(View.VISIBLE);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_close_bg);
				} else if (isSupportTORCH) {// 有返回TORCH时
					currentFlashMode = Parameters.FLASH_MODE_TORCH;
					flashSwich_cfv.setVisibility(View.VISIBLE);
					flashSwich_cfv.setImageResource(R.drawable.ctrl_sv_flash_open_bg);
				}
			}
		}
	}

	/**
	 * hide() cancels the slide and any pending mode result, so no late callback re-enters the busy
	 * state after the overlay is gone.
	 */
	public void hide() {
		Log.info("hide");
		root_fl.setVisibility(View.GONE);
		confirmPhotoView_cpv.hide();
		shootMode = null;
		translateAnimate.cancel();
		setRecorderModeHandler.cancel();
		isSetShootModeing = false;
	}

	public boolean isShow() {
		if (root_fl.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * 设置拍摄模式
	 */
	private void setRecorderMode(ShootMode _shootMode) {
		Log.info("setRecorderMode _shootMode=" + _shootMode + "; isAniming=" + isAniming
				+ "; isSetShootModeing=" + isSetShootModeing);
		if ((shootMode == null || _shootMode != shootMode) && !isAniming && !isSetShootModeing) {
			shootMode = _shootMode;
			int recorderMode = -1;
			float translationX = 0;
			if (shootMode == ShootMode.photo) {
				FrameLayout.LayoutParams myCameraView_mcv_fl_layoutParams = (FrameLayout.LayoutParams) myCameraView_mcv
						.getLayoutParams();
				myCameraView_mcv_fl_layoutParams.topMargin = (int) DisplayUtil.heightpx2px(76);
				myCameraView_mcv.setLayoutParams(myCameraView_mcv_fl_layoutParams);
				upMoreRoot_rl.setBackgroundResource(R.drawable.ctrl_sv_up_root_bg_gre);
				recordingDuration_tv.setVisibility(View.GONE);

				// In photo mode the flash labels are rebuilt before their row becomes visible; in
				// video mode the row is hidden first, since only the switch is used there.
				initFlashStatus(shootMode);
				flashStatusRoot_ll.setVisibility(View.VISIBLE);

				downVideoOption_tv.setTextColor(Color.WHITE);
				downPhotoOption_tv.setTextColor(Color.YELLOW);
				downOperVideoOrPhotoBt_bg.setImageResource(R.drawable.ctrl_sv_photo_bt_bg);

				int shiPingLength = getTextWidth(
						downVideoOption_tv,
						getContext().getResources().getString(R.string.ctrl_sv_shi_ping));
				int zhaoPianLength = getTextWidth(
						downPhotoOption_tv,
						getContext().getResources().getString(R.string.ctrl_sv_zhao_pian));
				int marginlength = (int) DisplayUtil.widthpx2px(24);
				translationX = parentWidth / 2 - (shiPingLength + zhaoPianLength + marginlength)
						/ 2 - (shiPingLength + marginlength) / 2;

				recorderMode = MyCameraView.RECORDER_MODE_TAKE_PHOTO;
				translateAnimate.cancel();
				translateAnimate.translationX(translationX);
				translateAnimate.setDuration(200);
				translateAnimate.start();
			} else if (shootMode == ShootMode.recordVCR) {
				FrameLayout.LayoutParams myCameraView_mcv_fl_layoutParams = (FrameLayout.LayoutParams) myCameraView_mcv
						.getLayoutParams();
				myCameraView_mcv_fl_layoutParams.topMargin = 0;
				myCameraView_mcv.setLayoutParams(myCameraView_mcv_fl_layoutParams);
				upMoreRoot_rl.setBackgroundResource(R.drawable.ctrl_sv_up_root_bg_tran);
				recordingDuration_tv.setText("00:00:00");
				recordingDuration_tv.setVisibility(View.VISIBLE);

				flashStatusRoot_ll.setVisibility(View.GONE);
				initFlashStatus(shootMode);

				downVideoOption_tv.setTextColor(Color.YELLOW);
				downPhotoOption_tv.setTextColor(Color.WHITE);
				downOperVideoOrPhotoBt_bg.setImageResource(R.drawable.ctrl_sv_video_bt_bg1);

				int shiPingLength = getTextWidth(
						downVideoOption_tv,
						getContext().getResources().getString(R.string.ctrl_sv_shi_ping));
				int zhaoPianLength = getTextWidth(
						downPhotoOption_tv,
						getContext().getResources().getString(R.string.ctrl_sv_zhao_pian));
				int marginlength = (int) DisplayUtil.widthpx2px(24);
				translationX = parentWidth / 2 - (shiPingLength + zhaoPianLength + marginlength)
						/ 2 + (shiPingLength + marginlength) / 2;
				recorderMode = MyCameraView.RECORDER_MODE_VCR;
				translateAnimate.cancel();
				translateAnimate.translationX(translationX);
				translateAnimate.setDuration(200);
				translateAnimate.start();
			}

			Log.info("recorderMode=" + recorderMode);
			if (recorderMode == MyCameraView.RECORDER_MODE_TAKE_PHOTO || recorderMode == MyCameraView.RECORDER_MODE_VCR) {
				// A running camera restarts its preview on its worker thread and reports through
				// setRecorderModeHandler, which clears the flag. Until then the flag is held. When the
				// camera already has the mode (same mode, or not started yet), success is reported here.
				isSetShootModeing = true;
				if (myCameraView_mcv.setRecorderMode(recorderMode, setRecorderModeHandler)) {
					// The camera accepted the request and already reports the target mode, so no
					// handler message is awaited; it is cancelled and success is reported at once.
					if (myCameraView_mcv.getRecorderMode() == recorderMode) {
						setRecorderModeHandler.cancel();
						isSetShootModeing = false;
						Log.info("设置" + recorderMode + "模式成功!");
						if (callBackListener != null)
							callBackListener.setRecorderMode(true, null);
					}
				} else {
					setRecorderModeHandler.cancel();
					isSetShootModeing = false;
					Log.info("设置拍摄模式失败!");
					if (callBackListener != null)
						callBackListener.setRecorderMode(false, "设置拍摄模式失败!");
				}
			} else {
				// This is reached only when shootMode matched neither enum value, leaving
				// recorderMode at -1.
				setRecorderModeHandler.cancel();
				isSetShootModeing = false;
				Log.info("设置了无效拍摄模式!");
				if (callBackListener != null)
					callBackListener.setRecorderMode(false, "设置了无效拍摄模式!");
			}
		}
	}

	/**
	 * Only the four camera flash constants (on, auto, off, torch) update the pending value. The
	 * camera then answers through changeFlashModeHandler, which decides whether currentFlashMode
	 * changes.
	 */
	private void changeFlashStatus(String flashStatus) {
		Log.info("changeFlashStatus flashStatus=" + flashStatus);
		if (!TextUtils.isEmpty(flashStatus)) {
			if (flashStatus.compareToIgnoreCase(Parameters.FLASH_MODE_ON) == 0) {// 开启
				changeFlashStatus = flashStatus;
			} else if (flashStatus.compareToIgnoreCase(Parameters.FLASH_MODE_AUTO) == 0) {// 自动
				changeFlashStatus = flashStatus;
			} else if (flashStatus.compareToIgnoreCase(Parameters.FLASH_MODE_OFF) == 0) {// 关闭
				changeFlashStatus = flashStatus;
			} else if (flashStatus.compareToIgnoreCase(Parameters.FLASH_MODE_TORCH) == 0) {// 手电筒
				changeFlashStatus = flashStatus;
			}
			if (!TextUtils.isEmpty(changeFlashStatus)) {
				changeFlashModeHandler.cancel();
				myCameraView_mcv.changeFlashMode(changeFlashStatus, changeFlashModeHandler);
			}
		}
	}

	/**
	 * 获取字符串像素长度
	 * 
	 * @param tv
	 *            字符所在的TextView
	 * @param str
	 *            被测字符串
	 * @return
	 */
	private int getTextWidth(TextView tv, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			Paint pt = tv.getPaint();
			int len = str.length();
			float[] widths = new float[len];
			pt.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		Log.info("getTextWidth iRet=" + iRet);
		return iRet;
	}
}
