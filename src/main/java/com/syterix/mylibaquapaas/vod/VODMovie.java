/*
 * Base VOD item that holds the common descriptive fields as public state. setByJSONObject fills
 * them from a JSON object, and toJSONObject writes them back under the same keys, so a round trip
 * keeps them.
 */
package com.syterix.mylibaquapaas.vod;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VODMovie
{
	private static final Logger Log = Logger.getLogger(VODMovie.class);
	public long id = 0;
	public String doc_id = null;
	public String doc_type = null;
	public int titlecharacterscount = 0;
	public String description = null;
	public String title = null;
	public String name = null;
	public String provider_id = null;
	public String provider_asset_id = null;
	public String posterboard = null;
	protected User mUser = null;
	public static final String DOC_TYPE_ASSET = "asset";
	public static final String DOC_TYPE_BUNDLE = "bundle";

	public VODMovie(User aUser)
	{
		// A placeholder id so that items built without JSON still differ. setByJSONObject replaces
		// it when the JSON carries an "id".
		id = System.nanoTime();
		mUser = aUser;
	}

	public VODMovie(User aUser, JSONObject jsonObject)
	{
		this(aUser);
		setByJSONObject(jsonObject);
	}
	
	public void setByJSONObject(JSONObject jsonObject)
	{
		// The current id is passed in as the fallback, so a missing "id" keeps the nanoTime value.
		id = JSONUtils.getLong(jsonObject, "id", id);
		// optInt yields 0 when the key is absent or not a number.
		titlecharacterscount = jsonObject.optInt("titlecharacterscount");
		provider_asset_id = JSONUtils.getString(jsonObject, "provider_asset_id");
		description = JSONUtils.getString(jsonObject, "description");
		title = JSONUtils.getString(jsonObject, "title");
		posterboard = JSONUtils.getString(jsonObject, "posterboard");
		name = JSONUtils.getString(jsonObject, "name");
		provider_id = JSONUtils.getString(jsonObject, "provider_id");
		doc_type = JSONUtils.getString(jsonObject, "doc_type");
		doc_id = JSONUtils.getString(jsonObject, "doc_id");
	}
	
	/**
	 * org.json's put removes a key whose value is null, so unset string fields are left out of the
	 * result rather than written as null.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("id", id);
			jsonObject.put("titlecharacterscount", titlecharacterscount);
			jsonObject.put("provider_asset_id", provider_asset_id);
			jsonObject.put("description", description);
			jsonObject.put("title", title);
			jsonObject.put("posterboard", posterboard);
			jsonObject.put("name", name);
			jsonObject.put("provider_id", provider_id);
			jsonObject.put("doc_type", doc_type);
			jsonObject.put("doc_id", doc_id);
		}
		catch(JSONException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return jsonObject;
	}
}
