/*
 * Builds a full-screen tip dialog with a text, up to two buttons and a close icon, all set once in
 * the constructor. The close icon's location and the status-bar choice pick the window's
 * fullscreen flag and the reference size given to DisplayUtil; every view size and text size is
 * then converted through DisplayUtil's static helpers. A skin flag selects green or orange
 * drawables. Each click calls the matching OnClickListener method, if one was given, and then
 * dismisses the dialog; hide() also ends in dismiss().
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog {

	private static Logger Log = Logger.getLogger(TipsDialog.class);
	// 上下文
	private Context mContext = null;
	/**
	 * Decides whether the fullscreen flag is cleared or set, and which reference height is used.
	 */
	private boolean haveStatusBar = true;
	public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";//关闭按钮位置：上方
	public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";//关闭按钮位置：右方
	/**
	 * Compared against the two constants; must not be null, since compareTo is called on it. A
	 * value matching neither constant skips both the window setup branch and the close icon
	 * placement.
	 */
	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private OnClickListener onClickListener = null;
	private String tip = null;
	private boolean isGreenSkin = false;

	/**
	 * Nothing can be changed after construction: texts, skin, listener and layout are fixed here.
	 */
	public TipsDialog(Context context, boolean haveStatusBarParm, String closeIconLocationParm, String tipParm, String btn1TIPS, String btn2TIPS, boolean isGreenSkinParm, OnClickListener onClickListenerParm, final boolean cancelable) {
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;

		closeIconLocation = closeIconLocationParm;
		haveStatusBar = haveStatusBarParm;
		tip = tipParm;
		isGreenSkin = isGreenSkinParm;
		onClickListener = onClickListenerParm;
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.getDecorView().setPadding(0, 0, 0, 0);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		// When cancelable, the back key dismisses without calling any listener method.
		setCancelable(cancelable);

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.liw_tips_dialog, null);

		ImageView tipsDlgCloseIcon_iv = (ImageView) mView.findViewById(R.id.liw_tipsDlgCloseIcon_iv);
		// The listener is notified before dismiss, and a null listener is allowed, in which case
		// the click only closes the dialog.
		tipsDlgCloseIcon_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != onClickListener) onClickListener.closeIconClick();
				TipsDialog.this.dismiss();
			}
		});
		LinearLayout tipsDlgBody_ll = (LinearLayout) mView.findViewById(R.id.liw_tipsDlgBody_ll);
		RelativeLayout tipsDlgBodyTitleRoot_rl = (RelativeLayout) mView.findViewById(R.id.liw_tipsDlgBodyTitleRoot_rl);
		ImageView tipsDlgBodyTitleIcon_iv = (ImageView) mView.findViewById(R.id.liw_tipsDlgBodyTitleIcon_iv);
		TextView tipsDlgBodyTitleTXT_tv = (TextView) mView.findViewById(R.id.liw_tipsDlgBodyTitleTXT_tv);
		LinearLayout tipsDlgBodyContentRoot_ll = (LinearLayout) mView.findViewById(R.id.liw_tipsDlgBodyContentRoot_ll);
		LinearLayout tipsDlgBodyContent_ll = (LinearLayout) mView.findViewById(R.id.liw_tipsDlgBodyContent_ll);
		ImageView tipsDlgBodyContent_iv = (ImageView) mView.findViewById(R.id.liw_tipsDlgBodyContent_iv);
		TextView tipsDlgBodyContent_tv = (TextView) mView.findViewById(R.id.liw_tipsDlgBodyContent_tv);
		// The tip is shown as given; getContent returns this same value.
		tipsDlgBodyContent_tv.setText(tip);
		LinearLayout tipsDlgBodyContentBtns_ll = (LinearLayout) mView.findViewById(R.id.liw_tipsDlgBodyContentBtns_ll);
		TextView tipsDlgBodyContentBtn1_tv = (TextView) mView.findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv);
		tipsDlgBodyContentBtn1_tv.setText(btn1TIPS);
		tipsDlgBodyContentBtn1_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != onClickListener) onClickListener.button1Click();
				TipsDialog.this.dismiss();
			}
		});
		// An empty or null label hides the button; with both hidden, only the close icon (and the
		// back key, if cancelable) can close the dialog.
		if (TextUtils.isEmpty(btn1TIPS)) {
			tipsDlgBodyContentBtn1_tv.setVisibility(View.GONE);
		}
		TextView tipsDlgBodyContentBtn2_tv = (TextView) mView.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv);
		tipsDlgBodyContentBtn2_tv.setText(btn2TIPS);
		tipsDlgBodyContentBtn2_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != onClickListener) onClickListener.button2Click();
				TipsDialog.this.dismiss();
			}
		});
		if (TextUtils.isEmpty(btn2TIPS)) {
			tipsDlgBodyContentBtn2_tv.setVisibility(View.GONE);
		}
		// Four cases: top with status bar clears fullscreen and uses 720 and 1231; top without
		// uses fullscreen with 720 and 1280; right with status bar uses 1280 and 671; right
		// without uses fullscreen with 1280 and 720.
		if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			if (haveStatusBar) {
				win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				@SuppressWarnings("unused")
				DisplayUtil displayUtil = new DisplayUtil(mContext, 720, 1231);
			} else {
				win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				@SuppressWarnings("unused")
				DisplayUtil displayUtil = new DisplayUtil(mContext, 720, 1280);
			}
		} else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
			if (haveStatusBar) {
				win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				@SuppressWarnings("unused")
				DisplayUtil displayUtil = new DisplayUtil(mContext, 1280, 671);
			} else {
				win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				@SuppressWarnings("unused")
				DisplayUtil displayUtil = new DisplayUtil(mContext, 1280, 720);
			}
		}
		// All sizes below are in reference pixels, converted by widthpx2px and heightpx2px; e.g.
		// the body is 695 wide and 613 high in reference units, and text sizes go through px2sp.
		RelativeLayout.LayoutParams tipsDlgBody_llLayoutParams = (RelativeLayout.LayoutParams) tipsDlgBody_ll.getLayoutParams();
		tipsDlgBody_llLayoutParams.width = (int) DisplayUtil.widthpx2px(695);
		tipsDlgBody_llLayoutParams.height = (int) DisplayUtil.heightpx2px(613);
		tipsDlgBody_ll.setLayoutParams(tipsDlgBody_llLayoutParams);
		LinearLayout.LayoutParams tipsDlgBodyTitleRoot_rlLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyTitleRoot_rl.getLayoutParams();
		tipsDlgBodyTitleRoot_rlLayoutParams.height = (int) DisplayUtil.heightpx2px(118);
		tipsDlgBodyTitleRoot_rl.setLayoutParams(tipsDlgBodyTitleRoot_rlLayoutParams);
		RelativeLayout.LayoutParams tipsDlgBodyTitleIcon_ivLayoutParams = (RelativeLayout.LayoutParams) tipsDlgBodyTitleIcon_iv.getLayoutParams();
		tipsDlgBodyTitleIcon_ivLayoutParams.width = (int) DisplayUtil.widthpx2px(20);
		tipsDlgBodyTitleIcon_ivLayoutParams.height = (int) DisplayUtil.heightpx2px(54);
		tipsDlgBodyTitleIcon_ivLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(14);
		tipsDlgBodyTitleIcon_iv.setLayoutParams(tipsDlgBodyTitleIcon_ivLayoutParams);
		tipsDlgBodyTitleTXT_tv.setTextSize(DisplayUtil.px2sp(36));
		LinearLayout.LayoutParams tipsDlgBodyContentRoot_llLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContentRoot_ll.getLayoutParams();
		tipsDlgBodyContentRoot_llLayoutParams.height = (int) DisplayUtil.heightpx2px(495);
		tipsDlgBodyContentRoot_ll.setLayoutParams(tipsDlgBodyContentRoot_llLayoutParams);
		LinearLayout.LayoutParams tipsDlgBodyContent_llLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContent_ll.getLayoutParams();
		tipsDlgBodyContent_llLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
		tipsDlgBodyContent_ll.setLayoutParams(tipsDlgBodyContent_llLayoutParams);
		LinearLayout.LayoutParams tipsDlgBodyContent_ivLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContent_iv.getLayoutParams();
		tipsDlgBodyContent_ivLayoutParams.width = (int) DisplayUtil.widthpx2px(347);
		tipsDlgBodyContent_ivLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
		tipsDlgBodyContent_iv.setLayoutParams(tipsDlgBodyContent_ivLayoutParams);
		LinearLayout.LayoutParams tipsDlgBodyContent_tvLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContent_tv.getLayoutParams();
		tipsDlgBodyContent_tvLayoutParams.width = (int) DisplayUtil.widthpx2px(348);
		tipsDlgBodyContent_tvLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
		tipsDlgBodyContent_tv.setLayoutParams(tipsDlgBodyContent_tvLayoutParams);
		// Right padding keeps the text off the body's right edge.
		tipsDlgBodyContent_tv.setPadding(0, 0, (int) DisplayUtil.widthpx2px(25), 0);
		tipsDlgBodyContent_tv.setTextSize(DisplayUtil.px2sp(34));
		LinearLayout.LayoutParams tipsDlgBodyContentBtns_llLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContentBtns_ll.getLayoutParams();
		tipsDlgBodyContentBtns_llLayoutParams.height = (int) DisplayUtil.heightpx2px(109);
		tipsDlgBodyContentBtns_ll.setLayoutParams(tipsDlgBodyContentBtns_llLayoutParams);
		tipsDlgBodyContentBtns_ll.setPadding((int) DisplayUtil.widthpx2px(16), 0, (int) DisplayUtil.widthpx2px(16), 0);
		LinearLayout.LayoutParams tipsDlgBodyContentBtn1_tvLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContentBtn1_tv.getLayoutParams();
		tipsDlgBodyContentBtn1_tvLayoutParams.width = (int) DisplayUtil.widthpx2px(321);
		tipsDlgBodyContentBtn1_tvLayoutParams.height = (int) DisplayUtil.heightpx2px(79);
		tipsDlgBodyContentBtn1_tvLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5);
		tipsDlgBodyContentBtn1_tvLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5);
		tipsDlgBodyContentBtn1_tv.setLayoutParams(tipsDlgBodyContentBtn1_tvLayoutParams);
		tipsDlgBodyContentBtn1_tv.setTextSize(DisplayUtil.px2sp(28));
		LinearLayout.LayoutParams tipsDlgBodyContentBtn2_tvLayoutParams = (LinearLayout.LayoutParams) tipsDlgBodyContentBtn2_tv.getLayoutParams();
		tipsDlgBodyContentBtn2_tvLayoutParams.width = (int) DisplayUtil.widthpx2px(321);
		tipsDlgBodyContentBtn2_tvLayoutParams.height = (int) DisplayUtil.heightpx2px(79);
		tipsDlgBodyContentBtn2_tvLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5);
		tipsDlgBodyContentBtn2_tvLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5);
		tipsDlgBodyContentBtn2_tv.setLayoutParams(tipsDlgBodyContentBtn2_tvLayoutParams);
		tipsDlgBodyContentBtn2_tv.setTextSize(DisplayUtil.px2sp(28));
		// Top placement puts the icon above the body, aligned to its right edge with a 10-unit
		// gap; right placement puts it right of the body, aligned to its top with a 10-unit gap.
		if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			RelativeLayout.LayoutParams tipsDlgCloseIcon_ivLayoutParams = (RelativeLayout.LayoutParams) tipsDlgCloseIcon_iv.getLayoutParams();
			tipsDlgCloseIcon_ivLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
			tipsDlgCloseIcon_ivLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
			tipsDlgCloseIcon_ivLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
			tipsDlgCloseIcon_ivLayoutParams.addRule(RelativeLayout.ABOVE, R.id.liw_tipsDlgBody_ll);
			tipsDlgCloseIcon_ivLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_tipsDlgBody_ll);
			tipsDlgCloseIcon_iv.setLayoutParams(tipsDlgCloseIcon_ivLayoutParams);
		} else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
			RelativeLayout.LayoutParams tipsDlgCloseIcon_ivLayoutParams = (RelativeLayout.LayoutParams) tipsDlgCloseIcon_iv.getLayoutParams();
			tipsDlgCloseIcon_ivLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
			tipsDlgCloseIcon_ivLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
			tipsDlgCloseIcon_ivLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(10);
			tipsDlgCloseIcon_ivLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.liw_tipsDlgBody_ll);
			tipsDlgCloseIcon_ivLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_tipsDlgBody_ll);
			tipsDlgCloseIcon_iv.setLayoutParams(tipsDlgCloseIcon_ivLayoutParams);
		}
		// Skin choice only swaps drawables; sizes and positions are the same for both.
		if (isGreenSkin) {
			tipsDlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
			tipsDlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_gre);
			tipsDlgBodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
			tipsDlgBodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_gre);
			tipsDlgBodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_gre);
			tipsDlgBodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_gre);
			tipsDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
		} else {
			tipsDlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
			tipsDlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_org);
			tipsDlgBodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
			tipsDlgBodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_org);
			tipsDlgBodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_org);
			tipsDlgBodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_org);
			tipsDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
		}
		// Set last, after every view has been sized, placed and skinned.
		setContentView(mView);
	}

	/**
	 * Returns the tip text passed to the constructor, which may be null.
	 */
	public String getContent() {
		return tip;
	}

	@Override
	public void show() {
		Log.info("show");
		super.show();
	}

	/**
	 * hide() also dismisses, so it fully closes the dialog rather than only hiding its window.
	 */
	@Override
	public void hide() {
		Log.info("hide");
		super.hide();
		dismiss();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}

	/**
	 * Each click calls exactly one of these methods, before the dialog is dismissed.
	 */
	public interface OnClickListener {
		/**
		 * 点击关闭按钮
		 */
		void closeIconClick();

		/**
		 * 点击按钮1
		 */
		void button1Click();

		/**
		 * 点击按钮2
		 */
		void button2Click();
	}
}
