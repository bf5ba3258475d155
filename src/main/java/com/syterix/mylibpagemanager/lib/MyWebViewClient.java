/*
 * On each callback, looks up the activity through the SingleActivityPageManager registered under
 * the given name. It does nothing when no manager is registered, which includes after the manager
 * has been removed. The loading layout is shown when a page starts and hidden when it finishes or
 * its main frame fails.
 */
package com.syterix.mylibpagemanager.lib;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

/**
 * Keeps links inside the WebView and shows the rotating loading layout of the page manager's
 * activity while a page loads.
 */
public class MyWebViewClient extends WebViewClient {
	private static Logger Log = Logger.getLogger(MyWebViewClient.class);

	private String activityName = null;

	/**
	 * @param activityName the name the activity's SingleActivityPageManager is registered under
	 */
	public MyWebViewClient(String activityName) {
		super();
		this.activityName = activityName;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Returning false lets this WebView load the link itself instead of handing it to another
		// app.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.info("onPageStarted url=" + url);
		super.onPageStarted(view, url, favicon);
		MyActivity activity = getActivity();
		if (activity != null) {
			activity.showRotatingLoadingLayout();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.info("onPageFinished url=" + url);
		super.onPageFinished(view, url);
		MyActivity activity = getActivity();
		if (activity != null) {
			activity.hiddenRotatingLoadingLayout();
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Log.error("onReceivedError url=" + request.getUrl() + "; error=" + error.getDescription());
		super.onReceivedError(view, request, error);
		// Errors of sub-resources such as images or scripts leave the loading layout alone; only a
		// failed main page hides it.
		if (request.isForMainFrame()) {
			MyActivity activity = getActivity();
			if (activity != null) {
				activity.hiddenRotatingLoadingLayout();
			}
		}
	}

	/**
	 * Looked up on every call rather than stored, so the client follows whichever manager is
	 * currently registered under the name.
	 */
	private MyActivity getActivity() {
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(activityName);
		return manager == null ? null : manager.getActivity();
	}
}
