/*
 * Loads one homework work item and its courseware picture list from the aqua storage service, and
 * serializes it back to JSON. The constructor starts a background thread at once. That thread
 * reads the work container's metadata and builds a signed request from its access type, request
 * URI and content type. It then parses the response with setByJSONObject, which builds the
 * PictureList and passes on the token, expiry and URI prefix, and loads that list online. The
 * caller's Handler gets exactly one message: what 0 on full success, what 1 otherwise. All fields
 * are public and are written by that background thread.
 */
package com.syterix.libpicturebook.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.aqua;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libpicturebook.LibPictureBookDefaultValue;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the work's own fields (subject, description, type) beside the courseware fields returned
 * by the fetch request.
 */
public class Homework extends aquaObject {
	private static Logger Log = Logger.getLogger(Homework.class);

	/**
	 * Metadata keys shared by toJSONObject and setByJSONObject, so a serialized Homework can be
	 * parsed back into the same fields.
	 */
	public static String META_COURSE_WARE_NAME = "courseware_name";
	public static String META_COURSE_WARE_COVERS_FILE_OBJECTID = "courseware_covers_file_objectID";
	public static String META_COURSE_WARE_USERID = "user_id";
	public static String META_COURSE_WARE_TYPE = "courseware_type";
	public static String META_COURSE_WARE_FILE_COUNT = "file_count";
	public static String META_COURSE_WARE_TAGS = "tags";
	public static String META_COURSE_WARE_COURSEHOURIDS = "coursehour_IDs";

	public static String META_WORK_SUBJECT = "work_subject";
	public static String META_WORK_DESC = "work_desc";
	public static String META_WORK_TYPE = "work_type";

	/**
	 * Keys read from the work container's metadata; access_type, content_type and request_uri
	 * drive the fetch request and are never stored on this object.
	 */
	public static String SELF_META_WORK_ID = "work_id";
	public static String SELF_META_ACCESS_TYPE = "access_type";
	public static String SELF_META_CONTENT_TYPE = "content_type";
	public static String SELF_META_REQUEST_URI = "request_uri";
	public static String SELF_META_AQUATOKEN = "aquatoken";
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";
	public static String SELF_META_SHARETYPE = "share_type";

	public static String SELF_META_LIST = "picturfilelist";

	/**
	 * Holds only the courseware keys; the work and token keys are not in this array.
	 */
	public static final String[] needFields = { META_COURSE_WARE_NAME,
			META_COURSE_WARE_COVERS_FILE_OBJECTID, META_COURSE_WARE_USERID,
			META_COURSE_WARE_TYPE, META_COURSE_WARE_FILE_COUNT,
			META_COURSE_WARE_TAGS, META_COURSE_WARE_COURSEHOURIDS };

	public String workID = null;
	public String workSubject = null;
	public String workDesc = null;
	public String workType = null;

	public String coursewareName = null;
	public String coursewareCoversFileObjectID = null;
	public String userID = null;
	/**
	 * Default 1 is the only value for which the fetch thread goes on to load the picture list
	 * online.
	 */
	public int coursewareType = 1;
	public int fileCount = 0;
	public String tags = null;
	public String coursehourIDs = null;
	public String aquatoken = null;
	/**
	 * A value of 0 means unset: toJSONObject omits expires unless it is greater than zero.
	 */
	public long expires = 0;
	public String uriprefix = null;
	public String share_type = null;

	/**
	 * Built inside setByJSONObject, either from embedded JSON or from this object's URI plus the
	 * token fields.
	 */
	public PictureList list = null;

	/**
	 * Field initializers, including getThread, run before this body, and getHandler is assigned
	 * before the thread starts, so run() always finds both set.
	 */
	public Homework(aqua _aqua, String workID, Handler handler) {
		super(_aqua);
		this.workID = workID;
		getHandler = new WeakHandler(handler);
		new Thread(getThread).start();
	}

