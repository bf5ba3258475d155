/*
 * Wraps a node record whose metadata holds one of three name keys, reducing it to a single name
 * plus a kind tag and writing that name back on output. The constructor hands the JSON to the base
 * class and then to setByJSONObject, which reads the already-parsed metadata. toJSONObject takes
 * the base class's output and puts the name back under the key that matches the kind.
 */
package com.syterix.mydatatopicwork;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class menber extends aquaObject {
	private static Logger Log = Logger.getLogger(menber.class);
	
	public static final String TYPE_COMPANY = "company";
	public static final String TYPE_GROUP = "group";
	public static final String TYPE_USER = "user";
	
	public static final String META_COMPANY_NAME = "company_name";
	public static final String META_GROUP_NAME = "group_name";
	public static final String META_USER_NAME = "user_name";
	
	/**
	 * All three name keys are listed together so that a query, as menberList builds one, asks for
	 * every key whatever kind the record turns out to be.
	 */
	public static final String[] needFields = {META_COMPANY_NAME,META_GROUP_NAME,META_USER_NAME};
	
	public String name = null;
	public String type = null;
	
	/**
	 * Package-private, so it is only built inside this package. Name and type are filled by the
	 * explicit setByJSONObject call after the base has been set up.
	 */
	menber(aqua a, JSONObject jobj) {
		super(a, jobj);
		setByJSONObject(jobj);
	}
	
	@Override
	public boolean setByJSONObject(JSONObject jobj) {
		boolean result = super.setByJSONObject(jobj);
		if(result){
			try {
				// Company beats group, which beats user: metadata with both group_name and
				// user_name yields type "group". If no key is present, name and type keep their
				// earlier values, which are null on first use.
				if(metadata != null) {
					if(metadata.has(META_COMPANY_NAME) && !metadata.isNull(META_COMPANY_NAME)){
						name = metadata.getString(META_COMPANY_NAME);
						type = TYPE_COMPANY;
					}else if(metadata.has(META_GROUP_NAME) && !metadata.isNull(META_GROUP_NAME)){
						name = metadata.getString(META_GROUP_NAME);
						type = TYPE_GROUP;
					}else if(metadata.has(META_USER_NAME) && !metadata.isNull(META_USER_NAME)){
						name = metadata.getString(META_USER_NAME);
						type = TYPE_USER;
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return result;
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject jobj = super.toJSONObject();
		if(jobj != null) {
			try {
				// Nothing is written unless type is set and the base output has a non-null
				// metadata object. An unrecognised type adds no key.
				if(type != null && jobj.has("metadata") && !jobj.isNull("metadata")) {
					// org.json returns the nested object itself, so the puts below change jobj in
					// place.
					JSONObject metadata = jobj.getJSONObject("metadata");
					if(type.compareTo(TYPE_COMPANY) == 0 && name != null){
						metadata.put(META_COMPANY_NAME, name);
					}else if(type.compareTo(TYPE_GROUP) == 0 && name != null){
						metadata.put(META_GROUP_NAME, name);
					}else if(type.compareTo(TYPE_USER) == 0 && name != null){
						metadata.put(META_USER_NAME, name);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return jobj;
	}
}
