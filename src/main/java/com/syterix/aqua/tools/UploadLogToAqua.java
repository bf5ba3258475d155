/*
 * Packs every file in the log folder into one zip and uploads it under a server folder named after
 * the app package, showing a three-step progress dialog. Creating the object starts the process:
 * Upload names the zip and lists the files, showUploadDialog opens the dialog, and uploadLog does
 * the work on a pool thread. The worker writes progress and stepCount into fields and sends
 * message codes to a main-looper Handler, which reads those fields to update the dialog. The
 * cancel button sets a flag that the worker checks between steps.
 */
package com.syterix.aqua.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.ZipUtils;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * App在运行的时候，动态产生日志文件到指定文件夹，本类用于将该文件夹中的日志文件进行zip压缩后，并发布到服务器上。发布的文件名称是时间+模块名称+设备编号组合成的。
 * 
 */
public class UploadLogToAqua {
	private static Logger Log = Logger.getLogger(UploadLogToAqua.class);
	private Activity activity = null;
	public aqua mAqua = null;
	/**
	 * Set by the cancel button on the UI thread and read by the worker, with volatile making the
	 * change visible across threads. It is checked only between steps, not during zipping or the
	 * file transfer.
	 */
	private volatile Boolean cancelUpdate = false;
	/**
	 * Written by the worker before each message and read by mHandler.
	 */
	private long progress;
	/**
	 * Means the file count while zipping, 2 while creating the remote entries, and the zip size in
	 * bytes while uploading.
	 */
	private long stepCount = 0;
	/**
	 * Remote parent folder; the package name with dots replaced by underscores forms a subfolder,
	 * so a.b.c gives ".../logs/a_b_c/".
	 */
	public static String aquaLogUploadFolder = "/default/netdisk/upgradeuser/logs/";
	public static String aquaDomainURI = "/cdmi_domains/default/";
	/**
	 * Account passed to mAqua.login before the upload requests.
	 */
	public static String userName = "upgradeuser";
	public static String userPassword = "CHANGE_ME_PASSWORD";
	/**
	 * Zip built by the worker; it is deleted only when UPLOAD_FINISH is handled.
	 */
	private File ziptmp = null;
	private String mObjectName = null;

	/**
	 * The plain codes only move the bar; the _FINISH codes set the title and range for the next
	 * step, and UPLOAD_FINISH closes the dialog.
	 */
	private static final int UPLOAD = 1;
	private static final int UPLOAD_FINISH = 2;
	private static final int ZIP = 3;
	private static final int ZIP_FINISH = 4;
	private static final int CREAT_FILE = 5;
	private static final int CREAT_FILE_FINISH = 6;

	private ProgressDialog mUploadDialog;
	/**
	 * 发布过程中的主界面任务序列控制器
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD:
			case ZIP:
			case CREAT_FILE:
				// The field is read when the message is handled, so several queued messages may
				// all show the same latest value.
				mUploadDialog.setProgress((int) progress);
				break;
			case UPLOAD_FINISH:
				mUploadDialog.dismiss();
				ziptmp.delete();
				MyToast.show("上传日志成功！", Toast.LENGTH_LONG);
				break;
			case ZIP_FINISH:
				mUploadDialog.setTitle("第二步:正在创建文件");
				mUploadDialog.setProgress((int) progress);
				mUploadDialog.setMax((int) stepCount);
				break;
			case CREAT_FILE_FINISH:
				mUploadDialog.setTitle("第三步：正在上传日志文件");
				mUploadDialog.setProgress((int) progress);
				mUploadDialog.setMax((int) stepCount);
				break;
			}
			return false;
		}
	});

	/**
	 * 压缩文件的列表
	 */
	private List<File> uploadFiles = new ArrayList<File>();

	/**
	 * 构造函数，初始化程序必要的变量
	 * 
	 * @param tag
	 *            每个模块的唯一编号
	 */
	public UploadLogToAqua(Activity activity, String AquaServer, String tag) {
		// Upload runs from the constructor, so the dialog appears as soon as the object is
		// created.
		this.activity = activity;
		if (mAqua == null) {
			try {
				mAqua = new aqua(activity, AquaServer, aquaDomainURI);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				mAqua = null;
			}
		}
		Upload(tag);
	}

