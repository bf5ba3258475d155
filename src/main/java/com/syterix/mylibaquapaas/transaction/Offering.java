/*
 * Holds one offering matched by a CheckTicket answer: its id, texts, status, rules and the
 * purchase options with their executed prices. setByJSONObject fills it at construction. It runs
 * again when updateUseCoupon repeats the same check with a coupon on the shared pool and merges in
 * the answer's entry with the same offering_id. The asset and user rules and each purchase option
 * are parsed into nested static classes.
 */
package com.syterix.mylibaquapaas.transaction;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to buy an asset, as matched by CheckTicket. exe_price is the price the user pays with
 * the coupon named by coupon_id (if any) applied.
 */
public class Offering {
	private static Logger Log = Logger.getLogger(Offering.class);

	public static final String ATTR_OFFERING_ID = "offering_id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_OFFERING_CLASS = "offering_class";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRATION_TIME = "expiration_time";
	public static final String ATTR_COUPON_ID = "coupon_id";
	public static final String ATTR_RULE_ASSET = "rule_asset";
	public static final String ATTR_RULE_ASSET_TAGS = "tags";
	public static final String ATTR_RULE_ASSET_EXTRA = "extra";
	public static final String ATTR_RULE_USER = "rule_user";
	public static final String ATTR_RULE_USER_TAGS = "tags";
	public static final String ATTR_PURCHASE_OPTIONS = "purchase_options";
	public static final String ATTR_PURCHASE_OPTIONS_SCOPE = "scope";
	public static final String ATTR_PURCHASE_OPTIONS_PRICE_TYPE = "price_type";
	public static final String ATTR_PURCHASE_OPTIONS_PRICE = "price";
	public static final String ATTR_PURCHASE_OPTIONS_EXE_PRICE = "exe_price";
	public static final String ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY = "price_currency";
	public static final String ATTR_PURCHASE_OPTIONS_DISCOUNT = "discount";
	public static final String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE = "ticket_lifetime_type";
	public static final String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME = "ticket_lifetime";

	public static final String PURCHASE_OPTIONS_PRICE_TYPE_REFUSE = "refuse";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_FREE = "free";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_FIXED = "fixed";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_DISCOUNT = "discount";

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";

	/**
	 * The check that matched this offering; updateUseCoupon repeats it with a coupon.
	 */
	private final CheckTicket mCheckTicket;

	public String offering_id = null;
	public String name = null;
	public String description = null;
	public String status = null;
	/**
	 * Starts true, and setByJSONObject falls back to the current value, so an answer without
	 * enable keeps it true.
	 */
	public boolean enable = true;
	public String offering_class = null;
	public String effective_time = null;
	public String expiration_time = null;
	public String coupon_id = null;
	public RuleAsset rule_asset = null;
	public RuleUser rule_user = null;
	public PurchaseOption[] purchase_options = null;

	/**
	 * Package-private: instances come from CheckTicket.check, which passes itself so the offering
	 * can later be repriced through the same asset query.
	 */
	Offering(CheckTicket checkTicket, JSONObject obj) {
		mCheckTicket = checkTicket;
		setByJSONObject(obj);
	}

	/**
	 * Copies the keys that are present; coupon_id is always taken from obj (absent = no coupon
	 * applied), and purchase_options is replaced as a whole.
	 */
	void setByJSONObject(JSONObject obj) {
		if (obj != null) {
			// Each lookup falls back to the field's current value. Repricing with an answer that
			// carries only offering_id and purchase_options keeps the name, status and times from
			// the first check.
			offering_id = JSONUtils.getString(obj, ATTR_OFFERING_ID, offering_id);
			name = JSONUtils.getString(obj, ATTR_NAME, name);
			description = JSONUtils.getString(obj, ATTR_DESCRIPTION, description);
			status = JSONUtils.getString(obj, ATTR_STATUS, status);
			enable = JSONUtils.getBoolean(obj, ATTR_ENABLE, enable);
			offering_class = JSONUtils.getString(obj, ATTR_OFFERING_CLASS, offering_class);
			effective_time = JSONUtils.getString(obj, ATTR_EFFECTIVE_TIME, effective_time);
			expiration_time = JSONUtils.getString(obj, ATTR_EXPIRATION_TIME, expiration_time);
			// Read without a fallback, so a repriced answer with no coupon_id clears a coupon set
			// by an earlier repricing.
			coupon_id = JSONUtils.getString(obj, ATTR_COUPON_ID);
			// isNull is true for a missing key as well as for a JSON null, so either keeps the old
			// rule; a non-object value gives a rule with null fields.
			if (!obj.isNull(ATTR_RULE_ASSET)) {
				rule_asset = new RuleAsset(obj.optJSONObject(ATTR_RULE_ASSET));
			}
			if (!obj.isNull(ATTR_RULE_USER)) {
				rule_user = new RuleUser(obj.optJSONObject(ATTR_RULE_USER));
			}
			JSONArray options = JSONUtils.getJSONArray(obj, ATTR_PURCHASE_OPTIONS);
			if (options != null) {
				PurchaseOption[] _options = new PurchaseOption[options.length()];
				for (int i = 0; i < options.length(); i++) {
					// optJSONObject yields null for a non-object entry, which gives an option at
					// its defaults: price 0, exe_price 0, discount 100.
					_options[i] = new PurchaseOption(options.optJSONObject(i));
				}
				purchase_options = _options;
			}
		}
	}

