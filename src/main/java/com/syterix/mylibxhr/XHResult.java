/*
 * Turns a raw xhrResponse into a result that the application layer can query, and carries it to
 * handlers as an Android Bundle or Message. setResponse copies the status code, content length and
 * headers, and keeps the result text only for non-2xx codes. Success comes from an optional
 * app-supplied flag, falling back to the HTTP code when no flag is set. The error code, error
 * message and detail message are taken from the x-aqua-error-code and x-aqua-error-message
 * response headers first, then from the stored fallbacks. toXHRResponse rebuilds an xhrResponse
 * from the stored state.
 */
package com.syterix.mylibxhr;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基层与应用层网络结果交互类
 */
public class XHResult {
	private final static Logger Log = Logger.getLogger(XHResult.class);
	public final static String BUNDLE_KEY_CODE = "xhresult.code";
	public final static String BUNDLE_KEY_APP_CODE = "xhresult.app.code";
	public final static String BUNDLE_KEY_ERRORCODE = "xhresult.errorcode";
	public final static String BUNDLE_KEY_ERRORMESSAGE = "xhresult.errormessage";
	public final static String BUNDLE_KEY_DETAILMESSAGE = "xhresult.detailmessage";

	public int code = 0;
	/**
	 * Maps each header name to a String[] of URL-decoded values; the getters and toXHRResponse
	 * cast values back to String[].
	 */
	private JSONObject responseHeader = null;
	private long contentLength = -1;
	private String responseResult = null;// 错误消息
	private String detailMessage = null;// 应用层提供的详细错误消息
	/**
	 * Left null until the app sets a value, so isSuccess() can tell "not given" apart from false.
	 */
	private AtomicBoolean isSuccess = null;
	private int appCode = 0;

	public XHResult() {
	}

	/**
	 * @param isSuccess
	 *            应用层提供是否请求成功
	 */
	public XHResult(boolean isSuccess) {
		this.isSuccess = new AtomicBoolean(isSuccess);
	}

	public XHResult(xhr.xhrResponse response) {
		setResponse(response);
	}

	/**
	 * @return 请求是否成功（如果应用层没提供准确的成功状态，则使用HTTP响应码的值）
	 */
	public boolean isSuccess() {
		if (isSuccess != null) {
			return isSuccess.get();
		} else {
			return isResponseSuccess();
		}
	}

	/**
	 * @return HTTP响应码是否返回成功状态（[200,300)）
	 */
	public boolean isResponseSuccess() {
		return (code >= 200 && code < 300);
	}

