/*
 * Mirrors the WebView's load progress on the bar: below 100 the bar is shown, and at 100 it is
 * hidden and the listener is told once. The activity passed to the constructor is stored but not
 * read here.
 */
package com.syterix.mylibbase.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows page load progress on the given bar and hides the bar when the page has loaded, telling
 * the listener (if set) that it did.
 */
public class MyWebChromeClient extends WebChromeClient {
	private Activity mActivity = null;
	private ProgressBar mProgressBar = null;
	private CallBackListener mCallBackListener = null;

	public interface CallBackListener {
		void progressBarHide();
	}

	public MyWebChromeClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
		mActivity = activity;
		mProgressBar = progressBar;
	}

	public void setCallBackListener(CallBackListener listener) {
		mCallBackListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			if (newProgress >= 100) {
				// Only the change from shown to hidden notifies. For example, 40 shows the bar,
				// 100 hides it and calls progressBarHide, and a second 100 finds it GONE and does
				// nothing.
				if (mProgressBar.getVisibility() != View.GONE) {
					mProgressBar.setVisibility(View.GONE);
					if (mCallBackListener != null) {
						mCallBackListener.progressBarHide();
					}
				}
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
}
