/*
 * Turns one server JSON record of a purchased product into plain public fields: the ticket id,
 * title, in-force window and used quota, plus the nested product on sale, built with the same
 * user. A null record leaves every field at its default.
 */
package com.syterix.mylibaquapaas.product;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * A product the user bought: its ticket (in force from effective_time to expire_time) and how much
 * of the product's quota has been used.
 */
public class MyProduct {
	private static Logger Log = Logger.getLogger(MyProduct.class);
	public static final String ATTR_TICKET_ID = "ticket_id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_PRODUCT_USED_QUOTA = "product_used_quota";
	public static final String ATTR_PRODUCT = "product";

	public User mUser = null;
	public String ticket_id = null;
	public String title = null;
	public String effective_time = null;
	public String expire_time = null;
	/**
	 * Stays 0 when the record is null or the key is missing, so an unparsed ticket reads as
	 * nothing used.
	 */
	public int product_used_quota = 0;
	public Product product = null;

	public MyProduct(User user, JSONObject jsonObject) {
		mUser = user;
		if (jsonObject != null) {
			ticket_id = JSONUtils.getString(jsonObject, ATTR_TICKET_ID);
			title = JSONUtils.getString(jsonObject, ATTR_TITLE);
			effective_time = JSONUtils.getString(jsonObject, ATTR_EFFECTIVE_TIME);
			expire_time = JSONUtils.getString(jsonObject, ATTR_EXPIRE_TIME);
			product_used_quota = JSONUtils.getInt(jsonObject, ATTR_PRODUCT_USED_QUOTA, 0);
			JSONObject jProduct = JSONUtils.getJSONObject(jsonObject, ATTR_PRODUCT);
			// Without a nested product object the field stays null, so readers must check it
			// before use.
			if (jProduct != null) {
				product = new Product(user, jProduct);
			}
		}
	}
}
