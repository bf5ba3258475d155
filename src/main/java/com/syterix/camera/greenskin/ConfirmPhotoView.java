/*
 * A full-screen photo confirmation overlay: show(File) loads a photo into the image view and
 * reveals the title bar and option bar, which hide themselves again after ten seconds. Tapping the
 * background toggles those bars, and the two rotate buttons step the preview angle in 90-degree
 * steps while restarting the auto-hide timer. Confirming rewrites the file with the chosen
 * rotation, passes it to the CallBackListener and then hides the overlay. The back button only
 * hides. hide() and destroy() cancel the timer, hide the root and drop the current file.
 */
package com.syterix.camera.greenskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.cameralibrary.R;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

public class ConfirmPhotoView extends FrameLayout {
	private static Logger Log = Logger.getLogger(ConfirmPhotoView.class);



	/**
	 * Keys accepted by setSkin. Only ORANGE_SKIN and GRAY_SKIN change any resources; GREEN_SKIN,
	 * null, empty or any other value keeps the layout's own drawables.
	 */
	public static final String GREEN_SKIN = "green_skin";
	public static final String ORANGE_SKIN = "orange_skin";
	public static final String GRAY_SKIN = "gray_skin";

	private FrameLayout confirmPhotoViewRoot_fl = null;
	private ImageView image_iv = null;

	private TextView title_tv = null;

	private RelativeLayout optionRoot_rl = null;

	private ImageView backBtn_iv = null;
	private ImageView confirmBtn_iv = null;

	private ImageView leftRotateBtn_iv = null;
	private ImageView rightRotateBtn_iv = null;


	/**
	 * Set by show and cleared by destroy. Confirm writes the rotated image back over this same
	 * file.
	 */
	private File currentFile = null;
	/**
	 * Degrees of rotation, kept at 0, 90, 180 or 270 by the rotate buttons. It is applied to the
	 * preview view and, on confirm, to the saved bitmap.
	 */
	private int currentRotate = 0;

	/**
	 * Milliseconds before the bars auto-hide: 10_000 ms is 10 seconds.
	 */
	private final long hideTitleAndOptionTimeLength = 10_000;

	private CallBackListener callBackListener = null;

	public interface CallBackListener {
		void confirmClick(File _file);
	}

