/*
 * Holds one found device: the raw header text (left null if empty), its location URL, host and
 * port (80 unless the URL gives one), and parsed description JSON.
 */
package com.syterix.mymediaplayer.upnp;

import org.json.JSONObject;

public class UPnPResponse {
	public String content = null;
	public JSONObject location = null;
	public UPnPServiceList serviceList=null;
	public JSONObject device = null;
	public String serviceIP = null;
	public int servicePort = 80;
	public String locationURL = null;

	public UPnPResponse(String content) {
		if ((content != null) && (content.length() > 0)) {
			this.content = content;
		}
	}
}
