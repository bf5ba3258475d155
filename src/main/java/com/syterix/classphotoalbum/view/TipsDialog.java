/*
 * Builds a full-screen tips dialog holding a text, up to two buttons and a close icon; each of the
 * three controls calls its callback on an optional listener and then dismisses the dialog. All
 * layout work happens in the constructor: closeIconLocation and haveStatusBar choose the window's
 * fullscreen flag and the DisplayUtil design size, every view is then sized in design pixels, the
 * close icon is placed above or to the right of the body, and courseCategory selects one of two
 * drawable sets. hide() also runs dismiss().
 */
package com.syterix.classphotoalbum.view;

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

import com.syterix.classphotoalbum.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog {
	/**
	 * These two values are the only ones the constructor matches, using compareTo. Any other value
	 * leaves the window flags, the DisplayUtil design size and the close icon's layout rules
	 * untouched, and a null value throws at the first compareTo.
	 */
	public final static String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";
	public final static String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
	private static Logger Log = Logger.getLogger(TipsDialog.class);
	private Context mContext = null;
	private boolean haveStatusBar = true;

	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private String tip = null;
	private OnClickListener onClickListener = null;
	/**
	 * Only its nullness is used, to choose the gre drawable set when non-null and the org set when
	 * null; its elements are never read.
	 */
	private String[] courseCategory = null;

	/**
	 * One callback per control; each one runs before the dialog dismisses itself.
	 */
	public interface OnClickListener {
		void closeIconClick();

		void button1Click();

		void button2Click();
	}

	public TipsDialog(Context context, boolean haveStatusBar, String closeIconLocation, String tip, String button1Txt, String button2Txt,
			String[] courseCategory, OnClickListener onClickListener) {
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;

		this.closeIconLocation = closeIconLocation;
		this.haveStatusBar = haveStatusBar;
		this.tip = tip;
		this.courseCategory = courseCategory;
		this.onClickListener = onClickListener;

		Window mWindow = getWindow();
		// Zero decor padding plus MATCH_PARENT width and height make the dialog window cover the
		// whole screen.
		mWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindow.setAttributes(lp);
		// Closing with the back key dismisses the dialog without calling any OnClickListener
		// callback.
		setCancelable(true);

		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every cast of getLayoutParams below depends on each view's parent in this layout being
		// the layout type named in the cast.
		View mContentView = mLayoutInflater.inflate(R.layout.liw_tips_dialogs, null);
		ImageView closeIcon_iv = (ImageView) mContentView.findViewById(R.id.cpa_tipsDlgCloseIcon_iv);
		closeIcon_iv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener may be null; the dialog still dismisses in that case.
				if (TipsDialog.this.onClickListener != null) {
					TipsDialog.this.onClickListener.closeIconClick();
				}
				dismiss();
			}
		});

		LinearLayout dlgBody_ll = (LinearLayout) mContentView.findViewById(R.id.cpa_tipsDlgBody_ll);

		RelativeLayout dlgBodyTitleRoot_rl = (RelativeLayout) mContentView.findViewById(R.id.cpa_tipsDlgBodyTitleRoot_rl);
		ImageView dlgBodyTitleIcon_iv = (ImageView) mContentView.findViewById(R.id.cpa_tipsDlgBodyTitleIcon_iv);
		TextView dlgBodyTitleTXT_tv = (TextView) mContentView.findViewById(R.id.cpa_tipsDlgBodyTitleTXT_tv);

		LinearLayout dlgBodyContentRoot_ll = (LinearLayout) mContentView.findViewById(R.id.cpa_tipsDlgBodyContentRoot_ll);
		LinearLayout dlgBodyContent_ll = (LinearLayout) mContentView.findViewById(R.id.cpa_tipsDlgBodyContent_ll);
		ImageView dlgBodyContent_iv = (ImageView) mContentView.findViewById(R.id.cpa_tipsDlgBodyContent_iv);
		TextView dlgBodyContent_tv = (TextView) mContentView.findViewById(R.id.cpa_tipsDlgBodyContent_tv);
		dlgBodyContent_tv.setText(tip);

		LinearLayout dlgBodyContentBtns_ll = (LinearLayout) mContentView.findViewById(R.id.cpa_tipsDlgBodyContentBtns_ll);
		TextView dlgBodyContentBtn1_tv = (TextView) mContentView.findViewById(R.id.cpa_tipsDlgBodyContentBtn1_tv);
		dlgBodyContentBtn1_tv.setText(button1Txt);
		dlgBodyContentBtn1_tv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TipsDialog.this.onClickListener != null) {
					TipsDialog.this.onClickListener.button1Click();
				}
				dismiss();
			}
		});
		// An empty or null label removes the button with GONE, so it takes no space and cannot be
		// clicked.
		if (TextUtils.isEmpty(button1Txt)) {
			dlgBodyContentBtn1_tv.setVisibility(View.GONE);
		}
		TextView dlgBodyContentBtn2_tv = (TextView) mContentView.findViewById(R.id.cpa_tipsDlgBodyContentBtn2_tv);
		dlgBodyContentBtn2_tv.setText(button2Txt);
		dlgBodyContentBtn2_tv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TipsDialog.this.onClickListener != null) {
					TipsDialog.this.onClickListener.button2Click();
				}
				dismiss();
			}
		});
		if (TextUtils.isEmpty(button2Txt)) {
			dlgBodyContentBtn2_tv.setVisibility(View.GONE);
		}

		// Design sizes per case: top with a status bar uses 720 by 1231 (1280 less 49), top
		// without one uses 720 by 1280; right with a status bar uses 1280 by 671 (720 less 49),
		// right without one uses 1280 by 720, a landscape design.
		if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			if (haveStatusBar) {
				mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 720, 1231);
			} else {
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 720, 1280);
			}
		} else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
			if (haveStatusBar) {
				mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 671);
			} else {
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 720);
			}
		}

		RelativeLayout.LayoutParams mRelativeLayoutParams = null;
		LinearLayout.LayoutParams mLinearLayoutParams = null;

		// Sizes below are in design pixels and add up: title 118 plus content 495 equals the body
		// height 613; inner content 386 plus buttons 109 equals 495; image 347 plus text 348
		// equals the body width 695.
		mRelativeLayoutParams = (RelativeLayout.LayoutParams) dlgBody_ll.getLayoutParams();
		mRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(695f);
		mRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(613f);
		dlgBody_ll.setLayoutParams(mRelativeLayoutParams);

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyTitleRoot_rl.getLayoutParams();
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(118f);
		dlgBodyTitleRoot_rl.setLayoutParams(mLinearLayoutParams);

		mRelativeLayoutParams = (RelativeLayout.LayoutParams) dlgBodyTitleIcon_iv.getLayoutParams();
		mRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(20f);
		mRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(54f);
		mRelativeLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(14f);
		dlgBodyTitleIcon_iv.setLayoutParams(mRelativeLayoutParams);

		// The float from px2sp is passed straight to setTextSize here, with no int cast.
		dlgBodyTitleTXT_tv.setTextSize(DisplayUtil.px2sp(36f));

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContentRoot_ll.getLayoutParams();
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(495f);
		dlgBodyContentRoot_ll.setLayoutParams(mLinearLayoutParams);

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContent_ll.getLayoutParams();
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(386f);
		dlgBodyContent_ll.setLayoutParams(mLinearLayoutParams);

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContent_iv.getLayoutParams();
		mLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(347f);
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(386f);
		dlgBodyContent_iv.setLayoutParams(mLinearLayoutParams);

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContent_tv.getLayoutParams();
		mLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(348f);
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(386f);
		dlgBodyContent_tv.setLayoutParams(mLinearLayoutParams);
		// The 25-pixel right padding keeps the tip text clear of the body's right edge.
		dlgBodyContent_tv.setPadding(0, 0, (int) DisplayUtil.widthpx2px(25f), 0);
		dlgBodyContent_tv.setTextSize(DisplayUtil.px2sp(34f));

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContentBtns_ll.getLayoutParams();
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(109f);
		dlgBodyContentBtns_ll.setLayoutParams(mLinearLayoutParams);
		// Button row width in design pixels: 16 plus 16 padding plus two buttons of 321 with 5
		// margin on each side gives 694, one short of the 695 body.
		dlgBodyContentBtns_ll.setPadding((int) DisplayUtil.widthpx2px(16f), 0, (int) DisplayUtil.widthpx2px(16f), 0);

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContentBtn1_tv.getLayoutParams();
		mLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(321f);
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(79f);
		mLinearLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5f);
		mLinearLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5f);
		dlgBodyContentBtn1_tv.setLayoutParams(mLinearLayoutParams);
		dlgBodyContentBtn1_tv.setTextSize(DisplayUtil.px2sp(28f));

		mLinearLayoutParams = (LinearLayout.LayoutParams) dlgBodyContentBtn2_tv.getLayoutParams();
		mLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(321f);
		mLinearLayoutParams.height = (int) DisplayUtil.heightpx2px(79f);
		mLinearLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5f);
		mLinearLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5f);
		dlgBodyContentBtn2_tv.setLayoutParams(mLinearLayoutParams);
		dlgBodyContentBtn2_tv.setTextSize(DisplayUtil.px2sp(28f));

		// Top places the icon above the body with right edges aligned and a 10-pixel gap below it;
		// right places it beside the body with tops aligned and a 10-pixel gap on its left.
		if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			mRelativeLayoutParams = (RelativeLayout.LayoutParams) closeIcon_iv.getLayoutParams();
			mRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(68f);
			mRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(68f);
			mRelativeLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10f);
			mRelativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.cpa_tipsDlgBody_ll);
			mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cpa_tipsDlgBody_ll);
			closeIcon_iv.setLayoutParams(mRelativeLayoutParams);

		} else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
			mRelativeLayoutParams = (RelativeLayout.LayoutParams) closeIcon_iv.getLayoutParams();
			mRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(68f);
			mRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(68f);
			mRelativeLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(10f);
			mRelativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cpa_tipsDlgBody_ll);
			mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.cpa_tipsDlgBody_ll);
			closeIcon_iv.setLayoutParams(mRelativeLayoutParams);
		}

		// The title, content, buttons and close icon all switch drawable sets together, so a new
		// themed view needs resources in both branches.
		if (courseCategory != null) {
			dlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
			dlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_gre);
			dlgBodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
			dlgBodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_gre);
			dlgBodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_gre);
			dlgBodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_gre);
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
		} else {
			dlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
			dlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_org);
			dlgBodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
			dlgBodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_org);
			dlgBodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_org);
			dlgBodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_org);
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
		}

		// Set last, after all layout params, colours and listeners are in place.
		setContentView(mContentView);
	}

	/**
	 * Returns the tip text exactly as passed to the constructor.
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
	 * Hiding also runs dismiss(), so the dialog is closed and not just made invisible.
	 */
	@Override
	public void hide() {
		Log.info("hide");
		super.hide();
		dismiss();
	}

	/**
	 * The three click handlers close the dialog through this override, so each of those closes is
	 * logged.
	 */
	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}

}
