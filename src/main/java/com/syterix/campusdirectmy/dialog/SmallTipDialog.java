/*
 * Small cancelable dialog that shows one tip message and a single button. The button's text color
 * follows the green or orange skin. Pressing the button dismisses the dialog. Each call to
 * dismiss, including the one made by hide, ends by notifying the OnCallBackListener.
 */
package com.syterix.campusdirectmy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

public class SmallTipDialog extends Dialog {
	private static Logger Log = Logger.getLogger(SmallTipDialog.class);
	private OnCallBackListener onCallBackListener = null;
	private TextView tip_tv = null, submit_tv = null;

	/**
	 * The tip text is shown as given, and the listener may be null.
	 */
	public SmallTipDialog(Activity mContext, String tip, boolean isGreenSkin, OnCallBackListener _onCallBackListener) {
		super(mContext, R.style.modm_smallTipDialogStyle);
		Log.info("SmallTipDialog");
		onCallBackListener = _onCallBackListener;

		// 加载视图
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.modm_cdm_small_tip_dialog, null);
		// 设置控件
		// 提示
		tip_tv = (TextView) v.findViewById(R.id.modm_cdm_std_tip_tv);
		ViewUtils.setViewLayoutParams(tip_tv, -1, -1, new float[]{0, 46, 0, 46});
		tip_tv.setTextSize(DisplayUtil.px2sp(36f));
		tip_tv.setText(tip);
		// 按钮
		submit_tv = (TextView) v.findViewById(R.id.modm_cdm_std_submit_tv);
		ViewUtils.setViewLayoutParams(submit_tv, -1, -1, new float[]{0, 18, 0, 18});
		submit_tv.setTextSize(DisplayUtil.px2sp(32f));
		if (isGreenSkin) {
			submit_tv.setTextColor(mContext.getResources().getColor(R.color.app_mp_title_root_bg_color_gen));
		} else {
			submit_tv.setTextColor(mContext.getResources().getColor(R.color.app_mp_title_root_bg_color_org));
		}
		submit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmallTipDialog.this.dismiss();
			}
		});

		setContentView(v);
		// Unlike the parent lock dialog, this one can be closed with the back key.
		setCancelable(true);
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
		// Chaining to dismiss makes hide close the dialog for good and still fire the callback.
		dismiss();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
		// The callback runs after the base dismiss, so the caller can safely open the next dialog
		// from it.
		if (onCallBackListener != null) {
			onCallBackListener.dismiss();
		}
	}

	public interface OnCallBackListener {
		void dismiss();
	}

}
