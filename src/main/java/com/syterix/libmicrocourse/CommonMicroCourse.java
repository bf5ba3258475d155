/*
 * Static entry points for moving between the micro-course pages inside one activity run by
 * SingleActivityPageManager. Each open method builds a SingleActivityPage for
 * InitMicroCourse.activityName whose fragment goes into the frame named "R.id.mainFrameLayout". It
 * marks the page as back-navigable and not a home page, packs its arguments plus the shared
 * UnionGlobalData into a JSONObject, and opens it. onBackPressed reads the manager's current page
 * name and routes the back key to the matching page.
 */
package com.syterix.libmicrocourse;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMicroCourse {
	private static Logger Log = Logger.getLogger(CommonMicroCourse.class);
	
	/**
	 * Returns true only when the current page is one of the five micro-course pages. A null
	 * manager, no current page, an empty name or any other page gives false, so the caller can
	 * fall back to its own back handling. The grid page is popped through the manager directly.
	 * The other four go back through their own fragment's back(), fetched with the same fragment
	 * name and frame used when they were opened.
	 */
	public static boolean onBackPressed(SingleActivityPageManager singleActivityPageManager){
		boolean result = false;
		if(singleActivityPageManager != null){
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if(singleActivityPage != null && singleActivityPage.getPageName() != null){
				String curPageName = singleActivityPage.getPageName();
				if(curPageName != null && curPageName.length() > 0){
					if(curPageName.compareTo(MicroCourseGridPage.class.getName()) == 0){//当前页面为微辅导列表页
						singleActivityPageManager.back();
						result = true;
					}else if(curPageName.compareTo(MicroCourseDetailPage.class.getName()) == 0){//当前页面为微辅导课时详情页
						MicroCourseDetailPage microCourseDetailPage = (MicroCourseDetailPage)singleActivityPage.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout");
						microCourseDetailPage.back();
						result = true;
					}else if(curPageName.compareTo(CourseWarePage.class.getName()) == 0){//当前页面为微辅导课时课件页
						CourseWarePage courseWarePage = (CourseWarePage)singleActivityPage.getFragment(CourseWarePage.class.getName(), "R.id.mainFrameLayout");
						courseWarePage.back();
						result = true;
					}else if(curPageName.compareTo(CourseWareFilePage.class.getName()) == 0){//当前页面为微辅导课件文件预览页
						CourseWareFilePage courseWareFilePage = (CourseWareFilePage)singleActivityPage.getFragment(CourseWareFilePage.class.getName(), "R.id.mainFrameLayout");
						courseWareFilePage.back();
						result = true;
					}else if(curPageName.compareTo(DiscussionAreaPage.class.getName()) == 0){//当前页面为微辅导讨论区页
						DiscussionAreaPage discussionAreaPage = (DiscussionAreaPage)singleActivityPage.getFragment(DiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
						discussionAreaPage.back();
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The parameter stores the UnionGlobalData object itself under "unionGlobalData", as every
	 * open method here does; with Android's JSONObject a null value just leaves the key out. If
	 * put throws, the exception is logged and the page still opens with an empty parameter object.
	 */
	public static void openMicroCourseGridPage(UnionGlobalData unionGlobalData){
		SingleActivityPage microCourseGridPageSap = new SingleActivityPage(InitMicroCourse.activityName, MicroCourseGridPage.class.getName());
		microCourseGridPageSap.setFragment(MicroCourseGridPage.class.getName(), "R.id.mainFrameLayout");
		microCourseGridPageSap.setIsBack(true);
		microCourseGridPageSap.setIsHomePage(false);
		JSONObject param = new JSONObject();
		try {
			param.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		microCourseGridPageSap.setPageParameter(param);
		microCourseGridPageSap.open();
	}
	
	public static void openMicroCourseDetailPage(UnionGlobalData unionGlobalData, MicroCoursehour microCoursehour){
		SingleActivityPage microCourseDetailPageSap = new SingleActivityPage(InitMicroCourse.activityName, MicroCourseDetailPage.class.getName());
		microCourseDetailPageSap.setFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout");
		microCourseDetailPageSap.setIsBack(true);
		microCourseDetailPageSap.setIsHomePage(false);

		// setPageParameter sits inside the try, so if any put throws, the page opens with no
		// parameter set at all rather than a partial one. A null course hour leaves its key
		// absent.
		try{
			JSONObject microCourseDetailPageParameter = new JSONObject();
			if(microCoursehour != null)
				microCourseDetailPageParameter.put(MicroCourseDetailPage.PARAM_KEY_COURSEHOUR, microCoursehour);
			microCourseDetailPageParameter.put("unionGlobalData", unionGlobalData);
			microCourseDetailPageSap.setPageParameter(microCourseDetailPageParameter);
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		microCourseDetailPageSap.open();
	}
	
	public static void openCourseWarePage(UnionGlobalData _unionGlobalData, MicroCoursehour _microCoursehour){
		SingleActivityPage courseWare = new SingleActivityPage(InitMicroCourse.activityName, CourseWarePage.class.getName());
		courseWare.setFragment(CourseWarePage.class.getName(), "R.id.mainFrameLayout");
		courseWare.setIsBack(true);
		courseWare.setIsHomePage(false);

		try{
			JSONObject courseWareParameter = new JSONObject();
			if(_microCoursehour != null)
				courseWareParameter.put(CourseWarePage.PARAM_KEY_COURSEHOUR, _microCoursehour);
			courseWareParameter.put("unionGlobalData", _unionGlobalData);
			courseWare.setPageParameter(courseWareParameter);
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		courseWare.open();
	}
	
	public static void openCourseWareFilePage(UnionGlobalData _unionGlobalData, CourseWare _courseWare){
		SingleActivityPage courseWareFile = new SingleActivityPage(InitMicroCourse.activityName, CourseWareFilePage.class.getName());
		courseWareFile.setFragment(CourseWareFilePage.class.getName(), "R.id.mainFrameLayout");
		courseWareFile.setIsBack(true);
		courseWareFile.setIsHomePage(false);

		try{
			JSONObject courseWareFileParameter = new JSONObject();
			if(_courseWare != null)
				courseWareFileParameter.put(CourseWareFilePage.PARAM_KEY_COURSEWARE, _courseWare.toJSONObject());
			courseWareFileParameter.put("unionGlobalData", _unionGlobalData);
			courseWareFile.setPageParameter(courseWareFileParameter);
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		courseWareFile.open();
	}
	
	public static void openDiscussionAreaPage(UnionGlobalData _unionGlobalData, String _courseHourId, String _commentsContainer, String _title){
		SingleActivityPage discussionArea = new SingleActivityPage(InitMicroCourse.activityName, DiscussionAreaPage.class.getName());
		discussionArea.setFragment(DiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
		discussionArea.setIsBack(true);
		discussionArea.setIsHomePage(false);

		try{
			JSONObject discussionAreaParameter = new JSONObject();
			// Each optional string is added only when non-null, so the page finds a missing key
			// rather than a null value.
			if(_courseHourId != null)
				discussionAreaParameter.put(DiscussionAreaPage.PARAM_KEY_COURSEHOUR_ID, _courseHourId);
			if(_commentsContainer != null)
				discussionAreaParameter.put(DiscussionAreaPage.PARAM_KEY_COMMENTS_CONTAINER, _commentsContainer);
			if(_title != null)
				discussionAreaParameter.put(DiscussionAreaPage.PARAM_KEY_TITLE, _title);
			discussionAreaParameter.put("unionGlobalData", _unionGlobalData);
			discussionArea.setPageParameter(discussionAreaParameter);
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		discussionArea.open();
	}
}
