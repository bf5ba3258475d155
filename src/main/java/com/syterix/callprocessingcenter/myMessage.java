package com.syterix.callprocessingcenter;

import com.syterix.myrabbitmq.RabbitMessage;

import org.json.JSONObject;

/**
 * A message of the call centre carried in a RabbitMessage: the RabbitMessage's type names the
 * kind ("CSC" call signalling, "UI" user and monitor messages, "apns" pushes) and its content is
 * what toJSONObject writes.
 */
public abstract class myMessage {
	public String fromQueue = null;
	public String toExchange = null;
	public String toRoutingKey = null;
	public String type = null;

	protected myMessage(String type, String exchange) {
		this.type = type;
		this.toExchange = exchange;
	}

	protected myMessage(RabbitMessage rabbitMessage) {
		if (rabbitMessage != null) {
			fromQueue = rabbitMessage.fromQueue;
			toExchange = rabbitMessage.toExchange;
			toRoutingKey = rabbitMessage.toRoutingKey;
			type = rabbitMessage.type;
		}
	}

	/**
	 * The content of the message.
	 */
	public abstract JSONObject toJSONObject();

	public RabbitMessage getRabbitMessage() {
		RabbitMessage ret = new RabbitMessage();
		ret.fromQueue = fromQueue;
		ret.toExchange = toExchange;
		ret.toRoutingKey = toRoutingKey;
		ret.type = type;
		ret.content = toJSONObject();
		return ret;
	}
}
