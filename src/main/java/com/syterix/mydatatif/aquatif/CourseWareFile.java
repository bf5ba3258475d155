/*
 * Models one courseware file stored as an aqua attachment, keeping its business values in plain
 * fields and mirroring them into the object's metadata. setByJSONObject copies metadata into the
 * fields after the base class parses the object, and toJSONObject writes them back into the
 * "metadata" object. add queues an upload on a shared thread pool, creating the parent courseware
 * container first when no courseware ID is known, and reports the result to a handler. getURL and
 * getThumbnailURL build GET requests through mAqua.formatRequestURI, adding aquatoken, expires and
 * uriprefix as query parameters whenever a token is set.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaContainer;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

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
	/** 存储学员Id */
	public static String META_COURSE_WARE_STUDENT_ID = "student_Id";
	/** 存储学员名称 */
	public static String META_COURSE_WARE_STUDENT_NAME = "student_name";
	/** 存储文件Object Id */
	public static String META_COURSE_WARE_FILE_OBJECTID = "courseware_file_objectID";
	/** 存储用户Id，管理员或者学员Id */
	public static String META_COURSE_WARE_USER_ID = "user_id";
	/* 文件类型 */
	public static String SELF_META_FILE_TYPE = "file_type";
	/** 定义一个私有，aquatoken */
	public static String SELF_META_AQUATOKEN = "aquatoken";
	/** 定义一个私有，expires */
	public static String SELF_META_EXPIRES = "expires";
	/** 定义一个私有，uriprefix */
	public static String SELF_META_URIPREFIX = "uriprefix";
	/** 视频缩略图 coursewaremovie属性 */
	public static String SELF_META_MOVIE_THUMBNAIL = "moviethumbnail";
	/** 存储ppt下载的url */
	public static String SELF_META_PPT_DOWNLOAD_URL = "pptDownLoadURL";

	/**
	 * Every constructor here passes this list to addNeedMetadatas, and CourseWareFileList uses it
	 * as its query's metadata fields. None of the SELF_META_* keys is in it, although
	 * setByJSONObject and toJSONObject handle them too.
	 */
	public static final String[] needFields = { META_COURSE_WARE_OBJECTID,
			META_COURSE_WARE_FILE_NAME, META_COURSE_WARE_FILE_SEQUENCE,
			META_COURSE_WARE_FILE_SIZE, META_COURSE_WARE_UPLOAD_STATUS,
			META_COURSE_WARE_IS_COVER, META_COURSE_WARE_FILE_LOCAL_PATH,
			META_COURSE_WARE_STUDENT_ID, META_COURSE_WARE_STUDENT_NAME,
			META_COURSE_WARE_FILE_OBJECTID, META_COURSE_WARE_USER_ID };

	/** 业务字段 */
	public String coursewareObjectID = null;
	/** 存储文件Object Id */
	public String courseware_file_objectID = null;
	/** 存储用户Id，管理员或者学员Id */
	public String user_id = null;
	public String fileName = null;
	public int fileSequence = 0;
	public int fileSize = 0;
	public String uploadStatus = null;
	public int isCover = 0;
	public String fileLocalPath = null;
	/** 文件类型，决定缩略图地址的拼接方式（1、2、4） */
	public int fileType = 1;
	public String aquatoken = null;
	public long expires = 0;
	public String uriprefix = null;
	/** 视频缩略图 coursewaremovie属性 */
	private String moviethumbnail = null;
	/** 存储学员名称 */
	public String studentName = null;
	/** 存储学员Id */
	public String studentId = null;
	/** 存储ppt下载的url */
	public String pptDownLoadURL = null;

	public CourseWareFile(aqua aq) {
		super(aq);
		addNeedMetadatas(needFields);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	public CourseWareFile(aqua aq, JSONObject jo) {
		super(aq);
		addNeedMetadatas(needFields);
		setByJSONObject(jo);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	/**
	 * The arguments are assigned before setByJSONObject runs. Any file_type, aquatoken, expires,
	 * uriprefix or moviethumbnail that is present and non-null in jo's metadata therefore replaces
	 * the value passed in.
	 */
	public CourseWareFile(aqua aq, JSONObject jo, int fileType,
			String aquatoken, long expires, String uriprefix,
			String moviethumbnail) {
		super(aq);
		addNeedMetadatas(needFields);
		this.fileType = fileType;
		this.aquatoken = aquatoken;
		this.expires = expires;
		this.uriprefix = uriprefix;
		this.moviethumbnail = moviethumbnail;
		setByJSONObject(jo);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	/**
	 * Returns an empty string when the object is empty or objectName or parentURI is null;
	 * otherwise it returns the formatted request for parentURI + objectName.
	 */
	@Override
	public String getURL() {
		/* 对aquatoken进行encodeURIComponent格式处理 */
		String encodeURIComponent_aquatoken = aquatoken;
		if (encodeURIComponent_aquatoken != null) {
			// The token is encoded only when it splits into exactly two pieces. Each side is
			// URL-encoded and the sides are rejoined with a literal colon, so "a b:c/d" becomes
			// "a+b:c%2Fd". A token of any other shape, or one hit by the encoding exception, is
			// appended as it is.
			String[] strs = encodeURIComponent_aquatoken.split(":");
			if (strs.length == 2) {
				try {
					encodeURIComponent_aquatoken = URLEncoder.encode(strs[0],
							"UTF-8")
							+ ":"
							+ URLEncoder.encode(strs[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		String url = "";
		if (!isEmpty() && objectName != null && parentURI != null) {
			url = mAqua
					.formatRequestURI(
							"GET",
							parentURI
									+ objectName
									+ (encodeURIComponent_aquatoken != null ? "?aquatoken="
											+ encodeURIComponent_aquatoken
											+ "&expires=" + expires
											+ "&uriprefix=" + uriprefix : ""));
		}
		Log.info("getURL = " + url);
		return url;
	}

	@Override
	public String getThumbnailURL() {
		// The local URL is built only when the base class yields null or an empty string; any base
		// URL is returned unchanged.
		String url = super.getThumbnailURL();
		if (null == url || url.length() == 0) {
			/* 对aquatoken进行encodeURIComponent格式处理 */
			String encodeURIComponent_aquatoken = aquatoken;
			if (encodeURIComponent_aquatoken != null) {
				String[] strs = encodeURIComponent_aquatoken.split(":");
				if (strs.length == 2) {
					try {
						encodeURIComponent_aquatoken = URLEncoder.encode(
								strs[0], "UTF-8")
								+ ":"
								+ URLEncoder.encode(strs[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// objectID must be non-null for every branch, even though only type 1 puts it into the
			// path.
			if (!isEmpty() && parentURI != null && objectID != null) {
				if (this.fileType == 1) {
					url = mAqua.formatRequestURI(
							"GET",
							parentURI
									+ "coursewarethumbnails/"
									+ objectID
									+ (encodeURIComponent_aquatoken != null ? "?aquatoken="
											+ encodeURIComponent_aquatoken
											+ "&expires=" + expires
											+ "&uriprefix=" + uriprefix : ""));
				} else if (this.fileType == 2) {
					// 视频缩略图
					if (null != this.moviethumbnail) {
						url = mAqua
								.formatRequestURI(
										"GET",
										this.moviethumbnail
												+ (encodeURIComponent_aquatoken != null ? "?aquatoken="
														+ encodeURIComponent_aquatoken
														+ "&expires="
														+ expires
														+ "&uriprefix="
														+ uriprefix
														: ""));
					}
				} else if (this.fileType == 4) {// 使用课件第一页图片作为缩略图
					// For "lesson.pptx" the path becomes parentURI + "lesson_1.JPEG". A name with
					// no dot or with more than one dot, such as "a.b.pptx", gives a piece count
					// other than two and leaves url empty.
					String[] strs = objectName.split("\\.");
					if (strs.length == 2) {
						url = mAqua
								.formatRequestURI(
										"GET",
										parentURI
												+ strs[0]
												+ "_1"
												+ ".JPEG"
												+ (encodeURIComponent_aquatoken != null ? "?aquatoken="
														+ encodeURIComponent_aquatoken
														+ "&expires="
														+ expires
														+ "&uriprefix="
														+ uriprefix
														: ""));
					}
				}
			}
		}
		Log.info("getThumbnailURL = " + url);
		return url;
	}

	@Override
	public JSONObject toJSONObject() {
		// Fields are added only when the base JSON has a "metadata" object. Null strings are
		// skipped, but fileSequence, fileSize and isCover are always written, even when they are
		// 0. If a put throws, the keys written before it stay and jo is still returned.
		JSONObject jo = super.toJSONObject();
		if (jo != null) {
			try {
				if (jo.has("metadata")) {
					JSONObject jo_metadata = jo.getJSONObject("metadata");
					if (coursewareObjectID != null) {
						jo_metadata.put(META_COURSE_WARE_OBJECTID,
								coursewareObjectID);
					}
					if (fileName != null) {
						jo_metadata.put(META_COURSE_WARE_FILE_NAME, fileName);
					}
					if (courseware_file_objectID != null) {
						jo_metadata.put(META_COURSE_WARE_FILE_OBJECTID,
								courseware_file_objectID);
					}
					if (user_id != null) {
						jo_metadata.put(META_COURSE_WARE_USER_ID, user_id);
					}
					if (studentId != null) {
						jo_metadata.put(META_COURSE_WARE_STUDENT_ID, studentId);
					}
					if (studentName != null) {
						jo_metadata.put(META_COURSE_WARE_STUDENT_NAME,
								studentName);
					}

					jo_metadata.put(META_COURSE_WARE_FILE_SEQUENCE,
							fileSequence);
					jo_metadata.put(META_COURSE_WARE_FILE_SIZE, fileSize);

					if (uploadStatus != null) {
						jo_metadata.put(META_COURSE_WARE_UPLOAD_STATUS,
								uploadStatus);
					}

					jo_metadata.put(META_COURSE_WARE_IS_COVER, isCover);

					if (fileLocalPath != null) {
						jo_metadata.put(META_COURSE_WARE_FILE_LOCAL_PATH,
								fileLocalPath);
					}
					if (fileType > 0) {
						jo_metadata.put(SELF_META_FILE_TYPE, fileType);
					}
					if (aquatoken != null) {
						jo_metadata.put(SELF_META_AQUATOKEN, aquatoken);
					}
					if (expires > 0) {
						jo_metadata.put(SELF_META_EXPIRES, expires);
					}
					if (uriprefix != null) {
						jo_metadata.put(SELF_META_URIPREFIX, uriprefix);
					}
					if (moviethumbnail != null) {
						jo_metadata.put(SELF_META_MOVIE_THUMBNAIL,
								moviethumbnail);
					}
					if (pptDownLoadURL != null) {
						jo_metadata.put(SELF_META_PPT_DOWNLOAD_URL,
								pptDownLoadURL);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jo;
	}

	/**
	 * All fields are set on the caller's thread before the task is queued, and the task reads them
	 * back through CourseWareFile.this.
	 */
	public void add(String filePath, String coursewareObjectID,
			int fileSequence, String studentId, String studentName,
			ProgressCallBack<aquaObject> ui_callBack, Handler parentHandler) {
		this.coursewareObjectID = coursewareObjectID;
		this.parentObjectId = coursewareObjectID;
		this.studentId = studentId;
		this.studentName = studentName;
		this.fileSequence = fileSequence;
		setPathAndName(filePath);
		aqua.createAquaObjectHaveAttachmentTaskThreadPool.execute(new MyRunnable(
				ui_callBack, parentHandler) {
			@Override
			public void run() {
				XHResult xhr = new XHResult();
				ProgressCallBack<aquaObject> threadProgressCallBack = (ProgressCallBack<aquaObject>) obj;
				// 没有课件容器时，先以所在目录名创建一个
				if (CourseWareFile.this.coursewareObjectID == null) {
					aquaContainer ppt_File_container = new aquaContainer(
							CourseWareFile.this.mAqua);
					JSONObject object = new JSONObject();
					try {
						// This removes the last character of parentURI, then takes the text after
						// the last slash as the container name. For "/x/Lesson1/" it gives
						// "Lesson1". parentURI must be non-null and non-empty at this point.
						String parentPath = CourseWareFile.this.parentURI.substring(0,
								CourseWareFile.this.parentURI.length() - 1);
						String coursewareName = parentPath.substring(parentPath.lastIndexOf("/") + 1);
						object.put(CourseWare.META_COURSE_WARE_NAME, coursewareName);
						object.put(CourseWare.META_COURSE_WARE_TYPE, "1");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					xhr = ppt_File_container.createCDMIObject(
							CourseWareFile.this.parentURI, object, true);
					// A 204 (the folder was there already, e.g. an earlier note) carries no ID: read it back
					if (xhr.isSuccess() && ppt_File_container.objectID == null) {
						xhr = ppt_File_container.get(CourseWareFile.this.parentURI, true);
					}
					// On success both IDs take the container's objectID, so the upload below is
					// linked to it. On failure neither is set, the upload is skipped, and the
					// container call's failed xhr is what reaches the handler.
					if (xhr.isSuccess()) {
						CourseWareFile.this.coursewareObjectID = ppt_File_container.objectID;
						CourseWareFile.this.parentObjectId = ppt_File_container.objectID;
					}
				}
				if (CourseWareFile.this.coursewareObjectID != null) {
					try {
						JSONObject object = new JSONObject();
						// These values are the upload's metadata. parentObjectId and
						// coursewareObjectID are the same value here, because both are either set
						// together in add or set together just above.
						object.put("attachment_parentObjectId", CourseWareFile.this.parentObjectId);
						object.put(META_COURSE_WARE_OBJECTID, CourseWareFile.this.coursewareObjectID);
						object.put(META_COURSE_WARE_STUDENT_ID, CourseWareFile.this.studentId);
						object.put(META_COURSE_WARE_STUDENT_NAME, CourseWareFile.this.studentName);
						object.put(META_COURSE_WARE_FILE_SEQUENCE, CourseWareFile.this.fileSequence);
						xhr = CourseWareFile.this.uploadInThread(1, null, object,
								threadProgressCallBack);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// The message always carries xhr's status. Only a successful result attaches this
				// file as message.obj.
				Message message = xhr.toMessage();
				if (xhr.isSuccess()) {
					message.obj = CourseWareFile.this;
				}
				wHandler.sendMessage(message);
			}
		});
	}

	@Override
	public boolean setByJSONObject(JSONObject jo) {
		// Each field changes only when the base parse succeeded and its key is present and
		// non-null, so absent keys keep the current or constructor-given values. fileSequence uses
		// optInt, which yields 0 for a non-numeric value. fileSize, isCover, fileType and expires
		// use throwing getters instead. All reads share one try, so a non-numeric file_size stops
		// every later key, including student_name, while the method still returns the base result.
		boolean isSuccess = super.setByJSONObject(jo);
		if (isSuccess) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COURSE_WARE_OBJECTID)
							&& !metadata.isNull(META_COURSE_WARE_OBJECTID)) {
						coursewareObjectID = metadata
								.getString(META_COURSE_WARE_OBJECTID);
					}
					if (metadata.has(META_COURSE_WARE_FILE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_FILE_NAME)) {
						fileName = metadata.getString(META_COURSE_WARE_FILE_NAME);
					}

					if (metadata.has(META_COURSE_WARE_FILE_SEQUENCE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SEQUENCE)) {
						fileSequence = metadata
								.optInt(META_COURSE_WARE_FILE_SEQUENCE);
					}
					if (metadata.has(META_COURSE_WARE_FILE_OBJECTID)
							&& !metadata.isNull(META_COURSE_WARE_FILE_OBJECTID)) {
						courseware_file_objectID = JSONUtils.getString(metadata,
								META_COURSE_WARE_FILE_OBJECTID);
					}
					if (metadata.has(META_COURSE_WARE_USER_ID)
							&& !metadata.isNull(META_COURSE_WARE_USER_ID)) {
						user_id = JSONUtils
								.getString(metadata, META_COURSE_WARE_USER_ID);
					}

					if (metadata.has(META_COURSE_WARE_FILE_SIZE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SIZE)) {
						fileSize = metadata.getInt(META_COURSE_WARE_FILE_SIZE);
					}

					if (metadata.has(META_COURSE_WARE_UPLOAD_STATUS)
							&& !metadata.isNull(META_COURSE_WARE_UPLOAD_STATUS)) {
						uploadStatus = metadata
								.getString(META_COURSE_WARE_UPLOAD_STATUS);
					}

					if (metadata.has(META_COURSE_WARE_IS_COVER)
							&& !metadata.isNull(META_COURSE_WARE_IS_COVER)) {
						isCover = metadata.getInt(META_COURSE_WARE_IS_COVER);
					}

					if (metadata.has(META_COURSE_WARE_FILE_LOCAL_PATH)
							&& !metadata
									.isNull(META_COURSE_WARE_FILE_LOCAL_PATH)) {
						fileLocalPath = metadata
								.getString(META_COURSE_WARE_FILE_LOCAL_PATH);
					}
					if (metadata.has(SELF_META_FILE_TYPE)
							&& !metadata.isNull(SELF_META_FILE_TYPE)) {
						fileType = metadata.getInt(SELF_META_FILE_TYPE);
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
					if (metadata.has(SELF_META_MOVIE_THUMBNAIL)
							&& !metadata.isNull(SELF_META_MOVIE_THUMBNAIL)) {
						moviethumbnail = metadata
								.getString(SELF_META_MOVIE_THUMBNAIL);
					}
					if (metadata.has(SELF_META_PPT_DOWNLOAD_URL)
							&& !metadata.isNull(SELF_META_PPT_DOWNLOAD_URL)) {
						pptDownLoadURL = metadata
								.getString(SELF_META_PPT_DOWNLOAD_URL);
					}
					
					if (metadata.has(META_COURSE_WARE_STUDENT_ID) && !metadata.isNull(META_COURSE_WARE_STUDENT_ID)) {
						studentId = metadata.getString(META_COURSE_WARE_STUDENT_ID);
						}
					if (metadata.has(META_COURSE_WARE_STUDENT_NAME) && !metadata.isNull(META_COURSE_WARE_STUDENT_NAME)) {
						studentName = metadata.getString(META_COURSE_WARE_STUDENT_NAME);
						}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return isSuccess;
	}

}
