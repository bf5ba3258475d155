/*
 * Shows a full-screen, cancellable dialog with a single tip text inside a body that is sized from
 * design pixels. The haveStatusBar flag picks both the window's fullscreen flag and the design
 * height that DisplayUtil is set up with, and that design size then drives the body size, padding
 * and text size. A tap on the root layout, a back press or a call to hide all close it through
 * dismiss.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TalkTipsDialog extends Dialog {

	private static Logger Log = Logger.getLogger(TalkTipsDialog.class);

	private Context mContext = null;

	private boolean haveStatusBar = true;
	private String tip = null;

	public TalkTipsDialog(Context context, boolean _haveStatusBar, String _tip) {
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;
		haveStatusBar = _haveStatusBar;
		tip = _tip;
		Window dialogWindow = getWindow();

		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.liw_talk_tips_dialog, null);

		RelativeLayout tipsDlgRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_tipsDlgRoot_rl);
		tipsDlgRoot_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		RelativeLayout talkTipsDlgBody_rl = (RelativeLayout) view.findViewById(R.id.liw_talkTipsDlgBody_rl);
		TextView talkTipsDlgBodyTips_tv = (TextView) view.findViewById(R.id.liw_talkTipsDlgBodyTips_tv);
		talkTipsDlgBodyTips_tv.setText(tip);

		// With a status bar the window keeps it and the design height is 671 instead of 720. This
		// setup must come before the sizing below, which uses DisplayUtil's static conversions.
		if (haveStatusBar) {
			dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			@SuppressWarnings("unused")
			DisplayUtil mDisplayUtil = new DisplayUtil(mContext, 1280, 671);

		} else {
			dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			@SuppressWarnings("unused")
			DisplayUtil mDisplayUtil = new DisplayUtil(mContext, 1280, 720);
		}

		// Example: the body is 393 by 243 design pixels with 20 and 10 pixel padding, each
		// converted for the current screen.
		RelativeLayout.LayoutParams talkTipsDlgBodyRlLayoutParams = (RelativeLayout.LayoutParams) talkTipsDlgBody_rl.getLayoutParams();
		talkTipsDlgBodyRlLayoutParams.width = (int) DisplayUtil.widthpx2px(393);
		talkTipsDlgBodyRlLayoutParams.height = (int) DisplayUtil.heightpx2px(243);
		talkTipsDlgBody_rl.setLayoutParams(talkTipsDlgBodyRlLayoutParams);
		talkTipsDlgBody_rl.setPadding((int) DisplayUtil.widthpx2px(20), (int) DisplayUtil.heightpx2px(10),
				(int) DisplayUtil.widthpx2px(20), (int) DisplayUtil.heightpx2px(10));
		talkTipsDlgBodyTips_tv.setTextSize(DisplayUtil.px2sp(34));
		setContentView(view);
	}

	@Override
	public void show() {
		Log.info("show");
		super.show();
	}

	/**
	 * Calls dismiss after hiding, so hide closes the dialog the same way a tap or back press does.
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
}
