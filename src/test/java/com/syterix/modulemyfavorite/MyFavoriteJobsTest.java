package com.syterix.modulemyfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.modulemyfavorite.fragment.MyFavoritePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.mylibxhr.XHResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * My favourites, opened through InitModuleMyFavorite and CommonModuleMyFavorite into a host activity
 * (with the live-lecture and interactive-class modules its rows open), as student01 against the
 * stand-in servers (seed course C100 "Spoken English", its hour H1001 "Greetings").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFavoriteJobsTest {
	private static final String HOST = Host.class.getName();

	/** A host like MainActivity: three page frames, no loading overlay. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			for (int id : new int[] { R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3 }) {
				FrameLayout frame = new FrameLayout(this);
				frame.setId(id);
				root.addView(frame);
			}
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
		XHResult login = AppUnionLogin.Login("student01", "student01pass", false);
		assertTrue(login.getDetailMessage(), login.isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// as MainActivity.onCreate does before the modules run
		new DisplayUtil(host, 720, 1231);
		new ImageCache(host);
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibLiveLecture(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3,
				"R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3", null, "APP_ID", null);
		new InitLibInteractiveWatch(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3,
				"R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3", null);
		new InitModuleMyFavorite(host, app, host, HOST, R.id.mainFrameLayout, "R.id.mainFrameLayout");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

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

	/** Runs an async client call and returns its reply message. */
	private static Message await(AsyncCall call) throws Exception {
		final Message[] reply = new Message[1];
		call.run(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	interface AsyncCall {
		void run(Handler h);
	}

	private void waitForTopPage(final Class<?> page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				return top != null && page.getName().equals(top.getPageName());
			}
		});
	}

	/** Opens My favourites and returns its view once drawn. */
	private View openMyFavorites() throws Exception {
		CommonModuleMyFavorite.openMyFavoritePage(ugd);
		waitForTopPage(MyFavoritePage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyFragment f = manager.getCurrentPageLink().getFragment(MyFavoritePage.class.getName(), "R.id.mainFrameLayout");
				return f != null && f.getView() != null;
			}
		});
		return manager.getCurrentPageLink().getFragment(MyFavoritePage.class.getName(), "R.id.mainFrameLayout").getView();
	}

	/** Waits for the given number of rows below the pull-to-refresh header (list position 0). */
	private static ListView waitForRows(View page, int listId, final int rows) throws Exception {
		final ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void favouriteCourse(final String courseId) throws Exception {
		final LiveCourse[] course = new LiveCourse[1];
		await(new AsyncCall() {
			public void run(Handler h) {
				course[0] = new LiveCourse(ugd, courseId, h);
			}
		});
		assertEquals(0, await(new AsyncCall() {
			public void run(Handler h) {
				course[0].addFavorite(h);
			}
		}).what);
	}

	@Test
	public void coursesTabListsTheFavouritesAndATapOnACourseNotOwnedOpensItsDetailPage() throws Exception {
		favouriteCourse("C100");
		View page = openMyFavorites();
		assertTrue(page.findViewById(R.id.tv_inc_content0).isSelected());
		ListView list = waitForRows(page, R.id.mlv_mf, 1);
		assertEquals("Spoken English", rowText(list, 1, R.id.tv_lll_item111_course));

		list.performItemClick(null, 1, 1);
		waitForTopPage(CourseDetailPage.class);
	}

	private void favouriteCourseHour(String courseHourId) throws Exception {
		final CourseHour hour = new CourseHour(ugd, ugd.getTifUser(), courseHourId);
		assertEquals(0, await(new AsyncCall() {
			public void run(Handler h) {
				hour.addFavorite(h);
			}
		}).what);
	}

	@Test
	public void courseHoursTabListsTheFavouritesAndATapOpensTheCourseHourPage() throws Exception {
		favouriteCourseHour("H1001");
		View page = openMyFavorites();
		page.findViewById(R.id.tv_inc_favourite0).performClick();
		assertTrue(page.findViewById(R.id.tv_inc_favourite0).isSelected());
		ListView list = waitForRows(page, R.id.mlv_mf_hour, 1);
		assertEquals("Greetings", rowText(list, 1, R.id.tv_lll_item111));

		list.performItemClick(null, 1, 1);
		waitForTopPage(CourseHourDetailPage.class);
	}

	/** A pull down the list past the refresh threshold, then the finger lifts. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, 200, 100 + 40 * Math.min(i, 10), 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void pullingDownShowsAFavouriteAddedMeanwhile() throws Exception {
		favouriteCourseHour("H1001");
		View page = openMyFavorites();
		page.findViewById(R.id.tv_inc_favourite0).performClick();
		ListView list = waitForRows(page, R.id.mlv_mf_hour, 1);

		favouriteCourseHour("H1002");
		final PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.mlv_mf_hour);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		waitForRows(page, R.id.mlv_mf_hour, 2);
		assertEquals("Numbers", rowText(list, 2, R.id.tv_lll_item111));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
	}
}
