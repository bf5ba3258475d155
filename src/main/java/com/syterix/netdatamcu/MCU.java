/*
 * A client for an MCU server reached over HTTP at mcuAddress, keeping the logged-in peer and the
 * joined conference as shared state. Each operation except getProfile posts a JSON body to /mcu
 * through request and counts as done only on HTTP 200 with a body whose rc is 0. Calls must go in
 * order: Login fills mPeer, joinConf needs mPeer's ID and fills mConference, and leaveConf and
 * Logout undo these. Login first calls Logout, which first calls leaveConf, so any previous
 * session is torn down before a new one starts, and both clear their state whether or not the
 * server agreed.
 */
package com.syterix.netdatamcu;

import android.os.Message;
import android.text.TextUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

public class MCU {
	private static final Logger Log = Logger.getLogger(MCU.class);

	private static final int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * The pool is shared by every MCU instance and sized at twice the processor count, for example
	 * 8 threads on 4 cores, so at most that many async requests run at once while the rest queue.
	 */
	public final static ExecutorService fixedThreadPool = Executors
			.newFixedThreadPool(cpuCount * 2,
					new MyDefaultThreadFactory("mcuRequest"));

	public String mcuAddress = null;
	public Peer mPeer = null;
	public Conference mConference = null;
	/**
	 * This is filled from the login response's Version key and stays 1 when the server sends none.
	 */
	public int mcuVersion = 1;

	public MCU(String address) {
		mcuAddress = address;
	}

