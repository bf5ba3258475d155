/*
 * Groups live courses under one title: the constructor stores the title, and addLiveCourse appends
 * each course, duplicates included, to a growable list in insertion order.
 */
package com.syterix.libenglishcorner.data;

import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MyLiveCourse {

	private static Logger Log = Logger.getLogger(MyLiveCourse.class);
	public static final String TITLE_LIAN_XI = "核心课练习";
	public static final String TITLE_XIAO_BAN = "预约班";
	public static final String TITLE_DA_BAN = "小班";
	public String title = null;
	public ArrayList<LiveCourse> liveCourseData = new ArrayList<LiveCourse>();

	public MyLiveCourse(String title) {
		this.title = title;
	}

	public void addLiveCourse(LiveCourse liveCourse) {
		liveCourseData.add(liveCourse);
	}
}
