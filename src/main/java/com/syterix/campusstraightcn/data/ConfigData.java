/*
 * Holds the app's configuration values, which are stored as metadata strings on a remote CDMI
 * object. The constructor registers the metadata keys it needs and, once the aqua client has a
 * user root, loads the config object from the path for AquaData.appUser. After the inherited
 * parser accepts a response, setByJSONObject copies each present, non-null key into its field.
 * toJSONObject writes every non-null field back into the metadata. microcourseRegion travels as
 * the text of a JSON array and is parsed back into a JSONArray on load.
 */
package com.syterix.campusstraightcn.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//配置文件数据
public class ConfigData extends aquaObject {
	private static Logger Log = Logger.getLogger(ConfigData.class);
	public static final String META_MESSAGE_CENTER_ENDPOINT = "messageCenterEndpoint";
	public static final String META_MESSAGE_EXCHANGE = "messageExchange";
	public static final String META_MCUIP = "MCUIP";
	public static final String META_ACD_ROUTINGKEY = "ACDroutingkey";
	public static final String META_APNS_ROUTINGKEY = "EduAPNSroutingkey";
	public static final String META_WFES_IP = "WFESIP";
	public static final String META_WFES_PORT = "WFESPORT";
	public static final String META_NOTICE_TAGS = "notice_tags";
	public static final String META_AQUAPAASIP = "AquaPaaSIP";
	public static final String META_BPHONEVIEWMINIVIDEO = "bPhoneViewMiniVideo";
	public static final String META_BPHONETOPIC = "bPhoneTopic";
	public static final String META_MICROCOURSE_REGION = "microcourseRegion";

	/**
	 * Passed to setNeedMetadatas in the constructor, so it lists all twelve key constants; a new
	 * setting needs its key here as well as in both conversion methods.
	 */
	public static String[] needFields = {
			META_MESSAGE_CENTER_ENDPOINT, 
			META_MESSAGE_EXCHANGE, 
			META_MCUIP,
			META_ACD_ROUTINGKEY,
			META_WFES_IP,
			META_WFES_PORT, 
			META_NOTICE_TAGS,
			META_APNS_ROUTINGKEY,
			META_AQUAPAASIP,
			META_BPHONEVIEWMINIVIDEO,
			META_BPHONETOPIC,
			META_MICROCOURSE_REGION
	};

	public String messageCenterEndpoint = null;
	public String messageExchange = null;
	public String MCUIP = null;
	public String acdRoutingKey = null;
	public String APNSroutingkey = null;
	public String wfesIP = null;
	public String wfesPort = null;
	/**
	 * This is the only field with a non-null default. toJSONObject therefore always writes it, and
	 * a load keeps the default unless the metadata holds a non-null value for the key.
	 */
	public String noticeTags = "政策动向,调查问卷,方法指导";
	public String aquaPaaSIP = null;
	public String bPhoneViewMiniVideo = null;
	public String bPhoneTopic = null;
	/**
	 * Kept as a parsed array here but stored as a string in metadata. For example, the field [ "a"
	 * ] is written as the text ["a"] and parsed again on load.
	 */
	public JSONArray microcourseRegion = null;

