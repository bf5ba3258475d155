/*
 * Models one conference joined through an MCU: its ID, name, attributes, status, host and peer
 * list as read from the server's JSON, plus the local peer that joined it. setByJSONObject and
 * getJsonObject map the fields to and from the same keys, and the host and peers are built and
 * written through Peer. The mcu* methods and setRecorderPath each send one operation through
 * MCU.request and count as successful only on HTTP 200 with a body whose rc is 0. mcuSetFixN
 * depends on mTopN, which only a successful mcuSetTopN changes, so settopn must succeed before
 * setfixn is sent.
 */
package com.syterix.netdatamcu;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference {
	@SuppressWarnings("unused")
	private static Logger Log = Logger.getLogger(Conference.class);

	/**
	 * These keys are shared by parsing and serialization, so changing one changes both the read
	 * and the written format.
	 */
	public static String META_CONFID = "ConfID";
	public static String META_CONF_NAME = "ConfName";
	public static String META_CONF_DISPLAY_NAME = "ConfDisplayName";
	public static String META_CONF_ATTR = "ConfAttr";
	public static String META_CONF_STATUS = "ConfStatus";
	public static String META_CONF_HOST = "ConfHost";
	public static String META_CONF_PEERS = "Peers";

	public MCU mMcu = null;
	public String mConfID = null;
	public String mConfName = null;
	public String mConfDisplayName = null;
	public String mConfAttr = null;
	public String mConfStatus = null;

	public Peer mConfHost = null;
	public Peer myJoinPeer = null;
	public ArrayList<Peer> mPeers = null;
	/**
	 * This is the TopN value the server last accepted. It stays 0 until mcuSetTopN succeeds, and
	 * while it is 0 mcuSetFixN sends nothing.
	 */
	public int mTopN = 0;

	public Conference(MCU mcu){
		mMcu = mcu;
	}

	public Conference(MCU mcu,Peer peer, String confName, JSONObject jsonObject) {
		mMcu = mcu;
		mConfName = confName;
		myJoinPeer = peer;
		// mConfName is set before parsing, so a ConfName key in the response replaces the name
		// passed in.
		setByJSONObject(jsonObject);
	}

	/**
	 * Returns true when jsonObject is non-null and every present key parses. Absent keys keep
	 * their previous values, and a JSONException midway leaves the earlier fields updated and
	 * returns false.
	 */
	public boolean setByJSONObject(JSONObject jsonObject) {
		boolean isOK = false;
		try {
			if (jsonObject != null) {
				if (jsonObject.has(META_CONFID)) {
					mConfID = jsonObject.getString(META_CONFID);
				}
				if (jsonObject.has(META_CONF_NAME)) {
					mConfName = jsonObject.getString(META_CONF_NAME);
				}
				if (jsonObject.has(META_CONF_DISPLAY_NAME)) {
					mConfDisplayName = jsonObject.getString(META_CONF_DISPLAY_NAME);
				}
				if (jsonObject.has(META_CONF_ATTR)) {
					mConfAttr = jsonObject.getString(META_CONF_ATTR);
				}
				if (jsonObject.has(META_CONF_STATUS)) {
					mConfStatus = jsonObject.getString(META_CONF_STATUS);
				}
				if (jsonObject.has(META_CONF_HOST) && !jsonObject.isNull(META_CONF_HOST)) {
					mConfHost = new Peer(mMcu,jsonObject.getJSONObject(META_CONF_HOST));
				}
				// The peer list is rebuilt from scratch only for a non-empty array. A missing,
				// null or empty array keeps whatever list was there, which is null on a new
				// object.
				if (jsonObject.has(META_CONF_PEERS) && !jsonObject.isNull(META_CONF_PEERS) && jsonObject.getJSONArray(META_CONF_PEERS).length() > 0) {
					mPeers = new ArrayList<Peer>();
					for (int i = 0; i < jsonObject.getJSONArray(META_CONF_PEERS).length(); i++) {
						Peer peer = new Peer(mMcu,jsonObject.getJSONArray(META_CONF_PEERS).getJSONObject(i));
						mPeers.add(peer);
					}
				}
				isOK = true;
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return isOK;
	}

	public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if(mConfID != null) {
				jsonObject.put(META_CONFID, mConfID);
			}
			if(mConfName != null) {
				jsonObject.put(META_CONF_NAME, mConfName);
			}
			if(mConfDisplayName != null) {
				jsonObject.put(META_CONF_DISPLAY_NAME, mConfDisplayName);
			}
			if(mConfAttr != null) {
				jsonObject.put(META_CONF_ATTR, mConfAttr);
			}
			if(mConfStatus != null) {
				jsonObject.put(META_CONF_STATUS, mConfStatus);
			}
			if(mConfHost != null) {
				jsonObject.put(META_CONF_HOST, mConfHost.getJsonObject());
			}
			// An empty but non-null list is written as an empty array.
			if(mPeers != null){
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i < mPeers.size();i++){
					jsonArray.put(mPeers.get(i).getJsonObject());
				}
				jsonObject.put(META_CONF_PEERS, jsonArray);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return jsonObject;
	}

	public boolean mcuSetFixN(long[] fixNs, boolean sync){
		boolean result = false;
		// fixNs may be empty but may not be longer than mTopN; with mTopN 2, an array of three
		// values sends nothing and returns false.
		if(mMcu != null && myJoinPeer != null && !TextUtils.isEmpty(myJoinPeer.mPeerID) && mTopN > 0 && fixNs!=null && mTopN >= fixNs.length){
			try {
				JSONObject putData = new JSONObject();
				putData.put("peerid", myJoinPeer.mPeerID);
				putData.put("operation", "setfixn");
				if(fixNs.length==0){
					putData.put("peerdownloadfixnstring", "");
				}else{
					String fixNString = "";
					// Values are joined as lowercase hex separated by single spaces, so {10, 255}
					// becomes "a ff"; an empty array sends an empty string instead.
					for(int i = 0;i < fixNs.length;i++){
						if(i > 0){
							fixNString = fixNString + " ";
						}
						fixNString = fixNString + Long.toHexString(fixNs[i]);
					}
					putData.put("peerdownloadfixnstring", fixNString);
				}
				xhr.xhrResponse xhrResponse = mMcu.request(putData, sync);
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
		return result;
	}

	public boolean mcuSetTopN(int topN, boolean sync){
		boolean result = false;
		if(mMcu != null && myJoinPeer != null && !TextUtils.isEmpty(myJoinPeer.mPeerID)){
			try {
				JSONObject putData = new JSONObject();
				putData.put("peerid", myJoinPeer.mPeerID);
				putData.put("operation", "settopn");
				putData.put("TopN", topN+"");
				xhr.xhrResponse xhrResponse = mMcu.request(putData, sync);
				if (xhrResponse != null && xhrResponse.code == 200
						&& !TextUtils.isEmpty(xhrResponse.result)) {
					JSONObject resultJSONObject = new JSONObject(
							xhrResponse.result);
					if (resultJSONObject.has("rc")
							&& resultJSONObject.getInt("rc") == 0) {
						// mTopN changes only after the server confirms, so a failed request keeps
						// the old limit.
						mTopN = topN;
						result = true;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	public boolean setRecorderPath(String path,boolean sync){
		boolean result = false;
		// mConfID comes from the join response, so this needs a conference that was parsed with a
		// ConfID.
		if(mMcu != null && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(mConfID)){
			try {
				JSONObject putData = new JSONObject();
				putData.put("confid", mConfID);
				putData.put("recorderpath", path);
				putData.put("operation", "setrecorderpath");
				xhr.xhrResponse xhrResponse = mMcu.request(putData, sync);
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
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		if(mPeers!=null){
			mPeers.clear();
			mPeers = null;
		}
		super.finalize();
	}
}
