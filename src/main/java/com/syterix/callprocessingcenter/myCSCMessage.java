/*
 * Converts call-signalling messages between their fields and the JSON content of a RabbitMessage.
 * The RabbitMessage constructor reads each known key that is present and not JSON null, leaving
 * the others at their defaults. toJSONObject writes the fields back under the same keys, nesting
 * Peer and Conference objects through their own JSON forms. Outgoing messages take their exchange
 * from the static value set by setExchange, which has to be called before they are built.
 */
package com.syterix.callprocessingcenter;

import com.syterix.confplayer.data.Conference;
import com.syterix.confplayer.data.Peer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.myrabbitmq.RabbitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call signalling ("CSC"): mCommand is Initialize, InitializeAccept, InitializeReject, Release,
 * TransferBegin, Transfer, TransferAccept, TransferCancel or TransferComplete.
 */
public class myCSCMessage extends myMessage {
	private static Logger Log = Logger.getLogger(myCSCMessage.class);
	public static final String TYPE = "CSC";
	/**
	 * Shared by every instance but copied at construction, so a later setExchange does not change
	 * messages already built.
	 */
	private static String mExchange = null;

	public static final String ATTR_COMMAND = "command";
	public static final String ATTR_CALLER = "caller";
	public static final String ATTR_CALLEE = "callee";
	public static final String ATTR_CALLER_TRANS = "callerTrans";
	public static final String ATTR_PEER = "peer";
	public static final String ATTR_CONF = "conf";
	public static final String ATTR_REASON = "reason";
	public static final String ATTR_CALL_TYPE = "callType";
	public static final String ATTR_IS_CALL_SERVICE = "isCallService";
	public static final String ATTR_WAIT_TIMEOUT = "waitTimeout";
	public static final String ATTR_IS_TRANSFER = "isTransfer";
	public static final String ATTR_SERVICE_ROUTINGKEY = "serviceRoutingKey";

	/**
	 * Object and string fields stay null when a received message lacks their key.
	 */
	public String mCommand = null;
	public Peer mCaller = null;
	public Peer mCallee = null;
	public Peer mCallerTrans = null;
	public Peer mPeer = null;
	public Conference mConf = null;
	public String mReason = null;
	public String callType = null;
	public boolean isCallService = false;
	public long waitTimeout = 0;
	/** null when the message did not say. */
	public Boolean isTransfer = null;
	public String serviceRoutingKey = null;

	public static void setExchange(String exchange) {
		mExchange = exchange;
	}

	/**
	 * toRoutingKey is not set here, so it stays null until the caller assigns it.
	 */
	public myCSCMessage() {
		super(TYPE, mExchange);
	}

	/**
	 * The base constructor copies queue, exchange, routing key and type. A null message or null
	 * content leaves every field here at its default.
	 */
	public myCSCMessage(RabbitMessage rabbitMessage) {
		super(rabbitMessage);
		JSONObject c = (rabbitMessage != null) ? rabbitMessage.content : null;
		if (c != null) {
			try {
				if (c.has(ATTR_COMMAND) && !c.isNull(ATTR_COMMAND)) {
					mCommand = c.getString(ATTR_COMMAND);
				}
				if (c.has(ATTR_CALLER) && !c.isNull(ATTR_CALLER)) {
					mCaller = new Peer(c.getJSONObject(ATTR_CALLER));
				}
				if (c.has(ATTR_CALLEE) && !c.isNull(ATTR_CALLEE)) {
					mCallee = new Peer(c.getJSONObject(ATTR_CALLEE));
				}
				if (c.has(ATTR_CALLER_TRANS) && !c.isNull(ATTR_CALLER_TRANS)) {
					mCallerTrans = new Peer(c.getJSONObject(ATTR_CALLER_TRANS));
				}
				if (c.has(ATTR_PEER) && !c.isNull(ATTR_PEER)) {
					mPeer = new Peer(c.getJSONObject(ATTR_PEER));
				}
				if (c.has(ATTR_CONF) && !c.isNull(ATTR_CONF)) {
					mConf = new Conference(c.getJSONObject(ATTR_CONF));
				}
				if (c.has(ATTR_REASON) && !c.isNull(ATTR_REASON)) {
					mReason = c.getString(ATTR_REASON);
				}
				if (c.has(ATTR_CALL_TYPE) && !c.isNull(ATTR_CALL_TYPE)) {
					callType = c.getString(ATTR_CALL_TYPE);
				}
				if (c.has(ATTR_IS_CALL_SERVICE) && !c.isNull(ATTR_IS_CALL_SERVICE)) {
					// A missing isCallService stays false and a missing waitTimeout stays 0, which
					// cannot be told apart from explicit values, unlike the nullable isTransfer.
					isCallService = c.getBoolean(ATTR_IS_CALL_SERVICE);
				}
				if (c.has(ATTR_WAIT_TIMEOUT) && !c.isNull(ATTR_WAIT_TIMEOUT)) {
					waitTimeout = c.getLong(ATTR_WAIT_TIMEOUT);
				}
				if (c.has(ATTR_IS_TRANSFER) && !c.isNull(ATTR_IS_TRANSFER)) {
					isTransfer = c.getBoolean(ATTR_IS_TRANSFER);
				}
				if (c.has(ATTR_SERVICE_ROUTINGKEY) && !c.isNull(ATTR_SERVICE_ROUTINGKEY)) {
					serviceRoutingKey = c.getString(ATTR_SERVICE_ROUTINGKEY);
				}
			} catch (JSONException e) {
				// Parsing stops at the first bad value. For example, if "caller" is not an object,
				// mCaller and every field after it keep their defaults, while mCommand is already
				// set.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject c = new JSONObject();
		try {
			c.putOpt(ATTR_COMMAND, mCommand);
			if (mCaller != null) {
				c.put(ATTR_CALLER, mCaller.getJsonObject());
			}
			if (mCallee != null) {
				c.put(ATTR_CALLEE, mCallee.getJsonObject());
			}
			if (mCallerTrans != null) {
				c.put(ATTR_CALLER_TRANS, mCallerTrans.getJsonObject());
			}
			if (mPeer != null) {
				c.put(ATTR_PEER, mPeer.getJsonObject());
			}
			if (mConf != null) {
				c.put(ATTR_CONF, mConf.getJsonObject());
			}
			c.putOpt(ATTR_REASON, mReason);
			c.putOpt(ATTR_CALL_TYPE, callType);
			// isCallService and waitTimeout are always written; the other keys are written only
			// when their field is non-null. So a received message without isTransfer is re-sent
			// without it.
			c.put(ATTR_IS_CALL_SERVICE, isCallService);
			c.put(ATTR_WAIT_TIMEOUT, waitTimeout);
			c.putOpt(ATTR_IS_TRANSFER, isTransfer);
			c.putOpt(ATTR_SERVICE_ROUTINGKEY, serviceRoutingKey);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return c;
	}
}
