package com.syterix.mydatatopicwork;

/**
 * Aqua folders of the topic-work data on the TIF domain.
 */
public class TopicworkDefaultValue {
	/**
	 * Homework containers: HomeWorksRootFolder + workID + "/" + userObjectID + "/".
	 */
	public static String HomeWorksRootFolder = "/default/tif/homeworks/";
	/**
	 * Course-hour containers: CoursesRootFolder + courseID + "/" + courseHourID + "/".
	 */
	public static String CoursesRootFolder = "/default/tif/courses/";
}