	public ConfigData(aqua _aqua,boolean isInUserThread) {
		super(_aqua);
		objectType = "application/cdmi-object";
		setNeedMetadatas(needFields);
		// With no aqua client or user root, nothing is loaded and every field keeps its initial
		// value. isInUserThread is passed straight through to get.
		if ((mAqua != null) && (mAqua.mUserRoot != null)) {
			get(SettingDefaultValue.getConfigFilePath(mAqua,
					AquaData.appUser),
					isInUserThread);
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		try {
			if (ret != null) {
				// Fields are added only when the inherited serialization already produced a
				// metadata object. A null result is returned unchanged.
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (messageCenterEndpoint != null) {
						meta.put(META_MESSAGE_CENTER_ENDPOINT,
								messageCenterEndpoint);
					}
					if (messageExchange != null) {
						meta.put(META_MESSAGE_EXCHANGE, messageExchange);
					}
					if (MCUIP != null) {
						meta.put(META_MCUIP, MCUIP);
					}
					if (acdRoutingKey != null) {
						meta.put(META_ACD_ROUTINGKEY, acdRoutingKey);
					}
					if (APNSroutingkey != null) {
						meta.put(META_APNS_ROUTINGKEY, APNSroutingkey);
					}
					if (wfesIP != null) {
						meta.put(META_WFES_IP, wfesIP);
					}
					if (wfesPort != null) {
						meta.put(META_WFES_PORT, wfesPort);
					}
					if (noticeTags != null) {
						meta.put(META_NOTICE_TAGS, noticeTags);
					}
					if (aquaPaaSIP != null) {
						meta.put(META_AQUAPAASIP, aquaPaaSIP);
					}
					if (bPhoneViewMiniVideo != null) {
						meta.put(META_BPHONEVIEWMINIVIDEO, bPhoneViewMiniVideo);
					}
					if (bPhoneTopic != null) {
						meta.put(META_BPHONETOPIC, bPhoneTopic);
					}
					if (microcourseRegion != null) {
						// Stored via toString because metadata values are kept as strings.
						// setByJSONObject reverses this with new JSONArray.
						meta.put(META_MICROCOURSE_REGION, microcourseRegion.toString());
					}
				}
			}
		} catch (JSONException e) {
			// If a put fails, the keys written before it stay in the metadata and the partly
			// filled object is still returned.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		try {
			// Fields are copied only when the inherited setByJSONObject returned true, reading the
			// metadata it left behind.
			if (ret) {
				if (metadata != null) {
					// A key that is absent or JSON null leaves the field's current value in place
					// instead of clearing it. Every key below follows the same rule.
					if (metadata.has(META_MESSAGE_CENTER_ENDPOINT) && !metadata.isNull(META_MESSAGE_CENTER_ENDPOINT)) {
						messageCenterEndpoint = metadata.getString(META_MESSAGE_CENTER_ENDPOINT);
					}
					if (metadata.has(META_MESSAGE_EXCHANGE) && !metadata.isNull(META_MESSAGE_EXCHANGE)) {
						messageExchange = metadata.getString(META_MESSAGE_EXCHANGE);
					}
					if (metadata.has(META_MCUIP) && !metadata.isNull(META_MCUIP)) {
						MCUIP = metadata.getString(META_MCUIP);
					}
					if (metadata.has(META_ACD_ROUTINGKEY) && !metadata.isNull(META_ACD_ROUTINGKEY)) {
						acdRoutingKey = metadata.getString(META_ACD_ROUTINGKEY);
					}
					if (metadata.has(META_APNS_ROUTINGKEY) && !metadata.isNull(META_APNS_ROUTINGKEY)) {
						APNSroutingkey = metadata.getString(META_APNS_ROUTINGKEY);
					}
					if (metadata.has(META_WFES_IP) && !metadata.isNull(META_WFES_IP)) {
						wfesIP = metadata.getString(META_WFES_IP);
					}
					if (metadata.has(META_WFES_PORT) && !metadata.isNull(META_WFES_PORT)) {
						wfesPort = metadata.getString(META_WFES_PORT);
					}
					if (metadata.has(META_NOTICE_TAGS) && !metadata.isNull(META_NOTICE_TAGS)) {
						noticeTags = metadata.getString(META_NOTICE_TAGS);
					}
					if (metadata.has(META_AQUAPAASIP) && !metadata.isNull(META_AQUAPAASIP)) {
						aquaPaaSIP = metadata.getString(META_AQUAPAASIP);
					}
					if (metadata.has(META_BPHONEVIEWMINIVIDEO) && !metadata.isNull(META_BPHONEVIEWMINIVIDEO)) {						
						bPhoneViewMiniVideo = metadata.getString(META_BPHONEVIEWMINIVIDEO);
					}
					if (metadata.has(META_BPHONETOPIC) && !metadata.isNull(META_BPHONETOPIC)) {						
						bPhoneTopic = metadata.getString(META_BPHONETOPIC);
					}
					if (metadata.has(META_MICROCOURSE_REGION) && !metadata.isNull(META_MICROCOURSE_REGION)) {
						// If the stored text is not a valid JSON array, the JSONException is
						// logged below and microcourseRegion keeps its old value. The method still
						// returns true, because ret comes from the inherited parse.
						microcourseRegion = new JSONArray(metadata.getString(META_MICROCOURSE_REGION));
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}
}
