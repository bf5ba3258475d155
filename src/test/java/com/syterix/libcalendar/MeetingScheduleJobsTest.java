/*
 * Robolectric tests that drive the meeting-schedule page end to end. Before each test a new AppRun
 * logs in, opens the calendar tile and waits for the schedule page, and after each test that run
 * is closed. Server replies come back asynchronously, so the tests poll through AppRun.waitFor
 * until a view shows the expected state. The view helpers find list rows, calendar cells and month
 * arrows by walking the view tree and comparing tags or drawable resource IDs. The left text
 * view's "date (count)" text is the main sign that a day's hours have loaded.
 */
package com.syterix.libcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.libcalendar.fragment.MeetingSchedulePage;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteCourseHourList;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.refreshlibrary.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The meeting schedule, from MainActivity's launch through the home page's 日历 tile, as student01
 * against the stand-in servers (seed course C100, public code C100; its hours H1001 "Greetings"
 * running now, H1002 "Numbers" tomorrow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingScheduleJobsTest {
	private AppRun run;
	/**
	 * Read once loginToHome has returned; the favourite test hands it to FavoriteCourseHourList to
	 * read favourites without going through the page's views.
	 */
	private UnionGlobalData ugd;
	/**
	 * Root view of the schedule page returned by waitForPage; every view lookup in the tests
	 * searches under it.
	 */
	private View page;

	/** From MainActivity's launch: logs in as student01 and taps the home page's 日历 tile. */
	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		run.loginToHome("student01", "student01pass");
		ugd = AppGlobalData.mLocalGlobalData;
		run.openTile(R.id.homeOptionButton6_rl);
		// No test looks up a view until this wait has returned the page.
		page = run.waitForPage(MeetingSchedulePage.class);
	}

	@After
	public void tearDown() {
		// Paired with the new AppRun in setUp, so no test shares a run with another.
		run.close();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Every wait in this class goes through AppRun.waitFor, which decides how often the
		// condition is checked and what happens if it never holds.
		run.waitFor(condition);
	}

	private void waitForText(final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Looks the view up on every check and compares the whole text, so a count that
				// differs fails just as a wrong date does.
				return expected.equals(((TextView) page.findViewById(id)).getText().toString());
			}
		});
	}

	private void waitForToast(final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest toast is read, so a matching toast that a later one has replaced
				// no longer satisfies the wait.
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits until the day's first hour shows the star and the page has handled the favourite reply (its overlay is gone):
	 * the worker sets the hour's favourite ID before the reply reaches the page, and a reply that comes after the next
	 * tap clears the hour that tap's dialog acts on.
	 */
	private void waitForStar(final int drawable) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// row(0) binds a new view on every check, so the icon shows the adapter's current
				// data rather than a view bound earlier.
				return resId((ImageView) row(0).findViewById(R.id.lc_msp_favorite_iv)) == drawable && !run.main.isShowRotatingLoadingLayout();
			}
		});
	}

	private static String day(Calendar c) {
		// Zero-padded year-month-day, in the default time zone, matching the date part of the left
		// text view and the saved PARAM_SELECT_DATE value.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private ListView dayList() {
		// The list that has the adapter is the inner ListView that PullToRefreshListView wraps.
		return ((PullToRefreshListView) page.findViewById(R.id.lc_msp_courseHourList_prlv)).getRefreshableView();
	}

	/** The day's list's item at index, bound now; list position 0 is the pull-to-refresh header row. */
	private View row(int index) {
		// A null convertView makes the adapter build a new row, so clicks on it run the listeners
		// the adapter just set for that item.
		return dayList().getAdapter().getView(index + 1, null, dayList());
	}

	private static int resId(ImageView v) {
		// Drawables are compared by the resource they were created from, not by their pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The calendar's cell of the day of month, or null. */
	private static TextView cell(View v, String dayOfMonth) {
		// Depth-first search in child order, where the first match wins; the tag must equal the
		// day number as a String, such as "5".
		if (v instanceof TextView && dayOfMonth.equals(v.getTag(R.id.lc_tag_custom_calendar_day_number))) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = cell(((ViewGroup) v).getChildAt(i), dayOfMonth);
				if (found != null) {
					return found;
				}
			}
		}
		// Callers call methods on the result directly, so a missing cell ends the test with a
		// NullPointerException.
		return null;
	}

	/** The calendar's image button showing the drawable. */
	private static ImageView arrow(View v, int drawable) {
		// The null check comes first because resId needs a drawable to pass to shadowOf.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && resId((ImageView) v) == drawable) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = arrow(((ViewGroup) v).getChildAt(i), drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void todayIsMarkedAndListedWithItsOngoingHourAndTheArrowsChangeMonth() throws Exception {
		Calendar today = Calendar.getInstance();
		// Waiting for today's count of 1 ensures the day's hours have loaded before the tags and
		// rows are read.
		waitForText(R.id.lc_msp_leftTextView, day(today) + " (1)");
		View calendar = page.findViewById(R.id.lc_customCalendar);
		assertEquals("1", cell(calendar, String.valueOf(today.get(Calendar.DATE))).getTag(R.id.lc_tag_custom_calendar_day_are_there_meeting));
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow's cell is only checked when tomorrow falls in the month shown; on a month's
		// last day the check is skipped.
		if (tomorrow.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
			assertEquals("1", cell(calendar, String.valueOf(tomorrow.get(Calendar.DATE))).getTag(R.id.lc_tag_custom_calendar_day_are_there_meeting));
		}
		assertEquals("Greetings", ((TextView) row(0).findViewById(R.id.lc_msp_nameTextView)).getText().toString());
		// the ongoing strip: H1001 runs now
		View strip = page.findViewById(R.id.lc_msp_theOngoingMeetingScrollViewSubLayout);
		assertEquals("正在进行:", ((TextView) strip.findViewById(R.id.lc_msp_theOngoingMeeting_tv)).getText().toString());
		assertEquals("Greetings", ((TextView) strip.findViewById(R.id.lc_msp_nameTextView)).getText().toString());

		// The right arrow moves the calendar one month forward and selects a day in that month.
		arrow(calendar, R.drawable.lc_right_arrow_org).performClick();
		Calendar next = (Calendar) today.clone();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		// The selected day keeps its day of month, capped at the new month's length: from the
		// 31st, a 30-day month gives the 30th.
		next.set(Calendar.DATE, Math.min(today.get(Calendar.DATE), next.getActualMaximum(Calendar.DATE)));
		// The expected count is 1 only when the new selection is tomorrow, the day of H1002; any
		// other day expects 0.
		waitForText(R.id.lc_msp_leftTextView, day(next) + " (" + (day(next).equals(day(tomorrow)) ? 1 : 0) + ")");
		arrow(calendar, R.drawable.lc_left_arrow_org).performClick();
		Calendar back = (Calendar) next.clone();
		back.add(Calendar.MONTH, -1);
		// Going back starts from the capped day, so from the 31st through a 30-day month it lands
		// on the 30th, not on today, and expects 0.
		waitForText(R.id.lc_msp_leftTextView, day(back) + " (" + (day(back).equals(day(today)) ? 1 : 0) + ")");
	}

	@Test
	public void theStarAsksThenAddsAndRemovesTheFavouriteCourseHour() throws Exception {
		waitForText(R.id.lc_msp_leftTextView, day(Calendar.getInstance()) + " (1)");
		// The first hour starts with no favourite.
		assertEquals(R.drawable.lc_tif_ms_no_favorite_icon_n_org, resId((ImageView) row(0).findViewById(R.id.lc_msp_favorite_iv)));

		// A tap on the star only opens a confirm dialog; nothing changes until the dialog's
		// positive button is pressed.
		row(0).findViewById(R.id.lc_msp_favorite_rl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请确认是否添加收藏?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStar(R.drawable.lc_tif_ms_has_favorite_icon_n_org);
		// Favourites are read back here rather than from the page, so the check does not rest on
		// the icon alone.
		FavoriteCourseHourList favourites = new FavoriteCourseHourList(ugd);
		assertTrue(favourites.get(true));
		assertEquals(1, favourites.list.size());
		assertEquals("H1001", favourites.list.get(0).courseHourID);

		// Once the hour is a favourite, the same tap asks to delete instead, and the title shows
		// which way it acts.
		row(0).findViewById(R.id.lc_msp_favorite_rl).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请确认是否删除收藏?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStar(R.drawable.lc_tif_ms_no_favorite_icon_n_org);
		// The second get refreshes the same object's list.
		assertTrue(favourites.get(true));
		assertEquals(0, favourites.list.size());
	}

	@Test
	public void aTapOnTheDaysCourseHourOpensItsPage() throws Exception {
		waitForText(R.id.lc_msp_leftTextView, day(Calendar.getInstance()) + " (1)");
		// Taken before the tap, because after navigation the top page is the detail page.
		SingleActivityPage schedule = run.top();
		row(0).findViewById(R.id.lc_msp_itemRoot_rl).performClick();
		run.waitForPage(CourseHourDetailPage.class);
		// the schedule keeps its day for the way back
		assertEquals(day(Calendar.getInstance()), schedule.getPageParameter().optString(MeetingSchedulePage.PARAM_SELECT_DATE));
	}

	@Test
	public void thePublicMeetingCodeFindsTheCourseThenAddsIt() throws Exception {
		EditText code = (EditText) page.findViewById(R.id.lc_msp_publicMeetingsCodeEditText);
		// An empty field is rejected at once with a toast, with no request, so no wait is needed.
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		assertEquals("请输入公开会议编码", ShadowToast.getTextOfLatestToast());

		code.setText("NOPE");
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		// An unknown code needs a server reply, so the toast is waited for.
		waitForToast("没有找到该编码的公开会议");
		assertEquals(View.INVISIBLE, page.findViewById(R.id.lc_msp_publicMeetingsNameRelativeLayout).getVisibility());

		code.setText("C100");
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		waitForText(R.id.lc_msp_publicMeetingsNameTextView, "Spoken English");
		assertEquals(View.VISIBLE, page.findViewById(R.id.lc_msp_publicMeetingsNameRelativeLayout).getVisibility());

		// The add button acts on the course the last search found.
		page.findViewById(R.id.lc_msp_addImageButton).performClick();
		waitForToast("添加公开会议成功");
		assertEquals("", code.getText().toString());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.lc_msp_publicMeetingsNameRelativeLayout).getVisibility());
		// nothing is pending any more: a second tap adds nothing
		ShadowToast.reset();
		page.findViewById(R.id.lc_msp_addImageButton).performClick();
		// Running all queued main-looper work first means a null toast shows that the tap posted
		// none.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSearchWithTheCodeClearedBeforeTheAnswerShowsNoCourse() throws Exception {
		waitForText(R.id.lc_msp_leftTextView, day(Calendar.getInstance()) + " (1)");
		EditText code = (EditText) page.findViewById(R.id.lc_msp_publicMeetingsCodeEditText);
		code.setText("C100");
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		// the user clears the field and searches again before the lookup answers
		code.setText("");
		// This tap is rejected on the spot because the field is empty, while the C100 lookup is
		// still waiting for its answer.
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		assertEquals("请输入公开会议编码", ShadowToast.getTextOfLatestToast());
		// the lookup's answer takes the loading overlay away
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !run.main.isShowRotatingLoadingLayout();
			}
		});
		// The late C100 answer must not show the name row, since the field no longer holds that
		// code.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.lc_msp_publicMeetingsNameRelativeLayout).getVisibility());
	}

	@Test
	public void aPublicCourseAddedByCodeShowsItsHoursOnTheirDays() throws Exception {
		waitForText(R.id.lc_msp_leftTextView, day(Calendar.getInstance()) + " (1)");
		((EditText) page.findViewById(R.id.lc_msp_publicMeetingsCodeEditText)).setText("C200");
		page.findViewById(R.id.lc_msp_search_iv).performClick();
		waitForText(R.id.lc_msp_publicMeetingsNameTextView, "Listening Learning");
		// Adds C200, which the search has just found.
		page.findViewById(R.id.lc_msp_addImageButton).performClick();
		waitForToast("添加公开会议成功");
		// C200's H2002 "Unit 2 Colours" begins in two days
		Calendar then = Calendar.getInstance();
		then.add(Calendar.DATE, 2);
		View calendar = page.findViewById(R.id.lc_customCalendar);
		// Cells are found only in the month shown, so when two days ahead falls in the next month,
		// such as the 2nd after the 30th of a 30-day month, the calendar has to move forward
		// first.
		if (then.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			arrow(calendar, R.drawable.lc_right_arrow_org).performClick();
		}
		// Tapping the cell selects that day and loads its hours into the list.
		cell(calendar, String.valueOf(then.get(Calendar.DATE))).performClick();
		waitForText(R.id.lc_msp_leftTextView, day(then) + " (1)");
		assertEquals("Unit 2 Colours", ((TextView) row(0).findViewById(R.id.lc_msp_nameTextView)).getText().toString());
	}
}
