/*
 * Lists the courseware files under one parent URI using an aquaQuery built in the constructor.
 * Each result is wrapped as a CourseWareFile that carries the list's token, expiry, prefix, file
 * type and movie thumbnail. For file types 4 and 6 the query also covers the parent's thumbnails
 * folder and is sorted by name. listProcessing then removes the object from the parent itself and
 * keeps only page images named by a number. The list settings round-trip through toJSONObject and
 * setByJSONObject.
 */
package com.syterix.mydatatif.aquatif;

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
	/** 视频缩略图 coursewaremovie属性 */
	public static String SELF_ATTR_MOVIE_THUMBNAIL = "moviethumbnail";
	public static String SELF_ATTR_SORT_BY = "sortBy";
	public static String SELF_ATTR_PARENTURI = "parentURI";

	/** 定义一个私有，aquatoken */
	private String aquatoken = null;
	/** 定义一个私有，expires */
	private long expires = 0;
	public String uriprefix = null;
	/** 文件类型，4和6时从缩略图目录中取图片 */
	private int fileType = 1;
	/** 视频缩略图 coursewaremovie属性 */
	public String moviethumbnail = null;
	public String sortBy = null;
	public String parentURI = null;

	public CourseWareFileList(aqua aq, String sortBy, String parentURI,
			final int fileType, String aquatoken, long expires,
			String uriprefix, String moviethumbnail) {
		super(aq);
		setEachNumber(0);
		this.fileType = fileType;
		this.aquatoken = aquatoken;
		this.expires = expires;
		this.uriprefix = uriprefix;
		this.moviethumbnail = moviethumbnail;
		this.sortBy = sortBy;
		this.parentURI = parentURI;
		aquaQuery aq3 = new aquaQuery("application/cdmi-object");
		// Condition 0 matches the parent folder. Types 4 and 6 add condition 1 for its
		// "coursewarethumbnails/" subfolder and force sorting by name, whatever sortBy was passed.
		aq3.setRootCondition(0, "parentURI", "==", this.parentURI);
		if (this.fileType == 4 || this.fileType == 6) {
			aq3.setRootCondition(1, "parentURI", "==", this.parentURI
					+ "coursewarethumbnails/");
			this.sortBy = "name";
		}
		aq3.setOrderBy(this.sortBy);
		aq3.setMetadataNeedAllFields(CourseWareFile.needFields);
		setAquaQuery(aq3);
	}

	public CourseWareFileList(aqua aq, JSONObject jo) {
		super(aq, jo);
		// read again: this class's field initialisers ran after the super constructor had read them
		setByJSONObject(jo);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jo = super.toJSONObject();
		if (jo != null) {
			try {
				if (aquatoken != null) {
					jo.put(SELF_ATTR_AQUATOKEN, aquatoken);
				}
				if (expires > 0) {
					jo.put(SELF_ATTR_EXPIRES, expires);
				}
				if (uriprefix != null) {
					jo.put(SELF_ATTR_URIPREFIX, uriprefix);
				}
				if (moviethumbnail != null) {
					jo.put(SELF_ATTR_MOVIE_THUMBNAIL, moviethumbnail);
				}
				if (sortBy != null) {
					jo.put(SELF_ATTR_SORT_BY, sortBy);
				}
				if (parentURI != null) {
					jo.put(SELF_ATTR_PARENTURI, parentURI);
				}
				// Unlike the other attributes, fileType is always written, even at its default of
				// 1.
				jo.put(SELF_ATTR_FILETYPE, fileType);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jo;
	}

	@Override
	public boolean setByJSONObject(JSONObject jo) {
		boolean isSuccess = super.setByJSONObject(jo);
		if (jo != null) {
			try {
				if (jo.has(SELF_ATTR_AQUATOKEN)
						&& !jo.isNull(SELF_ATTR_AQUATOKEN)) {
					aquatoken = jo.getString(SELF_ATTR_AQUATOKEN);
				}
				if (jo.has(SELF_ATTR_EXPIRES) && !jo.isNull(SELF_ATTR_EXPIRES)) {
					expires = jo.getLong(SELF_ATTR_EXPIRES);
				}
				if (jo.has(SELF_ATTR_URIPREFIX)
						&& !jo.isNull(SELF_ATTR_URIPREFIX)) {
					uriprefix = jo.getString(SELF_ATTR_URIPREFIX);
				}
				if (jo.has(SELF_ATTR_FILETYPE)
						&& !jo.isNull(SELF_ATTR_FILETYPE)) {
					fileType = jo.getInt(SELF_ATTR_FILETYPE);
				}
				if (jo.has(SELF_ATTR_MOVIE_THUMBNAIL)
						&& !jo.isNull(SELF_ATTR_MOVIE_THUMBNAIL)) {
					moviethumbnail = jo.getString(SELF_ATTR_MOVIE_THUMBNAIL);
				}
				if (jo.has(SELF_ATTR_SORT_BY) && !jo.isNull(SELF_ATTR_SORT_BY)) {
					sortBy = jo.getString(SELF_ATTR_SORT_BY);
				}
				if (jo.has(SELF_ATTR_PARENTURI)
						&& !jo.isNull(SELF_ATTR_PARENTURI)) {
					parentURI = jo.getString(SELF_ATTR_PARENTURI);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return isSuccess;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject jo) {
		// Every file receives the list's settings, but its own metadata can still override them,
		// because that constructor applies setByJSONObject after the arguments.
		return new CourseWareFile(mAqua, jo, fileType, aquatoken, expires,
				uriprefix, moviethumbnail);
	}

	@Override
	public void listProcessing() {
		super.listProcessing();
		/** PPT类型：从缩略图格式中获取ppt图片进行显示 */
		if (fileType == 4 || fileType == 6) {
			CourseWareFile ppt_file = null;
			if (_objectList.size() > 0) {
				for (int index = 0; index < _objectList.size(); index++) {
					ppt_file = ((CourseWareFile) _objectList.get(index));
					if (0 == ppt_file.parentURI.compareTo(parentURI)) {
						_objectList.remove(index);
						break;
					}
				}

				if (ppt_file != null) {
					String downloadPPTPath = ppt_file.getURL();
					// index advances only when an entry is kept, because remove shifts the next
					// entry into the same slot. For example, "3.JPEG" is kept. "3_s.JPEG" is
					// dropped by the underscore check. "cover.JPEG" is dropped because parsing
					// fails and sequence stays -1. "_x.JPEG" passes the underscore check, since
					// indexOf returns 0, and is then dropped by the failed parse.
					for (int index = 0; index < _objectList.size();) {
						CourseWareFile temp = (CourseWareFile) _objectList
								.get(index);
						// 图片附属数据，此处不需要。
						if (temp.objectName.indexOf("_") > 0) {
							_objectList.remove(index);
							continue;
						}
						String[] strs = temp.objectName.split("\\.");
						if (strs.length > 0) {
							int sequence = -1;
							try {
								sequence = Integer.parseInt(strs[0]);
							} catch (Exception e) {
							}
							if (sequence < 0) {
								// 不是以序号命名的图片，此处不需要。
								_objectList.remove(index);
								continue;
							}
							if (fileType == 4) {
								temp.pptDownLoadURL = downloadPPTPath;
							}
						} else {
							_objectList.remove(index);
							continue;
						}
						index++;
					}
				}
			}
			listCount = _objectList.size();
		}
	}
}
