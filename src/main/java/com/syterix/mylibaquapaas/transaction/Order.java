/*
 * Models one purchase order and drives its server lifecycle. A local order for one asset is built
 * first; create() posts it and takes back the order_id, after which confirm(), charge(), get() and
 * cancel() address /order/{order_id}. Every request except charge merges a returned order body
 * into the public fields through setByJSONObject, while charge fills a ChargeResult and records
 * pay_method. The request methods are synchronized on the order, so calls on one instance run one
 * at a time, and each needs a logged-in user.
 */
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
 * A purchase order of one user: created → confirmed → (charged) paid → delivered, or canceled.
 * Each request merges the server's answer (the order) into these fields.
 */
public class Order {
	private static Logger Log = Logger.getLogger(Order.class);

	public static final String ATTR_ORDER_ID = "order_id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_OFFERING_ID = "offering_id";
	public static final String ATTR_OFFERING_DESCRIPTION = "offering_description";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_SCOPE = "scope";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_EXE_PRICE = "exe_price";
	public static final String ATTR_COUPON_ID = "coupon_id";
	public static final String ATTR_SPECIFICATION = "specification";
	public static final String ATTR_USE_TIME_END = "use_time_end";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_PAY_METHOD = "pay_method";
	public static final String ATTR_PAY_STATUS = "pay_status";
	public static final String ATTR_PAY_EXPIRE_TIME = "pay_expire_time";
	public static final String ATTR_PAY_MESSAGE = "pay_message";
	public static final String ATTR_PAY_TIME = "pay_time";
	public static final String ATTR_DELIVER_TIME = "deliver_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_ASSETS = "assets";
	public static final String ATTR_ASSET_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ASSET_ID = "asset_id";
	public static final String ATTR_ASSET_TICKETS = "tickets";

	public static final String STATUS_CREATED = "created";
	public static final String STATUS_CONFIRMED = "confirmed";
	public static final String STATUS_PAID = "paid";
	public static final String STATUS_DELIVERED = "delivered";
	public static final String STATUS_CANCELED = "canceled";
	public static final String STATUS_EXPIRED = "expired";

	/**
	 * The user whose login, id and request channel every call uses; it is also handed to each
	 * parsed Ticket.
	 */
	private User mUser = null;

	public String order_id = null;
	public String title = null;
	public String offering_id = null;
	public String offering_description = null;
	public String user_id = null;
	public String scope = null;
	/**
	 * Stays -1 until an answer carries the key.
	 */
	public float price = -1;
	public float exe_price = -1;
	public String coupon_id = null;
	public String specification = null;
	public String use_time_end = null;
	public String status = null;
	public String create_time = null;
	public String pay_method = null;
	public String pay_status = null;
	public String pay_expire_time = null;
	public String pay_message = null;
	public String pay_time = null;
	public String deliver_time = null;
	public String expire_time = null;
	public Asset[] assets = null;

	/**
	 * Wraps a server order body; once order_id is set from it, create() refuses to send and the
	 * other requests can address the order.
	 */
	public Order(User user, JSONObject jsonObject) {
		mUser = user;
		setByJSONObject(jsonObject);
	}

	/**
	 * A local order for one asset, ready for create().
	 */
	public Order(User user, String assetType, String assetId, String offeringId, String couponId) {
		this(user, assetType, assetId, offeringId, null, null, couponId);
	}

	/**
	 * @param specification the asset's specification (a booking's "<start>--<end>")
	 * @param useTimeEnd the end of the time the order is used for (aqua time)
	 */
	public Order(User user, String assetType, String assetId, String offeringId, String specification, String useTimeEnd, String couponId) {
		mUser = user;
		offering_id = offeringId;
		this.specification = specification;
		use_time_end = useTimeEnd;
		coupon_id = couponId;
		// create() reads asset_type and asset_id from this single asset; setByJSONObject may later
		// replace the array with the server's.
		assets = new Asset[] { new Asset(assetType, assetId) };
	}

