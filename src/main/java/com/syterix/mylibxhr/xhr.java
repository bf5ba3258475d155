package com.syterix.mylibxhr;

import android.content.Context;
import android.graphics.Bitmap;

import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 网络请求入口，请求由XHROkhttp完成
 */
public class xhr {
	private static final Logger Log = Logger.getLogger(xhr.class);

	/**
	 * Runs the asynchronous xhr.request calls.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private static Context mContext = null;

	/**
	 * When set and a fake data source is installed, every request is answered by that source
	 * instead of the network.
	 */
	public static boolean useFakeData = false;

	private static xhrFakeData fakeData = null;

	/**
	 * Keeps the application context. Later calls change nothing.
	 */
	public static synchronized void start(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
	}

	public static synchronized boolean isStart() {
		return mContext != null;
	}

	public static void setFakeData(xhrFakeData data) {
		fakeData = data;
	}

	public static void printInfoLog(String msg) {
		Log.info(msg);
	}

	/**
	 * Blocks until the request has finished. See requestToServer(xhrParameter, xhrProgress, isStop).
	 */
	public static xhrResponse requestToServer(xhrParameter param) {
		return requestToServer(param, null, null);
	}

	public static xhrResponse requestToServer(xhrParameter param, xhrProgress progress) {
		return requestToServer(param, progress, null);
	}

	/**
	 * Blocks until the request has finished or _isStop is raised. For saveType 2 the body is
	 * saved as savePath/saveFileName (the name defaults to the URL's last path segment) and an
	 * existing file of that name is deleted first. Code 0 means no reply (network error or stop).
	 */
	public static xhrResponse requestToServer(xhrParameter param, xhrProgress progress, isStop _isStop) {
		if (useFakeData && fakeData != null) {
			return fakeData.getResponse(param);
		}
		if (_isStop == null) {
			_isStop = new isStop(false);
		}
		File saveFile = null;
		if (param.saveType == 2 && param.savePath != null) {
			if (param.saveFileName == null || param.saveFileName.length() == 0) {
				String name = param.url.contains("?") ? param.url.substring(0, param.url.indexOf("?")) : param.url;
				param.saveFileName = name.substring(name.lastIndexOf("/") + 1);
			}
			saveFile = new File(param.savePath, param.saveFileName);
			// XHROkhttp never replaces an existing file.
			if (saveFile.exists()) {
				saveFile.delete();
			}
		}
		return XHROkhttp.requestToServerByOkhttp(param, saveFile, progress, _isStop, new xhrResponse());
	}

	/**
	 * 请求参数
	 */
	public static class xhrParameter {
		public String url = null;
		/** GET, HEAD, DELETE, PUT or POST */
		public String method = "GET";
		/** Each map holds "field" (header name) and "value". */
		public ArrayList<Map<String, String>> requestHeaders = null;
		/** Only xhr.request reads it: true runs the request on the pool, false blocks in start(). */
		public boolean async = false;
		/** GET/HEAD: query parameters; PUT/POST: JSON body, or the form fields of a multipart/form-data request. */
		public JSONObject putData = null;
		public String putStringData = null;
		public String putBodyString = null;
		public byte[] putBodyData = null;
		public File putFile = null;
		public MyBitmap putBitmap = null;
		/** ms; 0 keeps the client's value */
		public int connectTimeout = 10000;
		public int readTimeout = 10000;
		public int writeTimeout = 10000;
		/** How many times a request that timed out while connecting is sent in all. */
		public int connectTimeoutRetryTime = 2;
		/** 0 = string result, 1 = bitmap, 2 = file (savePath/saveFileName) */
		public int saveType = 0;
		public String savePath = null;
		public String saveFileName = null;
		/** A client to build on instead of the shared one. */
		public OkHttpClient client = null;
		public boolean useCookie = false;
	}

	/**
	 * 请求结果
	 */
	public static class xhrResponse {
		/** HTTP status; 0 when no reply came */
		public int code = 0;
		public String result = "";
		/** Header names in lower case. */
		public Map<String, List<String>> headerFields = null;
		public long contentLength = -1;
		public Bitmap bitmap = null;
	}

	public interface xhrProgress {
		void progress(long cur, long total, xhrParameter param);
	}

	/**
	 * Raising isStop cancels a running upload or download.
	 */
	public static class isStop {
		public volatile boolean isStop;

		public isStop(boolean isStop) {
			this.isStop = isStop;
		}
	}

	public interface xhrFakeData {
		xhrResponse getResponse(xhrParameter param);
	}

	public interface xhrCallBack {
		/** code in [200,300) */
		void load(xhrResponse response, request req);

		/** no reply, or code outside [200,300) */
		void error(xhrResponse response, request req);
	}

	/**
	 * 请求对象：start()在async为false时阻塞至结果返回，否则在线程池中执行并通过回调返回
	 */
	public static class request {
		private final xhrParameter param;
		private final xhrCallBack callBack;
		public xhrResponse response = null;

		public request(xhrParameter param) {
			this(param, null);
		}

		public request(xhrParameter param, xhrCallBack callBack) {
			this.param = param;
			this.callBack = callBack;
		}

		public void start() {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					response = requestToServer(param);
					if (callBack != null) {
						if (response.code >= 200 && response.code < 300) {
							callBack.load(response, request.this);
						} else {
							callBack.error(response, request.this);
						}
					}
				}
			};
			if (param.async) {
				threadPool.execute(run);
			} else {
				run.run();
			}
		}
	}
}
