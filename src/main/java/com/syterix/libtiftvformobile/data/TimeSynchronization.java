/*
 * Fetches the server's current time, hands it to TimeUtil so local time can be aligned with the
 * server, and reports whether that succeeded.
 */
package com.syterix.libtiftvformobile.data;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSynchronization {
	private static Logger Log = Logger.getLogger(TimeSynchronization.class);
	
	public static boolean synchronizationInThread(){
		boolean ret = false;
		
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = new StringBuilder(RequestAddress.getHttpServer()).append("/rest/dojo/liveevent/statisticdata/getserversystemtime").toString();
		reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
		reqParam.method = "GET";
		reqParam.async = false;
		// Both timeouts are set to 10000 so that a server that does not answer does not hold the
		// caller indefinitely.
		reqParam.connectTimeout = 10000;
		reqParam.readTimeout = 10000;
		xhr.xhrResponse response = com.syterix.mylibxhr.xhr.requestToServer(reqParam);
		// Any 2xx status is accepted, whereas the group list calls require exactly 200.
		if(response != null && response.code >= 200 && response.code < 300 && response.result != null){
			try{
				JSONObject obj = new JSONObject(response.result);
				if(obj.has("items") && !obj.isNull("items")){
					JSONArray items = obj.getJSONArray("items");
					if(items != null && items.length()>0 && items.getJSONObject(0) != null && items.getJSONObject(0).has("ServerSystemTime") && !items.getJSONObject(0).isNull("ServerSystemTime")){
						// The value must match the pattern "yyyy-MM-dd HH:mm:ss". True is returned
						// only after the parsed time reaches TimeUtil; any exception along the way
						// is logged and leaves the result false.
						long longTime = TimeUtil.formatStrToMillis(items.getJSONObject(0).getString("ServerSystemTime"), "yyyy-MM-dd HH:mm:ss");
						TimeUtil.timeSynchronization(longTime);
						ret = true;
					}
				}
			}catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
