/*
 * Runs one HTTP request through OkHttp and reports the outcome to a CallBack, either
 * asynchronously or by blocking the calling thread. start() cancels any call still in flight,
 * works out a save file when saveType is 2, builds the client and request through XHROkhttp, and
 * enqueues the call with the shared callback field. The callback fills the response field, picks
 * load or error, and calls notifyAll on the call object so a blocked synchronous start() can
 * return. stop() and the callback share the call reference, the _isStop flag and the two timing
 * fields.
 */
package com.syterix.mylibxhr;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XHRequest {
	/**
	 * Nested types of xhr are used as they stand; the callback creates a fresh xhrResponse for
	 * each finished call.
	 */
	private final static Logger Log = Logger.getLogger(XHRequest.class);
	public xhr.xhrParameter requestParameter = null;
	public CallBack responseCallback = null;
	public xhr.xhrResponse response = null;
	public xhr.xhrProgress progressCallBack = null;
	private Call call = null;
	/**
	 * Shared with XHROkhttp.acceptOkHttpResponse so that stop() can signal an in-progress response
	 * read through the same flag object.
	 */
	private xhr.isStop _isStop = new xhr.isStop(false);
	private File saveFile = null;
	/**
	 * Holds the elapsed milliseconds spent building the client and request once start() has
	 * finished its setup.
	 */
	private long beforeRequst = 0;
	/**
	 * Holds a start timestamp until a callback runs, then holds the request duration in
	 * milliseconds.
	 */
	private long requstTime = 0;

	public XHRequest(xhr.xhrParameter requestParameter) {
		super();
		this.requestParameter = requestParameter;
	}

	public XHRequest(xhr.xhrParameter requestParameter, CallBack responseCallback) {
		super();
		this.requestParameter = requestParameter;
		this.responseCallback = responseCallback;
	}

	public XHRequest(xhr.xhrParameter requestParameter, CallBack responseCallback, xhr.xhrProgress progressCallBack) {
		super();
		this.requestParameter = requestParameter;
		this.responseCallback = responseCallback;
		this.progressCallBack = progressCallBack;
	}

	/**
	 * A second start() on the same instance first cancels the previous call, so at most one call
	 * is tracked at a time.
	 */
	public synchronized void start() {
		if (call != null) {
			_isStop.isStop = true;
			synchronized (call) {
				if (call != null) {
					call.cancel();
				}
				call = null;
			}
		}
		if (requestParameter != null && requestParameter.saveType == 2 && requestParameter.savePath != null && requestParameter.url != null) {
			if (requestParameter.saveFileName == null || requestParameter.saveFileName.length() == 0) {
				if (requestParameter.url.lastIndexOf("?") >= 0) {
					requestParameter.saveFileName = requestParameter.url.substring(0, requestParameter.url.lastIndexOf("?"));
				} else {
					requestParameter.saveFileName = requestParameter.url;
				}
				if (requestParameter.saveFileName.lastIndexOf("/") >= 0) {
					requestParameter.saveFileName = requestParameter.saveFileName.substring(requestParameter.saveFileName.lastIndexOf("/") + 1);
				}
			}
			if (requestParameter.saveFileName.length() > 0) {
				File f = new File(requestParameter.savePath, requestParameter.saveFileName);
				saveFile = f;
				// Any existing file with the same name is removed before the new download starts.
				if (f.exists()) {
					f.delete();
				}
			}
		}
		beforeRequst = System.currentTimeMillis();
		OkHttpClient client = XHROkhttp.buildOkHttpClient(requestParameter, progressCallBack);
		Request request = XHROkhttp.buildOkHttpRequest(requestParameter, progressCallBack);
		beforeRequst = System.currentTimeMillis() - beforeRequst;
		requstTime = System.currentTimeMillis();
		// Cleared only after the previous call is cancelled, so the new call starts unstopped.
		_isStop.isStop = false;
		call = client.newCall(request);
		synchronized (call) {
			response = null;
			if (call != null) {
				call.enqueue(callback);
				// In synchronous mode the thread waits on the call's monitor until onResponse,
				// onFailure or stop() calls notifyAll.
				if (!requestParameter.async) {
					try {
						call.wait();
						call = null;
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	public void stop() {
		_isStop.isStop = true;
		if (call != null) {
			synchronized (call) {
				if (call.isExecuted()) {
					call.cancel();
				}
				call.notifyAll();
				call = null;
			}
		}
	}

	public Callback callback = new Callback() {

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				XHRequest.this.response = new xhr.xhrResponse();
				requstTime = System.currentTimeMillis() - requstTime;
				if (response != null) {
					// The final argument 1 is passed through unchanged to XHROkhttp.
					XHROkhttp.acceptOkHttpResponse(requestParameter, response, saveFile, progressCallBack, _isStop, XHRequest.this.response, beforeRequst, requstTime, 1);
				}
				if (responseCallback != null) {
					// The choice between load and error uses the code that acceptOkHttpResponse
					// wrote into the response.
					if (XHRequest.this.response.code >= 200 && XHRequest.this.response.code < 300) {
						responseCallback.load(XHRequest.this, XHRequest.this.response);
					} else {
						responseCallback.error(XHRequest.this, XHRequest.this.response);
					}
				}
			} finally {
				// Notifying in finally releases a synchronous start() even if the response
				// handling or the CallBack throws.
				if (call != null) {
					synchronized (call) {
						call.notifyAll();
					}
				}
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// Ignores failures from a call that a newer start() has replaced; once stop() has
			// cleared the field, failures are still reported.
			if (XHRequest.this.call != null && XHRequest.this.call != call) {
				return;
			}
			requstTime = System.currentTimeMillis() - requstTime;
			XHRequest.this.response = new xhr.xhrResponse();
			// A code of 0 marks a transport-level failure, and the exception message becomes the
			// result text.
			XHRequest.this.response.code = 0;
			if (e != null) {
				XHRequest.this.response.result = e.getMessage();
			}
			xhr.printInfoLog(new StringBuilder().append("===== okHttp after ").append(requestParameter.method).append(" start =====").append("\n").append(requestParameter.url).append("\n")
					.append("Build request time consuming::").append(beforeRequst).append("ms").append("\n").append("Response code::").append(XHRequest.this.response.code).append("\n")
					.append("Request time consuming::").append(requstTime).append("ms").append("\n").append("Request Error:").append(XHRequest.this.response.result).append("\n")
					.append("===== okHttp after").append(requestParameter.method).append(" end =====").toString());
			if (responseCallback != null) {
				responseCallback.error(XHRequest.this, XHRequest.this.response);
			}
			if (call != null) {
				synchronized (call) {
					call.notifyAll();
				}
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	public interface CallBack {
		/*
		 * 服务器回应的响应码在[200,300)内
		 */
		void load(XHRequest xhrRequest, xhr.xhrResponse xhrResponse);

		/*
		 * 请求失败或响应码不在[200,300)内
		 */
		void error(XHRequest xhrRequest, xhr.xhrResponse xhrResponse);
	}
}
