/*
 * Offers a dialog to open a file URL as a picture, video or audio in an external viewer, or to
 * download it first and open the local copy with a type looked up from its name. The constructor
 * shows the choice dialog at once when it has a context and a non-empty URL. The text choice swaps
 * that dialog for a progress dialog and starts a worker thread. The worker reports progress and
 * completion to downloadHandler on the main looper, which updates the dialog or launches the
 * viewer. The caller's handler gets DOWNLOAD when the user cancels and an empty message 0 once a
 * finished download has been opened.
 */
package com.syterix.openattachmentdownload;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.file.MediaFile;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.File;

public class OpenAttachmentDownload {
	private static Logger Log = Logger.getLogger(OpenAttachmentDownload.class);
	private Context context = null;
	/**
	 * Message codes: DOWNLOAD goes to downloadHandler on each progress report and to the caller's
	 * handler on cancel; DOWNLOAD_FINISH carries the saved File in obj.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Values currentFocus can hold; the key listeners match them with compareTo == 0, that is,
	 * equal contents.
	 */
	private static final String FOCUS_OAD_SOMD_PICMODE_TV = "focus_oad_somd_picMode_tv";
	private static final String FOCUS_OAD_SOMD_VIDEOMODE_TV = "focus_oad_somd_videoMode_tv";
	private static final String FOCUS_OAD_SOMD_AUDIOMODE_TV = "focus_oad_somd_audioMode_tv";
	private static final String FOCUS_OAD_SOMD_TXTMODE_TV = "focus_oad_somd_txtMode_tv";
	private static final String FOCUS_DOWNLOAD_DIALOG_CANCEL_BUTTON = "focus_download_dialog_cancel_button";
	/**
	 * Choice that D-pad and Enter keys act on; starts at the picture choice, set to the
	 * cancel-button value while the download dialog is up, and reset to the picture choice by
	 * destroy().
	 */
	private String currentFocus = FOCUS_OAD_SOMD_PICMODE_TV;
	private Style style = Style.VERTICAL;
	/**
	 * Wraps the caller's Handler; it receives DOWNLOAD on cancel and 0 after a finished download
	 * is opened.
	 */
	private WeakHandler wHandler = null;

	private String fileUrl = null;
	private Dialog selectOpenModeDialog = null;
	private TextView oad_somd_picMode_tv = null;
	private TextView oad_somd_videoMode_tv = null;
	private TextView oad_somd_audioMode_tv = null;
	private TextView oad_somd_txtMode_tv = null;

	private ProgressDialog mDownloadDialog = null;
	/**
	 * Shared stop flag: the worker passes it to xhr.requestToServer, and the cancel button and
	 * Back set it to true; this class never sets it back to false.
	 */
	private xhr.isStop cancelDownload = new xhr.isStop(false);
	private downloadApkThread downloadThread = null;
	/**
	 * Written by the worker thread in the progress callback and read on the main thread by
	 * downloadHandler; contentLength stays 0 until the first report.
	 */
	private long progress;
	private long contentLength;

	public static enum Style {
		HORIZONTAL, VERTICAL
	}
	
	/**
	 * With a null context or an empty URL nothing is shown and the object stays idle; otherwise
	 * the dialog is already on screen when the constructor returns.
	 */
	public OpenAttachmentDownload(Context _context, Style _style, String _fileUrl, boolean _isTV, Handler handler) {
		context = _context;
		style = _style;
		fileUrl = _fileUrl;
		isTV = _isTV;
		wHandler = new WeakHandler(handler);
		if (context != null && !TextUtils.isEmpty(fileUrl)) {
			showSelectOpenModeDialog();

		}
	}

