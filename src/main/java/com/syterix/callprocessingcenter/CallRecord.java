/*
 * Stores one call as a CDMI object whose fields all travel as metadata. needFields names the
 * eleven keys registered with setNeedMetadatas. getRecordMetadata copies the fields into JSON for
 * update, and setByJSONObject copies them back. The caller fields come from MCURequest.mPeer at
 * construction, so a record made while no peer is set has no caller.
 */
package com.syterix.callprocessingcenter;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call, kept as a CDMI object under CallProcessingCenterDefaultValue's call-records folder.
 * The caller is the local peer when the record is made; the dialed number (service or peer),
 * the peer who answered and the peer who transferred the call are set by CallCenter. A record is
 * missed until the call is answered.
 */
public class CallRecord extends aquaObject {
	private static Logger Log = Logger.getLogger(CallRecord.class);

	public static final String STATUS_MISSED = "missed";
	public static final String STATUS_CALLED = "called";

	public static final String META_RECORD_CALLER_ROUTINGKEY = "record_caller_routingKey";
	public static final String META_RECORD_CALLER_NAME = "record_caller_name";
	public static final String META_RECORD_CALL_ROUTINGKEY = "record_call_routingKey";
	public static final String META_RECORD_CALL_NAME = "record_call_name";
	public static final String META_RECORD_CALL_RESPONSE_ROUTINGKEY = "record_call_response_routingKey";
	public static final String META_RECORD_CALL_RESPONSE_NAME = "record_call_response_name";
	public static final String META_RECORD_TRANSFER_ROUTINGKEY = "record_transfer_routingKey";
	public static final String META_RECORD_TRANSFER_NAME = "record_transfer_name";
	public static final String META_RECORD_CALL_STATUS = "record_call_status";
	public static final String META_RECORD_START_TIME = "record_start_time";
	public static final String META_RECORD_END_TIME = "record_end_time";

	public static final String[] needFields = new String[] {
			META_RECORD_CALLER_ROUTINGKEY,
			META_RECORD_CALLER_NAME,
			META_RECORD_CALL_ROUTINGKEY,
			META_RECORD_CALL_NAME,
			META_RECORD_CALL_RESPONSE_ROUTINGKEY,
			META_RECORD_CALL_RESPONSE_NAME,
			META_RECORD_TRANSFER_ROUTINGKEY,
			META_RECORD_TRANSFER_NAME,
			META_RECORD_CALL_STATUS,
			META_RECORD_START_TIME,
			META_RECORD_END_TIME
	};

	public String mCallerRoutingKey = null;
	public String mCallerName = null;
	public String mCallRoutingKey = null;
	public String mCallName = null;
	public String mCallResponseRoutingKey = null;
	public String mCallResponseName = null;
	public String mTransferRoutingKey = null;
	public String mTransferName = null;
	/**
	 * A record starts missed. It changes only when another class sets this field and saves again.
	 */
	public String mCallStatus = STATUS_MISSED;
	public String mStartTime = null;
	public String mEndTime = null;

	public CallRecord(aqua _aqua) {
		super(_aqua);
		objectType = "application/cdmi-object";
		setNeedMetadatas(needFields);
		// When no local peer exists yet, both caller fields stay null, and update then names the
		// object with the "call" prefix.
		if (MCURequest.mPeer != null) {
			mCallerRoutingKey = MCURequest.mPeer.mPeerName;
			mCallerName = MCURequest.mPeer.mPeerDisplayName;
		}
	}

	public CallRecord(aqua _aqua, JSONObject json) {
		super(_aqua);
		objectType = "application/cdmi-object";
		setNeedMetadatas(needFields);
		// Fields absent from the JSON metadata keep their defaults: null, or missed for the
		// status.
		setByJSONObject(json);
	}

