/*
 * Holds one favorited course hour as a favorite item whose course fields travel inside the
 * inherited metadata JSON object. The public constructor copies a CourseHour and then calls
 * toJSONObject so that metadata and title match the copied fields. The package constructor instead
 * rebuilds the fields from a server JSON record through setByJSONObject, which lets the base class
 * fill metadata first and then reads each key back. toJSONObject is the reverse path: it rebuilds
 * metadata from the fields and then hands off to the base class. getPosterURL combines the tif
 * aqua host from the shared global data with courseCode and courseHourID.
 */
package com.syterix.mydatatif.aquapass;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteCourseHour extends FavoriteItem {
	private final static Logger Log = Logger.getLogger(FavoriteCourseHour.class);
	/**
	 * Metadata keys, used both for reading in setByJSONObject and for writing in toJSONObject, so
	 * renaming one changes the stored format in both directions.
	 */
	private static final String ATTR_COURSENAME = "courseName";
	private static final String ATTR_COURSECODE = "courseCode";
	private static final String ATTR_CLASSROOMID = "classroomID";
	private static final String ATTR_COURSEHOURID = "courseHourID";
	private static final String ATTR_COURSEHOURNAME = "courseHourName";
	private static final String ATTR_TEACHERID = "teacherID";
	private static final String ATTR_COURSETYPE = "courseType";
	private static final String ATTR_MAXSTUDENTNUMBER = "maxStudentNumber";
	private static final String ATTR_AUTHENTICATIONTYPE = "authenticationType";
	private static final String ATTR_AUTHENTICATIONTIME = "authenticationTime";
	private static final String ATTR_TEACHERNAME = "teacherName";
	private static final String ATTR_DESCRIPTION = "description";
	private static final String ATTR_BEGINTIME = "beginTime";
	private static final String ATTR_ENDTIME = "endTime";
	private static final String ATTR_MEDIATYPE = "mediaType";
	private static final String ATTR_SHOWTIP = "showTip";
	private static final String ATTR_TIPTEXT = "tipText";
	private static final String ATTR_TIPDURATION = "tipDuration";
	private static final String ATTR_NEEDRECORDING = "needRecording";
	private static final String ATTR_CALLPRIORITY = "callPriority";
	private static final String ATTR_VIDEOURLHLS = "videoURLHLS";

	public String courseName = null;
	public String courseCode = null;
	public String classroomID = null;
	public String courseHourID = null;
	public String courseHourName = null;
	public String teacherID = null;
	public String courseType = null;
	public String maxStudentNumber = null;
	public String authenticationType = null;
	public String authenticationTime = null;
	public String teacherName = null;
	public String description = null;
	public String beginTime = null;
	public String endTime = null;
	/**
	 * Millisecond values: from a CourseHour they are copied directly, from JSON they are parsed
	 * out of beginTime and endTime, and toJSONObject never writes them to metadata.
	 */
	public long bTime = 0;
	public long eTime = 0;
	public int mediaType = 0;
	/**
	 * Kept as 0 or 1 because the constructor converts the CourseHour booleans and metadata stores
	 * them as ints.
	 */
	public int showTip = 0;
	public String tipText = null;
	public int tipDuration = 0;
	/**
	 * needRecording and callPriority start at 1, so a metadata record lacking those keys yields 1
	 * rather than 0.
	 */
	public int needRecording = 1;
	public int callPriority = 1;
	public String videoURLHLS = null;

	/**
	 * Supplies the tif aqua host that getPosterURL needs.
	 */
	private UnionGlobalData mUnionGlobalData = null;

	public FavoriteCourseHour(UnionGlobalData mUnionGlobalData, User user, CourseHour hour) {
		super(user);
		this.mUnionGlobalData = mUnionGlobalData;
		// With a null hour only the user and global data are set; the fields keep their defaults
		// and metadata is not rebuilt here.
		if (hour != null) {
			// Title rule: courseName is taken first and then replaced by courseHourName when that
			// is non-empty; for example courseName "Math" with courseHourName "Lesson 3" gives
			// "Lesson 3", while an empty courseHourName keeps "Math".
			if (hour.courseName != null && hour.courseName.length() > 0) {
				title = hour.courseName;
			}
			if (hour.courseHourName != null && hour.courseHourName.length() > 0) {
				title = hour.courseHourName;
			}
			type = "coursehour";

			this.courseName = hour.courseName;
			this.courseCode = hour.courseCode;
			this.classroomID = hour.classroomID;
			this.courseHourID = hour.courseHourID;
			this.courseHourName = hour.courseHourName;
			this.teacherID = hour.teacherID;
			this.courseType = hour.courseType;
			this.maxStudentNumber = hour.maxStudentNumber;
			this.authenticationType = hour.authenticationType;
			this.authenticationTime = hour.authenticationTime;
			this.teacherName = hour.teacherName;
			this.description = hour.description;
			this.beginTime = hour.beginTime;
			this.endTime = hour.endTime;
			this.bTime = hour.bTime;
			this.eTime = hour.eTime;
			this.mediaType = hour.mediaType;
			this.showTip = hour.showTip ? 1 : 0;
			this.tipText = hour.tipText;
			this.tipDuration = hour.tipDuration;
			this.needRecording = hour.needRecording ? 1 : 0;
			this.callPriority = hour.callPriority;
			this.videoURLHLS = hour.videoURLHLS;
			// Carries over the favorite id so an hour that is already favorited keeps its server
			// identity.
			this.favoriteItemId = hour.favoriteCourseHourId;
			// Called for its effect on metadata and title; the returned object is not used here.
			this.toJSONObject();
		}
	}

	FavoriteCourseHour(UnionGlobalData mUnionGlobalData, User user, JSONObject itemData) {
		super(user);
		this.mUnionGlobalData = mUnionGlobalData;
		setByJSONObject(itemData);
	}

	@Override
	public void setByJSONObject(JSONObject itemData) {
		// The base class must run first because it fills metadata, and every read below depends on
		// it.
		super.setByJSONObject(itemData);
		try {
			if (metadata != null) {
				// Each key is read only when it is present and not JSON null, so an absent key
				// leaves the field at its current value, which is its default when called from the
				// constructor.
				if (metadata.has(ATTR_COURSENAME) && !metadata.isNull(ATTR_COURSENAME)) {
					courseName = metadata.getString(ATTR_COURSENAME);
				}
				if (metadata.has(ATTR_COURSECODE) && !metadata.isNull(ATTR_COURSECODE)) {
					courseCode = metadata.getString(ATTR_COURSECODE);
				}
				if (metadata.has(ATTR_CLASSROOMID) && !metadata.isNull(ATTR_CLASSROOMID)) {
					classroomID = metadata.getString(ATTR_CLASSROOMID);
				}
				if (metadata.has(ATTR_COURSEHOURID) && !metadata.isNull(ATTR_COURSEHOURID)) {
					courseHourID = metadata.getString(ATTR_COURSEHOURID);
				}
				if (metadata.has(ATTR_COURSEHOURNAME) && !metadata.isNull(ATTR_COURSEHOURNAME)) {
					courseHourName = metadata.getString(ATTR_COURSEHOURNAME);
				}
				if (metadata.has(ATTR_TEACHERID) && !metadata.isNull(ATTR_TEACHERID)) {
					teacherID = metadata.getString(ATTR_TEACHERID);
				}
				if (metadata.has(ATTR_COURSETYPE) && !metadata.isNull(ATTR_COURSETYPE)) {
					courseType = metadata.getString(ATTR_COURSETYPE);
				}
				if (metadata.has(ATTR_MAXSTUDENTNUMBER) && !metadata.isNull(ATTR_MAXSTUDENTNUMBER)) {
					maxStudentNumber = metadata.getString(ATTR_MAXSTUDENTNUMBER);
				}
				if (metadata.has(ATTR_AUTHENTICATIONTYPE) && !metadata.isNull(ATTR_AUTHENTICATIONTYPE)) {
					authenticationType = metadata.getString(ATTR_AUTHENTICATIONTYPE);
				}
				if (metadata.has(ATTR_AUTHENTICATIONTIME) && !metadata.isNull(ATTR_AUTHENTICATIONTIME)) {
					authenticationTime = metadata.getString(ATTR_AUTHENTICATIONTIME);
				}
				if (metadata.has(ATTR_TEACHERNAME) && !metadata.isNull(ATTR_TEACHERNAME)) {
					teacherName = metadata.getString(ATTR_TEACHERNAME);
				}
				if (metadata.has(ATTR_DESCRIPTION) && !metadata.isNull(ATTR_DESCRIPTION)) {
					description = metadata.getString(ATTR_DESCRIPTION);
				}
				if (metadata.has(ATTR_BEGINTIME) && !metadata.isNull(ATTR_BEGINTIME)) {
					beginTime = metadata.getString(ATTR_BEGINTIME);
				}
				if (metadata.has(ATTR_ENDTIME) && !metadata.isNull(ATTR_ENDTIME)) {
					endTime = metadata.getString(ATTR_ENDTIME);
				}
				// Both times use the pattern year-month-day hour:minute:second, and
				// SimpleDateFormat interprets them in the device's default time zone.
				if (beginTime != null || endTime != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if (beginTime != null) {
						// The parsed values replace any bTime or eTime already set, so beginTime
						// and endTime take precedence over stored millisecond values.
						bTime = sdf.parse(beginTime).getTime();
					}
					if (endTime != null) {
						eTime = sdf.parse(endTime).getTime();
					}
				}
				if (metadata.has(ATTR_MEDIATYPE) && !metadata.isNull(ATTR_MEDIATYPE)) {
					mediaType = metadata.getInt(ATTR_MEDIATYPE);
				}
				if (metadata.has(ATTR_SHOWTIP) && !metadata.isNull(ATTR_SHOWTIP)) {
					showTip = metadata.getInt(ATTR_SHOWTIP);
				}
				if (metadata.has(ATTR_TIPTEXT) && !metadata.isNull(ATTR_TIPTEXT)) {
					tipText = metadata.getString(ATTR_TIPTEXT);
				}
				if (metadata.has(ATTR_TIPDURATION) && !metadata.isNull(ATTR_TIPDURATION)) {
					tipDuration = metadata.getInt(ATTR_TIPDURATION);
				}
				if (metadata.has(ATTR_NEEDRECORDING) && !metadata.isNull(ATTR_NEEDRECORDING)) {
					needRecording = metadata.getInt(ATTR_NEEDRECORDING);
				}
				if (metadata.has(ATTR_CALLPRIORITY) && !metadata.isNull(ATTR_CALLPRIORITY)) {
					callPriority = metadata.getInt(ATTR_CALLPRIORITY);
				}
				if (metadata.has(ATTR_VIDEOURLHLS) && !metadata.isNull(ATTR_VIDEOURLHLS)) {
					videoURLHLS = metadata.getString(ATTR_VIDEOURLHLS);
				}
			}
		} catch (JSONException | ParseException e) {
			// A JSONException or ParseException ends the whole block, so the failing key and every
			// key after it keep their previous values; the error is only logged.
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public String getPosterURL() {
		aqua aqua = mUnionGlobalData.getTifAqua();
		if (aqua != null && !TextUtils.isEmpty(aqua.mIPAddress)) {
			return "http://" + aqua.mIPAddress + "/aqua/rest/cdmi/default" + "/tif/courses/" + courseCode + "/" + courseHourID + "/liveUI/"
					+ "pic01";
		} else {
			return null;
		}
	}

	@Override
	public JSONObject toJSONObject() {
		// Metadata is replaced by a new object on every call, so a field that has become null
		// drops its key instead of keeping an old value.
		metadata = new JSONObject();
		try {
			// String fields are written only when non-null, while the int fields below are always
			// written, so a rebuilt record always has mediaType, showTip, tipDuration,
			// needRecording and callPriority.
			if (courseName != null) {
				metadata.put(ATTR_COURSENAME, courseName);
				if (courseName.length() > 0) {
					title = courseName;
				}
			}
			if (courseCode != null) {
				metadata.put(ATTR_COURSECODE, courseCode);
			}
			if (classroomID != null) {
				metadata.put(ATTR_CLASSROOMID, classroomID);
			}
			if (courseHourID != null) {
				metadata.put(ATTR_COURSEHOURID, courseHourID);
			}
			// Same title rule as the constructor: a non-empty courseHourName wins over courseName
			// because it is checked later.
			if (courseHourName != null) {
				metadata.put(ATTR_COURSEHOURNAME, courseHourName);
				if (courseHourName.length() > 0) {
					title = courseHourName;
				}
			}
			if (teacherID != null) {
				metadata.put(ATTR_TEACHERID, teacherID);
			}
			if (courseType != null) {
				metadata.put(ATTR_COURSETYPE, courseType);
			}
			if (maxStudentNumber != null) {
				metadata.put(ATTR_MAXSTUDENTNUMBER, maxStudentNumber);
			}
			if (authenticationType != null) {
				metadata.put(ATTR_AUTHENTICATIONTYPE, authenticationType);
			}
			if (authenticationTime != null) {
				metadata.put(ATTR_AUTHENTICATIONTIME, authenticationTime);
			}
			if (teacherName != null) {
				metadata.put(ATTR_TEACHERNAME, teacherName);
			}
			if (description != null) {
				metadata.put(ATTR_DESCRIPTION, description);
			}
			if (beginTime != null) {
				metadata.put(ATTR_BEGINTIME, beginTime);
			}
			if (endTime != null) {
				metadata.put(ATTR_ENDTIME, endTime);
			}
			metadata.put(ATTR_MEDIATYPE, mediaType);
			metadata.put(ATTR_SHOWTIP, showTip);
			if (tipText != null) {
				metadata.put(ATTR_TIPTEXT, tipText);
			}
			metadata.put(ATTR_TIPDURATION, tipDuration);
			metadata.put(ATTR_NEEDRECORDING, needRecording);
			metadata.put(ATTR_CALLPRIORITY, callPriority);
			if (videoURLHLS != null) {
				metadata.put(ATTR_VIDEOURLHLS, videoURLHLS);
			}

		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// The returned object comes from the base class, which sees the rebuilt metadata through
		// the shared field.
		return super.toJSONObject();
	}
}