	/**
	 * Prices this offering again with the given coupon: the check that matched it is repeated with
	 * coupon_id, and this offering takes the answer's entry of the same offering_id (coupon_id,
	 * exe_price...). The handler gets what 0 when that entry was found.
	 */
	public void updateUseCoupon(String couponId, Handler wHandler) {
		// couponId travels as the runnable's obj and is cast back inside run.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(couponId, wHandler) {
			@Override
			public void run() {
				XHResult xhResult = new XHResult(false);
				// Without a check or an offering id, no request is sent and the handler gets the
				// unsuccessful result.
				if (mCheckTicket != null && !TextUtils.isEmpty(offering_id)) {
					// A null body makes request send {"assets":[]}, and the call is made with sync
					// true on the pool thread.
					JSONObject answer = mCheckTicket.request((String) obj, null, xhResult, true);
					if (answer != null) {
						// request marks success once the answer parses; success is reset here so
						// that it means this offering was found in the answer.
						xhResult.setIsSuccess(false);
						JSONArray match = JSONUtils.getJSONArray(answer, CheckTicket.ATTR_MATCH);
						// With no match array the loop does nothing and the result stays
						// unsuccessful.
						for (int i = 0; match != null && i < match.length(); i++) {
							JSONObject item = match.optJSONObject(i);
							if (item != null && offering_id.equals(JSONUtils.getString(item, ATTR_OFFERING_ID))) {
								setByJSONObject(item);
								xhResult.setIsSuccess(true);
								break;
							}
						}
					}
				}
				// Sent whichever branch was taken, so the caller hears back; the message's what
				// follows the result's success.
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
	}

	public static class RuleAsset {
		public String tags = null;
		public JSONObject extra = null;

		public RuleAsset(JSONObject obj) {
			if (obj != null) {
				tags = JSONUtils.getString(obj, ATTR_RULE_ASSET_TAGS);
				extra = JSONUtils.getJSONObject(obj, ATTR_RULE_ASSET_EXTRA);
			}
		}
	}

	public static class RuleUser {
		public String tags = null;

		public RuleUser(JSONObject obj) {
			if (obj != null) {
				tags = JSONUtils.getString(obj, ATTR_RULE_USER_TAGS);
			}
		}
	}

	/**
	 * One way to pay: price in price_currency ("RMB", "credit" = points, "ticket_time" = uses of a
	 * practice pack), exe_price after discount and coupon. discount is a percentage (100 = none).
	 */
	public static class PurchaseOption {
		public String scope = null;
		public String price_type = null;
		public float price = 0;
		public float exe_price = 0;
		public String price_currency = null;
		public float discount = 100;
		public String ticket_lifetime_type = null;
		public String ticket_lifetime = null;

		public PurchaseOption(JSONObject obj) {
			if (obj != null) {
				scope = JSONUtils.getString(obj, ATTR_PURCHASE_OPTIONS_SCOPE);
				price_type = JSONUtils.getString(obj, ATTR_PURCHASE_OPTIONS_PRICE_TYPE);
				// Example: {"price":30,"discount":80} gives price 30, exe_price 30 and discount
				// 80, since exe_price falls back to price and not to a discounted value.
				price = JSONUtils.getFloat(obj, ATTR_PURCHASE_OPTIONS_PRICE, 0);
				// Without an exe_price the option costs its price.
				exe_price = JSONUtils.getFloat(obj, ATTR_PURCHASE_OPTIONS_EXE_PRICE, price);
				price_currency = JSONUtils.getString(obj, ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY);
				discount = JSONUtils.getFloat(obj, ATTR_PURCHASE_OPTIONS_DISCOUNT, 100);
				ticket_lifetime_type = JSONUtils.getString(obj, ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE);
				ticket_lifetime = JSONUtils.getString(obj, ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME);
			}
		}
	}
}
