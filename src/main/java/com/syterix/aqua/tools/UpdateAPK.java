/*
 * Checks a CDMI server for a newer build of this app, downloads it into local storage and opens it
 * with the system installer. The constructor fixes the local version as a five-digit string and
 * chooses the save folder. get runs a query on a pool thread, stores the object id, name, size and
 * force flag of the first match in fields, and reports through a Handler. download then fetches
 * that object by id on a pool thread, and installApk opens the file. Both first check that the
 * file lies inside the save folder and has this app's package name and signatures, so get must
 * succeed before download, and download before installApk.
 */
package com.syterix.aqua.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于完成Android app的更新
 *
 */
public class UpdateAPK {
	private static Logger Log = Logger.getLogger(UpdateAPK.class);
	/**
	 * 更新程序需要访问Android Activity找到本地资源
	 */
	protected Activity mActivity = null;
	/**
	 * 本地app的版本号（5位表示）
	 */
	private String versionCode = "00000";
	/**
	 * 下载安装文件存放路径
	 */
	private String mSavePath = null;
	/**
	 * Server client used for the query and the download; it stays null if its construction throws
	 * in the constructor.
	 */
	private aqua mAqua = null;

	/**
	 * app的名称
	 */
	protected String AppName = null;
	/**
	 * 程序名称
	 */
	protected String AppTitle = "";
	/**
	 * 服务器上存放更新文件的映射id
	 */
	protected String mObjectID = null;
	/**
	 * 服务器上存放更新文件的名称
	 */
	protected String mObjectName = null;
	/**
	 * 文件大小
	 */
	protected long fileLength = 0;
	/**
	 * 是否强制更新
	 */
	public boolean force_update = false;

	/**
	 * 构造函数,初始化必要变量
	 *
	 * @param activity Android Activity
	 * @param AquaServer 服务器访问地址
	 * @param AppName app名称
	 * @param AppTitle 程序名称
	 */
	public UpdateAPK(Activity activity, String AquaServer, String AppName, String AppTitle) {
		mActivity = activity;
		String domain = "/cdmi_domains/default/";
		try {
			// On failure the error is logged and construction goes on with mAqua null.
			mAqua = new aqua(activity, AquaServer, domain);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mAqua = null;
		}
		this.AppName = AppName;
		this.AppTitle = AppTitle;
		// Computed once here, so getInThread always compares against the version of the running
		// install.
		versionCode = getVersionCode(mActivity);
		// Without an SD card mSavePath stays null.
		if (StoragePathHelper.hasSDCard()) {
			//确定存放安装文件的路径，在SD卡的根目录的package name文件夹下面的installApk文件夹。
			File file = new File(StoragePathHelper.getRootFilePath() + File.separator + mActivity.getApplication().getPackageName() + File.separator + "installApk" + File.separator);
			// mkdirs also creates any missing parent folders.
			if (!file.exists()) {
				file.mkdirs();
			}
			mSavePath = file.getAbsolutePath();
		}
	}

	/**
	 * 从程序的未位表示的version进行提取本地的version，最后将本地的version转换成5位版本表示方式。
	 */
	private String getVersionCode(Activity activity) {
		// Stays 0 if the package lookup fails, which gives "00000".
		int version = 0;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getApplication().getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

		// Pads with zeros on the left to at least five digits: 123 becomes "00123", while 123456
		// keeps all six digits.
		String myversion = Integer.toString(version, 10);
		while (myversion.length() < 5) {
			myversion = "0" + myversion;
		}
		return myversion;
	}

