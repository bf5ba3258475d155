/*
 * Keeps four string settings that travel as metadata of a CDMI object handled by the aqua client.
 * The constructor requests the per-user config path from TifDefaultValue. setByJSONObject copies
 * the four keys out of the metadata the base class parsed, and toJSONObject writes the known
 * values back into the base class's JSON.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData
		extends aquaObject {
	private static Logger Log = Logger.getLogger(ConfigData.class);

	public static final String META_WFES_IP = "WFESIP";
	public static final String META_WFES_PORT = "WFESPORT";
	public static final String META_BOPEN_LIVE = "bOpenLive";
	public static final String META_BPANEL_FOLLOW = "bPanelFollow";

	/**
	 * Keys registered with the base class through setNeedMetadatas in the constructor; the same
	 * constants are used for reading and writing below.
	 */
	public static String[] needFields = { META_WFES_IP, META_WFES_PORT,
			META_BOPEN_LIVE, META_BPANEL_FOLLOW };

	public String wfesIP = null;
	public String wfesPort = null;
	public String bOpenLive = null;
	public String bPanelFollow = null;

	public ConfigData(aqua _aqua, boolean isInUserThread) {
		super(_aqua);
		objectType = "application/cdmi-object";
		setNeedMetadatas(needFields);
		// Without a client or a user root no request is made, so all four fields stay null.
		if (mAqua != null && mAqua.mUserRoot != null) {
			String url = TifDefaultValue.getConfigFilePath(mAqua,
					AquaData.mAppUser);
			get(url, isInUserThread);
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				// Fields are merged only into a metadata object the base class already produced;
				// null fields are left out rather than written as JSON null.
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (wfesIP != null) {
						meta.put(META_WFES_IP, wfesIP);
					}
					if (wfesPort != null) {
						meta.put(META_WFES_PORT, wfesPort);
					}
					if (bOpenLive != null) {
						meta.put(META_BOPEN_LIVE, bOpenLive);
					}
					if (bPanelFollow != null) {
						meta.put(META_BPANEL_FOLLOW, bPanelFollow);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		// Fields change only when the base class accepted the object; a key that is missing or
		// JSON null keeps the field's previous value, and a JSONException is logged without
		// changing the returned result.
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_WFES_IP)
							&& !metadata.isNull(META_WFES_IP)) {
						wfesIP = metadata.getString(META_WFES_IP);
					}
					if (metadata.has(META_WFES_PORT)
							&& !metadata.isNull(META_WFES_PORT)) {
						wfesPort = metadata.getString(META_WFES_PORT);
					}
					if (metadata.has(META_BOPEN_LIVE)
							&& !metadata.isNull(META_BOPEN_LIVE)) {
						bOpenLive = metadata.getString(META_BOPEN_LIVE);
					}
					if (metadata.has(META_BPANEL_FOLLOW)
							&& !metadata.isNull(META_BPANEL_FOLLOW)) {
						bPanelFollow = metadata.getString(META_BPANEL_FOLLOW);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
