/*
 * Holds a per-user configuration object loaded from the server: endpoints, routing keys, feature
 * flags and channel settings, each mirrored from a named metadata key. The constructor declares
 * which metadata keys to request and loads the user's config file through the inherited get when a
 * client, user root and user exist. It then fills three test and evaluation settings from a local
 * preference store. setByJSONObject copies metadata from a response into the fields, and
 * toJSONObject writes set fields back, so the two form a round trip keyed by the META_ constants.
 */
package com.syterix.unionlogin.aqua;

import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.UnionLoginDefaultValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData extends aquaObject
{

	private static Logger Log = Logger.getLogger(ConfigData.class);
	public static final String META_MESSAGE_CENTER_ENDPOINT = "messageCenterEndpoint";
	public static final String META_MESSAGE_EXCHANGE = "messageExchange";
	public static final String META_MCUIP = "MCUIP";
	public static final String META_ACD_ROUTINGKEY = "ACDroutingkey";
	public static final String META_WFES_IP = "WFESIP";
	public static final String META_WFES_PORT = "WFESPORT";
	public static final String META_APNS_ROUTINGKEY = "EduAPNSroutingkey";
	public static final String META_NOTICE_TAGS = "notice_tags";
	public static final String META_AQUAPAASIP = "AquaPaaSIP";
	public static final String META_BPHONEVIEWMINIVIDEO = "bPhoneViewMiniVideo";
	public static final String META_BPHONETOPIC = "bPhoneTopic";
	public static final String META_MICROCOURSE_REGION = "microcourseRegion";
	public static final String META_BPANEL_FOLLOW = "bPanelFollow";
	public static final String META_BPANEL_LOCK = "bPanelLock";
	public static final String META_CHANNEL_QUEUE = "channel_queue";
	public static final String META_CHANNEL_EXCHANGE = "channel_exchange";
	public static final String META_CHANNEL_ROUTINGKEY = "channel_routingKey";
	public static final String META_CHANNEL_MAXVIEW = "channel_maxView";
	public static final String META_COURSE_VIDEO = "coursevideo";

	/**
	 * Lists the same keys that setByJSONObject and toJSONObject handle, and the constructor passes
	 * it to setNeedMetadatas; adding a field means adding its key here and in both of those
	 * methods.
	 */
	public static String[] needFields = new String[]
	{ META_MESSAGE_CENTER_ENDPOINT, META_MESSAGE_EXCHANGE, META_MCUIP, META_ACD_ROUTINGKEY, META_WFES_IP,
			META_WFES_PORT, META_NOTICE_TAGS, META_APNS_ROUTINGKEY, META_AQUAPAASIP, META_BPHONEVIEWMINIVIDEO,
			META_BPHONETOPIC, META_MICROCOURSE_REGION, META_BPANEL_FOLLOW, META_BPANEL_LOCK, META_CHANNEL_QUEUE, META_CHANNEL_EXCHANGE,
			META_CHANNEL_ROUTINGKEY, META_CHANNEL_MAXVIEW, META_COURSE_VIDEO };

	public String messageCenterEndpoint = null;
	public String messageExchange = null;
	public String MCUIP = null;
	public String acdRoutingKey = null;
	public String APNSroutingkey = null;
	public String wfesIP = null;
	public String wfesPort = null;
	/** Default tags, kept when the metadata has no notice tags. */
	public String noticeTags = "政策动向,调查问卷,方法指导";
	public String aquaPaaSIP = null;
	public String bPhoneViewMiniVideo = null;
	public String bPhoneTopic = null;
	/**
	 * Filled from metadata that holds the array as a string, not as a nested JSON array.
	 */
	public JSONArray microcourseRegion = null;
	public String bPanelFollow = null;
	public String bPanelLock = null;
	public String channel_queue = null;
	public String channel_exchange = null;
	public String channel_routingKey = null;
	/**
	 * Stays 0 until metadata supplies it; toJSONObject writes it even then, because an int has no
	 * null to skip.
	 */
	public int channel_maxView = 0;
	public String coursevideo = null;
	/** @see UnionLoginDefaultValue#voiceTestUrl */
	public String voiceTestUrl = null;
	/** @see UnionLoginDefaultValue#evaluationParams */
	public String evaluationParams = null;
	/** @see UnionLoginDefaultValue#evaluationSystem */
	public String evaluationSystem = null;

	public ConfigData(AquaData mAquaData, aqua iecsAqua, boolean isHttp)
	{
		super(iecsAqua);
		objectType = "application/cdmi-object";
		setNeedMetadatas(needFields);
		AppUser mCurrentUser = mAquaData.getIecsAquaUser();
		// Without the aqua client, its user root or a current user, the file path cannot be built,
		// so no load happens and every metadata field keeps its default.
		if (mAqua != null && mAqua.mUserRoot != null && mCurrentUser != null)
		{
			String filePath = UnionLoginDefaultValue.getConfigFilePath(mAqua, mCurrentUser) + "config";
			this.get(filePath, isHttp);
		}

		// A stored value, when present, overwrites the shared static default in
		// UnionLoginDefaultValue, so later readers of those statics see the same value as this
		// object; with no context the statics stay unchanged.
		if (AppUnionLogin.mContext != null)
		{
			MySysData default_data = new MySysData(AppUnionLogin.mContext, "default_data");
			UnionLoginDefaultValue.voiceTestUrl = default_data.getString(UnionLoginDefaultValue.SP_voiceTestUrl,
					UnionLoginDefaultValue.voiceTestUrl);
			UnionLoginDefaultValue.evaluationParams = default_data.getString(UnionLoginDefaultValue.SP_evaluationParams,
					UnionLoginDefaultValue.evaluationParams);
			UnionLoginDefaultValue.evaluationSystem = default_data.getString(UnionLoginDefaultValue.SP_evaluationSystem,
					UnionLoginDefaultValue.evaluationSystem);
		}

		// Copied after the block above so the instance fields match the statics whether or not a
		// stored value was found.
		voiceTestUrl = UnionLoginDefaultValue.voiceTestUrl;
		evaluationParams = UnionLoginDefaultValue.evaluationParams;
		evaluationSystem = UnionLoginDefaultValue.evaluationSystem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syterix.aqua.object.aquaObject#toJSONObject()
	 */
	@Override
	public JSONObject toJSONObject()
	{
		JSONObject returnValue = super.toJSONObject();
		// If the superclass gives no JSON, or its JSON has no metadata object, the result is
		// returned without any of these fields.
		if (returnValue != null)
		{
			try
			{
				if (returnValue.has("metadata"))
				{
					JSONObject meta = returnValue.getJSONObject("metadata");
					// Only non-null fields are written, so a field that was never set adds no key.
					if (messageCenterEndpoint != null)
						meta.put(META_MESSAGE_CENTER_ENDPOINT, messageCenterEndpoint);
					if (messageExchange != null)
						meta.put(META_MESSAGE_EXCHANGE, messageExchange);
					if (MCUIP != null)
						meta.put(META_MCUIP, MCUIP);
					if (acdRoutingKey != null)
						meta.put(META_ACD_ROUTINGKEY, acdRoutingKey);
					if (APNSroutingkey != null)
						meta.put(META_APNS_ROUTINGKEY, APNSroutingkey);
					if (wfesIP != null)
						meta.put(META_WFES_IP, wfesIP);
					if (wfesPort != null)
						meta.put(META_WFES_PORT, wfesPort);
					if (noticeTags != null)
						meta.put(META_NOTICE_TAGS, noticeTags);
					if (aquaPaaSIP != null)
						meta.put(META_AQUAPAASIP, aquaPaaSIP);
					if (bPhoneViewMiniVideo != null)
						meta.put(META_BPHONEVIEWMINIVIDEO, bPhoneViewMiniVideo);
					if (bPhoneTopic != null)
						meta.put(META_BPHONETOPIC, bPhoneTopic);
					// Written as the array's string form; setByJSONObject parses that string back
					// into a JSONArray, so the two stay symmetric.
					if (microcourseRegion != null)
						meta.put(META_MICROCOURSE_REGION, microcourseRegion.toString());
					if (bPanelFollow != null)
						meta.put(META_BPANEL_FOLLOW, bPanelFollow);
					if (bPanelLock != null)
						meta.put(META_BPANEL_LOCK, bPanelLock);
					if (channel_queue != null)
						meta.put(META_CHANNEL_QUEUE, channel_queue);
					if (channel_exchange != null)
						meta.put(META_CHANNEL_EXCHANGE, channel_exchange);
					if (channel_routingKey != null)
						meta.put(META_CHANNEL_ROUTINGKEY, channel_routingKey);
					if (coursevideo != null)
						meta.put(META_COURSE_VIDEO, coursevideo);
					meta.put(META_CHANNEL_MAXVIEW, channel_maxView);
				}
			}
			catch (JSONException e)
			{
				// A failure partway through keeps the keys added so far and still returns the
				// object.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syterix.aqua.object.aquaObject#setByJSONObject(org.json.JSONObject)
	 */
	@Override
	public boolean setByJSONObject(JSONObject json)
	{
		// Subclass fields are read only when the superclass accepts the JSON. The value returned
		// is the superclass's own and is not changed by errors below.
		boolean returnValue = super.setByJSONObject(json);
		if (returnValue)
		{
			try
			{
				if (metadata != null)
				{
					// The first seven fields are filled only while they are empty, so a value
					// already set wins over the metadata. The fields further down are overwritten
					// whenever the key is present and non-null.
					if (metadata.has(META_MESSAGE_CENTER_ENDPOINT) && !metadata.isNull(META_MESSAGE_CENTER_ENDPOINT))
					{
						// TextUtils.isEmpty treats "" like null, so an empty string left in a
						// field is still replaced.
						if (TextUtils.isEmpty(messageCenterEndpoint))
						{
							messageCenterEndpoint = metadata.getString(META_MESSAGE_CENTER_ENDPOINT);
						}
					}
					if (metadata.has(META_MESSAGE_EXCHANGE) && !metadata.isNull(META_MESSAGE_EXCHANGE))
					{
						if (TextUtils.isEmpty(messageExchange))
						{
							messageExchange = metadata.getString(META_MESSAGE_EXCHANGE);
						}
					}
					if (metadata.has(META_MCUIP) && !metadata.isNull(META_MCUIP))
					{
						if (TextUtils.isEmpty(MCUIP))
						{
							MCUIP = metadata.getString(META_MCUIP);
						}
					}
					if (metadata.has(META_ACD_ROUTINGKEY) && !metadata.isNull(META_ACD_ROUTINGKEY))
					{
						if (TextUtils.isEmpty(acdRoutingKey))
						{
							acdRoutingKey = metadata.getString(META_ACD_ROUTINGKEY);
						}
					}
					if (metadata.has(META_APNS_ROUTINGKEY) && !metadata.isNull(META_APNS_ROUTINGKEY))
					{
						if (TextUtils.isEmpty(APNSroutingkey))
						{
							APNSroutingkey = metadata.getString(META_APNS_ROUTINGKEY);
						}
					}
					if (metadata.has(META_WFES_IP) && !metadata.isNull(META_WFES_IP))
					{
						if (TextUtils.isEmpty(wfesIP))
						{
							wfesIP = metadata.getString(META_WFES_IP);
						}
					}
					if (metadata.has(META_WFES_PORT) && !metadata.isNull(META_WFES_PORT))
					{
						if (TextUtils.isEmpty(wfesPort))
						{
							wfesPort = metadata.getString(META_WFES_PORT);
						}
					}
					if (metadata.has(META_NOTICE_TAGS) && !metadata.isNull(META_NOTICE_TAGS))
					{
						noticeTags = metadata.getString(META_NOTICE_TAGS);
					}
					if (metadata.has(META_AQUAPAASIP) && !metadata.isNull(META_AQUAPAASIP))
					{
						aquaPaaSIP = metadata.getString(META_AQUAPAASIP);
					}
					if (metadata.has(META_BPHONEVIEWMINIVIDEO) && !metadata.isNull(META_BPHONEVIEWMINIVIDEO))
					{
						bPhoneViewMiniVideo = metadata.getString(META_BPHONEVIEWMINIVIDEO);
					}
					if (metadata.has(META_BPHONETOPIC) && !metadata.isNull(META_BPHONETOPIC))
					{
						bPhoneTopic = metadata.getString(META_BPHONETOPIC);
					}
					if (metadata.has(META_MICROCOURSE_REGION) && !metadata.isNull(META_MICROCOURSE_REGION))
					{
						// The value must be a string that holds a JSON array, as toJSONObject
						// writes it. A malformed one throws here, and through the catch below
						// every key after it is skipped while the method still returns true.
						microcourseRegion = new JSONArray(metadata.getString(META_MICROCOURSE_REGION));
					}
					if (metadata.has(META_BPANEL_FOLLOW) && !metadata.isNull(META_BPANEL_FOLLOW))
					{
						bPanelFollow = metadata.getString(META_BPANEL_FOLLOW);
					}
					if (metadata.has(META_BPANEL_LOCK) && !metadata.isNull(META_BPANEL_LOCK))
					{
						bPanelLock = metadata.getString(META_BPANEL_LOCK);
					}
					if (metadata.has(META_CHANNEL_QUEUE) && !metadata.isNull(META_CHANNEL_QUEUE))
					{
						channel_queue = metadata.getString(META_CHANNEL_QUEUE);
					}
					if (metadata.has(META_CHANNEL_EXCHANGE) && !metadata.isNull(META_CHANNEL_EXCHANGE))
					{
						channel_exchange = metadata.getString(META_CHANNEL_EXCHANGE);
					}
					if (metadata.has(META_CHANNEL_ROUTINGKEY) && !metadata.isNull(META_CHANNEL_ROUTINGKEY))
					{
						channel_routingKey = metadata.getString(META_CHANNEL_ROUTINGKEY);
					}
					if (metadata.has(META_CHANNEL_MAXVIEW) && !metadata.isNull(META_CHANNEL_MAXVIEW))
					{
						// getInt accepts a number or a numeric string such as "5"; any other value
						// throws, and coursevideo is then never read.
						channel_maxView = metadata.getInt(META_CHANNEL_MAXVIEW);
					}
					if (metadata.has(META_COURSE_VIDEO) && !metadata.isNull(META_COURSE_VIDEO))
					{
						coursevideo = metadata.getString(META_COURSE_VIDEO);
					}
				}
			}
			catch (JSONException e)
			{
				// Fields set before the failing key keep their new values; later fields keep
				// whatever they held before.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return returnValue;
	}
}
