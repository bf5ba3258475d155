/*
 * Confirmation dialog that uploads the app log under a caller-supplied name. The constructor sets
 * a full-window cancelable layout, and init wires cancel to dismiss and OK to start an
 * UploadLogToAqua toward the configured address before dismissing. show refuses to open without a
 * name or activity, and hide also dismisses.
 */
package com.syterix.campusstraightcn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.tools.UploadLogToAqua;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibprintlog.Logger;

public class UploadLogToAquaDialog extends Dialog {
	private static Logger Log = Logger.getLogger(UploadLogToAquaDialog.class);
	private Activity activity = null;
	private String uploadName = null;

	public UploadLogToAquaDialog(Activity activity, String uploadName) {
		super(activity, R.style.appDialogNormalStyle);
		Log.info("UploadLogToAquaDialog");
		this.activity = activity;
		this.uploadName = uploadName;
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		// Unlike the reward dialog, back and outside taps can close this one.
		setCancelable(true);
		init();
	}

	private void init() {
		Log.info("init");
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = li.inflate(R.layout.app_upload_log_dlg, null);
		TextView logCancle = (TextView) mView.findViewById(R.id.app_tv_set_logcancle);
		logCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView logOk = (TextView) mView.findViewById(R.id.app_tv_set_logok);
		logOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload object is created and not kept; the dialog is dismissed straight
				// after it is created.
				new UploadLogToAqua(activity, SettingDefaultValue.LogUploadAquaIPAddress, uploadName);
				dismiss();
			}
		});
		setContentView(mView);
	}

	@Override
	public void show() {
		Log.info("show");
		// An empty or null upload name, or a null activity, shows a short toast instead of the
		// dialog.
		if (!TextUtils.isEmpty(uploadName) && activity != null) super.show();
		else MyToast.show("上传log标识不能为空", Toast.LENGTH_SHORT);
	}

	@Override
	public void hide() {
		Log.info("hide");
		super.hide();
		// Follows hide with dismiss, so a hidden dialog is fully closed rather than kept for a
		// later show.
		dismiss();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}
}
