/*
 * Represents one object or container on a CDMI-style storage server, holding its attributes,
 * metadata and upload state in public fields. Fetch, create, modify, rename, move and delete each
 * build a request through the shared aqua agent and send it either blocking or through an
 * XHRequest. On success the server's JSON reply, or the submitted update, is copied back into the
 * fields by setByJSONObject. setPathAndName is the common first step: it splits a path into
 * parentURI and objectName, or treats a slash-free string as an objectID, so later calls can pass
 * null and reuse the stored location. The Handler overloads run the blocking variant on aqua's
 * shared thread pool and post the result as a Message.
 */
package com.syterix.aqua.object;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaObject{
	private static Logger Log = Logger.getLogger(aquaObject.class);
	public static final int OPTION_CREATE = 1;
	public static final int OPTION_MODIFY = 2;
	public static final int UPLOAD_STATUS_UPLOADING = 1;
	public static final int UPLOAD_STATUS_COMPLETE = 2;
	public static final int UPLOAD_STATUS_FAILED = 3;
	public static final int UPLOAD_STATUS_PAUSE = 4;
	public final static String ATTR_OBJECT_TYPE = "objectType";
	public final static String ATTR_OBJECT_NAME = "objectName";
	public final static String ATTR_OBJECT_ID = "objectID";
	public final static String ATTR_DOMAIN_URI = "domainURI";
	public final static String ATTR_PARENT_URI = "parentURI";
	public final static String ATTR_VERSION = "version";
	public final static String ATTR_VALUE = "value";
	public final static String ATTR_METADATA = "metadata";
	public final static String META_CDMI_CTIME = "cdmi_ctime";
	public final static String META_CDMI_MTIME = "cdmi_mtime";
	public final static String META_CDMI_SIZE = "cdmi_size";
	public final static String META_CDMI_OWNER = "cdmi_owner";
	
	/**
	 * The SELF_ keys are written by toJSONObject and read back by setByJSONObject to persist local
	 * state. The server does not supply them; SELF_TYPE holds the runtime class name.
	 */
	public final static String SELF_TYPE = "type";		/* 保存时使用的类型 */
	public final static String SELF_ATTR_NEED_METADATAS = "_need_metadatas";		/* 需要获取的metadata */
	public final static String SELF_ATTR_UPDATE_METADATA = "_update_metadata";		/* 更新元数据的缓存 */
	public final static String SELF_ATTR_UPLOAD_PROGRESS = "_upload_progress";		/* 记录上传进度 */
	public final static String SELF_ATTR_UPLOAD_STEP = "_upload_step";		/* 记录上传文件的时候 上传已经到了的文件位置的指针 */
	public final static String SELF_ATTR_UPLOAD_STATUS = "_upload_status";		/* 记录上次上传状态 */
	
	/**
	 * Supplies request parameters and URI formatting for every network call; each constructor sets
	 * it.
	 */
	public final aqua mAqua;
		
	/**
	 * getNeedMetadataString appends these keys to the fields requested by get. The list is final
	 * and never null, so the null checks on it always pass.
	 */
	public final ArrayList<String> needMetadatas = new ArrayList<String>();	/* 保存需要获取metadata的key */
	
	/**
	 * Request body built up by setUpdateMetadata and sent by _upload. It persists between calls,
	 * so keys from an earlier create or modify stay in it unless they are overwritten.
	 */
	public JSONObject updateMetadata = null;

	
	public int uploadProgress = 0;
	public long uploadStep = 0; /* 上传文件的时候 上传已经到了的文件位置的指针 */
	public int uploadStatus = 0;
	
	public String objectType = null;
	public String objectID = null;
	public String objectName = null;
	public String domainURI = null;
	public String parentURI = null;
	public String version = null;
	public String value = null;
	
	/**
	 * When true, get also asks for the value field. modifyCDMIMetadata sets it whenever a value is
	 * passed, and nothing in this class resets it.
	 */
	public boolean needValue = false;
	
	public JSONObject metadata = null;
	public String cdmi_ctime = null;
	/**
	 * ctime and mtime are the numeric forms of cdmi_ctime and cdmi_mtime, converted by
	 * aqua.aquaTimeToLong in setByJSONObject.
	 */
	public long ctime = 0;
	public String cdmi_mtime = null;
	public long mtime = 0;
	public long cdmi_size = 0;
	public String cdmi_owner = null;
	
	public boolean uploadIsPause = false;
	
	public aquaObject(aqua agent){
		mAqua = agent;
	}
	
	public aquaObject(aqua agent, JSONObject json){
		mAqua = agent;
		setByJSONObject(json);
	}
	
	/**
	 * objectType is stored only when both the type and the path are non-empty, and in that case
	 * the object is fetched at once. With an empty path, no request is made and only the metadata
	 * list is set.
	 */
	public aquaObject(aqua agent, String objectType, String objectPath, String[] needMetadatas, boolean isSync){
		mAqua = agent;
		setNeedMetadatas(needMetadatas);
		if(!TextUtils.isEmpty(objectPath) && !TextUtils.isEmpty(objectType)){
			this.objectType = objectType;
			get(objectPath, isSync);			
		}
	}
	
	/**
	 * No type is given here, so setPathAndName infers it from whether the path ends in a slash.
	 */
	public aquaObject(aqua agent, String objectPath, String[] needMetadatas, boolean isSync){
		mAqua = agent;
		setNeedMetadatas(needMetadatas);
		if(!TextUtils.isEmpty(objectPath)){
			get(objectPath, isSync);
		}
	}
	
	/**
	 * A null array leaves the current list untouched; otherwise the list is replaced.
	 */
	public void setNeedMetadatas(String[] needMetadatas){
		if(needMetadatas != null){
			this.needMetadatas.clear();
			Collections.addAll(this.needMetadatas, needMetadatas);
		}
	}
	
	/**
	 * Appends only keys not already present, by exact string match. Because the list grows inside
	 * the loop, a key repeated within addMetadatas is also added only once.
	 */
	public void addNeedMetadatas(String[] addMetadatas){
		if(addMetadatas != null){
			boolean isOld = false;
			for(int i = 0; i < addMetadatas.length; i++){
				isOld = false;
				for(int j = 0; j < needMetadatas.size(); j++){
					if(addMetadatas[i].compareTo(needMetadatas.get(j)) == 0){
						isOld = true;
						break;
					}
				}
				if(!isOld){
					needMetadatas.add(addMetadatas[i]);
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		needMetadatas.clear();
		super.finalize();
	}
	
	/*--------------------------------- 网络通信 -----------------------------------*/
	
	public String getURL(){
		// Returns an empty string unless objectID, objectName and parentURI are all known.
		String rtn = "";
		if(!this.isEmpty() && this.objectName != null && this.parentURI != null){
			rtn = mAqua.formatRequestURI("GET", (this.parentURI + this.objectName));
		}
		Log.info("getURL = " + rtn);
		return rtn;
	}
	
	/* 解析路径或objectID，设置parentURI/objectName或objectID，并返回请求路径 */
	public synchronized String setPathAndName(String pathAndName){
		// A path containing a slash sets parentURI and objectName; a slash-free string is taken as
		// an objectID.
		if(pathAndName != null){
			if(pathAndName.contains("/")){
				// For a container path such as "/a/b/", the trailing slash is dropped, and
				// parentURI is briefly used as a scratch string. The result is objectName "b/" and
				// parentURI "/a/".
				if(pathAndName.endsWith("/")){
					parentURI = pathAndName.substring(0, pathAndName.length() - 1);
					this.objectName = parentURI.substring(parentURI.lastIndexOf("/") + 1);
					this.objectName = this.objectName + "/";
					this.parentURI = this.parentURI.substring(0, this.parentURI.lastIndexOf("/") + 1);
				}else{
					// For "/a/b/c.txt" this yields parentURI "/a/b/" and objectName "c.txt".
					this.parentURI = pathAndName.substring(0, pathAndName.lastIndexOf("/") + 1);
					this.objectName = pathAndName.substring(pathAndName.lastIndexOf("/") + 1);
				}
				// The type is inferred only when none is set yet, so a type from a constructor or
				// an earlier server reply wins.
				if(this.objectType == null){
					if(pathAndName.endsWith("/")){
						this.objectType = "application/cdmi-container";
					}else{
						this.objectType = "application/cdmi-object";
					}
				}
			}else{
				this.objectID = pathAndName;
				// For example, "1234" becomes objectID "1234" and the request path
				// "/cdmi_objectid/1234".
				pathAndName = "/cdmi_objectid/" + this.objectID;
				if(this.objectType == null){
					this.objectType = "application/cdmi-object";
				}
			}
		}
		// A null or empty argument falls back to the stored location, preferring parentURI plus
		// objectName over the objectID. If neither is known, the argument is returned as it came.
		if(TextUtils.isEmpty(pathAndName)){
			if(this.parentURI != null && this.objectName != null){
				pathAndName = this.parentURI + this.objectName;
			}else if(!this.isEmpty()){
				pathAndName = "/cdmi_objectid/" + this.objectID;
			}
		}
		return pathAndName;
	}
	
	/**
	 * <p>方法描述：根据名字获取一个对象</p>
	 * <p>参数说明：</p>
	 * @param pathAndName
	 * @param isSync
	 * @return XHResult
	 */
	public XHResult get(String pathAndName, boolean isSync){
		// The path is resolved first so that objectType is inferred before the request parameters
		// are built.
		pathAndName = setPathAndName(pathAndName);
		XHResult rtn = new XHResult(false);
		xhr.xhrParameter param = mAqua.getRequestParameter("GET", pathAndName, this.getNeedMetadataString(), null, this.objectType, false);
		xhr.xhrResponse result = null;
		if(mAqua != null){
			if(isSync){
				result = xhr.requestToServer(param);
			}else{
				XHRequest request = new XHRequest(param);
				request.start();
				result = request.response;
			}
		}
		rtn.setResponse(result);
		// The result counts as a success only when the response succeeded, the body parses, and
		// setByJSONObject leaves objectType set.
		if(rtn.isResponseSuccess()){
			if(!TextUtils.isEmpty(result.result)){
				try {
					rtn.setIsSuccess(setByJSONObject(new JSONObject(result.result)));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return rtn;
	}
	
	
	/**
	 * Serialises identity, upload state and metadata for saving; setByJSONObject reads the same
	 * keys back.
	 */
	public JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try {
			json.put(SELF_TYPE, this.getClass().getName());
			json.put(SELF_ATTR_UPLOAD_PROGRESS, this.uploadProgress);
			json.put(SELF_ATTR_UPLOAD_STEP, this.uploadStep);
			json.put(SELF_ATTR_UPLOAD_STATUS, this.uploadStatus);
			if(this.objectType != null){
				json.put(ATTR_OBJECT_TYPE, this.objectType);
			}
			if(this.objectID != null){
				json.put(ATTR_OBJECT_ID, this.objectID);
			}
			if(this.objectName != null){
				json.put(ATTR_OBJECT_NAME, this.objectName);
			}
			if(this.parentURI != null){
				json.put(ATTR_PARENT_URI, this.parentURI);
			}
			if(this.domainURI != null){
				json.put(ATTR_DOMAIN_URI, this.domainURI);
			}
			if(this.version != null){
				json.put(ATTR_VERSION, this.version);
			}
			// needMetadatas is never null, so this array is always written, possibly empty.
			if(this.needMetadatas != null){
				JSONArray needMetadatas = new JSONArray();
				for(int i = 0; i < this.needMetadatas.size(); i++){
					needMetadatas.put(this.needMetadatas.get(i));
				}
				json.put(SELF_ATTR_NEED_METADATAS, needMetadatas);
			}
			if(this.updateMetadata != null){
				json.put(SELF_ATTR_UPDATE_METADATA, this.updateMetadata);
			}
			// This creates this.metadata if it is missing, and writes the cdmi_ fields into the
			// object itself. Those writes still appear in the output after the put, because json
			// holds the same object.
			if(this.metadata == null){
				this.metadata = new JSONObject();
			}
			json.put(ATTR_METADATA, this.metadata);
			if(this.cdmi_ctime != null){
				this.metadata.put(META_CDMI_CTIME, cdmi_ctime);
			}
			if(this.cdmi_owner != null){
				this.metadata.put(META_CDMI_OWNER, cdmi_owner);
			}
			if(this.cdmi_mtime != null){
				this.metadata.put(META_CDMI_MTIME, cdmi_mtime);
			}
			// The size is always written, as 0 when unknown.
			this.metadata.put(META_CDMI_SIZE, cdmi_size);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}
	/**
	 * Each key is applied only when it is present and not null, so absent keys keep their previous
	 * values. If a type error throws part-way through, the fields set before it stay changed and
	 * the method returns false.
	 */
	public boolean setByJSONObject(JSONObject json){
		boolean rtn = false;
		JSONArray temp = null;
		if(json != null){
			try {
				if(json.has(SELF_ATTR_NEED_METADATAS)){
					if(!json.isNull(SELF_ATTR_NEED_METADATAS)){
						temp = json.getJSONArray(SELF_ATTR_NEED_METADATAS);
						// The list is cleared only when the key is present and not null; otherwise
						// the current list is kept.
						this.needMetadatas.clear();
						for(int i = 0; i < temp.length(); i++){
							this.needMetadatas.add(temp.getString(i));
						}
					}
				}
				if(json.has(SELF_ATTR_UPLOAD_PROGRESS) && !json.isNull(SELF_ATTR_UPLOAD_PROGRESS)){
					this.uploadProgress = json.getInt(SELF_ATTR_UPLOAD_PROGRESS);
				}
				if(json.has(SELF_ATTR_UPLOAD_STEP) && !json.isNull(SELF_ATTR_UPLOAD_STEP)){
					this.uploadStep = json.getLong(SELF_ATTR_UPLOAD_STEP);
				}
				if(json.has(SELF_ATTR_UPLOAD_STATUS) && !json.isNull(SELF_ATTR_UPLOAD_STATUS)){
					this.uploadStatus = json.getInt(SELF_ATTR_UPLOAD_STATUS);
				}
				if(json.has(SELF_ATTR_UPDATE_METADATA) && !json.isNull(SELF_ATTR_UPDATE_METADATA)){
					this.updateMetadata = json.getJSONObject(SELF_ATTR_UPDATE_METADATA);
				}
				if(json.has(ATTR_OBJECT_TYPE) && !json.isNull(ATTR_OBJECT_TYPE)){
					this.objectType = json.getString(ATTR_OBJECT_TYPE);
				}
				if(json.has(ATTR_OBJECT_ID) && !json.isNull(ATTR_OBJECT_ID)){
					this.objectID = json.getString(ATTR_OBJECT_ID);
				}
				if(json.has(ATTR_OBJECT_NAME) && !json.isNull(ATTR_OBJECT_NAME)){
					this.objectName = json.getString(ATTR_OBJECT_NAME);
					// objectType is read before the name, so a type in the same JSON takes effect
					// here. A container name such as "docs" becomes "docs/", matching the form
					// setPathAndName produces.
					if(this.objectType != null){
						if(this.objectType.compareTo("application/cdmi-container") == 0 && this.objectName.lastIndexOf("/") != (this.objectName.length() - 1)){
							this.objectName = this.objectName + "/";
						}
					}
				}
				if(json.has(ATTR_DOMAIN_URI) && !json.isNull(ATTR_DOMAIN_URI)){
					this.domainURI = json.getString(ATTR_DOMAIN_URI);
				}
				if(json.has(ATTR_PARENT_URI) && !json.isNull(ATTR_PARENT_URI)){
					this.parentURI = json.getString(ATTR_PARENT_URI);
				}
				if(json.has(ATTR_VERSION) && !json.isNull(ATTR_VERSION)){
					this.version = json.getString(ATTR_VERSION);
				}
				if(json.has(ATTR_VALUE) && !json.isNull(ATTR_VALUE)){
					this.value = json.getString(ATTR_VALUE);
				}
				if(json.has(ATTR_METADATA) && !json.isNull(ATTR_METADATA)){
					this.metadata = json.getJSONObject(ATTR_METADATA);
				}
				// If the JSON had no metadata, the previously held metadata object is read again
				// here.
				if(this.metadata != null){
					if(this.metadata.has(META_CDMI_CTIME) && !this.metadata.isNull(META_CDMI_CTIME)){
						this.cdmi_ctime = this.metadata.getString(META_CDMI_CTIME);
						this.ctime = aqua.aquaTimeToLong(this.cdmi_ctime);
					}
					if(this.metadata.has(META_CDMI_MTIME) && !this.metadata.isNull(META_CDMI_MTIME)){
						this.cdmi_mtime = this.metadata.getString(META_CDMI_MTIME);
						this.mtime = aqua.aquaTimeToLong(this.cdmi_mtime);
					}
					if(this.metadata.has(META_CDMI_SIZE) && !this.metadata.isNull(META_CDMI_SIZE)){
						this.cdmi_size = this.metadata.getLong(META_CDMI_SIZE);
					}
					if(this.metadata.has(META_CDMI_OWNER) && !this.metadata.isNull(META_CDMI_OWNER)){
						this.cdmi_owner = this.metadata.getString(META_CDMI_OWNER);
					}
				}
				// The return value depends only on objectType being set, which may come from
				// earlier state rather than from this JSON.
				if(this.objectType != null){
					rtn = true;
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return rtn;
	}
	
	/**
	 * Builds the semicolon-separated field list for a GET. With needValue false and needMetadatas
	 * holding "color", the result is the five base attributes followed by metadata:cdmi_ctime,
	 * metadata:cdmi_mtime, metadata:cdmi_owner, metadata:cdmi_size and metadata:color.
	 */
	public String getNeedMetadataString(){
		String rtn = null;
		if(this.needMetadatas != null){
			rtn = ((needValue) ? ("objectType;objectID;parentURI;domainURI;objectName;" + "value;") : ("objectType;objectID;parentURI;domainURI;objectName;")) + ATTR_METADATA + ":" + META_CDMI_CTIME + ";" + ATTR_METADATA + ":" + META_CDMI_MTIME + ";" + ATTR_METADATA + ":" + META_CDMI_OWNER + ";" + ATTR_METADATA + ":" + META_CDMI_SIZE;
			for(int i = 0; i < this.needMetadatas.size(); i++){
				rtn += (";" + ATTR_METADATA + ":" + this.needMetadatas.get(i));
			}
		}
		return rtn;
	}
	
	
	/**
	 * An object counts as empty without an objectID, even if its path is known; a successful
	 * delete clears the objectID.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(this.objectID);
	}
	
	public XHResult rename(String name, boolean isSync){
		XHResult rtn = new XHResult(false);
		// Renaming is attempted only for a known object whose new name matches its type:
		// containers must end in a slash and plain objects must not. Otherwise a failed result is
		// returned with no request.
		if((objectID != null && 
			parentURI != null && 
			objectName != null &&
			!TextUtils.isEmpty(name)) &&
			((objectType.compareTo("application/cdmi-container") == 0 && name.endsWith("/")) ||
				(objectType.compareTo("application/cdmi-object") == 0 && !name.endsWith("/")))){
			JSONObject data = new JSONObject();
			try {
				// The move source is the current path without the first character of parentURI.
				// For example, "/a/" plus "x" gives "a/x". The target is parentURI plus the new
				// name, so the object stays in the same container.
				data.put("move", (parentURI.substring(1) + objectName));
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrParameter param = mAqua.getRequestParameter("PUT", parentURI + name, null, data, objectType, false);
			xhr.xhrResponse result = null;
			if(isSync){
				result = xhr.requestToServer(param);
			}else{
				XHRequest request = new XHRequest(param);
				request.start();
				result = request.response;
			}
			rtn.setResponse(result);
			// Only 201 counts as success, and only objectName is updated locally.
			if(result != null && result.code == 201){
				objectName = name;
				rtn.setIsSuccess(true);
			}
		}
		return rtn;
	}
	
	public void rename(final String name, Handler wHandler){
		// The same checks as the blocking rename are made here. When they fail, nothing is queued
		// and no message is ever sent to the handler.
		if((objectID != null && 
				parentURI != null && 
				objectName != null &&
				!TextUtils.isEmpty(name)) &&
				((objectType.compareTo("application/cdmi-container") == 0 && name.endsWith("/")) ||
					(objectType.compareTo("application/cdmi-object") == 0 && !name.endsWith("/")))){
			aqua.fixedThreadPool.execute(new MyRunnable(name, wHandler) {
				@Override
				public void run() {
					// Reads back the name handed to MyRunnable and runs the blocking rename on the
					// pool thread.
					String name = (String)obj;
					wHandler.sendMessage(aquaObject.this.rename(name, true).toMessage());
				}
			});
		}
	}
	
	/**
	 * The target is destination plus the current objectName, so destination should end in a slash,
	 * as in "/b/" giving "/b/x". The local parentURI is not updated on success.
	 */
	public XHResult moveTo(String destination, boolean isSync){
		XHResult rtn = new XHResult(false);
		if(!TextUtils.isEmpty(destination)){
			JSONObject data = new JSONObject();
			try {
				data.put("move", (parentURI + objectName));
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Unlike rename, the move source here keeps the leading character of parentURI.
			xhr.xhrParameter param = mAqua.getRequestParameter("PUT", destination + objectName, null, data, objectType, false);
			xhr.xhrResponse result = null;
			if(isSync){
				result = xhr.requestToServer(param);
			}else{
				XHRequest request = new XHRequest(param);
				request.start();
				result = request.response;
			}
			rtn.setResponse(result);
			if(result != null && result.code == 201){
				rtn.setIsSuccess(true);
			}
		}
		return rtn;
	}
	
	public synchronized XHResult createCDMIObject(String pathAndName,
			JSONObject metadata, boolean isSync){
		return createCDMIObject(pathAndName, null, metadata, isSync);
	}
	
	/* 上传失败时先创建父容器，再重试一次 */
	public synchronized XHResult createCDMIObject(String pathAndName, String mimetype, 
			JSONObject m, boolean isSync){
		pathAndName = setPathAndName(pathAndName);
		// The version argument is null here, so any version left in updateMetadata from an earlier
		// call is still sent.
		setUpdateMetadata(null, mimetype, m);
		boolean again = true;
		int i = 0;
		XHResult result = new XHResult();
		while(again && i < 2){
			i++;
			result = _upload(aquaObject.OPTION_CREATE, isSync);
			if(result.getCode() == 201 || result.getCode() == 204){
				again = false;
			}else{
				JSONObject data = new JSONObject();
				xhr.xhrParameter param = mAqua.getRequestParameter("PUT", parentURI, null, data, "application/cdmi-container", false);
				xhr.xhrResponse folderResponse = xhr.requestToServer(param);
				if(folderResponse == null || (folderResponse.code != 201 && folderResponse.code != 204)){
					again = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * The arguments travel to the pool thread inside one JSONObject. A null metadata or mimetype
	 * is not stored by put, so has() is false on read-back and the local stays null.
	 */
	public synchronized void createCDMIObject(String pathAndName, JSONObject m, String mimetype, Handler h){
		JSONObject data = new JSONObject();
		try {
			data.put("pathAndName", pathAndName);
			data.put("metadata", m);
			data.put("_mimetype", mimetype);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		aqua.fixedThreadPool.execute(new MyRunnable(data, h) {
			@Override
			public void run() {
				String pathAndName = null;
				JSONObject m = null;
				String mimetype = null;
				try {
					JSONObject data = (JSONObject)obj;
					if(data.has("pathAndName")){
						pathAndName = data.getString("pathAndName");
					}
					if(data.has("metadata")){
						m = data.getJSONObject("metadata");
					}
					if(data.has("_mimetype")){
						mimetype = data.getString("_mimetype");
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				// The pool thread calls the blocking overload, which is synchronized on this
				// object like the other mutators.
				XHResult result = createCDMIObject(pathAndName, mimetype, m, true);
				wHandler.sendMessage(result.toMessage());
			}
		});
	}
	
	public synchronized XHResult modifyCDMIMetadata(JSONObject m, boolean isSync){
		return modifyCDMIMetadata(null, m, null, null, null, isSync);
	}
	
	public synchronized XHResult modifyCDMIMetadata(JSONObject m, String value, boolean isSync){
		return modifyCDMIMetadata(null, m, null, null, value, isSync);
	}
	
	public synchronized XHResult modifyCDMIMetadata(String pathAndName, JSONObject m, String updateVersion, boolean isSync){
		return modifyCDMIMetadata(pathAndName, m, updateVersion, null, null, isSync);
	}

	/**
	 * Resolves the path, merges the update into updateMetadata, and sends it as a modify.
	 */
	public synchronized XHResult modifyCDMIMetadata(String pathAndName, JSONObject m, 
			String updateVersion, String mimetype, String value, boolean isSync){
		pathAndName = setPathAndName(pathAndName);
		setUpdateMetadata(updateVersion, mimetype, m);
		// A non-empty value is added to the update body and turns on needValue, so "value" also
		// becomes one of the fields listed by _upload.
		if(!TextUtils.isEmpty(value)){
			needValue = true;
			try {
				updateMetadata.put("value", value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _upload(aquaObject.OPTION_MODIFY, isSync);
	}
	
	public synchronized void modifyCDMIMetadata(String pathAndName, JSONObject m, String updateVersion, Handler h){
		modifyCDMIMetadata(pathAndName, m, updateVersion, null, h);
	}
	
	/**
	 * This path passes no value, so only metadata, version and mimetype can be changed through a
	 * handler.
	 */
	public synchronized void modifyCDMIMetadata(String pathAndName, JSONObject m, String updateVersion, String mimetype, Handler h){
		JSONObject data = new JSONObject();
		try {
			data.put("pathAndName", pathAndName);
			data.put("metadata", m);
			data.put("_version", updateVersion);
			data.put("_mimetype", mimetype);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		aqua.fixedThreadPool.execute(new MyRunnable(data, h) {
			@Override
			public void run() {
				String pathAndName = null;
				JSONObject metadata = null;
				String updateVersion = null;
				String mimetype = null;
				try {
					JSONObject data = (JSONObject)obj;
					if(data.has("pathAndName")){
						pathAndName = data.getString("pathAndName");
					}
					if(data.has("metadata")){
						metadata = data.getJSONObject("metadata");
					}
					if(data.has("_version")){
						updateVersion = data.getString("_version");
					}
					if(data.has("_mimetype")){
						mimetype = data.getString("_mimetype");
					}
					
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				XHResult result = modifyCDMIMetadata(pathAndName, metadata, updateVersion, mimetype, null, true);
				wHandler.sendMessage(result.toMessage());
			}
		});
	}
	
	public synchronized XHResult deleteCDMIObject(boolean isSync){
		return deleteCDMIObject(null, isSync);
	}
	
	public synchronized void deleteCDMIObject(String pathAndName, Handler h){
		aqua.fixedThreadPool.execute(new MyRunnable(pathAndName, h) {
			@Override
			public void run() {
				String pathAndName = (String)obj;
				XHResult result = deleteCDMIObject(pathAndName, true);
				wHandler.sendMessage(result.toMessage());
			}
		});
	}
	
	public synchronized XHResult deleteCDMIObject(String pathAndName, boolean isSync){
		XHResult rtn = new XHResult(false);
		pathAndName = setPathAndName(pathAndName);
		// An empty path, such as on an object with no stored location, returns a failed result
		// without sending a request.
		if(!TextUtils.isEmpty(pathAndName)){
			xhr.xhrParameter param = mAqua.getRequestParameter("DELETE", pathAndName, null, null, objectType, false);
			xhr.xhrResponse result = null;
			if(isSync){
				result = xhr.requestToServer(param);
			}else{
				XHRequest request = new XHRequest(param);
				request.start();
				result = request.response;
			}
			rtn.setResponse(result);
			// Only 204 counts as success. It clears objectID so isEmpty becomes true, while the
			// name, parent and metadata fields are kept.
			if(result != null && result.code == 204){
				objectID = null;
				rtn.setIsSuccess(true);
			}
		}
		return rtn;
	}
	
	/**
	 * Merges into the existing body rather than replacing it. Null arguments leave earlier keys in
	 * place, and the same instance is returned.
	 */
	public synchronized JSONObject setUpdateMetadata(String updateVersion, String mimetype, JSONObject m){
		try {
			if(updateMetadata == null){
				updateMetadata = new JSONObject();
			}
			if(mimetype != null){
				updateMetadata.put("mimetype", mimetype);
			}
			if(updateVersion != null){
				updateMetadata.put("version", updateVersion);
			}
			if(m != null){
				updateMetadata.put("metadata", m);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return updateMetadata;
	}
	
	/**
	 * The location comes only from the stored fields, so setPathAndName must have run first.
	 */
	private synchronized XHResult _upload(int option, boolean isSync){
		XHResult rtn = new XHResult(false);
		String pathAndName = setPathAndName(null);
		if(!TextUtils.isEmpty(pathAndName)){
			String metadata = null;
			try {
				// For a modify, the field list names every top-level key except metadata, plus one
				// metadata:key entry per metadata entry. For example, a version and metadata
				// holding color and tag give ";version;metadata:color;metadata:tag", and the
				// leading semicolon is then cut. A create sends no field list.
				if(option == OPTION_MODIFY && updateMetadata != null){
					metadata = "";
					JSONArray metadataKeys = null;
					JSONArray updateKeys = updateMetadata.names();
					if(updateKeys != null){
						for(int i = 0; i < updateKeys.length(); i++){
							if(updateKeys.getString(i).compareTo(ATTR_METADATA) != 0){
								metadata += (";" + updateKeys.getString(i)); 
							}else{
								metadataKeys = updateMetadata.getJSONObject(ATTR_METADATA).names();
								if(metadataKeys != null){
									for(int j = 0; j < metadataKeys.length(); j++){
										metadata += (";" + ATTR_METADATA + ":" + metadataKeys.getString(j));
									}
								}
							}
						}
					}
					if(!TextUtils.isEmpty(metadata)){
						metadata = metadata.substring(1);
					}
				}
			} catch (JSONException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
			xhr.xhrParameter param = mAqua.getRequestParameter("PUT", pathAndName, metadata, updateMetadata, objectType, false);
			xhr.xhrResponse result = null;
			if(isSync){
				result = xhr.requestToServer(param);
			}else{
				XHRequest request = new XHRequest(param);
				request.start();
				result = request.response;
			}
			rtn.setResponse(result);
			if(rtn.isResponseSuccess()){
				// A 201 reply carries the new object, which is parsed into the fields.
				if(rtn.getCode() == 201){
					if(!TextUtils.isEmpty(result.result)){
						try {
							rtn.setIsSuccess(setByJSONObject(new JSONObject(result.result)));
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}else if(rtn.getCode() == 204){
					rtn.setIsSuccess(setByJSONObject(updateMetadata));
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Always uploads blocking on the caller's thread. The callback gets 0 before the upload and
	 * 100 only on success, so a failure leaves it at 0.
	 */
	public synchronized XHResult uploadInThread(int option, final ProgressCallBack<aquaObject> c){
		if(c != null){
			c.progress(0, this);
		}
		XHResult rtn = _upload(option, true);
		if(rtn.isSuccess() && c != null){
			c.progress(100, this);
		}
		return rtn;
	}
}
