package com.syterix.mylibaquapaas;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * One entry of a user's open_ids: the third-party account (provider, e.g. "weixin") bound to the
 * user.
 */
public class OpenID {
	private static Logger Log = Logger.getLogger(OpenID.class);
	public static final String ATTR_PROVIDER = "provider";
	public static final String ATTR_OPEN_ID = "open_id";

	public String provider = null;
	public String open_id = null;

	public OpenID(JSONObject jsonObject) {
		if (jsonObject != null) {
			provider = JSONUtils.getString(jsonObject, ATTR_PROVIDER);
			open_id = JSONUtils.getString(jsonObject, ATTR_OPEN_ID);
		}
	}
}
