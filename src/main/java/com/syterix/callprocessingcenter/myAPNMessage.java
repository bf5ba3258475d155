package com.syterix.callprocessingcenter;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push to a user who is not online, sent to the APNS service's routing key in the form of the
 * other APNS commands ({cmd, params}): Destination is the user's routing key, AlertMsg the text
 * shown, DataArea the data handed to the app (MSG_DATATYPE_MC: a missed call).
 */
public class myAPNMessage extends myMessage {
	private static Logger Log = Logger.getLogger(myAPNMessage.class);
	public static final String TYPE = "apns";
	public static final String CMD_PUSH = "apns.user.push";
	private static String mExchange = null;
	private static String mToRoutingKey = null;

	public static final String MSG_DATATYPE = "dataType";
	public static final String MSG_DATATYPE_MC = "MC";
	public static final String MSG_DESTINATION = "destination";
	public static final String MSG_MISSEDCALLID = "missedCallID";

	public String Destination = null;
	public String AlertMsg = null;
	public JSONObject DataArea = null;

	public static void setExchange(String exchange) {
		mExchange = exchange;
	}

	public static void setToRoutingKey(String routingKey) {
		mToRoutingKey = routingKey;
	}

	public myAPNMessage() {
		super(TYPE, mExchange);
		toRoutingKey = mToRoutingKey;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject c = new JSONObject();
		try {
			c.put("cmd", CMD_PUSH);
			JSONObject params = new JSONObject();
			params.putOpt("user", Destination);
			params.putOpt("alert", AlertMsg);
			params.putOpt("data", DataArea);
			c.put("params", params);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return c;
	}
}
