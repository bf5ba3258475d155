/*
 * Shows a web page inside a ScrollView. The page is laid out at its full height and the container
 * does the scrolling, so it can be stepped through screen-sized pages or quarter-screen steps.
 * loadUrl moves state from none to open and starts a 10-second timeout. While a load runs it keeps
 * at most one other URL waiting. When progress reaches 100 the state becomes completed, the
 * listener is told, and then the waiting URL is loaded or the view is made visible. Load errors,
 * SSL errors and the timeout all go through stopLoading, which resets state, paging and
 * visibility, then report openFailed and show a toast. In completed state, layout changes
 * recompute the paging values and send them through webPageInfo.
 */
package com.syterix.campusdirectmy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

public class MyWebView extends FrameLayout {
	/**
	 * Receives load results and paging updates. Failures pass null as the message, and paging
	 * reports a total page count with a zero-based index.
	 */
	public interface ICallbackLinstenner {
		void openFailed(Message msg);

		void openCompleted(Message msg);

		void webPageInfo(int _pageCount, int _currentPageIndex);
	}

	private static Logger Log = Logger.getLogger(MyWebView.class);
	/**
	 * Load lifecycle: NONE (0) is idle or stopped, OPEN (1) is a load in progress, and COMPLETED
	 * (2) means progress hit 100. Paging and scrolling only act in COMPLETED.
	 */
	protected static final int STATE_NONE = 0;
	protected static final int STATE_OPEN = STATE_NONE + 1;
	protected static final int STATE_COMPLETED = STATE_OPEN + 1;
	protected static final int LOADING_HTML_TIMEOUT = 10000;
	protected WebView webView;
	protected LayoutParams webLayoutParams = null;
	/**
	 * Set when a load starts. The timeout handler compares against it, so a late message only
	 * fails the load if more than 10000 ms have passed.
	 */
	protected long startLoadingTime = 0;
	protected ScrollView scrollView = null;
	protected int state = STATE_NONE;
	protected String url = null;
	protected boolean fitHTMLWidth = true;
	/**
	 * Holds only the latest URL requested while a load was open. Each new request replaces it, and
	 * it is loaded as soon as the current page completes.
	 */
	protected String nextUrl = null;
	protected boolean useScrollPage = false;
	protected int pageCount = 0;
	/**
	 * Zero-based, and set to -1 by stopLoading until paging is computed again.
	 */
	protected int currentPageIndex = 0;
	protected ICallbackLinstenner callback = null;
	/**
	 * Fires once, 10000 ms after loadUrl. It re-checks the elapsed time, then stops the load,
	 * reports openFailed and shows a toast. Completion and stopLoading cancel it first.
	 */
	protected MyRunLastHandler loadingTimeoutHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (System.currentTimeMillis() - startLoadingTime > LOADING_HTML_TIMEOUT) {
				stopLoading();
				if (callback != null) {
					callback.openFailed(null);
				}
				MyToast.show("网页加载超时......", 3000);
			}
			return false;
		}
	});

	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * true lays the page out in a single column as wide as the view, so only vertical scrolling
	 * and paging apply. false uses narrow columns and lets the WebView take its content width, and
	 * the paging and scroll methods then do nothing.
	 */
	public void setFitHTMLWidth(boolean _fitHTMLWidth) {
		if (_fitHTMLWidth) {
			webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			scrollView.setHorizontalScrollBarEnabled(true);
			fitHTMLWidth = true;
			webLayoutParams.width = LayoutParams.MATCH_PARENT;
			webLayoutParams.height = LayoutParams.WRAP_CONTENT;
			webView.setLayoutParams(webLayoutParams);
		} else {
			fitHTMLWidth = false;
			webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			scrollView.setVerticalScrollBarEnabled(true);
			scrollView.setHorizontalScrollBarEnabled(true);
			webLayoutParams.width = LayoutParams.WRAP_CONTENT;
			webLayoutParams.height = LayoutParams.WRAP_CONTENT;
			webView.setLayoutParams(webLayoutParams);
		}
	}

	public void setCallbackListenner(ICallbackLinstenner _callback) {
		callback = _callback;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		scrollView = new ScrollView(getContext());
		scrollView.setFocusable(false);
		scrollView.clearFocus();
		scrollView.setHorizontalScrollBarEnabled(true);
		// The WebView below wraps its content height inside this ScrollView, so
		// webView.getHeight() is the full page height and paging math divides it by this view's
		// height.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView = new WebView(getContext());
		webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(webView, webLayoutParams);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		// Caching is off, so every loadUrl fetches the page again. The transparent background lets
		// this view's background show while the page draws.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websettings.setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setFocusable(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// Fires when the WebView itself changes size, for example when the content grows after
		// loading. The page count is then recomputed and reported.
		webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View views, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6,
					int arg7, int arg8) {
				if ((state == STATE_COMPLETED) && fitHTMLWidth && useScrollPage) {
					getPageCount();
					getCurrentPageIndex();
					if (callback != null) {
						callback.webPageInfo(pageCount, currentPageIndex);
					}
				}
			}
		});
		// All three failure paths stop the load the same way. Visibility, page state and the
		// timeout are reset before openFailed reaches the listener.
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("webView onReceivedError errorCode=" + errorCode + "; description=" + description
						+ "; failingUrl=" + failingUrl);
				stopLoading();
				if (callback != null) {
					callback.openFailed(null);
				}
				MyToast.show("网页加载失败......", 3000);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler sslchandler, SslError _error) {
				super.onReceivedSslError(view, sslchandler, _error);
				Log.info("webView onReceivedSslError error.getUrl()=" + _error.getUrl());
				stopLoading();
				if (callback != null) {
					callback.openFailed(null);
				}
				MyToast.show("网页加载失败......", 3000);
			}

			// Returning true keeps the WebView from following links clicked inside the page, so
			// only loadUrl changes what is shown.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.info("webView shouldOverrideUrlLoading url=" + url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.info("webView onProgressChanged newProgress=" + newProgress);
				// The OPEN check makes this run once per load, because later reports of 100 find
				// the state already COMPLETED.
				if (newProgress == 100 && state == STATE_OPEN) {
					if (loadingTimeoutHandler != null) {
						loadingTimeoutHandler.cancel();
					}
					state = STATE_COMPLETED;
					if (useScrollPage && fitHTMLWidth) {
						getPageCount();
						getCurrentPageIndex();
					}
					if (callback != null) {
						callback.openCompleted(null);
						// State is checked again because the listener's openCompleted may have
						// stopped or restarted loading.
						if ((state == STATE_COMPLETED) && useScrollPage && fitHTMLWidth) {
							callback.webPageInfo(pageCount, currentPageIndex);
						}
					}
					// A waiting URL is loaded here with the view still invisible. The WebView only
					// becomes visible once a page completes with nothing left waiting.
					if (!TextUtils.isEmpty(nextUrl)) {
						loadUrl(nextUrl);
					} else {
						webView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Page count is the page height divided by this view's height, rounded up. For example 2500 /
	 * 1000 gives 2 with 500 left over, so 3. Outside completed paging mode it returns the cached
	 * value.
	 */
	public int getPageCount() {
		if ((state == STATE_COMPLETED) && useScrollPage && fitHTMLWidth) {
			pageCount = webView.getHeight() / getHeight();
			if (webView.getHeight() % getHeight() > 0) {
				pageCount++;
			}
		}
		return pageCount;
	}

	public int getCurrentPageIndex() {
		if ((state == STATE_COMPLETED) && useScrollPage && fitHTMLWidth) {
			// Integer division takes the page the top edge is on, so a scroll of 1500 in a
			// 1000-high view gives index 1.
			currentPageIndex = scrollView.getScrollY() / getHeight();
		}
		return currentPageIndex;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reacts to this container's own bounds changing, such as a rotation. The WebView's size
		// changes are handled by the listener in init.
		if (changed && (state == STATE_COMPLETED) && fitHTMLWidth && useScrollPage) {
			getPageCount();
			getCurrentPageIndex();
			if (callback != null) {
				callback.webPageInfo(pageCount, currentPageIndex);
			}
		}
	}

	public synchronized void loadUrl(String _url) {
		if (!TextUtils.isEmpty(_url)) {
			// A new load starts only when none is open. During an open load a different URL is
			// queued, and the same URL is ignored.
			if (state != STATE_OPEN) {
				stopLoading();
				url = new String(_url);
				nextUrl = null;
				webView.loadUrl(url);
				state = STATE_OPEN;
				startLoadingTime = System.currentTimeMillis();
				if (loadingTimeoutHandler != null) {
					loadingTimeoutHandler.sendEmptyMessageDelayed(0, LOADING_HTML_TIMEOUT);
				}
			} else if (!url.contentEquals(_url)) {
				nextUrl = _url;
			}
		}
	}

	/**
	 * Advances one view-height page, staying put on the last page, and reports paging even when it
	 * did not move.
	 */
	public void nextPage() {
		if ((state == STATE_COMPLETED) && fitHTMLWidth && useScrollPage) {
			getPageCount();
			getCurrentPageIndex();
			if (currentPageIndex < (pageCount - 1)) {
				currentPageIndex += 1;
				scrollView.smoothScrollTo(scrollView.getScrollX(), currentPageIndex * getHeight());
			}
			if (callback != null) {
				callback.webPageInfo(pageCount, currentPageIndex);
			}
		}

	}

	public void prevPage() {
		if ((state == STATE_COMPLETED) && fitHTMLWidth && useScrollPage) {
			getPageCount();
			getCurrentPageIndex();
			if (currentPageIndex > 0) {
				currentPageIndex -= 1;
				scrollView.smoothScrollTo(scrollView.getScrollX(), currentPageIndex * getHeight());
			}
			if (callback != null) {
				callback.webPageInfo(pageCount, currentPageIndex);
			}
		}
	}

	/**
	 * Scrolls down a quarter of the view height, clamped so the bottom of the page is not passed.
	 * For example page 2500, view 1000 and scroll 1400 give 1650, which is clamped to 1500.
	 */
	public void scrollNext() {
		if ((state == STATE_COMPLETED) && fitHTMLWidth) {
			int webviewHeight = webView.getHeight();
			int scrollViewHeight = scrollView.getHeight();
			int scrollViewScrollHeight = scrollView.getScrollY();
			if (webviewHeight - scrollViewScrollHeight - scrollViewHeight > 0) {
				int nextScrollHeight = scrollViewScrollHeight + scrollViewHeight / 4;
				if (webviewHeight - nextScrollHeight - scrollViewHeight < 0) {
					nextScrollHeight = webviewHeight - scrollViewHeight;
				}
				scrollView.smoothScrollTo(scrollView.getScrollX(), nextScrollHeight);
			}
		}
	}

	public void scrollPrev() {
		if ((state == STATE_COMPLETED) && fitHTMLWidth) {
			int scrollViewHeight = scrollView.getHeight();
			int scrollViewScrollHeight = scrollView.getScrollY();
			if (scrollViewScrollHeight > 0) {
				// Steps up a quarter view height, clamped at the top. A scroll of 100 in a
				// 1000-high view gives -150, so 0.
				int nextScrollHeight = scrollViewScrollHeight - scrollViewHeight / 4;
				if (nextScrollHeight < 0) {
					nextScrollHeight = 0;
				}
				scrollView.smoothScrollTo(scrollView.getScrollX(), nextScrollHeight);
			}
		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Resets everything tied to the current load: the timeout, scroll position, paging, visibility
	 * and state. It leaves nextUrl alone, so loadUrl can call this before starting.
	 */
	protected synchronized void stopLoading() {
		if (loadingTimeoutHandler != null) {
			loadingTimeoutHandler.cancel();
		}
		scrollView.scrollTo(0, 0);
		pageCount = 0;
		currentPageIndex = -1;
		webView.setVisibility(View.INVISIBLE);
		webView.stopLoading();
		state = STATE_NONE;
		url = null;
	}

	/**
	 * Unlike stopLoading, also drops any waiting URL so nothing loads afterwards.
	 */
	public synchronized void stopWebView() {
		stopLoading();
		nextUrl = null;
	}

	/**
	 * Called when the object is garbage collected. It clears any pending load, destroys the
	 * WebView and detaches the child views.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopWebView();
		if (webView != null) {
			webView.clearHistory();
			webView.destroy();
			webView = null;
			removeAllViews();
		}
		super.finalize();
	}

}
