/*
 * Represents a courseware container whose metadata holds its name, cover file ID, owner, type,
 * file count, tags and course-hour IDs, plus token fields used to build shared URLs. Every
 * constructor sets the object type to container and registers needFields. One constructor loads
 * the object by URI through get; the others parse JSON, and one of those first sets the token,
 * expiry, URI prefix and share type. After the superclass parse, setByJSONObject builds the
 * CourseWareFileList either from an embedded list or from a new query on this container's path.
 * That query receives the token fields, so they must be set before parsing. getCoverThumbnailURL
 * combines the type, cover ID and token into a request URI.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * coursewareType 1 and 4: the cover thumbnail lies in the container's "coursewarethumbnails/";
 * coursewareType 2: the cover file object ID is used as the path directly.
 * 
 * studentnotes, teachernotes: the name of container
 */
public class CourseWare extends aquaObject {

	private static Logger Log = Logger.getLogger(CourseWare.class);

    /**
	 * courseware learning Notes, the name of container
	 */
	public static final String STUDENT_NOTES = "studentnotes";
	/**
	 * courseware Teacher and master notes, the name of container
	 */
	public static final String TEACHER_NOTES = "teachernotes";
	
	/**
	 * courseware Name
	 */
	public static String META_COURSE_WARE_NAME = "courseware_name";

	/**
	 * CoursewareCoversFileObjectID
	 */
	public static String META_COURSE_WARE_COVERS_FILE_OBJECTID = "courseware_covers_file_objectID";

	/**
	 * CoursewareUserid
	 */
	public static String META_COURSE_WARE_USERID = "user_id";

	/**
	 * CoursewareType
	 */
	public static String META_COURSE_WARE_TYPE = "courseware_type";
	/**
	 * courseware file count
	 */
	public static String META_COURSE_WARE_FILE_COUNT = "file_count";
	/**
	 * CoursewareTags
	 */
	public static String META_COURSE_WARE_TAGS = "tags";
	/**
	 * CoursehourIDS
	 */
	public static String META_COURSE_WARE_COURSEHOURIDS = "coursehour_IDs";
	
	/**
	 * thumbnail aquatoken, expires, uriprefix and share_type
	 */
	public static String SELF_META_AQUATOKEN = "aquatoken";
	/**
	 * Expiry value passed with the token; 0 means unset.
	 */
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";
	public static String SELF_META_SHARETYPE = "share_type";
	/**
	 * Key under which toJSONObject embeds the file list and from which setByJSONObject rebuilds it
	 * before it falls back to a query.
	 */
	public static String SELF_META_LIST = "coursewarefilelist";

	/**
	 * 字段
	 */
	public static final String[] needFields = { META_COURSE_WARE_NAME, META_COURSE_WARE_COVERS_FILE_OBJECTID, META_COURSE_WARE_USERID,
			META_COURSE_WARE_TYPE, META_COURSE_WARE_FILE_COUNT, META_COURSE_WARE_TAGS, META_COURSE_WARE_COURSEHOURIDS, };

	public String coursewareName = null;
	public String coursewareCoversFileObjectID = null;
	public String userID = null;
	/**
	 * Defaults to 1, which uses the thumbnails-folder branch of getCoverThumbnailURL.
	 */
	public int coursewareType = 1;
	public int fileCount = 0;
	public String tags = null;
	public String coursehourIDs = null;
	
	/**
	 * thumbnail aquatoken, expires, and uriprefix
	 */
	public String aquatoken = null;
	/**
	 * Written to metadata only when positive, but always added to the thumbnail URL whenever a
	 * token is present.
	 */
	public long expires = 0;
	public String uriprefix = null;
	/**
	 * course Ware file list
	 */
	public CourseWareFileList list = null;
	/**
	 * share type
	 */
	public String share_type = null;

