/*
 * Represents one favorite course hour and maps between the inherited favorite item's metadata JSON
 * and typed fields. An item is built either from a server JSON object or from the app's
 * CourseHour. In the JSON path, the superclass handles the object first and the fields are then
 * read from metadata. In the CourseHour path, the fields are copied and toJSONObject rebuilds
 * metadata and title from them. toCourseHour goes back the other way, preferring the matching
 * shared entry in GlobalData.courseHourList so its favorite id gets set.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import android.annotation.SuppressLint;

import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteCourseHour extends FavoriteItem {
	public static final String ATTR_COURSENAME = "courseName";
	public static final String ATTR_COURSECODE = "courseCode";
	public static final String ATTR_CLASSROOMID = "classroomID";
	public static final String ATTR_COURSEHOURID = "courseHourID";
	public static final String ATTR_COURSEHOURNAME = "courseHourName";
	public static final String ATTR_TEACHERID = "teacherID";
	public static final String ATTR_COURSETYPE = "courseType";
	public static final String ATTR_MAXSTUDENTNUMBER = "maxStudentNumber";
	public static final String ATTR_AUTHENTICATIONTYPE = "authenticationType";
	public static final String ATTR_AUTHENTICATIONTIME = "authenticationTime";
	public static final String ATTR_TEACHERNAME = "teacherName";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_BEGINTIME = "beginTime";
	public static final String ATTR_ENDTIME = "endTime";
	public static final String ATTR_MEDIATYPE = "mediaType";
	public static final String ATTR_SHOWTIP = "showTip";
	public static final String ATTR_TIPTEXT = "tipText";
	public static final String ATTR_TIPDURATION = "tipDuration";
	public static final String ATTR_NEEDRECORDING = "needRecording";
	public static final String ATTR_CALLPRIORITY = "callPriority";
	public static final String ATTR_VIDEOURLHLS = "videoURLHLS";
	private static Logger Log = Logger.getLogger(FavoriteCourseHour.class);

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
	 * Milliseconds since the epoch, parsed from beginTime and endTime with SimpleDateFormat in the
	 * device's default time zone; they stay 0 when the string is absent.
	 */
	public long bTime = 0;
	public long eTime = 0;
	/**
	 * These stay ints, including the 0/1 flags showTip and needRecording, because they are written
	 * to metadata as numbers; needRecording and callPriority default to 1 when the key is missing.
	 */
	public int mediaType = 0;
	public int showTip = 0;
	public String tipText = null;
	public int tipDuration = 0;
	public int needRecording = 1;
	public int callPriority = 1;
	public String videoURLHLS = null;

	public FavoriteCourseHour(User user, JSONObject obj) {
		super(user);
		setByJSONObject(obj);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void setByJSONObject(JSONObject obj) {
		// The superclass call runs first, and everything below reads the inherited metadata
		// afterwards; if metadata is null, every field keeps its previous value.
		super.setByJSONObject(obj);
		try {
			if (metadata != null) {
				// Each key is copied only when it is present and not JSON null, so a missing key
				// leaves the field at its current or default value instead of clearing it.
				if (metadata.has(ATTR_COURSENAME)
						&& !metadata.isNull(ATTR_COURSENAME)) {
					courseName = metadata.getString(ATTR_COURSENAME);
				}
				if (metadata.has(ATTR_COURSECODE)
						&& !metadata.isNull(ATTR_COURSECODE)) {
					courseCode = metadata.getString(ATTR_COURSECODE);
				}
				if (metadata.has(ATTR_CLASSROOMID)
						&& !metadata.isNull(ATTR_CLASSROOMID)) {
					classroomID = metadata.getString(ATTR_CLASSROOMID);
				}
				if (metadata.has(ATTR_COURSEHOURID)
						&& !metadata.isNull(ATTR_COURSEHOURID)) {
					courseHourID = metadata.getString(ATTR_COURSEHOURID);
				}
				if (metadata.has(ATTR_COURSEHOURNAME)
						&& !metadata.isNull(ATTR_COURSEHOURNAME)) {
					courseHourName = metadata.getString(ATTR_COURSEHOURNAME);
				}
				if (metadata.has(ATTR_TEACHERID)
						&& !metadata.isNull(ATTR_TEACHERID)) {
					teacherID = metadata.getString(ATTR_TEACHERID);
				}
				if (metadata.has(ATTR_COURSETYPE)
						&& !metadata.isNull(ATTR_COURSETYPE)) {
					courseType = metadata.getString(ATTR_COURSETYPE);
				}
				if (metadata.has(ATTR_MAXSTUDENTNUMBER)
						&& !metadata.isNull(ATTR_MAXSTUDENTNUMBER)) {
					maxStudentNumber = metadata
							.getString(ATTR_MAXSTUDENTNUMBER);
				}
				if (metadata.has(ATTR_AUTHENTICATIONTYPE)
						&& !metadata.isNull(ATTR_AUTHENTICATIONTYPE)) {
					authenticationType = metadata
							.getString(ATTR_AUTHENTICATIONTYPE);
				}
				if (metadata.has(ATTR_AUTHENTICATIONTIME)
						&& !metadata.isNull(ATTR_AUTHENTICATIONTIME)) {
					authenticationTime = metadata
							.getString(ATTR_AUTHENTICATIONTIME);
				}
				if (metadata.has(ATTR_TEACHERNAME)
						&& !metadata.isNull(ATTR_TEACHERNAME)) {
					teacherName = metadata.getString(ATTR_TEACHERNAME);
				}
				if (metadata.has(ATTR_DESCRIPTION)
						&& !metadata.isNull(ATTR_DESCRIPTION)) {
					description = metadata.getString(ATTR_DESCRIPTION);
				}
				if (metadata.has(ATTR_BEGINTIME)
						&& !metadata.isNull(ATTR_BEGINTIME)) {
					beginTime = metadata.getString(ATTR_BEGINTIME);
				}
				if (metadata.has(ATTR_ENDTIME) && !metadata.isNull(ATTR_ENDTIME)) {
					this.endTime = metadata.getString(ATTR_ENDTIME);
				}
				// A ParseException here jumps straight to the catch. A bad beginTime therefore
				// also skips endTime and every key read after this block, from mediaType through
				// videoURLHLS. The same applies to a JSONException from getInt on a non-numeric
				// value.
				if (beginTime != null || this.endTime != null) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					if (beginTime != null) {
						bTime = df.parse(beginTime).getTime();
					}
					if (endTime != null) {
						eTime = df.parse(endTime).getTime();
					}
				}
				if (metadata.has(ATTR_MEDIATYPE)
						&& !metadata.isNull(ATTR_MEDIATYPE)) {
					mediaType = metadata.getInt(ATTR_MEDIATYPE);
				}
				if (metadata.has(ATTR_SHOWTIP)
						&& !metadata.isNull(ATTR_SHOWTIP)) {
					showTip = metadata.getInt(ATTR_SHOWTIP);
				}
				if (metadata.has(ATTR_TIPTEXT) && !metadata.isNull(ATTR_TIPTEXT)) {
					tipText = metadata.getString(ATTR_TIPTEXT);
				}
				if (metadata.has(ATTR_TIPDURATION)
						&& !metadata.isNull(ATTR_TIPDURATION)) {
					tipDuration = metadata.getInt(ATTR_TIPDURATION);
				}
				if (metadata.has(ATTR_NEEDRECORDING)
						&& !metadata.isNull(ATTR_NEEDRECORDING)) {
					needRecording = metadata.getInt(ATTR_NEEDRECORDING);
				}
				if (metadata.has(ATTR_CALLPRIORITY)
						&& !metadata.isNull(ATTR_CALLPRIORITY)) {
					callPriority = metadata.getInt(ATTR_CALLPRIORITY);
				}
				if (metadata.has(ATTR_VIDEOURLHLS)
						&& !metadata.isNull(ATTR_VIDEOURLHLS)) {
					videoURLHLS = metadata.getString(ATTR_VIDEOURLHLS);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (ParseException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * A null courseHour leaves every field at its default, with no type and no metadata built.
	 * Otherwise the title prefers a non-empty courseHourName over a non-empty courseName.
	 */
	public FavoriteCourseHour(User user, CourseHour courseHour) {
		super(user);
		if (courseHour != null) {
			if (courseHour.courseName != null
					&& courseHour.courseName.length() > 0) {
				title = courseHour.courseName;
			}
			if (courseHour.courseHourName != null
					&& courseHour.courseHourName.length() > 0) {
				title = courseHour.courseHourName;
			}
			type = "coursehour";
			courseName = courseHour.courseName;
			courseCode = courseHour.courseCode;
			classroomID = courseHour.classroomID;
			courseHourID = courseHour.courseHourID;
			courseHourName = courseHour.courseHourName;
			teacherID = courseHour.teacherID;
			courseType = courseHour.courseType;
			maxStudentNumber = courseHour.maxStudentNumber;
			authenticationType = courseHour.authenticationType;
			authenticationTime = courseHour.authenticationTime;
			teacherName = courseHour.teacherName;
			description = courseHour.description;
			beginTime = courseHour.beginTime;
			endTime = courseHour.endTime;
			bTime = courseHour.bTime;
			eTime = courseHour.eTime;
			mediaType = courseHour.mediaType;
			// CourseHour keeps these two flags as booleans; here they become 1 or 0 to match the
			// numeric metadata values.
			showTip = courseHour.showTip ? 1 : 0;
			tipText = courseHour.tipText;
			tipDuration = courseHour.tipDuration;
			needRecording = courseHour.needRecording ? 1 : 0;
			callPriority = courseHour.callPriority;
			videoURLHLS = courseHour.videoURLHLS;
			// Carries over the server-side favorite id, if the course hour already has one, so the
			// item refers to that existing favorite.
			favoriteItemId = courseHour.favoriteCourseHourId;
			// fills metadata and title
			toJSONObject();
		}
	}

	@Override
	public JSONObject toJSONObject() {
		// Metadata is replaced on every call, so keys from an earlier state are dropped. String
		// fields are written only when non-null, while the five int fields are always written.
		metadata = new JSONObject();
		try {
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
			// courseHourName is handled after courseName, so a non-empty courseHourName overrides
			// the title set above. If both are null or empty, title keeps whatever it held before.
			if (courseHourName != null) {
				metadata.put(ATTR_COURSEHOURNAME, courseHourName);
				if (courseHourName.length() > 0) {
					title = courseHourName;
				}
			}
			if (this.teacherID != null) {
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
		// The superclass builds the returned object after metadata has been refilled, so it
		// reflects the current field values.
		return super.toJSONObject();
	}

	/**
	 * Returns null unless both courseHourID and favoriteItemId are set. It returns the first
	 * shared entry with the same courseHourID and stamps it with this favorite id, which changes
	 * the shared object itself. When no entry matches, it builds a new CourseHour from this item.
	 */
	public CourseHour toCourseHour() {
		CourseHour ret = null;
		if (courseHourID != null && favoriteItemId != null) {
			// This locks the same list object that FavoriteCourseHourList.get locks when it marks
			// favorites, so the two updates do not interleave.
			synchronized (GlobalData.courseHourList) {
				for (int i = 0; i < GlobalData.courseHourList.size(); i++) {
					if (courseHourID
							.compareTo(GlobalData.courseHourList.get(i).courseHourID) == 0) {
						ret = GlobalData.courseHourList.get(i);
						ret.favoriteCourseHourId = favoriteItemId;
						break;
					}
				}
			}
			if (ret == null) {
				ret = new CourseHour(this, null);
			}
		}
		return ret;
	}
}
