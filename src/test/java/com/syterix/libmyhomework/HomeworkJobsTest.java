package com.syterix.libmyhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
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
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.refreshlibrary.PullToRefreshRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The homework jobs, each from MainActivity's start: student01 logs in, the organization gives
 * homework (company_homework_type 1), and the home page's 我的作业 tile opens the list (seed
 * homework HW1: E1 natural 8+5, E2 choices 10+7, E3 a column-addition grid 27+35; repair,
 * consolidation and advanced exercises around them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkJobsTest {
	private static AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// back out of the module's pages: FirstPage keeps its list in a static field until its back()
		for (int i = 0; i < 10 && run.main != null && run.page() != null && run.page().startsWith("com.syterix.libmyhomework."); i++) {
			run.main.onBackPressed();
			run.idle(100);
		}
		run.close();
	}

	// ------------------------------------------------------------------------------ helpers

	/** From the start: log in, tap 我的作业 on the home page, and wait for the homework list. */
	private static View homeworkList() throws Exception {
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					if ("/school/示范学校/".equals(objects.getJSONObject(i).getString("path"))) {
						objects.getJSONObject(i).getJSONObject("metadata").put("company_homework_type", "1");
					}
				}
			}
		}, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton7_rl);
		return page(FirstPage.class);
	}

	private static View page(Class<? extends com.syterix.mylibpagemanager.lib.MyFragment> cls) throws Exception {
		return run.waitForPage(cls);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		run.waitFor(condition);
	}

	/** Lets the given seconds of the main looper's clock pass. */
	private static void later(int seconds) {
		run.idle(seconds * 1000L);
	}

	/** Waits for the right/wrong picture after an answer, and lets its two seconds pass. */
	private static void afterImageDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof com.syterix.libmyhomework.dialog.ImageDialog && d.isShowing();
			}
		});
		later(3);
	}

	/** The content of the dialog last shown, once it shows text. */
	private static View dialog(String text) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				v[0] = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
				return v[0] != null;
			}
		});
		text(v[0], text);
		return v[0];
	}

	/** Answers the exercise on an answering page: the first empty blank takes the keys. */
	private static void answer(View page, int exerciseViewId, int keyboardId, String stem, String... labels) throws Exception {
		text(page, stem);
		touch(editBox(page.findViewById(exerciseViewId)));
		keys(page, keyboardId, labels);
	}

	/** Waits until a TextView under root shows text, and returns it. */
	private static TextView text(final View root, final String text) throws Exception {
		final TextView[] found = new TextView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = find(root, text);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Presses the keys of the custom keyboard shown on the page, one label after the other. */
	private static void keys(View page, int keyboardId, String... labels) throws Exception {
		MyKeyboardView keyboard = (MyKeyboardView) page.findViewById(keyboardId);
		assertTrue(keyboard.isShow());
		for (String label : labels) {
			text(keyboard, label).performClick();
		}
	}

	/** The first visible empty edit box of an answer blank, in drawing order. */
	private static View editBox(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof com.syterix.mycontrol.textview.MyEditView) {
			return ((TextView) v).length() == 0 ? v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View e = editBox(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	private static View listRow(View page, int listId, final int position) throws Exception {
		View v = page.findViewById(listId);
		final RecyclerView list = v instanceof PullToRefreshRecyclerView ? ((PullToRefreshRecyclerView) v).getRefreshableView() : (RecyclerView) v;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getItemCount() > position
						&& list.findViewHolderForAdapterPosition(position) != null;
			}
		});
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Answers the diagnose through the pages: E1 and E3 right, E2 with the given choice (A is right). */
	private static View diagnose(String e2) throws Exception {
		View list = homeworkList();
		listRow(list, R.id.limhw_fp_recyclerView_rv, 0).findViewById(R.id.limhw_fpli_contentRoot_ll).performClick();
		View zd = page(EditHWZhenDuanPage.class);
		text(zd, "8 + 5 = ?");
		text(zd, "1/3");
		DraftPaperView pad = (DraftPaperView) zd.findViewById(R.id.limhw_edhwzdp_draftPaperView_dpv);
		zd.findViewById(R.id.limhw_edhwzdp_caoGaoBtn_iv).performClick();
		assertTrue(pad.isShow());
		zd.findViewById(R.id.limhw_edhwzdp_caoGaoBtn_iv).performClick();
		assertFalse(pad.isShow());
		touch(editBox(zd.findViewById(R.id.limhw_edhwzdp_exerciseView_ev)));
		keys(zd, R.id.limhw_edhwzdp_myKeyboard_mkv, "1", "3");
		text(zd, "下一题").performClick();
		text(zd, "Which is 10 + 7?  A. 17  B. 71  C. 107");
		touch(editBox(zd.findViewById(R.id.limhw_edhwzdp_exerciseView_ev)));
		keys(zd, R.id.limhw_edhwzdp_myKeyboard_mkv, e2);
		text(zd, "下一题").performClick();
		text(zd, "Add in columns: 27 + 35");
		touch(editBox(zd.findViewById(R.id.limhw_edhwzdp_exerciseView_ev)));
		keys(zd, R.id.limhw_edhwzdp_myKeyboard_mkv, "6", "下一空", "2");
		text(zd, "提交").performClick();
		return page(AnswerResultPage.class);
	}

	// ------------------------------------------------------------------------------ jobs

	/** The list shows the card with its progress and the points pill; the card opens the diagnose. */
	@Test
	public void homeworkListOpensTheStepOfThePhase() throws Exception {
		View list = homeworkList();
		text(list, "120");
		View card = listRow(list, R.id.limhw_fp_recyclerView_rv, 0);
		assertEquals("Addition practice", ((TextView) card.findViewById(R.id.limhw_fpli_c2Name_tv)).getText().toString());
		assertEquals("0/3", ((TextView) card.findViewById(R.id.limhw_fpli_c2Tip2_tv)).getText().toString());
		card.findViewById(R.id.limhw_fpli_contentRoot_ll).performClick();
		View zd = page(EditHWZhenDuanPage.class);
		text(zd, "8 + 5 = ?");
		text(zd, "1/3");
	}

	/** Each answer type through the custom keyboard, the scratch pad and the timer; the result page at the end. */
	@Test
	public void diagnoseAnswersEveryExerciseThenShowsTheResult() throws Exception {
		View result = diagnose("B");
		text(result, "2/3道正确");
		assertEquals(View.VISIBLE, result.findViewById(R.id.dingzheng_root).getVisibility());
		assertEquals("1", ((TextView) result.findViewById(R.id.error_count)).getText().toString());
	}

	/** A wrong correction offers a retry; the right one moves the exercise on to repair. */
	@Test
	public void correctRetriesThenMovesToRepair() throws Exception {
		text(diagnose("B"), "去订正").performClick();
		View list = page(ProblemListPage.class);
		listRow(list, R.id.listview, 0).performClick();
		View dz = page(EditHWDingZhengPage.class);
		answer(dz, R.id.limhw_edhwdzp_exerciseView_ev, R.id.limhw_edhwdzp_myKeyboard_mkv, "Which is 10 + 7?  A. 17  B. 71  C. 107", "C");
		text(dz, "提交").performClick();
		text(dialog("回答错误！"), "重 新 答 题").performClick();
		answer(dz, R.id.limhw_edhwdzp_exerciseView_ev, R.id.limhw_edhwdzp_myKeyboard_mkv, "Which is 10 + 7?  A. 17  B. 71  C. 107", "A");
		text(dz, "提交").performClick();
		afterImageDialog();
		list = page(ProblemListPage.class);
		text(list, "补救 今日剩余3次");
	}

	/** Three similar exercises right in a row pass the repair and finish the homework. */
	@Test
	public void repairPassesWithEnoughRightInARow() throws Exception {
		MyHomework hw = toRepair();
		View jz = page(EditHWJiuZhengPage.class);
		String[][] batch = { { "Which is 10 + 3?  A. 13  B. 31  C. 103", "A" }, { "Which is 10 + 9?  A. 91  B. 19  C. 109", "B" },
				{ "Which is 10 + 5?  A. 105  B. 51  C. 15", "C" } };
		for (String[] e : batch) {
			later(1);
			answer(jz, R.id.limhw_edhwjzp_exerciseView_ev, R.id.limhw_edhwjzp_myKeyboard_mkv, e[0], e[1]);
			text(jz, "下一题").performClick();
		}
		text(page(AnswerResultPage.class), "Addition practice");
		assertTrue(hw.isAlreadyFinish());
	}

	/** The repair's time limit runs out: the session counts as failed, one try less today. */
	@Test
	public void repairTimesOut() throws Exception {
		toRepair();
		View jz = page(EditHWJiuZhengPage.class);
		text(jz, "Which is 10 + 3?  A. 13  B. 31  C. 103");
		// the 300 s time limit runs out
		for (int i = 0; i < 330 && !(ShadowDialog.getLatestDialog() instanceof com.syterix.libmyhomework.dialog.TxtTipDialog); i++) {
			later(1);
		}
		text(dialog("同学你好，本次补救已超时。请明天继续加油吧～"), "关 闭").performClick();
		View list = page(ProblemListPage.class);
		text(list, "补救 今日剩余2次");
	}

	/** Diagnose with E2 wrong, correct it, and open its repair from the JIU_ZHENG list. */
	private static MyHomework toRepair() throws Exception {
		text(diagnose("B"), "去订正").performClick();
		listRow(page(ProblemListPage.class), R.id.listview, 0).performClick();
		View dz = page(EditHWDingZhengPage.class);
		answer(dz, R.id.limhw_edhwdzp_exerciseView_ev, R.id.limhw_edhwdzp_myKeyboard_mkv, "Which is 10 + 7?  A. 17  B. 71  C. 107", "A");
		text(dz, "提交").performClick();
		afterImageDialog();
		View list = page(ProblemListPage.class);
		text(list, "补救 今日剩余3次");
		MyHomework hw = run.manager().getCurrentPageParameter(ProblemListPage.MY_HOMEWORK, MyHomework.class);
		listRow(list, R.id.listview, 0).performClick();
		return hw;
	}

	/** A homework all right at once is finished: back on the list with consolidation and extension. */
	private static View finishedCard() throws Exception {
		diagnose("A");
		run.main.onBackPressed();
		final View list = page(FirstPage.class);
		final View[] card = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				card[0] = listRow(list, R.id.limhw_fp_recyclerView_rv, 0);
				return card[0].findViewById(R.id.limhw_fpli_otherLxRoot_ll).getVisibility() == View.VISIBLE;
			}
		});
		return card[0];
	}

	/** Consolidation from a chosen library, then today's limit stops it. */
	@Test
	public void consolidateFromLibrariesUpToTheDailyLimit() throws Exception {
		View card = finishedCard();
		text(card, "今日剩余5题");
		card.findViewById(R.id.limhw_fpli_gglxRoot_rl).performClick();
		View chose = page(ProblemChosePage.class);
		chose.findViewById(R.id.rd_depository).performClick();
		android.widget.ListView libs = (android.widget.ListView) chose.findViewById(R.id.depository_list);
		text(libs, "Subtraction within 20");
		libs.performItemClick(libs.getChildAt(1), 1, 1);
		chose.findViewById(R.id.chose_ok).performClick();
		View gg = page(EditHWGongGuPage.class);
		answer(gg, R.id.limhw_edhwggp_exerciseView_ev, R.id.limhw_edhwggp_myKeyboard_mkv, "15 - 7 = ?", "8");
		text(gg, "提交").performClick();
		afterImageDialog();
		answer(gg, R.id.limhw_edhwggp_exerciseView_ev, R.id.limhw_edhwggp_myKeyboard_mkv, "12 - 5 = ?", "7");
		text(gg, "提交").performClick();
		afterImageDialog();
		View list = page(FirstPage.class);
		text(list, "今日剩余3题");
		// the rest of today's exercises, chosen by the server from the homework's libraries
		listRow(list, R.id.limhw_fp_recyclerView_rv, 0).findViewById(R.id.limhw_fpli_gglxRoot_rl).performClick();
		page(ProblemChosePage.class).findViewById(R.id.chose_ok).performClick();
		gg = page(EditHWGongGuPage.class);
		String[][] rest = { { "8 + 5 = ?", "1" }, { "Which is 10 + 7?  A. 17  B. 71  C. 107", "A" }, { "Add in columns: 27 + 35", "6" } };
		for (String[] e : rest) {
			answer(gg, R.id.limhw_edhwggp_exerciseView_ev, R.id.limhw_edhwggp_myKeyboard_mkv, e[0], e[1]);
			text(gg, "提交").performClick();
			afterImageDialog();
		}
		list = page(FirstPage.class);
		text(list, "今日剩余0题");
		listRow(list, R.id.limhw_fp_recyclerView_rv, 0).findViewById(R.id.limhw_fpli_gglxRoot_rl).performClick();
		dialog("同学你好，巩固练习一天只能做5题，请明天继续加油吧~");
	}

	/** Advanced exercises are taken in turns until none are left. */
	@Test
	public void extendTakesMoreUntilNoneAreLeft() throws Exception {
		finishedCard().findViewById(R.id.limhw_fpli_tzlxRoot_rl).performClick();
		View list = page(ProblemListPage.class);
		text(list, "领取更多");
		list.findViewById(R.id.get_more).performClick();
		listRow(list, R.id.listview, 0).performClick();
		View tz = page(EditHWTuoZhanPage.class);
		answer(tz, R.id.limhw_edhwtzp_exerciseView_ev, R.id.limhw_edhwtzp_myKeyboard_mkv, "25 + ? = 40", "1", "5");
		text(tz, "下一题").performClick();
		answer(tz, R.id.limhw_edhwtzp_exerciseView_ev, R.id.limhw_edhwtzp_myKeyboard_mkv, "3 + 4 + 5 = ?", "1", "2");
		text(tz, "提交").performClick();
		list = page(ProblemListPage.class);
		text(list, "领取更多");
		list.findViewById(R.id.get_more).performClick();
		listRow(list, R.id.listview, 2).performClick();
		tz = page(EditHWTuoZhanPage.class);
		answer(tz, R.id.limhw_edhwtzp_exerciseView_ev, R.id.limhw_edhwtzp_myKeyboard_mkv, "16 + 16 = ?", "3", "2");
		text(tz, "提交").performClick();
		list = page(ProblemListPage.class);
		text(list, "领取更多");
		list.findViewById(R.id.get_more).performClick();
		dialog("同学你好，Addition practice的拓展练习已全部领完。");
	}

	/** The result of a finished homework: accuracy, the grid, and my answer to one exercise. */
	@Test
	public void resultsShowTheGridAndMyAnswers() throws Exception {
		finishedCard().findViewById(R.id.limhw_fpli_contentRoot_ll).performClick();
		View result = page(AnswerResultPage.class);
		text(result, "3/3道正确");
		final android.widget.GridView grid = (android.widget.GridView) result.findViewById(R.id.gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 3;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		View answers = page(MyExerciseAnswerPage.class);
		text(answers, "一次正确");
		text(answers, "13");
		// the exercise text at the 30 design px the view gives it, scaled once (the page's 720 x 1231 design)
		TextView stem = text(answers, "8 + 5 = ?");
		assertEquals(R.id.limhw_meav_tiMianTxt_tv, stem.getId());
		new DisplayUtil(answers.getContext(), 720, 1231);
		assertEquals(DisplayUtil.px2sp(30) * answers.getResources().getDisplayMetrics().scaledDensity, stem.getTextSize(), 0.01f);
	}
}
