/*
 * Pairs an object ID with a creation time under the short JSON keys "o" and "t". Reading from JSON
 * leaves a field null when its key is missing or null, and writing omits null fields, so a round
 * trip keeps exactly the fields that were set.
 */
package com.syterix.mydatatopicwork;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LastRecord {
	private static Logger Log = Logger.getLogger(LastRecord.class);
	
	public static final String ATTR_OID = "o";
	public static final String ATTR_CDMI_CTIME = "t";

	public String mObjectID = null;
	public String cdmi_ctime = null;
	
	public LastRecord(String ObjectID,String ctime){
		mObjectID = ObjectID;
		cdmi_ctime = ctime;
	}
	
	/**
	 * A null obj leaves both fields null.
	 */
	public LastRecord(JSONObject obj){
		if(obj != null){
			try {
				if(obj.has(ATTR_OID) && !obj.isNull(ATTR_OID)){
					mObjectID = obj.getString(ATTR_OID);
				}
				if(obj.has(ATTR_CDMI_CTIME) && !obj.isNull(ATTR_CDMI_CTIME)){
					cdmi_ctime = obj.getString(ATTR_CDMI_CTIME);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public JSONObject toJSONObject(){
		JSONObject obj = new JSONObject();
		try {
			if(mObjectID != null){
				obj.put(ATTR_OID, mObjectID);
			}
			if(cdmi_ctime != null){
				obj.put(ATTR_CDMI_CTIME, cdmi_ctime);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return obj;
	}
}
