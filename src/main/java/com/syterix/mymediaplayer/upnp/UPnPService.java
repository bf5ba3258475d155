/*
 * Copies the five fields of one service entry from its JSON object; a key that is missing or JSON
 * null leaves its field null.
 */
package com.syterix.mymediaplayer.upnp;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UPnPService {
	private static Logger Log = Logger.getLogger(UPnPService.class);

	public String serviceType = null;
	public String serviceId = null;
	public String SCPDURL = null;
	public String controlURL = null;
	public String eventSubURL = null;

	/**
	 * A null object leaves all fields null; if a getString call throws, the error is logged and
	 * copying stops, so any later fields stay null.
	 */
	public UPnPService(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("serviceType") && !json.isNull("serviceType")) {
					serviceType = json.getString("serviceType");
				}
				if (json.has("serviceId") && !json.isNull("serviceId")) {
					serviceId = json.getString("serviceId");
				}
				if (json.has("SCPDURL") && !json.isNull("SCPDURL")) {
					SCPDURL = json.getString("SCPDURL");
				}
				if (json.has("controlURL") && !json.isNull("controlURL")) {
					controlURL = json.getString("controlURL");
				}
				if (json.has("eventSubURL") && !json.isNull("eventSubURL")) {
					eventSubURL = json.getString("eventSubURL");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
