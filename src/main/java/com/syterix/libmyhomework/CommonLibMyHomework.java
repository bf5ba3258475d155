/*
 * Static entry points for the homework pages. onBackPressed routes the back key to whichever known
 * page is current. Each open method packs its arguments into a JSONObject, builds a
 * SingleActivityPage for one page class under InitLibMyHomework.activityName and
 * homeDrawLayoutName, and opens it. Every page is opened with setIsHomePage(false); setIsBack is
 * true for the first, problem list, problem choice and answer result pages and false for the
 * editing and exercise-answer pages. Errors while building or opening are logged and swallowed, so
 * callers get neither a result nor an exception.
 */
package com.syterix.libmyhomework;

import com.syterix.libmyhomework.fragment.AnswerResultPage;
import com.syterix.libmyhomework.fragment.EditHWDingZhengPage;
import com.syterix.libmyhomework.fragment.EditHWGongGuPage;
import com.syterix.libmyhomework.fragment.EditHWJiuZhengPage;
import com.syterix.libmyhomework.fragment.EditHWTuoZhanPage;
import com.syterix.libmyhomework.fragment.EditHWZhenDuanPage;
import com.syterix.libmyhomework.fragment.FirstPage;
import com.syterix.libmyhomework.fragment.MyExerciseAnswerPage;
import com.syterix.libmyhomework.fragment.ProblemChosePage;
import com.syterix.libmyhomework.fragment.ProblemListPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * Holds no state of its own; every method reads InitLibMyHomework's activityName and
 * homeDrawLayoutName at call time.
 */
public class CommonLibMyHomework {
	private static Logger Log = Logger.getLogger(CommonLibMyHomework.class);

