/*
 * Drives the app from launch to the favourites page and checks what that page shows and opens.
 * Each test logs in through a fresh AppRun, then creates favourites through the data clients
 * (LiveCourse, CourseHour) before the page is opened, so the page's first load already holds them.
 * Async client replies are collected by await, which hands a main-looper handler to the call and
 * polls until a message arrives. The ugd field is set only during openMyFavorites, so the
 * favourite helpers work only after that call. The list helpers skip the pull-to-refresh header at
 * position 0 when counting and finding rows.
 */
package com.syterix.modulemyfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.campusdirectmy.MyPage;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseAboutPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.modulemyfavorite.fragment.MyFavoritePage;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.refreshlibrary.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * My favourites, from MainActivity's launch: home → My (tile 2) → 我的收藏, as student01 against the
 * stand-in servers (seed courses C100 "Spoken English" and C200 "Listening Learning"; C100's hours
 * H1001 "Greetings" and H1002 "Numbers"). The favourites are made beforehand as another device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFavoriteJobsTest {
	/**
	 * Created per test in setUp and closed in tearDown, so no app state carries between tests.
	 */
	private AppRun run;
	/**
	 * Null until openMyFavorites logs in; favouriteCourse and favouriteCourseHour read it, so call
	 * them only after login.
	 */
	private UnionGlobalData ugd;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** The handler of the call awaited: the clients hold it weakly (MyRunnable). */
	private Handler replyTo;

	/** Runs an async client call and returns its reply message. */
	private Message await(AsyncCall call) throws Exception {
		// A one-element array lets the anonymous handler store the reply where the polling
		// condition below can read it.
		final Message[] reply = new Message[1];
		replyTo = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns; later messages overwrite earlier ones.
				reply[0] = Message.obtain(msg);
			}
		};
		call.run(replyTo);
		// Blocks until some reply has been stored, then returns whichever message is held at that
		// moment.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	interface AsyncCall {
		void run(Handler h);
	}

	/**
	 * Two round trips: the LiveCourse constructor takes the handler and answers once loaded (any
	 * what is accepted), then addFavorite must answer what 0.
	 */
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

	/**
	 * CourseHour is built without a handler, so only addFavorite is awaited; it must answer what
	 * 0.
	 */
	private void favouriteCourseHour(String courseHourId) throws Exception {
		final CourseHour hour = new CourseHour(ugd, ugd.getTifUser(), courseHourId);
		assertEquals(0, await(new AsyncCall() {
			public void run(Handler h) {
				hour.addFavorite(h);
			}
		}).what);
	}

	/** Logs in (with the seed change), favourites the courses ("C…") and hours ("H…"), then opens My → 我的收藏. */
	private View openMyFavorites(AppRun.SeedEdit edit, String... favourites) throws Exception {
		// The seed edit may be null, as the hour tests pass, to use the seed unchanged.
		run.loginToHome(edit, "student01", "student01pass");
		// Favourites are made through the app's own logged-in global data, so they belong to the
		// same user the page later lists.
		ugd = AppGlobalData.mLocalGlobalData;
		for (String id : favourites) {
			// The prefix picks the client: "C100" goes to favouriteCourse, "H1001" to
			// favouriteCourseHour.
			if (id.startsWith("C")) {
				favouriteCourse(id);
			} else {
				favouriteCourseHour(id);
			}
		}
		// The favourites are created before the page opens, so the page's first load already
		// includes them.
		run.openTile(R.id.homeOptionButton2_rl);
		AppRun.click(run.waitForPage(MyPage.class), R.id.app_mp_myFavorite_rl);
		return run.waitForPage(MyFavoritePage.class);
	}

	/** Waits for the given number of rows below the pull-to-refresh header (list position 0). */
	private ListView waitForRows(View page, int listId, final int rows) throws Exception {
		// The header takes position 0, so the adapter count is rows + 1: two favourites wait for a
		// count of 3.
		final ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so rows
		// outside the laid-out area can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list position of the row showing the text. */
	private static int row(ListView list, int id, String text) {
		// Starts at 1 to skip the header; the returned index is an adapter position ready for
		// performItemClick.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (text.equals(rowText(list, i, id))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void coursesTabOpensANotOwnedCoursesDetailPageOrAnOwnedCoursesPage() throws Exception {
		// student01 holds a ticket for C100, none for C200
		View page = openMyFavorites(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// The ticket's asset_id ties it to C100, so the app treats C100 as owned and C200
				// as not.
				seed.getJSONObject("paas").getJSONArray("tickets").put(new JSONObject().put("ticket_id", "T950").put("type", "normal")
						.put("title", "Live course C100").put("asset_type", "livecourse").put("asset_id", "C100").put("user_id", "PU1001")
						.put("order_id", "").put("offering_id", "OF1").put("create_time", "${utc-1d}").put("effective_time", "${zone-1d}")
						.put("expire_time", "${zone+30d}").put("metadata", new JSONObject()));
			}
		}, "C100", "C200");
		// The courses tab is already selected when the page opens, with no click needed.
		assertTrue(page.findViewById(R.id.tv_inc_content0).isSelected());
		ListView list = waitForRows(page, R.id.mlv_mf, 2);

		// not owned: the course's detail page, for its category (listening) the "about" page
		list.performItemClick(null, row(list, R.id.tv_lll_item111_course, "Listening Learning"), 0);
		run.waitForPage(LiveCourseAboutPage.class);
		run.main.onBackPressed();
		// After going back, the page and list are looked up again and the rows awaited before the
		// next click, not reused from before.
		list = waitForRows(run.waitForPage(MyFavoritePage.class), R.id.mlv_mf, 2);
		list.performItemClick(null, row(list, R.id.tv_lll_item111_course, "Spoken English"), 0);
		// The owned course C100 opens its own course page instead of a detail page.
		run.waitForPage(MyCourseSpecificPage.class);
	}

	@Test
	public void courseHoursTabListsTheFavouritesAndATapOpensTheCourseHourPage() throws Exception {
		View page = openMyFavorites(null, "H1001");
		// Switches to the hours tab, whose list is mlv_mf_hour rather than mlv_mf.
		page.findViewById(R.id.tv_inc_favourite0).performClick();
		assertTrue(page.findViewById(R.id.tv_inc_favourite0).isSelected());
		ListView list = waitForRows(page, R.id.mlv_mf_hour, 1);
		assertEquals("Greetings", rowText(list, 1, R.id.tv_lll_item111));

		// Position 1 is the first row below the header, here "Greetings".
		list.performItemClick(null, 1, 1);
		run.waitForPage(CourseHourDetailPage.class);
	}

	/** A pull down the list past the refresh threshold, then the finger lifts. */
	private static void pullDown(View view) {
		// All twelve events share the down time t and are spaced 10 ms apart.
		long t = SystemClock.uptimeMillis();
		// i = 0 is DOWN at y 100; i = 1..10 are MOVEs to 140..500; i = 11 is UP, held at 500 by
		// Math.min, so the drag is 400 px.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, 200, 100 + 40 * Math.min(i, 10), 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void pullingDownShowsAFavouriteAddedMeanwhile() throws Exception {
		View page = openMyFavorites(null, "H1001");
		page.findViewById(R.id.tv_inc_favourite0).performClick();
		ListView list = waitForRows(page, R.id.mlv_mf_hour, 1);

		// H1002 is added after the list has loaded, so only the refresh can bring in its row.
		favouriteCourseHour("H1002");
		final PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.mlv_mf_hour);
		pullDown(pull);
		// The refresh must already be running right after the UP event, before any waiting.
		assertTrue(pull.isRefreshing());
		waitForRows(page, R.id.mlv_mf_hour, 2);
		// The same ListView reference still shows the reloaded data; the new row lands at position
		// 2.
		assertEquals("Numbers", rowText(list, 2, R.id.tv_lll_item111));
		// Also requires the refreshing state to clear once the reload finishes.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
	}
}
