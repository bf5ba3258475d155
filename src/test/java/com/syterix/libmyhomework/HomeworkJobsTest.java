package com.syterix.libmyhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibaquapaas.assignment.MyHomeworkQuery;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshRecyclerView;
import com.syterix.unionlogin.AppUnionLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The homework jobs, each from InitLibMyHomework and CommonLibMyHomework into a host activity, as
 * student01 against the stand-in servers (seed homework HW1: E1 natural 8+5, E2 choices 10+7, E3
 * a column-addition grid 27+35; repair, consolidation and advanced exercises around them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeworkJobsTest {
	private static final String HOST = Host.class.getName();
	private static final String FRAME = "R.id.mainFrameLayout";

	/** A host like MainActivity: two page frames, no loading overlay. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			FrameLayout frame1 = new FrameLayout(this);
			frame1.setId(R.id.mainFrameLayout);
			FrameLayout frame2 = new FrameLayout(this);
			frame2.setId(R.id.mainFrameLayout2);
			root.addView(frame1);
			root.addView(frame2);
			setContentView(root);
		}

		public boolean isShowRotatingLoadingLayout() {
			return false;
		}

		public void showRotatingLoadingLayout() {
		}

		public void hiddenRotatingLoadingLayout() {
		}

		public void hideSoftKeyboard() {
		}
	}

	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;

	@Before
	public void setUp() throws Exception {
		StubServer server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibMyHomework(host, app, host, HOST, R.id.mainFrameLayout, FRAME, R.id.mainFrameLayout2, "R.id.mainFrameLayout2");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	// ------------------------------------------------------------------------------ helpers

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The view of the page once it is the current one and drawn. */
	private View page(final Class<? extends MyFragment> page) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				if (top == null || !page.getName().equals(top.getPageName())) {
					return false;
				}
				MyFragment f = top.getFragment(page.getName(), FRAME);
				v[0] = f == null ? null : f.getView();
				return v[0] != null;
			}
		});
		return v[0];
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

	/** The first visible edit box of an answer blank, in drawing order. */
	private static View editBox(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof com.syterix.mycontrol.textview.MyEditView) {
			return v;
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

	/** Answers the diagnose through the pages: E1 and E3 right, E2 wrong (B). */
	private View diagnose() throws Exception {
		CommonLibMyHomework.openFirstPage(ugd);
		View list = page(FirstPage.class);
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
		keys(zd, R.id.limhw_edhwzdp_myKeyboard_mkv, "B");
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
		CommonLibMyHomework.openFirstPage(ugd);
		View list = page(FirstPage.class);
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
		View result = diagnose();
		text(result, "2/3道正确");
		assertEquals(View.VISIBLE, result.findViewById(R.id.dingzheng_root).getVisibility());
		assertEquals("1", ((TextView) result.findViewById(R.id.error_count)).getText().toString());
	}
}