	/**课件
	 * @param _aqua
	 */
	public CourseWare(aqua _aqua) {
		super(_aqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
	}
	
	/**课件
	 * @param _aqua
	 * @param _uri
	 * @param isUseDefaultUsermanager
	 */
	public CourseWare(aqua _aqua, final String _uri, final boolean isUseDefaultUsermanager) {
		super(_aqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		get(_uri, true);
	}
	
	/**课件
	 * @param _aqua
	 * @param obj
	 */
	public CourseWare(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		setByJSONObject(obj);
	}
	
	/**课件
	 * @param _aqua
	 * @param obj
	 * @param _aquatoken
	 * @param _expires
	 * @param _uriprefix
	 * @param _share_type
	 */
	public CourseWare(aqua _aqua, JSONObject obj, String _aquatoken, long _expires, String _uriprefix, String _share_type) {
		super(_aqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		// These are set before setByJSONObject so the fallback file-list query receives them;
		// matching keys in obj's metadata still override them.
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		share_type = _share_type;
		setByJSONObject(obj);
	}
	
	/**根据CourseWare的封面ID和课件类型,返回其图片的URL(或者资源路径)
	 * @return 封面图片的URL
	 */
	public String getCoverThumbnailURL(){
		String ret ="";
		// The raw token is kept unless splitting on ':' gives exactly two parts; then each part is
		// URL-encoded, so "a b:c" becomes "a+b:c".
		String tokenStr = aquatoken;
		if(aquatoken!=null){
			String[] token = aquatoken.split(":");
			if(token.length==2){
				try {
					tokenStr = URLEncoder.encode(token[0], "UTF-8")+":"+URLEncoder.encode(token[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, tokenStr keeps the raw token.
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
        // Returns "" when there is no cover ID, when isEmpty() is true, or when the type is not 1,
        // 2 or 4.
        if (!isEmpty() && coursewareCoversFileObjectID != null) {
            switch (coursewareType) {
                case 1:
                case 4:
                    // Types 1 and 4 put the cover under the container's thumbnails folder. For
                    // example, parentURI "/c/", objectName "cw/" and cover "x.png" give
                    // "/c/cw/coursewarethumbnails/x.png?aquatoken=…&expires=…&uriprefix=…", with
                    // the query added only when a token exists.
                    ret = mAqua.formatRequestURI("GET", parentURI + objectName + "coursewarethumbnails/" + coursewareCoversFileObjectID +( tokenStr!=null?"?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix:""));
                    break;
                case 2:
                    // Type 2 uses the cover object ID itself as the whole path, with the same
                    // optional token query.
                    ret = mAqua.formatRequestURI("GET", coursewareCoversFileObjectID +( tokenStr!=null?"?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix:""));
                    break;
                default:
                    break;
            }
        }
		// the query part carries the access token, so it stays out of the log
		String logUrl = ret;
		// Everything from the first '?' onward is cut off before the URL is logged.
		if (logUrl != null && logUrl.indexOf('?') >= 0) {
			logUrl = logUrl.substring(0, logUrl.indexOf('?'));
		}
		Log.info("getCoverThumbnailURL = "+logUrl);
		return ret;
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (coursewareName != null) {
						meta.put(META_COURSE_WARE_NAME, coursewareName);
					}
					if (coursewareCoversFileObjectID != null) {
						meta.put(META_COURSE_WARE_COVERS_FILE_OBJECTID, coursewareCoversFileObjectID);
					}
					if (userID != null) {
						meta.put(META_COURSE_WARE_USERID, userID);
					}
					// Type and file count are always written, even at their defaults of 1 and 0.
					meta.put(META_COURSE_WARE_TYPE, coursewareType);
					meta.put(META_COURSE_WARE_FILE_COUNT, fileCount);
					if (tags != null) {
						meta.put(META_COURSE_WARE_TAGS, tags);
					}
					if (coursehourIDs != null) {
						meta.put(META_COURSE_WARE_COURSEHOURIDS, coursehourIDs);
					}
					if (aquatoken != null){
						meta.put(SELF_META_AQUATOKEN, aquatoken);
					}
					if (expires > 0){
						meta.put(SELF_META_EXPIRES, expires);
					}
					if (uriprefix != null){
						meta.put(SELF_META_URIPREFIX, uriprefix);
					}
					if (share_type != null){
						meta.put(SELF_META_SHARETYPE, share_type);
					}
					if (list != null) {
						// Embedding the list's JSON lets a later setByJSONObject restore it
						// without running a query.
						meta.put(SELF_META_LIST, list.toJSONObject());
					}	
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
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
					if (metadata.has(META_COURSE_WARE_NAME) && !metadata.isNull(META_COURSE_WARE_NAME)) {
						coursewareName = metadata.getString(META_COURSE_WARE_NAME);
					}
					if (metadata.has(META_COURSE_WARE_COVERS_FILE_OBJECTID) && !metadata.isNull(META_COURSE_WARE_COVERS_FILE_OBJECTID)) {
						coursewareCoversFileObjectID = metadata.getString(META_COURSE_WARE_COVERS_FILE_OBJECTID);
					}
					if (metadata.has(META_COURSE_WARE_USERID) && !metadata.isNull(META_COURSE_WARE_USERID)) {
						userID = metadata.getString(META_COURSE_WARE_USERID);
					}
					if (metadata.has(META_COURSE_WARE_TYPE) && !metadata.isNull(META_COURSE_WARE_TYPE)) {
						coursewareType = metadata.getInt(META_COURSE_WARE_TYPE);
					}
					if (metadata.has(META_COURSE_WARE_FILE_COUNT) && !metadata.isNull(META_COURSE_WARE_FILE_COUNT)) {
						fileCount = metadata.getInt(META_COURSE_WARE_FILE_COUNT);
					}
					if (metadata.has(META_COURSE_WARE_TAGS) && !metadata.isNull(META_COURSE_WARE_TAGS)) {
						tags = metadata.getString(META_COURSE_WARE_TAGS);
					}
					if (metadata.has(META_COURSE_WARE_COURSEHOURIDS) && !metadata.isNull(META_COURSE_WARE_COURSEHOURIDS)) {
						coursehourIDs = metadata.getString(META_COURSE_WARE_COURSEHOURIDS);
					}
					if (metadata.has(SELF_META_AQUATOKEN) && !metadata.isNull(SELF_META_AQUATOKEN)) {
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					}
					if (metadata.has(SELF_META_EXPIRES) && !metadata.isNull(SELF_META_EXPIRES)) {
						expires = metadata.getLong(SELF_META_EXPIRES);
					}
					if (metadata.has(SELF_META_URIPREFIX) && !metadata.isNull(SELF_META_URIPREFIX)) {
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
					}
					if (metadata.has(SELF_META_SHARETYPE) && !metadata.isNull(SELF_META_SHARETYPE)) {
						share_type = metadata.getString(SELF_META_SHARETYPE);
					}
					if (metadata.has(SELF_META_LIST) && !metadata.isNull(SELF_META_LIST)){
						list = new CourseWareFileList(mAqua, metadata.getJSONObject(SELF_META_LIST));
					}else if (parentURI != null && objectName != null) {
						// Files are sorted by their sequence metadata by default, and note
						// containers are sorted by creation time.
						String sortBy = "#SelfMetadata:" + CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE;
						// The match needs the trailing slash, so objectName must be exactly
						// "studentnotes/" or "teachernotes/".
						if (objectName.compareTo("studentnotes/") == 0 || objectName.compareTo("teachernotes/") == 0) {
							sortBy = "SelfMetadata:cdmi_ctime";
						}
						// Queries the files directly under this container, for example "/c/cw/",
						// and passes along the type, token fields and cover ID.
						list = new CourseWareFileList(mAqua, sortBy, parentURI + objectName, coursewareType, aquatoken, expires, uriprefix, coursewareCoversFileObjectID);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
