package com.syterix.mylibaquapaas.product;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.inventory.Inventory;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.MyCouponList;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product on sale (GET product/products), e.g. a practice pack giving quota uses for activedays
 * days. Prices of -1 are unset: price is the list price, alt_price the price asked, score_points
 * the price in points. It is bought as asset "product" with id product_id.
 */
public class Product {
	private static Logger Log = Logger.getLogger(Product.class);
	public static final String ASSET_TYPE_PRODUCT = "product";
	public static final String ATTR_PRODUCT_ID = "product_id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_ALT_PRICE = "alt_price";
	public static final String ATTR_SCORE_POINTS = "score_points";
	public static final String ATTR_QUOTA = "quota";
	public static final String ATTR_ACTIVEDAYS = "activedays";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_METADATA = "metadata";

	private User mUser = null;
	public String product_id = null;
	public String title = null;
	public float price = -1;
	public float alt_price = -1;
	public int score_points = -1;
	public int quota = -1;
	public int activedays = 0;
	public String expire_time = null;
	public Metadata metadata = null;
	public final ArrayList<Inventory> inventories = new ArrayList<Inventory>();

	private CheckTicket checkTicket = null;
	private MyCouponList couponList = null;
	private Order order = null;

	public Product(User user, JSONObject jsonObject) {
		mUser = user;
		if (jsonObject != null) {
			product_id = JSONUtils.getString(jsonObject, ATTR_PRODUCT_ID);
			title = JSONUtils.getString(jsonObject, ATTR_TITLE);
			price = JSONUtils.getFloat(jsonObject, ATTR_PRICE, -1);
			alt_price = JSONUtils.getFloat(jsonObject, ATTR_ALT_PRICE, -1);
			score_points = JSONUtils.getInt(jsonObject, ATTR_SCORE_POINTS, -1);
			quota = JSONUtils.getInt(jsonObject, ATTR_QUOTA, -1);
			activedays = JSONUtils.getInt(jsonObject, ATTR_ACTIVEDAYS, 0);
			expire_time = JSONUtils.getString(jsonObject, ATTR_EXPIRE_TIME);
			JSONObject jMetadata = JSONUtils.getJSONObject(jsonObject, ATTR_METADATA);
			if (jMetadata != null) {
				metadata = new Metadata(jMetadata);
			}
		}
		if (!TextUtils.isEmpty(product_id)) {
			checkTicket = new CheckTicket(mUser, ASSET_TYPE_PRODUCT, product_id, true);
			couponList = new MyCouponList(mUser, ASSET_TYPE_PRODUCT, product_id);
		}
	}

	/**
	 * The offerings found by the last getOfferings(Handler), or null.
	 */
	public Offering[] getOfferings() {
		return checkTicket != null ? checkTicket.offerings : null;
	}

	/**
	 * Looks up the offerings selling this product; on success (what 0) obj is the Offering array.
	 */
	public void getOfferings(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				if (checkTicket != null) {
					checkTicket.check(null, true).toMessage(message);
					if (message.what == 0 && checkTicket.offerings != null) {
						message.obj = checkTicket.offerings;
					}
				}
				wHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Buys the product through a new order: create, confirm, then charge with payMethod ("score",
	 * "ticket_time" with params {pay_ticket_id}, "alipay_app_pay", "weixin_app_pay" with params
	 * {app_id}). On success (what 0) obj is the Order.ChargeResult. Returns false, and sends
	 * nothing, without an offering id, a pay method or a product id.
	 */
	public boolean charge(String payMethod, Offering offering, String couponId, JSONObject params, Handler wHandler) {
		boolean result = false;
		if (offering != null && offering.offering_id != null && payMethod != null && !TextUtils.isEmpty(product_id)) {
			result = true;
			JSONObject obj = new JSONObject();
			try {
				obj.put("pay_method", payMethod);
				obj.put("offering_id", offering.offering_id);
				obj.putOpt("coupon_id", couponId);
				obj.putOpt("params", params);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
				@Override
				public void run() {
					JSONObject _obj = (JSONObject) obj;
					Order _order = new Order(mUser, ASSET_TYPE_PRODUCT, product_id, JSONUtils.getString(_obj, "offering_id"),
							JSONUtils.getString(_obj, "coupon_id"));
					order = _order;
					XHResult xhResult = _order.create(true);
					if (xhResult.isSuccess()) {
						xhResult = _order.confirm(true);
					}
					Message message = xhResult.toMessage();
					if (xhResult.isSuccess()) {
						Order.ChargeResult chargeResult = _order.charge(JSONUtils.getString(_obj, "pay_method"),
								_obj.optJSONObject("params"), true);
						message = chargeResult.xhResult.toMessage();
						if (chargeResult.xhResult.isSuccess()) {
							message.obj = chargeResult;
						}
					}
					wHandler.sendMessage(message);
				}
			});
		}
		return result;
	}

	/**
	 * Takes the product for free (the offering's first purchase option costs 0): a new order is
	 * created and confirmed. Returns false, and sends nothing, otherwise.
	 */
	public boolean freePay(Offering offering, String couponId, Handler wHandler) {
		boolean result = false;
		if (offering != null && offering.offering_id != null && offering.purchase_options != null
				&& offering.purchase_options.length > 0 && offering.purchase_options[0] != null
				&& offering.purchase_options[0].exe_price == 0 && !TextUtils.isEmpty(product_id)) {
			result = true;
			JSONObject obj = new JSONObject();
			try {
				obj.put("offering_id", offering.offering_id);
				obj.putOpt("coupon_id", couponId);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
				@Override
				public void run() {
					JSONObject _obj = (JSONObject) obj;
					Order _order = new Order(mUser, ASSET_TYPE_PRODUCT, product_id, JSONUtils.getString(_obj, "offering_id"),
							JSONUtils.getString(_obj, "coupon_id"));
					order = _order;
					XHResult xhResult = _order.create(true);
					if (xhResult.isSuccess()) {
						xhResult = _order.confirm(true);
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
		return result;
	}

	/**
	 * Reloads the last order; success (what 0) when it is paid or delivered. Returns false, and
	 * sends nothing, before any charge or freePay.
	 */
	public boolean checkOrderHasBeenPaid(Handler wHandler) {
		final Order _order = order;
		if (_order == null) {
			return false;
		}
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				XHResult xhResult = _order.get(true);
				if (xhResult.isSuccess()) {
					xhResult.setIsSuccess(Order.STATUS_PAID.equals(_order.status) || Order.STATUS_DELIVERED.equals(_order.status));
				}
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
		return true;
	}

	/**
	 * Loads the user's coupons usable for this product (what 1 at once without a product id).
	 */
	public void getMyCouponList(Handler wHandler) {
		if (couponList != null) {
			couponList.update(wHandler);
		} else {
			wHandler.sendEmptyMessage(1);
		}
	}

	public ArrayList<Coupon> getMyCouponList(ArrayList<Coupon> list) {
		if (couponList != null) {
			return couponList.getList(list);
		}
		if (list == null) {
			list = new ArrayList<Coupon>();
		} else {
			list.clear();
		}
		return list;
	}

	public static class Metadata {
		public static final String ATTR_EXT_ID = "ext_id";

		/** the product's number; inventories of the product carry it as asset_id */
		public String ext_id = null;

		public Metadata(JSONObject jsonObject) {
			ext_id = JSONUtils.getString(jsonObject, ATTR_EXT_ID);
		}
	}
}
