package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One operation on a ticket (GET /ticket/tickethistorys), e.g. a use (USE_TICKET) with what it was
 * used for in metadata. For a product ticket, product_used_quota is its used quota after the
 * operation and ticket0 the ticket as it was before.
 */
public class TicketHistory {
	private static Logger Log = Logger.getLogger(TicketHistory.class);
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_PRODUCT_USED_QUOTA = "product_used_quota";
	public static final String ATTR_TICKET0 = "ticket0";

	public String asset_id = null;
	public JSONObject metadata = null;
	/** create_time in local time, "yyyy-MM-dd HH:mm:ss" */
	public String createTime = null;
	/** create_time in ms */
	public long longCreateTime = 0;
	public int product_used_quota = 0;
	public MyProduct ticket0 = null;

	public TicketHistory(User user, JSONObject jsonObject) {
		if (jsonObject != null) {
			asset_id = JSONUtils.getString(jsonObject, ATTR_ASSET_ID);
			metadata = JSONUtils.getJSONObject(jsonObject, ATTR_METADATA);
			String create_time = JSONUtils.getString(jsonObject, ATTR_CREATE_TIME);
			if (!TextUtils.isEmpty(create_time)) {
				longCreateTime = AquaPaas.strDateToLong(create_time);
				if (longCreateTime > 0) {
					createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(longCreateTime));
				}
			}
			product_used_quota = JSONUtils.getInt(jsonObject, ATTR_PRODUCT_USED_QUOTA, 0);
			JSONObject jTicket0 = JSONUtils.getJSONObject(jsonObject, ATTR_TICKET0);
			if (jTicket0 != null) {
				ticket0 = new MyProduct(user, jTicket0);
			}
		}
	}
}
