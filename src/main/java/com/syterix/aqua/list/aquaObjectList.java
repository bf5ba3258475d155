/*
 * Keeps an object list fetched by offset from the CDMI query endpoint, with the server count as
 * the total and factOnlineListCount as the number of entries received so far. getOnline turns the
 * list query into a PUT to /cdmi_query with sort and range parameters and appends what comes back.
 * With attachments on, it also sends a second query for each parent's attachment folder. Mode 1
 * restarts from empty, and other modes continue from the current offset. When eachNumber is 0 the
 * method calls itself until the whole total is in; otherwise each page ends with the list sorted
 * by the query's order and passed to listProcessing.
 */
package com.syterix.aqua.list;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaCopyObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaObjectList extends aquaList {
    private static Logger Log = Logger.getLogger(aquaObjectList.class);
	
	public aquaObjectList(aqua mAqua){
		super(mAqua);
	}
	
	public aquaObjectList(aqua mAqua,JSONObject myJSONObject){
		super(mAqua, myJSONObject);
	}
	
	public aquaObjectList(aqua mAqua,aquaQuery mQuery){
		super(mAqua, mQuery);
	}
	
	public aquaObjectList(aqua mAqua,aquaQuery mQuery,boolean sortDesc){
		super(mAqua, mQuery , sortDesc);
	}
	
	public synchronized XHResult getOnline(boolean isSync, int mode) {
		XHResult operationResult = new XHResult();
		// Mode 1 clears the list and both counters, so the next range starts at 1.
		if (mode == 1) {
			listCount = 0;
			noMore = false;
			_objectList.clear();
			factOnlineListCount = 0;
		}
		// Returns at once when counts exist and everything counted has been received, for example
		// listCount 50 and factOnlineListCount 50.
		if (query == null || mAqua == null || (listCount != 0 || factOnlineListCount != 0) && factOnlineListCount >= listCount)
			return operationResult;
		JSONObject myData = query.toCdmiQueryJSONObject();
		if (myData == null)
			return operationResult;
		xhr.xhrParameter url_parameter;
		String url = null;
		if (query.getURLParameter() != null)
			url = query.getURLParameter();
		if (query.getOrderBy() != null && !query.getOrderBy().contains("SelfMetadata:"))
			url = ((url == null) ? "" : (url + "&")) + "sort=" + query.getOrderBy();
		// The range continues after what was received: with factOnlineListCount 40 and eachNumber
		// 20 it asks for 41-60, and without a page size but with items left it asks open-ended
		// from 41.
		if ((eachNumber != null && eachNumber.intValue() > 0) || listCount > factOnlineListCount) {
			url = ((url == null) ? "" : (url + "&"));
			if (eachNumber != null && eachNumber.intValue() > 0) {
				url += "range=" + (factOnlineListCount + 1) + "-" + (factOnlineListCount + eachNumber);
			} else {
				url += "range=" + (factOnlineListCount + 1) + "-";
			}
		}
		// Only objectHasAttachment adds the create_status filter that excludes uploads; the copy
		// flag alone does not.
		if (objectHasAttachment) {
			try {
				if (myData.has("cdmi_scope_specification") && !myData.isNull("cdmi_scope_specification")) {
					JSONArray cdmi_scope_specification = myData
							.getJSONArray("cdmi_scope_specification");
					for (int i = 0; i < cdmi_scope_specification.length(); i++) {
						JSONObject query_scope = cdmi_scope_specification.getJSONObject(i);
						JSONObject metadata = null;
						if (query_scope.has("metadata") && !query_scope.isNull("metadata")) {
							metadata = query_scope.getJSONObject("metadata");
						}
						else {
							metadata = new JSONObject();
							query_scope.put("metadata", metadata);
						}
						metadata.put("create_status", "!= upload");
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		url_parameter = mAqua.getRequestParameter("PUT", "/cdmi_query", url, myData, query.getContentType(),
				false);
		url_parameter.readTimeout = 60000; // 1分钟
		xhr.xhrResponse mResponse = null;
		if (mAqua != null) {
			if (isSync) {
				mResponse = xhr.requestToServer(url_parameter);
			}
			else {
				XHRequest mXHRequest = new XHRequest(url_parameter);
				mXHRequest.start();
				mResponse = mXHRequest.response;
			}
		}
		// Any reply is attached to the result but marked failed until the body shows a count
		// field.
		if (mResponse != null) {
			operationResult.setResponse(mResponse);
			operationResult.setIsSuccess(false);
		}
		if (mResponse != null && mResponse.code == 200) {
			if (TextUtils.isEmpty(mResponse.result))
				return operationResult;
			try {
				JSONObject result = new JSONObject(mResponse.result);
				if (!result.has("count"))
					return operationResult;
				operationResult.setIsSuccess(true);
				// 获取总数
				listCount = result.getInt("count");
				if (listCount > 0 && ((result.has("objects") && !result.isNull("objects")) || (result.has("container") && !result.isNull("container")))) {
					if (result.has("container") && !result.isNull("container")) {
						JSONArray objectQueryList = result.getJSONArray("container");
						// The offset grows by every received entry, including entries dropped
						// below, so the next range follows the server's numbering.
						factOnlineListCount += objectQueryList.length();
						if (objectQueryList != null && objectQueryList.length() > 0) {
							aquaQuery mQuery = new aquaQuery("application/cdmi-object");
							List<aquaObjectHaveAttachment> aquaObjectHaveAttachments = new ArrayList<aquaObjectHaveAttachment>();
							List<aquaCopyObject> aquaCopyObjects = new ArrayList<aquaCopyObject>();
							if (objectHasAttachment || objectIsHasAttachmentCopy) {
								mQuery.setMetadataNeedAllFields(getObjectHaveAttachmentMetadatas());
							}
							int mCondition_index = 0;
							for (int j = 0; j < objectQueryList.length(); j++) {
								JSONObject objectQuery = objectQueryList.getJSONObject(j);
								if (objectQuery == null)
									continue;
								aquaObject tmp;
								if (objectHasAttachment || objectIsHasAttachmentCopy) {
									if (objectIsHasAttachmentCopy) {
										tmp = getCopyObjectByJSONObject(objectQuery);
									}
									else {
										tmp = getObjectHaveAttachmentByJSONObject(objectQuery);
									}
									if (tmp == null || tmp.isEmpty())
										continue;
									if (tmp.cdmi_ctime == null)
										continue;
									// 构建query中判断objectname的条件
									if (objectIsHasAttachmentCopy) {
										// A copy gets an extra condition for the attachment folder
										// under its original path, and each condition takes the
										// next index.
										mQuery.setRootCondition(mCondition_index, "parentURI", "==", ((aquaCopyObject) tmp).originalPath
												+ ((attachmentFolderName != null && attachmentFolderName.length() > 0) ? attachmentFolderName
														: ""));
										mCondition_index++;
									}
									mQuery.setRootCondition(mCondition_index, "parentURI", "==", tmp.parentURI + tmp.objectName
											+ ((attachmentFolderName != null && attachmentFolderName.length() > 0) ? attachmentFolderName : ""));
									mCondition_index++;
									if (objectIsHasAttachmentCopy) {
										aquaCopyObjects.add((aquaCopyObject) tmp);
									}
									else {
										aquaObjectHaveAttachments.add((aquaObjectHaveAttachment) tmp);
									}
									// Items are appended in received order; the order comes from
									// the sort call after the page.
									_objectList.add(tmp);
								}
								else {
									tmp = getObjectByJSONObject(objectQuery);
									if (tmp == null || tmp.isEmpty())
										continue;
									_objectList.add(tmp);
								}
							}
							// The attachment query carries only the list query's URL parameters,
							// and each parent then picks its own entries from the returned
							// objects.
							if ((objectHasAttachment || objectIsHasAttachmentCopy) && (aquaObjectHaveAttachments.size() > 0 || aquaCopyObjects.size() > 0)) {
								xhr.xhrParameter url_parameter2 = mAqua.getRequestParameter("PUT", "/cdmi_query", query
										.getURLParameter(), mQuery.toCdmiQueryJSONObject(), mQuery.getContentType(), false);
								xhr.xhrResponse mResponse2 = null;
								if (isSync) {
									mResponse2 = xhr.requestToServer(url_parameter2);
								}
								else {
									XHRequest mXHRequest2 = new XHRequest(url_parameter2);
									mXHRequest2.start();
									mResponse2 = mXHRequest2.response;
								}
								if (mResponse2 != null && mResponse2.code == 200 && mResponse2.result != null && mResponse2.result.length() > 0) {
									JSONObject result2 = new JSONObject(mResponse2.result);
									if (listCount > 0 && result2.has("objects") && !result2.isNull("objects")) {
										JSONArray objects = result2.getJSONArray("objects");
										if (aquaObjectHaveAttachments.size() > 0) {
											for (int j = 0; j < aquaObjectHaveAttachments.size(); j++) {
												aquaObjectHaveAttachments.get(j).getAttachmentObjectsByJSONArray(objects);
											}
										}
										if (aquaCopyObjects.size() > 0) {
											for (int j = 0; j < aquaCopyObjects.size(); j++) {
												aquaCopyObjects.get(j).getAttachmentObjectsByJSONArray(objects);
											}
										}
									}
								}
							}
						}
					}
					if (result.has("objects") && !result.isNull("objects")) {
						JSONArray objectQueryList = result.getJSONArray("objects");
						// Plain objects also advance the offset by the full array length.
						factOnlineListCount += objectQueryList.length();
						if (objectQueryList != null && objectQueryList.length() > 0) {
							for (int j = 0; j < objectQueryList.length(); j++) {
								JSONObject objectQuery = objectQueryList.getJSONObject(j);
								if (objectQuery == null)
									continue;
								aquaObject tmp = getObjectByJSONObject(objectQuery);
								if (tmp == null || tmp.isEmpty())
									continue;
								_objectList.add(tmp);
							}
						}
					}
				}
				// Once the received count reaches the total, the list is final: noMore is set, the
				// list is sorted by the query order and listProcessing runs.
				if (listCount <= factOnlineListCount) {
					noMore = true;
					sort(query.getOrderBy());
					listProcessing();
				}
				else {
					if (operationResult.isSuccess()) {
						// An eachNumber of exactly 0 fetches everything: the method calls itself
						// synchronously in mode 2, continuing from the offset, and returns that
						// call's result, while a null eachNumber stops after this page.
						if (eachNumber != null && eachNumber.intValue() == 0) {
							operationResult = getOnline(true, 2);
						}
						else {
							sort(query.getOrderBy());
							listProcessing();
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return operationResult;
	}

	/**
	 * 在取完列表数据后需要处理相关数据
	 */
	@Override
	public void listProcessing() {
		
	}
}
