/*
 * Represents a CDMI user account on the aqua server and keeps the owning aqua instance's current
 * user in step with it. The first constructor loads the account with a blocking HTTP GET using
 * Basic credentials. The second builds it from values already known. The third fills it from JSON.
 * The first two register the user as aqua.mUser only when isEmpty is false, and setByJSONObject
 * copies objectName into aqua.mUserName. toJSONObject writes back the same five attributes
 * setByJSONObject reads, and modifyPassword posts a new password on aqua.fixedThreadPool and
 * reports the outcome through a Handler.
 */
package com.syterix.aqua.object;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.aqua.aqua;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class aquaUser {

	private static Logger Log = Logger.getLogger(aquaUser.class);

	public static final String ATTR_OBJECT_TYPE = "objectType";
	public static final String ATTR_OBJECT_ID = "objectID";
	public static final String ATTR_OBJECT_NAME = "objectName";
	public static final String ATTR_DOMAIN_URI = "domainURI";
	public static final String ATTR_SECRET_ACCESS_KEY = "secretAccessKey";
	public static final String ATTR_METADATA = "metadata";

	/**
	 * Filled from the JSON attributes above; isEmpty requires objectID and secretAccessKey but not
	 * the others.
	 */
	public String objectType = null;
	public String objectID = null;
	public String objectName = null;
	public String domainURI = null;
	public String secretAccessKey = null;

	/**
	 * Compared in modifyPassword to skip an unchanged password, and replaced only after the server
	 * accepts a new one.
	 */
	public String password = null;

	/**
	 * Weak, so this user does not keep the aqua instance alive; once it is collected, isEmpty
	 * returns true and modifyPassword reports failure.
	 */
	public WeakReference<aqua> mWeakAqua = null;

	/**
	 * A blank username leaves every field null, so nothing is registered. The request is
	 * synchronous (async false) with 5000 ms connect and read timeouts, so this constructor blocks
	 * the calling thread for up to that long.
	 */
	public aquaUser(aqua aqua, String username, String password) {
		if (!TextUtils.isEmpty(username)) {
			mWeakAqua = new WeakReference<aqua>(aqua);
			this.password = password;
			xhr.xhrParameter xhrParam = new xhr.xhrParameter();
			try {
				xhrParam.url = "http://" + aqua.mIPAddress + "/aqua/rest/cdmi/cdmi_users/"
						+ URLEncoder.encode(username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every JVM must support, so in practice this catch only logs.
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhrParam.method = "GET";
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> header = new HashMap<String, String>();
			header.put("field", "Accept");
			header.put("value", "application/cdmi-user");
			requestHeaders.add(header);
			header = new HashMap<String, String>();
			header.put("field", "X-CDMI-Specification-Version");
			header.put("value", "1.0.2");
			requestHeaders.add(header);
			header = new HashMap<String, String>();
			header.put("field", "Authorization");
			// Base64 of "username:password" with NO_WRAP, so no line break is inserted into the
			// header value.
			header.put("value",
					"Basic "
							+ Base64.encodeToString((username + ":" + password).getBytes(),
									Base64.NO_WRAP));
			requestHeaders.add(header);
			header = new HashMap<String, String>();
			header.put("field", "x-aqua-user-domain-uri");
			header.put("value", mWeakAqua.get().mDomainURI);
			requestHeaders.add(header);
			xhrParam.requestHeaders = requestHeaders;
			xhrParam.async = false;
			xhrParam.connectTimeout = 5000;
			xhrParam.readTimeout = 5000;
			XHRequest request = new XHRequest(xhrParam);
			request.start();
			xhr.xhrResponse response = request.response;
			// Only a 200 with a non-empty body is parsed; any other response leaves the fields
			// null and the user unregistered.
			if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
				try {
					setByJSONObject(new JSONObject(response.result));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// Registration needs both objectID and secretAccessKey from the response.
			if (!isEmpty()) {
				aqua.mUser = this;
			}
		}
	}

	/**
	 * Makes no network call; domainURI is taken from the aqua instance rather than from the
	 * server.
	 */
	public aquaUser(aqua aqua, String username, String password, String objectID, String secretAccessKey) {
		mWeakAqua = new WeakReference<aqua>(aqua);
		this.password = password;
		objectType = "application/cdmi-user";
		this.objectID = objectID;
		objectName = username;
		this.secretAccessKey = secretAccessKey;
		domainURI = aqua.mDomainURI;
		if (!TextUtils.isEmpty(objectName) && mWeakAqua != null) {
			aqua.mUserName = objectName;
		}
		if (!isEmpty()) {
			aqua.mUser = this;
		}
	}

	/**
	 * Unlike the other constructors this never sets aqua.mUser, though setByJSONObject can still
	 * update aqua.mUserName.
	 */
	public aquaUser(aqua aqua, JSONObject jsonObject) {
		mWeakAqua = new WeakReference<aqua>(aqua);
		setByJSONObject(jsonObject);
	}

	public boolean isEmpty() {
		if (mWeakAqua == null || mWeakAqua.get() == null || objectID == null || secretAccessKey == null) {
			return true;
		}
		return false;
	}

	/**
	 * Only keys that are present and non-null overwrite fields, so partial JSON merges into
	 * existing values. Returns true when objectName is non-empty after the merge, even if it came
	 * from an earlier value or the aqua instance has been collected.
	 */
	public boolean setByJSONObject(JSONObject jsonObject) {
		boolean re = false;
		try {
			if (jsonObject.has(ATTR_OBJECT_TYPE) && !jsonObject.isNull(ATTR_OBJECT_TYPE)) {
				objectType = jsonObject.getString(ATTR_OBJECT_TYPE);
			}
			if (jsonObject.has(ATTR_OBJECT_ID) && !jsonObject.isNull(ATTR_OBJECT_ID)) {
				objectID = jsonObject.getString(ATTR_OBJECT_ID);
			}
			if (jsonObject.has(ATTR_OBJECT_NAME) && !jsonObject.isNull(ATTR_OBJECT_NAME)) {
				objectName = jsonObject.getString(ATTR_OBJECT_NAME);
			}
			if (jsonObject.has(ATTR_DOMAIN_URI) && !jsonObject.isNull(ATTR_DOMAIN_URI)) {
				domainURI = jsonObject.getString(ATTR_DOMAIN_URI);
			}
			if (jsonObject.has(ATTR_SECRET_ACCESS_KEY) && !jsonObject.isNull(ATTR_SECRET_ACCESS_KEY)) {
				secretAccessKey = jsonObject.getString(ATTR_SECRET_ACCESS_KEY);
			}

			if (!TextUtils.isEmpty(objectName) && mWeakAqua != null) {
				re = true;
				aqua aqua = mWeakAqua.get();
				if (aqua != null) {
					aqua.mUserName = objectName;
				}
			}

		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return re;
	}

	/**
	 * Returns null rather than an empty object when isEmpty is true; null fields are omitted and
	 * password is never written.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsObj = null;
		if (!isEmpty()) {
			try {
				jsObj = new JSONObject();
				if (objectType != null) {
					jsObj.put(ATTR_OBJECT_TYPE, objectType);
				}
				if (objectID != null) {
					jsObj.put(ATTR_OBJECT_ID, objectID);
				}
				if (objectName != null) {
					jsObj.put(ATTR_OBJECT_NAME, objectName);
				}
				if (domainURI != null) {
					jsObj.put(ATTR_DOMAIN_URI, domainURI);
				}
				if (secretAccessKey != null) {
					jsObj.put(ATTR_SECRET_ACCESS_KEY, secretAccessKey);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jsObj;
	}

	/**
	 * Returns false at once if the user is empty, newPassword is blank, handler is null or the
	 * password is unchanged. Otherwise it returns true, meaning only that the request was queued.
	 * The real outcome arrives later as the message built by XHResult.toMessage.
	 */
	public boolean modifyPassword(String newPassword, final Handler handler) {
		if (!isEmpty() && !TextUtils.isEmpty(newPassword) && handler != null) {
			if (password != null && password.contentEquals(newPassword)) {
				return false;
			}
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.putOpt("password", newPassword);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			aqua.fixedThreadPool.execute(new MyRunnable(jsonObj, handler) {
				@Override
				public void run() {
					// Starts as a failure so every early exit (aqua collected, JSON or encoding
					// error, rejected response) still sends a failure message.
					XHResult result = new XHResult(false);
					JSONObject jsonObj = (JSONObject) obj;
					if (mWeakAqua != null) {
						aqua aqua = mWeakAqua.get();
						if (aqua != null) {
							try {
								JSONObject jsonObjReq = new JSONObject();
								jsonObjReq.put(ATTR_OBJECT_NAME, objectName);
								jsonObjReq.put("password", jsonObj.getString("password"));
								xhr.xhrParameter xhrParam = aqua.getRequestParameter("POST",
										"/cdmi_users/" + URLEncoder.encode(objectName, "UTF-8"),
										"password;objectName", jsonObjReq, "application/cdmi-user", false);
								Map<String, String> header = new HashMap<String, String>();
								header.put("field", "x-aqua-user-domain-uri");
								header.put("value", aqua.mDomainURI);
								// Appended to the header list that getRequestParameter placed in
								// xhrParam.
								xhrParam.requestHeaders.add(header);
								result.setResponse(xhr.requestToServer(xhrParam));
								if (result.isResponseSuccess()) {
									// Runs on the pool thread, after the server reports success.
									password = jsonObj.getString("password");
									result.setIsSuccess(true);
								}
							} catch (JSONException | UnsupportedEncodingException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
					// Sent on every path, so the caller always receives exactly one reply.
					wHandler.sendMessage(result.toMessage());
				}
			});
			return true;
		}
		return false;
	}

}
