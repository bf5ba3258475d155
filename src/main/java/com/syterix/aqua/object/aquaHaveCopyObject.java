/*
 * Uploads a stored object and then places a copy of it under each container path in copyPathList,
 * keeping that list in the object's metadata as JSON text. toJSONObject and setByJSONObject carry
 * the list through the "metadata" object. getUploadStepCount adds one progress step per copy, or
 * five when hasRecordReference is set, and uploadInThread spends those steps after the base
 * upload. With a record reference each copy runs a staged sequence that marks the original,
 * creates a copy object and records its ID, clearing the mark if a late stage fails. Without one,
 * each copy is a single PUT, retried once after its folder is created.
 */
package com.syterix.aqua.object;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaHaveCopyObject extends aquaObjectHaveAttachment {
	private static Logger Log = Logger.getLogger(aquaHaveCopyObject.class);
	
	public static final String META_COPY_PATH_LIST = "copy_path_list";
	/**
	 * Prefix of the per-path marker kept on the original object; uploadInThread appends the copy
	 * path with every "/" turned into "_", so "/a/b/" gives the name "copy_exist_path_a_b_".
	 */
	public static final String META_COPY_EXIST_PATH = "copy_exist_path";
	/**
	 * Prefix of the marker that records a created copy; the copy object's ID is appended, so each
	 * copy gets its own metadata name.
	 */
	public static final String META_COPY_EXIST_OBJECTID = "copy_exist_objectID_";
	public static final String META_HAS_RECORD_REFERENCE = "has_record_reference";
	
	/**
	 * Metadata names passed to addNeedMetadatas by both constructors.
	 */
	public static final String[] addNeedFields = {
		META_COPY_PATH_LIST,
		META_HAS_RECORD_REFERENCE
	};
	
	/**
	 * Starts empty, so an object with no paths adds no steps and runs no copies; it is stored in
	 * metadata as its JSON text, not as a nested array.
	 */
	public JSONArray copyPathList = new JSONArray();
	/**
	 * With true each copy is counted as 5 steps and uses the staged sequence in uploadInThread;
	 * with false it is counted as 1 step and uses a single PUT.
	 */
	public boolean hasRecordReference = false;
	
	public aquaHaveCopyObject(aqua Aqua) {
		super(Aqua);
		addNeedMetadatas(addNeedFields);
	}
	
	public aquaHaveCopyObject(aqua Aqua, JSONObject JO) {
		super(Aqua);
		addNeedMetadatas(addNeedFields);
		setByJSONObject(JO);
	}
	

	/**
	 * A null argument keeps the current list and returns false, so this setter never makes
	 * copyPathList null; the array is kept by reference, so later changes by the caller show
	 * through.
	 */
	public boolean setCopyPathList(JSONArray aCopyPathList) {
		boolean result = false;
		if(aCopyPathList != null) {
			result = true;
			copyPathList = aCopyPathList;
		}
		return result;
	}

	/**
	 * add self info to json object.
	 */
	@Override
	public JSONObject toJSONObject() {
		// "type" is added whenever the superclass gives a result; the list is written only when
		// that result already has a "metadata" object, as a string such as ["/a/","/b/"].
		JSONObject result = super.toJSONObject();
		try {
			if (result != null)
				result.put("type", getClass().getName());
			if(result != null && result.has("metadata")) {
				JSONObject metadata = result.getJSONObject("metadata");
				metadata.put(META_COPY_PATH_LIST, copyPathList.toString());
			}
		} catch (JSONException error) {
			ConfigureLog4J.printStackTrace(error, Log);
		}
		return result;
	}

	/**
	 * init object by json object.
	 */
	@Override
	public boolean setByJSONObject(JSONObject aJSONObject) {
		// The list is read back only when the superclass accepted the object; a malformed list
		// string throws JSONException, which is logged, and the old list is kept while the
		// superclass result is still returned.
		boolean result = super.setByJSONObject(aJSONObject);
		JSONObject metadata;
		try {
			if(result && aJSONObject.has("metadata") && !(aJSONObject.isNull("metadata"))) {
				metadata = aJSONObject.getJSONObject("metadata");
				if(metadata.has(META_COPY_PATH_LIST) && !metadata.isNull(META_COPY_PATH_LIST)) {
					copyPathList = new JSONArray(metadata.getString(META_COPY_PATH_LIST));
				}
			}
		} catch (JSONException error) {
			ConfigureLog4J.printStackTrace(error, Log);
		}
		return result;
	}
	
	@Override
	public synchronized long getUploadStepCount() {
		// For example, a base count of 10 with three copy paths gives 13, or 25 when
		// hasRecordReference is true.
		long result = super.getUploadStepCount();
		if(copyPathList != null)
			result += (hasRecordReference ? copyPathList.length() * 5 : copyPathList.length());
		return result;
	}
	
	/**
	 * Uploads the object, then copies it to every path in copyPathList.
	 * With a record reference each copy takes up to 5 steps, otherwise 1.
	 */
	@Override
	public XHResult uploadInThread(
			int authorizeType, 
			String path,
			JSONObject newMetadata, 
			aquaObject tmpCallBackObject,
			ProgressCallBack<aquaObject> callback,
			long totalStepCount) {
		// The lock covers the base upload and every copy request, so uploads on one instance run
		// one after another.
		synchronized (this) {
			XHResult result;
			String mPath;
			boolean retry;
			aquaObject progressObject;
			long uploadStepAtStart;
			// When a copy list exists, metadata2 becomes the same "metadata" instance held in
			// updateMetadata, so the list and the original_path, original_objectID and
			// create_status keys put later also land there.
			JSONObject metadata2 = newMetadata;
			try {
				setUpdateMetadata(null, null, newMetadata);
				if(copyPathList != null) {
					if(updateMetadata.has("metadata") && !(updateMetadata.isNull("metadata"))) {
						metadata2 = updateMetadata.getJSONObject("metadata");
					}else {
						metadata2 = new JSONObject();
						updateMetadata.put("metadata", metadata2);
					}
					metadata2.put(META_COPY_PATH_LIST, copyPathList.toString());
				}
			} catch (JSONException error) {
				ConfigureLog4J.printStackTrace(error, Log);
			}
			mPath = setPathAndName(path);
			// Steps and progress are counted on tmpCallBackObject when one is given, otherwise on
			// this object; uploadStepAtStart lets the end of the method see whether any step was
			// counted.
			progressObject = (tmpCallBackObject == null ? aquaHaveCopyObject.this : tmpCallBackObject);
			uploadStepAtStart = progressObject.uploadStep;
			result = super.uploadInThread(authorizeType, mPath, metadata2, progressObject, callback, totalStepCount);
			xhr.xhrResponse response;
			// Copies start only after a successful base upload; the loop stops at the first copy
			// that leaves result failed, while a JSONException inside one copy is logged and the
			// loop goes on with result as it stands.
			if(copyPathList != null && result.isSuccess()) {
				for(int i = 0; i < copyPathList.length(); i++) {
					if(!result.isSuccess()) {
						break;
					}
					try {
						// Five stages driven by step: 0 reads the marker, 1 creates the copy
						// folder, 2 sets the marker, 3 creates the copy object, 4 records its ID.
						// Each stage sets result failed first and runs only if the stage before
						// raised step, so the first failing request ends this copy with result
						// false.
						if(hasRecordReference) {
							result.setIsSuccess(false);
							String metadataName = META_COPY_EXIST_PATH + copyPathList.getString(i).replace("/", "_");
							response = xhr.requestToServer(
									mAqua.getRequestParameter(
											"GET", 
											parentURI + objectName, 
											"metadata:"+ metadataName,
											null, 
											objectType, 
											false));//if the metadata exists and is set, the copy already exists.
							if(response != null)
								result.setResponse(response);
							int step = 0;
							// A 200 reply counts one step. A non-empty marker value makes the
							// other four steps count at once and sets step to 5, skipping every
							// later stage; an absent or empty value moves to stage 1.
							if(response != null && response.code == 200) {
								result.setIsSuccess(true);
								progressObject.uploadStep++;
								// Progress is uploadStep*100/totalStepCount, so totalStepCount must be nonzero. It is
								// reported only when it passes the last value by more than one
								// point. For example, step 7 of 20 gives 35, reported only if
								// progress is below 34.
								if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
									progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
									if(callback != null) {
										callback.progress(progressObject.uploadProgress, progressObject);
									}
								}
								JSONObject jsonObject = new JSONObject(response.result);
								if(jsonObject.has(metadataName) && 
										!(jsonObject.isNull(metadataName)) && 
										jsonObject.getString(metadataName).length() > 0) {
									//need not to copy
									step = 5;
									progressObject.uploadStep += 4;
									if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
										progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
										if(callback != null) {
											callback.progress(progressObject.uploadProgress, progressObject);
										}
									}
								}else {
									step = 1;
								}
							}
							if(step == 1 && result.isSuccess()) {
								//create the copy folder.
								result.setIsSuccess(false);
								JSONObject mD = new JSONObject();
								response = xhr.requestToServer(
										mAqua.getRequestParameter(
												"PUT", 
												copyPathList.getString(i), 
												null, mD, 
												"application/cdmi-container", 
												false));
								if(response != null)
									result.setResponse(response);
								// Only 201 or 204 from the folder PUT move on to stage 2; any
								// other reply, or none, leaves this copy failed with no step
								// counted.
								if(response != null && 
										(response.code == 201 || response.code == 204)) {
									result.setIsSuccess(true);
									step++;
									progressObject.uploadStep++;
									if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
										progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
										if(callback != null) {
											callback.progress(progressObject.uploadProgress, progressObject);
										}
									}
								}
							}
							if(step == 2 && result.isSuccess()) {
								//mark the copy path on the original object.
								result.setIsSuccess(false);
								// The marker is written before the copy object exists, which is
								// why a failure at stage 3 or 4 clears it again below.
								JSONObject metadataV = new JSONObject();
								metadataV.put(metadataName, "1");
								JSONObject metadata = new JSONObject();
								metadata.put("metadata", metadataV);
								response = xhr.requestToServer(
										mAqua.getRequestParameter(
												"PUT", 
												parentURI + objectName, 
												"metadata:"+metadataName,
												metadata, 
												objectType, 
												false));
								if(response != null)
									result.setResponse(response);
								if(response != null && response.code == 204) {
									result.setIsSuccess(true);
									step++;
									progressObject.uploadStep++;
									if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
										progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
										if(callback != null) {
											callback.progress(progressObject.uploadProgress, progressObject);
										}
									}
								}
							}
							String copyObjectID = null;
							if(step == 3 && result.isSuccess()) {
								//create the copy object.
								result.setIsSuccess(false);
								aquaCopyObject copyObject = new aquaCopyObject(mAqua);
								metadata2.put("original_path", parentURI + objectName);
								metadata2.put("original_objectID", objectID);
								metadata2.put("create_status", "complete");
								// result is replaced by the copy object's own result, so later
								// stages and the caller see that reply; it is forced false and set
								// true only for 201 or 204 with an objectID assigned. metadata2
								// still holds copy_path_list, so the copy carries the list as
								// well.
								result = copyObject.createCDMIObject(copyPathList.getString(i) + objectName, null, metadata2, true);
								result.setIsSuccess(false);
								if((result.getCode() == 201 || result.getCode() == 204) && copyObject.objectID != null) {
									result.setIsSuccess(true);
									step++;
									copyObjectID = copyObject.objectID;
									progressObject.uploadStep++;
									if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
										progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
										if(callback != null) {
											callback.progress(progressObject.uploadProgress, progressObject);
										}
									}
								}
							}
							if(step == 4 && result.isSuccess() && copyObjectID != null) {
								//record the copy object id on the original object.
								result.setIsSuccess(false);
								JSONObject metadataV = new JSONObject();
								// The value "1" under prefix plus copy ID lets each copy be
								// recorded separately on the original.
								metadataV.put(META_COPY_EXIST_OBJECTID + copyObjectID, "1");
								JSONObject metadata = new JSONObject();
								metadata.put("metadata", metadataV);
								response = xhr.requestToServer(
										mAqua.getRequestParameter(
												"PUT", 
												parentURI + objectName, 
												"metadata:" + META_COPY_EXIST_OBJECTID + copyObjectID,
												metadata, 
												objectType, 
												false));
								if(response != null)
									result.setResponse(response);
								if(response != null && response.code == 204) {
									result.setIsSuccess(true);
									step++;
									progressObject.uploadStep++;
									if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
										progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
										if(callback != null) {
											callback.progress(progressObject.uploadProgress, progressObject);
										}
									}
								}
							}
							// step above 2 with result false means the marker was set but stage 3
							// or 4 failed; an empty metadata body is PUT to the marker's name, its
							// reply is ignored and result keeps the failure.
							if(step > 2 && !result.isSuccess()) {
								//clear the copy path mark again.
								JSONObject metadata = new JSONObject();
								metadata.put("metadata", new JSONObject());
								xhr.requestToServer(
										mAqua.getRequestParameter(
												"PUT", 
												parentURI + objectName, 
												"metadata:"+metadataName,
												metadata, 
												objectType, 
												false));
							}
						}else {
							// Each copy is a PUT of the copy at copy path plus objectName,
							// carrying metadata2 with the original's path and ID.
							retry = true;
							int retryTime = 0;
							// retryTime caps this at two attempts; if the second attempt fails,
							// the folder PUT still runs but no third attempt follows.
							while(retry && retryTime < 2) {
								retryTime++;
								retry = false;
								result.setIsSuccess(false);
								JSONObject mD = new JSONObject();
								metadata2.put("original_path", parentURI + objectName);
								metadata2.put("original_objectID", objectID);
								metadata2.put("create_status", "complete");
								mD.put("metadata", metadata2);
								response = xhr.requestToServer(
										mAqua.getRequestParameter(
												"PUT", 
												copyPathList.getString(i) + objectName, 
												null, mD, 
												"application/cdmi-container", 
												false));
								// A null reply ends the attempts with result failed and no step
								// counted, so the outer loop stops.
								if(response != null) {
									result.setResponse(response);
									// A 201, 204 or 401 reply counts as done and adds one step.
									if(response.code == 201 || 
											response.code == 204 ||
											response.code == 401) {
										result.setIsSuccess(true);
										progressObject.uploadStep++;
										if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
											progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
											if(callback != null) {
												callback.progress(progressObject.uploadProgress, progressObject);
											}
										}
									}else {
										//create the copy folder, then try again.
										JSONObject folder = new JSONObject();
										// On any other reply the copy folder is created. If that
										// returns 201 or 204 the PUT is tried again. Otherwise the
										// step is still counted so progress moves on, but result
										// stays failed and the outer loop stops.
										xhr.xhrResponse folderResponse = xhr.requestToServer(
												mAqua.getRequestParameter(
														"PUT", 
														copyPathList.getString(i), 
														null, folder, 
														"application/cdmi-container", 
														false));
										if(folderResponse != null) {
											result.setResponse(folderResponse);
											if(folderResponse.code == 201 || folderResponse.code == 204) {
												retry = true;
											}else {
												progressObject.uploadStep++;
												if((progressObject.uploadProgress + 1) < progressObject.uploadStep * 100 / totalStepCount) {
													progressObject.uploadProgress = (int)(progressObject.uploadStep * 100 / totalStepCount);//update progress of mobject to make it running.
													if(callback != null) {
														callback.progress(progressObject.uploadProgress, progressObject);
													}
												}
											}
										}
									}
								}
							}
						}
					}catch(JSONException error) {
						ConfigureLog4J.printStackTrace(error, Log);
					}
				}
			}
			// If no step was counted during this call, a successful result is cleared and given
			// code 401.
			if(progressObject.uploadStep == uploadStepAtStart) {
				if(result.isSuccess()) {
					result.clear();
					result.setCode(401);
				}
			}
			// 100 is reported only when the step count reaches exactly totalStepCount.
			if(result.isSuccess() && progressObject.uploadStep == totalStepCount) {
				if(callback != null) {
					callback.progress(100, progressObject);
				}
			}
			return result;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
