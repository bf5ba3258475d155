package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user holds a ticket for an asset and, if not (or if the asset can be bought
 * again), which offerings sell it.
 */
public class CheckTicket {
	private static Logger Log = Logger.getLogger(CheckTicket.class);
	public static final String ATTR_TICKET = "ticket";
	public static final String ATTR_MATCH = "match";

	private User mUser = null;
	private String asset_type = null;
	private String asset_id = null;
	private String asset_specification = null;
	private boolean alwaysMatch = false;

	public Ticket ticket = null;
	public Offering[] offerings = null;

	/**
	 * @param alwaysMatch true to list the offerings even when a ticket is held (an asset that can
	 *            be bought more than once, like a booking)
	 */
	public CheckTicket(User user, String assetType, String assetId, boolean alwaysMatch) {
		this(user, assetType, assetId, null, alwaysMatch);
	}

	public CheckTicket(User user, String assetType, String assetId, String assetSpecification, boolean alwaysMatch) {
		mUser = user;
		asset_type = assetType;
		asset_id = assetId;
		asset_specification = assetSpecification;
		this.alwaysMatch = alwaysMatch;
	}

	/**
	 * POST /ticket/available → {ticket, match:[offering]}. ticket and offerings are replaced by the
	 * answer (null when it has none).
	 *
	 * @param body the request body; null sends {"assets":[]}
	 */
	public synchronized XHResult check(JSONObject body, boolean sync) {
		XHResult xhResult = new XHResult(false);
		JSONObject answer = request(null, body, xhResult, sync);
		if (answer != null) {
			JSONObject jTicket = JSONUtils.getJSONObject(answer, ATTR_TICKET);
			ticket = jTicket != null ? new Ticket(mUser, jTicket) : null;
			JSONArray match = JSONUtils.getJSONArray(answer, ATTR_MATCH);
			Offering[] _offerings = null;
			if (match != null) {
				_offerings = new Offering[match.length()];
				for (int i = 0; i < match.length(); i++) {
					_offerings[i] = new Offering(this, match.optJSONObject(i));
				}
			}
			offerings = _offerings;
		}
		return xhResult;
	}

	/**
	 * Sends the check (priced with couponId when given) and returns the parsed answer, or null;
	 * xhResult takes the response and is successful when the answer parsed.
	 */
	JSONObject request(String couponId, JSONObject body, XHResult xhResult, boolean sync) {
		JSONObject answer = null;
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(asset_type) && !TextUtils.isEmpty(asset_id)) {
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", mUser.user_id);
				params.put("asset_type", asset_type);
				params.put("asset_id", asset_id);
				if (!TextUtils.isEmpty(asset_specification)) {
					params.put("asset_specification", asset_specification);
				}
				if (alwaysMatch) {
					params.put("always_match", "true");
				}
				if (!TextUtils.isEmpty(couponId)) {
					params.put("coupon_id", couponId);
				}
				if (body == null) {
					body = new JSONObject();
					body.put("assets", new JSONArray());
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", "/ticket/available", params, body, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					answer = new JSONObject(response.result);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return answer;
	}
}
