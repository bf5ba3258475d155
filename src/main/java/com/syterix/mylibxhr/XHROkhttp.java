/*
 * Sends HTTP requests through OkHttp, built from an xhrParameter, and fills a caller-supplied
 * xhrResponse with the status code, the headers and a body read as text, as a decoded bitmap or as
 * a file saved through a temporary file. requestToServerByOkhttp builds a client with per-call
 * timeouts, an optional shared cookie jar and optional download progress, then builds a request
 * with a query string or a body chosen from the parameter fields. A request with putFile runs
 * asynchronously under a 50 ms polling loop that can cancel it; any other request runs
 * synchronously, with retries on timeout. Both paths end in acceptOkHttpResponse, which parses the
 * response and logs a summary. The base client and the cookie list are static and shared by every
 * call.
 */
package com.syterix.mylibxhr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr.isStop;
import com.syterix.mylibxhr.xhr.xhrParameter;
import com.syterix.mylibxhr.xhr.xhrProgress;
import com.syterix.mylibxhr.xhr.xhrResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;

public class XHROkhttp {
	private static final Logger Log = Logger.getLogger(XHROkhttp.class);
	
	/**
	 * Base for every client built when param.client is null; clients made with newBuilder share
	 * its connection pool and dispatcher.
	 */
	private static final OkHttpClient okHttpClient = new OkHttpClient();
	/**
	 * Process-wide cookie store, guarded by synchronizing on the list itself; only the jar below
	 * reads or writes it.
	 */
	private static final ArrayList<Cookie> cookies = new ArrayList<>();
	/**
	 * One jar is shared by every client built with useCookie. Each response replaces stored cookies
	 * with the same name, domain and path, and keeps the rest. loadForRequest
	 * then returns just those that match the request URL.
	 */
	private static CookieJar cookieJar = new CookieJar() {
		@Override
		public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
			xhr.printInfoLog("===== saveFromResponse =====\n" + httpUrl.toString() +"\n" + list.size() + " cookie(s)" + "\n===== saveFromResponse =====");
			synchronized (cookies) {
				for (Cookie newCookie : list) {
					// Walks backwards so that remove(i) shifts only entries already checked; a
					// forward loop would skip the element after each removal.
					for (int i = cookies.size() - 1; i >= 0; i--) {
						Cookie old = cookies.get(i);
						if (old.name().equals(newCookie.name()) && old.domain().equals(newCookie.domain()) && old.path().equals(newCookie.path())) {
							cookies.remove(i);
						}
					}
				}
				// Cookies arriving in the same list are not checked against each other, so two
				// entries with the same name, domain and path in one response are both stored.
				cookies.addAll(list);
			}
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl httpUrl) {
			xhr.printInfoLog("===== loadForRequest =====\n" + httpUrl.toString() + "\n" + cookies.size() + " cookie(s)" + "\n===== loadForRequest =====");
			List<Cookie> matching = new ArrayList<>();
			synchronized (cookies) {
				for (Cookie cookie : cookies) {
					// Cookie.matches tests the URL's host against the cookie domain, the path
					// prefix and, for secure cookies, https; a new list is returned, so callers
					// never hold the shared one.
					if (cookie.matches(httpUrl)) {
						matching.add(cookie);
					}
				}
			}
			return matching;
		}
	};
	
	/**
	 * Synchronized, so concurrent calls build clients one at a time; each call gets its own
	 * client, and the base client is never changed.
	 */
	protected static synchronized OkHttpClient buildOkHttpClient(final xhrParameter param, final xhrProgress progressCallBack){
		OkHttpClient.Builder buder;
		if(param.client != null){
			buder = param.client.newBuilder();
		}else{
			buder = okHttpClient.newBuilder();
		}
		// Download progress comes from this interceptor only when a callback exists, there is no
		// upload file (uploads report through ProgressRequestBody) and saveType is not 2 (file
		// saves report from the read loop in acceptOkHttpResponse).
		if((progressCallBack != null && param.putFile == null) && param.saveType != 2){
			buder.addNetworkInterceptor(new ProgressIntercept(progressCallBack, param));
		}
		// A timeout of zero or less keeps the value inherited from the base or caller client.
		if(param.connectTimeout > 0){
			buder.connectTimeout(param.connectTimeout, TimeUnit.MILLISECONDS);
		}
		if(param.readTimeout > 0){
			buder.readTimeout(param.readTimeout, TimeUnit.MILLISECONDS);
		}
		if(param.writeTimeout > 0){
			buder.writeTimeout(param.writeTimeout, TimeUnit.MILLISECONDS);
		}
		if(param.useCookie){
			buder.cookieJar(cookieJar);
		}
		return buder.build();
	}
	
	protected static Request buildOkHttpRequest(final xhrParameter param, final xhrProgress progressCallBack){
		Request.Builder buder = new Request.Builder();	
		try {
			String url = new String(param.url);
			if((param.putData != null) && (param.method.equals("GET") || param.method.equals("HEAD"))){
				if(!url.contains("?")){
					url += "?";
				}else{
					url += "&";
				}
				JSONArray names = param.putData.names();
				for(int i = 0; names != null && i < names.length(); i++){
					if(i > 0){
						url += "&";
					}
					url += UrlDeal.encodeURIComponent(names.getString(i));
					url += "=";
					url += UrlDeal.encodeURIComponent(param.putData.getString(names.getString(i)));
				}
			}			
			buder.url(url);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		boolean isFormData = false;
		String contentType = null;
		String operation = null;
		// Headers are set with header(), so a later entry with the same field replaces an earlier
		// one. The field must equal "Content-Type" exactly for its value to become the body type,
		// and only the exact value "multipart/form-data" selects a multipart body.
		if(param.requestHeaders != null) {
			for(int i= 0; i < param.requestHeaders.size(); i++){
				if(param.requestHeaders.get(i).get("field").equals("Content-Type")){
					contentType = param.requestHeaders.get(i).get("value");
					if(contentType.equals("multipart/form-data")){
						isFormData = true;
					}
				}
				buder.header(param.requestHeaders.get(i).get("field"), param.requestHeaders.get(i).get("value"));
			}					
		}
		// File downloads always send this accept value, replacing any Accept header the caller
		// set, because OkHttp header names ignore case.
		if(param.saveType == 2){
			buder.header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		}
		// Any method other than the five handled here gets no method call and stays at the
		// builder's default, GET.
		if(param.method.equals("GET")){
			buder.get();			
		}else if(param.method.equals("HEAD")){
			buder.head();
		}else if(param.method.equals("DELETE")){
			buder.delete();
		}else if(param.method.equals("PUT") || param.method.equals("POST")){
			if(isFormData){
				// Every putData value is sent as a text form part, read through
				// JSONUtils.getString.
				MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
				multipartBodyBuilder.setType(MediaType.parse("multipart/form-data"));
				if(param.putData != null) {
					JSONArray names = param.putData.names();
					for(int i = 0; i < names.length(); i++){
						if(JSONUtils.getString(names, i).equals("operation")){
							// the "operation" field is appended after all other parts
							operation = JSONUtils.getString(param.putData, JSONUtils.getString(names, i));
						}else{
							multipartBodyBuilder.addFormDataPart(JSONUtils.getString(names, i), JSONUtils.getString(param.putData, JSONUtils.getString(names, i)));
						}						
					}
					if(operation != null) {
						multipartBodyBuilder.addFormDataPart("operation", operation);
					}
				}
				RequestBody requestBody = multipartBodyBuilder.build();
				if(param.method.equals("PUT")){
					buder.put(requestBody);
				}else if(param.method.equals("POST")){
					buder.post(requestBody);
				}
			}else {
				// The raw-body branch is used only when neither putData nor putStringData is set.
				// It tries, in order, a bitmap, a file, a byte array and a non-empty string, and
				// falls back to an empty body.
				if((param.putData == null) && (param.putStringData == null)){
					if(param.putBitmap != null){
						BitmapRequestBody body = new BitmapRequestBody(param.putBitmap);
						if(param.method.equals("PUT")){
							buder.put(body);
						}else if(param.method.equals("POST")){
							buder.post(body);
						}
					}else if(param.putFile != null){
						// For a 1000-byte file these headers read "Content-Length: 1000" and
						// "Content-Range: bytes 0-1000/1000".
						buder.header("Content-Length", "" + param.putFile.length());
						buder.header("Content-Range", "bytes 0-" + param.putFile.length() + "/" + param.putFile.length());
						if(contentType == null) {
							contentType = "application/octet-stream";
						}
						// With a callback, the file body is wrapped so that upload progress is
						// reported as bytes reach the socket.
						RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), param.putFile);
						if(progressCallBack != null) {
							fileBody = new ProgressRequestBody(fileBody, progressCallBack, param);
						}
						if(param.method.equals("PUT")){
							buder.put(fileBody);
						}else if(param.method.equals("POST")){
							buder.post(fileBody);
						}
					}else if(param.putBodyData != null){
						if(contentType == null) {
							contentType = "application/octet-stream";
						}
						// A byte array is sent as is, defaulting to application/octet-stream like
						// a file.
						RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), param.putBodyData);
						if(progressCallBack != null) {
							fileBody = new ProgressRequestBody(fileBody, progressCallBack, param);
						}
						if(param.method.equals("PUT")){
							buder.put(fileBody);
						}else if(param.method.equals("POST")){
							buder.post(fileBody);
						}						
					}else if(! TextUtils.isEmpty(param.putBodyString)) {
						if(contentType == null) {
							contentType = "text/plain";
						}
						RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), param.putBodyString);
						if(param.method.equals("PUT")){
							buder.put(fileBody);
						}else if(param.method.equals("POST")){
							buder.post(fileBody);
						}						
					}else{
						// OkHttp rejects a PUT or POST built without a body, so an empty
						// text/plain body is sent when nothing else was given.
						if(contentType == null) {
							contentType = "text/plain";
						}
						RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), "");
						if(param.method.equals("PUT")){
							buder.put(fileBody);
						}else if(param.method.equals("POST")){
							buder.post(fileBody);
						}
					}
				}else{
					// putData takes precedence over putStringData and is sent as its JSON text,
					// with application/json as the default type.
					RequestBody requestBody = null;
					if(param.putData != null) {
						if(contentType == null) {
							contentType = "application/json";
						}
						requestBody = RequestBody.create(MediaType.parse(contentType), param.putData.toString());
					}else if(param.putStringData != null) {
						if(contentType == null) {
							contentType = "text/plain";
						}
						requestBody = RequestBody.create(MediaType.parse(contentType), param.putStringData);
					}
					if(param.method.equals("PUT")){
						buder.put(requestBody);
					}else if(param.method.equals("POST")){
						buder.post(requestBody);
					}
				}
			}
		}		
		return buder.build();
	}
	
	/**
	 * Fills the given xhrResponse in place and returns that same object. On a 2xx code, saveType
	 * picks how the body is used: 0 reads it as text, 1 decodes a bitmap, 2 saves it to saveFile.
	 * Any other value reads no body. The response is closed in the outer finally, whatever
	 * happens.
	 */
	protected static xhrResponse acceptOkHttpResponse(final xhrParameter param, final Response response, final File saveFile, final xhrProgress progressCallBack, final isStop _isStop, final xhrResponse xhrResponse, final long beforeRequst, long requstTime, int retryTime){
		InputStream is = null;
		long time = System.currentTimeMillis();
		try {
			if(response.isSuccessful()){				
				xhrResponse.code = response.code();
				Headers responseHeaders = response.headers();
				if (responseHeaders != null) {
					xhrResponse.headerFields = responseHeaders.toMultimap();
				}
				ResponseBody body = response.body();
				try {
					if(body != null) {
						// OkHttp reports -1 here when the length is unknown, and that value is
						// passed to the final progress call below.
						xhrResponse.contentLength = body.contentLength();
						if(param.saveType == 0){
							//解析string
							xhrResponse.result = body.string();
						}else if(param.saveType == 1){
							//解析图片
							is = body.byteStream();
							if(is != null) {
								// decodeStream yields null for data that isn't an image, and
								// bitmap is then left null.
								xhrResponse.bitmap = BitmapFactory.decodeStream(is);
								is.close();
								is = null;
							}
						}else if(param.saveType == 2){
							FileOutputStream fos = null;
							// Data is written to "<target>.xhrTemp" first; a leftover temp from an
							// earlier attempt is deleted so its bytes are not counted as part of
							// this download.
							File tempFile = new File(saveFile.getAbsolutePath() + ".xhrTemp");
							if(tempFile.exists()){
								tempFile.delete();
							}
							long totalLen = 0;
							long savelen = 0;
							boolean failed = false;
							byte[] buffer = new byte[2048];
							int len = 0;
							try{
								//保存文件
								is = body.byteStream();
								// contentLength() is -1 when the server sends no length (chunked or
								// gzip); the download is then complete when the stream ends (len -1).
								totalLen = response.body().contentLength();
								fos = new FileOutputStream(tempFile);
								// Bytes are read only while _isStop is non-null and not stopped. A
								// stop leaves savelen short of totalLen and len not -1, so the temp
								// file is not renamed below.
								while(_isStop != null && ! _isStop.isStop){
									len = is.read(buffer);
									if(len != -1){
										savelen += len;
										fos.write(buffer, 0, len);
										if(progressCallBack != null) {
											// Progress is reported after every chunk of at most
											// 2048 bytes; totalLen may be -1.
											progressCallBack.progress(savelen, totalLen, param);
										}
									}else{
										break;
									}
								}
								// An exception thrown in the loop sets failed, so a partial temp
								// file is never renamed.
								fos.flush();
							}catch(Exception e){
								failed = true;
								ConfigureLog4J.printStackTrace(e, Log);
							}finally{
								try{
									if(is != null){
								    	is.close();
								    }
								}catch(IOException e){
									ConfigureLog4J.printStackTrace(e, Log);
								}finally{
									is = null;
								}
								try{
									if(fos != null){
										fos.close();
								    }
								}catch(IOException e){
									ConfigureLog4J.printStackTrace(e, Log);
								}finally{
									fos = null;
								}
							}
							// only a complete, error-free download replaces the target file
							if((totalLen == savelen || (totalLen == -1 && len == -1)) && ! failed){
								File tempFile2 = new File(saveFile.getAbsolutePath() + ".xhrTemp");
								if(tempFile2.exists()){
									// An existing target is never overwritten; in that case the
									// completed temp file stays on disk. The final progress call
									// passes contentLength as both values, so it is -1/-1 when the
									// length is unknown.
									if(! saveFile.exists()){
										if(progressCallBack != null) {
											progressCallBack.progress(xhrResponse.contentLength, xhrResponse.contentLength, param);
										}
										tempFile2.renameTo(saveFile);
									}
								}
							}
						}
					}
				} catch (IOException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					if (body != null) {
						body.close();
					}
				}
			}else{
				// On a non-2xx code the status, the headers and the body text are stored
				// regardless of saveType.
				xhrResponse.code = response.code();
				Headers responseHeaders = response.headers();
				if (responseHeaders != null) {
					xhrResponse.headerFields = responseHeaders.toMultimap();
				}
				if((response.body()) != null) {
					xhrResponse.result = response.body().string();
				}
			}
			// time now holds only the parsing duration, separate from the network time passed in
			// as requstTime.
			time = System.currentTimeMillis() - time;
			// The logged body is cut to 2048 characters. result is dereferenced here, so a null
			// result throws into the outer catch and skips the summary log, while the fields
			// already set stay set.
			int resultLength = (xhrResponse.result.length() > 2048) ? 2048 : xhrResponse.result.length();
			xhr.printInfoLog("===== okHttp After" + param.method + " start =====\n" 
						+ response.request().url().toString() + "\nRequest Headers::\n" + (response.request().headers() != null ? (response.request().headers().toString() + "\n"):"") 
						+ ((param.method.equals("POST") || param.method.equals("PUT")) ? ("Request body::\n" + ((param.putData != null || param.putStringData != null)?((param.putData != null ? param.putData.toString() : param.putStringData)+"\n"):(param.putBitmap != null ? "Bitmap\n" : (param.putFile != null ? "File\n" : (param.putBodyString !=null ? (param.putBodyString + "\n") : (param.putBodyData == null ? "no data\n" : ("byte[" + param.putBodyData.length + "]\n"))))))):"")
						+ "Request retryTime::" + retryTime + "\n"
						+ "Build request time consuming::" + beforeRequst + "ms\n"
						+ "Response code::" + xhrResponse.code + "\n"
						+ "Request time consuming::" + requstTime + "ms\n"
						+ "Response Headers::\n" + (response.headers() != null ? (response.headers().toString() + "\n"):"")
						+ "Request returns after parsing time consuming::"  + time + "ms\n"
						+ "===== okHttp After" + param.method + " end =====\n"+ "Response body::\n" 
						+ ((param.saveType != 0 && response.isSuccessful()) ? "data stream":xhrResponse.result.substring(0, resultLength)));
        } catch (Exception e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
        }finally {
        	// Closing releases the connection even when parsing threw; the body was already closed
        	// in the inner finally on the success path.
        	if (response != null) {
        		response.close();
        	}
        }
		return xhrResponse;
	}
	
	/**
	 * Returns the same xhrResponse it was given. If every attempt fails, that object is returned
	 * with the fields it already had.
	 */
	protected static xhrResponse requestToServerByOkhttp(final xhrParameter param, final File saveFile, final xhrProgress progressCallBack, final isStop _isStop, final xhrResponse xhrResponse){
		boolean isTimeOut = true;
		// buildTime first holds a start timestamp and is turned into the combined build duration
		// of the client and the request.
		long buildTime = System.currentTimeMillis();
		OkHttpClient client = buildOkHttpClient(param, progressCallBack);
		Request request = buildOkHttpRequest(param, progressCallBack);
		try {
			buildTime = System.currentTimeMillis() - buildTime;
			long requstTime = System.currentTimeMillis();
			xhr.printInfoLog("===== okHttp before" + param.method + " start =====\n" 
					+  request.url().toString() + "\nRequest Headers::\n" + (request.headers() != null ? (request.headers().toString() + "\n"):"") 
					+ ((param.method.equals("POST") || param.method.equals("PUT")) ? ("Request body::\n" + ((param.putData != null || param.putStringData != null)?((param.putData != null ? param.putData.toString() : param.putStringData)+"\n"):(param.putBitmap != null ? "Bitmap\n" : (param.putFile != null ? "File\n" : (param.putBodyString !=null ? (param.putBodyString + "\n") : (param.putBodyData == null ? "no data\n" : ("byte[" + param.putBodyData.length + "]\n"))))))):"")
					+ "Build request time consuming::" + buildTime + "ms\n"
					+ "===== okHttp before" + param.method + " end =====\n");
			// An upload with putFile is enqueued, and this thread polls every 50 ms until the call
			// is canceled. _OkhttpCallback cancels it in both onFailure and onResponse, and a stop
			// request cancels it here. _isStop must be non-null on this path, since it is
			// dereferenced.
			if(param.putFile != null) {
				Call call = client.newCall(request);
		        call.enqueue(new _OkhttpCallback(param, saveFile, progressCallBack, _isStop, xhrResponse, buildTime, requstTime, 1));
		        while(! call.isCanceled()) {
		        	Thread.sleep(50);
		        	if(_isStop.isStop) {
		        		call.cancel();
		        		requstTime = System.currentTimeMillis() - requstTime;
		        		long parseTime = System.currentTimeMillis();
		        		xhrResponse.code = 0;
		        		xhrResponse.result = "user cancel.";
		        		parseTime = System.currentTimeMillis() - parseTime;
		        		xhr.printInfoLog("===== okHttp After" + param.method + " start =====\n" 
								+ request.url().toString() + "\nRequest Headers::\n" + (request.headers() != null ? (request.headers().toString() + "\n"):"") 
								+ "Request body::\nFile\n"
								+ "Build request time consuming::" + buildTime + "ms\n"
								+ "Response code::" + xhrResponse.code + "\n"
								+ "Request time consuming::" + requstTime + "ms\n"
								+ "Response Headers::\n"
								+ "Request returns after parsing time consuming::"  + parseTime + "ms\n"
								+ "===== okHttp After" + param.method + " end =====\n"
								+ "Response body::\n" + xhrResponse.result);
		        	}
		        }
		        xhr.printInfoLog("okHttp putFile request end.");
			}else{
				Response response = null;
				try{
					int retryTime = 0;
					// Makes up to connectTimeoutRetryTime attempts; with 0 or less, nothing is
					// sent. requstTime keeps the start time from before the first attempt, so the
					// duration covers every attempt.
					while(isTimeOut && (retryTime < param.connectTimeoutRetryTime)) {
						retryTime++;
						long attemptStart = System.currentTimeMillis();
						try {
							response = client.newCall(request).execute();
							requstTime = System.currentTimeMillis() - requstTime;
							isTimeOut = false;
						} catch (Exception e) {
							// retry only when the failure took about as long as the connect timeout
							if((System.currentTimeMillis() - attemptStart) < (param.connectTimeout - 1000)) {
								isTimeOut = false;
							}
							ConfigureLog4J.printStackTrace(e, Log);
							response = null;
						}
					}
					// Without a response, only the stack traces are logged and xhrResponse is left
					// unchanged.
					if(response != null) {
						acceptOkHttpResponse(param, response, saveFile, progressCallBack, _isStop, xhrResponse, buildTime, requstTime, retryTime);
					}
				}catch(Exception e1){
					ConfigureLog4J.printStackTrace(e1, Log);
				}				
			}
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return xhrResponse;
	}
	
	/**
	 * Carries everything acceptOkHttpResponse needs across the asynchronous upload; requstTime
	 * arrives as a start timestamp and is turned into a duration when the call completes. The
	 * retry count is always 1 here.
	 */
	private static class _OkhttpCallback implements Callback{
		xhrParameter param;
		File saveFile;
        xhrProgress progressCallBack;
		isStop _isStop;
		xhrResponse response;
		long beforeRequst;
		long requstTime;
		int retryTime;
		
		private _OkhttpCallback(xhrParameter _xhrParameter, File _saveFile, xhrProgress _xhrProgress, isStop isStop, xhrResponse _xhrResponse, long _beforeRequst, long _requstTime, int _retryTime) {
			param = _xhrParameter;
			saveFile = _saveFile;
			progressCallBack = _xhrProgress;
			_isStop = isStop;
			response = _xhrResponse;
			beforeRequst = _beforeRequst;
			requstTime = _requstTime;
			retryTime = _retryTime;
		}

        /**
         * A failed upload stores code 0 and the exception message as the result. The cancel at the
         * end flips isCanceled, which lets the polling loop in requestToServerByOkhttp exit.
         */
        @Override public void onFailure(Call call, IOException e) {
        	requstTime = System.currentTimeMillis() - requstTime;
    		long parseTime = System.currentTimeMillis();
    		response.code = 0;
    		response.result = e.getMessage();
    		parseTime = System.currentTimeMillis() - parseTime;
    		xhr.printInfoLog("===== okHttp After" + param.method + " start =====\n" 
    				+ call.request().url().toString() + "\nRequest Headers::\n" + (call.request().headers() != null ? (call.request().headers().toString() + "\n"):"") 
    				+ "Request body::\nFile\n"
    				+ "Build request time consuming::" + beforeRequst + "ms\n"
    				+ "Response code::" + response.code + "\n"
    				+ "Request time consuming::" + requstTime + "ms\n"
    				+ "Response Headers::\n"
    				+ "Request returns after parsing time consuming::"  + parseTime + "ms\n"
    				+ "===== okHttp After" + param.method + " end =====\n"
    				+ "Response body::\n" + response.result);
        	call.cancel();
        }
        
        /**
         * The response is parsed on OkHttp's callback thread; only after that does cancel release
         * the polling thread, so xhrResponse is filled before requestToServerByOkhttp returns.
         */
        @Override public void onResponse(Call call, Response response) throws IOException {
        	requstTime = System.currentTimeMillis() - requstTime;
        	acceptOkHttpResponse(param, response, saveFile, progressCallBack, _isStop, this.response, beforeRequst, requstTime, retryTime);
        	call.cancel();
        }
    }
	
	/**
	 * Added as a network interceptor so that every response body read through the client passes
	 * through ProgressResponseBody.
	 */
	private static class ProgressIntercept implements Interceptor{
        private final xhrProgress progressCallBack;
        private final xhrParameter param;
        
        public ProgressIntercept(xhrProgress listener, xhrParameter _xhrParameter) {
        	progressCallBack = listener;
        	param = _xhrParameter;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            //将responseBody包装一下
            return response.newBuilder().body(new ProgressResponseBody(response.body(), progressCallBack, param)).build();
        }
    }
	
	/**
	 * Reports download progress as the wrapped body is consumed. Length and type come straight
	 * from the original body.
	 */
	private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final xhrProgress progressListener;
        private BufferedSource bufferedSource;

        private xhrParameter param;

        public ProgressResponseBody(ResponseBody _responseBody, xhrProgress _progressListener, xhrParameter _xhrParameter) {
            responseBody = _responseBody;
            progressListener = _progressListener;
            param = _xhrParameter;
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // buffer and one running byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    //每次都直接暴露进度，交给回调处理
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.progress(totalBytesRead, responseBody.contentLength(), param);
                    return bytesRead;
                }
            };
        }
    }
	
	/**
	 * Streams a JPEG of a clone of the bitmap, at xhrUseQuality, straight into the request sink.
	 * contentLength is not overridden, so its length is unknown (-1) to OkHttp. A null or recycled
	 * clone writes nothing, which gives an empty body.
	 */
	private static class BitmapRequestBody extends RequestBody{
        private MyBitmap myBitmap = null;

        public BitmapRequestBody(MyBitmap _myBitmap) {
        	myBitmap = _myBitmap;
        }

        @Override
        public MediaType contentType() {
            return (MediaType.parse("application/octet-stream"));
        }
        
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
        	if (myBitmap != null){
        		Bitmap _bitmap = myBitmap.cloneBitmap();
        		if((_bitmap != null) && ! _bitmap.isRecycled()){
        			_bitmap.compress(Bitmap.CompressFormat.JPEG, myBitmap.xhrUseQuality, sink.outputStream());
		            sink.flush();
		            sink.close();
		            // Only the clone is recycled; the bitmap held by MyBitmap is left as it was.
		            if(! _bitmap.isRecycled()){
		            	_bitmap.recycle();
		            }
        		}
        	}
        }        
    }
	
	/**
	 * Wraps another body so that each write to the network reports upload progress; the type and
	 * length come from the wrapped body.
	 */
	public static class ProgressRequestBody extends RequestBody{
        private final RequestBody requestBody;
        private final xhrProgress progressListener;
        private BufferedSink bufferedSink;
        private final xhrParameter param;
        
        public ProgressRequestBody(RequestBody _requestBody, xhrProgress _progressListener, xhrParameter _param) {
            requestBody = _requestBody;
            progressListener = _progressListener;
            param = _param;
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The counting sink is created on the first writeTo and reused after that.
            if (bufferedSink == null) {
                bufferedSink = Okio.buffer(sink(sink));
            }
            requestBody.writeTo(bufferedSink);
            // Flushing pushes the last buffered bytes through the counting sink before writeTo
            // returns, so the final progress call reports the full length.
            bufferedSink.flush();
        }

        private ForwardingSink sink(Sink sink) {
            return new ForwardingSink(sink) {
            	long bytesWritten = 0L;
                long contentLength = 0L;
                @Override public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The length is looked up on the first write and then cached; a length of 0 is
                    // looked up again on each write. A 10000-byte body written as 8192 and then
                    // 1808 bytes reports 8192/10000 and then 10000/10000.
                    if (contentLength == 0) {
                        //获得contentLength的值，后续不再调用
                        contentLength = contentLength();
                    }
                    //增加当前写入的字节数
                    bytesWritten += byteCount;
                    Log.info("Upload completed percentage:" + bytesWritten + "/" + contentLength);
                    //回调上传接口
                    progressListener.progress(bytesWritten, contentLength, param);
                }
            };
        }
    }
}