	/**
	 * When false, key moves still update currentFocus but no highlight is drawn.
	 */
	private boolean isTV = false;
	/**
	 * Builds the dialog only when the field is null (first call, or after a dismiss cleared it),
	 * then shows it with the picture choice highlighted; the key listener is attached again on
	 * every call.
	 */
	private void showSelectOpenModeDialog() {
		Log.info("showSelectOpenModeDialog");
		if (selectOpenModeDialog == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View selectOpenModeDialogView = inflater.inflate(R.layout.oad_select_open_mode_dialog, null);
			selectOpenModeDialog = new Dialog(context, R.style.oadDialogTheme);
			// Touch outside does not close the dialog; Back is consumed by the key listener below,
			// which calls destroy().
			selectOpenModeDialog.setCanceledOnTouchOutside(false);
			selectOpenModeDialog.setCancelable(true);
			selectOpenModeDialog.setContentView(selectOpenModeDialogView);
			TextView titleTv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_title_tv);
			titleTv.setTextSize(DisplayUtil.px2sp(24f));
			TextView tip1Tv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_tip1_tv);
			tip1Tv.setTextSize(DisplayUtil.px2sp(18f));
			LinearLayout selectModeRoot = (LinearLayout) selectOpenModeDialogView.findViewById(R.id.oad_somd_selectModeRoot_ll);
			// The four choices share one LinearLayout whose orientation follows style; up and down
			// keys only act in VERTICAL.
			if (style == Style.HORIZONTAL) {
				selectModeRoot.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				selectModeRoot.setOrientation(LinearLayout.VERTICAL);
			}

