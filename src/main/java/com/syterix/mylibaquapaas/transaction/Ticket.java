package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's right to an asset (what an order delivers). offering_quota is how many times it may be
 * used (0 = no limit), offering_used_quota how many times it was.
 */
public class Ticket {
	private static Logger Log = Logger.getLogger(Ticket.class);
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_TEMP = "temp";

	public static final String ATTR_TICKET_ID = "ticket_id";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_ASSET_SPECIFICATION = "asset_specification";
	public static final String ATTR_ORDER_ID = "order_id";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_OFFERING_QUOTA = "offering_quota";
	public static final String ATTR_OFFERING_USED_QUOTA = "offering_used_quota";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";

	public User mUser = null;
	public String ticket_id = null;
	public String type = null;
	public String title = null;
	public String asset_type = null;
	public String asset_id = null;
	public String asset_specification = null;
	public String order_id = null;
	public String user_id = null;
	public JSONObject metadata = null;
	public int offering_quota = 0;
	public int offering_used_quota = 0;
	public String create_time = null;
	public String effective_time = null;
	public String expire_time = null;

	public Ticket(User user, JSONObject jsonObject) {
		mUser = user;
		setByJSONObject(jsonObject);
	}

	/**
	 * Copies only the keys that are present and not null.
	 */
	public void setByJSONObject(JSONObject obj) {
		if (obj != null) {
			ticket_id = JSONUtils.getString(obj, ATTR_TICKET_ID, ticket_id);
			type = JSONUtils.getString(obj, ATTR_TYPE, type);
			title = JSONUtils.getString(obj, ATTR_TITLE, title);
			asset_type = JSONUtils.getString(obj, ATTR_ASSET_TYPE, asset_type);
			asset_id = JSONUtils.getString(obj, ATTR_ASSET_ID, asset_id);
			asset_specification = JSONUtils.getString(obj, ATTR_ASSET_SPECIFICATION, asset_specification);
			order_id = JSONUtils.getString(obj, ATTR_ORDER_ID, order_id);
			user_id = JSONUtils.getString(obj, ATTR_USER_ID, user_id);
			if (!obj.isNull(ATTR_METADATA)) {
				metadata = obj.optJSONObject(ATTR_METADATA);
			}
			offering_quota = JSONUtils.getInt(obj, ATTR_OFFERING_QUOTA, offering_quota);
			offering_used_quota = JSONUtils.getInt(obj, ATTR_OFFERING_USED_QUOTA, offering_used_quota);
			create_time = JSONUtils.getString(obj, ATTR_CREATE_TIME, create_time);
			effective_time = JSONUtils.getString(obj, ATTR_EFFECTIVE_TIME, effective_time);
			expire_time = JSONUtils.getString(obj, ATTR_EXPIRE_TIME, expire_time);
		}
	}

	/**
	 * GET /ticket/{ticket_id}/validate: succeeds while the ticket is in force and has quota left
	 * (the server refuses otherwise). The answer (the ticket) refreshes the fields.
	 */
	public synchronized XHResult validateTicket(boolean sync) {
		return send("GET", "/validate", null, sync);
	}

	/**
	 * POST /ticket/{ticket_id}/use body {metadata}: spends one use of the ticket; the server keeps
	 * it as a ticket history (operation USE_TICKET) with this metadata. The answer (the ticket)
	 * refreshes the fields.
	 *
	 * @param metadata what the use was for, e.g. {coursehourID, name, courseID}
	 */
	public synchronized XHResult useTicket(JSONObject metadata, boolean sync) {
		JSONObject body = new JSONObject();
		try {
			body.put(ATTR_METADATA, metadata != null ? metadata : new JSONObject());
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return send("POST", "/use", body, sync);
	}

	private XHResult send(String method, String action, JSONObject body, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(ticket_id)) {
			xhr.xhrResponse response = mUser.getXhrResponse(method, "/ticket/" + ticket_id + action, null, body, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess()) {
				if (!TextUtils.isEmpty(response.result)) {
					try {
						setByJSONObject(new JSONObject(response.result));
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				xhResult.setIsSuccess(true);
			}
		}
		return xhResult;
	}
}