	/**
	 * Saves the record: the first call creates it in the call-records folder of the current
	 * user, later calls write its metadata again. Runs in the calling thread.
	 */
	public XHResult update() {
		XHResult ret = new XHResult(false);
		// Without an aqua instance, no request is made and an unsuccessful result is returned.
		if (mAqua == null) {
			return ret;
		}
		JSONObject meta = getRecordMetadata();
		if (isEmpty()) {
			// The name joins the caller's routing key and the current milliseconds, for example
			// "peerA" at 1234567890123 becomes "peerA_1234567890123". The folder path ends with
			// "/", so plain concatenation yields a path inside the folder.
			String name = (mCallerRoutingKey != null ? mCallerRoutingKey : "call") + "_" + TimeUtil.currentTimeMillis();
			ret = createCDMIObject(CallProcessingCenterDefaultValue.getCallRecordsRootFolderPath(mAqua, CallProcessingCenter.user) + name, meta, true);
		} else {
			// Which branch runs depends on isEmpty. A record filled through setByJSONObject is
			// meant to be modified in place rather than created again.
			ret = modifyCDMIMetadata(meta, true);
		}
		return ret;
	}

	private JSONObject getRecordMetadata() {
		JSONObject meta = new JSONObject();
		try {
			// putOpt skips null values, so unset fields are left out of the metadata. Because of
			// that, update cannot clear a field that was stored before.
			meta.putOpt(META_RECORD_CALLER_ROUTINGKEY, mCallerRoutingKey);
			meta.putOpt(META_RECORD_CALLER_NAME, mCallerName);
			meta.putOpt(META_RECORD_CALL_ROUTINGKEY, mCallRoutingKey);
			meta.putOpt(META_RECORD_CALL_NAME, mCallName);
			meta.putOpt(META_RECORD_CALL_RESPONSE_ROUTINGKEY, mCallResponseRoutingKey);
			meta.putOpt(META_RECORD_CALL_RESPONSE_NAME, mCallResponseName);
			meta.putOpt(META_RECORD_TRANSFER_ROUTINGKEY, mTransferRoutingKey);
			meta.putOpt(META_RECORD_TRANSFER_NAME, mTransferName);
			meta.putOpt(META_RECORD_CALL_STATUS, mCallStatus);
			meta.putOpt(META_RECORD_START_TIME, mStartTime);
			meta.putOpt(META_RECORD_END_TIME, mEndTime);
		} catch (JSONException e) {
			// putOpt throws only for a null key or an invalid number, and every key here is a
			// constant. A failure would still return whatever was added before it.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return meta;
	}

	/**
	 * A field changes only when its key is present and not null.
	 */
	@Override
	public boolean setByJSONObject(JSONObject json) {
		boolean result = super.setByJSONObject(json);
		// metadata is filled by the superclass. When it is missing, or the superclass reports
		// failure, every field keeps its current value.
		if (result && metadata != null) {
			mCallerRoutingKey = optString(META_RECORD_CALLER_ROUTINGKEY, mCallerRoutingKey);
			mCallerName = optString(META_RECORD_CALLER_NAME, mCallerName);
			mCallRoutingKey = optString(META_RECORD_CALL_ROUTINGKEY, mCallRoutingKey);
			mCallName = optString(META_RECORD_CALL_NAME, mCallName);
			mCallResponseRoutingKey = optString(META_RECORD_CALL_RESPONSE_ROUTINGKEY, mCallResponseRoutingKey);
			mCallResponseName = optString(META_RECORD_CALL_RESPONSE_NAME, mCallResponseName);
			mTransferRoutingKey = optString(META_RECORD_TRANSFER_ROUTINGKEY, mTransferRoutingKey);
			mTransferName = optString(META_RECORD_TRANSFER_NAME, mTransferName);
			mCallStatus = optString(META_RECORD_CALL_STATUS, mCallStatus);
			mStartTime = optString(META_RECORD_START_TIME, mStartTime);
			mEndTime = optString(META_RECORD_END_TIME, mEndTime);
		}
		return result;
	}

	private String optString(String key, String old) {
		// A JSON null counts as absent, so it does not overwrite a field. A non-string value is
		// taken in its string form, for example 5 becomes "5".
		return (metadata.has(key) && !metadata.isNull(key)) ? metadata.optString(key) : old;
	}
}
