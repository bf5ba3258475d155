/*
 * Keeps one login and one conference on an MCU server in static fields, and drives them with
 * synchronous JSON POSTs to "/mcu" plus one GET for "/profile.json". A constructor must run first:
 * it fills the shared header list and sets the peer, and one constructor also sets the server
 * address, which every URL here is built from. The public synchronized methods chain the private
 * helpers, which are not synchronized and assume the caller holds the class lock. Login, join,
 * new, leave, destroy and logout each update mPeer.mPeerID or mConf, and later steps check those
 * fields to decide what to run. Each public method returns a Result whose code is 0 on success, or
 * a fixed non-zero code when it could not run or failed.
 */
package com.syterix.callprocessingcenter;

import com.syterix.confplayer.data.Conference;
import com.syterix.confplayer.data.Peer;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCURequest {
	private static Logger Log = Logger.getLogger(MCURequest.class);
	/**
	 * Set from the "Version" field of a login reply when present, otherwise left at 1.
	 */
	protected static int mcuVersion = 1;
	/**
	 * Shared by every request. Each constructor call refills this one static list with its header
	 * entries.
	 */
	private static ArrayList<Map<String, String>> requestMCUHeaders = new ArrayList<Map<String, String>>();
	/**
	 * Shared peer. A non-null mPeerID means the MCU has logged it in; logout sets it back to null.
	 */
	protected static Peer mPeer = null;
	/**
	 * Conference this peer is in, or null when in none; join and new set it, and leave and destroy
	 * clear it.
	 */
	protected static Conference mConf = null;

	/**
	 * Empties and refills the shared header list, so every earlier MCURequest now sends these
	 * headers too. A null peerName leaves the previous mPeer in place.
	 */
	protected MCURequest(String peerName, String peerDisplayName) {
		requestMCUHeaders.clear();
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "accept");
		tmpMap.put("value",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "connection");
		tmpMap.put("value", "Keep-Alive");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "application/json; charset=UTF-8");
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "multipart/form-data");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Charsert");
		tmpMap.put("value", "UTF-8");
		requestMCUHeaders.add(tmpMap);
		if (peerName != null) {
			mPeer = new Peer(peerName, peerDisplayName);
		}
	}
	
	/**
	 * Sets the server address and the peer only when both _mcuIP and peerName are non-null;
	 * otherwise both keep their earlier values, and the headers are still reset.
	 */
	protected MCURequest(String _mcuIP, String peerName, String peerDisplayName) {
		requestMCUHeaders.clear();
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "accept");
		tmpMap.put("value",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "connection");
		tmpMap.put("value", "Keep-Alive");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "application/json; charset=UTF-8");
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "multipart/form-data");
		requestMCUHeaders.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Charsert");
		tmpMap.put("value", "UTF-8");
		requestMCUHeaders.add(tmpMap);
		if (_mcuIP != null && peerName != null) {
			CallProcessingCenterDefaultValue.mcuIP = _mcuIP;
			mPeer = new Peer(peerName, peerDisplayName);
		}
	}
	
	/**
	 * Returns the response body only on HTTP 200 with a non-null result; any other outcome gives
	 * null.
	 */
	protected synchronized static String getProfile() {
		String ret = null;
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
				+ "/profile.json";
		reqParam.requestHeaders = requestMCUHeaders;
		reqParam.method = "GET";
		reqParam.async = false;
		xhr.request req = new xhr.request(reqParam);
		req.start();
		if (req.response != null && req.response.code == 200
				&& req.response.result != null
				&& req.response.result != "") {
			ret = req.response.result;
		}
		return ret;
	}

	/**
	 * Leaves any current conference first. A login runs only when the peer has no ID. With no peer
	 * the starting code 6 is returned, and if the leave did not clear mConf the join is skipped
	 * and the leave result is returned.
	 */
	protected synchronized static Result joinConf(String confName) {
		Result ret = new Result(6);
		if (mConf != null) {
			ret = _leaveConf();
		}
		if (mPeer != null && mConf == null) {
			if (mPeer.mPeerID == null) {
				ret = _loginMCU();
			}
			if (mPeer.mPeerID != null) {
				ret = _joinConf(confName);
			}
		}
		return ret;
	}

	protected synchronized static Result createConf() {
		// Returned unchanged only when there is no peer or mConf is still set after the leave
		// attempt.
		Result ret = new Result(33);
		if (mConf != null) {
			ret = _leaveConf();
		}
		if (mPeer != null && mConf == null) {
			// Runs login again even if the peer already has an ID; a failed login keeps the ID
			// null and ends here with code 3.
			ret = _loginMCU();
			if (mPeer.mPeerID != null) {
				ret = _newConf(null);
				if (ret.getCode() == 0 && mConf != null
						&& mConf.mConfName != null) {
					ret = _joinConf(mConf.mConfName);
					// The server conference was made but not joined, so it is destroyed and the
					// peer logged out; the join's code is still returned.
					if (ret.getCode() != 0) {
						_destroyConf();
						_logoutMCU();
					}
				}
			}
		}
		return ret;
	}

	protected synchronized static Result leaveConf() {
		Result ret = new Result(7);
		// Leaving needs a logged-in peer inside a conference; otherwise code 7 is returned and
		// nothing is sent.
		if (mPeer != null && mPeer.mPeerID != null && mConf != null) {
			ret = _leaveConf();
			// Logout runs whatever the leave returned, and only the leave's code reaches the
			// caller.
			_logoutMCU();
		}
		return ret;
	}

	protected synchronized static Result destroyConf() {
		Result ret = new Result(8);
		// Same checks as leaveConf; code 8 if they fail. The destroy result is returned, not the
		// logout result.
		if (mPeer != null && mPeer.mPeerID != null && mConf != null) {
			ret = _destroyConf();
			_logoutMCU();
		}
		return ret;
	}

	protected synchronized static Result joinMonitorConf() {
		Result ret = new Result(47);
		if (mConf != null) {
			ret = _leaveConf();
		}
		if (mPeer != null && mConf == null) {
			if (mPeer.mPeerID == null) {
				ret = _loginMCU();
			}
			if (mPeer.mPeerID != null) {
				// Resets the code to 0 so the loop body runs at least once, whether ret came from
				// the login or is the starting 47.
				ret.setCode(0);
				// Create the monitor conference when the MCU reports it missing, then retry joining
				while (ret != null && ret.getCode() == 0) {
					ret = _joinConf(CallProcessingCenterDefaultValue.MonitorConfName);
					// Trace: join gives 48, _newConf gives 0, the loop joins again and gets 0,
					// then break. If _newConf fails it returns 5 and the loop ends; any other join
					// failure code also ends it.
					if (ret != null && ret.getCode() == 48) {
						ret = _newConf(CallProcessingCenterDefaultValue.MonitorConfName);
						continue;
					}
					if (ret != null && ret.getCode() == 0) {
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Needs mConf to be null. The result is 3 unless the reply holds a PeerID. Once a PeerID
	 * arrives the code is 0, even if the cleanup of a leftover conference below fails.
	 */
	private static Result _loginMCU() {
		Result ret = new Result(3);
		if (mPeer != null && mPeer.mPeerName != null && mConf == null) {
			try {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
						+ "/mcu";
				reqParam.requestHeaders = requestMCUHeaders;
				reqParam.method = "POST";
				reqParam.async = false;
				reqParam.connectTimeout = 30000;
				reqParam.readTimeout = 30000;
				JSONObject tmpJson = new JSONObject();
				tmpJson.put("peerattr", mPeer.mPeerAttr);
				tmpJson.put("peername", mPeer.mPeerName);
				if (mPeer.mPeerDisplayName != null) {
					tmpJson.put("peerDisplayName", mPeer.mPeerDisplayName);
				}
				tmpJson.put("operation", "login");
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null && response.result != "") {
					JSONObject tmpMCUJsonObj = new JSONObject(response.result);
					if (tmpMCUJsonObj.has("Version")) {
						MCURequest.mcuVersion = tmpMCUJsonObj.getInt("Version");
					}
					if (tmpMCUJsonObj.has("PeerID")) {
						ret.setCode(0);
						mPeer.mPeerID = tmpMCUJsonObj.getString("PeerID");
						// A conference left over from an earlier session is destroyed or left
						if (tmpMCUJsonObj.has("ConfID")
								&& (tmpMCUJsonObj.getString("ConfID")
										.compareTo("0") != 0)) {
							// When the reply marks this peer as host, the leftover conference is
							// destroyed with this peer as host; otherwise the peer only leaves it.
							// Both paths clear mConf on a completed request.
							if (tmpMCUJsonObj.has("IsHost")
									&& (tmpMCUJsonObj.getString("IsHost")
											.compareTo("1") == 0)) {
								mConf = new Conference();
								mConf.mConfID = tmpMCUJsonObj
										.getString("ConfID");
								mConf.mConfHost = new Peer();
								mConf.mConfHost.mPeerID = tmpMCUJsonObj
										.getString("PeerID");
								_destroyConf();
							} else {
								mConf = new Conference();
								mConf.mConfID = tmpMCUJsonObj
										.getString("ConfID");
								_leaveConf();
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * A null name becomes the peer name plus "_" and the current millisecond time, such as
	 * "peer7_1700000000000". On success mConf holds the new conference, which the caller must
	 * still join.
	 */
	private static Result _newConf(String ConfName) {
		Result ret = new Result(1);
		if (mPeer != null && mConf == null && mPeer.mPeerName != null) {
			try {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
						+ "/mcu";
				reqParam.requestHeaders = requestMCUHeaders;
				reqParam.method = "POST";
				reqParam.async = false;
				reqParam.connectTimeout = 30000;
				reqParam.readTimeout = 30000;
				JSONObject tmpJson = new JSONObject();
				if (ConfName == null) {
					ConfName = mPeer.mPeerName + "_"
							+ TimeUtil.currentTimeMillis();
				}
				tmpJson.put("confname", ConfName);
				tmpJson.put("operation", "newconf");
				// The hex string "4000" parses to 16384.
				tmpJson.put("confattr", Integer.parseInt("4000", 16));
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null && response.result != "") {
					JSONObject tmpObj = new JSONObject(response.result);
					if (tmpObj.has("rc")
							&& tmpObj.getString("rc").compareTo("0") == 0
							&& tmpObj.has("ConfID")) {
						mConf = new Conference(ConfName);
						mConf.mConfID = tmpObj.getString("ConfID");
						ret.setCode(0);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// Any failure, whether bad input, a non-zero rc, a missing ConfID or a JSON error, is
		// reported as 5 rather than the starting 1.
		if (ret.getCode() != 0) {
			ret.setCode(5);
		}
		return ret;
	}

	/**
	 * Sends the conference name, not an ID. Returns 0 when rc is "0" and a ConfID comes back, 48
	 * when rc is "-6", and otherwise the starting 6.
	 */
	private static Result _joinConf(String confName) {
		Result ret = new Result(6);
		if (confName != null && mPeer != null && mPeer.mPeerID != null) {
			try {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
						+ "/mcu";
				reqParam.requestHeaders = requestMCUHeaders;
				reqParam.method = "POST";
				reqParam.async = false;
				reqParam.connectTimeout = 30000;
				reqParam.readTimeout = 30000;
				JSONObject tmpJson = new JSONObject();
				tmpJson.put("peerid", mPeer.mPeerID);
				tmpJson.put("confname", confName);
				tmpJson.put("operation", "joinconf");
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null && response.result != "") {
					JSONObject tmpObj = new JSONObject(response.result);
					if (tmpObj.has("rc")
							&& tmpObj.getString("rc").compareTo("0") == 0) {
						// A reply with rc "0" but no ConfID leaves mConf untouched and the code at
						// 6.
						if (tmpObj.has("ConfID")) {
							mConf = new Conference(confName);
							mConf.mConfID = tmpObj.getString("ConfID");
							ret.setCode(0);
						}
					} else if (tmpObj.has("rc")
							&& tmpObj.getString("rc").compareTo("-6") == 0) {
						ret.setCode(48);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * Needs both a conference ID and a peer ID; otherwise code 7 is returned and mConf is kept.
	 */
	private static Result _leaveConf() {
		Result ret = new Result(7);
		if (mConf != null && mConf.mConfID != null && mPeer != null
				&& mPeer.mPeerID != null) {
			try {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
						+ "/mcu";
				reqParam.requestHeaders = requestMCUHeaders;
				reqParam.method = "POST";
				reqParam.async = false;
				reqParam.connectTimeout = 30000;
				reqParam.readTimeout = 30000;
				JSONObject tmpJson = new JSONObject();
				tmpJson.put("confid", mConf.mConfID);
				tmpJson.put("peerid", mPeer.mPeerID);
				tmpJson.put("operation", "leaveconf");
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null && response.result != "") {
					JSONObject tmpObj = new JSONObject(response.result);
					if (tmpObj.has("rc")
							&& tmpObj.getString("rc").compareTo("0") == 0) {
						ret.setCode(0);
					}
				}
				// mConf is cleared after any request that completes without a JSON error, even
				// when rc is not "0". A JSON error skips this line and keeps mConf.
				mConf = null;
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	private static Result _destroyConf() {
		Result ret = new Result(8);
		if (mConf != null && mConf.mConfID != null && mPeer != null
				&& mPeer.mPeerID != null) {
			try {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
						+ "/mcu";
				reqParam.requestHeaders = requestMCUHeaders;
				reqParam.method = "POST";
				reqParam.async = false;
				reqParam.connectTimeout = 30000;
				reqParam.readTimeout = 30000;
				JSONObject tmpJson = new JSONObject();
				tmpJson.put("operation", "destroyconf");
				tmpJson.put("confid", mConf.mConfID);
				// The peer ID is sent only when the host's ID is known, as in the
				// leftover-conference case in _loginMCU.
				if (mConf.mConfHost != null && mConf.mConfHost.mPeerID != null) {
					tmpJson.put("peerid", mConf.mConfHost.mPeerID);
				}
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null && response.result != "") {
					JSONObject tmpObj = new JSONObject(response.result);
					if (tmpObj.has("rc")
							&& tmpObj.getString("rc").compareTo("0") == 0) {
						ret.setCode(0);
					}
				}
				// As in _leaveConf, mConf is cleared even when the server rejects the destroy, but
				// not after a JSON error.
				mConf = null;
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	private static Result _logoutMCU() {
		Result ret = new Result(4);
		if (mPeer != null && mPeer.mPeerID != null) {
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = "http://" + CallProcessingCenterDefaultValue.mcuIP
					+ "/mcu";
			reqParam.requestHeaders = requestMCUHeaders;
			reqParam.method = "POST";
			reqParam.async = true;
			reqParam.connectTimeout = 30000;
			reqParam.readTimeout = 30000;
			// Built once and sent again on each retry. If filling it throws, the error is logged
			// and the request is still sent.
			JSONObject tmpJson = new JSONObject();
			try {
				tmpJson.put("peerid", mPeer.mPeerID);
				tmpJson.put("operation", "logout");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			reqParam.putData = tmpJson;
			int retryTime = 0;
			// At most four attempts. Success sets the code to 0 and clears the peer ID, and
			// continue then ends the loop through this condition. On rc -3 the peer leaves its
			// conference and the next attempt repeats the logout.
			while (ret.getCode() != 0 && retryTime < 4) {
				retryTime++;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null
						&& response.result.length() > 0) {
					try {
						JSONObject tmp = new JSONObject(response.result);
						if (tmp.has("rc")) {
							if (tmp.getInt("rc") == 0) {
								ret.setCode(0);
								mPeer.mPeerID = null;
								continue;
							} else if (tmp.getInt("rc") == -3) {
								_leaveConf();
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return ret;
	}
}
