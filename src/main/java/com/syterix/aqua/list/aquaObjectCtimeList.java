/*
 * Keeps an object list paged by creation time against the CDMI query endpoint. A MODE_MORE call
 * fetches objects created before the oldest one held, and a MODE_UPDATE call fetches those created
 * after the newest one held. getOnline builds the query body from the list's query, bounds it by
 * the cdmi_ctime of the list ends and sends it as a PUT to /cdmi_query, then merges the reply into
 * the list shared with the base class and updates listCount and noMore. With attachments on, a
 * second query fetches the attachment folders of the received objects and hands them to their
 * parents. isDesc decides the list order and travels with the list's JSON form.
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

/**
 * 按创建时间(cdmi_ctime)分页获取的对象列表
 * mode 2 获取更早的对象，mode 1 获取更新的对象
 */
public class aquaObjectCtimeList extends aquaList {
	private static Logger Log =  Logger.getLogger(aquaObjectCtimeList.class);
	/**
	 * JSON key under which toJSONObject stores isDesc and from which setByJSONObject reads it
	 * back.
	 */
	public static final String SELF_IS_DESC = "self_is_desc";
	
	/**
	 * true 列表按创建时间降序排列
	 */
	public boolean isDesc = true;
	/**
	 * Mode passed to the latest getOnline call; it is saved before any check, so it holds even
	 * when the call returns early or the mode is switched to MODE_MORE, and it is -1 until the
	 * first call.
	 */
	protected int lastMode = -1;
	
	public aquaObjectCtimeList(aqua aqua) {
		super(aqua);
	}
	
	public aquaObjectCtimeList(aqua aqua, aquaQuery query) {
		super(aqua, query);
	}
	
	public aquaObjectCtimeList(aqua aqua, JSONObject aquaObjectCtimeList) {
		super(aqua, aquaObjectCtimeList);
	}
	