			oad_somd_picMode_tv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_picMode_tv);
			ViewGroup.LayoutParams lp = oad_somd_picMode_tv.getLayoutParams();
			// Each choice gets the same width of 184 design pixels and 18px text, both scaled by
			// DisplayUtil.
			lp.width = (int) DisplayUtil.widthpx2px(184f);
			oad_somd_picMode_tv.setLayoutParams(lp);
			oad_somd_picMode_tv.setTextSize(DisplayUtil.px2sp(18f));
			oad_somd_picMode_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// destroy() runs first so no dialog stays behind; the remote URL is passed to
					// the viewer as it is, with a fixed image/jpeg type and no download.
					destroy();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.parse(fileUrl);
					intent.setDataAndType(uri, "image/jpeg");
					context.startActivity(intent);
				}
			});

			oad_somd_videoMode_tv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_videoMode_tv);
			lp = oad_somd_videoMode_tv.getLayoutParams();
			lp.width = (int) DisplayUtil.widthpx2px(184f);
			oad_somd_videoMode_tv.setLayoutParams(lp);
			oad_somd_videoMode_tv.setTextSize(DisplayUtil.px2sp(18f));
			oad_somd_videoMode_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					destroy();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.parse(fileUrl);
					// Same as the picture choice, but typed video/mp4.
					intent.setDataAndType(uri, "video/mp4");
					context.startActivity(intent);
				}
			});

			oad_somd_audioMode_tv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_audioMode_tv);
			lp = oad_somd_audioMode_tv.getLayoutParams();
			lp.width = (int) DisplayUtil.widthpx2px(184f);
			oad_somd_audioMode_tv.setLayoutParams(lp);
			oad_somd_audioMode_tv.setTextSize(DisplayUtil.px2sp(18f));
			oad_somd_audioMode_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					destroy();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.parse(fileUrl);
					// Same as the picture choice, but typed audio/mpeg.
					intent.setDataAndType(uri, "audio/mpeg");
					context.startActivity(intent);
				}
			});

			oad_somd_txtMode_tv = (TextView) selectOpenModeDialogView.findViewById(R.id.oad_somd_txtMode_tv);
			lp = oad_somd_txtMode_tv.getLayoutParams();
			lp.width = (int) DisplayUtil.widthpx2px(184f);
			oad_somd_txtMode_tv.setLayoutParams(lp);
			oad_somd_txtMode_tv.setTextSize(DisplayUtil.px2sp(18f));
			LinearLayout.LayoutParams txtMode_tv_lp = (LinearLayout.LayoutParams) oad_somd_txtMode_tv.getLayoutParams();
			// In a horizontal row the text choice gets a 10px left gap; in a column it sits flush.
			if (style == Style.HORIZONTAL) {
				txtMode_tv_lp.leftMargin = 10;
			} else {
				txtMode_tv_lp.leftMargin = 0;
			}
			oad_somd_txtMode_tv.setLayoutParams(txtMode_tv_lp);
			oad_somd_txtMode_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss fires the listener below, which clears selectOpenModeDialog,
					// before the download dialog opens.
					selectOpenModeDialog.dismiss();
					showDownloadDialog();
				}
			});

			selectOpenModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field lets a later call build a fresh dialog and keeps
					// destroy() from dismissing one that is already gone.
					selectOpenModeDialog = null;
				}
			});
		}
		// A freshly built dialog is not showing, so it is shown here with the picture choice
		// highlighted to match the starting currentFocus.
		if (selectOpenModeDialog != null && !selectOpenModeDialog.isShowing()) {
			setSelectOpenModeDlgBtnFocus(oad_somd_picMode_tv, true);
			selectOpenModeDialog.show();
		}
		
		if(selectOpenModeDialog!=null)
		{
			selectOpenModeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					boolean ret = false;
					// Only key-down events act; key-up returns false. Handled keys return true
					// even when focus does not move, so the dialog's default handling is skipped
					// for them.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						Log.info("selectOpenModeDialog ACTION_DOWN keyCode=" + keyCode);
						ret = true;
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							destroy();
							break;
						// Up and down only act in VERTICAL style: audio moves up to video and text
						// up to picture, and down reverses these; other focus values stay put.
						case KeyEvent.KEYCODE_DPAD_UP:
							if (!TextUtils.isEmpty(currentFocus) && selectOpenModeDialog.isShowing() && style == Style.VERTICAL) {
								if (currentFocus.compareTo(FOCUS_OAD_SOMD_AUDIOMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_VIDEOMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_audioMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_TXTMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_PICMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_picMode_tv, true);
								}
							}
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							if (!TextUtils.isEmpty(currentFocus) && selectOpenModeDialog.isShowing() && style == Style.VERTICAL) {
								if (currentFocus.compareTo(FOCUS_OAD_SOMD_VIDEOMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_AUDIOMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_audioMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_PICMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_TXTMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_picMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, true);
								}
							}
							break;
						// Left and right work in both styles along one chain: right goes picture,
						// video, text, audio and left goes back; neither end wraps.
						case KeyEvent.KEYCODE_DPAD_LEFT:
							if (!TextUtils.isEmpty(currentFocus)) {
								if (currentFocus.compareTo(FOCUS_OAD_SOMD_AUDIOMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_TXTMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_audioMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_TXTMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_VIDEOMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_VIDEOMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_PICMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_picMode_tv, true);
								}
							}
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							if (!TextUtils.isEmpty(currentFocus)) {
								if (currentFocus.compareTo(FOCUS_OAD_SOMD_PICMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_VIDEOMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_picMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_VIDEOMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_TXTMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_videoMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, true);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_TXTMODE_TV) == 0) {
									currentFocus = FOCUS_OAD_SOMD_AUDIOMODE_TV;
									setSelectOpenModeDlgBtnFocus(oad_somd_txtMode_tv, false);
									setSelectOpenModeDlgBtnFocus(oad_somd_audioMode_tv, true);
								}
							}
							break;
						// Center and Enter perform the focused choice exactly as a tap does; with
						// the cancel-button value nothing matches.
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if (!TextUtils.isEmpty(currentFocus)) {
								if (currentFocus.compareTo(FOCUS_OAD_SOMD_PICMODE_TV) == 0) {
									destroy();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Uri uri = Uri.parse(fileUrl);
									intent.setDataAndType(uri, "image/jpeg");
									context.startActivity(intent);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_VIDEOMODE_TV) == 0) {
									destroy();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Uri uri = Uri.parse(fileUrl);
									intent.setDataAndType(uri, "video/mp4");
									context.startActivity(intent);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_AUDIOMODE_TV) == 0) {
									destroy();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Uri uri = Uri.parse(fileUrl);
									intent.setDataAndType(uri, "audio/mpeg");
									context.startActivity(intent);
								} else if (currentFocus.compareTo(FOCUS_OAD_SOMD_TXTMODE_TV) == 0) {
									selectOpenModeDialog.dismiss();
									showDownloadDialog();
								}
							}
							break;

						default:
							// Unhandled keys return false so the dialog's default handling runs.
							ret = false;
						}
					}
					Log.info("selectOpenModeDialog onKey ret=" + ret);
					return ret;
				}
			});
		}
	}
	
	/**
	 * Only on TV does this swap the background between the focused and normal drawables; otherwise
	 * it only logs.
	 */
	private void setSelectOpenModeDlgBtnFocus(TextView _view, boolean _isFocus){
		Log.info("setSelectOpenModeDlgBtnFocus _isFocus");
		if(isTV){
			if (_isFocus)
			{
				_view.setBackgroundResource(R.drawable.oad_somd_border_bg_f);
			}
			else
			{
				_view.setBackgroundResource(R.drawable.oad_somd_border_bg_n);
			}
		}
	}
	
	/**
	 * Replaces the choice dialog with a horizontal progress dialog and starts the download thread
	 * right away, so each call begins a new download.
	 */
	private void showDownloadDialog() {
		Log.info("showDownloadDialog");
		currentFocus = FOCUS_DOWNLOAD_DIALOG_CANCEL_BUTTON;
		mDownloadDialog = new ProgressDialog(context);
		mDownloadDialog.setTitle("正在下载");
		mDownloadDialog.setProgress(0);
		mDownloadDialog.setIndeterminate(false);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			// Stops the transfer through the shared flag and sends DOWNLOAD to the caller; the
			// dialog is cancelled but mDownloadDialog keeps its reference.
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
				cancelDownload.isStop = true;
				wHandler.sendEmptyMessage(DOWNLOAD);
			}

		};
		// The cancel action uses the positive button slot with the platform's cancel label.
		mDownloadDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(android.R.string.cancel), listener);
		// contentLength is still 0 before the first progress report; downloadHandler sets the real
		// max as reports arrive.
		mDownloadDialog.setMax((int) contentLength);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so Back reaches the key listener below instead of closing the dialog on
		// its own.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();

		if (mDownloadDialog != null) {
			mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					boolean ret = false;
					// Only Back is consumed; every other key returns false and keeps default
					// handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						Log.info("mDownloadDialog ACTION_DOWN keyCode=" + keyCode);
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							ret = true;
							// Back cancels the download and tells the caller, as the cancel button does
							cancelDownload.isStop = true;
							wHandler.sendEmptyMessage(DOWNLOAD);
							destroy();
							break;
						default:

						}
					}
					Log.info("mDownloadDialog onKey ret=" + ret);
					return ret;
				}
			});
		}
		downloadApk();
	}

	/**
	 * Starts a new worker on each call without checking for one already running.
	 */
	private void downloadApk() {
		Log.info("downloadApk");
		downloadThread = new downloadApkThread();
		downloadThread.start();
	}

	/**
	 * Runs on the main looper so the worker thread can reach the dialogs and start activities;
	 * returning false also lets the Handler's own handleMessage run, which does nothing here.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("downloadHandler msg.what" + msg.what);
			switch (msg.what) {
			case DOWNLOAD:
				// the dialog is gone once destroy() ran while the download goes on
				if (mDownloadDialog != null) {
					// Example: progress 512 with contentLength 2048 fills a quarter of the bar.
					mDownloadDialog.setMax((int) contentLength);
					mDownloadDialog.setProgress((int) progress);
				}
				break;
			case DOWNLOAD_FINISH:
				// a download cancelled after its last byte opens no viewer and reports no success
				if (cancelDownload.isStop) {
					break;
				}
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss(); // 结束掉进度条对话框
				}
				// The MIME type comes from the local file's name, so a file saved as 123_c.pdf
				// opens with whatever type MediaFile maps to .pdf.
				Uri uri = Uri.fromFile((File) msg.obj);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String url = uri.toString();
				String mineType = MediaFile.getUrlFileMineType(url);
				Log.info("url=" + url + "; mineType=" + mineType);
				intent.setDataAndType(uri, mineType);
				context.startActivity(intent);
				// Empty message 0 tells the caller the file was handed to a viewer.
				wHandler.sendEmptyMessage(0);
				break;

			default:
				break;
			}

			return false;
		}
	});
	
	/**
	 * Downloads fileUrl into a per-package folder on external storage, keeps only the new file
	 * there, and reports through downloadHandler so all dialog work happens on the main thread.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			File downloadDir = null;
			String dirPath = null;
			// Without an SD card, dirPath and downloadDir stay null and xhr gets a null savePath.
			if (StoragePathHelper.hasSDCard()) {
				downloadDir = new File(StoragePathHelper.getRootFilePath() + File.separator + context.getPackageName() + File.separator + "openattachmentdownload" + File.separator);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				dirPath = downloadDir.getAbsolutePath();
			}
			xhr.xhrParameter xhrParam = new xhr.xhrParameter();
			xhrParam.url = fileUrl;
			xhrParam.saveType = 2;
			xhrParam.savePath = dirPath;
			// Read timeout of 100 minutes: 100 * 60 * 1000 = 6,000,000 ms.
			xhrParam.readTimeout = 100 * 60 * 1000;
			// File name: drop the query, take the last path segment, decode it, then cut again
			// after any slash or backslash the decoding produced. Example: .../a/b%2Fc.pdf?x=1
			// gives b%2Fc.pdf, which decodes to b/c.pdf and ends as c.pdf.
			int end = fileUrl.indexOf("?");
			if (end < 0) {
				end = fileUrl.length();
			}
			String url = fileUrl.substring(0, end);
			String fileName = UrlDeal.decodeURIComponent(url.substring(url.lastIndexOf("/") + 1));
			if (fileName != null) {
				fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
			}
			// The nanoTime prefix gives each download its own name, e.g. 123456789_c.pdf, so a
			// repeat download does not overwrite an earlier copy before cleanup.
			xhrParam.saveFileName = System.nanoTime() + "_" + fileName;
			xhr.xhrResponse xhrResult = xhr.requestToServer(xhrParam, new xhr.xhrProgress() {
				@Override
				public void progress(long _progress, long _contentLength, xhr.xhrParameter param) {
					// Both fields are set before the message is sent, so downloadHandler reads the
					// newest pair.
					progress = _progress;
					contentLength = _contentLength;
					downloadHandler.sendEmptyMessage(DOWNLOAD);
				}
			}, cancelDownload);
			// Success means a non-null response with a 2xx code or code 0; any other result sends
			// no message and leaves the progress dialog as it is.
			if (xhrResult != null && ((xhrResult.code >= 200 && xhrResult.code < 300) || xhrResult.code==0)) {
				File downloadFile = new File(dirPath, xhrParam.saveFileName);
				if (downloadFile.exists()) {
					// Every other entry in the folder is deleted, so only the newest download
					// remains.
					File files[] = downloadDir.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (!files[i].getAbsolutePath().equals(downloadFile.getAbsoluteFile().getAbsolutePath())) {
							files[i].delete();
						}
					}
					progress = 100;
					Message msg = new Message();
					msg.what = DOWNLOAD_FINISH;
					msg.obj = downloadFile;
					downloadHandler.sendMessage(msg);
				} else {
					// A success code with no file on disk only changes the dialog title; the
					// caller's handler is not told.
					downloadHandler.post(new Runnable() {
						@Override
						public void run() {
							// the dialog is gone once destroy() ran while the download went on
							if (mDownloadDialog != null) {
								mDownloadDialog.setTitle("下载失败");
							}
						}
					});
				}

			}
		}
	}

	/**
	 * Public so callers can close the UI. It dismisses and clears both dialogs and resets focus to
	 * the picture choice, but it does not set the stop flag, so a running download continues and
	 * its finish message still opens the viewer.
	 */
	public void destroy() {
		Log.info("destroy");
		currentFocus=FOCUS_OAD_SOMD_PICMODE_TV;
		if (selectOpenModeDialog != null) {
			// dismiss() also fires the dismiss listener, which clears the same field.
			selectOpenModeDialog.dismiss();
			selectOpenModeDialog = null;
		}
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}

	}

}