	/**
	 * @return 消息what（成功为0，失败为1）
	 */
	public int getMsgWhat() {
		return isSuccess() ? 0 : 1;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setAppCode(int appCode) {
		this.appCode = appCode;
	}

	public int getAppCode() {
		return appCode;
	}

	public void setIsSuccess(boolean isSuccess) {
		if (this.isSuccess == null) {
			this.isSuccess = new AtomicBoolean(isSuccess);
		} else {
			this.isSuccess.set(isSuccess);
		}
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	/**
	 * appCode is not reset, so it survives clear().
	 */
	public void clear() {
		code = 0;
		responseHeader = null;
		detailMessage = null;
		contentLength = -1;
		responseResult = null;
		isSuccess = null;
	}

	/**
	 * The same reset as clear(), except that an app-supplied isSuccess flag and appCode are kept.
	 */
	public void setResponse(xhr.xhrResponse response) {
		code = 0;
		responseHeader = null;
		detailMessage = null;
		contentLength = -1;
		responseResult = null;
		if (response != null) {
			code = response.code;
			if (response.headerFields != null) {
				responseHeader = new JSONObject();
				try {
					for (String key : response.headerFields.keySet()) {
						List<String> list = response.headerFields.get(key);
						if (list != null && list.size() > 0) {
							String[] value = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								// Each value is decoded with decodeURIComponent before storage,
								// and the source list is emptied afterwards, which changes the
								// caller's xhrResponse.
								value[i] = UrlDeal.decodeURIComponent(list.get(i));
							}
							list.clear();
							responseHeader.put(key, value);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			contentLength = response.contentLength;
			// For a 2xx code the result body is not kept, so getErrorMessage() has nothing to fall
			// back on.
			if (!isResponseSuccess()) {
				responseResult = response.result;
			}
		}
	}

	/**
	 * @return HTTP响应码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return HTTP响应头返回的错误码
	 */
	public String getErrorCode() {
		String str = null;
		if (responseHeader != null && responseHeader.has("x-aqua-error-code")) {
			// Only the first value of the header is used.
			String[] values = (String[]) responseHeader.opt("x-aqua-error-code");
			if (!TextUtils.isEmpty(values[0])) {
				str = values[0];
			}
		}
		// With no usable header, the HTTP code is returned as text, for example 404 gives "404"
		// and a transport failure gives "0".
		if (TextUtils.isEmpty(str)) {
			return "" + code;
		} else
			return str;
	}

	/**
	 * @return HTTP响应头返回的错误消息
	 */
	public String getErrorMessage() {
		String str = null;
		if (responseHeader != null && responseHeader.has("x-aqua-error-message")) {
			String[] values = (String[]) responseHeader.opt("x-aqua-error-message");
			if (!TextUtils.isEmpty(values[0])) {
				str = values[0];
			}
		}
		if (TextUtils.isEmpty(str)) {
			str = responseResult;
		}
		return str;
	}

	/**
	 * 返回详细消息
	 * <p>
	 * 优先返回应用层提供的详细消息，如果没有，则返回网络层详细消息
	 * 
	 * @return 详细消息
	 */
	public String getDetailMessage() {
		// Example: a detail message "Login failed" and an error message "timeout" give "Login
		// failed\n(timeout)"; if both are empty, the error code is returned instead.
		String str = getErrorMessage();
		if (!TextUtils.isEmpty(detailMessage)) {
			if (!TextUtils.isEmpty(str)) {
				str = detailMessage + "\n(" + str + ")";
			} else {
				str = detailMessage;
			}
		}
		if (TextUtils.isEmpty(str)) {
			str = getErrorCode();
		}
		return str;
	}

	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putInt(BUNDLE_KEY_CODE, getCode());
		data.putInt(BUNDLE_KEY_APP_CODE, getAppCode());
		data.putString(BUNDLE_KEY_DETAILMESSAGE, getDetailMessage());
		data.putString(BUNDLE_KEY_ERRORCODE, getErrorCode());
		data.putString(BUNDLE_KEY_ERRORMESSAGE, getErrorMessage());
		return data;
	}

	public xhr.xhrResponse toXHRResponse() {
		xhr.xhrResponse response = new xhr.xhrResponse();
		response.code = code;
		if (responseHeader != null) {
			// Each stored String[] becomes a new list, so later changes to the result do not reach
			// the rebuilt map.
			response.headerFields = new HashMap<String, List<String>>();
			JSONArray ja = responseHeader.names();
			// names() 在没有任何键时返回 null
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					String[] value = (String[]) responseHeader.opt(JSONUtils.getString(ja, i));
					if (value != null && value.length > 0) {
						List<String> list = new ArrayList<String>();
						Collections.addAll(list, value);
						response.headerFields.put(JSONUtils.getString(ja, i), list);
					}
				}
			}
		}
		response.contentLength = contentLength;
		// Null for 2xx responses, because setResponse stores the result only for other codes.
		response.result = responseResult;
		return response;
	}

	public Message toMessage() {
		return toMessage(null);
	}

	/**
	 * A caller-supplied Message is filled in place and returned; what and data are always
	 * overwritten.
	 */
	public Message toMessage(Message msg) {
		if (msg == null) {
			msg = new Message();
		}
		msg.what = getMsgWhat();
		msg.setData(toBundle());
		if (!isSuccess()) {
			// obj carries the detail message text only on failure; on success it is not changed.
			msg.obj = getDetailMessage();
		}
		return msg;
	}
}
