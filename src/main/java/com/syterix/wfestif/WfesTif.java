/*
 * Holds the settings for one WFES server (address, network kind, device type) and keeps a clock
 * offset shared by all instances, taken from the time the server reports. setData checks and
 * normalizes the settings. synchronizationSysTime then fetches the server time, either on the
 * caller's thread or on a pool worker with a bounded wait. It stores that time with the local time
 * it was read, so currentTimeMillis can shift the local clock by the difference. jsonToString
 * serializes JSON with "@"-prefixed keys placed first.
 */
package com.syterix.wfestif;

import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WfesTif {
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * The pool is static, so every instance shares it. It is sized at four threads per available
	 * processor and is used only by the non-synchronous branch of synchronizationSysTime.
	 */
	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(cpuCount * 4,
			new MyDefaultThreadFactory("WfesTif"));

	private static final Logger Log = Logger.getLogger(WfesTif.class);
	public static final String INTRANET = "intranet";
	public static final String INTERNET = "internet";
	/**
	 * Zero means no successful sync yet. It is set together with SynchronizationSystemTime.
	 */
	private static long SynchronizationTime = 0;
	private static long SynchronizationSystemTime = 0;
	public String wfesAddress = null;
	public String network = null;
	public int deviceType = 0;

	static public long currentTimeMillis() {
		long millis = System.currentTimeMillis();
		// Example: a sync that reads server time 5000 at local time 1000, then a local clock of
		// 1600, gives 1600 - 1000 + 5000 = 5600.
		if (SynchronizationTime == 0)
			return millis;
		else
			return millis - SynchronizationSystemTime + SynchronizationTime;
	}

	public void setData(String wfesAddress, String network, int deviceType)
			throws Exception {
		if (TextUtils.isEmpty(wfesAddress) || TextUtils.isEmpty(network)) {
			throw new Exception("Some parameters are wrong.");
		}
		this.wfesAddress = wfesAddress;
		if (!this.wfesAddress.startsWith("http"))
			this.wfesAddress = "http://" + this.wfesAddress;
		this.network = network;
		this.deviceType = deviceType;
	}

	public boolean isEmpty() {
		return (TextUtils.isEmpty(wfesAddress) || TextUtils.isEmpty(network));
	}

	public void clear() {
		wfesAddress = null;
		network = null;
		deviceType = 0;
	}

	public boolean synchronizationSysTime(boolean synchronous) {
		xhr.xhrParameter _xhrParameter = new xhr.xhrParameter();
		_xhrParameter.url = wfesAddress + "/rest/dojo/liveevent/statisticdata/getserversystemtime";
		_xhrParameter.requestHeaders = requestWFESHeaders();
		_xhrParameter.method = "GET";
		_xhrParameter.async = false;
		_xhrParameter.connectTimeout = 10000;
		_xhrParameter.readTimeout = 10000;
		xhr.xhrResponse _xhrResponse = null;
		if (synchronous) {
			_xhrResponse = xhr.requestToServer(_xhrParameter);
		} else {
			final Message waitMsg = new Message();
			// The caller holds the monitor while it submits the task. The worker therefore cannot
			// enter its block and notify until wait() releases the monitor, so the notification
			// cannot be missed.
			synchronized (waitMsg) {
				fixedThreadPool.execute(new MyRunnable(_xhrParameter) {
					@Override
					public void run() {
						synchronized (waitMsg) {
							xhr.xhrParameter obj = (xhr.xhrParameter) this.obj;
							waitMsg.obj = xhr.requestToServer(obj);
							waitMsg.what = 1;
							waitMsg.notifyAll();
						}
					}
				});
				try {
					// wait for the worker, bounded by both timeouts plus a margin
					waitMsg.wait(_xhrParameter.connectTimeout
							+ _xhrParameter.readTimeout + 2000);
					// what is set to 1 only by the worker. If the wait ends on timeout (22000 ms
					// with these settings), the response stays null and the method returns false.
					if (waitMsg.what == 1) {
						_xhrResponse = (xhr.xhrResponse) waitMsg.obj;
					}
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		// Only a 2xx status with a non-empty body is parsed. Anything else falls through to false
		// and leaves the previous offset unchanged.
		if (_xhrResponse != null && _xhrResponse.code >= 200
				&& _xhrResponse.code < 300
				&& !TextUtils.isEmpty(_xhrResponse.result)) {
			try {
				JSONObject jo = new JSONObject(_xhrResponse.result);
				if (jo.has("items") && !jo.isNull("items")) {
					JSONArray items = jo.getJSONArray("items");
					if (items != null && items.length() > 0 && items.getJSONObject(0) != null) {
						if (items.getJSONObject(0).has("ServerSystemTime") && !items.getJSONObject(0).isNull("ServerSystemTime")) {
							// The server time is parsed at one-second precision. The local time is
							// captured right after it, so the pair defines the offset that
							// currentTimeMillis uses.
							SynchronizationTime = TimeUtil.formatStrToMillis(items.getJSONObject(0).getString("ServerSystemTime"), "yyyy-MM-dd HH:mm:ss");
							SynchronizationSystemTime = System.currentTimeMillis();
							TimeUtil.wfesTifTimeSynchronization(SynchronizationTime);
							return true;
						}
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				// A malformed body or an unparsable date returns false without touching the stored
				// offset.
				return false;
			}
		}
		return false;
	}

	/**
	 * Each call builds a new list. Each header is a map with "field" and "value" keys.
	 */
	public static ArrayList<Map<String, String>> requestWFESHeaders() {
		ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();
		Map<String, String> Accept = new HashMap<String, String>();
		Accept.put("field", "accept");
		Accept.put("value", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		headers.add(Accept);
		Map<String, String> Connection = new HashMap<String, String>();
		Connection.put("field", "connection");
		Connection.put("value", "Keep-Alive");
		headers.add(Connection);
		Map<String, String> ContentType = new HashMap<String, String>();
		ContentType.put("field", "Content-Type");
		ContentType.put("value", "application/json; charset=UTF-8");
		headers.add(ContentType);
		return headers;
	}

	// Serializes the object with keys starting with "@" placed first.
	public static String jsonToString(JSONObject json) {
		String result = "{}";
		try {
			JSONArray names = json.names();
			if (names == null) {
				return result;
			}
			JSONObject jo1 = new JSONObject();
			for (int i = 0; i < names.length(); i++) {
				if (names.getString(i).startsWith("@")) {
					jo1.put(names.getString(i), json.get(names.getString(i)));
				}
			}
			result = jo1.toString();
			// Drops the closing brace so the second object's members can be appended. Example:
			// {"@id":1,"a":2} gives "{"@id":1", then ",", then ""a":2}".
			result = result.substring(0, result.length() - 1);
			jo1 = new JSONObject();
			for (int i = 0; i < names.length(); i++) {
				if (names.getString(i).indexOf("@") != 0) {
					jo1.put(names.getString(i), json.get(names.getString(i)));
				}
			}
			// A length over 2 means the second object has members. A length over 1 means the first
			// had any, since an empty first leaves just "{". The comma is added only when both
			// have members.
			if(jo1.toString().length() > 2 && result.length() > 1){
				result = result + ",";
			}
			result = result + jo1.toString().substring(1);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}
}
