/*
 * Converts user and monitor messages between their fields and the JSON content of a RabbitMessage.
 * Received keys are read only when present and not JSON null, and toJSONObject writes non-null
 * fields back under the same keys. The exchange comes from the static value set before
 * construction.
 */
package com.syterix.callprocessingcenter;

import com.syterix.confplayer.data.Peer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User and monitor messages ("UI"): mCommand is MSG (mMessage is the text), monitor,
 * acceptMonitor, monitorReject, monitorHreatbeat, closeMonitor or monitorPhoto.
 * mMonitorRoutingKey names the monitoring peer, mPeer the sending peer.
 */
public class myInfoMessage extends myMessage {
	private static Logger Log = Logger.getLogger(myInfoMessage.class);
	public static final String TYPE = "UI";
	private static String mExchange = null;

	public static final String ATTR_COMMAND = "command";
	public static final String ATTR_MESSAGE = "message";
	public static final String ATTR_MONITOR_ROUTINGKEY = "monitorRoutingKey";
	public static final String ATTR_PEER = "peer";
	public static final String ATTR_MONITOR_PHOTO = "monitorPhoto";

	public String mCommand = null;
	public String mMessage = null;
	public String mMonitorRoutingKey = null;
	public Peer mPeer = null;
	/**
	 * Parsed and written through MonitorPhoto's own JSON constructor and toJSONObject.
	 */
	public MonitorPhoto mMonitorPhoto = null;

	public static void setExchange(String exchange) {
		mExchange = exchange;
	}

	public myInfoMessage() {
		super(TYPE, mExchange);
	}

	public myInfoMessage(RabbitMessage rabbitMessage) {
		super(rabbitMessage);
		JSONObject c = (rabbitMessage != null) ? rabbitMessage.content : null;
		if (c != null) {
			try {
				if (c.has(ATTR_COMMAND) && !c.isNull(ATTR_COMMAND)) {
					mCommand = c.getString(ATTR_COMMAND);
				}
				if (c.has(ATTR_MESSAGE) && !c.isNull(ATTR_MESSAGE)) {
					mMessage = c.getString(ATTR_MESSAGE);
				}
				if (c.has(ATTR_MONITOR_ROUTINGKEY) && !c.isNull(ATTR_MONITOR_ROUTINGKEY)) {
					mMonitorRoutingKey = c.getString(ATTR_MONITOR_ROUTINGKEY);
				}
				if (c.has(ATTR_PEER) && !c.isNull(ATTR_PEER)) {
					mPeer = new Peer(c.getJSONObject(ATTR_PEER));
				}
				if (c.has(ATTR_MONITOR_PHOTO) && !c.isNull(ATTR_MONITOR_PHOTO)) {
					mMonitorPhoto = new MonitorPhoto(c.getJSONObject(ATTR_MONITOR_PHOTO));
				}
			} catch (JSONException e) {
				// A bad value stops parsing there, and fields read after it keep their defaults.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// MessageExecution compares mCommand directly.
		if (mCommand == null) {
			// Covers a missing or null command and a parse failure before it, so every received
			// message has a non-null command. A message built with the no-arg constructor can
			// still hold null.
			mCommand = "";
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject c = new JSONObject();
		try {
			// A null command is left out, while the "" of a received message is written as an
			// empty string.
			c.putOpt(ATTR_COMMAND, mCommand);
			c.putOpt(ATTR_MESSAGE, mMessage);
			c.putOpt(ATTR_MONITOR_ROUTINGKEY, mMonitorRoutingKey);
			if (mPeer != null) {
				c.put(ATTR_PEER, mPeer.getJsonObject());
			}
			if (mMonitorPhoto != null) {
				c.put(ATTR_MONITOR_PHOTO, mMonitorPhoto.toJSONObject());
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return c;
	}
}
