/*
 * Holds the server addresses and app credentials for the aquapaas REST service, signs requests to
 * it, keeps a server-adjusted clock and converts between epoch milliseconds and the service's UTC
 * text timestamps. Each request built here puts app_key and a timestamp in the query and adds an
 * x-aqua-sign header. That header is an HMAC-SHA1, keyed with appSecret, over the lowercased
 * URL-encoding of "get" + path + "?app_key:<key>:timestamp:<time>", written as Base64 without line
 * breaks. synchronizationSysTime fetches the server time into static fields that currentTimeMillis
 * reads, so the offset is shared by every instance. Background work runs on the static
 * fixedThreadPool, which UserCollection also uses.
 */
package com.syterix.mylibaquapaas;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AquaPaas {
	private static Logger Log = Logger.getLogger(AquaPaas.class);
	
	public String ipAddress = null;
	/**
	 * transactionIpAddress and wedoIPAddress are stored without any check and may be null or
	 * empty; the other four must be non-empty.
	 */
	public String transactionIpAddress = null;
	public String wedoIPAddress = null;
	public String appKey = null;
	public String appSecret = null;
	public String deviceModel = null;
	/**
	 * Prefix of every request path here, used both in the URL and in the signed text.
	 */
	public static final String rootPath = "/aquapaas/rest";
	public static final String X_AQUA_DEVICE_MODEL_MOBILE = "mobile";
	public static final String X_AQUA_DEVICE_MODEL_TV = "tv";
	public static final String X_AQUA_DEVICE_MODEL_UNKNOWN = "unknown";
	
	/**
	 * Server time in epoch ms from the last successful synchronizationSysTime; 0 means no sync
	 * yet, and currentTimeMillis then falls back to the device clock.
	 */
	private static long SynchronizationTime = 0;
	/**
	 * Device clock reading taken right after SynchronizationTime was set; together the two give
	 * the offset between device and server.
	 */
	private static long SynchronizationSystemTime = 0;
	
	public static final String[] transactionReqs = {
		rootPath + "/order", rootPath + "/coupon", rootPath + "/ticket",
	};

	private static final int cpuCount = Runtime.getRuntime().availableProcessors();

	/**
	 * Four threads per processor, e.g. 16 on a four-core device; static, so every instance and
	 * UserCollection queue work on the same pool.
	 */
	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(cpuCount*4, new MyDefaultThreadFactory("aquaPaas"));
	
	/**
	 * Leaves every field null, so isEmpty returns true until setData is called.
	 */
	public AquaPaas() {
		
	}
	
	/**
	 * Throws when the main address, app key, app secret or device model is null or empty; the
	 * transaction and wedo addresses are not checked.
	 */
	public AquaPaas(String _ipAddress, String _transactionIpAddress, String _wedoIPAddress, String _appKey, String _appSecret, String _deviceModel) throws Exception {
		if(TextUtils.isEmpty(_ipAddress) || TextUtils.isEmpty(_appKey) || TextUtils.isEmpty(_appSecret) || TextUtils.isEmpty(_deviceModel)) {
			throw new Exception("Some parameters are wrong.");
		}
		ipAddress = _ipAddress;
		transactionIpAddress = _transactionIpAddress;
		appKey = _appKey;
		appSecret = _appSecret;
		wedoIPAddress = _wedoIPAddress;
		deviceModel = _deviceModel;
	}
	
	/**
	 * Server time advanced by local elapsed time: if the server reported T when the device clock
	 * read L, a call when the device reads L + 5000 returns T + 5000.
	 */
	public static long currentTimeMillis() {
		if(SynchronizationTime == 0) {
			return System.currentTimeMillis();
		}else {
			return System.currentTimeMillis() - SynchronizationSystemTime + SynchronizationTime;
		}
	}
	
	
	
	/**
	 * Same checks as the six-argument constructor; a bad argument throws before any field is
	 * assigned, so the earlier values stay in place.
	 */
	public void setData(String _ipAddress, String _transactionIpAddress, String _wedoIPAddress, String _appKey, String _appSecret, String _deviceModel) throws Exception {
		if(TextUtils.isEmpty(_ipAddress) || TextUtils.isEmpty(_appKey) || TextUtils.isEmpty(_appSecret) || TextUtils.isEmpty(_deviceModel)) {
			throw new Exception("Some parameters are wrong.");
		}
		ipAddress = _ipAddress;
		transactionIpAddress = _transactionIpAddress;
		appKey = _appKey;
		appSecret = _appSecret;
		wedoIPAddress = _wedoIPAddress;
		deviceModel = _deviceModel;
	}
	
	/**
	 * Tests the same four fields the constructor requires; true after clear() or the no-argument
	 * constructor.
	 */
	public boolean isEmpty() {
		if(TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(deviceModel) ) {
			return true;
		}else {
			return false;
		}
	}
	
	public void clear() {
		ipAddress = null;
		transactionIpAddress = null;
		wedoIPAddress = null;
		appKey = null;
		appSecret = null;
		deviceModel = null;
	}
	
	/**
	 * Null Build fields become empty strings, so name and type always hold an underscore-joined
	 * pair; a JSONException is logged and the object filled so far is returned.
	 */
	public static JSONObject getX_Aqua_Device(String deviceModel) {
		JSONObject x_Aqua_Device = new JSONObject();
		try {
			x_Aqua_Device.put("name", (Build.MANUFACTURER == null?"":Build.MANUFACTURER) + "_" + (Build.BRAND == null? "": Build.BRAND));
			x_Aqua_Device.put("platform", "android");
			x_Aqua_Device.put("type", (Build.PRODUCT== null? "" : Build.PRODUCT) + "_" + (Build.MODEL == null? "" : Build.MODEL));
			x_Aqua_Device.put("model", deviceModel);
			x_Aqua_Device.put("mac", DeviceUtils.getWLANMACAddress());
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return x_Aqua_Device;
	}
	
	/**
	 * Shifts the instant back by the current zone and DST offsets, then formats it in the local
	 * zone, so the printed fields are UTC clock time in the form yyyy-MM-ddTHH:mm:ssZ. In a zone
	 * eight hours ahead with no DST, a local 14:00 prints as 06:00. Zero or negative input returns
	 * null.
	 */
	public static String LongTimeToAquaTime(long time) {
		String aquaTime = null;
		if(time > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = time - (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET));
			String t = sdf.format(new Date(time)).replace(" ", "T");
			aquaTime = t + "Z";
		}
		
		return aquaTime;
	}
	
	/**
	 * Reads the first 19 characters as yyyy-MM-dd HH:mm:ss, with T accepted as the separator, and
	 * returns epoch ms; input must have at least those 19 characters. Null or empty input, or a
	 * parse failure, gives 0.
	 */
	public static long strDateToLong(String strDate) {
		long time = 0;
		if(!TextUtils.isEmpty(strDate)) {
			
			// Z suffix, matched in either case, means UTC fields: parsing them as local time
			// subtracts the local offset, so adding the zone and DST offsets back restores the UTC
			// instant.
			if(strDate.toLowerCase().endsWith("z")) {
				String a = new String(strDate).substring(0, 19).replace("T", " ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d = sdf.parse(a);
					time = d.getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET);
					time = time + Calendar.getInstance().get(Calendar.DST_OFFSET);
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}else {
				// trailing "+hhmm" or "-hhmm" zone offset
				if(strDate.lastIndexOf("+") == (strDate.length()-5) || strDate.lastIndexOf("-") == (strDate.length()-5)) {
					// Splits sign, hours and minutes: +0530 gives timeD = (5*3600 + 30*60)*1000 =
					// 19,800,000 ms. A colon form such as +05:30 fails the length-5 test and lands
					// in the last branch.
					String timeZone = strDate.substring(strDate.length()-5);
					String timeZone_n = timeZone.substring(0, 1);
					String timeZone_h = timeZone.substring(1, 3);
					String timeZone_m = timeZone.substring(3, 5);
					long timeD = 0;
					if("+".equals(timeZone_n)) {
						timeD = timeD + (((Integer.parseInt(timeZone_h)*60)*60) + (Integer.parseInt(timeZone_m)*60))*1000;
					}else {
						timeD = timeD - (((Integer.parseInt(timeZone_h)*60)*60) + (Integer.parseInt(timeZone_m)*60))*1000;
					}
					String a = new String(strDate).substring(0, 19).replace("T", " ");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = sdf.parse(a);
						time = d.getTime();
						// Subtracting the stated offset, then cancelling the local-zone parse,
						// turns 12:00:00+0800 into the instant of 04:00 UTC whatever the device
						// zone.
						time = time - timeD;
						time = time + Calendar.getInstance().get(Calendar.ZONE_OFFSET);
						time = time + Calendar.getInstance().get(Calendar.DST_OFFSET);
					} catch (ParseException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else {
					// No recognised zone suffix: the fields are taken as device-local time and
					// anything after the 19th character is ignored.
					String a = new String(strDate).substring(0, 19).replace("T", " ");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = sdf.parse(a);
						time = d.getTime();
					} catch (ParseException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return time;
	}
	
	/**
	 * Returns true only when a 2xx reply carries a non-null server_time; otherwise the stored
	 * offset is left as it was. Both modes block the caller: sync=true requests on this thread,
	 * and sync=false runs the request on the pool and waits up to 30 seconds for it.
	 */
	public boolean synchronizationSysTime(boolean sync) {
		boolean yes = false;
		xhr.xhrParameter xp = new xhr.xhrParameter();
		
		// The request timestamp comes from TimeUtil's clock, not from currentTimeMillis in this
		// class.
		String aqua_time = LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());
		
		xp.url = "http://" + ipAddress + rootPath + "/configuration/general?";
		xp.url = xp.url + "app_key=" + UrlDeal.encodeURIComponent(appKey);
		xp.url = xp.url + "&timestamp=" + UrlDeal.encodeURIComponent(aqua_time);
		
		ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
		Map<String, String> header = new HashMap<String, String>();
		header.put("field", "connection");
		header.put("value", "Keep-Alive");
		requestHeaders.add(header);
		
		header = new HashMap<String, String>();
		header.put("field", "Accept");
		header.put("value", "application/json,text/plain");
		requestHeaders.add(header);
		
		header = new HashMap<String, String>();
		header.put("field", "Content-Type");
		header.put("value", "application/json");
		requestHeaders.add(header);
		
		// The signed text mirrors the path and query but joins names and values with colons, e.g.
		// get/aquapaas/rest/configuration/general?app_key:K:timestamp:T, before it is encoded and
		// lowercased.
		String temp_url = "get" + rootPath + "/configuration/general?";
		temp_url = temp_url + "app_key" + ":" + appKey;
		temp_url = temp_url + ":timestamp:" + aqua_time;
		
		String stringToSign = UrlDeal.encodeURIComponent(temp_url).toLowerCase();
		Log.info("synchronizationSysTime:stringToSign=" + stringToSign);
		String sign = "";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
			byte[] result = mac.doFinal(stringToSign.getBytes("UTF-8"));
			sign = Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
		Log.info("synchronizationSysTime:sign=" + sign);
		
		header = new HashMap<String, String>();
		header.put("field", "x-aqua-sign");
		header.put("value", sign);
		requestHeaders.add(header);
		
		xp.requestHeaders = requestHeaders;
		xp.method = "GET";
		xp.async = false;
		xp.connectTimeout = 10000;
		xp.readTimeout = 10000;
		
		xhr.xhrResponse xr = null;
		if(sync) {
			xr = xhr.requestToServer(xp);
		}else {
			final Message message = new Message();
			// The caller holds the lock on message while submitting, so the worker cannot reach
			// notifyAll until wait() releases it; without this a fast reply could come before the
			// wait and be missed, stalling for the full timeout.
			synchronized (message) {
				fixedThreadPool.execute(new MyRunnable(xp) {
					@Override
					public void run() {
						xhr.xhrResponse _xr = xhr.requestToServer((xhr.xhrParameter) obj);
						synchronized (message) {
							message.obj = _xr;
							message.what = 1;
							message.notifyAll();
						}
					}
				});
				try {
					// On timeout message.obj is still null, so xr stays null and the method
					// returns false.
					message.wait(30000);
					xr = (xhr.xhrResponse) message.obj;
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		
		if(xr != null && xr.code >= 200 && xr.code < 300 && !TextUtils.isEmpty(xr.result)) {
			try {
				JSONObject temp = new JSONObject(xr.result);
				if(temp.has("server_time") && !temp.isNull("server_time")) {
					// Server instant and device clock are recorded together so currentTimeMillis
					// can add elapsed local time; TimeUtil is handed the same server time.
					SynchronizationTime = strDateToLong(temp.getString("server_time"));
					SynchronizationSystemTime = System.currentTimeMillis();
					TimeUtil.aquaTimeSynchronization(SynchronizationTime);
					yes = true;
				}
			}catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}	
		}
		
		return yes;
	}
	
	/**
	 * Returns at once, and synchronized covers only the submission. The worker sends wHandler a
	 * message whose what is the HTTP status, or 0 when no response came back; a null or empty name
	 * sends nothing.
	 */
	public synchronized void checkUserNameExist(String userName, final Handler wHandler) {
		if(userName != null && userName.length() > 0) {
			fixedThreadPool.execute(new MyRunnable(userName, wHandler) {
				@Override
				public void run() {
					String _userName = (String) obj;
					String timestamp = LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());
					xhr.xhrParameter xp = new xhr.xhrParameter();
					xp.method = "GET";
					xp.url = "http://" + ipAddress + "/aquapaas/rest/users/user_name/" + UrlDeal.encodeURIComponent(_userName) + "?";
					xp.url = xp.url + "app_key=" + UrlDeal.encodeURIComponent(appKey);
					xp.url = xp.url + "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
					ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
					Map<String, String> header = new HashMap<String, String>();
					header.put("field", "connection");
					header.put("value", "Keep-Alive");
					requestHeaders.add(header);
					// The user name is URL-encoded here and the whole string is encoded again
					// below, so it is encoded twice in the signed text but once in the URL.
					String temp_url = "get" + "/aquapaas/rest/users/user_name/" + UrlDeal.encodeURIComponent(_userName) + "?";
					temp_url = temp_url + "app_key" + ":" + appKey;
					temp_url = temp_url + ":timestamp:" + timestamp;
					temp_url = UrlDeal.encodeURIComponent(temp_url);
					temp_url = temp_url.toLowerCase();
					String sign = "";
					try {
						Mac mac = Mac.getInstance("HmacSHA1");
						mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
						byte[] result = mac.doFinal(temp_url.getBytes("UTF-8"));
						sign = Base64.encodeToString(result, Base64.NO_WRAP);
					} catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					header = new HashMap<String, String>();
					header.put("field", "x-aqua-sign");
					header.put("value", sign);
					requestHeaders.add(header);
					xp.requestHeaders = requestHeaders;
					xp.async = false;
					xhr.xhrResponse xr =  xhr.requestToServer(xp);
					Message message = new Message();
					if (xr != null) {
						message.what = xr.code;
					}
					wHandler.sendMessage(message);
				}
			});
			
		}
	}
}