	/**
	 * Copies only the keys that are present and not null; assets is replaced as a whole.
	 */
	public void setByJSONObject(JSONObject obj) {
		if (obj != null) {
			// Example: a confirm answer {"order_id":"o7","status":"confirmed"} changes status but
			// keeps title, price and the rest from earlier answers.
			order_id = JSONUtils.getString(obj, ATTR_ORDER_ID, order_id);
			title = JSONUtils.getString(obj, ATTR_TITLE, title);
			offering_id = JSONUtils.getString(obj, ATTR_OFFERING_ID, offering_id);
			offering_description = JSONUtils.getString(obj, ATTR_OFFERING_DESCRIPTION, offering_description);
			user_id = JSONUtils.getString(obj, ATTR_USER_ID, user_id);
			scope = JSONUtils.getString(obj, ATTR_SCOPE, scope);
			price = JSONUtils.getFloat(obj, ATTR_PRICE, price);
			exe_price = JSONUtils.getFloat(obj, ATTR_EXE_PRICE, exe_price);
			coupon_id = JSONUtils.getString(obj, ATTR_COUPON_ID, coupon_id);
			specification = JSONUtils.getString(obj, ATTR_SPECIFICATION, specification);
			use_time_end = JSONUtils.getString(obj, ATTR_USE_TIME_END, use_time_end);
			status = JSONUtils.getString(obj, ATTR_STATUS, status);
			create_time = JSONUtils.getString(obj, ATTR_CREATE_TIME, create_time);
			pay_method = JSONUtils.getString(obj, ATTR_PAY_METHOD, pay_method);
			pay_status = JSONUtils.getString(obj, ATTR_PAY_STATUS, pay_status);
			pay_expire_time = JSONUtils.getString(obj, ATTR_PAY_EXPIRE_TIME, pay_expire_time);
			pay_message = JSONUtils.getString(obj, ATTR_PAY_MESSAGE, pay_message);
			pay_time = JSONUtils.getString(obj, ATTR_PAY_TIME, pay_time);
			deliver_time = JSONUtils.getString(obj, ATTR_DELIVER_TIME, deliver_time);
			expire_time = JSONUtils.getString(obj, ATTR_EXPIRE_TIME, expire_time);
			// Only a present assets array replaces the local one, so the asset given at
			// construction survives answers without it.
			JSONArray jAssets = JSONUtils.getJSONArray(obj, ATTR_ASSETS);
			if (jAssets != null) {
				Asset[] _assets = new Asset[jAssets.length()];
				for (int i = 0; i < jAssets.length(); i++) {
					// A non-object entry becomes an Asset with null type, id and tickets.
					_assets[i] = new Asset(mUser, jAssets.optJSONObject(i));
				}
				assets = _assets;
			}
		}
	}

