/*
 * Builds and post-processes the list of courseware shown for one course hour. The constructor sets
 * an aqua query for objects whose parent is the course-hour courseware folder or the course folder
 * above it, each with share_type view or download. For each returned entry, getObjectByJSONObject
 * follows that entry's metadata with a second server request and wraps the reply in a CourseWare.
 * listProcessing then removes duplicates, sorts the courseware by name and puts the note folders
 * first. toJSONObject and setByJSONObject save and restore the course, course-hour and note object
 * IDs.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;
import com.syterix.wfestif.TifUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseWareList.class);
	
	/**
	 * These keys name the list's own values in its JSON. Only these four round-trip, so
	 * setByJSONObject does not restore the teacher ID or the only-courseware flag.
	 */
	private static final String ATTR_COURSE_HOUR_ID = "coursehourID";
	private static final String ATTR_COURSE_ID = "courseID";
	private static final String ATTR_SHARE_COURSE_WARE_OBJECT_ID = "shareCourseWareObjectID";
	private static final String ATTR_MY_COURSE_WARE_OBJECT_ID = "myCourseWareObjectID";
	
	public String mCoursehourID = null;
	public String mCourseID = null;
	public String mCoursehourTeacherID = null;
	public boolean mOnlyCourseWare = false;
	public String mShareCourseWareObjectID = null;
	public String mMyCourseWareObjectID = null;
	
	/**
	 * The note folders are built lazily in listProcessing and kept in these fields, so a later
	 * call reuses the same objects.
	 */
	public CourseWare myNotes = null;
	public CourseWare shareNotes = null;
	public CourseWare teacherNotes = null;
	
	private UnionGlobalData mUnionGlobalData = null;
	
	/*
	 * 对象按课件名A~Z排序
	 */
	private Comparator<aquaObject> byDisplayOrder = new Comparator<aquaObject>() {
		// Uses case-sensitive String order, so "Zoo" sorts before "apple". Every element must be a
		// CourseWare with a non-null coursewareName, because the cast and compareTo run unchecked.
		public int compare(aquaObject src, aquaObject to) {
			return ((CourseWare)src).coursewareName.compareTo(((CourseWare)to).coursewareName);
		}
	};
	
	public CourseWareList(UnionGlobalData unionGlobalData, aqua aqua, String courseID, String coursehourID, String coursehourTeacherID, boolean onlyCourseWare) {
		super(aqua);
		mUnionGlobalData = unionGlobalData;
		setEachNumber(0);
		mCoursehourID = coursehourID;
		mCourseID = courseID;
		mCoursehourTeacherID = coursehourTeacherID;
		mOnlyCourseWare = onlyCourseWare;
		// Each index is one condition group that pairs a parent folder with one share_type. With
		// both IDs set, groups 0 to 3 are filled; with only the course ID, groups 0 and 1; with no
		// course ID, none.
		int index = 0;
		aquaQuery aquaquery = new aquaQuery("application/cdmi-object");
		String path = MyDataTifDefaultValue.getCourseWareRootFolderPath(mCourseID, mCoursehourID);
		if(mCourseID != null && mCoursehourID != null){
			aquaquery.setRootCondition(index, "parentURI", "==", path);
			aquaquery.setMetadataCondition(index, "share_type", "==", "view");
			index++;
			aquaquery.setRootCondition(index, "parentURI", "==", path);
			aquaquery.setMetadataCondition(index, "share_type", "==", "download");
			index++;
		}
		if(mCourseID != null){
			//课程目录下的课件
			path = path.substring(0, path.lastIndexOf("/"));
			path = path.substring(0, path.lastIndexOf("/") + 1);
			aquaquery.setRootCondition(index, "parentURI", "==", path);
			aquaquery.setMetadataCondition(index, "share_type", "==", "view");
			index++;
			aquaquery.setRootCondition(index, "parentURI", "==", path);
			aquaquery.setMetadataCondition(index, "share_type", "==", "download");
			index++;
		}
		// The server returns these metadata fields, and getObjectByJSONObject reads them to fetch
		// each courseware.
		aquaquery.setMetadataNeedAllFields(new String[]{
			"access_type",
			"content_type",
			"request_uri",
			"aquatoken",
			"expires",
			"uriprefix",
			"share_type",
		});
		setAquaQuery(aquaquery);
	}
	
	public CourseWareList(UnionGlobalData unionGlobalData, aqua aqua, String courseID, String coursehourID, String coursehourTeacherID ) {
		// Passing false keeps the note folders in the list.
		this(unionGlobalData, aqua, courseID, coursehourID, coursehourTeacherID, false );
	}
	
	public CourseWareList(UnionGlobalData unionGlobalData, aqua aqua, String courseID, String coursehourID, boolean onlyCourseWare ) {
		// With no teacher ID, the shared student notes are never put into the list, though their
		// object ID is still recorded.
		this(unionGlobalData, aqua, courseID, coursehourID, null, onlyCourseWare );
	}
	
	@Override
	public JSONObject toJSONObject(){
		JSONObject json = super.toJSONObject();
		try{
			if(mCoursehourID != null)json.put(ATTR_COURSE_HOUR_ID, mCoursehourID);
			if(mCourseID != null)json.put(ATTR_COURSE_ID, mCourseID);
			if(mShareCourseWareObjectID != null)json.put(ATTR_SHARE_COURSE_WARE_OBJECT_ID, mShareCourseWareObjectID);
			if(mMyCourseWareObjectID != null)json.put(ATTR_MY_COURSE_WARE_OBJECT_ID, mMyCourseWareObjectID);
		}catch(JSONException e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}
	
	@Override
	public boolean setByJSONObject(JSONObject json){
		boolean result = super.setByJSONObject(json);
		if(result && json != null){
			try{
				if(json.has(ATTR_COURSE_HOUR_ID) && !json.isNull(ATTR_COURSE_HOUR_ID))mCoursehourID = json.getString(ATTR_COURSE_HOUR_ID);
				if(json.has(ATTR_COURSE_ID) && !json.isNull(ATTR_COURSE_ID))mCourseID = json.getString(ATTR_COURSE_ID);
				if(json.has(ATTR_SHARE_COURSE_WARE_OBJECT_ID) && !json.isNull(ATTR_SHARE_COURSE_WARE_OBJECT_ID))mShareCourseWareObjectID = json.getString(ATTR_SHARE_COURSE_WARE_OBJECT_ID);
				if(json.has(ATTR_MY_COURSE_WARE_OBJECT_ID) && !json.isNull(ATTR_MY_COURSE_WARE_OBJECT_ID))mMyCourseWareObjectID = json.getString(ATTR_MY_COURSE_WARE_OBJECT_ID);
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject json) {
		CourseWare courseWare = null;
		try {
			if(!json.has("metadata") || json.isNull("metadata"))return null;
			JSONObject metadata = json.getJSONObject("metadata");
			if(!metadata.has("access_type") || metadata.isNull("access_type")
					|| metadata.getString("access_type").length() <= 0)return null;
			if(!metadata.has("content_type") || metadata.isNull("content_type")
					|| metadata.getString("content_type").length() <= 0)return null;
			if(!metadata.has("request_uri") || metadata.isNull("request_uri")
					|| metadata.getString("request_uri").length() <= 0)return null;
			// The token is sent only when it splits on ":" into exactly two parts, each
			// URL-encoded. For example, "a b:u1" becomes "a+b:u1", and a token with no colon or
			// with several colons is dropped.
			String parameter = null;
			if(metadata.has("aquatoken")){
				String[] aquatoken = metadata.getString("aquatoken").split(":");
				if(aquatoken.length == 2){
					String tokenInfo = null, userId = null;
					try {
						tokenInfo = URLEncoder.encode(aquatoken[0], "UTF-8");
						userId = URLEncoder.encode(aquatoken[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					if(tokenInfo != null && userId != null)
						parameter = tokenInfo + ":" + userId;
				}
			}
			// The query string is the CourseWare's needed-metadata string followed by the
			// uriprefix, expires and aquatoken parameters. Each parameter is appended only when
			// present and non-empty.
			xhr.xhrResponse res = xhr.requestToServer(mAqua.getRequestParameter(metadata.getString("access_type"), 
					metadata.getString("request_uri"), 
					new CourseWare(mUnionGlobalData, mAqua).getNeedMetadataString()
					+ (metadata.has("uriprefix") && !metadata.isNull("uriprefix")
							&& metadata.getString("uriprefix").length() > 0
							? ("&uriprefix=" + metadata.getString("uriprefix")) 
							: "")
					+ (metadata.has("expires") && !metadata.isNull("expires")
							&& metadata.getString("expires").length() > 0
							? ("&expires=" + metadata.getString("expires")) 
							: "")
					+ (parameter != null
							?"&aquatoken=" + parameter
							: ""), null, metadata.getString("content_type"), false));
			// Only an HTTP 200 reply with a body yields a CourseWare; any other reply leaves the
			// result null.
			if(res != null && res.code == 200 && res.result != null){
				JSONObject courseWareJSONObject = new JSONObject(res.result);
				// The token-carrying constructor is used only when aquatoken, expires and
				// uriprefix are all non-empty. It also reads share_type, so a missing share_type
				// or a non-numeric expires throws a JSONException, which is caught below and
				// leaves the result null.
				if(metadata.has("aquatoken") && !metadata.isNull("aquatoken")
						&& metadata.getString("aquatoken").length() > 0
						&& metadata.has("expires") && !metadata.isNull("expires")
						&& metadata.getString("expires").length() > 0
						&& metadata.has("uriprefix") && !metadata.isNull("uriprefix")
						&& metadata.getString("uriprefix").length() > 0){
					courseWare = new CourseWare(mUnionGlobalData, mAqua, courseWareJSONObject
							, metadata.getString("aquatoken")
							, metadata.getLong("expires")
							, metadata.getString("uriprefix")
							, metadata.getString("share_type"));
				}else{
					courseWare = new CourseWare(mUnionGlobalData, mAqua, courseWareJSONObject);
				}
				// For coursewareType 2, the cover ID joins the parent URI and object name: parent
				// "p/" and name "m/" give "p/m/coursewarethumbnails/default". The same ID is
				// copied to the child list's moviethumbnail.
				if(courseWare != null && courseWare.coursewareType == 2){
					courseWare.coursewareCoversFileObjectID = courseWare.parentURI + courseWare.objectName + "coursewarethumbnails/default";
					if(courseWare.list != null)courseWare.list.moviethumbnail = courseWare.coursewareCoversFileObjectID;
				}
			}			
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return courseWare;
	}
	
	@Override
	public void listProcessing(){
		// Runs after the base class fills _objectList. The steps below must stay in this order,
		// because the note folders are inserted at index 0 after sorting and so stay out of the
		// name order.
		super.listProcessing();
		//删除重复的课件
		for(int i = 0; i < _objectList.size() - 1; i++){
			if(_objectList.get(i).objectID == null
					)continue;
			for(int j = i + 1; j < _objectList.size(); ){
				if(_objectList.get(j).objectID != null
						&& _objectList.get(i).objectID.compareTo(_objectList.get(j).objectID) == 0){
					_objectList.remove(j);
				}
				else j++;
			}
		}
		if(_objectList.size() > 0){
			Collections.sort(_objectList, byDisplayOrder );
		}
		// Each note folder is inserted at index 0, so the final order is teacher notes, shared
		// student notes, my notes, then the sorted courseware.
		String tifSpacesCoursehourFolderPath = MyDataTifDefaultValue.getTifSpacesCourseHourRootFolderPath(mCoursehourID);
		TifUser user = mUnionGlobalData.getTifUser();
		if(user != null && ! TextUtils.isEmpty(user.userId)){
			//学生笔记和我的课件 放在最前
			if(myNotes == null){
				// My notes live in a folder named after the user ID, under the course-hour folder.
				String myNotesPath = tifSpacesCoursehourFolderPath;
				myNotesPath += user.userId + "/";
				myNotes = new CourseWare(mUnionGlobalData, mAqua, myNotesPath, true);
			}
			if(!myNotes.isEmpty() && myNotes.objectID != null && myNotes.list != null){
				myNotes.list.get(true, 1); //获取我的笔记缩略图
				// The object ID is recorded even when mOnlyCourseWare keeps the folder out of the
				// list.
				mMyCourseWareObjectID = myNotes.objectID;
				if(!mOnlyCourseWare){
					_objectList.add(0, myNotes);
				}
			}
			if(shareNotes == null){
				String studentNotesPath = tifSpacesCoursehourFolderPath;
				studentNotesPath += "studentnotes/";
				shareNotes = new CourseWare(mUnionGlobalData, mAqua, studentNotesPath, true);
			}
			if(!shareNotes.isEmpty() && shareNotes.objectID != null && shareNotes.list != null){
				shareNotes.list.get(true, 1); //获取学生笔记缩略图
				mShareCourseWareObjectID = shareNotes.objectID;
				//如果不是老师 不显示学生共享笔记
				if(!mOnlyCourseWare){
					// Shared student notes are listed only when the current user is the
					// course-hour teacher.
					if(mCoursehourTeacherID != null && mCoursehourTeacherID.compareTo(user.userId) == 0){
						_objectList.add(0, shareNotes);
					}
				}
			}
		}

		// Teacher notes do not depend on a signed-in user, but they are left out when only
		// courseware is wanted.
		if(!mOnlyCourseWare){
			//老师笔记放在最前
			if(teacherNotes == null){
				String teacherNotesPath = tifSpacesCoursehourFolderPath;
				teacherNotesPath += "teachernotes/";
				teacherNotes = new CourseWare(mUnionGlobalData, mAqua, teacherNotesPath, true);
			}
			if(!teacherNotes.isEmpty() && teacherNotes.objectID != null && teacherNotes.list != null){
				teacherNotes.list.get(true, 1); //获取老师笔记缩略图
				_objectList.add(0, teacherNotes);
			}
		}
		// Recomputed here because the prepended note folders change the size after the base
		// class's processing.
		listCount = _objectList.size();
	}
}
