/*
 * Routes navigation for the six topic pages through the single-activity page manager. The back
 * handler reads the current page's name and, if it equals one of the six page class names, fetches
 * that fragment from the "R.id.mainFrameLayout" container and calls its back method. Each open
 * method packs its arguments into a JSONObject, builds a SingleActivityPage keyed by the target
 * class name under InitTopics.activityName, and opens it. InitTopics.activityName stays null until
 * an InitTopics has been constructed, so that construction has to come before any open call.
 */
package com.syterix.libtopic;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTopic {
	/**
	 * Used only to print the stack traces of JSON exceptions caught in the open methods.
	 */
	private static Logger Log = Logger.getLogger(CommonTopic.class);

	/**
	 * Returns true only when the current page is one of the six topic pages and its back method
	 * has been called. A null manager, a null current page, a null or empty page name, or any
	 * other page returns false, so the caller keeps its own back handling.
	 */
	public static boolean onBackPressed(SingleActivityPageManager singleActivityPageManager) {
		boolean result = false;
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (singleActivityPage != null && singleActivityPage.getPageName() != null) {
				String page = singleActivityPage.getPageName();
				if (page != null && page.length() > 0) {
					// Names are matched exactly with compareTo, so a page opened under any other
					// name falls through to false.
					if (page.compareTo(TopicListPage.class.getName()) == 0) {
						// The cast depends on the fragment stored under this class name being a
						// TopicListPage, which holds for pages opened through openTopicListPage.
						TopicListPage rPage = (TopicListPage) singleActivityPage.getFragment(TopicListPage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					} else if (page.compareTo(TopicDetailListPage.class.getName()) == 0) {
						TopicDetailListPage rPage = (TopicDetailListPage) singleActivityPage.getFragment(TopicDetailListPage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					} else if (page.compareTo(TopicCreatePage.class.getName()) == 0) {
						TopicCreatePage rPage = (TopicCreatePage) singleActivityPage.getFragment(TopicCreatePage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					} else if (page.compareTo(UserAndGroupListPage.class.getName()) == 0) {
						UserAndGroupListPage rPage = (UserAndGroupListPage) singleActivityPage.getFragment(UserAndGroupListPage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					}else if (page.compareTo(DiscussionAreaPage.class.getName()) == 0) {
						DiscussionAreaPage rPage = (DiscussionAreaPage) singleActivityPage.getFragment(DiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					}else if (page.compareTo(CourseDiscussionAreaPage.class.getName()) == 0) {
						CourseDiscussionAreaPage rPage = (CourseDiscussionAreaPage) singleActivityPage.getFragment(CourseDiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
						rPage.back();
						return true;
					}
				}
			}
		}
		// Reached only when no topic page matched, so the value here is always false.
		return result;
	}

	/**
	 * The three values are stored under the keys "param_title", "param_topic_list_type" and
	 * "unionGlobalData", and the JSON is handed to the page through setPageParameter.
	 */
	public static void openTopicListPage(UnionGlobalData unionGlobalData, String title,String topicType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("param_title", title);
			jsonObject.put("param_topic_list_type", topicType);
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, TopicListPage.class.getName());
		single.setFragment(TopicListPage.class.getName(), "R.id.mainFrameLayout");
		single.setIsBack(true);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}

	/**
	 * The topic must be non-null because toJSONObject is called on it without a check.
	 */
	public static void openTopicDetailListPage(UnionGlobalData unionGlobalData, String title, Topic topic) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(TopicDetailListPage.PARAM_TOPIC, topic.toJSONObject());
			jsonObject.put("param_title", title);
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, TopicDetailListPage.class.getName());
		single.setFragment(TopicDetailListPage.class.getName(), "R.id.mainFrameLayout");
		single.setIsBack(true);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}

	/**
	 * A null topic or subject leaves its key out of the parameters, while isGreen and the global
	 * data are always put.
	 */
	public static void openTopicCreatePage(UnionGlobalData unionGlobalData, Topic topic, Subject subject, boolean isGreen) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (topic != null) {
				jsonObject.put(TopicCreatePage.PARAM_TOPIC, topic.toJSONObject());
			}
			if (subject != null) {
				jsonObject.put(TopicCreatePage.PARAM_SUBJECT, subject.toJSONObject());
			}
			jsonObject.put(TopicCreatePage.PARAM_ISGREEN, isGreen);
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, TopicCreatePage.class.getName());
		single.setFragment(TopicCreatePage.class.getName(), "R.id.mainFrameLayout");
		// The create page passes false to setIsBack, as does the user and group list page; the
		// list, detail and both discussion pages pass true.
		single.setIsBack(false);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}

	/**
	 * The topic is required here, because toJSONObject is called on it without a null check.
	 */
	public static void openUserAndGroupListPage(UnionGlobalData unionGlobalData, Topic topic) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(UserAndGroupListPage.PARAM_TOPIC, topic.toJSONObject());
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, UserAndGroupListPage.class.getName());
		single.setFragment(UserAndGroupListPage.class.getName(), "R.id.mainFrameLayout");
		single.setIsBack(false);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}

	/**
	 * Uses the same optional topic and subject handling as the create page, but without an isGreen
	 * flag, and passes true to setIsBack.
	 */
	public static void openDiscussionAreaPage(UnionGlobalData unionGlobalData, Topic topic, Subject subject) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (topic != null) {
				jsonObject.put(DiscussionAreaPage.PARAM_TOPIC, topic.toJSONObject());
			}
			if (subject != null) {
				jsonObject.put(DiscussionAreaPage.PARAM_SUBJECT, subject.toJSONObject());
			}
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, DiscussionAreaPage.class.getName());
		single.setFragment(DiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
		single.setIsBack(true);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}

	/**
	 * Builds the same parameters as openTopicCreatePage, including isGreen, but passes true to
	 * setIsBack and logs its entry first.
	 */
	public static void openCourseDiscussionAreapage(UnionGlobalData unionGlobalData, Topic topic, Subject subject,boolean isGreen) {
		Log.info("openCourseDiscussionAreapage");
		JSONObject jsonObject = new JSONObject();
		try {
			if (topic != null) {
				jsonObject.put(CourseDiscussionAreaPage.PARAM_TOPIC, topic.toJSONObject());
			}
			if (subject != null) {
				jsonObject.put(CourseDiscussionAreaPage.PARAM_SUBJECT, subject.toJSONObject());
			}
			jsonObject.put(CourseDiscussionAreaPage.PARAM_ISGREEN, isGreen);
			jsonObject.put("unionGlobalData", unionGlobalData);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}

		SingleActivityPage single = new SingleActivityPage(InitTopics.activityName, CourseDiscussionAreaPage.class.getName());
		single.setFragment(CourseDiscussionAreaPage.class.getName(), "R.id.mainFrameLayout");
		single.setIsBack(true);
		single.setIsHomePage(false);
		single.setPageParameter(jsonObject);
		single.open();
	}
}
