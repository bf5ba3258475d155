package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Aqua (CDMI) account of a logged-in PaaS user in one CDMI domain: its objectID and
 * secretAccessKey are what the Aqua client signs its requests with.
 */
public class CdmiUser {
	private static Logger Log = Logger.getLogger(CdmiUser.class);
	public static final String ATTR_OBJECT_ID = "objectID";
	public static final String ATTR_SECRET_ACCESS_KEY = "secretAccessKey";

	private User mUser = null;
	private String domainURI = null;
	public String objectID = null;
	public String secretAccessKey = null;

	/**
	 * @param user the logged-in PaaS user
	 * @param domainURI the CDMI domain, e.g. "/cdmi_domains/school/"
	 */
	public CdmiUser(User user, String domainURI) {
		mUser = user;
		this.domainURI = domainURI;
	}

	/**
	 * GET /users/cdmi_user/{user_id}?domain_uri. Success needs both objectID and secretAccessKey.
	 */
	public synchronized XHResult get(boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(domainURI)) {
			JSONObject params = new JSONObject();
			try {
				params.put("domain_uri", domainURI);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/users/cdmi_user/" + mUser.user_id, params, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					objectID = JSONUtils.getString(json, ATTR_OBJECT_ID);
					secretAccessKey = JSONUtils.getString(json, ATTR_SECRET_ACCESS_KEY);
					xhResult.setIsSuccess(!TextUtils.isEmpty(objectID) && !TextUtils.isEmpty(secretAccessKey));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
}
