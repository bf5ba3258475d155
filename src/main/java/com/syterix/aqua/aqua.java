/*
 * Holds the connection state for one REST server (address, domain URI, user root and signed-in
 * user) and turns paths into request URLs or xhr request parameters. When a non-empty user is set,
 * each built request is signed with HMAC-SHA1 over the method, content type, a timestamp and the
 * resource path under aquaRoot, keyed by the user's secretAccessKey. The signature goes into an
 * aquatoken query parameter or into Authorization and x-aqua-date headers. Constructors start xhr
 * and create the static database helper when it is still null, and login, logout and clear replace
 * or reset the user and address state.
 */
package com.syterix.aqua;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.aqua.object.aquaUser;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class aqua {
	private static Logger Log = Logger.getLogger(aqua.class);
	public String mIPAddress = null;
	/**
	 * Derived from mDomainURI in the constructor and setData, then substituted for ${userRoot} by
	 * formatPath.
	 */
	public String mUserRoot = null;
	public String mDomainURI = null;
	public static final String CONTENT_TYPE_OBJECT = "application/cdmi-object";
	public static final String CONTENT_TYPE_USER = "application/cdmi-user";
	public static final String CONTENT_TYPE_CONTAINER = "application/cdmi-container";
	public static final String CONTENT_TYPE_OBJECT_AND_CONTAINER = "application/cdmi-node";
	public final String aquaRoot = "/aqua/rest/cdmi";
	public aquaUser mUser = null;
	public String mUserName = null;
	/**
	 * Sizes both pools below, so a 2-core device gets 8 threads in fixedThreadPool and 4 in the
	 * attachment pool.
	 */
	private final static int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	public final static ExecutorService fixedThreadPool = Executors
			.newFixedThreadPool(cpuCount * 4, new MyDefaultThreadFactory(
					"aqua"));
	public final static ExecutorService createAquaObjectHaveAttachmentTaskThreadPool = Executors
			.newFixedThreadPool(cpuCount * 2, new MyDefaultThreadFactory(
					"createAquaObjectHaveAttachmentTask"));
	/**
	 * Static, so every instance shares the one helper made by whichever constructor runs first.
	 */
	public static AquaDatabaseHelperEx databaseEx = null;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean equals(Object object) {
		Log.info("equals:o.getClass().getName()=" + object.getClass().getName());
		boolean ret = false;
		if (this == object) {
			ret = true;
		} else if (object.getClass().getName()
				.compareTo(this.getClass().getName()) == 0) {
			aqua aquaTemp = (aqua) object;
			String aquaTemp_IPAddress = "";
			String aquaTemp_DomainURI = "";
			String aquaTemp_Username = "";
			if (aquaTemp.mIPAddress != null) {
				aquaTemp_IPAddress = aquaTemp.mIPAddress;
			}
			if (aquaTemp.mDomainURI != null) {
				aquaTemp_DomainURI = aquaTemp.mDomainURI;
			}
			if (aquaTemp.mUser != null && aquaTemp.mUser.objectName != null
					&& aquaTemp.mUser.objectName.length() > 0) {
				aquaTemp_Username = aquaTemp.mUser.objectName;
			}
			ret = equals(aquaTemp_IPAddress, aquaRoot, aquaTemp_DomainURI,
					aquaTemp_Username);
		}

		return ret;
	}

	/**
	 * Checks address, root, domain URI and user name in that order and stops at the first
	 * mismatch. The user name comes from mUser.objectName, not mUserName, and is compared
	 * case-sensitively.
	 */
	public boolean equals(String ipAddress, String xaquaRoot,
			String domainURI, String username) {
		boolean ret = false;
		String thisIPAddress = "";
		String thisXaquaRoot = "";
		String thisDomainURI = "";
		String thisUsername = "";
		if (mIPAddress != null) {
			thisIPAddress = mIPAddress;
		}
		if (xaquaRoot != null) {
			thisXaquaRoot = xaquaRoot;
		}
		if (mDomainURI != null) {
			thisDomainURI = mDomainURI;
		}
		if (mUser != null && mUser.objectName != null
				&& mUser.objectName.length() > 0) {
			thisUsername = mUser.objectName;
		}
		ret = (thisIPAddress.compareTo(ipAddress) == 0);
		if (ret) {
			ret = (thisXaquaRoot.compareTo(xaquaRoot) == 0);
		}
		if (ret) {
			ret = (thisDomainURI.compareTo(domainURI) == 0);
		}
		if (ret) {
			ret = thisUsername.equals(username);
		}
		return ret;
	}

	/**
	 * Leaves address and domain unset, so setData must run before any URL is built from this
	 * instance.
	 */
	public aqua(Context context) {
		xhr.start(context);

		if (databaseEx == null) {
			databaseEx = new AquaDatabaseHelperEx(context);
		}
	}

	public aqua(Context context, String ipAddress, String domainURI)
			throws Exception {

		if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(domainURI)) {
			throw new Exception("Some parameters are wrong.");
		}

		xhr.start(context);

		if (databaseEx == null) {
			databaseEx = new AquaDatabaseHelperEx(context);
		}

		mIPAddress = ipAddress;
		mDomainURI = domainURI;
		// Drops the first 13 characters and the last one. A 20-character domainURI keeps
		// characters 13 to 18, a 14-character one gives "", and anything shorter throws
		// StringIndexOutOfBoundsException.
		mUserRoot = domainURI.substring(13, domainURI.length() - 1);
	}

	public void setData(String ipAddress, String domainURI) throws Exception {
		if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(domainURI)) {
			throw new Exception("Some parameters are wrong.");
		}

		mIPAddress = ipAddress;
		mDomainURI = domainURI;
		mUserRoot = domainURI.substring(13, domainURI.length() - 1);
	}

	public boolean hasLogin() {
		// mUserName must match the user's objectName ignoring case. Both login methods clear
		// mUserName and never set it, so this stays false until code elsewhere assigns it.
		return !TextUtils.isEmpty(mIPAddress)
				&& !TextUtils.isEmpty(mDomainURI) && databaseEx != null
				&& !TextUtils.isEmpty(mUserName) && mUser != null
				&& !mUser.isEmpty()
				&& mUserName.equalsIgnoreCase(mUser.objectName);
	}

	/**
	 * Keeps the first 19 characters, so "yyyy-MM-ddTHH:mm:ss.ffffffZ" becomes "yyyy-MM-dd
	 * HH:mm:ss" and is parsed as UTC. Empty input returns 0, and so does a parse failure after it
	 * is logged. Non-empty input shorter than 19 characters throws.
	 */
	public static long aquaTimeToLong(String aquaTime) {
		long ret = 0;
		if (!TextUtils.isEmpty(aquaTime)) {
			aquaTime = aquaTime.substring(0, 19).replace("T", " ");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				ret = sdf.parse(aquaTime).getTime();
			} catch (ParseException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	public static String domainUriToDomain(String domainURI) {
		// Joins the path segments from the last down to index 2 with dots. For example "/a/b/c/d/"
		// splits to ["", "a", "b", "c", "d"] and gives "@d.c.b". Null gives "@".
		String ret = "@";
		if (domainURI != null) {
			String[] domainURIs = domainURI.split("/");
			for (int i = domainURIs.length - 1; i > 1; --i) {
				if (i < domainURIs.length - 1) {
					ret += ".";
				}
				ret += domainURIs[i];
			}
		}
		return ret;
	}

	public static String LongTimeToAquaTime(long time) {
		String ret = null;
		// Returns null for zero or negative times.
		if (time > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Subtracts the default zone's current raw and DST offsets so that formatting in local
			// time prints UTC wall time, then appends ".000000Z".
			time -= Calendar.getInstance().get(Calendar.ZONE_OFFSET)
					+ Calendar.getInstance().get(Calendar.DST_OFFSET);
			ret = sdf.format(new Date(time)).replace(" ", "T") + ".000000Z";
		}
		return ret;
	}

	public String formatPath(String path) {
		String ret = "";
		if (path != null) {
			ret = path;
			if (mUserRoot != null) {
				// Without a user root the path is returned unchanged. A null path gives "".
				ret = path.replace("${userRoot}", mUserRoot);
			}
		}
		return ret;
	}

	public String formatRequestURI(String method, String uri) {
		String ret = "";
		String parameter = "";
		// Splits off the query, with its "?", so only path segments are encoded.
		if (uri.contains("?")) {
			parameter = uri.substring(uri.indexOf("?"));
			uri = uri.substring(0, uri.indexOf("?"));
		}
		String uriTemp = "";
		// A leading "/" yields an empty first segment, so the loop produces a "//" prefix that is
		// trimmed next. split drops trailing empty strings, so a trailing slash is restored
		// afterwards. For example "/x/y/" gives "//x/y", then "/x/y", then "/x/y/".
		String[] uris = uri.split("/");
		for (int i = 0; i < uris.length; ++i) {
			uriTemp += "/" + UrlDeal.encodeURIComponent(uris[i]);
		}
		if (uriTemp.startsWith("//")) {
			uriTemp = uriTemp.substring(1);
		}
		if (uri.endsWith("/") && !uriTemp.endsWith("/")) {
			uriTemp = uriTemp + "/";
		}
		uri = uriTemp;

		// Adds aquaRoot only when the path does not already start with it.
		if (uri.indexOf(aquaRoot) == 0) {
			ret = "http://" + mIPAddress + uri + parameter;
		} else {
			ret = "http://" + mIPAddress + aquaRoot + uri + parameter;
		}
		aquaUser user = mUser;
		// Skips signing when the URL already carries aquatoken, so an already signed URL is not
		// given a second token.
		if (user != null && !user.isEmpty() && !ret.contains("aquatoken=")) {
			String xaquaDate = String.valueOf(TimeUtil.aquaCurrentTimeMillis());
			String canonicalizedAquaResource = uri;
			if (uri.indexOf(aquaRoot) != 0) {
				canonicalizedAquaResource = aquaRoot + uri;
			}
			String content_MD5 = "";
			String content_Type = "";
			// The MD5 and type parts are empty and the type has no newline before the date, so a
			// GET signs "GET\n\n<date>\n/aqua/rest/cdmi/<path>".
			String stringToSign = method + "\n" + content_MD5 + "\n"
					+ content_Type + xaquaDate + "\n"
					+ canonicalizedAquaResource;
			String signature = "";
			// If any of these calls fails, signature stays "" and the token is still appended with
			// an empty signature.
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				SecretKeySpec keySpec = new SecretKeySpec(
						user.secretAccessKey.getBytes("UTF-8"), "HmacSHA1");
				mac.init(keySpec);

				byte[] aquaRaw = mac.doFinal(stringToSign.getBytes("UTF-8"));
				signature = Base64.encodeToString(aquaRaw, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (InvalidKeyException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			// Appends with "&" when the original URI had a query and with "?" otherwise.
			if (ret.indexOf("?") > 0) {
				ret += "&";
			} else {
				ret += "?";
			}
			try {
				ret += "aquatoken="
						+ URLEncoder.encode(user.objectID, "UTF-8") + ":"
						+ URLEncoder.encode(signature, "UTF-8");
				ret += "&xaquadate=" + xaquaDate;
			} catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * Leaves absolute http(s) URLs unchanged and otherwise only adds host and root, with no
	 * segment encoding and no signing.
	 */
	public String formatRequestURINoAuthorization(String uri) {
		String ret = uri;
		if (!uri.startsWith("http")) {
			if (uri.startsWith(aquaRoot)) {
				ret = "http://" + mIPAddress + uri;
			} else {
				ret = "http://" + mIPAddress + aquaRoot + uri;
			}
		}
		return ret;
	}

	public xhr.xhrParameter getRequestParameter(String method, String uri,
			String parameter, JSONObject putData, String contentType, boolean async) {
		xhr.xhrParameter ret = null;
		// Drops parameters after ";", so "application/cdmi-object; charset=utf-8" becomes
		// "application/cdmi-object" before it is used in headers and in the signed string.
		if(contentType!=null && contentType.contains(";")){
			contentType = contentType.substring(0, contentType.indexOf(";"));
		}
		ret = new xhr.xhrParameter();
		ret.method = method;

		String uriTemp = "";
		String[] uris = uri.split("/");
		for (int i = 0; i < uris.length; ++i) {
			uriTemp += "/" + UrlDeal.encodeURIComponent(uris[i]);
		}
		if (uriTemp.startsWith("//")) {
			uriTemp = uriTemp.substring(1);
		}
		if (uri.endsWith("/") && !uriTemp.endsWith("/")) {
			uriTemp = uriTemp + "/";
		}
		uri = uriTemp;

		if (uri.indexOf(aquaRoot) == 0) {
			// parameter is appended after "?" as given, without encoding.
			ret.url = "http://" + mIPAddress
					+ uri
					+ ((parameter != null) ? ("?" + parameter) : "");
		} else {
			ret.url = "http://" + mIPAddress + aquaRoot + uri
					+ ((parameter != null) ? ("?" + parameter) : "");
		}
		// Each header is a map with "field" and "value" keys, which is the shape stored in
		// xhrParameter.requestHeaders.
		ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
		Map<String, String> header = new HashMap<String, String>();
		// Accept and Content-Type get the same type. A fresh map is then started so the connection
		// header does not overwrite them.
		if (contentType != null && contentType.length() > 0) {
			header.put("field", "Accept");
			header.put("value", contentType);
			requestHeaders.add(header);
			header = new HashMap<String, String>();
			header.put("field", "Content-Type");
			header.put("value", contentType);
			requestHeaders.add(header);
			header = new HashMap<String, String>();
		}
		header.put("field", "connection");
		header.put("value", "Keep-Alive");
		requestHeaders.add(header);
		aquaUser user = mUser;
		if (user != null && !user.isEmpty()
				&& !ret.url.contains("aquatoken=")) {
			String xaquaDate = String.valueOf(TimeUtil.aquaCurrentTimeMillis());
			String canonicalizedAquaResource = uri;
			if (uri.indexOf(aquaRoot) != 0) {
				canonicalizedAquaResource = aquaRoot + uri;
			}
			// Unlike formatRequestURI, the content type is signed here and followed by a newline.
			// A null contentType enters the string as the text null.
			String stringToSign = method + "\n" + contentType + "\n"
					+ xaquaDate + "\n" + canonicalizedAquaResource;
			String signature = "";
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				SecretKeySpec keySpec = new SecretKeySpec(
						user.secretAccessKey.getBytes("UTF-8"), "HmacSHA1");
				mac.init(keySpec);

				byte[] aquaRaw = mac.doFinal(stringToSign.getBytes("UTF-8"));
				signature = Base64.encodeToString(aquaRaw, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (InvalidKeyException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			header = new HashMap<String, String>();
			header.put("field", "Authorization");
			// Carries the user's objectID and the signature, with the signing timestamp sent
			// separately in x-aqua-date.
			header.put("value", "AQUA " + user.objectID + ":" + signature);
			requestHeaders.add(header);
			header = new HashMap<String, String>();
			header.put("field", "x-aqua-date");
			header.put("value", xaquaDate);
			requestHeaders.add(header);
		}
		if (putData != null) {
			if (!TextUtils.isEmpty(contentType)) {
				// Only object uploads whose metadata has a non-empty cdmi_size get
				// x-aqua-file-truncate, carrying that size.
				if (contentType.equals(CONTENT_TYPE_OBJECT)) {
					JSONObject oMetadata = putData.optJSONObject("metadata");
					if (oMetadata != null) {
						String file_Truncate = "";
						String objectSize = JSONUtils.getString(oMetadata,
								"cdmi_size");
						if (!TextUtils.isEmpty(objectSize)) {
							file_Truncate = objectSize;
						}
						if (!TextUtils.isEmpty(file_Truncate)) {
							header = new HashMap<String, String>();
							header.put("field", "x-aqua-file-truncate");
							header.put("value", file_Truncate);
							requestHeaders.add(header);
						}
					}
				}
			}
		}
		ret.requestHeaders = requestHeaders;
		ret.async = async;
		// putData is left at its xhrParameter default when none is given.
		if (putData != null) {
			ret.putData = putData;
		}
		return ret;
	}

	/**
	 * Synchronized so concurrent logins on this instance run one at a time. The user is cleared
	 * first so a failed attempt leaves no user, and success depends only on the new aquaUser not
	 * being empty.
	 */
	public synchronized boolean login(String username, String pwd) {
		boolean ret = false;
		mUser = null;
		mUserName = null;
		aquaUser user = new aquaUser(this, username, pwd);
		if (!user.isEmpty()) {
			mUser = user;
			ret = true;
		} else {
			mUser = null;
		}
		return ret;
	}

	/**
	 * Same as the two-argument login, but the aquaUser also receives an objectID and
	 * secretAccessKey supplied by the caller.
	 */
	public synchronized boolean login(String username, String pwd,
			String objectID, String secretAccessKey) {
		boolean ret = false;
		mUser = null;
		mUserName = null;
		mUser = new aquaUser(this, username, pwd, objectID, secretAccessKey);
		if (!mUser.isEmpty()) {
			ret = true;
		} else {
			mUser = null;
		}
		return ret;
	}

	public void loginByHandler(String username, String pwd, Handler lHandler) {
		// Credentials travel to the worker inside a JSONObject held by MyRunnable as obj.
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("userName", username);
			userInfo.put("pwd", pwd);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		fixedThreadPool.execute(new MyRunnable(userInfo, lHandler) {
			@Override
			public void run() {
				JSONObject userInfo = (JSONObject) obj;
				String username = JSONUtils.getString(userInfo, "userName");
				String pwd = JSONUtils.getString(userInfo, "pwd");
				// what is 0 when login succeeds and 1 when it fails. The message goes to wHandler
				// from the pool thread.
				Message msg = new Message();
				msg.what = 0;
				if (!login(username, pwd)) {
					msg.what = 1;
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Also drops the address state, so setData is needed before reuse. databaseEx and the thread
	 * pools are left untouched.
	 */
	public void clear() {
		logout();
		mIPAddress = null;
		mDomainURI = null;
		mUserRoot = null;
	}

	/**
	 * Keeps address, domain and user root, so a later login can run without calling setData again.
	 */
	public void logout() {
		mUser = null;
		mUserName = null;
	}

}