	private void showUploadDialog() {
		mUploadDialog = new ProgressDialog(activity);
		mUploadDialog.setTitle("第一步：正在打包日志文件");
		mUploadDialog.setProgress(0);
		mUploadDialog.setIndeterminate(false);
		mUploadDialog.setCancelable(true);
		mUploadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				cancelUpdate = true;
			}
		});
		mUploadDialog.setMax((int) stepCount);
		mUploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUploadDialog.setCanceledOnTouchOutside(false);
		mUploadDialog.show();
		uploadLog();
	}

	/**
	 * Does nothing when there is no log folder.
	 */
	public void Upload(String tag) {
		if (ConfigureLog4J.getLogFolder() != null) {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null result into the text "null", so hashCode always
			// has a string to work on.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The id comes only from the three hashes, so the same three inputs always give the
			// same id.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 设置日期格式
			String dtmp = df.format(new Date(TimeUtil.aquaCurrentTimeMillis()));
			// The name is a 17-digit timestamp, the tag and the device id; for example, tag "main"
			// gives "<timestamp>_main_<uuid>.zip".
			mObjectName = dtmp + "_" + tag + "_" + deviceUuid.toString() + ".zip";
			uploadFiles = new ArrayList<File>();
			// Every entry in the folder is listed, and their count becomes the dialog's first
			// maximum.
			File[] files = ConfigureLog4J.getLogFolder().listFiles();
			for (File file : files) {
				uploadFiles.add(file);
			}
			stepCount = uploadFiles.size();
			showUploadDialog();
		}
	}

	/**
	 * 上传日志
	 */
	private void uploadLog() {
		MyRunnable wTask = new MyRunnable() {

			@Override
			public void run() {
				// Runs on aqua.createAquaObjectHaveAttachmentTaskThreadPool; with an empty file
				// list, nothing is zipped or sent.
				if ((ConfigureLog4J.getLogFolder() != null) && (uploadFiles != null) && (uploadFiles.size() > 0)) {
					ziptmp = new File(StoragePathHelper.getRootFilePath() + "/" + activity.getPackageName(), mObjectName);
					ZipUtils.zipProgress progress = new ZipUtils.zipProgress() {

						@Override
						public void progress(long cur) {
							// Adds one to the reported count before it is shown.
							UploadLogToAqua.this.progress = cur + 1;
							mHandler.sendEmptyMessage(ZIP);
						}
					};
					try {
						ZipUtils.zipFiles(uploadFiles, ziptmp, progress);
						// The list is dropped after zipping, so this runnable cannot zip again
						// until Upload builds a new list.
						uploadFiles.clear();
						uploadFiles = null;
						// Step two has a range of two, and progress 1 is shown while the folder
						// request runs.
						stepCount = 2;
						UploadLogToAqua.this.progress = 0;
						mHandler.sendEmptyMessage(ZIP_FINISH);
						if (!cancelUpdate && ziptmp.exists() && (ziptmp.length() > 0)) {
							if (mAqua.login(userName, userPassword)) {
								xhr.xhrResponse response;
								UploadLogToAqua.this.progress = 1;
								mHandler.sendEmptyMessage(CREAT_FILE);
								// Creates the package folder; either 201 or 204 lets the flow go
								// on.
								response = xhr.requestToServer(mAqua.getRequestParameter("PUT", aquaLogUploadFolder + activity.getPackageName().replace(".", "_") + "/", null, new JSONObject(), "application/cdmi-container", false));// 创建以包名命名的文件夹
								if (!cancelUpdate && (response != null) && ((response.code == 201) || (response.code == 204))) {
									// Creates an empty object first; only 201 lets the flow
									// continue.
									response = xhr.requestToServer(mAqua.getRequestParameter("PUT", aquaLogUploadFolder + activity.getPackageName().replace(".", "_") + "/" + mObjectName, null, new JSONObject(), "application/cdmi-object", false));
									if (!cancelUpdate && (response != null) && (response.code == 201)) {
										// From here on, the bar counts the bytes of the zip.
										stepCount = ziptmp.length();
										UploadLogToAqua.this.progress = 0;
										mHandler.sendEmptyMessage(CREAT_FILE_FINISH);
										// Same URI again, this time sending the zip as the
										// object's content.
										xhr.xhrParameter parameter = mAqua.getRequestParameter("PUT", aquaLogUploadFolder + activity.getPackageName().replace(".", "_") + "/" + mObjectName, null, null, "application/octet-stream", false);
										parameter.putFile = ziptmp;
										parameter.writeTimeout = 30000;
										response = xhr.requestToServer(parameter, new xhr.xhrProgress() {

											@Override
											public void progress(long cur, long max, xhr.xhrParameter par) {
												UploadLogToAqua.this.progress = cur;
												mHandler.sendEmptyMessage(UPLOAD);

											}
										});
										// Only a 204 counts as done and triggers the cleanup on
										// the UI thread.
										if ((response != null) && (response.code == 204)) {
											mHandler.sendEmptyMessage(UPLOAD_FINISH);
										}
									}
								}
							}
						}

					} catch (Exception e) {
						// Any exception during zipping or uploading is only logged, and no message
						// is sent.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		};
		aqua.createAquaObjectHaveAttachmentTaskThreadPool.execute(wTask);
	}
}
