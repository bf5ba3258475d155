/*
 * Fetches VOD entries by an id list for a logged-in user and keeps them as Asset or Bundle objects
 * in a shared list. update(Handler) runs the blocking update(true) on the AquaPaas thread pool and
 * posts its XHResult as a message. update(boolean) sends the GET and rebuilds the list under its
 * lock. getList copies a snapshot out under the same lock, so readers never see a half-filled
 * list.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovieByIds
{

	private static Logger Log = Logger.getLogger(GetMovieByIds.class);

	private User mUser;
	private String doc_ids;

	/**
	 * Guarded by its own monitor. It is rebuilt on each update and read only through getList.
	 */
	private final ArrayList<VODMovie> list = new ArrayList<VODMovie>();

	public GetMovieByIds(User aUser, String aDoc_ids)
	{
		mUser = aUser;
		doc_ids = aDoc_ids;
	}

	public void update(Handler mHandler)
	{
		AquaPaas.fixedThreadPool.execute(new MyRunnable(mHandler)
		{
			public void run()
			{
				wHandler.sendMessage(GetMovieByIds.this.update(true).toMessage());
			}
		});
	}
	
	public XHResult update(boolean isSyn)
	{
		XHResult xhResult = new XHResult(false);
		int i = 0;
		if(mUser.getIsLogin())
		{
			JSONObject param = new JSONObject();
			try
			{
				// With empty ids the request goes out with no "ids" parameter.
				if(!TextUtils.isEmpty(doc_ids)) param.put("ids", doc_ids);
			}
			catch(Exception e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse xhrr = mUser.getXhrResponse("GET", "/search/content_by_id/asset", param, null, null, isSyn);
			xhResult.setResponse(xhrr);
			synchronized(list)
			{
				// The list is cleared before the success check, so a failed request leaves it
				// empty rather than holding the previous result.
				list.clear();
				if(xhResult.isResponseSuccess())
				{
					if(!TextUtils.isEmpty(xhrr.result))
					{
						try
						{
							JSONArray mjsonArray = new JSONArray(xhrr.result);
							for(i = 0; i < mjsonArray.length(); i++)
							{
								if(!mjsonArray.isNull(i))
								{
									JSONObject mjsonObject = JSONUtils.getJSONObject(mjsonArray, i);
									String docType = JSONUtils.getString(mjsonObject, "doc_type");
									// Entries with any other doc_type, or with none, are dropped.
									// For example, an array holding an asset, a series and a
									// bundle yields two items.
									if(!TextUtils.isEmpty(docType) && docType.equals("asset"))
									{
										Asset mAsset = new Asset(mUser, mjsonObject);
										list.add(mAsset);
									}
									else if(!TextUtils.isEmpty(docType) && docType.equals("bundle"))
									{
										Bundle mBundle = new Bundle(mUser,mjsonObject);
										list.add(mBundle);
									}
								}
							}
							// Reached only when the whole array parsed. A JSONException midway
							// keeps the items already added but leaves success false.
							xhResult.setIsSuccess(true);
						}
						catch(JSONException e)
						{
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return xhResult;
	}

	/**
	 * Reuses the caller's list when one is given, clearing it first, so the result is a copy the
	 * caller may change freely.
	 */
	public ArrayList<VODMovie> getList(ArrayList<VODMovie> cache)
	{
		if(cache == null)
		{
			cache = new ArrayList<VODMovie>();
		}
		else
		{
			cache.clear();
		}

		synchronized(list)
		{
			cache.addAll(list);
		}

		return cache;
	}

}
