/*
 * Runs the on-screen update flow around an UpdateAPK, and creating an instance starts a version
 * check at once. A found update opens a confirm dialog; confirming opens a progress dialog and
 * starts the download; a successful download closes it and launches the installer. Both Handlers
 * are bound to the main looper, so each dialog change runs on the UI thread while progress values
 * arrive from the download thread. When force_update is set, declining the update or cancelling
 * the download exits the process.
 */
package com.syterix.aqua.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

/**
 * 更新管理程序
 *
 */
public class UpdateManager {
	private static Logger Log = Logger.getLogger(UpdateManager.class);
	private UpdateAPK dataUpdateAPK = null;

	private long progress;
	/**
	 * Shared cancel flag handed to download; the download dialog's button sets it.
	 */
	private xhr.isStop cancelUpdate = new xhr.isStop(false);
	private ProgressDialog mDownloadDialog;

	private Activity mActivity = null;

	/**
	 * Called on the download thread. It posts to the main looper because a ProgressDialog has to
	 * be changed on the UI thread.
	 */
	private xhr.xhrProgress progressCallback = new xhr.xhrProgress() {
		public void progress(final long cur, final long max, final xhr.xhrParameter par) {
			// The posted runnable reads this field when it runs, so the bar shows the latest value
			// rather than the one from this call.
			progress = cur;
			Handler mHandler = new MyRunLastHandler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Uses the same int cast as setMax does for fileLength.
					mDownloadDialog.setProgress((int) progress);
				}
			});
		}
	};

	/**
	 * Receives the download result: what 0 means the file arrived and passed the checks. Any other
	 * value leaves the dialog open with a failure title.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				mDownloadDialog.dismiss();
				dataUpdateAPK.installApk();
			} else {
				// 下载失败
				mDownloadDialog.setTitle("正在下载更新失败");
			}
			return false;
		}

	});

	/**
	 * 检查应用程序版本
	 */
	private Handler checkAppVersionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 0 (a newer version was found) opens the dialog; what 1 shows nothing.
			if (msg.what == 0) {
				showNoticeDialog();
			}
			return false;
		}

	});

	/**
	 * 程序名称
	 */
	private String AppTitle = "";

	/**
	 * 构造函数
	 */
	public UpdateManager(Activity activity, String AquaServer, String AppID, String AppTitle) {
		// The check starts before the constructor returns, and its result arrives later through
		// checkAppVersionHandler.
		mActivity = activity;
		this.AppTitle = AppTitle;
		dataUpdateAPK = new UpdateAPK(activity, AquaServer, AppID, AppTitle);
		checkAppVersion();
	}

	/**
	 * 构造函数
	 */
	public UpdateManager(UpdateAPK updateAPK) {
		// With a null UpdateAPK, no field is set and no check runs.
		if (updateAPK != null) {
			mActivity = updateAPK.mActivity;
			AppTitle = updateAPK.AppTitle;
			dataUpdateAPK = updateAPK;
			checkAppVersion();
		}
	}

	/**
	 * 程序初始化执行此函数进行版本检查
	 */
	private void checkAppVersion() {
		// If the UpdateAPK has already found an update, the network query is skipped and the
		// dialog opens right away.
		if (TextUtils.isEmpty(dataUpdateAPK.mObjectID) == false) {
			showNoticeDialog();
		} else {
			dataUpdateAPK.get(checkAppVersionHandler);
		}
	}

	/**
	 * 弹出提示信息
	 */
	private void showNoticeDialog() {
		try {
			// 构造对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(AppTitle + "应用升级");
			builder.setMessage(AppTitle + "应用有新版本！是否升级？" + dataUpdateAPK.mObjectName);
			// 更新
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 显示下载对话框
					dialog.dismiss();
					showDownloadDialog();
				}
			});
			// 稍后更新
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Under a forced update, declining exits the process.
					if (dataUpdateAPK.force_update)
						System.exit(0);
				}
			});
			// Neither the back key nor a touch outside closes the dialog, so the user has to pick
			// a button.
			builder.setCancelable(false);
			AlertDialog mUploadDialog = builder.create();
			mUploadDialog.setCanceledOnTouchOutside(false);
			mUploadDialog.show();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(mActivity);
		mDownloadDialog.setTitle("正在下载更新");
		mDownloadDialog.setProgress(0);
		mDownloadDialog.setIndeterminate(false);
		mDownloadDialog.setCancelable(true);
		// Cancel sets the shared flag so that xhr can stop the transfer, then exits under a forced
		// update.
		mDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				cancelUpdate.isStop = true;
				if (dataUpdateAPK.force_update)
					System.exit(0);
			}
		});
		// The bar's maximum is the cdmi_size from the query, cast to int.
		mDownloadDialog.setMax((int) dataUpdateAPK.fileLength);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// This overrides the earlier setCancelable(true), so only the button cancels.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		// Started last, after the dialog exists, because the progress callback and downloadHandler
		// both use mDownloadDialog.
		dataUpdateAPK.download(progressCallback, cancelUpdate, downloadHandler);
	}
}
