package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's tickets of one asset type, filtered by asset ids and specification.
 */
public class TicketList {
	private static Logger Log = Logger.getLogger(TicketList.class);

	private User mUser = null;
	private String asset_type = null;
	private String asset_id = null;
	private String asset_specification = null;
	private final ArrayList<Ticket> list = new ArrayList<Ticket>();

	/**
	 * @param assetIds comma-separated asset ids, or null for all
	 * @param assetSpecification only tickets of this specification, or null
	 */
	public TicketList(User user, String assetType, String assetIds, String assetSpecification) {
		mUser = user;
		asset_type = assetType;
		asset_id = assetIds;
		asset_specification = assetSpecification;
	}

	public void setAssetType(String assetType) {
		asset_type = assetType;
	}

	/**
	 * GET /ticket/tickets/general?user_id&asset_type&asset_id&asset_specification (empty filters
	 * left out). The list is replaced by the answer; a failure leaves it empty.
	 */
	public XHResult update() {
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", mUser.user_id);
				params.putOpt("asset_type", TextUtils.isEmpty(asset_type) ? null : asset_type);
				params.putOpt("asset_id", TextUtils.isEmpty(asset_id) ? null : asset_id);
				params.putOpt("asset_specification", TextUtils.isEmpty(asset_specification) ? null : asset_specification);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = mUser.getXhrResponse("GET", "/ticket/tickets/general", params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new Ticket(mUser, array.getJSONObject(i)));
						}
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * Fills getTo (cleared first) or a new list with the current tickets.
	 */
	public ArrayList<Ticket> getList(ArrayList<Ticket> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<Ticket>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
