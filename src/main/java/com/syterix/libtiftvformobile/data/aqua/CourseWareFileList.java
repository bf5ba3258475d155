/*
 * Lists the CourseWareFile objects directly under one parentURI through an aqua query built in the
 * constructor. The query filters on parentURI, orders by sortBy and requests
 * CourseWareFile.needFields. getObjectByJSONObject hands the list's file type and token settings
 * to every element it creates. toJSONObject and setByJSONObject persist those settings alongside
 * the superclass state. For file type 4, the query also covers the thumbnail folder, and
 * listProcessing reduces the results to numbered page images.
 */
package com.syterix.libtiftvformobile.data.aqua;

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
	/**
	 * Decides both the query shape in the constructor and whether listProcessing filters results.
	 */
	private int fileType = 1;
	public String moviethumbnail = null;
	public String sortBy = null;
	public String parentURI = null;

	public CourseWareFileList(aqua _aqua, String _sortBy, String _parentURI,
			int _fileType, String _aquatoken, long _expires, String _uriprefix,
			String _moviethumbnail) {
		super(_aqua);
		setEachNumber(0);
		fileType = _fileType;
		this.aquatoken = _aquatoken;
		this.expires = _expires;
		this.uriprefix = _uriprefix;
		this.moviethumbnail = _moviethumbnail;
		this.sortBy = _sortBy;
		this.parentURI = _parentURI;
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		// The first root condition uses index 0; type 4 adds a second at index 1.
		_query.setRootCondition(0, "parentURI", "==",
				this.parentURI);
		if (fileType == 4) {
			// also query the thumbnail folder and sort by name
			_query.setRootCondition(1, "parentURI", "==",
					this.parentURI + "coursewarethumbnails/");
			// This override comes before setOrderBy, so for type 4 a caller's sortBy is discarded
			// and "name" is also what toJSONObject persists.
			sortBy = "name";
		}
		_query.setOrderBy(this.sortBy);
		_query.setMetadataNeedAllFields(CourseWareFile.needFields);
		this.setAquaQuery(_query);
	}

	public CourseWareFileList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (this.aquatoken != null)
					ret.put(SELF_ATTR_AQUATOKEN, this.aquatoken);
				if (this.expires > 0)
					ret.put(SELF_ATTR_EXPIRES, this.expires);
				if (this.uriprefix != null)
					ret.put(SELF_ATTR_URIPREFIX, this.uriprefix);
				if (this.moviethumbnail != null)
					ret.put(SELF_ATTR_MOVIE_THUMBNAIL, this.moviethumbnail);
				if (this.sortBy != null)
					ret.put(SELF_ATTR_SORT_BY, this.sortBy);
				if (this.parentURI != null)
					ret.put(SELF_ATTR_PARENTURI, this.parentURI);

				// Unlike the other attributes, fileType is written even at its default value.
				ret.put(SELF_ATTR_FILETYPE, this.fileType);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		// Runs whenever obj is non-null, regardless of the superclass result. A missing key leaves
		// the current value in place.
		if (obj != null) {
			try {
				if (obj.has(SELF_ATTR_AQUATOKEN)
						&& !obj.isNull(SELF_ATTR_AQUATOKEN))
					this.aquatoken = obj.getString(SELF_ATTR_AQUATOKEN);
				if (obj.has(SELF_ATTR_EXPIRES)
						&& !obj.isNull(SELF_ATTR_EXPIRES))
					this.expires = obj.getLong(SELF_ATTR_EXPIRES);
				if (obj.has(SELF_ATTR_URIPREFIX)
						&& !obj.isNull(SELF_ATTR_URIPREFIX))
					this.uriprefix = obj.getString(SELF_ATTR_URIPREFIX);
				if (obj.has(SELF_ATTR_FILETYPE)
						&& !obj.isNull(SELF_ATTR_FILETYPE))
					this.fileType = obj.getInt(SELF_ATTR_FILETYPE);
				if (obj.has(SELF_ATTR_MOVIE_THUMBNAIL)
						&& !obj.isNull(SELF_ATTR_MOVIE_THUMBNAIL))
					this.moviethumbnail = obj
							.getString(SELF_ATTR_MOVIE_THUMBNAIL);
				if (obj.has(SELF_ATTR_SORT_BY)
						&& !obj.isNull(SELF_ATTR_SORT_BY))
					this.sortBy = obj.getString(SELF_ATTR_SORT_BY);
				if (obj.has(SELF_ATTR_PARENTURI)
						&& !obj.isNull(SELF_ATTR_PARENTURI))
					this.parentURI = obj.getString(SELF_ATTR_PARENTURI);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		// The element's own metadata values replace these arguments, because CourseWareFile parses
		// its JSON after assigning them.
		return new CourseWareFile(mAqua, obj, this.fileType, this.aquatoken,
				this.expires, this.uriprefix, this.moviethumbnail);
	}

	@Override
	public void listProcessing() {
		super.listProcessing();
		if (fileType == 4) {
			if (_objectList.size() > 0) {
				CourseWareFile file = null;
				int i;
				// take the source file (the one directly under parentURI) out of the list
				for (i = 0; i < _objectList.size(); i++) {
					file = (CourseWareFile) _objectList.get(i);
					if (file.parentURI.compareTo(parentURI) == 0) {
						_objectList.remove(i);
						break;
					}
				}
				if (file != null) {
					// The source file's URL becomes pptDownLoadURL for every page image kept
					// below.
					String pptDownLoadURL = file.getURL();
					i = 0;
					CourseWareFile obj = null;
					// keep only pages named with a plain number
					while (i < _objectList.size()) {
						obj = (CourseWareFile) _objectList.get(i);
						// For example, "deck_1.JPEG" is dropped here, "3.JPEG" is kept because it
						// parses to 3, and "cover.JPEG" is dropped because parsing fails and
						// leaves -1. i advances only when an element is kept, because a removal
						// shifts the next element into slot i.
						if (obj.objectName.indexOf("_") > 0) {
							_objectList.remove(i);
							continue;
						}
						String[] tmp = obj.objectName.split("\\.");
						if (tmp != null && tmp.length > 0) {
							int ret = -1;
							try {
								ret = Integer.parseInt(tmp[0]);
							} catch (Exception e) {
							}
							if (ret >= 0) {
								obj.pptDownLoadURL = pptDownLoadURL;
								i++;
							} else {
								_objectList.remove(i);
							}
						} else {
							_objectList.remove(i);
						}
					}
				}
			}
			// listCount is reset to the filtered size only for type 4.
			this.listCount = _objectList.size();
		}
	}
}
