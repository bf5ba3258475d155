/*
 * Holds the ad server addresses and device model, and builds signed xhr request parameters for the
 * ad REST API. getRequestParameter splits an absolute or relative uri into host, path and query,
 * encodes the path under root_path, and appends app_key, timestamp and query parameters. It then
 * signs the method, path and sorted parameter names and values with HMAC-SHA1, and attaches
 * headers that include the x-aqua-device JSON. LongTimeToAquaTime supplies the UTC timestamp for
 * both the signature and placement reports.
 */
package com.syterix.data_aquapaas_adv;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ADRequest {
	private static final Logger Log = Logger.getLogger(ADRequest.class);

	private static final String root_path = "/aquapaas_adv/rest/ads";
	private static final String app_key = "YOUR_APP_KEY";
	private static final String app_secret = "YOUR_APP_SECRET";

	public String adServerAddress = null;
	public String adItemAddress = null;

	public static final String X_AQUA_DEVICE_MODEL_TV = "tv";
	public static final String X_AQUA_DEVICE_MODEL_MOBILE = "mobile";
	public static final String X_AQUA_DEVICE_MODEL_UNKNOWN = "unknown";
	public String deviceModel = X_AQUA_DEVICE_MODEL_UNKNOWN;

	/**
	 * Set only by the one-argument constructor; ADPlacement treats such requests as already placed
	 * and sends no reports.
	 */
	public boolean isCableConnect = false;

	public ADRequest() {
	}

	public ADRequest(String adServerAddress) {
		this.adServerAddress = adServerAddress;
		isCableConnect = true;
	}

	public ADRequest(String adServerAddress, String adItemAddress) {
		if (adServerAddress != null && adServerAddress.length() > 0) {
			if (!adServerAddress.contains("://")) {
				adServerAddress = "http://" + adServerAddress;
			}
		}
		this.adServerAddress = adServerAddress;

		if (adItemAddress != null && adItemAddress.length() > 0) {
			if (!adItemAddress.contains("://")) {
				adItemAddress = "http://" + adItemAddress;
			}
		}
		this.adItemAddress = adItemAddress;
	}

	public ADRequest(String adServerAddress, String adItemAddress, String deviceModel) {
		this(adServerAddress, adItemAddress);
		this.deviceModel = deviceModel;
	}

	/**
	 * Subtracts the default zone and DST offsets so that formatting in the local zone prints UTC.
	 * Example: in UTC+8, 20:30:00 local becomes "...T12:30:00Z". Returns null for zero or negative
	 * input. The offsets are taken for the current moment, not for the given time.
	 */
	public static String LongTimeToAquaTime(long longTime) {
		String aquaTime = null;
		if (longTime > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			longTime = longTime - (java.util.Calendar.getInstance().get(Calendar.ZONE_OFFSET) + java.util.Calendar.getInstance().get(Calendar.DST_OFFSET));
			String datetimes = sdf.format(new Date(longTime));
			aquaTime = datetimes.replace(" ", "T") + "Z";
		}
		return aquaTime;
	}

	public xhr.xhrParameter getRequestParameter(String method, String uri, JSONObject params, JSONObject putData, String putStringData, boolean async) {
		xhr.xhrParameter result = null;
		String host = null;
		if (adServerAddress != null && adServerAddress.length() > 0) {
			result = new xhr.xhrParameter();
			result.method = method;
			// 获取地址
			String strhost = null;
			String path = null;
			if (uri.startsWith("http") && uri.contains("//")) {
				strhost = uri.substring(0, uri.indexOf("//") + 2);
				path = uri.substring(strhost.length());
				if (path.contains("/")) {
					strhost = strhost + path.substring(0, path.indexOf("/"));
					path = path.substring(path.indexOf("/"));
				} else {
					strhost = strhost + path;
					path = "";
				}
				host = strhost;
				uri = path;
			}
			// 获取参数
			String pathKey = null;
			String strParams = null;
			// Query pairs are merged into params, and keys already in params win. A pair that does
			// not split into exactly two parts, such as "flag" or "a=b=c", is dropped. The
			// passed-in params object itself receives the merged pairs.
			if (uri.contains("?")) {
				pathKey = uri.substring(0, uri.indexOf("?"));
				strParams = uri.substring(uri.indexOf("?") + 1);
				String[] paramsKeyValues = strParams.split("&");
				if (paramsKeyValues.length > 0) {
					if (params == null) {
						params = new JSONObject();
					}
					String keyValue[] = null;
					for (int i = 0; i < paramsKeyValues.length; i++) {
						keyValue = paramsKeyValues[i].split("=");
						if (keyValue.length == 2) {
							if (!params.has(keyValue[0])) {
								try {
									params.put(keyValue[0], keyValue[1]);
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					}
				}
			} else {
				pathKey = new String(uri);
			}
			// 路径分割
			String[] pathParts = pathKey.split("/");
			// 参数名
			ArrayList<String> headName = new ArrayList<String>();
			// 相对路径编码
			strhost = "";
			// Example: "placement" gives "/placement". "/a/b" splits into "", "a", "b" and gives
			// "//a/b", which the next check trims to "/a/b".
			for (int i = 0; i < pathParts.length; i++) {
				strhost = strhost + "/" + UrlDeal.encodeURIComponent(pathParts[i]);
			}
			if (strhost.startsWith("//")) {
				strhost = strhost.substring(1);
			}
			// split drops trailing empty strings, so a trailing "/" in pathKey is restored here.
			if (pathKey.endsWith("/")) {
				if (!strhost.endsWith("/")) {
					strhost = strhost + "/";
				}
			}
			// 添加基准路径
			if (!strhost.startsWith(root_path)) {
				strhost = root_path + strhost;
			}

			// A host taken from an absolute uri takes the place of adServerAddress.
			if (!TextUtils.isEmpty(host)) {
				result.url = host + strhost;
			} else {
				result.url = adServerAddress + strhost;
			}

			// app_key 和timestamp参数
			headName.add("app_key");
			headName.add("timestamp");
			// Computed once so that the URL and the signature carry the same timestamp.
			String aquaTimeStamp = LongTimeToAquaTime(System.currentTimeMillis());
			result.url += "?app_key=" + app_key + "&timestamp=" + UrlDeal.encodeURIComponent(aquaTimeStamp);
			// 请求参数
			if (params != null) {
				try {
					JSONArray keys = params.names();
					if (keys != null) {
						String headValue = null;
						String value = null;
						for (int i = 0; i < keys.length(); i++) {
							headValue = keys.getString(i);
							value = params.getString(keys.getString(i));
							// Parameters are appended in the order params.names() returns them,
							// and each name is also queued for the signature.
							result.url += "&" + headValue + "=" + UrlDeal.encodeURIComponent(value);
							headName.add(headValue);
						}

					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> connectionmap = new HashMap<String, String>();
			connectionmap.put("field", "connection");
			connectionmap.put("value", "Keep-Alive");
			requestHeaders.add(connectionmap);
			Map<String, String> x_aqua_device = new HashMap<String, String>();
			x_aqua_device.put("field", "x-aqua-device");
			x_aqua_device.put("value", UrlDeal.encodeURIComponent(ADRequest.getX_Aqua_Device(deviceModel).toString()));
			requestHeaders.add(x_aqua_device);
			// 签名串
			String stringToSign = method + strhost;
			// 参数名排序
			Collections.sort(headName, new Comparator<String>() {

				@Override
				public int compare(String object1, String object2) {
					int result = 0;
					result = object1.compareTo(object2);
					return result;
				}
			});
			// Each name is followed by ":value". Example with params a=1, b=2: names sort to a,
			// app_key, b, timestamp, giving "?a:1:app_key:<key>:b:2:timestamp:<ts>".
			if (headName.size() > 0) {
				stringToSign += "?";
				for (int i = 0; i < headName.size(); i++) {
					if (i > 0) {
						stringToSign += ":" + headName.get(i);
					} else {
						stringToSign += headName.get(i);
					}
					if (headName.get(i).compareTo("app_key") == 0) {
						stringToSign += ":" + ADRequest.app_key;
					} else if (headName.get(i).compareTo("timestamp") == 0) {
						stringToSign += ":" + aquaTimeStamp;
					} else if (params != null) {
						if (params.has(headName.get(i))) {
							try {
								stringToSign += ":" + params.getString(headName.get(i));
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
				}
			}
			// The whole string is URL-encoded and then lowercased before signing, so the server
			// must build the same lowercased form to match.
			stringToSign = UrlDeal.encodeURIComponent(stringToSign).toLowerCase();
			Log.info("getRequestParameter:stringToSign=" + stringToSign);
			String hmac = "";
			try {
				// 获取Mac
				Mac macobj = Mac.getInstance("HmacSHA1");
				// 提供密钥生成 SecretKeySpec 实例
				SecretKeySpec sks;
				sks = new SecretKeySpec(ADRequest.app_secret.getBytes("UTF-8"), "HmacSHA1");
				macobj.init(sks);
				byte[] value = macobj.doFinal(stringToSign.getBytes("UTF-8"));
				// NO_WRAP keeps the Base64 value on one header line. If the MAC step throws,
				// x-aqua-sign is sent as an empty string.
				hmac = Base64.encodeToString(value, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			Map<String, String> xaquasign = new HashMap<String, String>();
			xaquasign.put("field", "x-aqua-sign");
			xaquasign.put("value", hmac);
			requestHeaders.add(xaquasign);

			Map<String, String> mapAccept = new HashMap<String, String>();
			mapAccept.put("field", "Accept");
			mapAccept.put("value", "application/json,text/plain");
			requestHeaders.add(mapAccept);
			// putStringData takes priority over putData and is sent as text/plain; when neither is
			// given, the Content-Type is still application/json.
			if (putStringData != null) {
				result.putStringData = putStringData;
				Map<String, String> contentTypemap = new HashMap<String, String>();
				contentTypemap.put("field", "Content-Type");
				contentTypemap.put("value", "text/plain");
				requestHeaders.add(contentTypemap);
			} else if (putData != null) {
				result.putData = putData;
				Map<String, String> contentTypemap = new HashMap<String, String>();
				contentTypemap.put("field", "Content-Type");
				contentTypemap.put("value", "application/json");
				requestHeaders.add(contentTypemap);
			} else {
				Map<String, String> contentTypemap = new HashMap<String, String>();
				contentTypemap.put("field", "Content-Type");
				contentTypemap.put("value", "application/json");
				requestHeaders.add(contentTypemap);
			}
			result.requestHeaders = requestHeaders;

			result.async = async;

		}
		return result;
	}

	/**
	 * Null Build fields become empty strings, so name and type always have the form "X_Y". The
	 * JSON is sent URL-encoded in the x-aqua-device header.
	 */
	public static JSONObject getX_Aqua_Device(String model) {
		JSONObject x_aqua_device = new JSONObject();
		try {
			x_aqua_device.put("name", (Build.MANUFACTURER != null ? Build.MANUFACTURER : "") + "_" + (Build.BRAND != null ? Build.BRAND : ""));
			x_aqua_device.put("platform", "android");
			x_aqua_device.put("type", (Build.PRODUCT != null ? Build.PRODUCT : "") + "_" + (Build.MODEL != null ? Build.MODEL : ""));
			x_aqua_device.put("model", model);
			x_aqua_device.put("mac", DeviceUtils.getWLANMACAddress());
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return x_aqua_device;
	}
}