	/**
	 * 将对象转换成JSONObject
	 * @return JSONObject 需要转换的JSONObject
	 */
	public JSONObject toJSONObject(){
		// isDesc is added only when the base class returns an object, so a null base result is
		// passed through as null.
		JSONObject myJSONObject = super.toJSONObject();
		if(myJSONObject!=null){
			try {
				myJSONObject.put(SELF_IS_DESC, isDesc);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return myJSONObject;
	}

	/**
	 * 通过JSONObject处理对象
	 * @param myJSONObject 需要从中初始化的JSONObject
	 * @return boolean true,false
	 */
	public boolean setByJSONObject(JSONObject myJSONObject){
		boolean isSuccess = super.setByJSONObject(myJSONObject);
		if(isSuccess){
			try {
				// A missing key leaves isDesc at its current value, and the flag is read only when
				// the base class accepted the JSON.
				if(myJSONObject.has(SELF_IS_DESC))
					isDesc = myJSONObject.getBoolean(SELF_IS_DESC);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return isSuccess;
	}
	
	/**
	 * isSync picks a blocking request or an XHRequest whose response is read after start; the
	 * result is marked successful only when a 200 reply carries a count field, and it stays
	 * successful even if later parsing throws.
	 */
	public synchronized XHResult getOnline(boolean isSync, int mode) {
		XHResult operationResult = new XHResult();
		lastMode = mode;
		if (query == null || mAqua == null)
			return operationResult;
		JSONObject myData = query.toCdmiQueryJSONObject();
		if (myData == null)
			return operationResult;
		xhr.xhrParameter url_parameter;
		String url = null, sort = null;
		// An empty list has no ctime to bound on, so any call becomes a first page, newest first
		// and treated as MODE_MORE; with eachNumber 20 the string starts
		// sort=createTime-&range=1-20.
		if (mode == MODE_MORE || _objectList.size() == 0) {
			sort = "sort=createTime-";
			mode = MODE_MORE;
		} else {
			// MODE_UPDATE asks for ascending order so the oldest of the newer objects arrives
			// first, and the front inserts further down then leave the newest at index 0 of a
			// descending list.
			if (mode == MODE_UPDATE)
				sort = "sort=createTime";
		}
		if (query.getOrderBy() != null
				&& !query.getOrderBy().contains("SelfMetadata:"))
			sort += "," + query.getOrderBy();
		// The range always starts at 1 because the cdmi_ctime bound added below, not an offset,
		// moves the page past what the list already holds.
		if (mode == MODE_MORE && eachNumber != null && eachNumber.intValue() > 0) {
			sort += "&range=1-" + eachNumber;
		}
		url = sort;
		if (query.getURLParameter() != null)
			url += "&" + query.getURLParameter();
		// Every scope of the query body gets a create_status condition that excludes objects whose
		// status is upload, and a metadata object is created for a scope that has none.
		if (objectHasAttachment || objectIsHasAttachmentCopy) {
			try {
				if (myData.has("cdmi_scope_specification")
						&& !myData
								.isNull("cdmi_scope_specification")) {
					JSONArray cdmi_scope_specification = myData
							.getJSONArray("cdmi_scope_specification");
					for (int i = 0; i < cdmi_scope_specification.length(); i++) {
						JSONObject query_scope = cdmi_scope_specification
								.getJSONObject(i);
						JSONObject metadata = null;
						if (query_scope.has("metadata")
								&& !query_scope
										.isNull("metadata")) {
							metadata = query_scope
									.getJSONObject("metadata");
						} else {
							metadata = new JSONObject();
							query_scope.put("metadata",
									metadata);
						}
						metadata.put("create_status", "!= upload");
					}
				}
			} catch (JSONException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
		}
		// In a descending list the oldest object is last and the newest first; in an ascending
		// list the reverse. Example: in a descending list whose last item has ctime T, MODE_MORE
		// adds cdmi_ctime "< T". An end without cdmi_ctime adds no bound.
		if (_objectList.size() > 0) {
			try {
				if (myData.has("cdmi_scope_specification")
						&& !myData
								.isNull("cdmi_scope_specification")) {
					JSONArray cdmi_scope_specification = myData
							.getJSONArray("cdmi_scope_specification");
					for (int i = 0; i < cdmi_scope_specification.length(); i++) {
						JSONObject query_scope = cdmi_scope_specification
								.getJSONObject(i);
						JSONObject metadata = null;
						if (query_scope.has("metadata")
								&& !query_scope
										.isNull("metadata")) {
							metadata = query_scope
									.getJSONObject("metadata");
						} else {
							metadata = new JSONObject();
							query_scope.put("metadata",
									metadata);
						}
						if (mode == MODE_MORE) {
							if (isDesc) {
								if (_objectList.get(_objectList.size() - 1).cdmi_ctime != null)
									metadata.put("cdmi_ctime", "< "
											+ _objectList.get(
													_objectList.size() - 1).cdmi_ctime);
							} else {
								if (_objectList.get(0).cdmi_ctime != null)
									metadata.put("cdmi_ctime",
											"< " + _objectList.get(0).cdmi_ctime);
							}
						} else {
							if (mode == MODE_UPDATE) {
								if (isDesc) {
									if (_objectList.get(0).cdmi_ctime != null)
										metadata.put("cdmi_ctime",
												"> " + _objectList.get(0).cdmi_ctime);
								} else {
									if (_objectList.get(_objectList.size() - 1).cdmi_ctime != null)
										metadata.put("cdmi_ctime", "> "
												+ _objectList.get(
														_objectList.size() - 1).cdmi_ctime);
								}
							}
						}
					}
				}
			} catch (JSONException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
		}
		url_parameter = mAqua.getRequestParameter("PUT", "/cdmi_query", url, myData, query.getContentType(), false);
		url_parameter.readTimeout = 60000;//1分钟
		xhr.xhrResponse mResponse = null;
		if (isSync) {
			mResponse =  xhr.requestToServer(url_parameter);
		} else {
			XHRequest mXHRequest = new XHRequest(url_parameter);
			mXHRequest.start();
			mResponse = mXHRequest.response;
		}
		// Any reply is attached to the result but marked failed until its body proves valid.
		if(mResponse!=null){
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
				// listCount holds the expected total: an empty MODE_MORE page fixes it at the
				// current size, the first page takes the server count, and MODE_UPDATE adds the
				// new count. Example: 30 held and an update with count 5 gives 35.
				if (result.getInt("count") == 0 && mode == MODE_MORE) {
					noMore = true;
					listCount = _objectList.size();
				}
				if (_objectList.size() == 0)
					listCount = result.getInt("count");
				if (mode == MODE_UPDATE)
					listCount += result.getInt("count");
				if (listCount > 0
						&& ((result.has("objects") && !result.isNull("objects")) || (result
								.has("container") && !result
								.isNull("container")))) {
					if (result.has("container") && !result.isNull("container")) {
						JSONArray objectQueryList = result.getJSONArray("container");
						if (objectQueryList != null && objectQueryList.length() > 0) {
							// Second query for the attachment folders; each accepted object adds a
							// root condition at the next index, so no condition overwrites
							// another.
							aquaQuery mQuery = new aquaQuery(
									"application/cdmi-object");
							List<com.syterix.aqua.object.aquaObjectHaveAttachment> aquaObjectHaveAttachments = new ArrayList<com.syterix.aqua.object.aquaObjectHaveAttachment>();
							List<aquaCopyObject> aquaCopyObjects = new ArrayList<aquaCopyObject>();
							if (objectHasAttachment || objectIsHasAttachmentCopy) {
								mQuery.setMetadataNeedAllFields(getObjectHaveAttachmentMetadatas());
							}
							int mCondition_index = 0;
							for (int j = 0; j < objectQueryList.length(); j++) {
								JSONObject objectQuery = objectQueryList
										.getJSONObject(j);
								if (objectQuery == null)
									continue;
								if (objectHasAttachment || objectIsHasAttachmentCopy) {
									aquaObject tmp;
									if (objectIsHasAttachmentCopy) {
										tmp = getCopyObjectByJSONObject(objectQuery);
									} else {
										tmp = getObjectHaveAttachmentByJSONObject(objectQuery);
									}
									if (tmp == null || tmp.isEmpty())
										continue;
									// Objects without cdmi_ctime are dropped, because the next
									// page bound is read from the list ends and needs that value.
									if (tmp.cdmi_ctime == null)
										continue;
									// 构建query中判断objectname的条件
									if (objectIsHasAttachmentCopy) {
										mQuery.setRootCondition(
												mCondition_index,
												"parentURI",
												"==",
												((aquaCopyObject) tmp).originalPath
														+ ((attachmentFolderName != null && attachmentFolderName
																.length() > 0) ? attachmentFolderName : ""));
										mCondition_index++;
									}
									// The folder path joins parentURI, objectName and
									// attachmentFolderName with no separator; for example "/a/" +
									// "b" + "/att/" gives "/a/b/att/".
									mQuery.setRootCondition(mCondition_index,
											"parentURI",
											"==",
											tmp.parentURI
													+ tmp.objectName
													+ ((attachmentFolderName != null && attachmentFolderName
															.length() > 0) ? attachmentFolderName : ""));
									mCondition_index++;
									// MODE_MORE results arrive newest first, so appending extends
									// a descending list and inserting each at index 0 builds an
									// ascending one; MODE_UPDATE results arrive oldest first, so
									// the inserts are mirrored.
									if (mode == MODE_MORE) {// 上拉
										if (isDesc)
											_objectList.add(tmp);
										else
											_objectList.add(0, tmp);
									} else {
										if (mode == MODE_UPDATE) {
											if (isDesc)
												_objectList.add(0, tmp);
											else
												_objectList.add(tmp);
										}
									}
									if (objectIsHasAttachmentCopy) {
										aquaCopyObjects.add((aquaCopyObject) tmp);
									} else {
										aquaObjectHaveAttachments
												.add((aquaObjectHaveAttachment) tmp);
									}
								} else {
									aquaObject tmp = getObjectByJSONObject(objectQuery);
									if (tmp == null || tmp.isEmpty())
										continue;
									if (tmp.cdmi_ctime == null)
										continue;
									if (mode == MODE_MORE) {// 上拉
										if (isDesc)
											_objectList.add(tmp);
										else
											_objectList.add(0, tmp);
									} else {
										if (mode == MODE_UPDATE) {
											if (isDesc)
												_objectList.add(0, tmp);
											else
												_objectList.add(tmp);
										}
									}
								}
							}
							if ((objectHasAttachment || objectIsHasAttachmentCopy)
									&& (aquaObjectHaveAttachments.size() > 0 || aquaCopyObjects.size() > 0)) {
								// The attachment query carries only the list query's URL
								// parameters, with no sort or range.
								xhr.xhrParameter url_parameter2 = mAqua.getRequestParameter("PUT", "/cdmi_query", query.getURLParameter(), mQuery.toCdmiQueryJSONObject(), mQuery.getContentType(), false);
								xhr.xhrResponse mResponse2 = null;
								if (isSync) {
									mResponse2 =  xhr.requestToServer(url_parameter2);
								} else {
									XHRequest mXHRequest2 = new XHRequest(url_parameter2);
									mXHRequest2.start();
									mResponse2 = mXHRequest2.response;
								}
								if (mResponse2 != null && mResponse2.code == 200
										&& mResponse2.result != null && mResponse2.result.length() > 0) {
									JSONObject result2 = new JSONObject(
											mResponse2.result);
									// Each parent picks its own attachments out of the one shared
									// objects array.
									if (listCount > 0
											&& result2.has("objects")
											&& !result2.isNull("objects")) {
										JSONArray objects = result2
												.getJSONArray("objects");
										if (aquaObjectHaveAttachments.size() > 0) {
											for (int j = 0; j < aquaObjectHaveAttachments
													.size(); j++) {
												aquaObjectHaveAttachments.get(j)
														.getAttachmentObjectsByJSONArray(
																objects);
											}
										}
										if (aquaCopyObjects.size() > 0) {
											for (int j = 0; j < aquaCopyObjects
													.size(); j++) {
												aquaCopyObjects.get(j)
														.getAttachmentObjectsByJSONArray(
																objects);
											}
										}
									}
								}
							}
							aquaObjectHaveAttachments.clear();
						}
					}
					// Plain objects skip the attachment lookup but are placed by the same mode
					// rules.
					if (result.has("objects") && !result.isNull("objects")) {
						JSONArray objectQueryList = result.getJSONArray("objects");
						if (objectQueryList != null && objectQueryList.length() > 0) {
							for (int j = 0; j < objectQueryList.length(); j++) {
								JSONObject objectQuery = objectQueryList
										.getJSONObject(j);
								if (objectQuery == null)
									continue;
								aquaObject tmp = getObjectByJSONObject(objectQuery);
								if (tmp == null || tmp.isEmpty())
									continue;
								if (tmp.cdmi_ctime == null)
									continue;
								if (mode == MODE_MORE) {// 上拉
									if (isDesc)
										_objectList.add(tmp);
									else
										_objectList.add(0, tmp);
								} else {
									if (mode == MODE_UPDATE) {
										if (isDesc)
											_objectList.add(0, tmp);
										else
											_objectList.add(tmp);
									}
								}
							}
						}
					}
				}
				// listProcessing runs after every parsed reply, and noMore is set once the list
				// holds as many objects as listCount.
				listProcessing();
				if(listCount==_objectList.size()){
					noMore = true;
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return operationResult;
	}
	
}
