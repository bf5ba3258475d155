/*
 * Lists the courseware file objects under one parent URI through an aqua query. Each result
 * becomes a CourseWareFile that shares the list's token, expiry, URI prefix, file type and movie
 * thumbnail. For file type 4, listProcessing then reshapes the results into numbered page images
 * that carry one document's URL. toJSONObject and setByJSONObject persist these extra attributes
 * so that a list rebuilt from JSON creates the same objects.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareFileList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseWareFileList.class);
	public static String SELF_ATTR_AQUATOKEN = "aquatoken";
	public static String SELF_ATTR_EXPIRES = "expires";
	public static String SELF_ATTR_URIPREFIX = "uriprefix";
	public static String SELF_ATTR_FILETYPE = "fileType";
	public static String SELF_ATTR_MOVIE_THUMBNAIL = "moviethumbnail";
	public static String SELF_ATTR_SORT_BY = "sortBy";
	public static String SELF_ATTR_PARENTURI = "parentURI";
	
	private String aquatoken = null;
	private long expires = 0;
	public String uriprefix = null;
	private int fileType = 1;
	public String moviethumbnail = null;
	public String sortBy = null;
	public String parentURI = null;
	
	public CourseWareFileList(aqua _aqua, String _sortBy, String _parentURI, int _fileType, String _aquatoken, long _expires, String _uriprefix, String _moviethumbnail) {
		super(_aqua);
		setEachNumber(0);
		fileType = _fileType;
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		moviethumbnail = _moviethumbnail;
		sortBy = _sortBy;
		parentURI = _parentURI;
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		// For type 4, a second root condition is added on the thumbnails subfolder, and sorting is
		// forced to "name", overriding _sortBy.
		_query.setRootCondition(0, "parentURI", "==", parentURI);
		if(fileType == 4){
			_query.setRootCondition(1, "parentURI", "==", parentURI + "coursewarethumbnails/");
			sortBy = "name";
		}
		_query.setOrderBy(sortBy);
		_query.setMetadataNeedAllFields(CourseWareFile.needFields);
		setAquaQuery(_query);
	}

	public CourseWareFileList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject(){
		JSONObject ret = super.toJSONObject();
		if(ret != null){
			try {
				if(aquatoken != null) ret.put(SELF_ATTR_AQUATOKEN, aquatoken);
				if(expires > 0) ret.put(SELF_ATTR_EXPIRES, expires);
				if(uriprefix != null) ret.put(SELF_ATTR_URIPREFIX, uriprefix);
				if(moviethumbnail != null) ret.put(SELF_ATTR_MOVIE_THUMBNAIL, moviethumbnail);
				if(sortBy != null) ret.put(SELF_ATTR_SORT_BY, sortBy);
				if(parentURI != null) ret.put(SELF_ATTR_PARENTURI, parentURI);
				// fileType is always written, unlike the other attributes, which are skipped when
				// null or, for expires, when not positive.
				ret.put(SELF_ATTR_FILETYPE, fileType);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);

			}
		}
		return ret;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject obj){
		// Attributes are read whenever obj is non-null, even when the superclass reports failure,
		// but the superclass result is still what gets returned.
		boolean ret = super.setByJSONObject(obj);
		if(obj != null){
			try {
				if(obj.has(SELF_ATTR_AQUATOKEN) && !obj.isNull(SELF_ATTR_AQUATOKEN)){
					aquatoken = obj.getString(SELF_ATTR_AQUATOKEN);
				}
				if(obj.has(SELF_ATTR_EXPIRES) && !obj.isNull(SELF_ATTR_EXPIRES)){
					expires = obj.getLong(SELF_ATTR_EXPIRES);
				}
				if(obj.has(SELF_ATTR_URIPREFIX) && !obj.isNull(SELF_ATTR_URIPREFIX)){
					uriprefix = obj.getString(SELF_ATTR_URIPREFIX);
				}
				if(obj.has(SELF_ATTR_FILETYPE) && !obj.isNull(SELF_ATTR_FILETYPE)){
					fileType = obj.getInt(SELF_ATTR_FILETYPE);
				}
				if(obj.has(SELF_ATTR_MOVIE_THUMBNAIL) && !obj.isNull(SELF_ATTR_MOVIE_THUMBNAIL)){
					moviethumbnail = obj.getString(SELF_ATTR_MOVIE_THUMBNAIL);
				}
				if(obj.has(SELF_ATTR_SORT_BY) && !obj.isNull(SELF_ATTR_SORT_BY)){
					sortBy = obj.getString(SELF_ATTR_SORT_BY);
				}
				if(obj.has(SELF_ATTR_PARENTURI) && !obj.isNull(SELF_ATTR_PARENTURI)){
					parentURI = obj.getString(SELF_ATTR_PARENTURI);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);

			}
		}
		return ret;
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj){
		// Each element receives the list's shared settings, which its own metadata can then
		// override.
		return new CourseWareFile(mAqua, obj, fileType, aquatoken, expires, uriprefix, moviethumbnail);
	}
	
	@Override
	public void listProcessing(){
		super.listProcessing();
		// The first item whose parentURI equals the list's is removed and its URL is kept as the
		// download link. Each remaining item survives only if it has no underscore after its first
		// character and the text before its first dot parses as a non-negative integer. For
		// example, "3.JPEG" is kept and given the link, while "3_1.JPEG" and "cover.JPEG" are
		// dropped.
		if(fileType == 4){
			if(_objectList.size() > 0){
				CourseWareFile file = null;
				int i = 0;
				for (i = 0; i < _objectList.size(); i++) {
					file = (CourseWareFile) _objectList.get(i);
					if(file.parentURI.compareTo(parentURI) == 0){
						_objectList.remove(i);
						break;
					}
				}
				if(file != null){
					String pptDownLoadURL = file.getURL();
					// i advances only when an item is kept, because remove shifts the following
					// items down into the current index.
					for(i = 0; i < _objectList.size();){
						CourseWareFile obj = (CourseWareFile) _objectList.get(i);
						if(obj.objectName.indexOf("_") > 0){
							_objectList.remove(i);
							continue;
						}
						String[] tmp = obj.objectName.split("\\.");
						if(tmp != null && tmp.length > 0){
							int ret = -1;
							try{
								ret = Integer.parseInt(tmp[0]);
							}catch(Exception e){
								
							}
							if(ret >= 0){
								obj.pptDownLoadURL = pptDownLoadURL;
								i++;
							}else{
								_objectList.remove(i);
							}
						}else{
							_objectList.remove(i);
						}
					}
				}
			}
			// listCount is refreshed after the removals, and only type 4 changes it here.
			listCount = _objectList.size();
		}
	}
}