	/**
	 * Builds a new list on each call, with each header held as a map with "field" and "value"
	 * keys.
	 */
	public static ArrayList<Map<String, String>> requestMCUHeaders() {
		ArrayList<Map<String, String>> rtv = new ArrayList<Map<String, String>>();
		Map<String, String> header = new HashMap<String, String>();
		header.put("field", "accept");
		header.put("value",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		rtv.add(header);
		header = new HashMap<String, String>();
		header.put("field", "connection");
		header.put("value", "Keep-Alive");
		rtv.add(header);
		header = new HashMap<String, String>();
		header.put("field", "Content-Type");
		header.put("value", "multipart/form-data");
		rtv.add(header);
		header = new HashMap<String, String>();
		header.put("field", "Charsert");
		header.put("value", "UTF-8");
		rtv.add(header);
		return rtv;
	}

	/**
	 * Returns the freshly created xhrResponse when putData is null, mcuAddress is empty, or the
	 * async wait times out or is interrupted; only a completed request replaces it.
	 */
	protected xhr.xhrResponse request(JSONObject putData, boolean sync) {
		xhr.xhrResponse rt = new xhr.xhrResponse();
		if (putData != null && ! TextUtils.isEmpty(mcuAddress)) {
			final xhr.xhrParameter parameter = new xhr.xhrParameter();
			parameter.url = "http://" + mcuAddress + "/mcu";
			parameter.requestHeaders = requestMCUHeaders();
			parameter.method = "POST";
			parameter.async = false;
			parameter.connectTimeout = 5000;
			parameter.readTimeout = 5000;
			parameter.putData = putData;
			// Both modes block the caller. The sync mode runs the request on the calling thread,
			// and the other runs it on fixedThreadPool and waits with a time limit.
			if (sync) {
				rt = xhr.requestToServer(parameter);
			} else {
				final Message waitMsg = new Message();
				// The caller holds waitMsg's lock while submitting and releases it only inside
				// wait, so the worker cannot notify before the caller is waiting and the
				// notification cannot be lost.
				synchronized (waitMsg) {
					fixedThreadPool.execute(new MyRunnable(parameter) {
						@Override
						public void run() {
							synchronized (waitMsg) {
								xhr.xhrParameter data = (xhr.xhrParameter) obj;
								waitMsg.obj = xhr.requestToServer(data);
								waitMsg.what = 1;
								waitMsg.notifyAll();
							}
						}
					});
					try {
						// Waits at most the connect plus read timeouts plus 2000 ms, here 5000 +
						// 5000 + 2000 = 12000 ms. On timeout, what stays 0, so a late result is
						// dropped.
						waitMsg.wait(parameter.connectTimeout
								+ parameter.readTimeout + 2000);
						if(waitMsg.what == 1){
							rt = (xhr.xhrResponse) waitMsg.obj;
						}
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return rt;
	}

	public String getProfile(boolean sync) {
		String rtv = null;
		if (!TextUtils.isEmpty(mcuAddress)) {
			final xhr.xhrParameter parameter = new xhr.xhrParameter();
			parameter.url = "http://" + mcuAddress + "/profile.json";
			parameter.requestHeaders = requestMCUHeaders();
			parameter.method = "GET";
			parameter.async = false;
			// The profile fetch allows 30000 ms each for connect and read, so the async wait can
			// last up to 62000 ms.
			parameter.connectTimeout = 30000;
			parameter.readTimeout = 30000;
			xhr.xhrResponse xhrResponse = null;
			if (sync) {
				xhrResponse = xhr.requestToServer(parameter);
			} else {
				final Message waitMsg = new Message();
				synchronized (waitMsg) {
					fixedThreadPool.execute(new MyRunnable(parameter) {
						@Override
						public void run() {
							synchronized (waitMsg) {
								xhr.xhrParameter data = (xhr.xhrParameter) obj;
								waitMsg.obj = xhr.requestToServer(data);
								waitMsg.what = 1;
								waitMsg.notifyAll();
							}
						}
					});
					try {
						waitMsg.wait(parameter.connectTimeout
								+ parameter.readTimeout + 2000);
						if(waitMsg.what == 1){
							xhrResponse = (xhr.xhrResponse) waitMsg.obj;
						}
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// Unlike the /mcu operations, any 2xx status with a non-empty body is accepted and the
			// raw body text is returned; otherwise the result is null.
			if (xhrResponse != null && xhrResponse.code >= 200
					&& xhrResponse.code < 300
					&& !TextUtils.isEmpty(xhrResponse.result)) {
				rtv = xhrResponse.result;
			}
		}
		return rtv;
	}
	
	/**
	 * Returns the server's peeruploadblock value, or -1 when the name is empty, the request fails,
	 * rc is not 0, or the value is missing or null.
	 */
	public int CheckPeerUploadBlock(String peerName,boolean sync){
		int rtv = -1;
		if(!TextUtils.isEmpty(peerName)){
			try {
				JSONObject putData = new JSONObject();
				putData.put("peername", peerName);
				putData.put("operation", "checkpeeruploadblock");
				xhr.xhrResponse xhrResponse = request(putData, sync);
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					if(resultJSONObject.has("rc") && resultJSONObject
							.getInt("rc") == 0 && resultJSONObject.has("peeruploadblock") && !resultJSONObject.isNull("peeruploadblock")){
						rtv = resultJSONObject.getInt("peeruploadblock");
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return rtv;
	}

	public boolean joinConf(String confname, boolean sync) {
		boolean result = false;
		if (!TextUtils.isEmpty(confname) && mPeer != null && !TextUtils.isEmpty(mPeer.mPeerID)) {
			try {
				JSONObject putData = new JSONObject();
				putData.put("peerid", mPeer.mPeerID);
				putData.put("confname", confname);
				putData.put("operation", "joinconf");
				putData.put("joinmode", "0");
				xhr.xhrResponse xhrResponse = request(putData, sync);
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					if (resultJSONObject.has("rc")
							&& resultJSONObject.getInt("rc") == 0) {
						// mConference is replaced only on success, so a failed join leaves any
						// earlier conference in place.
						mConference = new Conference(this,mPeer,confname, resultJSONObject);
						result = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	public boolean leaveConf(boolean sync) {
		boolean result = false;
		if(mConference!=null&&!TextUtils.isEmpty(mConference.mConfName)&&mPeer!=null&&!TextUtils.isEmpty(mPeer.mPeerID)){
			try {
				JSONObject putData = new JSONObject();
				putData.put("peerid", mPeer.mPeerID);
				putData.put("confname", mConference.mConfName);
				putData.put("operation", "leaveconf");
				xhr.xhrResponse xhrResponse = request(putData, sync);
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					if (resultJSONObject.has("rc")
							&& resultJSONObject.getInt("rc") == 0) {
						result = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// This is cleared even when no request was sent or the server refused, so afterwards local
		// state always reads as not in a conference.
		mConference = null;
		return result;
	}

	public boolean Login(String peername, String displayname, boolean sync) {
		Logout(sync);
		boolean result = false;
		if (!TextUtils.isEmpty(peername)) {
			try {
				JSONObject putData = new JSONObject();
				putData.put("peername", peername);
				putData.put("peerdisplayname", displayname);
				putData.put("peerattr", "32");
				putData.put("operation", "login");
				xhr.xhrResponse xhrResponse = request(putData, sync);
				// Success needs status 200, a non-empty body and rc 0.
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					// Version is read before rc is checked, so it updates even when the login
					// itself is refused.
					if (resultJSONObject.has("Version")) {
						mcuVersion = resultJSONObject.getInt("Version");
					}
					if (resultJSONObject.has("rc")
							&& resultJSONObject.getInt("rc") == 0) {
						// The name and display name are set from the arguments after the Peer is
						// built, replacing whatever its constructor set.
						mPeer = new Peer(this,resultJSONObject);
						mPeer.mPeerName = peername;
						mPeer.mPeerDisplayName = displayname;
						result = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	public boolean Logout(boolean sync) {
		// Leaves the conference first, because leaveConf needs mPeer's ID, which this method
		// clears at the end.
		leaveConf(sync);
		boolean result = false;
		if(mPeer!=null&&!TextUtils.isEmpty(mPeer.mPeerID)){
			try {
				JSONObject putData = new JSONObject();
				putData.put("peerid", mPeer.mPeerID);
				putData.put("operation", "logout");
				xhr.xhrResponse xhrResponse = request(putData, sync);
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					if (resultJSONObject.has("rc")
							&& resultJSONObject.getInt("rc") == 0) {
						result = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// This is cleared regardless of the server's answer, so a failed Login after it leaves
		// mPeer null.
		mPeer = null;
		return result;
	}
}