	/**
	 * Delayed messages sent by showTitleAndOption end up here and hide the bars. Each show, hide
	 * and destroy path calls cancel first, so a stale timer cannot hide bars that were just shown
	 * again.
	 */
	private MyRunLastHandler hideTitleAndOptionWaitHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("hideTitleAndOptionWaitHandler");
			hideTitleAndOption();
			return false;
		}
	});

	public void setCallBackListener(CallBackListener _callBackListener) {
		callBackListener = _callBackListener;
	}

	public ConfirmPhotoView(Context context) {
		this(context, null);
	}

	public ConfirmPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConfirmPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View view = LayoutInflater.from(context).inflate(R.layout.lib_ctrl_confirm_photo_view, this);
		confirmPhotoViewRoot_fl = (FrameLayout) view.findViewById(R.id.lib_ctrl_confirmPhotoViewRoot_fl);
		// Only ACTION_DOWN toggles the bars. Returning true for every event consumes the whole
		// gesture, so touches do not pass through to views beneath the overlay.
		confirmPhotoViewRoot_fl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (optionRoot_rl.getVisibility() == VISIBLE) {
						hideTitleAndOption();
					} else {
						showTitleAndOption();
					}
				}
				return true;
			}
		});

		image_iv = (ImageView) view.findViewById(R.id.lib_ctrl_cp_image_iv);

		title_tv = (TextView) view.findViewById(R.id.lib_ctrl_cp_title_tv);

		optionRoot_rl = (RelativeLayout) view.findViewById(R.id.lib_ctrl_cp_optionRoot_rl);

		backBtn_iv = (ImageView) view.findViewById(R.id.lib_ctrl_cp_backBtn_iv);
		backBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		confirmBtn_iv = (ImageView) view.findViewById(R.id.lib_ctrl_cp_confirmBtn_iv);
		confirmBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The clickable flag blocks a second confirm while this one runs. It is restored
				// after hide.
				if (v.isClickable()) {
					v.setClickable(false);
					// The file is decoded, rotated by currentRotate and saved over itself at
					// quality 100 only when the bitmap is not empty. The listener below is called
					// whether or not saving succeeded.
					MyBitmap myBitmap = new MyBitmap(currentFile, 100, 1920 * 1080);
					myBitmap.digreeBitmap(currentRotate);
					if (!myBitmap.isEmpty()) {
						boolean result = myBitmap.saveNewJPEGFile(currentFile, Bitmap.CompressFormat.JPEG, 100);
						if (result) {
							Log.info("saveNewJPEGFile 成功");
						}
					}

					// The listener must run before hide(), because destroy() sets currentFile to
					// null.
					if (callBackListener != null) {
						callBackListener.confirmClick(currentFile);
					}
					hide();
					v.setClickable(true);
				}
			}
		});

		leftRotateBtn_iv = (ImageView) view.findViewById(R.id.lib_ctrl_cp_leftRotateBtn_iv);
		leftRotateBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTitleAndOption();
				// Counter-clockwise cycle 0 → 270 → 180 → 90 → 0. For example, two presses from 0
				// give 180. Any other value falls to 0.
				if (currentRotate == 0) {
					currentRotate = 270;
				} else if (currentRotate == 270) {
					currentRotate = 180;
				} else if (currentRotate == 180) {
					currentRotate = 90;
				} else {
					currentRotate = 0;
				}
				image_iv.setRotation(currentRotate);
			}
		});
		rightRotateBtn_iv = (ImageView) view.findViewById(R.id.lib_ctrl_cp_rightRotateBtn_iv);
		rightRotateBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTitleAndOption();
				// Clockwise cycle 0 → 90 → 180 → 270 → 0, the reverse of the left button.
				if (currentRotate == 0) {
					currentRotate = 90;
				} else if (currentRotate == 90) {
					currentRotate = 180;
				} else if (currentRotate == 180) {
					currentRotate = 270;
				} else {
					currentRotate = 0;
				}
				image_iv.setRotation(currentRotate);
			}
		});

		// Each cast must match the parent's layout type: FrameLayout for the title and option bar,
		// RelativeLayout for back and confirm, LinearLayout for the rotate buttons. A mismatch
		// throws ClassCastException. The float results of DisplayUtil are truncated by the int
		// casts.
		FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) title_tv.getLayoutParams();
		layoutParams1.height = (int) DisplayUtil.heightpx2px(70);
		title_tv.setLayoutParams(layoutParams1);
		title_tv.setTextSize((int) DisplayUtil.px2sp(30));

		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) optionRoot_rl.getLayoutParams();
		layoutParams2.height = (int) DisplayUtil.heightpx2px(190);
		optionRoot_rl.setLayoutParams(layoutParams2);

		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) backBtn_iv.getLayoutParams();
		layoutParams3.width = (int) DisplayUtil.widthpx2px(161);
		layoutParams3.height = (int) DisplayUtil.heightpx2px(148);
		backBtn_iv.setLayoutParams(layoutParams3);

		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) confirmBtn_iv.getLayoutParams();
		layoutParams4.width = (int) DisplayUtil.widthpx2px(148);
		layoutParams4.height = (int) DisplayUtil.heightpx2px(148);
		confirmBtn_iv.setLayoutParams(layoutParams4);


		LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) leftRotateBtn_iv.getLayoutParams();
		layoutParams5.width = (int) DisplayUtil.widthpx2px(109);
		layoutParams5.height = (int) DisplayUtil.heightpx2px(148);
		leftRotateBtn_iv.setLayoutParams(layoutParams5);


		LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) rightRotateBtn_iv.getLayoutParams();
		layoutParams6.width = (int) DisplayUtil.widthpx2px(109);
		layoutParams6.height = (int) DisplayUtil.heightpx2px(148);
		layoutParams6.rightMargin = (int) DisplayUtil.widthpx2px(20);
		rightRotateBtn_iv.setLayoutParams(layoutParams6);
	}

	public void setSkin(String _skin) {
		Log.info("setSkin _skin=" + _skin);
		// The isEmpty check keeps a null _skin from reaching compareTo. A compareTo result of 0
		// means an exact string match. The orange branch changes three resources; the gray branch
		// changes all six.
		if (!TextUtils.isEmpty(_skin) && _skin.compareTo(ORANGE_SKIN) == 0) {
			title_tv.setBackgroundResource(R.drawable.lib_ctrl_cpv_title_bg_g);
			optionRoot_rl.setBackgroundResource(R.drawable.lib_ctrl_cpv_option_bg_g);
			confirmBtn_iv.setImageResource(R.drawable.lib_ctrl_cpv_confirm_btn_bg_g);
		} else if (!TextUtils.isEmpty(_skin) && _skin.compareTo(GRAY_SKIN) == 0) {
			title_tv.setBackgroundResource(R.drawable.lib_ctrl_cpv_title_bg_gray);
			optionRoot_rl.setBackgroundResource(R.drawable.lib_ctrl_cpv_option_bg_gray);
			confirmBtn_iv.setImageResource(R.drawable.lib_ctrl_cpv_confirm_btn_bg_gray);

			backBtn_iv.setImageResource(R.drawable.lib_ctrl_cpv_back_btn_bg_gray);

			leftRotateBtn_iv.setImageResource(R.drawable.lib_ctrl_cpv_left_rotate_btn_bg_gray);
			rightRotateBtn_iv.setImageResource(R.drawable.lib_ctrl_cpv_right_rotate_btn_bg_gray);
		}
	}

	public void show(File _file) {
		Log.info("show _file=" + _file);
		currentFile = _file;
		confirmPhotoViewRoot_fl.setVisibility(VISIBLE);
		showTitleAndOption();

		// The image is loaded only for an existing regular file. Otherwise the view keeps whatever
		// it already holds, which after destroy is no bitmap.
		if (currentFile != null && currentFile.isFile() && !TextUtils.isEmpty(currentFile.getAbsolutePath())) {
			ImageCache.displayImage(currentFile.getAbsolutePath(), image_iv);
		}
	}

	public void hide() {
		Log.info("hide");
		destroy();
	}

	public boolean isShow() {
		return confirmPhotoViewRoot_fl.getVisibility() == VISIBLE;
	}

	public void showTitleAndOption() {
		Log.info("showTitleAndOption");
		// Cancelling before rescheduling leaves at most one pending hide. Each call therefore
		// restarts the full 10 seconds.
		hideTitleAndOptionWaitHandler.cancel();
		title_tv.setVisibility(VISIBLE);
		optionRoot_rl.setVisibility(VISIBLE);
		hideTitleAndOptionWaitHandler.sendEmptyMessageDelayed(0, hideTitleAndOptionTimeLength);
	}

	public void hideTitleAndOption() {
		Log.info("hideTitleAndOption");
		// The cancel stops a pending timer from firing after a manual hide.
		hideTitleAndOptionWaitHandler.cancel();
		title_tv.setVisibility(GONE);
		optionRoot_rl.setVisibility(GONE);
	}

	public void destroy() {
		Log.info("destroy");

		// The timer is cancelled before the root is hidden so no late message touches the bars.
		// Clearing the bitmap drops the view's reference to the shown image.
		hideTitleAndOptionWaitHandler.cancel();
		confirmPhotoViewRoot_fl.setVisibility(GONE);
		image_iv.setImageBitmap(null);
		currentFile = null;
	}
}
