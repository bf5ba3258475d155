/*
 * Holds one conference record (ID, names, attribute and status strings, a host Peer and a list of
 * Peers) and converts it to and from org.json objects under the keys in the META_ constants. The
 * JSONObject constructor reads each key only when it is present and builds every Peer through
 * Peer's own JSON constructor. getJsonObject writes back only non-null fields and nests each
 * Peer's getJsonObject output. Parse errors are logged, not thrown, so a partly filled object can
 * result.
 */
package com.syterix.confplayer.data;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference {
	private static Logger Log = Logger.getLogger(Conference.class);

	public static String META_CONFID = "ConfID";
	public static String META_CONF_NAME = "ConfName";
	public static String META_CONF_DISPLAY_NAME = "ConfDisplayName";
	public static String META_CONF_ATTR = "ConfAttr";
	public static String META_CONF_STATUS = "ConfStatus";
	public static String META_CONF_HOST = "ConfHost";
	public static String META_CONF_PEERS = "Peers";

	public String mConfID = null;
	public String mConfName = null;
	public String mConfDisplayName = null;
	public String mConfAttr = null;
	public String mConfStatus = null;
	public Peer mConfHost = null;
	/**
	 * Stays null, not empty, when the source JSON has no Peers array or an empty one;
	 * getJsonObject then leaves the key out, so an empty array does not survive a round trip.
	 */
	public ArrayList<Peer> mPeers = null;

	public Conference() {

	}

	public Conference(String confName) {
		if (confName != null) {
			mConfName = confName;
		}
	}

	public Conference(JSONObject conf) {
		if (conf != null) {
			// A JSONException ends parsing at the failing key: fields read before it keep their
			// values and later ones stay null.
			try {
				if (conf.has(META_CONFID)) {
					mConfID = conf.getString(META_CONFID);
				}
				if (conf.has(META_CONF_NAME)) {
					mConfName = conf.getString(META_CONF_NAME);
				}
				if (conf.has(META_CONF_DISPLAY_NAME)) {
					mConfDisplayName = conf.getString(META_CONF_DISPLAY_NAME);
				}
				if (conf.has(META_CONF_ATTR)) {
					mConfAttr = conf.getString(META_CONF_ATTR);
				}
				if (conf.has(META_CONF_STATUS)) {
					mConfStatus = conf.getString(META_CONF_STATUS);
				}
				if (conf.has(META_CONF_HOST) && !conf.isNull(META_CONF_HOST)) {
					mConfHost = new Peer(conf.getJSONObject(META_CONF_HOST));
				}
				// The array is fetched again on every pass; a non-object element throws and stops
				// the loop, keeping the peers added so far.
				if (conf.has(META_CONF_PEERS) && !conf.isNull(META_CONF_PEERS) && conf.getJSONArray(META_CONF_PEERS).length() > 0) {
					mPeers = new ArrayList<Peer>();
					for (int i = 0; i < conf.getJSONArray(META_CONF_PEERS).length(); i++) {
						Peer peer = new Peer(conf.getJSONArray(META_CONF_PEERS).getJSONObject(i));
						mPeers.add(peer);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public JSONObject getJsonObject() {
		JSONObject conf = new JSONObject();
		try {
			if (mConfID != null) {
				conf.put(META_CONFID, mConfID);
			}
			if (mConfName != null) {
				conf.put(META_CONF_NAME, mConfName);
			}
			if (mConfDisplayName != null) {
				conf.put(META_CONF_DISPLAY_NAME, mConfDisplayName);
			}
			if (mConfAttr != null) {
				conf.put(META_CONF_ATTR, mConfAttr);
			}
			if (mConfStatus != null) {
				conf.put(META_CONF_STATUS, mConfStatus);
			}
			if (mConfHost != null) {
				conf.put(META_CONF_HOST, mConfHost.getJsonObject());
			}
			if (mPeers != null) {
				JSONArray peers = new JSONArray();
				for (int i = 0; i < mPeers.size(); i++) {
					peers.put(mPeers.get(i).getJsonObject());
				}
				conf.put(META_CONF_PEERS, peers);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return conf;
	}

	protected void finalize() throws Throwable {
		if (mPeers != null) {
			mPeers.clear();
			mPeers = null;
		}
		super.finalize();
	}

}
