/*
 * Loads the courseware list for one course hour. The constructor builds a query for objects shared
 * as view or download, both in the course-hour folder and in its parent folder.
 * getObjectByJSONObject turns each hit's metadata into a follow-up request and builds a CourseWare
 * from the JSON reply. listProcessing then drops duplicate object IDs and puts the teacher, shared
 * and personal note folders at the head. The course and hour IDs and the two note object IDs go in
 * and out of JSON with the base list state, and the note IDs are only set once listProcessing has
 * run.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseWareList.class);

	/**
	 * 课时id
	 */
	public String mCoursehourID = null;
	/**
	 * 课程id
	 */
	public String mCourseID = null;

	/**
	 * These are the JSON keys that toJSONObject writes and setByJSONObject reads for the four ID
	 * fields, so both methods depend on the same names.
	 */
	private static final String ATTR_COURSE_HOUR_ID = "coursehourID";
	private static final String ATTR_COURSE_ID = "courseID";
	private static final String ATTR_SHARE_COURSE_WARE_OBJECT_ID = "shareCourseWareObjectID";
	private static final String ATTR_MY_COURSE_WARE_OBJECT_ID = "myCourseWareObjectID";
	
	/**
	 * 共享笔记对象id
	 */
	public String mShareCourseWareObjectID = null;
	/**
	 * 我的笔记对象id
	 */
	public String mMyCourseWareObjectID = null;

	/**
	 * 我的笔记对象
	 */
	public CourseWare myNotes = null;
	/**
	 * 共享笔记对象
	 */
	public CourseWare shareNotes = null;
	/**
	 * 老师笔记对象
	 */
	public CourseWare teacherNotes = null;

	public CourseWareList(aqua _aqua, String _courseID, String _coursehourID) {
		super(_aqua);
		setEachNumber(EACH_NUMBER_GET_ALL);
		mCoursehourID = _coursehourID;
		mCourseID = _courseID;

		// 请求限定
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		String path = TifDefaultValue.getCourseWareRootFolderPath(_aqua,
				_courseID, _coursehourID);
		// Conditions 0 and 1 match objects directly in the course-hour folder whose share_type is
		// view or download; conditions 2 and 3 below repeat the same pair for the parent folder.
		_query.setRootCondition(0, "parentURI", "==",
				path);
		_query.setMetadataCondition(0, "share_type",
				"==", "view");
		_query.setRootCondition(1, "parentURI", "==",
				path);
		_query.setMetadataCondition(1, "share_type",
				"==", "download");

		// The parent folder is found by cutting off the last segment: for "/r/c1/h1/" the first
		// substring gives "/r/c1/h1" and the second keeps up to and including the next slash,
		// "/r/c1/". This expects a trailing slash, and a path with no "/" at all makes substring
		// throw.
		String parentPath = path.substring(0, path.lastIndexOf("/"));
		parentPath = parentPath.substring(0, parentPath.lastIndexOf("/") + 1);

		_query.setRootCondition(2, "parentURI", "==",
				parentPath);
		_query.setMetadataCondition(2, "share_type",
				"==", "view");
		_query.setRootCondition(3, "parentURI", "==",
				parentPath);
		_query.setMetadataCondition(3, "share_type",
				"==", "download");

		// <!-- metadata needs -->
		String[] needFields = { "access_type",
				"content_type",
				"request_uri",
				"aquatoken",
				"expires", "uriprefix",
				"share_type" };
		// Only these metadata fields are requested, and getObjectByJSONObject reads exactly these
		// to build its follow-up request.
		_query.setMetadataNeedAllFields(needFields);
		setAquaQuery(_query);
	}

	@Override
	public JSONObject toJSONObject() {
		// Only the IDs are added, not the loaded CourseWare note objects, and a null ID is left
		// out rather than written as JSON null.
		JSONObject ret = super.toJSONObject();

		try {
			if (null != mCoursehourID) {
				ret.put(ATTR_COURSE_HOUR_ID, mCoursehourID);
			}
			if (null != mCourseID) {
				ret.put(ATTR_COURSE_ID, mCourseID);
			}
			if (null != mShareCourseWareObjectID) {
				ret.put(ATTR_SHARE_COURSE_WARE_OBJECT_ID,
						mShareCourseWareObjectID);
			}
			if (null != mMyCourseWareObjectID) {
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
		// IDs are restored only when the base restore succeeded; a missing or JSON-null key leaves
		// the current field value, such as one set by the constructor, unchanged.
		if (ret) {
			if (obj != null) {
				try {
					if (obj.has(ATTR_COURSE_HOUR_ID)
					&& !obj.isNull(ATTR_COURSE_HOUR_ID)) {
						mCoursehourID = obj.getString(ATTR_COURSE_HOUR_ID);
					}
					if (obj.has(ATTR_COURSE_ID)
					&& !obj.isNull(ATTR_COURSE_ID)) {
						mCourseID = obj.getString(ATTR_COURSE_ID);
					}
					if (obj.has(ATTR_SHARE_COURSE_WARE_OBJECT_ID)
					&& !obj.isNull(ATTR_SHARE_COURSE_WARE_OBJECT_ID)) {
						mShareCourseWareObjectID = obj.getString(ATTR_SHARE_COURSE_WARE_OBJECT_ID);
					}
					if (obj.has(ATTR_MY_COURSE_WARE_OBJECT_ID)
					&& !obj.isNull(ATTR_MY_COURSE_WARE_OBJECT_ID)) {
						mMyCourseWareObjectID = obj.getString(ATTR_MY_COURSE_WARE_OBJECT_ID);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		// Stays null unless the hit has metadata with non-empty access_type, content_type and
		// request_uri and the follow-up request answers 200 with a body. It also stays null if a
		// JSONException occurs, for example a non-numeric expires or a missing share_type on the
		// token path.
		CourseWare ret = null;
		try {
			if (obj.has("metadata") && !obj.isNull("metadata")) {
				JSONObject metadata = obj.getJSONObject("metadata");
				if (metadata.has("access_type")
						&& !metadata.isNull("access_type")
						&& metadata.getString("access_type")
								.length() > 0
						&& metadata.has("content_type")
						&& !metadata.isNull("content_type")
						&& metadata
								.getString("content_type")
								.length() > 0
						&& metadata.has("request_uri")
						&& !metadata.isNull("request_uri")
						&& metadata.getString("request_uri")
								.length() > 0) {
					String tokenStr = null;// 令牌
					// The token is rebuilt only when splitting on ":" gives exactly two parts,
					// each URL-encoded separately so the joining colon stays literal; "ab:c d"
					// becomes "ab:c+d". Any other shape, or an encoding failure, leaves tokenStr
					// null and aquatoken out of the query.
					if (metadata.has("aquatoken")) {
						String[] token = metadata
								.getString("aquatoken")
								.split(":");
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
					// The query string is CourseWare's needed-metadata string followed by
					// &uriprefix, &expires and &aquatoken, each added only when present and
					// non-empty. The request uses the hit's own access_type, request_uri and
					// content_type.
					xhr.xhrParameter parameter = mAqua
							.getRequestParameter(
									metadata.getString("access_type"),
									metadata.getString("request_uri"),
									new CourseWare(mAqua)
											.getNeedMetadataString()
											+ ((metadata
													.has("uriprefix")
													&& !metadata
															.isNull("uriprefix") && metadata
													.getString(
															"uriprefix")
													.length() > 0) ? "&uriprefix="
													+ metadata
															.getString("uriprefix")
													: "")
											+ ((metadata
													.has("expires")
													&& !metadata
															.isNull("expires") && metadata
													.getString(
															"expires")
													.length() > 0) ? "&expires="
													+ metadata
															.getString("expires")
													: "")
											+ ((tokenStr != null) ? "&aquatoken="
													+ tokenStr : ""),
									null,
									metadata.getString("content_type"),
									false);
					// The call returns the response directly, so this method waits on the network
					// once for every hit.
					xhr.xhrResponse response = xhr
							.requestToServer(parameter);
					if (null != response) {
						if (response.code == 200 && response.result != null) {
							JSONObject responseJson = new JSONObject(response.result);
							// The token-aware constructor is used only when aquatoken, expires and
							// uriprefix are all non-empty; otherwise the object is built from the
							// reply alone.
							if (metadata.has("aquatoken")
									&& !metadata
											.isNull("aquatoken")
									&& metadata
											.getString(
													"aquatoken")
											.length() > 0
									&& metadata
											.has("expires")
									&& !metadata
											.isNull("expires")
									&& metadata
											.getString(
													"expires")
											.length() > 0
									&& metadata
											.has("uriprefix")
									&& !metadata
											.isNull("uriprefix")
									&& metadata
											.getString(
													"uriprefix")
											.length() > 0) {
								ret = new CourseWare(
										mAqua,
										responseJson,
										metadata.getString("aquatoken"),
										metadata.getLong("expires"),
										metadata.getString("uriprefix"),
										metadata.getString("share_type"));
							} else {
								ret = new CourseWare(mAqua, responseJson);
							}

							// For coursewareType 2 the cover ID comes from the object's location:
							// parentURI "/r/c1/" and objectName "m1/" give
							// "/r/c1/m1/coursewarethumbnails/default". When a list exists, the
							// same value is also copied to it as the movie thumbnail.
							if (ret.coursewareType == 2) {// 电影类型缩略图
								ret.coursewareCoversFileObjectID = ret.parentURI
										+ ret.objectName
										+ "coursewarethumbnails/default";
								if (null != ret.list) {
									ret.list.moviethumbnail = ret.coursewareCoversFileObjectID;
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
		// The base processing runs first; after that, _objectList is edited in place and listCount
		// is reset to its final size.
		super.listProcessing();
		// 去除 objectID 重复的课件
		for (int i = 0; i < _objectList.size() - 1; i++) {
			if (_objectList.get(i).objectID != null) {
				for (int j = i + 1; j < _objectList.size();) {
					if (_objectList.get(j).objectID != null && _objectList.get(i).objectID
							.compareTo(_objectList.get(j).objectID) == 0) {
						_objectList.remove(j);
					} else {
						j++;
					}
				}
			}
		}

		// All three note folders sit under the course-hour space folder. Each is refreshed with
		// list.get and added only when it is not empty and has both an objectID and a list.
		String strMyNotesRootFolder = TifDefaultValue.getTifSpacesCourseHourRootFolderPath(mCoursehourID);
		// 添加我的笔记
		CourseWare _myNotes = new CourseWare(mAqua, strMyNotesRootFolder + UserLoginLogout.userId + "/",true);
		if (!_myNotes.isEmpty() && _myNotes.objectID != null && _myNotes.list != null) {
			_myNotes.list.get(true, MODE_UPDATE);
			mMyCourseWareObjectID = _myNotes.objectID;
			myNotes = _myNotes;
			_objectList.add(0, myNotes);
		}
		
		// 添加共享笔记
		CourseWare _shareNotes = new CourseWare(mAqua, strMyNotesRootFolder + "studentnotes" + "/",true);
		if (!_shareNotes.isEmpty() && _shareNotes.objectID != null && _shareNotes.list != null) {
			_shareNotes.list.get(true, MODE_UPDATE);
			// The shared-notes ID and object are kept even when the folder is not shown; the
			// folder joins the list only when the current course hour's teacher is the logged-in
			// user.
			mShareCourseWareObjectID = _shareNotes.objectID;
			shareNotes = _shareNotes;
			if (null != GlobalData.currentCourseHour && null != GlobalData.currentCourseHour.teacherID
					&& GlobalData.currentCourseHour.teacherID.compareTo(UserLoginLogout.userId) == 0) {
				_objectList.add(0, shareNotes);
			}
		}
		
		// 添加老师笔记
		CourseWare _teacherNotes = new CourseWare(mAqua, strMyNotesRootFolder + "teachernotes" + "/",true);
		if (!_teacherNotes.isEmpty() && _teacherNotes.objectID != null && _teacherNotes.list != null) {
			_teacherNotes.list.get(true, MODE_UPDATE);
			teacherNotes = _teacherNotes;
			// Every insertion goes to index 0, so the last one added ends up first: teacher notes,
			// then shared notes, then my notes, then the deduplicated courseware.
			_objectList.add(0, teacherNotes);
		}

		listCount = _objectList.size();
	}
}
