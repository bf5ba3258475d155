/*
 * Reads one entry of a subscriber's viewing history out of a JSON object: when it was watched, for
 * how long, what was paid and whether viewing or purchase failed. The asset details it inherits
 * from Asset are not filled here; they stay at their defaults until setByJSONObject is called with
 * a separate asset document.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.vod.Asset;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class HistoryVOD extends Asset {
	private static Logger Log = Logger.getLogger(HistoryVOD.class);

	public static final String ATTR_ASSET_NAME = "asset_name";
	public static final String ATTR_VIEW_BEGIN_TIME = "view_begin_time";
	public static final String ATTR_VIEW_END_TIME = "view_end_time";
	public static final String ATTR_VIEW_LENGTH = "view_length";
	public static final String ATTR_PRODUCT_INFO = "product_info";
	public static final String ATTR_PURCHASE_TIME = "purchase_time";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_PROVIDER = "provider";
	public static final String ATTR_PROVIDER_ID = "provider_id";
	public static final String ATTR_PROVIDER_ASSET_ID = "provider_asset_id";
	public static final String ATTR_VIEWFAIL = "viewfail";
	public static final String ATTR_PURCHASEFAIL = "purchasefail";

	public String asset_name = null;
	public String view_begin_time = null;
	public String view_end_time = null;
	public long view_length = 0;
	public String product_info = null;
	public String purchase_time = null;
	public float price = 0f;
	/**
	 * Hides Asset.provider, so Asset.setByJSONObject writes the inherited field and leaves this
	 * one as read from the history JSON.
	 */
	public String provider = null;
	public String provider_id = null;
	public String provider_asset_id = null;
	public boolean viewfail = false;
	public boolean purchasefail = false;

	public HistoryVOD(User user, JSONObject jobj) {
		// Uses the user-only constructor on purpose: the history JSON carries no asset document,
		// so Asset fields are left at their defaults here.
		super(user);
		asset_name = JSONUtils.getString(jobj, ATTR_ASSET_NAME);
		view_begin_time = JSONUtils.getString(jobj, ATTR_VIEW_BEGIN_TIME);
		view_end_time = JSONUtils.getString(jobj, ATTR_VIEW_END_TIME);
		// A missing view_length gives 0, as a missing price gives 0f and missing flags give false.
		view_length = JSONUtils.getLong(jobj, ATTR_VIEW_LENGTH, 0);
		product_info = JSONUtils.getString(jobj, ATTR_PRODUCT_INFO);
		purchase_time = JSONUtils.getString(jobj, ATTR_PURCHASE_TIME);
		price = JSONUtils.getFloat(jobj, ATTR_PRICE, 0f);
		provider = JSONUtils.getString(jobj, ATTR_PROVIDER);
		provider_id = JSONUtils.getString(jobj, ATTR_PROVIDER_ID);
		provider_asset_id = JSONUtils.getString(jobj, ATTR_PROVIDER_ASSET_ID);
		viewfail = JSONUtils.getBoolean(jobj, ATTR_VIEWFAIL, false);
		purchasefail = JSONUtils.getBoolean(jobj, ATTR_PURCHASEFAIL, false);
	}
}