	/**
	 * POST /order?user_id&asset_type&asset_id&offering_id&purchase_key[&specification&use_time_end
	 * &coupon_id] body {"assets":[]}. Needs a local order (no order_id yet) with an asset.
	 */
	public synchronized XHResult create(boolean sync) {
		XHResult xhResult = new XHResult(false);
		// order_id == null stops a second create on the same object: once an answer has set the
		// id, the call returns an unsuccessful result without a request.
		if (mUser != null && mUser.getIsLogin() && order_id == null && assets != null && assets.length > 0) {
			JSONObject params = new JSONObject();
			JSONObject body = new JSONObject();
			try {
				params.put(ATTR_USER_ID, mUser.user_id);
				// Only the first asset is sent; any further entries are ignored here.
				params.put(ATTR_ASSET_ASSET_TYPE, assets[0].asset_type);
				params.put(ATTR_ASSET_ASSET_ID, assets[0].asset_id);
				params.put(ATTR_OFFERING_ID, offering_id);
				// Unique per attempt, so the server can tell a repeated request from a new order.
				params.put("purchase_key", assets[0].asset_id + System.nanoTime() + mUser.user_id);
				if (!TextUtils.isEmpty(specification)) {
					params.put(ATTR_SPECIFICATION, specification);
				}
				if (!TextUtils.isEmpty(use_time_end)) {
					params.put(ATTR_USE_TIME_END, use_time_end);
				}
				if (!TextUtils.isEmpty(coupon_id)) {
					params.put(ATTR_COUPON_ID, coupon_id);
				}
				// The body's assets list is always empty; the asset is named only by the query
				// parameters.
				body.put(ATTR_ASSETS, new JSONArray());
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// send merges the returned order, which is how order_id gets set for confirm and
			// charge.
			xhResult = send("POST", "/order", params, body, sync);
		}
		return xhResult;
	}

	/**
	 * PUT /order/{order_id}/confirm?user_id&order_id.
	 */
	public synchronized XHResult confirm(boolean sync) {
		JSONObject params = new JSONObject();
		try {
			// Before a create has set order_id, sendForOrder sends nothing and returns an
			// unsuccessful result.
			params.put(ATTR_ORDER_ID, order_id);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return sendForOrder("PUT", "/confirm", params, null, sync);
	}

	/**
	 * GET /order/{order_id}?user_id.
	 */
	public synchronized XHResult get(boolean sync) {
		// An empty action makes the path /order/{order_id}; the answer refreshes status, which
		// Product.checkOrderHasBeenPaid compares.
		return sendForOrder("GET", "", null, null, sync);
	}

	/**
	 * DELETE /order/{order_id}?user_id: the order becomes canceled (get reads its new state).
	 */
	public synchronized XHResult cancel(boolean sync) {
		// Same path as get; a returned body, if any, is merged like any other answer.
		return sendForOrder("DELETE", "", null, null, sync);
	}

	/**
	 * POST /order/{order_id}/charge?user_id&pay_method body params (or {}). Score and ticket_time
	 * payments are settled by the server; for alipay_app_pay the answer holds request_str, for
	 * weixin_app_pay (params {app_id}) the WeChat pay request.
	 */
	public synchronized ChargeResult charge(String payMethod, JSONObject params, boolean sync) {
		ChargeResult chargeResult = new ChargeResult();
		// Needs a logged-in user, an order_id from create and a non-empty pay method; otherwise
		// the ChargeResult comes back unsuccessful with no request.
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(order_id) && !TextUtils.isEmpty(payMethod)) {
			JSONObject query = new JSONObject();
			try {
				query.put(ATTR_USER_ID, mUser.user_id);
				query.put(ATTR_PAY_METHOD, payMethod);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", "/order/" + order_id + "/charge", query,
					params != null ? params : new JSONObject(), null, sync);
			chargeResult.xhResult.setResponse(response);
			if (chargeResult.xhResult.isResponseSuccess()) {
				if (!TextUtils.isEmpty(response.result)) {
					try {
						// The charge answer fills the ChargeResult, not the order's fields; the
						// order's status is read later through get().
						chargeResult.setByJSONObject(new JSONObject(response.result));
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// pay_method is recorded locally only after a 2xx answer.
				pay_method = payMethod;
				chargeResult.xhResult.setIsSuccess(true);
			}
		}
		return chargeResult;
	}

	private XHResult sendForOrder(String method, String action, JSONObject params, JSONObject body, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(order_id)) {
			// get and cancel pass null params, so a fresh object carries user_id; confirm's object
			// gains user_id alongside order_id.
			if (params == null) {
				params = new JSONObject();
			}
			try {
				params.put(ATTR_USER_ID, mUser.user_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Example: order_id o7 with action /confirm gives the path /order/o7/confirm.
			xhResult = send(method, "/order/" + order_id + action, params, body, sync);
		}
		return xhResult;
	}

	/**
	 * Success is a 2xx answer; a body, when there is one, must be the order.
	 */
	private XHResult send(String method, String path, JSONObject params, JSONObject body, boolean sync) {
		XHResult xhResult = new XHResult(false);
		// mUser is not checked here; create and sendForOrder call this only after checking the
		// login.
		xhr.xhrResponse response = mUser.getXhrResponse(method, path, params, body, null, sync);
		xhResult.setResponse(response);
		if (xhResult.isResponseSuccess()) {
			// An empty 2xx body counts as success and leaves the fields unchanged.
			if (TextUtils.isEmpty(response.result)) {
				xhResult.setIsSuccess(true);
			} else {
				try {
					// A 2xx body that isn't a JSON object is logged and the result stays
					// unsuccessful, even though the server accepted the request.
					setByJSONObject(new JSONObject(response.result));
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * One asset of the order, with any tickets the answer lists for it.
	 */
	public static class Asset {
		public String asset_type = null;
		public String asset_id = null;
		public Ticket[] tickets = null;

		/**
		 * A local asset for a new order, without tickets.
		 */
		public Asset(String assetType, String assetId) {
			asset_type = assetType;
			asset_id = assetId;
		}

		public Asset(User user, JSONObject obj) {
			if (obj != null) {
				asset_type = JSONUtils.getString(obj, ATTR_ASSET_ASSET_TYPE);
				asset_id = JSONUtils.getString(obj, ATTR_ASSET_ASSET_ID);
				JSONArray jTickets = JSONUtils.getJSONArray(obj, ATTR_ASSET_TICKETS);
				if (jTickets != null) {
					tickets = new Ticket[jTickets.length()];
					for (int i = 0; i < jTickets.length(); i++) {
						// Each ticket is built with the order's user, which is passed in because
						// this static class has no outer instance.
						tickets[i] = new Ticket(user, jTickets.optJSONObject(i));
					}
				}
			}
		}
	}

	/**
	 * What charge() gives back: the request's result and, for app payments, what the payment app
	 * needs (WeChat: appid ... sign; Alipay: request_str).
	 */
	public static class ChargeResult {
		public static final String ATTR_APPID = "appid";
		public static final String ATTR_PARTNERID = "partnerid";
		public static final String ATTR_PREPAYID = "prepayid";
		public static final String ATTR_PACKAGE = "package";
		public static final String ATTR_NONCESTR = "noncestr";
		public static final String ATTR_TIMESTAMP = "timestamp";
		public static final String ATTR_SIGN = "sign";
		public static final String ATTR_REQUEST_STR = "request_str";

		/**
		 * Final and created unsuccessful; charge sets its response and success, so an early return
		 * from charge leaves it false.
		 */
		public final XHResult xhResult = new XHResult(false);
		public String appid = null;
		public String partnerid = null;
		public String prepayid = null;
		/**
		 * Named with an underscore because package is a Java keyword.
		 */
		public String _package = null;
		public String noncestr = null;
		public String timestamp = null;
		public String sign = null;
		public String request_str = null;

		/**
		 * Every field is reassigned from obj, so a later call replaces the values from an earlier
		 * one.
		 */
		void setByJSONObject(JSONObject obj) {
			appid = JSONUtils.getString(obj, ATTR_APPID);
			partnerid = JSONUtils.getString(obj, ATTR_PARTNERID);
			prepayid = JSONUtils.getString(obj, ATTR_PREPAYID);
			_package = JSONUtils.getString(obj, ATTR_PACKAGE);
			noncestr = JSONUtils.getString(obj, ATTR_NONCESTR);
			timestamp = JSONUtils.getString(obj, ATTR_TIMESTAMP);
			sign = JSONUtils.getString(obj, ATTR_SIGN);
			request_str = JSONUtils.getString(obj, ATTR_REQUEST_STR);
		}
	}
}
