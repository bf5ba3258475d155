/*
 * Holds the default server folder paths and the discussion refresh interval as public static
 * fields that any caller can read or overwrite. Some templates contain ${courseID} or
 * ${coursehourID} placeholders, and their getters fill these with String.replace, which
 * substitutes every occurrence. Setters replace a template for every later caller. Fields without
 * placeholders have no getter and are read directly.
 */
package com.syterix.mydatatif;

import android.text.TextUtils;

public class MyDataTifDefaultValue {
	/**
	 * For example, getCourseWareRootFolderPath("c1", "h2") returns "/default/tif/courses/c1/h2/".
	 */
	public static String CourseWareRootFolderPath = "/default/tif/courses/${courseID}/${coursehourID}/";

	public static String getCourseWareRootFolderPath(String courseID,
			String courseHourID) {
		String result = CourseWareRootFolderPath;
		// A null id leaves its placeholder as literal text, so (null, "h2") gives
		// "/default/tif/courses/${courseID}/h2/". An empty id is substituted, so ("", "h2") gives
		// "/default/tif/courses//h2/".
		if (courseID != null) {
			result = result.replace("${courseID}", courseID);
		}
		if (courseHourID != null) {
			result = result.replace("${coursehourID}", courseHourID);
		}
		return result;
	}

	/**
	 * A new template is used as given, so it must keep the placeholder spellings for substitution
	 * to take place. Passing null makes later calls to the getter throw NullPointerException when
	 * replace is called on it.
	 */
	public static void setCourseWareRootFolderPath(
			String mCourseWareRootFolderPath) {
		CourseWareRootFolderPath = mCourseWareRootFolderPath;
	}

	/**
	 * Read and changed only through this field and its setter; this class has no getter for it.
	 */
	public static long DiscussionPageRefreshInterval = 30000;

	public static void setDiscussionPageRefreshInterval(
			long mDiscussionPageRefreshInterval) {
		DiscussionPageRefreshInterval = mDiscussionPageRefreshInterval;
	}

	/**
	 * Shares its default text with TifSpacesCourseHourRootFolderPath, but the two are separate
	 * fields, so setting one leaves the other unchanged.
	 */
	public static String CommentRootFolderPath = "/default/tif/spaces/${coursehourID}/";

	public static String getCommentRootFolderPath(String courseHourID) {
		String result = CommentRootFolderPath;
		if (courseHourID != null) {
			result = result.replace("${coursehourID}", courseHourID);
		}
		return result;
	}

	/**
	 * @param commentRootFolderPath
	 *            the CommentRootFolderPath to set
	 */
	public static void setCommentRootFolderPath(String commentRootFolderPath) {
		CommentRootFolderPath = commentRootFolderPath;
	}

	public static String TifSpacesCourseHourRootFolderPath = "/default/tif/spaces/${coursehourID}/";

	/**
	 * @return the TifSpacesCourseHourRootFolderPath
	 */
	public static String getTifSpacesCourseHourRootFolderPath(
			String courseHourID) {
		String result = TifSpacesCourseHourRootFolderPath;
		if (courseHourID != null) {
			result = result.replace("${coursehourID}", courseHourID);
		}
		return result;
	}

	/**
	 * @param tifSpacesCourseHourRootFolderPath
	 *            the TifSpacesCourseHourRootFolderPath to set
	 */
	public static void setTifSpacesCourseHourRootFolderPath(
			String tifSpacesCourseHourRootFolderPath) {
		TifSpacesCourseHourRootFolderPath = tifSpacesCourseHourRootFolderPath;
	}

	/**
	 * This and the following plain roots contain no placeholders and are read directly as public
	 * fields.
	 */
	public static String gradeRootFolderPath = "/default/tif/schedules/";

	/**
	 * @param gradeRootFolderPath
	 *            the gradeRootFolderPath to set
	 */
	public static void setGradeRootFolderPath(String gradeRootFolderPath) {
		MyDataTifDefaultValue.gradeRootFolderPath = gradeRootFolderPath;
	}

	public static String bookRootFolderPath = "/default/tif/textbooks/books/";

	/**
	 * @param bookRootFolderPath
	 *            the bookRootFolderPath to set
	 */
	public static void setBookRootFolderPath(String bookRootFolderPath) {
		MyDataTifDefaultValue.bookRootFolderPath = bookRootFolderPath;
	}

	public static String topicworkFolderPath = "/default/tif/topicworks/";

	public static void setTopicworkFolderPath(String topicworkFolderPath) {
		MyDataTifDefaultValue.topicworkFolderPath = topicworkFolderPath;
	}

	/**
	 * With courseHourID "h2" the getter returns "/default/tif/spaces/h2/publish/Feedbacks/".
	 */
	public static String FeedbackRootFolderPath = "/default/tif/spaces/${coursehourID}/publish/Feedbacks/";

	/**
	 * @return the FeedbackRootFolderPath
	 */
	public static String getFeedbackRootFolderPath(String courseHourID) {
		String result = FeedbackRootFolderPath;
		if (courseHourID != null) {
			result = result.replace("${coursehourID}", courseHourID);
		}
		return result;
	}

	/**
	 * @param feedbackRootFolderPath
	 *            the FeedbackRootFolderPath to set
	 */
	public static void setFeedbackRootFolderPath(String feedbackRootFolderPath) {
		FeedbackRootFolderPath = feedbackRootFolderPath;
	}

	public static String recommendCoursehourRootPath = "/default/tif/category/recommend/";

	public static void setRecommendCoursehourRootPath(
			String recommendCoursehourRootPath) {
		MyDataTifDefaultValue.recommendCoursehourRootPath = recommendCoursehourRootPath;
	}

	public static String liveCourseRootPath = "/default/tif/courses/";

	public static void setLiveCourseRootPath(String liveCourseRootPath) {
		MyDataTifDefaultValue.liveCourseRootPath = liveCourseRootPath;
	}

	/**
	 * Has no trailing slash, so "c1" yields "/default/tif/courses/c1/category".
	 */
	public static String liveCourseCategoryPath = "/default/tif/courses/${courseID}/category";

	public static String getLiveCourseCategoryPath(String courseID) {
		String result = liveCourseCategoryPath;
		// Unlike the other getters, this one uses TextUtils.isEmpty, so both null and "" leave the
		// ${courseID} placeholder in place.
		if (!TextUtils.isEmpty(courseID)) {
			result = result.replace("${courseID}", courseID);
		}
		return result;
	}

	public static String HomeWorksRootFolder = "/default/tif/homeworks/";

	/**
	 * @param homeWorksRootFolder
	 *            the homeWorksRootFolder to set
	 */
	public static void setHomeWorksRootFolder(String homeWorksRootFolder) {
		HomeWorksRootFolder = homeWorksRootFolder;
	}

	/**
	 * Has no setter here; callers can still assign the public field directly.
	 */
	public static String TeacherCommentModulePath = "/default/tif/courseobjects/commenttemplate/";

}
