/*
 * Holds static, process-wide defaults for microcourse server addresses and content folder path
 * templates. Each value is paired with an SP_ key used to look up a saved override.
 * getSettingValue replaces the defaults with values saved in the "default_data" store and keeps
 * the current value wherever nothing is saved. The path getters fill the ${...} placeholders in
 * the templates with the ids they receive. Because the values are mutable statics, the getters
 * return saved overrides only after getSettingValue has run.
 */
package com.syterix.libmicrocourse;

import android.content.Context;

import com.syterix.mylibbase.MySysData;

public class MicroCourseDefaultValue {
	public static String aquaAddress = "172.16.20.131:8080";
	/**
	 * SP_ strings are the keys under which getSettingValue looks up saved overrides.
	 */
	public static String SP_aquaAddress = "com.syterix.libmicrocourse.MicroCourseDefaultValue.aquaAddress";
	public static String aquaPaaSIP = "172.16.20.131:8080";
	public static String SP_aquaPaaSIP = "com.syterix.libmicrocourse.MicroCourseDefaultValue.aquaPaaSIP";
	public static String tifDomainUri = "/cdmi_domains/default/tif/";
	public static String SP_tifDomainUri = "com.syterix.libmicrocourse.MicroCourseDefaultValue.tifDomainUri";
	public static String aquaBOSearch = "/aquapaas/rest/search/general/contents/microcourse";
	public static String SP_aquaBOSearch = "com.syterix.libmicrocourse.MicroCourseDefaultValue.aquaBOSearch";
	/**
	 * The template's placeholder is filled by getGradeRootFolderPath.
	 */
	public static String gradeRootFolderPath = "/default/tif/schedules/${organizationcode}/";
	public static final String SP_gradeRootFolderPath = "com.syterix.libmicrocourse.MicroCourseDefaultValue.gradeRootFolderPath";
	public static String FeedbackRootFolderPath = "/default/tif/spaces/${coursehourID}/publish/feedbacks/";
	public static final String SP_FeedbackRootFolderPath = "com.syterix.libmicrocourse.MicroCourseDefaultValue.FeedbackRootFolderPath";
	public static String CommentRootFolderPath = "/default/tif/spaces/${coursehourID}/";
	public static final String SP_CommentRootFolderPath = "com.syterix.libmicrocourse.MicroCourseDefaultValue.CommentRootFolderPath";
	public static String CourseWareRootFolderPath = "/default/tif/courses/${courseID}/${coursehourID}/";
	public static final String SP_CourseWareRootFolderPath = "com.syterix.libmicrocourse.MicroCourseDefaultValue.CourseWareRootFolderPath";
	public static String TifSpacesCourseHourRootFolderPath = "/default/tif/spaces/${coursehourID}/";
	public static final String SP_TifSpacesCourseHourRootFolderPath = "com.syterix.libmicrocourse.MicroCourseDefaultValue.TifSpacesCourseHourRootFolderPath";

	public static void setAquaAddress(String _aquaAddress) {
		aquaAddress = _aquaAddress;
	}

	public static void setAquaPaaSIP(String _aquaPaaSIP) {
		aquaPaaSIP = _aquaPaaSIP;
	}

	public static void setTifDomainUri(String _tifDomainUri) {
		tifDomainUri = _tifDomainUri;
	}

	public static void setAquaBOSearch(String _aquaBOSearch) {
		aquaBOSearch = _aquaBOSearch;
	}

	/**
	 * Example: "A01" gives "/default/tif/schedules/A01/". A null id leaves "${organizationcode}"
	 * in the result.
	 */
	public static String getGradeRootFolderPath(String _organizationcode) {
		String ret = gradeRootFolderPath;
		if (null != _organizationcode) {
			ret = ret.replace("${organizationcode}", _organizationcode);
		}
		return ret;
	}

	public static void setGradeRootFolderPath(String _gradeRootFolderPath) {
		gradeRootFolderPath = _gradeRootFolderPath;
	}

