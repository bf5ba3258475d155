/*
 * Holds one peer's fields as strings and moves them between JSON and objects. Every constructor
 * stores the MCU. Two of them also send a lookup through mMcu.request, by name or by hex peer id,
 * and copy a 200 reply with a non-empty body into the fields through setByJSONObject.
 * getJsonObject mirrors setByJSONObject with the same keys. Static helpers convert peer ids
 * between hex strings and longs.
 */
package com.syterix.netdatamcu;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Peer {
    private static Logger Log = Logger.getLogger(Peer.class);

    /**
     * Keys shared by setByJSONObject and getJsonObject, so a JSON object written by one can be
     * read back by the other.
     */
    public static String META_PEERID = "PeerID";
    public static String META_PEER_NAME = "PeerName";
    public static String META_CONF_ID = "ConfID";
    public static String META_PEER_DISPLAY_NAME = "PeerDisplayName";
    public static String META_PEER_ATTR = "PeerAttr";
    public static String META_PEER_STATUS = "PeerStatus";

    public MCU mMcu = null;

    public String mPeerID = null;
    public String mPeerName = null;
    public String mConfID = null;
    public String mPeerDisplayName = null;
    /**
     * Default attribute kept until a JSON object carrying PeerAttr replaces it, so getJsonObject
     * includes PeerAttr unless it is set to null.
     */
    public String mPeerAttr = "32";
    public String mPeerStatus = null;
    public int index = 0;

    public Peer(MCU mcu) {
        mMcu = mcu;
    }

    public Peer(MCU mcu, String peername, String displayName) {
        mMcu = mcu;
        // The display name is only taken together with a non-null name; with a null name both stay
        // null.
        if (peername != null) {
            mPeerName = peername;
            mPeerDisplayName = displayName;
        }
    }

    public Peer(MCU mcu, JSONObject object) {
        mMcu = mcu;
        setByJSONObject(object);
    }

    public Peer(MCU mcu, String peerName, boolean sync) {
        this.mMcu = mcu;
        // A null or empty name skips the request, leaving only mMcu and the default field values
        // set.
        if (!TextUtils.isEmpty(peerName)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("peername", peerName);
                jsonObject.put("operation", "getpeerbypeername");
                // The sync flag goes straight to mMcu.request. A null reply, a code other than 200
                // or an empty body leaves the fields at their defaults without any error.
                xhr.xhrResponse response = mMcu.request(jsonObject, sync);
                if (response != null) {
                    if (response.code == 200 && !TextUtils.isEmpty(response.result)) {
                        // A malformed body makes the JSONObject constructor throw JSONException,
                        // which is logged below, so the Peer is still built but stays unfilled.
                        this.setByJSONObject(new JSONObject(response.result));
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    public Peer(MCU mcu, long peerid, boolean sync) {
        this.mMcu = mcu;
        // Zero is treated as no id and skips the lookup, matching setPeerIDByLong, which stores
        // zero as null.
        if (peerid != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The id is sent in lower-case hex, e.g. 255 as "ff", the same form
                // getPeerIDStringToLong reads back.
                jsonObject.put("peerid", Long.toHexString(peerid));
                jsonObject.put("operation", "getpeerbypeerid");
                xhr.xhrResponse response = mMcu.request(jsonObject, sync);
                if (response != null) {
                    if (response.code == 200 && !TextUtils.isEmpty(response.result)) {
                        this.setByJSONObject(new JSONObject(response.result));
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    public boolean setByJSONObject(JSONObject object) {
        boolean ret = false;
        if (object != null) {
            try {
                // Only keys present in the object overwrite fields, so a partial reply keeps
                // earlier values. On a JSONException the fields read so far stay set and false is
                // returned.
                if (object.has(META_PEERID))
                    mPeerID = object.getString(META_PEERID);
                if (object.has(META_PEER_NAME))
                    mPeerName = object.getString(META_PEER_NAME);
                if (object.has(META_PEER_DISPLAY_NAME))
                    mPeerDisplayName = object.getString(META_PEER_DISPLAY_NAME);
                if (object.has(META_CONF_ID))
                    mConfID = object.getString(META_CONF_ID);
                if (object.has(META_PEER_ATTR))
                    mPeerAttr = object.getString(META_PEER_ATTR);
                if (object.has(META_PEER_STATUS))
                    mPeerStatus = object.getString(META_PEER_STATUS);
                ret = true;
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

        }
        return ret;
    }

    /**
     * 获取Peer的JSONObject信息
     */
    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // Null fields are left out rather than written as JSON null, so the result can be
            // passed to setByJSONObject without clearing anything.
            if (mPeerID != null)
                object.put(META_PEERID, mPeerID);
            if (mPeerName != null)
                object.put(META_PEER_NAME, mPeerName);
            if (mPeerDisplayName != null)
                object.put(META_PEER_DISPLAY_NAME, mPeerDisplayName);
            if (mConfID != null)
                object.put(META_CONF_ID, mConfID);
            if (mPeerAttr != null)
                object.put(META_PEER_ATTR, mPeerAttr);
            if (mPeerStatus != null)
                object.put(META_PEER_STATUS, mPeerStatus);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return object;
    }

    public static long getPeerIDStringToLong(String peerid) {
        if (peerid != null&&peerid.length()>0) {
            // Parsing through BigInteger and taking longValue keeps the low 64 bits, so negative
            // ids round-trip. Long.toHexString(-1) gives "ffffffffffffffff", which parses to
            // 2^64-1 and returns as -1. A string with non-hex characters makes BigInteger throw
            // NumberFormatException, which is not caught here.
            BigInteger bigInteger = new BigInteger(peerid, 16);
            return bigInteger.longValue();
        } else {
            return 0;
        }
    }

    public void setPeerIDByLong(long peerid) {
        if (peerid == 0) {
            mPeerID = null;
        } else {
            mPeerID = Long.toHexString(peerid);
        }
    }

    /**
     * 获取mPeerID 转变为 long
     */
    public long getPeerIDToLong() {
        // A null or empty mPeerID yields 0, the same value setPeerIDByLong maps back to null.
        return getPeerIDStringToLong(mPeerID);
    }

}
