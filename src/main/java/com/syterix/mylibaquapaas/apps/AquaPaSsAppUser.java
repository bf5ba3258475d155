/*
 * Client for the app-user endpoints on the Aqua host. Every call goes through request, which
 * builds the URL from aquaAddress and sends JSON with Accept, Content-Type and x-aqua-device
 * headers as a blocking request. Both login forms build a JSON body and hand it to login, which
 * clears and then refills the public token and key fields. createUser also blocks the caller.
 * getAuthCode and checkCodePublic go through post, which runs the request on
 * AquaPaas.fixedThreadPool and hands the resulting message to the given handler.
 */
package com.syterix.mylibaquapaas.apps;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app user logging in on the Aqua host (not on AquaPaaS itself): one login gives the PaaS
 * tokens and the Aqua (CDMI) keys together. These requests carry no app key, so they are not
 * signed.
 */
public class AquaPaSsAppUser {
	private static Logger Log = Logger.getLogger(AquaPaSsAppUser.class);
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_ACCESS_TOKEN = "access_token";
	public static final String ATTR_TOKEN_LIFE = "token_life";
	public static final String ATTR_REFRESH_TOKEN = "refresh_token";
	public static final String ATTR_DEVICE_ID = "device_id";
	public static final String ATTR_OBJECT_ID = "objectID";
	public static final String ATTR_SECRET_ACCESS_KEY = "secretAccessKey";

	private String aquaAddress = null;
	private String deviceModel = null;
	/**
	 * Used in the bodies of userLogin and createUser; userLogin2 sends its own domain argument
	 * instead.
	 */
	private String domain = null;

	public String user_id = null;
	public String access_token = null;
	public long token_life = 0;
	public String refresh_token = null;
	public String device_id = null;
	public String objectID = null;
	public String secretAccessKey = null;

	/**
	 * @param aquaAddress host[:port] of the Aqua server
	 * @param deviceModel sent in x-aqua-device
	 * @param domain the school's domain name, or null
	 */
	public AquaPaSsAppUser(String aquaAddress, String deviceModel, String domain) {
		this.aquaAddress = aquaAddress;
		this.deviceModel = deviceModel;
		this.domain = domain;
	}

