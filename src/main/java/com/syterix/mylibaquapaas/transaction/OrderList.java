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
 * The user's orders of one asset type, filtered by asset ids, status and specification.
 */
public class OrderList {
	private static Logger Log = Logger.getLogger(OrderList.class);

	private User mUser = null;
	private String asset_type = null;
	private String asset_id = null;
	private String status_list = null;
	private String specification = null;
	private String use_time_start = null;
	private final ArrayList<Order> list = new ArrayList<Order>();

	/**
	 * @param assetIds comma-separated asset ids, or null for all
	 * @param statusList comma-separated order states, e.g. "paid,delivered"
	 * @param specification only orders of this specification, or null
	 */
	public OrderList(User user, String assetType, String assetIds, String statusList, String specification) {
		mUser = user;
		asset_type = assetType;
		asset_id = assetIds;
		status_list = statusList;
		this.specification = specification;
	}

	/**
	 * Only orders in use after this time (aqua time), or null for no limit.
	 */
	public void setUse_time_start(String useTimeStart) {
		use_time_start = useTimeStart;
	}

	/**
	 * GET /order?user_id&asset_type&asset_id&specification&status_list&use_time_start (empty
	 * filters left out). The list is replaced by the answer; a failure leaves it empty.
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
				params.putOpt("specification", TextUtils.isEmpty(specification) ? null : specification);
				params.putOpt("status_list", TextUtils.isEmpty(status_list) ? null : status_list);
				params.putOpt("use_time_start", TextUtils.isEmpty(use_time_start) ? null : use_time_start);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = mUser.getXhrResponse("GET", "/order", params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new Order(mUser, array.getJSONObject(i)));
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
	 * Fills getTo (cleared first) or a new list with the current orders.
	 */
	public ArrayList<Order> getList(ArrayList<Order> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<Order>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
