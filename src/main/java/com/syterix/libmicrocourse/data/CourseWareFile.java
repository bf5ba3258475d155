/*
 * Represents one courseware attachment in the aqua object store. It maps a fixed set of metadata
 * keys to public fields, builds access URLs with an optional token query, and uploads a local file
 * on a background thread. setByJSONObject reads the metadata keys into fields after the superclass
 * parses the object, and toJSONObject writes the same fields back into the superclass's metadata,
 * so any key added to one must be added to the other. add sets identity fields on the caller's
 * thread, then a worker creates the parent container when no courseware ID is known, uploads the
 * file, and reports to a Handler.
 */
package com.syterix.libmicrocourse.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaContainer;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareFile extends aquaAttachmentObject {
	private static Logger Log = Logger.getLogger(CourseWareFile.class);
	public static String META_COURSE_WARE_OBJECTID = "courseware_objectID";
	public static String META_COURSE_WARE_FILE_NAME = "file_name";
	public static String META_COURSE_WARE_FILE_SEQUENCE = "file_sequence";
	public static String META_COURSE_WARE_FILE_SIZE = "file_size";
	public static String META_COURSE_WARE_UPLOAD_STATUS = "upload_status";
	public static String META_COURSE_WARE_IS_COVER = "is_cover";
	public static String META_COURSE_WARE_FILE_LOCAL_PATH = "file_local_path";
	public static String META_COURSE_WARE_STUDENT_ID = "student_Id";
	public static String META_COURSE_WARE_STUDENT_NAME = "student_name";
	
	public static String SELF_META_FILE_TYPE = "file_type";
	public static String SELF_META_AQUATOKEN = "aquatoken";
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";
	public static String SELF_META_MOVIE_THUMBNAIL = "moviethumbnail";
	public static String SELF_META_PPT_DOWNLOAD_URL = "pptDownLoadURL";
	public String coursewareObjectID = null;
	public String fileName = null;
	public int fileSequence = 0;
	public int fileSize = 0;
	public String uploadStatus = null;
	public int isCover = 0;
	public String fileLocalPath = null;
	/**
	 * Selects the fallback rule in getThumbnailURL: 1 uses the coursewarethumbnails folder, 2 uses
	 * moviethumbnail, and 4 uses the first page image; any other value gets no fallback URL.
	 */
	public int fileType = 1;
	public String aquatoken = null;
	/**
	 * Stays 0 unless set. toJSONObject writes it only when positive, but getURL writes it into the
	 * query whenever a token is present.
	 */
	public long expires = 0;
	public String uriprefix = null;
	private String moviethumbnail = null;
	public String studentName = null;
	public String studentId = null;
	public String pptDownLoadURL = null;
	/**
	 * Registered by every constructor and requested by list queries. The SELF_META keys are not in
	 * it, so they travel only through toJSONObject and setByJSONObject.
	 */
	public static final String[] needFields = { META_COURSE_WARE_OBJECTID, META_COURSE_WARE_FILE_NAME, META_COURSE_WARE_FILE_SEQUENCE, META_COURSE_WARE_FILE_SIZE, META_COURSE_WARE_UPLOAD_STATUS, META_COURSE_WARE_IS_COVER, META_COURSE_WARE_FILE_LOCAL_PATH, META_COURSE_WARE_STUDENT_ID, META_COURSE_WARE_STUDENT_NAME };

	public CourseWareFile(aqua _aqua) {
		super(_aqua);
		addNeedMetadatas(needFields);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	public CourseWareFile(aqua _aqua, JSONObject obj){
		super(_aqua);
		addNeedMetadatas(needFields);
		setByJSONObject(obj);
		thumbnailFolderName = "coursewarethumbnails/";
	}
	
	/**
	 * The token fields are assigned before setByJSONObject, so any matching non-null metadata in
	 * obj overrides the passed values.
	 */
	public CourseWareFile(aqua _aqua, JSONObject obj, int _fileType, String _aquatoken, long _expires, String _uriprefix, String _moviethumbnail){
		super(_aqua);
		addNeedMetadatas(needFields);
		fileType = _fileType;
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		moviethumbnail = _moviethumbnail;
		setByJSONObject(obj);
		thumbnailFolderName = "coursewarethumbnails/";
	}
	
	@Override
	public String getURL(){
		String ret = "";
		// A token shaped like "a:b" has each half URL-encoded with the colon kept literal, so "x
		// y:z" becomes "x+y:z". A token with no colon, or with more than one, is used as is, and
		// an encoding failure also leaves the raw token.
		String tokenStr = aquatoken;
		if(aquatoken != null){
			String[] token = aquatoken.split(":");
			if(token.length == 2){
				try {
					tokenStr = URLEncoder.encode(token[0], "UTF-8") + ":" + URLEncoder.encode(token[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// Returns an empty string, not null, unless the object is non-empty and objectName and
		// parentURI are both set. Example: parentURI "/c/", objectName "a.mp4", token "t:u",
		// expires 5 and uriprefix "p" give "/c/a.mp4?aquatoken=t:u&expires=5&uriprefix=p" before
		// formatRequestURI.
		if(!isEmpty() && objectName != null && parentURI != null){
			ret = mAqua.formatRequestURI("GET", parentURI + objectName + (tokenStr != null ? "?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix : ""));
		}
		Log.info("getURL = " + ret);
		return ret;	
	}
	
	@Override
	public String getThumbnailURL(){
		// The superclass URL wins. The rules below apply only when it is null or empty.
		String ret = super.getThumbnailURL();
		if(ret == null || ret.length() == 0){
			String tokenStr = aquatoken;
			if(aquatoken != null){
				String[] token = aquatoken.split(":");
				if(token.length == 2){
					try {
						tokenStr = URLEncoder.encode(token[0], "UTF-8") + ":" + URLEncoder.encode(token[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			if(!isEmpty() && parentURI != null && objectID != null){
				if(fileType == 1){
					ret = mAqua.formatRequestURI("GET", parentURI + "coursewarethumbnails/" + objectID + (tokenStr != null ? "?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix : ""));
				}else if(fileType == 2 && moviethumbnail != null){
					ret = mAqua.formatRequestURI("GET", moviethumbnail + (tokenStr != null ? "?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix : ""));
				}else if(fileType == 4){
					// Only a name with exactly one dot qualifies: "deck.ppt" maps to parentURI +
					// "deck_1.JPEG", while "my.deck.ppt" leaves the result empty.
					String[] tmp = objectName.split("\\.");
					if(tmp.length == 2){
						ret = mAqua.formatRequestURI("GET", parentURI + tmp[0] + "_1.JPEG" + (tokenStr != null ? "?aquatoken="+tokenStr+"&expires="+expires+"&uriprefix="+uriprefix : ""));
					}
				}
			}
		}
		Log.info("getThumbnailURL = " + ret);
		return ret;
	}
	
	@Override
	public JSONObject toJSONObject(){
		// Fields are added only when the superclass output has a metadata object. Null strings are
		// skipped, fileSequence, fileSize and isCover are always written even when 0, and fileType
		// and expires are written only when positive.
		JSONObject ret = super.toJSONObject();
		if(ret != null){
			try {
				if(ret.has("metadata")){
					JSONObject meta = ret.getJSONObject("metadata");
					if(coursewareObjectID != null) meta.put(META_COURSE_WARE_OBJECTID, coursewareObjectID);
					if(fileName != null) meta.put(META_COURSE_WARE_FILE_NAME, fileName);
					if(studentId != null) meta.put(META_COURSE_WARE_STUDENT_ID, studentId);
					if(studentName != null) meta.put(META_COURSE_WARE_STUDENT_NAME, studentName);
					meta.put(META_COURSE_WARE_FILE_SEQUENCE, fileSequence);
					meta.put(META_COURSE_WARE_FILE_SIZE, fileSize);
					if(uploadStatus != null) meta.put(META_COURSE_WARE_UPLOAD_STATUS, uploadStatus);
					meta.put(META_COURSE_WARE_IS_COVER, isCover);
					if(fileLocalPath != null) meta.put(META_COURSE_WARE_FILE_LOCAL_PATH, fileLocalPath);
					if(fileType > 0) meta.put(SELF_META_FILE_TYPE, fileType);
					if(aquatoken != null) meta.put(SELF_META_AQUATOKEN, aquatoken);
					if(expires > 0) meta.put(SELF_META_EXPIRES, expires);
					if(uriprefix != null) meta.put(SELF_META_URIPREFIX, uriprefix);
					if(moviethumbnail != null) meta.put(SELF_META_MOVIE_THUMBNAIL, moviethumbnail);
					if(pptDownLoadURL != null) meta.put(SELF_META_PPT_DOWNLOAD_URL, pptDownLoadURL);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);

			}
		}
		return ret;
	}
	
	/**
	 * The given parent ID becomes both coursewareObjectID and parentObjectId. These fields are set
	 * before the thread starts because the worker reads them.
	 */
	public void add(final String _pathAndName, final String _parentObjectID, int _fileSequence, final String userId, final String userName, final ProgressCallBack<aquaObject> uploadProgressCallBack, final Handler handler){
		coursewareObjectID = _parentObjectID;
		parentObjectId = _parentObjectID;
		studentId = userId;
		studentName = userName;
		fileSequence = _fileSequence;
		setPathAndName(_pathAndName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = false;
				// With no parent ID, a container is created at parentURI and named after its last
				// path segment. "/a/b/" loses its final character to become "/a/b", then keeps
				// "b". This requires parentURI to end with a separator.
				if(coursewareObjectID == null){
					aquaContainer tmp = new aquaContainer(mAqua);
					JSONObject obj = new JSONObject();
					try {
						String courseWareName = parentURI.substring(0, parentURI.length() - 1);
						courseWareName = courseWareName.substring(courseWareName.lastIndexOf("/") + 1);
						obj.put(CourseWare.META_COURSE_WARE_NAME, courseWareName);
						obj.put(CourseWare.META_COURSE_WARE_TYPE, "1");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// Only on success does the new container's objectID become both IDs. Otherwise
					// the upload is skipped and ret stays false.
					ret = tmp.createCDMIObject(parentURI, obj, true).isSuccess();
					if(ret){
						coursewareObjectID = tmp.objectID;
						parentObjectId = tmp.objectID;
					}
				}
				if(coursewareObjectID != null){
					try{
						JSONObject meta = new JSONObject();
						meta.put("attachment_parentObjectId", parentObjectId);
						meta.put(META_COURSE_WARE_OBJECTID, coursewareObjectID);
						meta.put(META_COURSE_WARE_STUDENT_ID, studentId);
						meta.put(META_COURSE_WARE_STUDENT_NAME, studentName);
						meta.put(META_COURSE_WARE_FILE_SEQUENCE, fileSequence);
						// The upload result overwrites ret, so a failed upload after a
						// successfully created container still reports failure.
						ret = uploadInThread(1, null, meta, uploadProgressCallBack).isSuccess();
					}catch(JSONException e){
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// Success sends what 0 with this object as msg.obj, and failure sends an empty
				// what 1. Both are posted from the worker thread, and with a null handler nothing
				// is reported.
				if(handler != null){
					if(ret){
						Message msg = new Message();
						msg.obj = CourseWareFile.this;
						msg.what = 0;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
			
	@Override
	public boolean setByJSONObject(JSONObject obj){
		// Fields are read only when the superclass accepts obj and metadata exists. Absent or
		// JSON-null keys keep the current values, so constructor-supplied token settings survive.
		// fileSequence uses optInt, which yields 0 for a non-numeric value, while a failing getInt
		// or getLong aborts every later assignment and is only logged.
		boolean ret = super.setByJSONObject(obj);
		if(ret){
			try {
				if(metadata != null){
					if(metadata.has(META_COURSE_WARE_OBJECTID) && !metadata.isNull(META_COURSE_WARE_OBJECTID)){
						coursewareObjectID = metadata.getString(META_COURSE_WARE_OBJECTID);
					}
					if(metadata.has(META_COURSE_WARE_FILE_NAME) && !metadata.isNull(META_COURSE_WARE_FILE_NAME)){
						fileName = metadata.getString(META_COURSE_WARE_FILE_NAME);
					}
					if(metadata.has(META_COURSE_WARE_FILE_SEQUENCE) && !metadata.isNull(META_COURSE_WARE_FILE_SEQUENCE)){
						fileSequence = metadata.optInt(META_COURSE_WARE_FILE_SEQUENCE);
					}
					if(metadata.has(META_COURSE_WARE_FILE_SIZE) && !metadata.isNull(META_COURSE_WARE_FILE_SIZE)){
						fileSize = metadata.getInt(META_COURSE_WARE_FILE_SIZE);
					}
					if(metadata.has(META_COURSE_WARE_UPLOAD_STATUS) && !metadata.isNull(META_COURSE_WARE_UPLOAD_STATUS)){
						uploadStatus = metadata.getString(META_COURSE_WARE_UPLOAD_STATUS);
					}
					if(metadata.has(META_COURSE_WARE_IS_COVER) && !metadata.isNull(META_COURSE_WARE_IS_COVER)){
						isCover = metadata.getInt(META_COURSE_WARE_IS_COVER);
					}
					if(metadata.has(META_COURSE_WARE_FILE_LOCAL_PATH) && !metadata.isNull(META_COURSE_WARE_FILE_LOCAL_PATH)){
						fileLocalPath = metadata.getString(META_COURSE_WARE_FILE_LOCAL_PATH);
					}
					if(metadata.has(SELF_META_FILE_TYPE) && !metadata.isNull(SELF_META_FILE_TYPE)){
						fileType = metadata.getInt(SELF_META_FILE_TYPE);
					}
					if(metadata.has(SELF_META_AQUATOKEN) && !metadata.isNull(SELF_META_AQUATOKEN)){
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					}
					if(metadata.has(SELF_META_EXPIRES) && !metadata.isNull(SELF_META_EXPIRES)){
						expires = metadata.getLong(SELF_META_EXPIRES);
					}
					if(metadata.has(SELF_META_URIPREFIX) && !metadata.isNull(SELF_META_URIPREFIX)){
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
					}
					if(metadata.has(SELF_META_MOVIE_THUMBNAIL) && !metadata.isNull(SELF_META_MOVIE_THUMBNAIL)){
						moviethumbnail = metadata.getString(SELF_META_MOVIE_THUMBNAIL);
					}
					if(metadata.has(SELF_META_PPT_DOWNLOAD_URL) && !metadata.isNull(SELF_META_PPT_DOWNLOAD_URL)){
						pptDownLoadURL = metadata.getString(SELF_META_PPT_DOWNLOAD_URL);
					}
					if(metadata.has(META_COURSE_WARE_STUDENT_ID) && !metadata.isNull(META_COURSE_WARE_STUDENT_ID)){
						studentId = metadata.getString(META_COURSE_WARE_STUDENT_ID);
					}
					if(metadata.has(META_COURSE_WARE_STUDENT_NAME) && !metadata.isNull(META_COURSE_WARE_STUDENT_NAME)){
						studentName = metadata.getString(META_COURSE_WARE_STUDENT_NAME);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}


}
