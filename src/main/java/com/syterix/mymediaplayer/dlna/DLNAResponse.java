/*
 * Holds the status code, the declared body length and the JSON form of a SOAP reply, and
 * formatResponse takes the action's result element out of it.
 */
package com.syterix.mymediaplayer.dlna;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLNAResponse {
	private final static Logger Log = Logger.getLogger(DLNAResponse.class);
	public int code = 0;
	public int contentLength = 0;
	public JSONObject result = null;
	public String responseName = null;
	public JSONObject response = null;
	
	public void formatResponse() {
		// Only a 200 reply with a parsed body is examined; otherwise responseName and response
		// keep their earlier values.
		if(this.result != null && this.code == 200) {
			try {
				if(this.result.has("s:Envelope") && !this.result.isNull("s:Envelope")) {
					JSONObject s_Envelope = this.result.getJSONObject("s:Envelope");
					if(s_Envelope != null) {
						if(s_Envelope.has("s:Body") && !s_Envelope.isNull("s:Body")) {
							JSONObject s_Body = s_Envelope.getJSONObject("s:Body");
							if(s_Body != null) {
								JSONArray accNames = s_Body.names();
								if(accNames != null && accNames.length() > 0){
									for(int i=0; i<accNames.length(); i++) {
										// Takes the first Body key whose lower-cased name ends in
										// "response", such as u:PlayResponse, and stops there.
										if(accNames.getString(i).toLowerCase().endsWith("response")) {
											this.responseName = accNames.getString(i);
											this.response = s_Body.getJSONObject(this.responseName);
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// A JSON error is logged, and any fields already set are kept.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
}
