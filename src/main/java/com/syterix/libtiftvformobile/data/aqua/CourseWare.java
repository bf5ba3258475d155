/*
 * Represents a courseware container with its descriptive metadata, optional share access values
 * (token, expiry, URI prefix, share type) and a file list. Constructors either only set the
 * container type and metadata keys, fetch the container by path through get, or fill it from JSON
 * via setByJSONObject. setByJSONObject reads the metadata and then either rebuilds the file list
 * from embedded JSON or creates one for the container's own path, using the share values parsed
 * just before. toJSONObject writes everything back into the metadata, and getCoverThumbnailURL
 * turns the cover ID and share values into a request URL chosen by coursewareType.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWare
		extends aquaObject {
	private static Logger Log = Logger.getLogger(CourseWare.class);
	
	/**
	 * Containers named exactly one of these plus a trailing slash, or UserLoginLogout.userId plus
	 * a slash, have their file list sorted by creation time instead of sequence in
	 * setByJSONObject.
	 */
	public static final String STUDENT_NOTES = "studentnotes";
	public static final String TEACHER_NOTES = "teachernotes";
	
	public static String META_COURSE_WARE_NAME = "courseware_name";
	public static String META_COURSE_WARE_COVERS_FILE_OBJECTID = "courseware_covers_file_objectID";
	public static String META_COURSE_WARE_USERID = "user_id";
	public static String META_COURSE_WARE_TYPE = "courseware_type";
	public static String META_COURSE_WARE_FILE_COUNT = "file_count";
	public static String META_COURSE_WARE_TAGS = "tags";
	public static String META_COURSE_WARE_COURSEHOURIDS = "coursehour_IDs";

	/**
	 * Keys for the share access values and the embedded file list; they are written to and read
	 * from metadata like the others but are not part of needFields.
	 */
	public static String SELF_META_AQUATOKEN = "aquatoken",
			SELF_META_EXPIRES = "expires",
			SELF_META_URIPREFIX = "uriprefix",
			SELF_META_SHARETYPE = "share_type",
			SELF_META_LIST = "coursewarefilelist";

	public final static String[] needFields = { META_COURSE_WARE_NAME,
			META_COURSE_WARE_COVERS_FILE_OBJECTID, META_COURSE_WARE_USERID,
			META_COURSE_WARE_TYPE, META_COURSE_WARE_FILE_COUNT, META_COURSE_WARE_TAGS,
			META_COURSE_WARE_COURSEHOURIDS };

	public String coursewareName = null;
	public String coursewareCoversFileObjectID = null;
	public String userID = null;
	/**
	 * Defaults to 1, which getCoverThumbnailURL handles together with 4; type 2 takes the cover ID
	 * as a full path, and other types give no thumbnail URL.
	 */
	public int coursewareType = 1;
	public int fileCount = 0;
	public String tags = null;
	public String coursehourIDs = null;

	public String aquatoken = null;
	/**
	 * Zero means no expiry was given; toJSONObject writes it only when above zero, while
	 * getCoverThumbnailURL puts it into the query whenever a token is set.
	 */
	public long expires = 0;
	public String uriprefix = null;
	public String share_type = null;

	public CourseWareFileList list = null;

	public CourseWare(aqua _aqua) {
		super(_aqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
	}
	
	public CourseWare(aqua _aqua, String paramString, boolean isInUserThread) {
		super(_aqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		get(paramString, isInUserThread);
	}

	public CourseWare(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		setByJSONObject(obj);
	}

	/**
	 * The share values are stored before setByJSONObject so the file list it creates receives
	 * them; values present in the JSON metadata overwrite them.
	 */
	public CourseWare(aqua _aqua, JSONObject obj, String _aquatoken,
			long _expires, String _uriprefix, String _share_type) {
		super(_aqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		share_type = _share_type;
		setByJSONObject(obj);
	}

	public String getCoverThumbnailURL() {
		String ret = "";
		// A token of exactly two colon-separated parts has each part URL-encoded while the colon
		// stays literal, for example "u 1:k" becomes "u+1:k"; any other shape is used unchanged,
		// and a null token leaves out the whole query string.
		String tokenStr = aquatoken;
		if (aquatoken != null) {
			String[] token = aquatoken.split(":");
			if (token.length == 2) {
				try {
					tokenStr = URLEncoder.encode(token[0], "UTF-8") + ":"
							+ URLEncoder.encode(token[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// For types 1 and 4 the URL is the container path plus coursewarethumbnails/ and the cover
		// ID; for type 2 the cover ID itself is the path, and any other type or a missing cover ID
		// returns an empty string.
		if (!isEmpty() && coursewareCoversFileObjectID != null) {
			if(coursewareType == 1 || coursewareType == 4){
				ret = mAqua.formatRequestURI(
						"GET",
						parentURI
								+ objectName
								+ "coursewarethumbnails/"
								+ coursewareCoversFileObjectID
								+ (tokenStr != null ? "?aquatoken=" + tokenStr
										+ "&expires=" + expires + "&uriprefix="
										+ uriprefix : ""));
			} else if (coursewareType == 2) {
				ret = mAqua.formatRequestURI(
						"GET",
						coursewareCoversFileObjectID
								+ (tokenStr != null ? "?aquatoken=" + tokenStr
										+ "&expires=" + expires + "&uriprefix="
										+ uriprefix : ""));
			}
		}
		// the query string carries the access token, so it is left out of the log
		int queryStart = ret != null ? ret.indexOf('?') : -1;
		Log.info("getCoverThumbnailURL = "
				+ (queryStart >= 0 ? ret.substring(0, queryStart) : ret));
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if(coursewareName != null){
						meta.put(META_COURSE_WARE_NAME, coursewareName);
					}
					if(coursewareCoversFileObjectID != null){
						meta.put(META_COURSE_WARE_COVERS_FILE_OBJECTID, coursewareCoversFileObjectID);
					}
					if(userID != null){
						meta.put(META_COURSE_WARE_USERID, userID);
					}
					// Type and file count are always written, even at their defaults of 1 and 0,
					// unlike the nullable fields.
					meta.put(META_COURSE_WARE_TYPE, coursewareType);
					meta.put(META_COURSE_WARE_FILE_COUNT, fileCount);
					if(tags != null){
						meta.put(META_COURSE_WARE_TAGS, tags);
					}
					if(coursehourIDs != null){
						meta.put(META_COURSE_WARE_COURSEHOURIDS, coursehourIDs);
					}
					if (aquatoken != null) {
						meta.put(SELF_META_AQUATOKEN, aquatoken);
					}
					if (expires > 0) {
						meta.put(SELF_META_EXPIRES, expires);
					}
					if (uriprefix != null) {
						meta.put(SELF_META_URIPREFIX, uriprefix);
					}
					if (share_type != null) {
						meta.put(SELF_META_SHARETYPE, share_type);
					}
					if (list != null) {
						meta.put(SELF_META_LIST, list.toJSONObject());
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COURSE_WARE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_NAME)) {
						coursewareName = metadata.getString(META_COURSE_WARE_NAME);
					}
					if (metadata.has(META_COURSE_WARE_COVERS_FILE_OBJECTID)
							&& !metadata.isNull(META_COURSE_WARE_COVERS_FILE_OBJECTID)) {
						coursewareCoversFileObjectID = metadata.getString(META_COURSE_WARE_COVERS_FILE_OBJECTID);
					}
					if (metadata.has(META_COURSE_WARE_USERID)
							&& !metadata.isNull(META_COURSE_WARE_USERID)) {
						userID = metadata.getString(META_COURSE_WARE_USERID);
					}
					if (metadata.has(META_COURSE_WARE_TYPE)
							&& !metadata.isNull(META_COURSE_WARE_TYPE)) {
						coursewareType = metadata.getInt(META_COURSE_WARE_TYPE);
					}
					if (metadata.has(META_COURSE_WARE_FILE_COUNT)
							&& !metadata.isNull(META_COURSE_WARE_FILE_COUNT)) {
						fileCount = metadata.getInt(META_COURSE_WARE_FILE_COUNT);
					}
					if (metadata.has(META_COURSE_WARE_TAGS)
							&& !metadata.isNull(META_COURSE_WARE_TAGS)) {
						tags = metadata.getString(META_COURSE_WARE_TAGS);
					}
					if (metadata.has(META_COURSE_WARE_COURSEHOURIDS)
							&& !metadata.isNull(META_COURSE_WARE_COURSEHOURIDS)) {
						coursehourIDs = metadata.getString(META_COURSE_WARE_COURSEHOURIDS);
					}
					if (metadata.has(SELF_META_AQUATOKEN)
							&& !metadata.isNull(SELF_META_AQUATOKEN)) {
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					}
					if (metadata.has(SELF_META_EXPIRES)
							&& !metadata.isNull(SELF_META_EXPIRES)) {
						expires = metadata.getLong(SELF_META_EXPIRES);
					}
					if (metadata.has(SELF_META_URIPREFIX)
							&& !metadata.isNull(SELF_META_URIPREFIX)) {
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
					}
					if (metadata.has(SELF_META_SHARETYPE)
							&& !metadata.isNull(SELF_META_SHARETYPE)) {
						share_type = metadata.getString(SELF_META_SHARETYPE);
					}
					// This branch runs after the share values and cover ID above are parsed,
					// because the new list is built from them; moving it earlier would give the
					// list stale or null values.
					if (metadata.has(SELF_META_LIST)
							&& !metadata.isNull(SELF_META_LIST)) {
						list = new CourseWareFileList(
								mAqua,
								metadata.getJSONObject(SELF_META_LIST));
					} else if (parentURI != null && objectName != null) {
						String sortBy = "#SelfMetadata:"
								+ CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE;
						// 老师和学生的相关资料无序号，按时间排
						if (objectName.compareTo(STUDENT_NOTES+"/") == 0
								|| objectName.compareTo(TEACHER_NOTES+"/") == 0
								|| objectName.compareTo(UserLoginLogout.userId+"/") == 0 ) {
							sortBy = "SelfMetadata:cdmi_ctime";
						}
						list = new CourseWareFileList(mAqua, sortBy, parentURI
								+ objectName, coursewareType, aquatoken,
								expires, uriprefix,
								coursewareCoversFileObjectID);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return ret;
	}
}