	@Override
	public JSONObject toJSONObject() {
		// Returns null if the superclass returns null, and adds fields only when the superclass
		// produced a metadata object; string fields that are null are skipped.
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (coursewareName != null)
						meta.put(META_COURSE_WARE_NAME, coursewareName);
					if (coursewareCoversFileObjectID != null)
						meta.put(META_COURSE_WARE_COVERS_FILE_OBJECTID,
								coursewareCoversFileObjectID);
					if (userID != null)
						meta.put(META_COURSE_WARE_USERID, userID);
					// Always written, even at defaults (type 1, count 0), so parsing back restores
					// the same numbers.
					meta.put(META_COURSE_WARE_TYPE, coursewareType);
					meta.put(META_COURSE_WARE_FILE_COUNT, fileCount);
					if (tags != null)
						meta.put(META_COURSE_WARE_TAGS, tags);
					if (coursehourIDs != null)
						meta.put(META_COURSE_WARE_COURSEHOURIDS, coursehourIDs);
					if (aquatoken != null)
						meta.put(SELF_META_AQUATOKEN, aquatoken);
					if (expires > 0)
						meta.put(SELF_META_EXPIRES, expires);
					if (uriprefix != null)
						meta.put(SELF_META_URIPREFIX, uriprefix);
					if (share_type != null)
						meta.put(SELF_META_SHARETYPE, share_type);
					if (workID != null)
						meta.put(SELF_META_WORK_ID, workID);
					if (workSubject != null)
						meta.put(META_WORK_SUBJECT, workSubject);
					if (workDesc != null)
						meta.put(META_WORK_DESC, workDesc);
					if (workType != null)
						meta.put(META_WORK_TYPE, workType);
					// The picture list is nested as a whole JSON object under its own key, which
					// setByJSONObject prefers over rebuilding the list by URI.
					if (list != null)
						meta.put(SELF_META_LIST, list.toJSONObject());
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		// Overlays fields only when the superclass accepted the object. Absent or JSON-null keys
		// leave the current value in place. A JSONException, for example getInt on a non-numeric
		// courseware_type, is logged and stops parsing at that key, so later fields and the list
		// stay as they were.
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(SELF_META_WORK_ID)
							&& !metadata.isNull(SELF_META_WORK_ID))
						workID = metadata.getString(SELF_META_WORK_ID);
					if (metadata.has(META_WORK_TYPE)
							&& !metadata.isNull(META_WORK_TYPE))
						workType = metadata.getString(META_WORK_TYPE);
					if (metadata.has(META_WORK_SUBJECT)
							&& !metadata.isNull(META_WORK_SUBJECT))
						workSubject = metadata.getString(META_WORK_SUBJECT);
					if (metadata.has(META_WORK_DESC)
							&& !metadata.isNull(META_WORK_DESC))
						workDesc = metadata.getString(META_WORK_DESC);

					if (metadata.has(META_COURSE_WARE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_NAME))
						coursewareName = metadata
								.getString(META_COURSE_WARE_NAME);
					if (metadata.has(META_COURSE_WARE_COVERS_FILE_OBJECTID)
							&& !metadata
									.isNull(META_COURSE_WARE_COVERS_FILE_OBJECTID))
						coursewareCoversFileObjectID = metadata
								.getString(META_COURSE_WARE_COVERS_FILE_OBJECTID);
					if (metadata.has(META_COURSE_WARE_USERID)
							&& !metadata.isNull(META_COURSE_WARE_USERID))
						userID = metadata.getString(META_COURSE_WARE_USERID);
					if (metadata.has(META_COURSE_WARE_TYPE)
							&& !metadata.isNull(META_COURSE_WARE_TYPE))
						coursewareType = metadata
								.getInt(META_COURSE_WARE_TYPE);
					if (metadata.has(META_COURSE_WARE_FILE_COUNT)
							&& !metadata.isNull(META_COURSE_WARE_FILE_COUNT))
						fileCount = metadata
								.getInt(META_COURSE_WARE_FILE_COUNT);
					if (metadata.has(META_COURSE_WARE_TAGS)
							&& !metadata.isNull(META_COURSE_WARE_TAGS))
						tags = metadata.getString(META_COURSE_WARE_TAGS);
					if (metadata.has(META_COURSE_WARE_COURSEHOURIDS)
							&& !metadata
									.isNull(META_COURSE_WARE_COURSEHOURIDS))
						coursehourIDs = metadata
								.getString(META_COURSE_WARE_COURSEHOURIDS);
					if (metadata.has(SELF_META_AQUATOKEN)
							&& !metadata.isNull(SELF_META_AQUATOKEN))
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					if (metadata.has(SELF_META_EXPIRES)
							&& !metadata.isNull(SELF_META_EXPIRES))
						expires = metadata.getLong(SELF_META_EXPIRES);
					if (metadata.has(SELF_META_URIPREFIX)
							&& !metadata.isNull(SELF_META_URIPREFIX))
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
					if (metadata.has(SELF_META_SHARETYPE)
							&& !metadata.isNull(SELF_META_SHARETYPE))
						share_type = metadata.getString(SELF_META_SHARETYPE);

