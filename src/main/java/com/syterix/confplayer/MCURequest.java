package com.syterix.confplayer;

import com.syterix.confplayer.data.Peer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCURequest {
	private static Logger Log = Logger.getLogger(MCURequest.class);
	/**
	 * Host part spliced into every request URL and shared by all calls.
	 */
	protected static String mMCUIP = null;

	@SuppressWarnings("unused")
	protected static int mcuVersion = 1;
	/**
	 * Last top-N the server accepted; 0 means none has been accepted yet, which blocks mcuSetFixN.
	 */
	protected static int mTopN = 0;

	/**
	 * Builds a new header list on each call, each entry a map with field and value keys, so no two
	 * requests share a list.
	 */
	private static ArrayList<Map<String, String>> requestMCUHeaders() {
		ArrayList<Map<String, String>> tmpRequestHeaders = new ArrayList<Map<String, String>>();
		Map<String, String> tmpHeader = null;

		tmpHeader = new HashMap<String, String>();
		tmpHeader.put("field", "accept");
		tmpHeader.put("value", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		tmpRequestHeaders.add(tmpHeader);

		tmpHeader = new HashMap<String, String>();
		tmpHeader.put("field", "connection");
		tmpHeader.put("value", "Keep-Alive");
		tmpRequestHeaders.add(tmpHeader);

		tmpHeader = new HashMap<String, String>();
		tmpHeader.put("field", "Content-Type");
		tmpHeader.put("value", "multipart/form-data");
		tmpRequestHeaders.add(tmpHeader);

		tmpHeader = new HashMap<String, String>();
		tmpHeader.put("field", "Charsert");
		tmpHeader.put("value", "UTF-8");
		tmpRequestHeaders.add(tmpHeader);

		return tmpRequestHeaders;
	}

	/**
	 * Requires a non-null peer, and sends nothing when its id is null. Returns true and stores
	 * topN in mTopN only when the reply's rc is 0. A non-200 status, an empty body, another rc or
	 * a JSON error returns false and leaves mTopN unchanged.
	 */
	protected static boolean mcuSetTopN(Peer peer, int topN) {
		boolean isOk = false;
		if (null != peer.mPeerID) {
			try {
				xhr.xhrParameter postParameter = new xhr.xhrParameter();
				postParameter.url = "http://" + mMCUIP + "/mcu";
				postParameter.requestHeaders = requestMCUHeaders();
				postParameter.method = "POST";
				postParameter.async = false;
				postParameter.connectTimeout = 5000;
				postParameter.readTimeout = 5000;
				JSONObject mcuData = new JSONObject();
				mcuData.put("peerid", peer.mPeerID);
				mcuData.put("operation", "settopn");
				// TopN is sent as a string, so 4 goes out as "4".
				mcuData.put("TopN", "" + topN);
				postParameter.putData = mcuData;
				XHRequest xhrRequest = new XHRequest(postParameter);
				xhrRequest.start();
				if (xhrRequest.response != null && xhrRequest.response.code == 200 && null != xhrRequest.response.result && xhrRequest.response.result.length() > 0) {
					JSONObject rc = new JSONObject(xhrRequest.response.result);
					if (rc.has("rc") && !rc.isNull("rc") && rc.getInt("rc") == 0) {
						isOk = true;
						mTopN = topN;
						isOk = true;
					}
				}
			} catch (JSONException e) {
				// Only JSON errors are caught; they are logged and the method returns its default
				// result.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return isOk;
	}

	/**
	 * Returns the server's peeruploadblock value, or -1 when the peer or its name is null or
	 * empty, the reply is not 200, rc is not 0, the field is absent or null, or parsing fails.
	 * Unlike the other calls, it sends through xhr.requestToServer instead of an XHRequest.
	 */
	protected static int CheckPeerUploadBlock(Peer peer) {
		int blockFlag = -1;
		if (null != peer && null != peer.mPeerName && peer.mPeerName.length() > 0) {
			try {
				xhr.xhrParameter postParameter = new xhr.xhrParameter();
				postParameter.url = "http://" + mMCUIP + "/mcu";
				postParameter.requestHeaders = requestMCUHeaders();
				postParameter.method = "POST";
				postParameter.async = false;
				postParameter.connectTimeout = 5000;
				postParameter.readTimeout = 5000;
				JSONObject mcuData = new JSONObject();
				mcuData.put("peername", peer.mPeerName);
				mcuData.put("operation", "checkpeeruploadblock");
				postParameter.putData = mcuData;
				xhr.xhrResponse response = xhr.requestToServer(postParameter);
				if (null != response && response.code == 200 && null != response.result && response.result.length() > 0) {
					JSONObject rc = new JSONObject(response.result);
					if (rc.has("rc") && !rc.isNull("rc") && rc.getInt("rc") == 0) {
						if (rc.has("peeruploadblock") && !rc.isNull("peeruploadblock")) {
							blockFlag = rc.getInt("peeruploadblock");
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return blockFlag;
	}

	/**
	 * Sends only when the peer id is set, a top-N above zero has been accepted, and the array is
	 * non-null and no longer than mTopN. For example, with mTopN 2, a three-id array returns false
	 * without any request. An empty array is allowed and sends an empty string.
	 */
	protected static boolean mcuSetFixN(Peer peer, long[] fixNs) {
		boolean isOk = false;
		if (null != peer.mPeerID && mTopN > 0 && null != fixNs && mTopN >= fixNs.length) {
			try {
				xhr.xhrParameter postParameter = new xhr.xhrParameter();
				postParameter.url = "http://" + mMCUIP + "/mcu";
				postParameter.requestHeaders = requestMCUHeaders();
				postParameter.method = "POST";
				postParameter.async = false;
				postParameter.connectTimeout = 5000;
				postParameter.readTimeout = 5000;
				JSONObject mcuData = new JSONObject();
				mcuData.put("peerid", peer.mPeerID);
				mcuData.put("operation", "setfixn");
				if (fixNs.length == 0) {
					mcuData.put("peerdownloadfixnstring", "");
				} else {
					String peerdownloadfixnstring = "";
					// Ids are joined as lowercase hex separated by single spaces, so {255, 16}
					// becomes "ff 10".
					for (int i = 0; i < fixNs.length; ++i) {
						if (i > 0) {
							peerdownloadfixnstring += " ";
						}
						peerdownloadfixnstring += Long.toHexString(fixNs[i]);
					}
					mcuData.put("peerdownloadfixnstring", peerdownloadfixnstring);
				}
				postParameter.putData = mcuData;
				XHRequest xhrRequest = new XHRequest(postParameter);
				xhrRequest.start();
				if (xhrRequest.response != null && xhrRequest.response.code == 200 && null != xhrRequest.response.result && xhrRequest.response.result.length() > 0) {
					JSONObject rc = new JSONObject(xhrRequest.response.result);
					if (rc.has("rc") && !rc.isNull("rc") && rc.getInt("rc") == 0) {
						isOk = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return isOk;
	}

	/**
	 * Returns null when peerName is null, the reply is not 200 or is empty, or the JSON fails to
	 * parse. Otherwise it returns a Peer built from the whole reply; rc is not checked here.
	 */
	protected static Peer mcuGetPeerByPeerName(String peerName) {
		Peer peer = null;
		if (null != peerName) {
			try {
				xhr.xhrParameter postParameter = new xhr.xhrParameter();
				postParameter.url = "http://" + mMCUIP + "/mcu";
				postParameter.requestHeaders = requestMCUHeaders();
				postParameter.method = "POST";
				postParameter.async = false;
				postParameter.connectTimeout = 5000;
				postParameter.readTimeout = 5000;
				JSONObject mcuData = new JSONObject();
				mcuData.put("peername", peerName);
				mcuData.put("operation", "getpeerbypeername");
				postParameter.putData = mcuData;
				XHRequest xhrRequest = new XHRequest(postParameter);
				xhrRequest.start();
				if (xhrRequest.response != null && xhrRequest.response.code == 200 && null != xhrRequest.response.result && xhrRequest.response.result.length() > 0) {
					JSONObject rc = new JSONObject(xhrRequest.response.result);
					peer = new Peer(rc);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return peer;
	}

	/**
	 * Same flow keyed by id instead of name. An id of 0 returns null without a request, and the id
	 * is sent as hex, so 4096 goes out as "1000".
	 */
	protected static Peer mcuGetPeerByPeerId(long peerId) {
		Peer peer = null;
		if (0 != peerId) {
			try {
				xhr.xhrParameter postParameter = new xhr.xhrParameter();
				postParameter.url = "http://" + mMCUIP + "/mcu";
				postParameter.requestHeaders = requestMCUHeaders();
				postParameter.method = "POST";
				postParameter.async = false;
				postParameter.connectTimeout = 5000;
				postParameter.readTimeout = 5000;
				JSONObject mcuData = new JSONObject();
				mcuData.put("peerid", Long.toHexString(peerId));
				mcuData.put("operation", "getpeerbypeerid");
				postParameter.putData = mcuData;
				XHRequest xhrRequest = new XHRequest(postParameter);
				xhrRequest.start();
				if (xhrRequest.response != null && xhrRequest.response.code == 200 && null != xhrRequest.response.result && xhrRequest.response.result.length() > 0) {
					JSONObject rc = new JSONObject(xhrRequest.response.result);
					peer = new Peer(rc);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return peer;
	}

}
