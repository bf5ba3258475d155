/*
 * Holds the online counts for one fixed set of channel ids and one group. getList builds the query
 * from those two values, sends it through the user, and parses the answer into a fresh Channel
 * list. Only after the whole answer has parsed does it replace the public list and total_online,
 * the state that callers read.
 */
package com.syterix.mylibaquapaas.multiapp;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many users are online right now, per channel (a live room's channel id is its course id)
 * and in total.
 */
public class RealtimeStatisticsChannels {
	private static Logger Log = Logger.getLogger(RealtimeStatisticsChannels.class);
	public static final String ATTR_TOTAL_ONLINE = "total_online";
	public static final String ATTR_CHANNELS = "channels";

	private User mUser = null;
	private String channelIds = null;
	private String group = null;
	public final ArrayList<Channel> list = new ArrayList<Channel>();
	public int total_online = 0;

	/**
	 * @param channelIds comma-separated channel ids, or null for none
	 * @param group channel group to total; "-1" totals every channel
	 */
	public RealtimeStatisticsChannels(User user, String channelIds, String group) {
		mUser = user;
		this.channelIds = channelIds;
		this.group = group;
	}

	/**
	 * GET /multiapp/realtime_statistics/channels?channel_ids&group → {total_online, channels:
	 * [{channel_id, online}]}. list and total_online are replaced only by a parsed answer.
	 */
	public synchronized XHResult getList(boolean sync) {
		XHResult xhResult = new XHResult(false);
		// Without a logged-in user no request is made; the result stays unsuccessful and the
		// earlier list is kept.
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				// An empty id list or group is left out of the query instead of being sent as an
				// empty value.
				if (!TextUtils.isEmpty(channelIds)) {
					params.put("channel_ids", channelIds);
				}
				if (!TextUtils.isEmpty(group)) {
					params.put("group", group);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/multiapp/realtime_statistics/channels", params, null, null, sync);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject json = new JSONObject(response.result);
					// Channels are collected in a temporary list first, so a JSONException part
					// way through, such as an array entry that is not an object, leaves list and
					// total_online as they were.
					ArrayList<Channel> channels = new ArrayList<Channel>();
					JSONArray array = JSONUtils.getJSONArray(json, ATTR_CHANNELS);
					// An answer without a channels array still counts as success: the list becomes
					// empty and only total_online is taken.
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							channels.add(new Channel(array.getJSONObject(i)));
						}
					}
					list.clear();
					list.addAll(channels);
					total_online = JSONUtils.getInt(json, ATTR_TOTAL_ONLINE, 0);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public static class Channel {
		public static final String ATTR_CHANNEL_ID = "channel_id";
		public static final String ATTR_ONLINE = "online";

		public String channel_id = null;
		public int online = 0;

		/**
		 * A missing key gives a null id or 0 online, so {"channel_id": "c1"} yields channel c1
		 * with 0 users.
		 */
		public Channel(JSONObject jsonObject) {
			channel_id = JSONUtils.getString(jsonObject, ATTR_CHANNEL_ID);
			online = JSONUtils.getInt(jsonObject, ATTR_ONLINE, 0);
		}
	}
}
