/*
 * Holds one ad creative and reports its playback ("placement") to the ad server in the background.
 * It is built either from a decision-response JSON, as ADPatch does, or from the JSON that
 * toJSONObject writes, so a placement can be saved and restored. start() marks the creative
 * finished and, unless alreadyPlacement is set, hands the object to a pool task that calls
 * placement(). placement() POSTs a record through ADRequest.getRequestParameter and xhr, and each
 * HTTP 200 counts maxPlacementTimes down until it reaches zero.
 */
package com.syterix.data_aquapaas_adv;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ADPlacement
{
	private static Logger Log = Logger.getLogger(ADPlacement.class);
	
	private static final String ATTR_AD_ID = "ad_id";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_URL = "url";
	private static final String ATTR_SIZE = "size";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final String ATTR_LINK = "link";
	private static final String ATTR_SUBTITLE_CONTENT = "subtitle_content";
	private static final String ATTR_METADATA = "metadata";
	private static final String ATTR_METADATA_GALVIZO_MONITOR_CODE = "galvizo_monitor_code";
	
	protected static final String ATTR_TYPE_VIDEO = "video";
	protected static final String ATTR_TYPE_IMG = "img";
	protected static final String ATTR_TYPE_SUBTITLE = "subtitle";
	
	private String decisionId = null;
	private String adId = null;
	private JSONObject decisionReqParam = null;
	protected ADRequest _adRequest = null;
	/**
	 * -1 means no cap, 0 means no report is sent, and a positive value is the number of successful
	 * reports still allowed.
	 */
	private int maxPlacementTimes = -1;
	
	public String id = null;
	public String type = null;
	public String url = null;
	public String contentId = null;
	public int size = 0;
	public int width = 0;
	public int height = 0;
	public String subtitleContent = null;
	public String link = null;
	public JSONObject metadata = null;
	public String galvizo_monitor_code = null;
	
	/**
	 * When true, start() sends no report; it is set for a cap of 0, for a cable-connected request,
	 * or once a positive cap has counted down to 0.
	 */
	public boolean alreadyPlacement = false;
	
	/**
	 * Static and shared by all instances; the first constructor that runs creates it with two
	 * threads, and later instances reuse it.
	 */
	protected static ExecutorService executorPlacement = null; // 投放线程池
	
	ADPlacement(ADRequest adRequest, String decisionId, String adId, JSONObject decisionReqParam, int maxPlacementTimes, JSONObject placementJson)
	{
		if (executorPlacement == null){
			executorPlacement = Executors.newFixedThreadPool(2);
		}
		this._adRequest = adRequest;
		this.decisionId = decisionId;
		this.adId = adId;
		this.maxPlacementTimes = maxPlacementTimes;
		// adRequest must be non-null here because it is dereferenced. isCableConnect is true only
		// for an ADRequest built with the one-argument constructor.
		if (this.maxPlacementTimes == 0 || this._adRequest.isCableConnect)
		{
			this.alreadyPlacement = true;
		}
		try
		{
			// The round trip through a string gives this placement its own copy, so later edits to
			// the caller's object do not change what it reports; decisionReqParam must not be
			// null.
			this.decisionReqParam = new JSONObject(decisionReqParam.toString());
			if (placementJson != null)
			{
				if (placementJson.has(ATTR_AD_ID) && !placementJson.isNull(ATTR_AD_ID))
				{
					id = placementJson.getString(ATTR_AD_ID);
				}
				if (placementJson.has(ATTR_TYPE) && !placementJson.isNull(ATTR_TYPE))
				{
					type = placementJson.getString(ATTR_TYPE);
				}
				if (placementJson.has(ATTR_URL) && !placementJson.isNull(ATTR_URL))
				{
					// A value without "/" is taken as a content id and url stays null.
					if (placementJson.getString(ATTR_URL).contains("/"))
					{
						url = placementJson.getString(ATTR_URL);
						if (url.startsWith("../"))
						{
							if (!TextUtils.isEmpty(this._adRequest.adItemAddress))
							{
								url = this._adRequest.adItemAddress + url.substring(2);
							}
						}
					}
					else
					{
						contentId = placementJson.getString(ATTR_URL);
					}
				}
				if (placementJson.has(ATTR_SIZE) && !placementJson.isNull(ATTR_SIZE))
				{
					size = placementJson.getInt(ATTR_SIZE);
				}
				if (placementJson.has(ATTR_WIDTH) && !placementJson.isNull(ATTR_WIDTH))
				{
					width = placementJson.getInt(ATTR_WIDTH);
				}
				if (placementJson.has(ATTR_HEIGHT) && !placementJson.isNull(ATTR_HEIGHT))
				{
					height = placementJson.getInt(ATTR_HEIGHT);
				}
				if (placementJson.has(ATTR_LINK) && !placementJson.isNull(ATTR_LINK))
				{
					link = placementJson.getString(ATTR_LINK);
				}
				if (placementJson.has(ATTR_SUBTITLE_CONTENT) && !placementJson.isNull(ATTR_SUBTITLE_CONTENT))
				{
					subtitleContent = placementJson.getString(ATTR_SUBTITLE_CONTENT);
				}
				if (placementJson.has(ATTR_METADATA) && !placementJson.isNull(ATTR_METADATA))
				{
					metadata = placementJson.getJSONObject(ATTR_METADATA);
					if (metadata.has(ATTR_METADATA_GALVIZO_MONITOR_CODE) && !metadata.isNull(ATTR_METADATA_GALVIZO_MONITOR_CODE))
					{
						galvizo_monitor_code = metadata.getString(ATTR_METADATA_GALVIZO_MONITOR_CODE);
					}
				}
			}
		}
		catch (JSONException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public ADPlacement(ADRequest adRequest, JSONObject placementJson)
	{
		if (executorPlacement == null)
		{
			executorPlacement = Executors.newFixedThreadPool(2);
		}
		_adRequest = adRequest;
		// These keys are the camelCase names that toJSONObject writes, not the wire names read by
		// the other constructor ("id" rather than "ad_id"), so this constructor reads only saved
		// placements. url is taken as stored, already resolved, with no "../" rewrite.
		decisionId = JSONUtils.getString(placementJson,"decisionId");
		adId = JSONUtils.getString(placementJson,"adId");
		// A missing cap falls back to -1, meaning no limit.
		maxPlacementTimes = JSONUtils.getInt(placementJson,"maxPlacementTimes",-1);
		// A saved cap of 0 restores as already placed, so a restored placement does not report
		// again.
		if (maxPlacementTimes == 0 || _adRequest.isCableConnect)
		{
			alreadyPlacement = true;
		}
		decisionReqParam = JSONUtils.getJSONObject(placementJson,"decisionReqParam");
		id = JSONUtils.getString(placementJson,"id");
		type = JSONUtils.getString(placementJson,"type");
		url = JSONUtils.getString(placementJson,"url");
		contentId = JSONUtils.getString(placementJson,"contentId");
		size = JSONUtils.getInt(placementJson,"size",0);
		width = JSONUtils.getInt(placementJson,"width",0);
		height = JSONUtils.getInt(placementJson,"height",0);
		link = JSONUtils.getString(placementJson,"link");
		subtitleContent = JSONUtils.getString(placementJson,"subtitleContent");
		metadata = JSONUtils.getJSONObject(placementJson,"metadata");
		galvizo_monitor_code = JSONUtils.getString(placementJson,"galvizo_monitor_code") ;
	}
	
	public static final int PLAY_STATE_NONE = 0;
	public static final int PLAY_STATE_PLAYING = 1;
	public static final int PLAY_STATE_ERROR = 2;
	public static final int PLAY_STATE_FINISH = 3;
	/**
	 * start() moves this straight to PLAY_STATE_FINISH; the other states are not set in this
	 * class.
	 */
	public int playState = PLAY_STATE_NONE;
	
	public ImageView imageView = null;
	
	/**
	 * Each call made while alreadyPlacement is false queues a new report, so two quick calls can
	 * send two reports before the counter reaches zero.
	 */
	public synchronized void start()
	{
		playState = PLAY_STATE_FINISH;
		if (!this.alreadyPlacement)
		{
			new ExecutorPlacementTask().executeOnExecutor(executorPlacement, this);
		}
	}
	
	/**
	 * Runs on a pool thread. Only the listed keys are copied from decisionReqParam, and each one
	 * is copied only when it is present and non-null.
	 */
	private void placement()
	{
		if (_adRequest != null && decisionReqParam != null)
		{
			JSONObject data = new JSONObject();
			try
			{
				data.put("decision_id", decisionId);
				data.put("adp_id", adId);
				if (decisionReqParam.has("user_id") && !decisionReqParam.isNull("user_id"))
				{
					data.put("user_id", decisionReqParam.getString("user_id"));
				}
				if (decisionReqParam.has("device_id") && !decisionReqParam.isNull("device_id"))
				{
					data.put("device_id", decisionReqParam.getString("device_id"));
				}
				if (decisionReqParam.has("device_type") && !decisionReqParam.isNull("device_type"))
				{
					data.put("device_type", decisionReqParam.getString("device_type"));
				}
				if (decisionReqParam.has("ip") && !decisionReqParam.isNull("ip"))
				{
					data.put("ip", decisionReqParam.getString("ip"));
				}
				
				if (decisionReqParam.has("channel_id") && !decisionReqParam.isNull("channel_id"))
				{
					data.put("channel_id", decisionReqParam.getString("channel_id"));
				}
				if (decisionReqParam.has("provider_id") && !decisionReqParam.isNull("provider_id"))
				{
					data.put("provider_id", decisionReqParam.getString("provider_id"));
				}
				if (decisionReqParam.has("provider_asset_id") && !decisionReqParam.isNull("provider_asset_id"))
				{
					data.put("provider_asset_id", decisionReqParam.getString("provider_asset_id"));
				}
				if (decisionReqParam.has("application_id") && !decisionReqParam.isNull("application_id"))
				{
					data.put("application_id", decisionReqParam.getString("application_id"));
				}
				if (decisionReqParam.has("application_path") && !decisionReqParam.isNull("application_path"))
				{
					data.put("application_path", decisionReqParam.getString("application_path"));
				}
				
				// A UTC timestamp in the form "yyyy-MM-ddTHH:mm:ssZ" from
				// ADRequest.LongTimeToAquaTime.
				data.put("placement_time", ADRequest.LongTimeToAquaTime(System.currentTimeMillis()));
				JSONArray spots = new JSONArray();
				{
					JSONObject spot = new JSONObject();
					spot.put("ad_id", id);
					// The spot duration is filled from the size field.
					spot.put("duration", size);
					spots.put(spot);
				}
				data.put("spot", spots);
			}
			catch (JSONException e)
			{
				// If a put fails, the body built up to that point is still sent.
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
			// The relative uri "placement" becomes root_path + "/placement". The call is
			// synchronous (async false) because it already runs off the main thread.
			xhr.xhrParameter requestParameter = _adRequest.getRequestParameter("POST", "placement", null, data, null, false);
			xhr.xhrResponse ads_resout = xhr.requestToServer(requestParameter);
			if (ads_resout != null && ads_resout.code == 200)
			{
				Log.info("ADDecision(" + adId + ") placement send success!");
				// Example: a cap of 2 becomes 1 after the first success, then 0 with
				// alreadyPlacement set after the second, so later start() calls send nothing. A
				// cap of -1 is never decremented.
				if (maxPlacementTimes > 0)
				{
					maxPlacementTimes--;
				}
				if (maxPlacementTimes == 0)
				{
					alreadyPlacement = true;
				}
			}
			else
			{
				// A failure leaves the counter unchanged, so the next start() tries again.
				Log.info("ADDecision(" + adId + ") placement send failed!");
			}
		}
	}
	/**
	 * Writes the keys that the public constructor reads back. Empty strings and null objects are
	 * left out, while maxPlacementTimes, size, width and height are always written.
	 */
	public JSONObject toJSONObject(){
		JSONObject jsonobject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(decisionId)){
				jsonobject.put("decisionId", decisionId);
			}
			if(!TextUtils.isEmpty(adId)){
				jsonobject.put("adId", adId);
			}
			if(decisionReqParam != null){
				jsonobject.put("decisionReqParam", decisionReqParam);
			}
			jsonobject.put("maxPlacementTimes", maxPlacementTimes);
			if(!TextUtils.isEmpty(id)){
				jsonobject.put("id", id);
			}
			if(!TextUtils.isEmpty(type)){
				jsonobject.put("type", type);
			}
			if(!TextUtils.isEmpty(url)){
				jsonobject.put("url", url);
			}
			if(!TextUtils.isEmpty(contentId)){
				jsonobject.put("contentId", contentId);
			}
			jsonobject.put("size", size);
			jsonobject.put("width", width);
			jsonobject.put("height", height);
			if(!TextUtils.isEmpty(subtitleContent)){
				jsonobject.put("subtitleContent", subtitleContent);
			}
			if(!TextUtils.isEmpty(link)){
				jsonobject.put("link", link);
			}
			if(metadata != null){
				jsonobject.put("metadata", metadata);
			}
			if(!TextUtils.isEmpty(galvizo_monitor_code)){
				jsonobject.put("galvizo_monitor_code", galvizo_monitor_code);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return jsonobject;
	}
	@Override
	protected void finalize() throws Throwable
	{
		_adRequest = null;
		super.finalize();
	}
	
	/**
	 * Takes the placement as its only argument, calls placement() in doInBackground and returns
	 * null; no result is handled afterwards.
	 */
	private static class ExecutorPlacementTask extends AsyncTask<ADPlacement, Integer, ADPlacement>
	{
		@Override
		protected ADPlacement doInBackground(ADPlacement... params)
		{
			// Anything other than exactly one non-null argument is ignored.
			if (params != null && params.length == 1)
			{
				ADPlacement adp = params[0];
				if (adp != null)
				{
					adp.placement();
				}
			}
			return null;
		}
	}
}