	/**
	 * 从服务器上面拿到的版本信息，是否比现在的版本新，如果新就获取成功。
	 *
	 * @return true 更新，false不更新
	 */
	private boolean getInThread() {
		// This is a blocking network call, run from get's pool thread. It returns true only when
		// the first result has both objectID and objectName, after storing them in fields.
		boolean iRet = false;

		aquaQuery mAquaQuery = new aquaQuery("application/cdmi-object");
		// Matches only objects directly under the upgrade folder named after AppName; for example,
		// AppName "demo" gives ".../upgradeuser/demo/".
		String parentURI = "/default/netdisk/upgradeuser/" + AppName + "/";
		mAquaQuery.setRootCondition(0, "parentURI", "==", parentURI);
		// A server-side filter keeps only entries whose metadata version is greater than the
		// padded local code, such as "00042".
		mAquaQuery.setMetadataCondition(0, "version", ">", versionCode + "");
		mAquaQuery.setMetadataNeedAllFields(new String[]{"objectName", "objectID", "version", "cdmi_size", "force_update"});
		// The sort parameter sets the order of the matches on the server; the code below takes
		// element 0 as the chosen update.
		xhr.xhrParameter para = mAqua.getRequestParameter("PUT", "/cdmi_query", "sort=metadata.version-", mAquaQuery.toCdmiQueryJSONObject(), mAquaQuery.getContentType(), false);
		para.readTimeout = 60000;
		xhr.xhrResponse xhrResponse = xhr.requestToServer(para);
		// A null response, any status other than 200 or an empty body leaves the fields untouched
		// and returns false.
		if ((xhrResponse != null) && (xhrResponse.code == 200) && !TextUtils.isEmpty(xhrResponse.result)) {
			try {
				JSONObject jsonRet = new JSONObject(xhrResponse.result);
				if (jsonRet.has("count") && (jsonRet.getInt("count") > 0)) {
					if (jsonRet.has("objects") && (jsonRet.getJSONArray("objects") != null)) {
						JSONArray jsonObjects = jsonRet.getJSONArray("objects");
						if (jsonObjects.length() > 0) {
							// Only the first object is read; any others in the array are ignored.
							JSONObject wObject = jsonObjects.getJSONObject(0);
							if ((wObject != null) && wObject.has("objectID") && wObject.has("objectName")) {
								mObjectID = wObject.getString("objectID");
								mObjectName = wObject.getString("objectName");
								if (wObject.has("metadata") && (wObject.get("metadata") != null)) {
									JSONObject metadata = wObject.getJSONObject("metadata");
									if ((metadata != null) && metadata.has("cdmi_size")) {
										// This size later becomes the maximum of the download
										// progress bar in UpdateManager.
										fileLength = metadata.getLong("cdmi_size");
									}
									// force_update changes only when the key is present; otherwise
									// it keeps its previous value. The comparison is character by
									// character, so "00050" against the local "00042" is positive
									// and forces the update, and an empty value clears the flag.
									// This follows numeric order when both strings have the same
									// number of digits.
									if ((metadata != null) && metadata.has("force_update")) {
										if ((TextUtils.isEmpty(metadata.getString("force_update")) == false) && (metadata.getString("force_update").compareToIgnoreCase(versionCode) > 0))
											force_update = true;
										else
											force_update = false;
									}
								}
								// Success does not depend on metadata; without it, fileLength and
								// force_update keep their earlier values.
								iRet = true;
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return iRet;
	}

	/**
	 * 检查安装文件版本
	 *
	 * @param mHandler what：0 表示安装文件的版本高于当前app版本，1表示安装文件版本等于或低于当前app
	 */
	public void get(Handler mHandler) {
		// The query blocks, so it runs on aqua.fixedThreadPool. Its result reaches the caller only
		// through the Handler, which the task refers to as wHandler.
		MyRunnable wTask = new MyRunnable(mHandler) {
			public void run() {
				if (getInThread())
					wHandler.sendEmptyMessage(0);
				else
					wHandler.sendEmptyMessage(1);
			}
		};
		aqua.fixedThreadPool.execute(wTask);
	}

	/**
	 * 下载安装文件
	 *
	 * @param progress 文件传输进度
	 * @param isStop 是否取消传输
	 * @param mHandler what 0 表示下载完成每1表示下载发生错误。
	 */
	public boolean download(xhr.xhrProgress progress, xhr.isStop isStop, Handler mHandler) {
		// Returns true when the task has been queued, not when the download has succeeded; the
		// outcome arrives later on mHandler. If no mObjectID was found by a prior get, nothing is
		// queued and the result is false.
		boolean iRet = false;
		if (TextUtils.isEmpty(mObjectID) == false) {
			// Both callbacks are packed into one JSONObject because MyRunnable carries a single
			// object, which run reads back as obj.
			JSONObject wJSONParameter = new JSONObject();
			try {
				wJSONParameter.put("progress", progress);
				wJSONParameter.put("cancelUpdate", isStop);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			MyRunnable wTask = new MyRunnable(wJSONParameter, mHandler) {
				public void run() {
					JSONObject wParameter = (JSONObject) obj;
					try {
						xhr.xhrProgress progress = (xhr.xhrProgress) wParameter.get("progress");
						xhr.isStop isStop = (xhr.isStop) wParameter.get("cancelUpdate");
						if (download(progress, isStop))
							wHandler.sendEmptyMessage(0);
						else
							wHandler.sendEmptyMessage(1);
					} catch (JSONException e) {
						// If reading the callbacks fails, the error is only logged and no message
						// reaches the handler.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			};
			aqua.fixedThreadPool.execute(wTask);
			iRet = true;
		}
		return iRet;
	}

	/**
	 * 下载安装文件
	 *
	 * @param progress 文件传输进度
	 * @param isStop 是否取消传输
	 */
	private boolean download(xhr.xhrProgress progress, xhr.isStop isStop) {
		// Blocking. It needs mObjectID and mObjectName from getInThread, and getApkFile must
		// accept the name before any request is made.
		boolean iRet = false;
		if (TextUtils.isEmpty(mObjectID) == false && getApkFile() != null) {
			xhr.xhrParameter para = mAqua.getRequestParameter("GET", "/cdmi_objectid/" + mObjectID, null, null, "", false);
			// The response is written to savePath and saveFileName, the same place that getApkFile
			// resolves later.
			para.saveType = 2;
			para.savePath = mSavePath;
			para.readTimeout = 60000;
			para.saveFileName = mObjectName;
			// The progress and isStop objects go to xhr, so a caller's progress bar and cancel
			// flag act on this transfer.
			xhr.xhrResponse response = xhr.requestToServer(para, progress, isStop);
			if (response != null) {
				// Any 2xx code, or a code of 0, counts as a finished transfer. The result is true
				// only if the file also exists and passes the signature check.
				if (((response.code >= 200) && (response.code < 300)) || (response.code == 0)) {
					File apkFile = getApkFile();
					if (apkFile != null && apkFile.exists() && isSignedLikeThisApp(apkFile)) {
						iRet = true;
					}
				}
			}
		}
		return iRet;
	}

	/**
	 * 取得安装文件，文件须位于存放路径之内
	 */
	private File getApkFile() {
		// Null while no object name is known.
		if (TextUtils.isEmpty(mObjectName)) {
			return null;
		}
		File apkFile = new File(mSavePath, mObjectName);
		try {
			// Both paths are made canonical, which resolves ".." and links. The base gets a
			// trailing separator so that a sibling folder such as installApk2 cannot match by
			// prefix. For example, base "/s/pkg/installApk/" with name "../x.apk" resolves to
			// "/s/pkg/x.apk", which is rejected.
			String base = new File(mSavePath == null ? "" : mSavePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (!apkFile.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return null;
		}
		return apkFile;
	}

	/**
	 * 检查安装文件的包名和签名是否与本程序一致
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		try {
			// Reads the package name and signatures from both the downloaded archive and the
			// installed app; any missing piece or any exception gives false.
			PackageManager manager = mActivity.getPackageManager();
			String packageName = mActivity.getApplication().getPackageName();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || installedInfo == null || !packageName.equals(archiveInfo.packageName)) {
				return false;
			}
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installedInfo.signatures;
			if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0 || installedSigs.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates, but both sides must hold exactly the
			// same signatures: one shared key on each side passes, and an extra key on either side
			// fails.
			return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return false;
		}
	}

	/**
	 * 安装程序
	 */
	public void installApk() {
		// Repeats the same location and signature checks as download before opening the installer.
		File apkFile = getApkFile();
		if (apkFile == null || !apkFile.exists() || !isSignedLikeThisApp(apkFile)) {
			MyToast.show("下载安装文件不存在！", Toast.LENGTH_LONG);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(i);
		// Ends this app's process right after starting the installer.
		System.exit(0);
	}
}