					// An embedded list wins; otherwise a list is built for the URI parentURI +
					// objectName, and only when both parts are known.
					if (metadata.has(SELF_META_LIST)
							&& !metadata.isNull(SELF_META_LIST))
						list = new PictureList(mAqua,
								metadata.getJSONObject(SELF_META_LIST));
					else if (parentURI != null && objectName != null)
						list = new PictureList(mAqua, parentURI + objectName,
								aquatoken, expires, uriprefix);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * The caller's Handler is wrapped in a WeakHandler so the pending fetch does not hold it
	 * strongly.
	 */
	private WeakHandler getHandler = null;
	private Runnable getThread = new Runnable() {
		@Override
		public void run() {
			// what starts as 1 (failure) and is changed to 0 only once both the response and the
			// list load succeed.
			Message msg = new Message();
			msg.what = 1;

			// Reads the container at HomeWorksRootFolder + workID + "/"; for workID "w1" the path
			// ends in "w1/". Only the listed metadata keys are requested.
			aquaObject workObject = new aquaObject(mAqua,
					"application/cdmi-container",
					LibPictureBookDefaultValue.HomeWorksRootFolder
							+ workID
							+ "/",
					new String[] { META_WORK_SUBJECT, META_WORK_DESC,
							SELF_META_ACCESS_TYPE, SELF_META_CONTENT_TYPE,
							SELF_META_REQUEST_URI, SELF_META_AQUATOKEN,
							SELF_META_EXPIRES, SELF_META_URIPREFIX,
							SELF_META_SHARETYPE, META_WORK_TYPE }, true);
			// With no container metadata, nothing is requested and the message keeps what 1.
			if (workObject.metadata != null) {
				try {
					if (workObject.metadata.has(META_WORK_SUBJECT)
							&& !workObject.metadata.isNull(META_WORK_SUBJECT))
						workSubject = workObject.metadata
								.getString(META_WORK_SUBJECT);
					if (workObject.metadata.has(META_WORK_DESC)
							&& !workObject.metadata.isNull(META_WORK_DESC))
						workDesc = workObject.metadata
								.getString(META_WORK_DESC);
					if (workObject.metadata.has(META_WORK_TYPE)
							&& !workObject.metadata.isNull(META_WORK_TYPE))
						workType = workObject.metadata
								.getString(META_WORK_TYPE);

					// The request is made only when access type, content type and request URI are
					// all present, non-null and non-empty.
					if (workObject.metadata.has(SELF_META_ACCESS_TYPE)
							&& !workObject.metadata
									.isNull(SELF_META_ACCESS_TYPE)
							&& workObject.metadata.getString(
									SELF_META_ACCESS_TYPE).length() > 0
							&& workObject.metadata
									.has(SELF_META_CONTENT_TYPE)
							&& !workObject.metadata
									.isNull(SELF_META_CONTENT_TYPE)
							&& workObject.metadata.getString(
									SELF_META_CONTENT_TYPE).length() > 0
							&& workObject.metadata
									.has(SELF_META_REQUEST_URI)
							&& !workObject.metadata
									.isNull(SELF_META_REQUEST_URI)
							&& workObject.metadata.getString(
									SELF_META_REQUEST_URI).length() > 0) {
						// Stays null, and then no aquatoken parameter is sent, unless the token
						// splits on ':' into exactly two parts.
						String tokenStr = null;
						if (workObject.metadata.has(SELF_META_AQUATOKEN)) {
							String[] token = workObject.metadata
									.getString(SELF_META_AQUATOKEN).split(":");
							if (token.length == 2) {
								try {
									// Each side is URL-encoded on its own and the colon is kept
									// literal: "a b:c" becomes "a+b:c".
									tokenStr = URLEncoder.encode(token[0],
											"UTF-8")
											+ ":"
											+ URLEncoder.encode(token[1],
													"UTF-8");
								} catch (UnsupportedEncodingException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
						// The query is the required-metadata string followed by optional parts,
						// for example "...&uriprefix=p&expires=100&aquatoken=a:b". Each part is
						// appended only when its value is non-empty, or for the token only when it
						// was encoded.
						xhr.xhrParameter parameter = mAqua.getRequestParameter(
								workObject.metadata
										.getString(SELF_META_ACCESS_TYPE),
								workObject.metadata
										.getString(SELF_META_REQUEST_URI),
								getNeedMetadataString()
										+ (workObject.metadata
												.has(SELF_META_URIPREFIX)
												&& !workObject.metadata
														.isNull(SELF_META_URIPREFIX)
												&& workObject.metadata
														.getString(
																SELF_META_URIPREFIX)
														.length() > 0 ? "&uriprefix="
												+ workObject.metadata
														.getString(SELF_META_URIPREFIX)
												: "")
										+ (workObject.metadata
												.has(SELF_META_EXPIRES)
												&& !workObject.metadata
														.isNull(SELF_META_EXPIRES)
												&& workObject.metadata
														.getString(
																SELF_META_EXPIRES)
														.length() > 0 ? "&expires="
												+ workObject.metadata
														.getString(SELF_META_EXPIRES)
												: "")
										+ (tokenStr != null ? "&aquatoken="
												+ tokenStr : ""), null,
								workObject.metadata
										.getString(SELF_META_CONTENT_TYPE),
								false);
						xhr.xhrResponse response = xhr.requestToServer(parameter);
						// Only an HTTP 200 with a non-null body is parsed; any other result leaves
						// what at 1.
						if (response != null
								&& response.code == 200
								&& response.result != null) {
							JSONObject responseJson = new JSONObject(response.result);
							// The token, expiry and prefix are copied only when all three are
							// non-empty. Copying them before setByJSONObject lets the PictureList
							// built there carry them. Values in the response metadata can still
							// override them.
							if (workObject.metadata.has(SELF_META_AQUATOKEN)
									&& !workObject.metadata
											.isNull(SELF_META_AQUATOKEN)
									&& workObject.metadata.getString(
											SELF_META_AQUATOKEN).length() > 0
									&& workObject.metadata
											.has(SELF_META_EXPIRES)
									&& !workObject.metadata
											.isNull(SELF_META_EXPIRES)
									&& workObject.metadata.getString(
											SELF_META_EXPIRES).length() > 0
									&& workObject.metadata.has(SELF_META_URIPREFIX)
									&& !workObject.metadata
											.isNull(SELF_META_URIPREFIX)
									&& workObject.metadata.getString(
											SELF_META_URIPREFIX).length() > 0) {
								aquatoken = workObject.metadata
										.getString(SELF_META_AQUATOKEN);
								expires = workObject.metadata
										.getLong(SELF_META_EXPIRES);
								uriprefix = workObject.metadata
										.getString(SELF_META_URIPREFIX);
							}

							setByJSONObject(responseJson);
							// For any other courseware type the message keeps what 1 even after a
							// successful parse.
							if (coursewareType == 1) {
								if (list != null && list.getOnline(true, IAquaBaseList.MODE_UPDATE).code == 200)
									msg.what = 0;
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// Sent once per fetch, whether the run succeeds, exits early or catches a
			// JSONException.
			getHandler.sendMessge(msg);
		}
	};
}
