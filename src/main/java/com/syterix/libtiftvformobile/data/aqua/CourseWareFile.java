/*
 * Represents one courseware file stored as an attachment, with courseware, student and
 * access-token values kept in its metadata. setByJSONObject copies those values out of the
 * metadata the superclass has already parsed, and toJSONObject writes them back into the
 * "metadata" object. getURL and getThumbnailURL build GET request URIs and append the token,
 * expiry and URI prefix as query parameters whenever aquatoken is set. add stores the upload's
 * identity fields and then works on a new thread. If no courseware ID is given, it first creates
 * the parent container, then uploads the file and reports the result to an optional Handler.
 */
package com.syterix.libtiftvformobile.data.aqua;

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

	/**
	 * These keys are read from and written to metadata like the META_ keys, but they are not
	 * listed in needFields.
	 */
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
	 * getThumbnailURL derives a thumbnail only for types 1, 2 and 4; any other value leaves the
	 * superclass result.
	 */
	public int fileType = 1;
	public String aquatoken = null;
	public long expires = 0;
	public String uriprefix = null;
	private String moviethumbnail = null;

	public String studentName = null;
	public String studentId = null;

	public String pptDownLoadURL = null;

	/**
	 * Every constructor registers these through addNeedMetadatas, and CourseWareFileList passes
	 * them to its query's setMetadataNeedAllFields.
	 */
	public static final String[] needFields = {
			CourseWareFile.META_COURSE_WARE_OBJECTID,
			CourseWareFile.META_COURSE_WARE_FILE_NAME,
			CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE,
			CourseWareFile.META_COURSE_WARE_FILE_SIZE,
			CourseWareFile.META_COURSE_WARE_UPLOAD_STATUS,
			CourseWareFile.META_COURSE_WARE_IS_COVER,
			CourseWareFile.META_COURSE_WARE_FILE_LOCAL_PATH,
			CourseWareFile.META_COURSE_WARE_STUDENT_ID,
			CourseWareFile.META_COURSE_WARE_STUDENT_NAME };

	public CourseWareFile(aqua _aqua, JSONObject obj) {
		super(_aqua);
		addNeedMetadatas(needFields);
		setByJSONObject(obj);
		this.thumbnailFolderName = "coursewarethumbnails/";
	}

	/**
	 * The token fields are assigned before setByJSONObject, so any of them present and non-null in
	 * the JSON's metadata overrides the argument passed here.
	 */
	public CourseWareFile(aqua _aqua, JSONObject obj, int _fileType,
			String _aquatoken, long _expires, String _uriprefix,
			String _moviethumbnail) {
		super(_aqua);
		addNeedMetadatas(needFields);
		this.fileType = _fileType;
		this.aquatoken = _aquatoken;
		this.expires = _expires;
		this.uriprefix = _uriprefix;
		this.moviethumbnail = _moviethumbnail;
		setByJSONObject(obj);
		this.thumbnailFolderName = "coursewarethumbnails/";
	}

	public CourseWareFile(aqua _aqua) {
		super(_aqua);
		addNeedMetadatas(needFields);
		this.thumbnailFolderName = "coursewarethumbnails/";
	}

	@Override
	public String getURL() {
		// Stays empty when the object is empty or when objectName or parentURI is null.
		String ret = "";
		String tokenStr = this.aquatoken;
		if (this.aquatoken != null) {
			// A token of the form "a:b" has each half URL-encoded separately and the colon kept,
			// e.g. "k:x y" becomes "k:x+y". With any other number of parts, or if encoding throws,
			// the raw token is used.
			String[] token = this.aquatoken.split(":");
			if (token.length == 2) {
				try {
					tokenStr = URLEncoder.encode(token[0], "UTF-8") + ":"
							+ URLEncoder.encode(token[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// Result is parentURI + objectName, plus "?aquatoken=…&expires=…&uriprefix=…" only when a
		// token exists, then passed through formatRequestURI.
		if (!this.isEmpty() && this.objectName != null && this.parentURI != null)
			ret = this.mAqua.formatRequestURI("GET", this.parentURI
					+ this.objectName
					+ ((tokenStr != null) ? "?aquatoken=" + tokenStr
							+ "&expires=" + this.expires + "&uriprefix="
							+ this.uriprefix : ""));
		Log.info("getURL = " + ret);
		return ret;
	}

	@Override
	public String getThumbnailURL() {
		// The superclass thumbnail wins; a thumbnail is derived from the file type only when it is
		// null or empty.
		String ret = super.getThumbnailURL();
		if (ret == null || ret.length() == 0) {
			String tokenStr = this.aquatoken;
			if (this.aquatoken != null) {
				String[] token = this.aquatoken.split(":");
				if (token.length == 2) {
					try {
						tokenStr = URLEncoder.encode(token[0], "UTF-8") + ":"
								+ URLEncoder.encode(token[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// The token query string is appended to each branch exactly as in getURL.
			if (!this.isEmpty() && this.parentURI != null && this.objectID != null) {
				// Type 1 uses parentURI + "coursewarethumbnails/" + objectID. Type 2 uses
				// moviethumbnail as the whole path and needs it non-null.
				if (this.fileType == 1) {
					ret = this.mAqua.formatRequestURI("GET",
							this.parentURI
									+ "coursewarethumbnails/"
									+ this.objectID
									+ ((tokenStr != null) ? "?aquatoken="
											+ tokenStr + "&expires="
											+ this.expires + "&uriprefix="
											+ this.uriprefix : ""));
				} else if (this.fileType == 2 && this.moviethumbnail != null) {
					ret = this.mAqua.formatRequestURI(
							"GET",
							this.moviethumbnail
									+ ((tokenStr != null) ? "?aquatoken="
											+ tokenStr + "&expires="
											+ this.expires + "&uriprefix="
											+ this.uriprefix : ""));
				} else if (this.fileType == 4) {
					// Type 4 needs exactly one dot in the name: "deck.ppt" gives parentURI +
					// "deck_1.JPEG", while "a.b.ppt" or "deck" yields no derived URL.
					String[] nameParts = this.objectName.split("\\.");
					if (nameParts.length == 2) {
						ret = this.mAqua.formatRequestURI("GET",
								this.parentURI
										+ nameParts[0]
										+ "_1.JPEG"
										+ ((tokenStr != null) ? "?aquatoken="
												+ tokenStr + "&expires="
												+ this.expires + "&uriprefix="
												+ this.uriprefix : ""));
					}
				}
			}
		}
		Log.info("getThumbnailURL = " + ret);
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		// Fields are added only when the superclass output has a "metadata" object. fileSequence,
		// fileSize and isCover are always written; the rest only when non-null, or positive for
		// fileType and expires.
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (this.coursewareObjectID != null)
						meta.put(META_COURSE_WARE_OBJECTID,
								this.coursewareObjectID);
					if (this.fileName != null)
						meta.put(META_COURSE_WARE_FILE_NAME, this.fileName);
					if (this.studentId != null)
						meta.put(META_COURSE_WARE_STUDENT_ID, this.studentId);
					if (this.studentName != null)
						meta.put(META_COURSE_WARE_STUDENT_NAME,
								this.studentName);
					meta.put(META_COURSE_WARE_FILE_SEQUENCE, this.fileSequence);
					meta.put(META_COURSE_WARE_FILE_SIZE, this.fileSize);
					if (this.uploadStatus != null)
						meta.put(META_COURSE_WARE_UPLOAD_STATUS,
								this.uploadStatus);
					meta.put(META_COURSE_WARE_IS_COVER, this.isCover);
					if (this.fileLocalPath != null)
						meta.put(META_COURSE_WARE_FILE_LOCAL_PATH,
								this.fileLocalPath);
					if (fileType > 0)
						meta.put(SELF_META_FILE_TYPE, this.fileType);
					if (this.aquatoken != null)
						meta.put(SELF_META_AQUATOKEN, this.aquatoken);
					if (this.expires > 0)
						meta.put(SELF_META_EXPIRES, this.expires);
					if (this.uriprefix != null)
						meta.put(SELF_META_URIPREFIX, this.uriprefix);
					if (this.moviethumbnail != null)
						meta.put(SELF_META_MOVIE_THUMBNAIL, this.moviethumbnail);
					if (pptDownLoadURL != null) {
						meta.put(SELF_META_PPT_DOWNLOAD_URL, this.pptDownLoadURL);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * The fields are set on the caller's thread before the worker starts. On success the Handler
	 * receives what 0 with this object in obj; on any failure it receives an empty message with
	 * what 1.
	 */
	public void add(String _pathAndName, String _parentObjectID,
			int _fileSequence, String userId, String userName,
			final ProgressCallBack<aquaObject> uploadProgressCallBack,
			final Handler handler) {
		this.coursewareObjectID = _parentObjectID;
		this.parentObjectId = _parentObjectID;
		this.studentId = userId;
		this.studentName = userName;
		this.fileSequence = _fileSequence;
		this.setPathAndName(_pathAndName);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = false;
				// A null _parentObjectID means no container exists yet. For example, parentURI
				// "/x/MyCourse/" drops its last character and keeps the text after the final "/",
				// giving "MyCourse"; this assumes parentURI ends in a separator.
				if (coursewareObjectID == null) {
					// create the parent courseware container, named after the last segment of parentURI
					aquaContainer courseWareContainer = new aquaContainer(mAqua);
					JSONObject obj = new JSONObject();
					try {
						String courseWareName = parentURI.substring(0,
								parentURI.length() - 1);
						courseWareName = courseWareName.substring(courseWareName.lastIndexOf("/") + 1);
						obj.put(CourseWare.META_COURSE_WARE_NAME, courseWareName);
						obj.put(CourseWare.META_COURSE_WARE_TYPE, "1");
					} catch (JSONException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
					ret = courseWareContainer
							.createCDMIObject(parentURI,
									obj, true).isSuccess();
					// Both IDs adopt the new container's objectID. If creation fails they stay
					// null, so the upload below is skipped and message 1 is sent.
					if (ret) {
						coursewareObjectID = courseWareContainer.objectID;
						parentObjectId = courseWareContainer.objectID;
					}
				}
				// Only these five keys are sent with the create-upload; the other courseware
				// metadata is not included in this request.
				if (coursewareObjectID != null) {
					try {
						JSONObject meta = new JSONObject();
						meta.put("attachment_parentObjectId",
								parentObjectId);
						meta.put(CourseWareFile.META_COURSE_WARE_OBJECTID,
								coursewareObjectID);
						meta.put(CourseWareFile.META_COURSE_WARE_STUDENT_ID,
								studentId);
						meta.put(CourseWareFile.META_COURSE_WARE_STUDENT_NAME,
								studentName);
						meta.put(CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE,
								fileSequence);
						ret = uploadInThread(
								OPTION_CREATE, null,
								meta, uploadProgressCallBack).isSuccess();
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if (handler != null) {
					if (ret) {
						Message msg = new Message();
						msg.obj = CourseWareFile.this;
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}
		})).start();
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		// Reads happen only if the superclass parse succeeded, and they use its metadata field. A
		// key that is absent or null leaves the field's current value, such as a token passed to
		// the constructor. fileSequence uses optInt, which gives 0 for a non-numeric value. The
		// getInt and getLong calls throw instead, which skips every later key while still
		// returning the superclass result.
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COURSE_WARE_OBJECTID)
							&& !metadata.isNull(META_COURSE_WARE_OBJECTID))
						this.coursewareObjectID = metadata
								.getString(META_COURSE_WARE_OBJECTID);
					if (metadata.has(META_COURSE_WARE_FILE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_FILE_NAME))
						this.fileName = metadata
								.getString(META_COURSE_WARE_FILE_NAME);
					if (metadata.has(META_COURSE_WARE_FILE_SEQUENCE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SEQUENCE))
						this.fileSequence = metadata
								.optInt(META_COURSE_WARE_FILE_SEQUENCE);
					if (metadata.has(META_COURSE_WARE_FILE_SIZE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SIZE))
						this.fileSize = metadata
								.getInt(META_COURSE_WARE_FILE_SIZE);
					if (metadata.has(META_COURSE_WARE_UPLOAD_STATUS)
							&& !metadata.isNull(META_COURSE_WARE_UPLOAD_STATUS))
						this.uploadStatus = metadata
								.getString(META_COURSE_WARE_UPLOAD_STATUS);
					if (metadata.has(META_COURSE_WARE_IS_COVER)
							&& !metadata.isNull(META_COURSE_WARE_IS_COVER))
						this.isCover = metadata
								.getInt(META_COURSE_WARE_IS_COVER);
					if (metadata.has(META_COURSE_WARE_FILE_LOCAL_PATH)
							&& !metadata
									.isNull(META_COURSE_WARE_FILE_LOCAL_PATH))
						this.fileLocalPath = metadata
								.getString(META_COURSE_WARE_FILE_LOCAL_PATH);
					if (metadata.has(SELF_META_FILE_TYPE)
							&& !metadata.isNull(SELF_META_FILE_TYPE))
						this.fileType = metadata.getInt(SELF_META_FILE_TYPE);
					if (metadata.has(SELF_META_AQUATOKEN)
							&& !metadata.isNull(SELF_META_AQUATOKEN))
						this.aquatoken = metadata
								.getString(SELF_META_AQUATOKEN);
					if (metadata.has(SELF_META_EXPIRES)
							&& !metadata.isNull(SELF_META_EXPIRES))
						this.expires = metadata.getLong(SELF_META_EXPIRES);
					if (metadata.has(SELF_META_URIPREFIX)
							&& !metadata.isNull(SELF_META_URIPREFIX))
						this.uriprefix = metadata
								.getString(SELF_META_URIPREFIX);
					if (metadata.has(SELF_META_MOVIE_THUMBNAIL)
							&& !metadata.isNull(SELF_META_MOVIE_THUMBNAIL)) {
						this.moviethumbnail = metadata
								.getString(SELF_META_MOVIE_THUMBNAIL);
					}
					if (metadata.has(SELF_META_PPT_DOWNLOAD_URL)
							&& !metadata.isNull(SELF_META_PPT_DOWNLOAD_URL)) {
						this.pptDownLoadURL = metadata
								.getString(SELF_META_PPT_DOWNLOAD_URL);
					}
					if (metadata.has(META_COURSE_WARE_STUDENT_ID)
							&& !metadata.isNull(META_COURSE_WARE_STUDENT_ID)) {
						this.studentId = metadata
								.getString(META_COURSE_WARE_STUDENT_ID);
					}
					if (metadata.has(META_COURSE_WARE_STUDENT_NAME)
							&& !metadata.isNull(META_COURSE_WARE_STUDENT_NAME)) {
						this.studentName = metadata
								.getString(META_COURSE_WARE_STUDENT_NAME);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
