/*
 * Represents a "bundle" (package) document whose sub-assets come either embedded in its JSON or
 * from a later search by bundle id. Parsing and serialising layer over VODMovie the same way Asset
 * does, and they also carry the embedded sub-asset list. getAssets(Handler) starts the fetch in
 * the background, and getAssets(ArrayList) later copies its results into the shared assets list
 * and out to the caller.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bundle extends VODMovie {
	private static final Logger Log = Logger.getLogger(Bundle.class);

	public String ispackage = null;
	public String suspendlistlifetime = null;
	public String packageid = null;
	public String rating = null;
	public String suspendlistoptions = null;
	public String licensing_window_start = null;
	public String provider = null;
	public String licensing_window_end = null;
	public String promotionprice = null;
	public String product = null;
	public String director = null;
	public String creation_date = null;
	public String provider_qa_contact = null;
	public String actors = null;
	public String assetlocationindicator = null;
	public String suggested_price = null;
	public String titleabbreviation = null;

	/**
	 * Created lazily by getAssets(Handler) and reused on later calls.
	 */
	public GetBundleSubAsset getBundle = null;
	/**
	 * Guarded by its own monitor in toJSONObject and getAssets; setByJSONObject appends to it
	 * without clearing.
	 */
	private final ArrayList<Asset> assets = new ArrayList<Asset>();

	public Bundle(User user) {
		super(user);
		doc_type = "bundle";
	}

	public Bundle(User user, JSONObject jobj) {
		this(user);
		setByJSONObject(jobj);
	}

	public void setByJSONObject(JSONObject jobj) {
		super.setByJSONObject(jobj);
		ispackage = JSONUtils.getString(jobj, "ispackage");
		suspendlistlifetime = JSONUtils
				.getString(jobj, "suspendlistlifetime");
		packageid = JSONUtils.getString(jobj, "packageid");
		rating = JSONUtils.getString(jobj, "rating");
		suspendlistoptions = JSONUtils
				.getString(jobj, "suspendlistoptions");
		licensing_window_start = JSONUtils.getString(jobj,
				"licensing_window_start");
		provider = JSONUtils.getString(jobj, "provider");
		licensing_window_end = JSONUtils.getString(jobj,
				"licensing_window_end");
		promotionprice = JSONUtils.getString(jobj, "promotionprice");
		product = JSONUtils.getString(jobj, "product");
		director = JSONUtils.getString(jobj, "director");
		creation_date = JSONUtils.getString(jobj, "creation_date");
		provider_qa_contact = JSONUtils.getString(jobj,
				"provider_qa_contact");
		actors = JSONUtils.getString(jobj, "actors");
		assetlocationindicator = JSONUtils.getString(jobj,
				"assetlocationindicator");
		suggested_price = JSONUtils.getString(jobj, "suggested_price");
		titleabbreviation = JSONUtils.getString(jobj,
				"titleabbreviation");
		// Overwrites the inherited posterboard with the package-specific key; toJSONObject writes
		// it back under the same key.
		posterboard = JSONUtils.getString(jobj,
				"packageposterboard");
		
		// Each element becomes an Asset built with this bundle's user.
		JSONArray subAssets = JSONUtils.getJSONArray(jobj, "assets");
		if(subAssets!= null && subAssets.length()>0){
			for(int i = 0;i<subAssets.length();i++){
				JSONObject subAssetJobj = JSONUtils.getJSONObject(subAssets, i);
				assets.add(new Asset(mUser, subAssetJobj));
			}
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jobj = super.toJSONObject();
		try {
			jobj.put("ispackage", ispackage);
			jobj.put("suspendlistlifetime", suspendlistlifetime);
			jobj.put("packageid", packageid);
			jobj.put("rating", rating);
			jobj.put("suspendlistoptions", suspendlistoptions);
			jobj.put("licensing_window_start", licensing_window_start);
			jobj.put("provider", provider);
			jobj.put("licensing_window_end", licensing_window_end);
			jobj.put("promotionprice", promotionprice);
			jobj.put("product", product);
			jobj.put("director", director);
			jobj.put("creation_date", creation_date);
			jobj.put("provider_qa_contact", provider_qa_contact);
			jobj.put("actors", actors);
			jobj.put("assetlocationindicator", assetlocationindicator);
			jobj.put("suggested_price", suggested_price);
			jobj.put("titleabbreviation", titleabbreviation);
			jobj.put("packageposterboard", posterboard);
			synchronized(assets){
				// The "assets" key is written only when there is at least one sub-asset.
				if(assets.size()>0){
					JSONArray array = new JSONArray();
					for(Asset asset:assets){
						array.put(asset.toJSONObject());
					}
					jobj.put("assets", array);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return jobj;
	}

	/**
	 * The bundle id is provider_id + "_" + provider_asset_id, e.g. "P1" and "A9" give "P1_A9"; if
	 * either part is empty, no fetch starts and the handler gets no message.
	 */
	public void getAssets(Handler handle) {
		if(getBundle == null){
			if(!TextUtils.isEmpty(provider_id) && !TextUtils.isEmpty(provider_asset_id)){
				getBundle = new GetBundleSubAsset(mUser,provider_id + "_" + provider_asset_id);
			}
		}
		if(getBundle!=null)
			getBundle.getList(handle);
	}

	public ArrayList<Asset> getAssets(ArrayList<Asset> dallList) {
		if (dallList == null) {
			dallList = new ArrayList<Asset>();
		} else {
			dallList.clear();
		}
		synchronized (assets) {
			// When a fetcher exists, its results replace the embedded sub-assets parsed from JSON,
			// even when it has found none yet.
			if(getBundle != null)
				getBundle.getAssetList(assets);
			if (assets.size() > 0)
				dallList.addAll(assets);
		}
		return dallList;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Clears the list when the object is collected.
		assets.clear();
		super.finalize();
	}
}
