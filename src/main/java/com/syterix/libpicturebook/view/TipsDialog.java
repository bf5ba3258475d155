/*
 * Builds a full-screen, cancelable tip dialog with a title bar, a picture beside the tip text, up
 * to two buttons and a close icon. All setup happens once in the constructor. The close-icon
 * location and the status-bar flag pick a design size for DisplayUtil. Every view is then sized
 * from fixed design-pixel values through DisplayUtil's static conversions. Whether courseCategory
 * is null picks a green or an orange set of drawables. The three clickable views each call the
 * optional OnClickListener and then dismiss the dialog, while the show, hide and dismiss overrides
 * add logging.
 */
package com.syterix.libpicturebook.view;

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

import com.syterix.libpicturebook.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog {

	/**
	 * Shared logger for the show, hide and dismiss traces.
	 */
	private static Logger Log = Logger.getLogger(TipsDialog.class);
	/**
	 * The constructor compares closeIconLocation with these values by string content. Any other
	 * non-null value leaves the icon where the layout puts it, skips the design-size setup and
	 * leaves FLAG_FULLSCREEN untouched.
	 */
	public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
	public static final String CLOSE_ICON_LOCATION_RIGHT= "close_icon_location_right";

	private Context mContext = null;
	private boolean haveStatusBar = true;
	/**
	 * Only a default, since the constructor always overwrites it with its argument. A null
	 * argument makes the later compareTo throw NullPointerException.
	 */
	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private String tip = null;
	private OnClickListener onClickListener = null;
	/**
	 * Only null versus non-null matters here. Any non-null array, even an empty one, selects the
	 * green drawables, and its elements are never read.
	 */
	private String[] courseCategory = null;

	/**
	 * button1Txt and button2Txt are not stored in fields; each is written straight into its button
	 * view. tip becomes the body text and is also kept for getContent.
	 */
	public TipsDialog(Context context, boolean haveStatusBar, String closeIconLocation, String tip, String button1Txt, String button2Txt, String[] courseCategory,
			OnClickListener onClickListener) {
		super(context, R.style.liwDialogNormalStyle);
		this.mContext = context;
		this.closeIconLocation = closeIconLocation;
		this.haveStatusBar = haveStatusBar;
		this.tip = tip;
		this.courseCategory = courseCategory;
		this.onClickListener = onClickListener;

		Window window = this.getWindow();
		// With no decor padding and MATCH_PARENT in both directions, the dialog window covers the
		// whole screen instead of wrapping its content.
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		this.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, and each cast to RelativeLayout or LinearLayout
		// params below relies on that child's parent type in liw_tips_dialog. If a parent type
		// changes in the layout, the matching cast throws ClassCastException.
		View dlgView = inflater.inflate(R.layout.liw_tips_dialog, null);
		final ImageView closeIcon_iv = (ImageView) dlgView.findViewById(R.id.liw_tipsDlgCloseIcon_iv);
		final LinearLayout body_ll = (LinearLayout) dlgView.findViewById(R.id.liw_tipsDlgBody_ll);
		RelativeLayout bodyTitleRoot_rl = (RelativeLayout) dlgView.findViewById(R.id.liw_tipsDlgBodyTitleRoot_rl);
		final ImageView bodyTitleIcon_iv = (ImageView) dlgView.findViewById(R.id.liw_tipsDlgBodyTitleIcon_iv);
		TextView bodyTitleTxt_tv = (TextView) dlgView.findViewById(R.id.liw_tipsDlgBodyTitleTXT_tv);
		LinearLayout bodyContentRoot_ll = (LinearLayout) dlgView.findViewById(R.id.liw_tipsDlgBodyContentRoot_ll);
		LinearLayout bodyContent_ll = (LinearLayout) dlgView.findViewById(R.id.liw_tipsDlgBodyContent_ll);
		final ImageView bodyContent_iv = (ImageView) dlgView.findViewById(R.id.liw_tipsDlgBodyContent_iv);
		TextView bodyContent_tv = (TextView) dlgView.findViewById(R.id.liw_tipsDlgBodyContent_tv);
		bodyContent_tv.setText(tip);
		LinearLayout bodyContentBtns_ll = (LinearLayout) dlgView.findViewById(R.id.liw_tipsDlgBodyContentBtns_ll);
		final TextView bodyContentBtn1_tv = (TextView) dlgView.findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv);
		bodyContentBtn1_tv.setText(button1Txt);
		final TextView bodyContentBtn2_tv = (TextView) dlgView.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv);
		bodyContentBtn2_tv.setText(button2Txt);

		closeIcon_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the click still dismisses the dialog.
				if (null != onClickListener)
					onClickListener.closeIconClick();
				dismiss();
			}
		});

		bodyContentBtn1_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onClickListener)
					onClickListener.button1Click();
				dismiss();
			}
		});
		// TextUtils.isEmpty is true for both null and "", so either value removes button 1 with
		// GONE rather than showing an empty button.
		if (TextUtils.isEmpty(button1Txt)) {
			bodyContentBtn1_tv.setVisibility(View.GONE);
		}
		bodyContentBtn2_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onClickListener)
					onClickListener.button2Click();
				dismiss();
			}
		});
		// Same rule for button 2, so passing two empty texts leaves a button row with no buttons.
		if (TextUtils.isEmpty(button2Txt)) {
			bodyContentBtn2_tv.setVisibility(View.GONE);
		}

		// Picks the DisplayUtil design size. A top icon uses 720×1231 with the status bar or
		// 720×1280 without it; a right icon uses 1280×671 or 1280×720. The DisplayUtil instance is
		// discarded, so only its construction counts, and it runs before every conversion below.
		if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			if (this.haveStatusBar) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(this.mContext, 720, 1231);
			} else {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(this.mContext, 720, 1280);
			}
		} else {
			if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
				if (this.haveStatusBar) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					new DisplayUtil(this.mContext, 1280, 671);
				} else {
					window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					new DisplayUtil(this.mContext, 1280, 720);
				}
			}
		}

		// All numbers are design pixels. The body's 613 height equals the title's 118 plus the
		// content root's 495. Across, the picture's 347 plus the text's 348 equals the body's 695
		// width.
		RelativeLayout.LayoutParams body_llp = (RelativeLayout.LayoutParams) body_ll.getLayoutParams();
		body_llp.width = (int) DisplayUtil.widthpx2px(695);
		body_llp.height = (int) DisplayUtil.heightpx2px(613);
		body_ll.setLayoutParams(body_llp);

		LinearLayout.LayoutParams bodyTitleRoot_rlp = (LinearLayout.LayoutParams) bodyTitleRoot_rl.getLayoutParams();
		bodyTitleRoot_rlp.height = (int) DisplayUtil.heightpx2px(118);
		bodyTitleRoot_rl.setLayoutParams(bodyTitleRoot_rlp);
		RelativeLayout.LayoutParams bodyTitleIcon_irlp = (RelativeLayout.LayoutParams) bodyTitleIcon_iv.getLayoutParams();
		bodyTitleIcon_irlp.width = (int) DisplayUtil.widthpx2px(20);
		bodyTitleIcon_irlp.height = (int) DisplayUtil.heightpx2px(54);
		bodyTitleIcon_irlp.rightMargin = (int) DisplayUtil.widthpx2px(14);
		bodyTitleIcon_iv.setLayoutParams(bodyTitleIcon_irlp);
		bodyTitleTxt_tv.setTextSize(DisplayUtil.px2sp(36));

		LinearLayout.LayoutParams bodyContentRoot_llp = (LinearLayout.LayoutParams) bodyContentRoot_ll.getLayoutParams();
		// The content root's 495 height is the content row's 386 plus the button row's 109.
		bodyContentRoot_llp.height = (int) DisplayUtil.heightpx2px(495);
		bodyContentRoot_ll.setLayoutParams(bodyContentRoot_llp);
		LinearLayout.LayoutParams bodyContent_llp = (LinearLayout.LayoutParams) bodyContent_ll.getLayoutParams();
		bodyContent_llp.height = (int) DisplayUtil.heightpx2px(386);
		bodyContent_ll.setLayoutParams(bodyContent_llp);
		LinearLayout.LayoutParams bodyContent_ilp = (LinearLayout.LayoutParams) bodyContent_iv.getLayoutParams();
		bodyContent_ilp.width = (int) DisplayUtil.widthpx2px(347);
		bodyContent_ilp.height = (int) DisplayUtil.heightpx2px(386);
		bodyContent_iv.setLayoutParams(bodyContent_ilp);
		LinearLayout.LayoutParams bodyContent_tvlp = (LinearLayout.LayoutParams) bodyContent_tv.getLayoutParams();
		bodyContent_tvlp.width = (int) DisplayUtil.widthpx2px(348);
		bodyContent_tvlp.height = (int) DisplayUtil.heightpx2px(386);
		bodyContent_tv.setLayoutParams(bodyContent_tvlp);
		// The 25 right padding keeps the text off the body's right border inside its 348 width.
		bodyContent_tv.setPadding(0, 0, (int) DisplayUtil.widthpx2px(25), 0);
		bodyContent_tv.setTextSize(DisplayUtil.px2sp(34));

		LinearLayout.LayoutParams bodyContentBtns_llp = (LinearLayout.LayoutParams) bodyContentBtns_ll.getLayoutParams();
		bodyContentBtns_llp.height = (int) DisplayUtil.heightpx2px(109);
		bodyContentBtns_ll.setLayoutParams(bodyContentBtns_llp);
		// Across the row, each button takes 321 plus 5 and 5 of margin, so two buttons use 662.
		// Adding 16 of padding on each side gives 694, one less than the body's 695.
		bodyContentBtns_ll.setPadding((int) DisplayUtil.widthpx2px(16), 0, (int) DisplayUtil.widthpx2px(16), 0);
		LinearLayout.LayoutParams bodyContentBtn1_tvlp = (LinearLayout.LayoutParams) bodyContentBtn1_tv.getLayoutParams();
		bodyContentBtn1_tvlp.width = (int) DisplayUtil.widthpx2px(321);
		bodyContentBtn1_tvlp.height = (int) DisplayUtil.heightpx2px(79);
		bodyContentBtn1_tvlp.leftMargin = (int) DisplayUtil.widthpx2px(5);
		bodyContentBtn1_tvlp.rightMargin = (int) DisplayUtil.widthpx2px(5);
		bodyContentBtn1_tv.setLayoutParams(bodyContentBtn1_tvlp);
		bodyContentBtn1_tv.setTextSize(DisplayUtil.px2sp(28));
		LinearLayout.LayoutParams bodyContentBtn2_tvlp = (LinearLayout.LayoutParams) bodyContentBtn2_tv.getLayoutParams();
		bodyContentBtn2_tvlp.width = (int) DisplayUtil.widthpx2px(321);
		bodyContentBtn2_tvlp.height = (int) DisplayUtil.heightpx2px(79);
		bodyContentBtn2_tvlp.leftMargin = (int) DisplayUtil.widthpx2px(5);
		bodyContentBtn2_tvlp.rightMargin = (int) DisplayUtil.widthpx2px(5);
		bodyContentBtn2_tv.setLayoutParams(bodyContentBtn2_tvlp);
		bodyContentBtn2_tv.setTextSize(DisplayUtil.px2sp(28));

		// For TOP, the 68×68 icon sits above the body, right-aligned with it, with a 10 gap below.
		// For RIGHT, it sits right of the body, aligned with its top, with a 10 gap on the left.
		// These rules refer to liw_tipsDlgBody_ll, so the icon and body must share one
		// RelativeLayout.
		if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
			RelativeLayout.LayoutParams closeIcon_rlp = (RelativeLayout.LayoutParams) closeIcon_iv.getLayoutParams();
			closeIcon_rlp.width = (int) DisplayUtil.widthpx2px(68);
			closeIcon_rlp.height = (int) DisplayUtil.heightpx2px(68);
			closeIcon_rlp.bottomMargin = (int) DisplayUtil.heightpx2px(10);
			closeIcon_rlp.addRule(RelativeLayout.ABOVE, R.id.liw_tipsDlgBody_ll);
			closeIcon_rlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_tipsDlgBody_ll);
			closeIcon_iv.setLayoutParams(closeIcon_rlp);
		} else {
			if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
				RelativeLayout.LayoutParams closeIcon_rlp = (RelativeLayout.LayoutParams) closeIcon_iv.getLayoutParams();
				closeIcon_rlp.width = (int) DisplayUtil.widthpx2px(68);
				closeIcon_rlp.height = (int) DisplayUtil.heightpx2px(68);
				closeIcon_rlp.leftMargin = (int) DisplayUtil.widthpx2px(10);
				closeIcon_rlp.addRule(RelativeLayout.RIGHT_OF, R.id.liw_tipsDlgBody_ll);
				closeIcon_rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_tipsDlgBody_ll);
				closeIcon_iv.setLayoutParams(closeIcon_rlp);
			}
		}

		// Both branches set the same seven views, so changing the theme means editing both
		// drawable sets together.
		if (null != this.courseCategory) {
			bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
			bodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_gre);
			bodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
			bodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_gre);
			bodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_gre);
			bodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_gre);
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
		} else {
			bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
			bodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_org);
			bodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
			bodyContent_iv.setImageResource(R.drawable.liw_tips_dlg_content_left_bg_org);
			bodyContentBtn1_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg1_org);
			bodyContentBtn2_tv.setBackgroundResource(R.drawable.liw_tips_dlg_btn_border_bg2_org);
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
		}

		// The content view is set only after all sizing and theming, so nothing runs against a
		// half-configured layout.
		this.setContentView(dlgView);
	}

	/**
	 * Returns the tip passed to the constructor unchanged, which can be null.
	 */
	public String getContent() {
		return tip;
	}

	@Override
	public void show() {
		// Logs first so the trace appears even if super.show throws.
		Log.info("show");
		super.show();
	}

	@Override
	public void hide() {
		Log.info("hide");
		// A hide is turned into a full dismiss, so the dialog cannot simply be shown again. The
		// log then shows "hide" followed by "dismiss".
		super.hide();
		this.dismiss();
	}

	@Override
	public void dismiss() {
		// Every button and close-icon click ends here, as does hide.
		Log.info("dismiss");
		super.dismiss();
	}

	/**
	 * The dialog calls exactly one of these per click, before it dismisses itself. Implementations
	 * need not dismiss the dialog.
	 */
	public interface OnClickListener {
		public void closeIconClick();

		public void button1Click();

		public void button2Click();
	}
}
