/*
 * Turns one patch entry of an ad decision response into public fields, and builds an ADPlacement
 * for each element of its listOfPlacement array. Only placements whose type is "video" and whose
 * url resolved are kept. A key that is missing or null leaves its field at the default. A
 * JSONException stops parsing where it happens, so fields read before it stay set. The remaining
 * public fields are play-time state: only curRemainingTime is set here, from force_time.
 */
package com.syterix.data_aquapaas_adv;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ADPatch
{
	private static Logger Log = Logger.getLogger(ADPatch.class);
	
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DURATION = "duration";
	private static final String ATTR_FORCE_TIME = "force_time";
	private static final String ATTR_RELATIVE_OFFSET = "relative_offset";
	private static final String ATTR_LISTOFPLACEMENT = "listOfPlacement";
	
	public String name = null;
	public int duration = 0;
	public int forceTime = 0;
	public String relativeOffset = null;
	public ArrayList<ADPlacement> listOfPlacement = new ArrayList<ADPlacement>();
	
	/**
	 * Starts equal to forceTime when force_time is present, otherwise 0; nothing in this class
	 * changes it afterwards.
	 */
	public int curRemainingTime = 0;
	
	public int curADLength = 0;
	
	public boolean isPlacement = false;
	
	public long leaveTime = 0;
	
	ADPatch(ADRequest adRequest, String decisionId, String adId, JSONObject decisionReqParam, int maxPlacementTimes, JSONObject patchJson)
	{
		if (patchJson != null)
		{
			try
			{
				if (patchJson.has(ATTR_NAME) && !patchJson.isNull(ATTR_NAME))
				{
					name = patchJson.getString(ATTR_NAME);
				}
				if (patchJson.has(ATTR_DURATION) && !patchJson.isNull(ATTR_DURATION))
				{
					duration = patchJson.getInt(ATTR_DURATION);
				}
				if (patchJson.has(ATTR_FORCE_TIME) && !patchJson.isNull(ATTR_FORCE_TIME))
				{
					forceTime = patchJson.getInt(ATTR_FORCE_TIME);
					curRemainingTime = forceTime;
				}
				if (patchJson.has(ATTR_RELATIVE_OFFSET) && !patchJson.isNull(ATTR_RELATIVE_OFFSET))
				{
					relativeOffset = patchJson.getString(ATTR_RELATIVE_OFFSET);
				}
				if (patchJson.has(ATTR_LISTOFPLACEMENT) && !patchJson.isNull(ATTR_LISTOFPLACEMENT))
				{
					// An empty array, or one holding only nulls, leaves listOfPlacement empty.
					JSONArray temp = patchJson.getJSONArray(ATTR_LISTOFPLACEMENT);
					if (temp != null && temp.length() > 0)
					{
						for (int i = 0; i < temp.length(); i++)
						{
							if (!temp.isNull(i))
							{
								// Every placement in the patch gets the same request, decision id,
								// ad id, placement cap and request parameters; each ADPlacement
								// makes its own copy of decisionReqParam.
								ADPlacement placement = new ADPlacement(adRequest, decisionId, adId, decisionReqParam, maxPlacementTimes, temp.getJSONObject(i));
								//仅处理视频广告
								if (ADPlacement.ATTR_TYPE_VIDEO.equals(placement.type) && placement.url != null)
								{
									// url is non-null only when the JSON url contained a "/", so
									// entries whose url was stored as contentId are dropped here.
									listOfPlacement.add(placement);
								}
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				// Placements added before the failing element stay in the list.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		for (int i = 0; i < listOfPlacement.size(); i++)
		{
			// Drops each placement's link to the shared ADRequest before the list is emptied.
			listOfPlacement.get(i)._adRequest = null;
		}
		listOfPlacement.clear();
		super.finalize();
	}
}
