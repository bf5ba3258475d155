package com.syterix.mylibaquapaas;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * The user's notification settings from GET /configuration/notification: the message broker
 * (amqp URI), the user's queue and how long the settings hold.
 */
public class UserConfiguration {
	private static Logger Log = Logger.getLogger(UserConfiguration.class);
	public static final String ATTR_MESSAGE_CENTER_ENDPOINT = "messageCenterEndpoint";
	public static final String ATTR_NOTIFICATION_QUEUE = "notification_queue";
	public static final String ATTR_EXPIRE_SECONDS = "expire_seconds";

	public String messageCenterEndpoint = null;
	public String notification_queue = null;
	public long expire_seconds = 0;

	public UserConfiguration(JSONObject jsonObject) {
		if (jsonObject != null) {
			messageCenterEndpoint = JSONUtils.getString(jsonObject, ATTR_MESSAGE_CENTER_ENDPOINT);
			notification_queue = JSONUtils.getString(jsonObject, ATTR_NOTIFICATION_QUEUE);
			expire_seconds = JSONUtils.getLong(jsonObject, ATTR_EXPIRE_SECONDS, 0);
		}
	}
}
