/*
 * Fetches the logged-in user's coupons from GET /coupon/coupons, either all of them or only those
 * matching one asset type and id, into a list guarded by its own lock. update() makes the blocking
 * request and rebuilds the list. update(Handler) runs it on the shared pool and posts the result,
 * and getList copies the list out under the same lock.
 */
package com.syterix.mylibaquapaas.transaction;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's coupons: all of them, or those usable for one asset.
 */
public class MyCouponList {
	private static Logger Log = Logger.getLogger(MyCouponList.class);

	private User mUser = null;
	private String asset_type = null;
	private String asset_id = null;
	private final ArrayList<Coupon> list = new ArrayList<Coupon>();

	public MyCouponList(User user) {
		mUser = user;
	}

	public MyCouponList(User user, String assetType, String assetId) {
		mUser = user;
		asset_type = assetType;
		asset_id = assetId;
	}

	/**
	 * GET /coupon/coupons?user_id[&asset_type&asset_id]. The list is replaced by the answer; a
	 * failure leaves it empty.
	 */
	public XHResult update() {
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", mUser.user_id);
				// Both asset_type and asset_id must be non-empty; with only one of them set, the
				// request asks for all coupons.
				if (!TextUtils.isEmpty(asset_type) && !TextUtils.isEmpty(asset_id)) {
					params.put("asset_type", asset_type);
					params.put("asset_id", asset_id);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = mUser.getXhrResponse("GET", "/coupon/coupons", params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			// response stays null when the user is not logged in, so the success check must come
			// first to guard response.result.
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new Coupon(mUser, array.getJSONObject(i)));
						}
					}
					// Reached only after every entry parsed. A non-object entry throws midway,
					// which leaves the coupons added so far in the list but the result
					// unsuccessful.
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(update().toMessage());
			}
		});
	}

	/**
	 * Fills getTo (cleared first) or a new list with the current coupons.
	 */
	public ArrayList<Coupon> getList(ArrayList<Coupon> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<Coupon>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