	/**
	 * Returns true only after calling the back handler of a current page whose name matches one of
	 * the eight classes listed below. It returns false for a null manager, no current page, an
	 * empty name or any other page, which leaves the caller to handle back.
	 */
	public static boolean onBackPressed(SingleActivityPageManager pageManager) {
		boolean result = false;
		if (pageManager != null) {
			SingleActivityPage curSingleActivityPage = pageManager.getCurrentPageLink();
			if (curSingleActivityPage != null && curSingleActivityPage.getPageName() != null) {
				String curPage = curSingleActivityPage.getPageName();
				if (curPage != null && curPage.length() > 0) {
					// Set before matching and reset in the final else, so only a matched page
					// reports the key as handled.
					result = true;
					// Each branch looks up the page's fragment by class name in homeDrawLayoutName
					// and casts it. Among the editing pages, EditHWJiuZhengPage gets back(true)
					// and the others get back(false).
					if (curPage.compareTo(FirstPage.class.getName()) == 0) {
						((FirstPage)curSingleActivityPage.getFragment(FirstPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back();
					} else if (curPage.compareTo(EditHWZhenDuanPage.class.getName()) == 0) {
						((EditHWZhenDuanPage)curSingleActivityPage.getFragment(EditHWZhenDuanPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back(false);
					} else if (curPage.compareTo(EditHWDingZhengPage.class.getName()) == 0) {
						((EditHWDingZhengPage)curSingleActivityPage.getFragment(EditHWDingZhengPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back(false);
					} else if (curPage.compareTo(EditHWJiuZhengPage.class.getName()) == 0) {
						((EditHWJiuZhengPage)curSingleActivityPage.getFragment(EditHWJiuZhengPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back(true);

					} else if (curPage.compareTo(EditHWGongGuPage.class.getName()) == 0) {
						((EditHWGongGuPage)curSingleActivityPage.getFragment(EditHWGongGuPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back(false);

					} else if (curPage.compareTo(EditHWTuoZhanPage.class.getName()) == 0) {
						((EditHWTuoZhanPage)curSingleActivityPage.getFragment(EditHWTuoZhanPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back(false);
					} else if (curPage.compareTo(ProblemListPage.class.getName()) == 0) {
						((ProblemListPage)curSingleActivityPage.getFragment(ProblemListPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back();
					} else if (curPage.compareTo(MyExerciseAnswerPage.class.getName()) == 0) {
						((MyExerciseAnswerPage)curSingleActivityPage.getFragment(MyExerciseAnswerPage.class.getName(), InitLibMyHomework.homeDrawLayoutName)).back();
					} else {
						result = false;
					}

				}
			}
		}
		return result;
	}

	/***
	 * 打开HomeWork首页
	 * 
	 * @param unionGlobalData
	 *            全局数据
	 */
	public static void openFirstPage(UnionGlobalData unionGlobalData) {
		Log.info("openFirstPage");
		try {
			JSONObject tempParamData = new JSONObject();
			// Under org.json's put, a null value removes the key, so a null argument reaches the
			// page as a missing param_union_global_data entry.
			tempParamData.put("param_union_global_data", unionGlobalData);
			SingleActivityPage firstPageSAP = new SingleActivityPage(InitLibMyHomework.activityName, FirstPage.class.getName());
			firstPageSAP.setFragment(FirstPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			firstPageSAP.setIsBack(true);
			firstPageSAP.setIsHomePage(false);
			firstPageSAP.setPageParameter(tempParamData);
			// setPageParameter is called before open() here and in every other opener.
			firstPageSAP.open();

		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * The PageType is stored under PAGE_TYPE_KEY alongside the homework.
	 */
	public static void openProblemListPage(ProblemListPage.PageType pageType, MyHomework myhomeWork) {
		Log.info("openProblemListPage");
		try {
			JSONObject tempParamData = new JSONObject();
			// Key spelling varies by opener: MY_HOMEWORK here, MyHomework for the problem choice
			// and answer result pages, and param_my_homework for the editing and exercise-answer
			// pages. Each page must look up the spelling its own opener uses.
			tempParamData.put("MY_HOMEWORK", myhomeWork);
			tempParamData.put("PAGE_TYPE_KEY", pageType);

			SingleActivityPage homeworkListSAP = new SingleActivityPage(InitLibMyHomework.activityName, ProblemListPage.class.getName());
			homeworkListSAP.setFragment(ProblemListPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			homeworkListSAP.setIsBack(true);
			homeworkListSAP.setIsHomePage(false);
			homeworkListSAP.setPageParameter(tempParamData);
			homeworkListSAP.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public static void openProblemChosePage(MyHomework data) {
		Log.info("openProblemChosePage");
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("MyHomework", data);

			SingleActivityPage choseProblemSAP = new SingleActivityPage(InitLibMyHomework.activityName, ProblemChosePage.class.getName());
			choseProblemSAP.setFragment(ProblemChosePage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			choseProblemSAP.setIsBack(true);
			choseProblemSAP.setIsHomePage(false);
			choseProblemSAP.setPageParameter(tempParamData);
			choseProblemSAP.open();

		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * The ZhenDuan and GongGu openers pass only the homework, while DingZheng, JiuZheng and
	 * TuoZhan also pass an exercise index.
	 */
	public static void openEditHWZhenDuanPage(MyHomework data) {
		Log.info("openEditHWZhenDuanPage");
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", data);
			SingleActivityPage zhenDuanSAP = new SingleActivityPage(InitLibMyHomework.activityName, EditHWZhenDuanPage.class.getName());
			zhenDuanSAP.setFragment(EditHWZhenDuanPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			zhenDuanSAP.setIsBack(false);
			zhenDuanSAP.setIsHomePage(false);
			zhenDuanSAP.setPageParameter(tempParamData);
			zhenDuanSAP.open();

		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public static void openEditHWDingZhengPage(MyHomework data, int exerciseIndex) {
		Log.info("openEditHWDingZhengPage _index=" + exerciseIndex);
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", data);
			// The index is stored as an int under param_my_exercise_status_data_index, the same
			// key the JiuZheng and TuoZhan openers use.
			tempParamData.put("param_my_exercise_status_data_index", exerciseIndex);

			SingleActivityPage dingzhengSAP = new SingleActivityPage(InitLibMyHomework.activityName, EditHWDingZhengPage.class.getName());
			dingzhengSAP.setFragment(EditHWDingZhengPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			dingzhengSAP.setIsBack(false);
			dingzhengSAP.setIsHomePage(false);
			dingzhengSAP.setPageParameter(tempParamData);
			dingzhengSAP.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public static void openEditHWJiuZhengPage(MyHomework data, int exerciseIndex) {
		Log.info("openEditHWJiuZhengPage _index=" + exerciseIndex);
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", data);
			tempParamData.put("param_my_exercise_status_data_index", exerciseIndex);

			SingleActivityPage jiuzhengSAP = new SingleActivityPage(InitLibMyHomework.activityName, EditHWJiuZhengPage.class.getName());
			jiuzhengSAP.setFragment(EditHWJiuZhengPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			jiuzhengSAP.setIsBack(false);
			jiuzhengSAP.setIsHomePage(false);
			jiuzhengSAP.setPageParameter(tempParamData);
			jiuzhengSAP.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public static void openEditHWGongGuPage(MyHomework data) {
		Log.info("openEditHWGongGuPage");
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", data);
			SingleActivityPage gonggu = new SingleActivityPage(InitLibMyHomework.activityName, EditHWGongGuPage.class.getName());
			gonggu.setFragment(EditHWGongGuPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			gonggu.setIsBack(false);
			gonggu.setIsHomePage(false);
			gonggu.setPageParameter(tempParamData);
			gonggu.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

	}

	public static void openEditHWTuoZhanPage(MyHomework data, int exerciseIndex) {
		Log.info("openEditHWTuoZhanPage _index=" + exerciseIndex);
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", data);
			tempParamData.put("param_my_exercise_status_data_index", exerciseIndex);
			SingleActivityPage tuozhan = new SingleActivityPage(InitLibMyHomework.activityName, EditHWTuoZhanPage.class.getName());
			tuozhan.setFragment(EditHWTuoZhanPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			tuozhan.setIsBack(false);
			tuozhan.setIsHomePage(false);
			tuozhan.setPageParameter(tempParamData);
			tuozhan.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * isShowGongGu is a boxed Boolean; under org.json's put a null value removes the key, so the
	 * page then gets no flag at all.
	 */
	public static void openAnswerResultPage(MyHomework data, Boolean isShowGongGu) {
		Log.info("openAnswerResultPage");
		try {
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("MyHomework", data);
			tempParamData.put("isShowGongGu", isShowGongGu);
			SingleActivityPage answerResult = new SingleActivityPage(InitLibMyHomework.activityName, AnswerResultPage.class.getName());
			answerResult.setFragment(AnswerResultPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			answerResult.setIsBack(true);
			answerResult.setIsHomePage(false);
			answerResult.setPageParameter(tempParamData);
			answerResult.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

	}

	/**
	 * Here the page is configured first and its parameters are built afterwards; setPageParameter
	 * still comes before open(), as in the other openers.
	 */
	public static void openMyExerciseAnswerPage(MyHomework _myHomeWork, MyExerciseStatus _status) {
		Log.info("openMyExerciseAnswerPage");
		try {
			SingleActivityPage myExerciseAnswerSAP = new SingleActivityPage(InitLibMyHomework.activityName, MyExerciseAnswerPage.class.getName());
			myExerciseAnswerSAP.setFragment(MyExerciseAnswerPage.class.getName(), InitLibMyHomework.homeDrawLayoutName);
			myExerciseAnswerSAP.setIsBack(false);
			myExerciseAnswerSAP.setIsHomePage(false);
			JSONObject tempParamData = new JSONObject();
			tempParamData.put("param_my_homework", _myHomeWork);
			// Passes the status object itself, where the other exercise openers pass an index
			// under param_my_exercise_status_data_index.
			tempParamData.put("param_my_exercise_status", _status);
			myExerciseAnswerSAP.setPageParameter(tempParamData);
			myExerciseAnswerSAP.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

}
