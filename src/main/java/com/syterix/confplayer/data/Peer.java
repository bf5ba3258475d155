/*
 * Holds one conference participant and converts it to and from org.json objects, the same way
 * Conference does for its host and peer list. The ID is kept as a hex string;
 * getPeerIDStringToLong and setPeerIDByLong map it to and from a long, with 0 standing for no ID.
 */
package com.syterix.confplayer.data;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Peer {
	private static Logger Log = Logger.getLogger(Peer.class);

	public static String META_PEERID = "PeerID";
	public static String META_PEER_NAME = "PeerName";
	public static String META_PEER_DISPLAY_NAME = "PeerDisplayName";
	public static String META_PEER_ATTR = "PeerAttr";
	public static String META_PEER_STATUS = "PeerStatus";

	public String mPeerID = null;
	public String mPeerName = null;
	public String mPeerDisplayName = null;
	/**
	 * Used whenever the JSON has no PeerAttr key, so getJsonObject writes PeerAttr unless this
	 * field is set to null.
	 */
	public String mPeerAttr = "32";
	public String mPeerStatus = null;
	public int index = 0;

	public Peer() {
	}

	/**
	 * The display name is stored only when peerName is non-null; with a null peerName both fields
	 * stay null.
	 */
	public Peer(String peerName, String displayName) {
		if (peerName != null) {
			mPeerName = peerName;
			mPeerDisplayName = displayName;
		}
	}

	public Peer(JSONObject peer) {
		if (peer != null) {
			try {
				if (peer.has(META_PEERID)) {
					mPeerID = peer.getString(META_PEERID);
				}
				if (peer.has(META_PEER_NAME)) {
					mPeerName = peer.getString(META_PEER_NAME);
				}
				if (peer.has(META_PEER_DISPLAY_NAME)) {
					mPeerDisplayName = peer.getString(META_PEER_DISPLAY_NAME);
				}
				if (peer.has(META_PEER_ATTR)) {
					mPeerAttr = peer.getString(META_PEER_ATTR);
				}
				if (peer.has(META_PEER_STATUS)) {
					mPeerStatus = peer.getString(META_PEER_STATUS);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public long getPeerIDToLong() {
		return getPeerIDStringToLong(mPeerID);
	}

	/**
	 * Parses base 16 and keeps the low 64 bits, so "1a" gives 26 and "ffffffffffffffff" gives -1;
	 * null or empty gives 0, and a non-hex string throws NumberFormatException.
	 */
	public static long getPeerIDStringToLong(String peerID) {
		long dst_zoneID = 0;
		if (peerID != null && peerID.length() > 0) {
			dst_zoneID = new BigInteger(peerID, 16).longValue();
		}
		return dst_zoneID;
	}

	public void setPeerIDByLong(long peerID) {
		if (peerID == 0) {
			mPeerID = null;
		} else {
			// A negative ID becomes its 16-digit two's-complement hex, e.g. -1 becomes
			// "ffffffffffffffff", which getPeerIDStringToLong maps back to -1.
			mPeerID = Long.toHexString(peerID);
		}
	}

	public JSONObject getJsonObject() {
		JSONObject peer = new JSONObject();
		try {
			if (mPeerID != null) {
				peer.put(META_PEERID, mPeerID);
			}
			if (mPeerName != null) {
				peer.put(META_PEER_NAME, mPeerName);
			}
			if (mPeerDisplayName != null) {
				peer.put(META_PEER_DISPLAY_NAME, mPeerDisplayName);
			}
			if (mPeerAttr != null) {
				peer.put(META_PEER_ATTR, mPeerAttr);
			}
			if (mPeerStatus != null) {
				peer.put(META_PEER_STATUS, mPeerStatus);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return peer;
	}
}
