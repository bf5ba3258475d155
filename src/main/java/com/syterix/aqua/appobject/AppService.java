/*
 * Represents a service record, made of a name, description, routing key and numeric code, kept as
 * CDMI object metadata. One constructor fetches the record on a shared thread pool and posts the
 * XHResult to the caller's Handler as a Message. It fetches by objectID when one is given, and
 * otherwise by routing key through a PUT to cdmi_query. The routing-key query and the JSON
 * constructor both feed setByJSONObject, which fills the fields after the base parse; toJSONObject
 * writes them back into the metadata.
 */
package com.syterix.aqua.appobject;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends aquaObject {
	// logcat控制器
	private static Logger Log = Logger.getLogger(AppService.class);
	
	public String serviceName = null;
	public String serviceDescription = null;
	public String serviceRoutingKey = null;
	public int serviceCode = 0;
	
	public static final String[] needFields = new String[] {
			"service_name",
			"service_description",
			"service_routingKey",
			"service_code"
	};
	
	public AppService(aqua aqua1) {
		super(aqua1);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
	}
	
	/**
	 * Empty strings count as absent for all three arguments. objectID takes priority over
	 * serviceRoutingKey; with neither, the handler receives a default XHResult and no request is
	 * made. The load runs asynchronously, so the fields are not yet filled when the constructor
	 * returns.
	 */
	public AppService(aqua aqua1, String objectID, String parentURI, String serviceRoutingKey, final Handler handler){
		super(aqua1);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		if(objectID != null && objectID.length() > 0){
			this.objectID = objectID;
		}
		if(serviceRoutingKey != null && serviceRoutingKey.length() > 0){
			this.serviceRoutingKey = serviceRoutingKey;
		}
		if(parentURI != null && parentURI.length() > 0){
			this.parentURI = parentURI;
		}
		// aqua here names the class, so fixedThreadPool is a static pool shared by every instance.
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {
			public void run() {
				XHResult xhrResult = new XHResult();
				if(AppService.this.objectID != null){
					xhrResult = get(AppService.this.objectID, true);
				}else if(AppService.this.serviceRoutingKey != null){
					xhrResult = getServiceByRoutingKey(true);
				}
				wHandler.sendMessage(xhrResult.toMessage());
			}
		});
	}
	public AppService(aqua aqua, JSONObject json) {
		super(aqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		setByJSONObject(json);
	}
	/**
	 * Queries CDMI objects whose routing-key metadata equals serviceRoutingKey, limited to
	 * parentURI when one is set, and loads the first match. setIsSuccess is called only when the
	 * response succeeds, the body is non-empty, count is above 0 and the objects array has at
	 * least one entry.
	 */
	private XHResult getServiceByRoutingKey(boolean isSync){
		XHResult result = new XHResult(false); 
		aquaQuery aquaQuery = new aquaQuery("application/cdmi-object");
		if(parentURI != null && parentURI.length() > 0){
			aquaQuery.setRootCondition(0,
					"parentURI",
					"==",
					parentURI);
		}
		aquaQuery.setMetadataCondition(
				0,
				META_SERVICE_ROUTINGKEY,
				"==",
				serviceRoutingKey);
		aquaQuery.setMetadataNeedAllFields(needFields);
		xhr.xhrParameter query_p = mAqua.getRequestParameter(
				"PUT",
				"/cdmi_query",
				null,
				aquaQuery.toCdmiQueryJSONObject(),
				aquaQuery.getContentType(),
				false);
		xhr.xhrResponse query_r = null;
		if(isSync){
			query_r = xhr.requestToServer(query_p);
		}else{
			XHRequest request = new XHRequest(query_p);
			request.start();
			query_r = request.response;
		}
		result.setResponse(query_r);
		if(result.isResponseSuccess() && !TextUtils.isEmpty(query_r.result)){
			try {
				JSONObject json = new JSONObject(query_r.result);
				if(json.has("count")){
					if(json.getInt("count") > 0){
						if(json.has("objects") && !json.isNull("objects")){
							JSONArray objects = json.getJSONArray("objects");
							if(objects.length() > 0){
								// Only the first object is used, even when count is above 1.
								result.setIsSuccess(setByJSONObject(objects.getJSONObject(0)));
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
	public static String META_SERVICE_NAME = "service_name";
	public static String META_SERVICE_DESCRIPTION = "service_description";
	public static String META_SERVICE_ROUTINGKEY = "service_routingKey";
	public static String META_SERVICE_CODE = "service_code";
	/**
	 * Follows the same rule of present and non-null keys; service_code must be numeric, or getInt
	 * throws and the exception is logged.
	 */
	public boolean setByJSONObject(JSONObject json) {
		boolean result = super.setByJSONObject(json);
		if (result) {
			try {
				if(metadata != null){
					if(metadata.has(META_SERVICE_NAME) && !metadata.isNull(META_SERVICE_NAME)){
						serviceName = metadata.getString(META_SERVICE_NAME);
					}
					if(metadata.has(META_SERVICE_DESCRIPTION) && !metadata.isNull(META_SERVICE_DESCRIPTION)){
						serviceDescription = metadata.getString(META_SERVICE_DESCRIPTION);
					}
					if(metadata.has(META_SERVICE_ROUTINGKEY) && !metadata.isNull(META_SERVICE_ROUTINGKEY)){
						serviceRoutingKey = metadata.getString(META_SERVICE_ROUTINGKEY);
					}
					if(metadata.has(META_SERVICE_CODE) && !metadata.isNull(META_SERVICE_CODE)){
						serviceCode = metadata.getInt(META_SERVICE_CODE);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return result;
	}
	/**
	 * serviceCode is written only when it is above 0, so a code of 0 is omitted; the puts change
	 * the metadata object held inside json, so they appear in the returned object.
	 */
	public JSONObject toJSONObject(){
		JSONObject json = super.toJSONObject();
		if(json != null){
			try {
				if(json.has("metadata")){
					JSONObject metadata = json.getJSONObject("metadata");
					if(serviceName != null){
						metadata.put(META_SERVICE_NAME, serviceName);
					}
					if(serviceDescription != null){
						metadata.put(META_SERVICE_DESCRIPTION, serviceDescription);
					}
					if(serviceRoutingKey != null){
						metadata.put(META_SERVICE_ROUTINGKEY, serviceRoutingKey);
					}
					if(serviceCode > 0){
						metadata.put(META_SERVICE_CODE, serviceCode);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return json;
	}
}