	/**
	 * Login with a password.
	 */
	public XHResult userLogin2(String userName, String password, String domain) {
		JSONObject body = new JSONObject();
		try {
			// The name goes in with put and the rest with putOpt, which leaves out null values, so
			// a null password or domain is simply absent from the body. A null or empty userName
			// never reaches the server, because login checks it first.
			body.put("user_name", userName);
			body.putOpt("password", password);
			body.putOpt("domain", domain);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return login(userName, body);
	}

	/**
	 * Login with an access token issued to the app; the password, when given, is sent too.
	 */
	public XHResult userLogin(String userName, String password, String token) {
		JSONObject body = new JSONObject();
		try {
			body.put("user_name", userName);
			body.putOpt("password", password);
			body.putOpt("access_token", token);
			body.putOpt("domain", domain);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return login(userName, body);
	}

	/**
	 * POST /aquapaas/rest/apps/appuser/login. Success needs the PaaS tokens and the CDMI keys.
	 */
	private synchronized XHResult login(String userName, JSONObject body) {
		XHResult xhResult = new XHResult(false);
		// Everything is reset before the request, so a failed login leaves no tokens or keys from
		// an earlier one. When a parsed answer fails the success check, the values that were read
		// stay in the fields. synchronized keeps two logins on one instance from mixing their
		// fields.
		user_id = access_token = refresh_token = device_id = objectID = secretAccessKey = null;
		token_life = 0;
		if (!TextUtils.isEmpty(aquaAddress) && !TextUtils.isEmpty(userName)) {
			xhr.xhrResponse response = request("POST", "/login", body);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					user_id = JSONUtils.getString(json, ATTR_USER_ID);
					access_token = JSONUtils.getString(json, ATTR_ACCESS_TOKEN);
					token_life = JSONUtils.getLong(json, ATTR_TOKEN_LIFE, 0);
					refresh_token = JSONUtils.getString(json, ATTR_REFRESH_TOKEN);
					device_id = JSONUtils.getString(json, ATTR_DEVICE_ID);
					objectID = JSONUtils.getString(json, ATTR_OBJECT_ID);
					secretAccessKey = JSONUtils.getString(json, ATTR_SECRET_ACCESS_KEY);
					// All of user_id, access_token, refresh_token, objectID and secretAccessKey
					// must be non-empty, and token_life must be above 0; device_id is not checked.
					// An answer with token_life 0 is a failure even when every string is present.
					xhResult.setIsSuccess(!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(access_token)
							&& !TextUtils.isEmpty(refresh_token) && token_life > 0
							&& !TextUtils.isEmpty(objectID) && !TextUtils.isEmpty(secretAccessKey));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * POST /aquapaas/rest/apps/appuser/user: registers a user in an organization. 409 with
	 * x-aqua-error-code webpanel.user_id_exist when the user id is taken.
	 */
	public XHResult createUser(String userId, String userName, String password, String orgCode, String mobile, String orgName) {
		XHResult xhResult = new XHResult();
		// Without an address, user id or password, no request is made and the result is returned
		// with no response. The other fields are optional and are omitted when null.
		if (!TextUtils.isEmpty(aquaAddress) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
			JSONObject body = new JSONObject();
			try {
				body.put("user_id", userId);
				body.putOpt("user_name", userName);
				body.put("password", password);
				body.putOpt("org_code", orgCode);
				body.putOpt("org_name", orgName);
				body.putOpt("mobile", mobile);
				body.putOpt("domain", domain);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhResult.setResponse(request("POST", "/user", body));
		}
		return xhResult;
	}

	/**
	 * POST /aquapaas/rest/apps/appuser/authcode: sends an auth code to the phone.
	 */
	public void getAuthCode(String userId, String mobile, String userName, String schoolNumber, Handler wHandler) {
		JSONObject body = new JSONObject();
		try {
			body.putOpt("user_id", userId);
			body.putOpt("mobile", mobile);
			body.putOpt("user_name", userName);
			body.putOpt("school_number", schoolNumber);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		post("/authcode", body, wHandler);
	}

	/**
	 * POST /aquapaas/rest/apps/appuser/authcode/check: checks the code the phone received.
	 */
	public void checkCodePublic(String authCode, String orgCode, String orgName, String mobile, Handler wHandler) {
		JSONObject body = new JSONObject();
		try {
			body.putOpt("auth_code", authCode);
			body.putOpt("org_code", orgCode);
			body.putOpt("org_name", orgName);
			body.putOpt("mobile", mobile);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		post("/authcode/check", body, wHandler);
	}

	private void post(String path, JSONObject body, Handler wHandler) {
		// The path and body travel to the pool thread together as the runnable's obj.
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("path", path);
			parameter.put("body", body);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter, wHandler) {
			@Override
			public void run() {
				JSONObject _parameter = (JSONObject) obj;
				XHResult xhResult = new XHResult();
				// The address is checked on the pool thread. When it is empty, the handler still
				// gets a message, built from a result with no response.
				if (!TextUtils.isEmpty(aquaAddress)) {
					xhResult.setResponse(request("POST", JSONUtils.getString(_parameter, "path"), _parameter.optJSONObject("body")));
				}
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
	}

	private xhr.xhrResponse request(String method, String path, JSONObject body) {
		xhr.xhrParameter requestParameter = new xhr.xhrParameter();
		requestParameter.method = method;
		requestParameter.url = "http://" + aquaAddress + AquaPaas.rootPath + "/apps/appuser" + path;
		// Each header is a map with "field" and "value" keys, the form xhr.xhrParameter takes in
		// requestHeaders.
		ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
		Map<String, String> header = new HashMap<String, String>();
		header.put("field", "Accept");
		header.put("value", "application/json,text/plain");
		requestHeaders.add(header);
		header = new HashMap<String, String>();
		header.put("field", "Content-Type");
		header.put("value", "application/json");
		requestHeaders.add(header);
		header = new HashMap<String, String>();
		header.put("field", "x-aqua-device");
		// The device description from AquaPaas is turned into a string and URI-component encoded
		// before it goes into the header value.
		header.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
		requestHeaders.add(header);
		requestParameter.requestHeaders = requestHeaders;
		requestParameter.putData = body;
		// The request is blocking, so login and createUser hold up the thread that calls them,
		// while post gets its concurrency from the pool instead.
		requestParameter.async = false;
		return xhr.requestToServer(requestParameter);
	}
}
