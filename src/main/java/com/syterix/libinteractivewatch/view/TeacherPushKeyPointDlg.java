/*
 * Shows a full-screen dialog with a pushed key point, either as a picture or as an HTML5 slide
 * player in a WebView. showDialog stores the wanted URL, slide index and step in the param*
 * fields. For a new HTML5 URL it asks CourseWare.getLocalURL to resolve it, and getLocalURLHandler
 * then loads the result. When the page reaches 100% progress, injected script routes slide and
 * step events to the androidFunc bridge, and setStepChanged seeks the player until the reported
 * position matches the wanted one. A touch closes the dialog only while lock_iv is GONE, and
 * hideDialog resets all state so the next show starts fresh.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.ConfigData;

public class TeacherPushKeyPointDlg extends Dialog {

	private static Logger Log = Logger.getLogger(TeacherPushKeyPointDlg.class);
	// 上下文
	private Context mContext = null;
	// 包含所有的view
	private FrameLayout root_fl = null;
	// 锁定时显示，禁止点击任何地方
	public ImageView lock_iv = null;
	// 图片控件，非html5时显示
	private ImageView image_iv = null;
	// html5播放控件,html5时显示
	private WebView html5_wb = null;

	/**
	 * Target values from the latest showDialog call; the player is sought toward these.
	 */
	private String paramfileURL = null;
	private int paramhtml5index = -1;
	private int paramhtml5step = -1;
	private String coursewareobjid = null;
	private boolean html5LoadComplete = false;

	/**
	 * URL currently loaded or being resolved, plus the slide and step the page last reported; -1
	 * means nothing reported yet.
	 */
	private String fileUrl = null;
	private int html5index = -1;
	private int html5step = -1;

	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread creating the
	 * dialog. msg.obj carries the resolved URL from getLocalURL.
	 */
	private Handler getLocalURLHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLocalURLHandler msg.what=" + msg.what);
			String url = null;
			if (msg.obj != null) {
				url = (String) msg.obj;
			}
			// When the resolver returns no URL, the original fileUrl is loaded instead; if both
			// are empty nothing loads and html5LoadComplete stays false.
			if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileUrl)) url = fileUrl;
			Log.info("getLocalURLHandler url=" + url);
			if (!TextUtils.isEmpty(url)) {
				html5_wb.loadUrl(url);
			}
			return false;
		}
	});

	public TeacherPushKeyPointDlg(Context context) {
		super(context, R.style.liwDialogNormalStyle);
		Log.info("TeacherPushKeyPointDlg");
		mContext = context;

		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.getDecorView().setPadding(0, 0, 0, 0);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		// The back key cannot close it, so every close goes through hideDialog and its state
		// reset.
		setCancelable(false);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		@SuppressWarnings("unused")
		DisplayUtil displayUtil = new DisplayUtil(mContext, 1280, 720);
		init();
	}

	private void init() {
		Log.info("init");
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.liw_teacher_push_key_point_dialog, null);
		root_fl = (FrameLayout) view.findViewById(R.id.liw_tpkpdlg_root_fl);
		// Returns true so every touch is consumed; only ACTION_DOWN while unlocked closes the
		// dialog.
		root_fl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.info("root_fl onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN && lock_iv.getVisibility() == View.GONE) {
					hideDialog();
				}
				return true;
			}
		});
		image_iv = (ImageView) view.findViewById(R.id.liw_tpkpdlg_image_iv);
		lock_iv = (ImageView) view.findViewById(R.id.liw_tpkpdlg_lock_iv);
		html5_wb = (WebView) view.findViewById(R.id.liw_tpkpdlg_html5_wb);
		// The same rule on the WebView means the slide page never receives touches itself.
		html5_wb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.info("html5_wb onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN && lock_iv.getVisibility() == View.GONE) {
					hideDialog();
				}
				return true;
			}
		});
		WebSettings webSettings = html5_wb.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		html5_wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Injects the hook script and reports step 0 at once, so a seek check runs right
				// after load; e.g. a target of slide 3 step 2 against index -1 triggers
				// gotoTimestamp(3,2,0).
				if (newProgress == 100) {
					String javascript = "javascript:(function init(){";
					javascript += "window.playbackController = pptPlayer.view().playbackController();";
					javascript += "window.playbackController.slideChangeEvent().addHandler(function(slideIndex) {";
					javascript += "window.androidFunc.setSlideChanged(slideIndex);";
					javascript += "});";
					javascript += "window.playbackController.stepChangeEvent().addHandler(function(step) {";
					javascript += "window.androidFunc.setStepChanged(step);";
					javascript += "});";
					javascript += "window.androidFunc.setStepChanged(0);";
					javascript += "})();";
					html5_wb.loadUrl(javascript);
					html5LoadComplete = true;
				}
			}
		});
		html5_wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("courseWareFileFullScreen_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
			}
		});
		// JavascriptInterface methods are called off the UI thread, so loadUrl is posted back to
		// the WebView.
		html5_wb.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void setSlideChanged(int slideIndex) {
				html5index = slideIndex;
				// A new slide starts at step 0, so the step is reset before the matching step
				// event arrives.
				html5step = 0;
			}

			@JavascriptInterface
			public void setStepChanged(int step) {
				html5step = step;
				// Seeks only while the reported position differs from the target; once the player
				// reports the target slide and step, no further seek is issued.
				if (html5index != paramhtml5index || html5step != paramhtml5step) {
					html5_wb.post(new Runnable() {
						@Override
						public void run() {
							html5_wb.loadUrl("javascript:window.playbackController.gotoTimestamp(" + paramhtml5index + "," + paramhtml5step + ",0);window.playbackController.play();");
						}
					});
				}
			}
		}, "androidFunc");
		setContentView(view);
	}

	/**
	 * Does nothing, and does not show, when the lock string or URL is empty or unionGlobalData is
	 * null.
	 */
	public void showDialog(UnionGlobalData unionGlobalData, String newlockStr, String newcoursewareobjid, int newIndex, int newHtml5Index, int newHtml5Step, String newParamUrl, boolean isHtml5) {
		Log.info("showDialog");
		if (TextUtils.isEmpty(newlockStr) || TextUtils.isEmpty(newParamUrl) || unionGlobalData == null) {
			return;
		}
		coursewareobjid = newcoursewareobjid;
		paramhtml5index = newHtml5Index;
		paramhtml5step = newHtml5Step;
		paramfileURL = newParamUrl;

		ConfigData configData = unionGlobalData.getIecsUserConfigData();
		// bPanelFollow equal to "1" keeps the dialog unlocked whatever newlockStr says; otherwise
		// only the exact string "true" locks it.
		if (configData != null && !TextUtils.isEmpty(configData.bPanelFollow) && configData.bPanelFollow.compareTo("1") == 0) {
			lock_iv.setVisibility(View.GONE);
		} else {
			if (newlockStr.compareTo("true") == 0) {
				lock_iv.setVisibility(View.VISIBLE);
			} else {
				lock_iv.setVisibility(View.GONE);
			}
		}
		if (isHtml5) {
			image_iv.setVisibility(View.GONE);
			html5_wb.setVisibility(View.VISIBLE);
			// Same URL again: seek directly if the page is loaded; if it is still loading, the
			// progress callback will seek using the updated param values.
			if (!TextUtils.isEmpty(fileUrl) && fileUrl.compareTo(paramfileURL) == 0) {
				if (html5LoadComplete) {
					html5_wb.loadUrl("javascript:window.playbackController.gotoTimestamp(" + paramhtml5index + "," + paramhtml5step + ",0);window.playbackController.play();");
				}
			} else {
				// New URL: clear load state first so stale positions from the old page cannot
				// satisfy the seek check.
				html5LoadComplete = false;
				html5index = -1;
				html5step = -1;
				fileUrl = paramfileURL;
				new CourseWare(unionGlobalData, unionGlobalData.getTifAqua()).getLocalURL(fileUrl, getLocalURLHandler);
			}
		} else {
			html5_wb.setVisibility(View.GONE);
			// Clears the old picture so it does not show while ImageCache loads the new one.
			image_iv.setImageBitmap(null);
			image_iv.setVisibility(View.VISIBLE);
			ImageCache.displayImage(paramfileURL, image_iv, 0);
		}
		show();
	}

	/**
	 * Clearing fileUrl makes the next showDialog reload even the same URL.
	 */
	public void hideDialog() {
		Log.info("hideDialog");
		paramfileURL = null;
		paramhtml5index = -1;
		paramhtml5step = -1;
		coursewareobjid = null;
		html5LoadComplete = false;

		fileUrl = null;
		html5index = -1;
		html5step = -1;
		dismiss();
	}

	/**
	 * Has effect only while showing, after which a touch can close the dialog.
	 */
	public void unLock() {
		Log.info("unLock");
		if (isShowing()) {
			lock_iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}

}
