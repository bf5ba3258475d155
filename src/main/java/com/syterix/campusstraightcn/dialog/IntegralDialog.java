/*
 * Builds a full-screen, non-cancelable reward dialog whose layout sizes are scaled from a 720-wide
 * design grid. The constructor sets up the window, inflates the layout, starts the diamond
 * animation, picks the fullscreen flag and design height from the host activity's system UI state,
 * and then resizes each view from fixed design-pixel values. Pressing the receive button dismisses
 * the dialog and hands the caller's Bundle, with its action name extended, to the callback. The
 * show, hide and dismiss overrides only log before delegating.
 */
package com.syterix.campusstraightcn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.campusstraightcn.R;
import com.syterix.mycontrol.driftview.AnimationImage;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class IntegralDialog extends Dialog {
	private static Logger Log = Logger.getLogger(IntegralDialog.class);
	private Activity activity = null;
	private Bundle bundle = null;
	/**
	 * May be null, in which case the receive button only dismisses and leaves the bundle
	 * unchanged.
	 */
	private OnCallBackListener onCallBackListener = null;

	public IntegralDialog(Activity activity, Bundle bundle, OnCallBackListener onCallBackListener) {
		super(activity, R.style.appDialogNormalStyle);
		Log.info("IntegralDialog");
		this.activity = activity;
		this.bundle = bundle;
		this.onCallBackListener = onCallBackListener;
		Window window = getWindow();
		// Removing decor padding together with MATCH_PARENT width and height lets the layout cover
		// the whole window.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		setCancelable(false);
		LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = li.inflate(R.layout.app_integral_dialog, null);
		((RelativeLayout) mView.findViewById(R.id.app_igdlg_root_rl)).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		FrameLayout bodyRoot = ((FrameLayout) mView.findViewById(R.id.app_igdlg_bodyRoot_fl));
		View topSpaceView = mView.findViewById(R.id.app_igdlg_topSpaceView_v);
		View downBgView = mView.findViewById(R.id.app_igdlg_downBgView_v);
		ImageView titleImageView = (ImageView) mView.findViewById(R.id.app_igdlg_imgTitle_iv);
		RelativeLayout diamondRoot = (RelativeLayout) mView.findViewById(R.id.app_igdlg_diamondRoot_rl);
		AnimationImage diamondImage = (AnimationImage) mView.findViewById(R.id.app_igdlg_diamond_aiv);
		diamondImage.setAnimation(true, 200, 209, 3, 5, 0);
		diamondImage.setImageSourceID(R.drawable.app_igdlg_anim_bg);
		TextView tipTextView = (TextView) mView.findViewById(R.id.app_igdlg_tip_tv);
		TextView receiveRewardTextView = (TextView) mView.findViewById(R.id.app_igdlg_receiveRewardBtn_tv);
		receiveRewardTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before the callback runs, so the listener may open another dialog.
				dismiss();
				if (onCallBackListener != null) {
					String actionName = bundle.getString("action_name");
					// Mutates the caller's Bundle in place; a missing "action_name" yields "null_"
					// plus the localized text, because Bundle.getString returns null.
					bundle.putString("action_name", actionName + "_" + getContext().getString(R.string.ling_qu_jiang_li));
					onCallBackListener.receiveReward(bundle);
				}
			}
		});

		// View.VISIBLE is 0, so this matches only when the activity sets no system UI visibility
		// flags; the dialog then mirrors the activity by clearing fullscreen and uses a design
		// height of 1280 - 49.
		if (this.activity.getWindow().getDecorView().getSystemUiVisibility() == View.VISIBLE) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The instance is not kept; it is created with the design size before every
			// widthpx2px, heightpx2px and px2sp call below.
			new DisplayUtil(this.activity, 720, 1280 - 49);
		}
		else {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new DisplayUtil(this.activity, 720, 1280);
		}

		// Each block reads the view's existing RelativeLayout parameters and overrides only the
		// listed dimensions, so attributes from the layout XML are kept.
		RelativeLayout.LayoutParams bodyRootLayoutParams = (RelativeLayout.LayoutParams) bodyRoot.getLayoutParams();
		bodyRootLayoutParams.width = (int) (DisplayUtil.widthpx2px(675f));
		bodyRootLayoutParams.height = (int) (DisplayUtil.heightpx2px(680f));
		bodyRoot.setLayoutParams(bodyRootLayoutParams);

		RelativeLayout.LayoutParams topSpaceViewLayoutParams = (RelativeLayout.LayoutParams) topSpaceView.getLayoutParams();
		topSpaceViewLayoutParams.height = (int) (DisplayUtil.heightpx2px(57f));
		topSpaceView.setLayoutParams(topSpaceViewLayoutParams);

		RelativeLayout.LayoutParams downBgViewLayoutParams = (RelativeLayout.LayoutParams) downBgView.getLayoutParams();
		downBgViewLayoutParams.leftMargin = (int) (DisplayUtil.widthpx2px(30f));
		downBgViewLayoutParams.rightMargin = (int) (DisplayUtil.widthpx2px(30f));
		downBgView.setLayoutParams(downBgViewLayoutParams);

		RelativeLayout.LayoutParams titleImageViewLayoutParams = (RelativeLayout.LayoutParams) titleImageView.getLayoutParams();
		titleImageViewLayoutParams.height = (int) (DisplayUtil.heightpx2px(202f));
		titleImageView.setLayoutParams(titleImageViewLayoutParams);

		RelativeLayout.LayoutParams diamondRootLayoutParams = (RelativeLayout.LayoutParams) diamondRoot.getLayoutParams();
		diamondRootLayoutParams.width = (int) (DisplayUtil.widthpx2px(395f));
		diamondRootLayoutParams.height = (int) (DisplayUtil.heightpx2px(366f));
		diamondRootLayoutParams.topMargin = (int) (DisplayUtil.heightpx2px(132f));
		diamondRoot.setLayoutParams(diamondRootLayoutParams);

		RelativeLayout.LayoutParams tipTextViewLayoutParams = (RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
		tipTextViewLayoutParams.bottomMargin = (int) (DisplayUtil.heightpx2px(20f));
		tipTextViewLayoutParams.topMargin = (int) (DisplayUtil.heightpx2px(10f));
		tipTextView.setLayoutParams(tipTextViewLayoutParams);
		// Text sizes pass through px2sp so the font scales with the same design grid as the views.
		tipTextView.setTextSize(DisplayUtil.px2sp(36f));

		RelativeLayout.LayoutParams receiveRewardTextViewLayoutParams = (RelativeLayout.LayoutParams) receiveRewardTextView.getLayoutParams();
		receiveRewardTextViewLayoutParams.width = (int) DisplayUtil.widthpx2px(562f);
		receiveRewardTextViewLayoutParams.height = (int) DisplayUtil.heightpx2px(79f);
		receiveRewardTextView.setLayoutParams(receiveRewardTextViewLayoutParams);
		receiveRewardTextView.setTextSize(DisplayUtil.px2sp(48f));

		// Content is set last, after all views have been sized.
		setContentView(mView);
	}

	@Override
	public void show() {
		Log.info("show");
		super.show();
	}

	@Override
	public void hide() {
		Log.info("hide");
		super.hide();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}

	public interface OnCallBackListener {
		public void receiveReward(Bundle bundle);
	}
}
