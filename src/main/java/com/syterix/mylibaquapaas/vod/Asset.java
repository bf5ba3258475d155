/*
 * Maps an "asset" document from JSON onto public fields and back again. Both directions first
 * defer to VODMovie, the superclass, and then handle the asset-specific keys, so one object
 * carries both layers. Subclasses and callers such as the history list and bundle code call
 * setByJSONObject again on an existing instance to overlay a fresh document.
 */
package com.syterix.mylibaquapaas.vod;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset extends VODMovie {
	private static final Logger Log = Logger.getLogger(Asset.class);

	public String deletetime = null;
	public String adifileexporttimestamp = null;
	public String subtitle_languages = null;
	public String year = null;
	public String playbandwidth = null;
	public String asset_id = null;
	public String licensing_window_start = null;
	public String provider = null;
	public String licensing_window_end = null;
	public JSONArray genre = null;
	public String copy_protection = null;
	public String originalproviderassetid = null;
	public String product = null;
	public boolean visible = false;
	public String languages = null;
	public String run_time = null;
	public String director = null;
	public String creation_date = null;
	public String version = null;
	public String actors = null;
	public String suggested_price = null;
	public String titleabbreviation = null;
	public String summary_short = null;
	public String movieUrl = null;
	public String chapter = null;
	public long duration = 0;

	public Asset(User user) {
		super(user);
		// Marks the document type that VODMovie's shared fields describe.
		doc_type = "asset";
	}

	public Asset(User user, JSONObject jobj) {
		this(user);
		setByJSONObject(jobj);
	}

	public void setByJSONObject(JSONObject jobj) {
		// The parent fields must be parsed first; the keys handled below belong to this class
		// only.
		super.setByJSONObject(jobj);
		deletetime = JSONUtils.getString(jobj, "deletetime");
		adifileexporttimestamp = JSONUtils.getString(jobj, "adifileexporttimestamp");
		subtitle_languages = JSONUtils.getString(jobj, "subtitle_languages");
		year = JSONUtils.getString(jobj, "year");
		playbandwidth = JSONUtils.getString(jobj, "playbandwidth");
		asset_id = JSONUtils.getString(jobj, "asset_id");
		licensing_window_start = JSONUtils.getString(jobj, "licensing_window_start");
		provider = JSONUtils.getString(jobj, "provider");
		licensing_window_end = JSONUtils.getString(jobj, "licensing_window_end");
		// optJSONArray gives null when the key is absent or is not an array.
		genre = jobj.optJSONArray("genre");
		copy_protection = JSONUtils.getString(jobj, "copy_protection");
		originalproviderassetid = JSONUtils.getString(jobj, "originalproviderassetid");
		product = JSONUtils.getString(jobj, "product");
		// optBoolean gives false when the key is absent, and also accepts the strings "true" and
		// "false".
		visible = jobj.optBoolean("visible");
		languages = JSONUtils.getString(jobj, "languages");
		run_time = JSONUtils.getString(jobj, "run_time");
		director = JSONUtils.getString(jobj, "director");
		creation_date = JSONUtils.getString(jobj, "creation_date");
		version = JSONUtils.getString(jobj, "version");
		actors = JSONUtils.getString(jobj, "actors");
		suggested_price = JSONUtils.getString(jobj, "suggested_price");
		titleabbreviation = JSONUtils.getString(jobj, "titleabbreviation");
		summary_short = JSONUtils.getString(jobj, "summary_short");
		this.chapter = JSONUtils.getString(jobj, "chapter");;
		this.movieUrl = JSONUtils.getString(jobj, "movieUrl");;
		// A missing or unreadable duration becomes 0.
		this.duration = JSONUtils.getLong(jobj, "duration", 0);
	}

	/**
	 * Starts from the superclass's object, so the parent keys and the asset keys end up in one
	 * JSON object.
	 */
	public JSONObject toJSONObject() {
		JSONObject jobj = super.toJSONObject();
		try {
			// With org.json, putting a null value removes the key, so null fields are left out of
			// the output.
			jobj.put("deletetime", deletetime);
			jobj.put("adifileexporttimestamp", adifileexporttimestamp);
			jobj.put("subtitle_languages", subtitle_languages);
			jobj.put("year", year);
			jobj.put("playbandwidth", playbandwidth);
			jobj.put("asset_id", asset_id);
			jobj.put("licensing_window_start", licensing_window_start);
			jobj.put("provider", provider);
			jobj.put("licensing_window_end", licensing_window_end);
			jobj.put("genre", genre);
			jobj.put("copy_protection", copy_protection);
			jobj.put("originalproviderassetid", originalproviderassetid);
			jobj.put("product", product);
			jobj.put("visible", visible);
			jobj.put("languages", languages);
			jobj.put("run_time", run_time);
			jobj.put("director", director);
			jobj.put("creation_date", creation_date);
			jobj.put("version", version);
			jobj.put("actors", actors);
			jobj.put("suggested_price", suggested_price);
			jobj.put("titleabbreviation", titleabbreviation);
			jobj.put("summary_short", summary_short);
			jobj.put("chapter", chapter);
			jobj.put("movieUrl", movieUrl);
			jobj.put("duration", duration);
		} catch (JSONException e) {
			// On failure the object built so far is still returned.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return jobj;
	}
}
