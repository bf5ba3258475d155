/*
 * Maps one live camera stored as an aqua object to a name and a play URL held in its metadata.
 * toJSONObject writes these fields back into the metadata, and setByJSONObject reads them out
 * after the base class has parsed the entry. getPosterURL builds a plain GET address for the
 * object itself.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCamera extends aquaObject {
	private static Logger Log = Logger.getLogger(LiveCamera.class);
	public static final String META_NAME = "name";
	public static final String META_URL = "url";
	
	/**
	 * Set on every instance so the store returns these metadata keys with the object.
	 */
	public static final String[] needFields = new String[]{META_NAME, META_URL};
	
	public String name = null;
	public String playURL = null;
	
	public LiveCamera(aqua aq){
		super(aq);
		setNeedMetadatas(needFields);
	}
	
	public LiveCamera(aqua aq, JSONObject obj){
		super(aq, obj);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	@Override
	public JSONObject toJSONObject(){
		JSONObject obj = super.toJSONObject();
		if(obj != null){
			try {
				if(obj.has("metadata")){
					JSONObject metadataObj = obj.getJSONObject("metadata");
					if(metadataObj != null){
						// Only non-null fields are written, so a field that was never loaded keeps
						// whatever value the base metadata already had.
						if(name != null){
							metadataObj.put(META_NAME, name);
						}
						if(playURL != null){
							metadataObj.put(META_URL, playURL);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return obj;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject obj){
		boolean r = super.setByJSONObject(obj);
		if(r){
			try {
				if(metadata != null){
					if(metadata.has(META_NAME) && !metadata.isNull(META_NAME)){
						name = metadata.getString(META_NAME);
					}
					if(metadata.has(META_URL) && !metadata.isNull(META_URL)){
						playURL = metadata.getString(META_URL);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return r;
	}
	
	public String getPosterURL(){
		// Keeps only the part before the first "?", dropping the query string that
		// formatRequestURI adds to the request address.
		String url = mAqua.formatRequestURI("GET", parentURI + objectName);
		url = url.substring(0, url.indexOf("?"));
		return url;
	}
}