	public static String getFeedbackRootFolderPath(String _coursehourID) {
		// Example: "h7" gives "/default/tif/spaces/h7/publish/feedbacks/". A null id returns the
		// template unchanged.
		String ret = FeedbackRootFolderPath;
		if (null != _coursehourID) {
			ret = ret.replace("${coursehourID}", _coursehourID);
		}
		return ret;
	}

	public static void setFeedbackRootFolderPath(String _FeedbackRootFolderPath) {
		FeedbackRootFolderPath = _FeedbackRootFolderPath;
	}

	public static String getCommentRootFolderPath(String _coursehourID) {
		String ret = CommentRootFolderPath;
		if (null != _coursehourID) {
			ret = ret.replace("${coursehourID}", _coursehourID);
		}
		return ret;
	}

	public static void setCommentRootFolderPath(String _CommentRootFolderPath) {
		CommentRootFolderPath = _CommentRootFolderPath;
	}

	/**
	 * Each placeholder is replaced independently. ("c1", "h2") gives
	 * "/default/tif/courses/c1/h2/". (null, "h2") gives "/default/tif/courses/${courseID}/h2/".
	 */
	public static String getCourseWareRootFolderPath(String _courseID, String _coursehourID) {
		String ret = CourseWareRootFolderPath;
		if (null != _courseID) {
			ret = ret.replace("${courseID}", _courseID);
		}
		if (null != _coursehourID) {
			ret = ret.replace("${coursehourID}", _coursehourID);
		}
		return ret;
	}

	public static void setCourseWareRootFolderPath(String _CourseWareRootFolderPath) {
		CourseWareRootFolderPath = _CourseWareRootFolderPath;
	}

	public static String getTifSpacesCourseHourRootFolderPath(String _coursehourID) {
		// Builds the same kind of path as getCommentRootFolderPath, but from its own template,
		// which can be changed separately.
		String ret = TifSpacesCourseHourRootFolderPath;
		if (null != _coursehourID) {
			ret = ret.replace("${coursehourID}", _coursehourID);
		}
		return ret;
	}

	public static void setTifSpacesCourseHourRootFolderPath(String _TifSpacesCourseHourRootFolderPath) {
		TifSpacesCourseHourRootFolderPath = _TifSpacesCourseHourRootFolderPath;
	}

	/****
	 * 获取默认使用数据，如果本地有保存，就用本地的否则就用代码中默认的
	 * **/
	public static void getSettingValue(Context context) {
		// With a null context nothing is loaded and the current values stay.
		if (null != context) {
			MySysData sysData = new MySysData(context, "default_data");
			if (null != sysData) {
				// Each lookup passes the current field value as its fallback, so an unsaved key
				// keeps whatever value was set last.
				setTifDomainUri(sysData.getString(SP_tifDomainUri, tifDomainUri));
				setAquaAddress(sysData.getString(SP_aquaAddress, aquaAddress));
				setAquaPaaSIP(sysData.getString(SP_aquaPaaSIP, aquaPaaSIP));
				setAquaBOSearch(sysData.getString(SP_aquaBOSearch, aquaBOSearch));
				setCommentRootFolderPath(sysData.getString(MicroCourseDefaultValue.SP_CommentRootFolderPath, CommentRootFolderPath));
				setFeedbackRootFolderPath(sysData.getString(MicroCourseDefaultValue.SP_FeedbackRootFolderPath, FeedbackRootFolderPath));
				setCourseWareRootFolderPath(sysData.getString(MicroCourseDefaultValue.SP_CourseWareRootFolderPath, CourseWareRootFolderPath));
				setTifSpacesCourseHourRootFolderPath(sysData.getString(MicroCourseDefaultValue.SP_TifSpacesCourseHourRootFolderPath, TifSpacesCourseHourRootFolderPath));
			}
		}
	}
}
