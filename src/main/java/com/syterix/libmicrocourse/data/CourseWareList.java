/*
 * Builds a list of course-ware objects for one course hour by querying the store for objects whose
 * parentURI is either the course-ware folder or that path cut at its second-to-last slash, with
 * share_type "view" or "download". The constructor sets up this query. getObjectByJSONObject turns
 * each result into a CourseWare by fetching the full object through the request data in the
 * result's metadata, and for items of type 2 it also fetches a default thumbnail. listProcessing
 * drops repeated objectIDs, puts a non-empty teacher-notes item first and recomputes listCount.
 * toJSONObject and setByJSONObject carry the four ID fields next to the base list's JSON.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件列表
 */
public class CourseWareList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseWareList.class);
	private final static String ATTR_COURSE_HOUR_ID = "coursehourID";
	private final static String ATTR_COURSE_ID = "courseID";
	private final static String ATTR_SHARE_COURSE_WARE_OBJECT_ID = "shareCourseWareObjectID";
	private final static String ATTR_MY_COURSE_WARE_OBJECT_ID = "myCourseWareObjectID";
	/**
	 * The constructor sets the course hour and course IDs; the two object IDs are set in this file
	 * only by setByJSONObject.
	 */
	public String mCoursehourID = null;
	public String mCourseID = null;
	public String mShareCourseWareObjectID = null;
	public String mMyCourseWareObjectID = null;

	/**
	 * Stays null unless listProcessing finds a non-empty teacher-notes item with an objectID and a
	 * list.
	 */
	public CourseWare teacherNotes = null;

	public CourseWareList(aqua _aqua, String _courseID, String _coursehourID) {
		super(_aqua);
		setEachNumber(0);
		mCoursehourID = _coursehourID;
		mCourseID = _courseID;
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		String path = MicroCourseDefaultValue.getCourseWareRootFolderPath(_courseID, _coursehourID);
		// Four condition slots, each pairing a parentURI test with a share_type test; slots 0 and
		// 1 use the course-ware folder, slots 2 and 3 use the cut path.
		_query.setRootCondition(0, "parentURI", "==", path);
		_query.setMetadataCondition(0, "share_type", "==", "view");
		_query.setRootCondition(1, "parentURI", "==", path);
		_query.setMetadataCondition(1, "share_type", "==", "download");
		// Cuts at the last slash, then keeps everything up to and including the slash before it;
		// for "/a/b/c/" this gives "/a/b/c" and then "/a/b/". The path is expected to contain a
		// slash.
		String tmp = path.substring(0, path.lastIndexOf("/"));
		tmp = tmp.substring(0, tmp.lastIndexOf("/") + 1);
		_query.setRootCondition(2, "parentURI", "==", tmp);
		_query.setMetadataCondition(2, "share_type", "==", "view");
		_query.setRootCondition(3, "parentURI", "==", tmp);
		_query.setMetadataCondition(3, "share_type", "==", "download");
		// getObjectByJSONObject reads these metadata fields from each result to build its
		// follow-up request.
		String needFields[] = { "access_type", "content_type",
				"request_uri", "aquatoken", "expires",
				"uriprefix", "share_type" };
		_query.setMetadataNeedAllFields(needFields);
		setAquaQuery(_query);
	}

	@Override
	public JSONObject toJSONObject() {
		// Only non-null IDs are written, so a null field leaves its key out instead of storing a
		// JSON null.
		JSONObject ret = super.toJSONObject();
		try {
			if (mCoursehourID != null) {
				ret.put(ATTR_COURSE_HOUR_ID, mCoursehourID);
			}
			if (mCourseID != null) {
				ret.put(ATTR_COURSE_ID, mCourseID);
			}
			if (mShareCourseWareObjectID != null) {
				ret.put(ATTR_SHARE_COURSE_WARE_OBJECT_ID,
						mShareCourseWareObjectID);
			}
			if (mMyCourseWareObjectID != null) {
				ret.put(ATTR_MY_COURSE_WARE_OBJECT_ID, mMyCourseWareObjectID);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		// The extra fields are read only after the base list accepted the object; a missing or
		// JSON-null key leaves the current value in place.
		if (ret && (obj != null)) {
			try {
				if (obj.has(ATTR_COURSE_HOUR_ID)
						&& (obj.isNull(ATTR_COURSE_HOUR_ID) == false)) {
					mCoursehourID = obj.getString(ATTR_COURSE_HOUR_ID);
				}
				if (obj.has(ATTR_COURSE_ID) && (obj.isNull(ATTR_COURSE_ID) == false)) {
					mCourseID = obj.getString(ATTR_COURSE_ID);
				}
				if (obj.has(ATTR_SHARE_COURSE_WARE_OBJECT_ID) && 
						(obj.isNull(ATTR_SHARE_COURSE_WARE_OBJECT_ID) == false)) {
					mShareCourseWareObjectID = obj.getString(ATTR_SHARE_COURSE_WARE_OBJECT_ID);
				}
				if (obj.has(ATTR_MY_COURSE_WARE_OBJECT_ID)
						&& (obj.isNull(ATTR_MY_COURSE_WARE_OBJECT_ID) == false)) {
					mMyCourseWareObjectID = obj.getString(ATTR_MY_COURSE_WARE_OBJECT_ID);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		// Stays null when metadata is missing, when access_type, content_type or request_uri is
		// missing or empty, when the request fails, or on a JSONException.
		aquaObject ret = null;
		try {
			if (obj.has("metadata")
					&& (obj.isNull("metadata") == false)) {
				JSONObject metadata = obj.getJSONObject("metadata");
				if (metadata.has("access_type")
						&& (metadata.isNull("access_type") == false)
						&& (metadata.getString("access_type").length() > 0)
						&& metadata.has("content_type")
						&& (metadata.isNull("content_type") == false)
						&& (metadata.getString("content_type").length() > 0)
						&& metadata.has("request_uri")
						&& (metadata.isNull("request_uri") == false)
						&& (metadata.getString("request_uri").length() > 0)) {
					xhr.xhrParameter parameter = null;
					String tokenStr = null;
					// The token is URL-encoded only when splitting on ":" yields exactly two
					// parts; for example "a b:c" becomes "a+b:c". Any other shape leaves tokenStr
					// null, and the token is then left out of both requests.
					if (metadata.has("aquatoken")) {
						String[] token = metadata
								.getString("aquatoken").split(":");
						if (token.length == 2) {
							try {
								tokenStr = URLEncoder.encode(token[0], "UTF-8")
										+ ":"
										+ URLEncoder.encode(token[1], "UTF-8");
							} catch (UnsupportedEncodingException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
					// The query string starts with the fields CourseWare needs, then adds
					// &uriprefix, &expires and &aquatoken, each only when its value is non-empty.
					parameter = mAqua.getRequestParameter(
							metadata.getString("access_type"),
							metadata.getString("request_uri"),
							(new CourseWare(mAqua)).getNeedMetadataString()
									+ ((metadata.has("uriprefix")
											&& (metadata
													.isNull("uriprefix") == false) && (metadata
											.getString("uriprefix")
											.length() > 0)) ? "&uriprefix="
											+ metadata.getString("uriprefix")
											: "")
									+ ((metadata.has("expires")
											&& (metadata
													.isNull("expires") == false) && (metadata
											.getString("expires")
											.length() > 0)) ? "&expires="
											+ metadata.getString("expires")
											: "")
									+ ((tokenStr != null) ? "&aquatoken="
											+ tokenStr
											: ""), null, metadata
									.getString("content_type"), false);
					xhr.xhrResponse response = xhr.requestToServer(parameter);
					// The body is parsed only for a 200 response with a result; other responses
					// leave ret null.
					if ((response != null) && (response.code == 200)
							&& (response.result != null)) {
						JSONObject tmp = new JSONObject(response.result);
						// The token, expiry and prefix go to CourseWare only when all three are
						// present and non-empty; otherwise the plain constructor is used.
						if (metadata.has("aquatoken")
								&& (metadata.isNull("aquatoken") == false)
								&& (metadata.getString("aquatoken")
										.length() > 0)
								&& metadata.has("expires")
								&& (metadata.isNull("expires") == false)
								&& (metadata.getString("expires")
										.length() > 0)
								&& metadata.has("uriprefix")
								&& (metadata.isNull("uriprefix") == false)
								&& (metadata.getString("uriprefix")
										.length() > 0)) {
							ret = new CourseWare(mAqua, tmp,
									metadata.getString("aquatoken"),
									metadata.getLong("expires"),
									metadata.getString("uriprefix"),
									metadata.getString("share_type"));
						} else {
							ret = new CourseWare(mAqua, tmp);
						}
						// For type 2 items the thumbnail object at parentURI + objectName +
						// "coursewarethumbnails/default" is requested, asking only for its
						// parentURI and objectName.
						if ((ret != null)
								&& (((CourseWare) ret).coursewareType == 2)) {
							xhr.xhrParameter xhrParam = mAqua.getRequestParameter(
									"GET", ((CourseWare) ret).parentURI
											+ ((CourseWare) ret).objectName
											+ "coursewarethumbnails/default",
									"parentURI;objectName"
											+ ((((CourseWare) ret).uriprefix != null)
													&& (((CourseWare) ret).uriprefix.length() > 0) ? "&uriprefix="
													+ ((CourseWare) ret).uriprefix
													: "")
											+ ((tokenStr != null) ? "&aquatoken="
													+ tokenStr : "")
											+ ((((CourseWare) ret).expires > 0L) ? "&expires="
													+ ((CourseWare) ret).expires
													: ""), null,
									"application/cdmi-object",
									false);
							xhr.xhrResponse response1 = xhr
									.requestToServer(xhrParam);
							if ((response1 != null) && (response1.code == 200)
									&& (response1.result != null)) {
								try {
									JSONObject obj1 = new JSONObject(
											response1.result);
									// The cover ID is the thumbnail's parentURI plus its
									// objectName, and it is copied to the item's list when that
									// list exists. If this request fails, the item is still
									// returned without a cover.
									if (obj1.has("parentURI")
											&& obj1.has("objectName")) {
										((CourseWare) ret).coursewareCoversFileObjectID = obj1
												.getString("parentURI")
												+ obj1.getString("objectName");
										if (((CourseWare) ret).list != null) {
											((CourseWare) ret).list.moviethumbnail = ((CourseWare) ret).coursewareCoversFileObjectID;
										}
									}
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	@Override
	public void listProcessing() {
		super.listProcessing();
		// remove entries with duplicate objectID
		for (int i = 0; i < (_objectList.size() - 1); i++) {
			if (_objectList.get(i).objectID != null) {
				for (int j = i + 1; j < _objectList.size();) {
					if ((_objectList.get(j).objectID != null)
							&& (_objectList.get(i).objectID.compareTo(_objectList
									.get(j).objectID) == 0)) {
						_objectList.remove(j);
					} else {
						j++;
					}
				}
			}
		}
		
		// Teacher notes are read from the "teachernotes/" folder under the course hour's root
		// path.
		String strMyNotesRootFolder = MicroCourseDefaultValue.getTifSpacesCourseHourRootFolderPath(mCoursehourID);
		CourseWare _teacherNotes = new CourseWare(mAqua, strMyNotesRootFolder + "teachernotes" + "/", true);
		if ((false == _teacherNotes.isEmpty()) &&
				(_teacherNotes.objectID != null && _teacherNotes.list != null)) {
			_teacherNotes.list.get(true, 1);
			teacherNotes = _teacherNotes;	
			// The item is inserted at index 0 after deduplication, so it always comes first and is
			// not checked against the other entries.
			_objectList.add(0, teacherNotes);
		}
		
		// listCount is recomputed here so it counts both the removals and the inserted
		// teacher-notes item.
		listCount = _objectList.size();
	}
}
