package com.syterix.mylibaquapaas.product;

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
 * The products the user bought: those in force, those past (history), or those that can pay for
 * one asset.
 */
public class MyProductList {
	private static Logger Log = Logger.getLogger(MyProductList.class);

	private User mUser = null;
	private boolean history = false;
	private String asset_id = null;
	private final ArrayList<MyProduct> list = new ArrayList<MyProduct>();

	/**
	 * @param inForce true for the products in force (the "my" tab), false for those no longer in
	 *            force (the history tab)
	 */
	public MyProductList(User user, boolean inForce) {
		mUser = user;
		this.history = !inForce;
	}

	/**
	 * The products in force that can pay for the asset.
	 */
	public MyProductList(User user, String assetId) {
		mUser = user;
		asset_id = assetId;
	}

	/**
	 * GET /product/myproducts?user_id&history[&asset_id]. The list is replaced by the answer; a
	 * failure leaves it empty.
	 */
	public XHResult update() {
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", mUser.user_id);
				params.put("history", history ? "true" : "false");
				if (!TextUtils.isEmpty(asset_id)) {
					params.put("asset_id", asset_id);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = mUser.getXhrResponse("GET", "/product/myproducts", params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new MyProduct(mUser, array.getJSONObject(i)));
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

	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(update().toMessage());
			}
		});
	}

	/**
	 * A new list holding the current products.
	 */
	public ArrayList<MyProduct> getList() {
		synchronized (list) {
			return new ArrayList<MyProduct>(list);
		}
	}
}
