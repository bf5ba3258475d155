/*
 * End-to-end Robolectric tests that drive the meeting client from a VIEW link through to its
 * pages, then act on them as a user would. Each test starts a fresh AppRun with its own server,
 * seeds it (optionally through a SeedEdit), and opens the link with openInvite; openSchedule,
 * openMeeting and joinMeeting build on that to reach the schedule, a course hour's info page or
 * the live meeting. Page lookups go through the page manager registered for TifActivity, and waits
 * poll until the page is current, drawn and no longer showing its loading layout. For the
 * live-meeting tests, teacherSends and teacherListens reach the message server with the RabbitMQ
 * client at GlobalData.messageCenterEndpoint, playing the teacher's side of the class exchange.
 * Because many library fields are static, setUp clears them before each test, and tearDown leaves
 * any joined meeting before destroying the client and closing the run.
 */
package com.syterix.libtiftvformobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.OpenMeetingActivity;
import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.syterix.aqua.aqua;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.my.FavoriteListPage;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.Comment;
import com.syterix.libtiftvformobile.data.aqua.CommentList;
import com.syterix.libtiftvformobile.service.tifService;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.lib.MyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The meeting client's jobs, each run from a meeting invite: a VIEW link to
 * OpenMeetingActivity, which starts tifService, which opens TifActivity on the client's pages,
 * against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingJobsTest {
	/**
	 * Opens as the student01 user; openInvite appends further query parameters, e.g.
	 * "&courseHourID=H1001" gives the info page of that course hour instead of the schedule.
	 */
	private static final String INVITE = "xyzd://openmeeting?userId=student01&domain=.school&userPwd=student01pass";

	/**
	 * Owns the app, the seeded server and the looper idling and polling helpers; it is created
	 * anew in setUp and closed last in tearDown.
	 */
	private AppRun run;
	/**
	 * Controller of the meeting client's activity, set by openInvite (and replaced when the
	 * favourites test restarts the client); tearDown pauses, stops and destroys it.
	 */
	private ActivityController<TifActivity> tif;
	/**
	 * Only set by teacherListens; tearDown closes it when present.
	 */
	private Connection mq;
	private Channel teacher;
	private String teacherQueue;
	/**
	 * The MainActivity intent that the invite asked for, kept so a test can launch the app as the
	 * invite left it.
	 */
	private Intent mainStart;

	@Before
	public void setUp() {
		// A fresh run per test, so no server, settings or activities carry over from the previous
		// one.
		run = new AppRun();
		// process-wide state of an earlier test in this class loader
		UserLoginLogout.loginPass = false;
		GlobalData.currentCourseHour = null;
		InitLibraryTif.selectDate = null;
		InitLibraryTif.selectCourseHour = null;
		// the PaaS client is made once a process, on the address of the first test's stand-in
		AquaPasSData.userAquaPasS = null;
		AquaPasSData.pasSUser = null;
		// the image cache loads on the context of the last AdPlayer: an earlier test's MainActivity, destroyed
		ReflectionHelpers.setStaticField(ImageCache.class, "mContext", null);
	}

	@After
	public void tearDown() throws Exception {
		// Closed first so the teacher's queue, declared without a name and tied to this
		// connection, is gone before the meeting is left.
		if (mq != null) {
			mq.close();
		}
		// a meeting still joined is left, as the quit dialog does (its queue's consumer would take the next test's messages)
		if (GlobalData.currentCourseHour != null && GlobalData.currentCourseHour.isJoinClass) {
			GlobalData.currentCourseHour.leaveClassInThread(null);
		}
		if (tif != null) {
			tif.pause().stop().destroy();
		}
		run.close();
	}

	/** Starts the stand-in, hands the invite to OpenMeetingActivity and runs what it starts up to the client's first page. */
	private void openInvite(AppRun.SeedEdit edit, String query) throws Exception {
		// The edit, when given, changes the seed before the server starts serving it; null serves
		// the seed unchanged.
		run.startServer(edit);
		run.settings(true);
		MySysData defaults = new MySysData(run.app, "default_data");
		// The meeting library reads the server address and the PaaS secret from the "default_data"
		// preferences, so they are written before the link is opened.
		defaults.putString(TifDefaultValue.SP_aquaAddress, run.server.address());
		defaults.putString(TifDefaultValue.SP_aquaPaaSAppSecret, "campusstraightcn-secret");
		// the link opens what the system resolves it to, as a browser's tap does
		Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse(INVITE + query));
		// Resolving through the package manager checks that the manifest's intent filter maps the
		// link to OpenMeetingActivity; setComponent returns the same intent, so the launch below
		// uses that resolved component.
		assertEquals(OpenMeetingActivity.class.getName(), invite.setComponent(invite.resolveActivity(run.app.getPackageManager())).getComponent().getClassName());
		// setup() runs create, start and resume, during which the activity saves the user and
		// starts the app and the meeting service.
		Robolectric.buildActivity(OpenMeetingActivity.class, invite).setup();
		// the invite saved its user for the app and asked for the app and the meeting service, which asked for the client (the latest start)
		assertEquals("student01", new MySysData(run.app, "user_data").getString("login_username", null));
		// Robolectric hands back started intents most recent first, so the client's intent comes
		// out before the MainActivity one.
		Intent client = shadowOf(run.app).getNextStartedActivity();
		mainStart = shadowOf(run.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainStart.getComponent().getClassName());
		// The client is built from the service's own intent, so it opens on whatever page the
		// invite's query chose.
		tif = Robolectric.buildActivity(TifActivity.class, client).setup();
	}

	@SuppressWarnings("unchecked")
	private <T extends MyFragment> T fragment(Class<T> cls) {
		// Null when no page manager is registered for TifActivity yet, i.e. the client has not
		// shown any page.
		SingleActivityPage p = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName()) == null ? null
				: ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName()).getCurrentPageLink();
		// Only the current page counts: a fragment of the class still held but not on top gives
		// null, which lets waits detect both arrival on and departure from a page.
		if (p == null || !cls.getName().equals(p.getPageName())) {
			return null;
		}
		MyFragment f = p.getFragment(cls.getName(), "R.id.fragment_body_fl");
		// A fragment without a view is not yet drawn (or already torn down), so it is treated as
		// absent too.
		return f != null && f.getView() != null ? (T) f : null;
	}

	/** Waits for the client's page of this class, drawn, and its data loaded. */
	private <T extends MyFragment> T waitForPage(final Class<T> cls) throws Exception {
		// Gives posted page changes 200 ms of looper time before polling, so the page that was
		// current before the action is not taken as the result.
		run.idle(200);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the page can be current while its data request is
				// still running behind the rotating loading layout.
				return fragment(cls) != null && !tif.get().isShowRotatingLoadingLayout();
			}
		});
		return fragment(cls);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the root
	 * has no view with that id.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The schedule of the invite's user, loaded. */
	private View openSchedule() throws Exception {
		openInvite(null, "");
		final View page = waitForPage(MeetingSchedulePage.class).getView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The left header shows the selected day followed by its meeting count, as in
				// "<today> (1)"; "(1)" means today's single seeded meeting has been loaded.
				return text(page, R.id.leftTextView).endsWith("(1)");
			}
		});
		return page;
	}

	/** The meeting info page of the invite's course hour, loaded. */
	private View openMeeting(AppRun.SeedEdit edit, String courseHourID) throws Exception {
		openInvite(edit, "&courseHourID=" + courseHourID);
		final View page = waitForPage(MeetingContentPage.class).getView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty name means the course hour's data has not arrived yet.
				return text(page, R.id.meeting_content_name_tv).length() > 0;
			}
		});
		return page;
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs what the click posted for 100 ms, so asserts just after a click see its immediate
		// effects.
		run.idle(100);
	}

	@Test
	public void inviteLogsInAndShowsTodaysMeetingsWithTheOngoingOne() throws Exception {
		View page = openSchedule();
		assertTrue(UserLoginLogout.loginPass);
		// today's list: the meeting running now, also in the ongoing strip
		assertEquals("Spoken English", text(page.findViewById(R.id.meetingScheduleExpandableListView), R.id.nameTextView));
		assertEquals("Saying hello", text(page.findViewById(R.id.meetingScheduleExpandableListView), R.id.descriptionTextView));
		final View ongoing = page.findViewById(R.id.theOngoingMeetingScrollViewSubLayout);
		// The ongoing strip fills in separately from the list, so it is polled instead of read
		// once.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View name = ongoing.findViewById(R.id.nameTextView);
				return name != null && "Spoken English".equals(((TextView) name).getText().toString());
			}
		});
		// the app the invite started goes on as from its launcher: logged in, on its home
		run.controller = Robolectric.buildActivity(MainActivity.class, mainStart).setup();
		run.main = run.controller.get();
		run.waitForPage(HomePage.class);
	}

	@Test
	public void scheduleIsWholeAgainRightAfterAMeetingsInfo() throws Exception {
		// Clicking the first row's root opens that meeting's info page.
		click(openSchedule().findViewById(R.id.meetingScheduleExpandableListView), R.id.itemRoot_rl);
		waitForPage(MeetingContentPage.class);
		TifActivity.back();
		// the rebuilt view fetches and draws at once, not at the next minute's refresh
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Looked up again on every poll because going back rebuilds the schedule's
				// fragment and view; a reference held from before would be stale.
				MeetingSchedulePage schedule = fragment(MeetingSchedulePage.class);
				View page = schedule == null ? null : schedule.getView();
				View name = page == null ? null : page.findViewById(R.id.theOngoingMeetingScrollViewSubLayout).findViewById(R.id.nameTextView);
				// The ongoing strip, the day count and a drawn calendar together show the schedule
				// is complete without waiting for the periodic refresh.
				return name != null && "Spoken English".equals(((TextView) name).getText().toString())
						&& text(page, R.id.leftTextView).endsWith("(1)") && ((LinearLayout) page.findViewById(R.id.customCalendar)).getChildCount() > 0;
			}
		});
	}

	/** The schedule's day cell showing the number, or with null the first day of the month shown without meetings. */
	private static TextView day(View page, String number) {
		// The grid is reached by position: the calendar's first child, that child's second child,
		// then its first child.
		LinearLayout calendar = (LinearLayout) page.findViewById(R.id.customCalendar);
		LinearLayout grid = (LinearLayout) ((LinearLayout) ((LinearLayout) calendar.getChildAt(0)).getChildAt(1)).getChildAt(0);
		// Row 0 of the grid is skipped; day cells are searched from row 1 on.
		for (int i = 1; i < grid.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) grid.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView cell = (TextView) row.getChildAt(j);
				if (number != null ? number.equals(cell.getText().toString())
						: cell.getTag(R.id.tag_custom_calendar_day_number) != null && "0".equals(cell.getTag(R.id.tag_custom_calendar_day_are_there_meeting))) {
					return cell;
				}
			}
		}
		// No matching cell; a caller that clicks the result would then throw NullPointerException.
		return null;
	}

	@Test
	public void aDayWithMeetingsTappedOnceAfterARefreshOnAnEmptyDayShowsThem() throws Exception {
		final View page = openSchedule();
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Selecting a day without meetings changes the header count to "(0)".
		day(page, null).performClick();
		run.waitFor(() -> text(page, R.id.leftTextView).endsWith("(0)"));
		// a pull down the empty list refetches and redraws the empty day
		final PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.meetingScheduleExpandableListView);
		// Twelve events make a 400-pixel pull: DOWN at y=10, MOVEs at y=50 up to y=410 (i=1..10),
		// and UP at i=11, where Math.min keeps y at 410; event times run 0 to 110 ms.
		for (int i = 0; i <= 11; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, 10 + 40 * Math.min(i, 10), 0));
		}
		// The drag is long enough to trigger the refresh; the wait below lets the refetch finish.
		assertTrue(list.isRefreshing());
		run.waitFor(() -> !list.isRefreshing());
		// one touch of today shows today's meeting
		day(page, String.valueOf(Integer.parseInt(today.substring(8)))).performClick();
		run.idle(100);
		waitForLoaded();
		// A single tap must be enough: the header shows today's date and one meeting.
		assertEquals(today + " (1)", text(page, R.id.leftTextView));
		assertEquals("Spoken English", text(list, R.id.nameTextView));
	}

	@Test
	public void inviteForAnotherUserThanTheLoggedInOneIsRefused() throws Exception {
		// The app is logged in as another user first, so the invite's student01 does not match.
		run.loginToHome("teacher01", "teacher01pass");
		UserLogin user = CampusStraightApplication.loginUser;
		// No query beyond the invite's own, so it would open the schedule if it were accepted.
		Robolectric.buildActivity(OpenMeetingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(INVITE))).setup();
		run.waitForToast("开会用户与已登陆校园直通用户信息不匹配！");
		// the saved login and the running app's user stay; nothing is started: no app anew, no meeting client
		assertEquals("teacher01", new MySysData(run.app, "user_data").getString("login_username", null));
		assertSame(user, CampusStraightApplication.loginUser);
		// Null means no intent is waiting at all: neither the app nor the meeting client was asked
		// to start.
		assertNull(shadowOf(run.app).getNextStartedActivity());
	}

	@Test
	public void publicMeetingCodeFindsTheCourseAndAddsIt() throws Exception {
		View page = openSchedule();
		// A known public meeting code: the search shows that course's name, and the add button
		// adds it.
		AppRun.type(page, R.id.publicMeetingsCodeEditText, "C200");
		click(page, R.id.searchImageButton);
		waitForLoaded();
		assertEquals("Listening Learning", text(page, R.id.publicMeetingsNameTextView));
		click(page, R.id.addImageButton);
		run.waitForToast(run.app.getString(R.string.add_public_meetings_success));
		// an unknown code names nothing
		AppRun.type(page, R.id.publicMeetingsCodeEditText, "NOPE");
		click(page, R.id.searchImageButton);
		run.waitForToast(run.app.getString(R.string.public_meetings_code_warning_1));
		// The name row is hidden again, so the previously found course is not shown for the
		// unknown code.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.publicMeetingsNameRelativeLayout).getVisibility());
	}

	@Test
	public void starringAMeetingMakesItAFavourite() throws Exception {
		View page = openSchedule();
		// The first hour of today's list is the object the schedule shows, so its field reflects
		// the star as soon as the request completes.
		final CourseHour hour = GlobalData.getDayHaveCourseHourDayList(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).get(0);
		assertNull(hour.favoriteCourseHourId);
		click(page.findViewById(R.id.meetingScheduleExpandableListView), R.id.favorite_rl);
		// The star asks first; the positive button confirms adding.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hour.favoriteCourseHourId != null;
			}
		});
		// The second star must wait for the first request's loading to end, otherwise the row may
		// still be in its old state.
		waitForLoaded();
		// starred again: asks to remove it
		click(page.findViewById(R.id.meetingScheduleExpandableListView), R.id.favorite_rl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hour.favoriteCourseHourId == null;
			}
		});
	}

	@Test
	public void inviteOfACourseHourShowsTheMeetingInfo() throws Exception {
		View page = openMeeting(null, "H1001");
		assertEquals("Spoken English", text(page, R.id.meeting_content_name_tv));
		assertEquals("Wang Fang", text(page, R.id.meeting_content_compere_tv));
		assertEquals("Saying hello", text(page, R.id.meeting_content_description_tv));
		// running: time elapsed and time left
		assertTrue(text(page, R.id.meeting_content_rest_tv).length() > 0);
		// A running meeting has nothing to replay, so the replay button is disabled.
		assertFalse(page.findViewById(R.id.look_back_video_btn).isEnabled());
	}

	@Test
	public void anEndedMeetingIsReplayed() throws Exception {
		View page = openMeeting(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// Only H2001 gets an HLS replay URL; "${host}" is left in the seed and comes out
				// as the server's address in the link the player receives.
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				for (int i = 0; i < hours.length(); i++) {
					if ("H2001".equals(hours.getJSONObject(i).getString("@courseHourID"))) {
						hours.getJSONObject(i).put("@videoURLHLS", "http://${host}/replay/H2001");
					}
				}
			}
		}, "H2001");
		assertEquals("Listening Learning", text(page, R.id.meeting_content_name_tv));
		click(page, R.id.look_back_video_btn);
		Intent player = shadowOf(run.app).getNextStartedActivity();
		assertEquals(FullScreenMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The player receives the seed's URL with its host filled in and "/index.m3u8" added to
		// its path.
		assertEquals("http://" + run.server.address() + "/replay/H2001/index.m3u8", player.getStringExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL));
	}

	@Test
	public void favouritesInviteListsTheStarredMeeting() throws Exception {
		View page = openSchedule();
		// Stars today's meeting so the favourites list has something to show.
		click(page.findViewById(R.id.meetingScheduleExpandableListView), R.id.favorite_rl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoaded();
		// the service opens the client anew on its favourites
		tifService.start(run.app, INVITE, true);
		// Robolectric does not run services by itself; the run starts the ones that were asked
		// for, which in turn start the client.
		run.startServices();
		tif = Robolectric.buildActivity(TifActivity.class, shadowOf(run.app).getNextStartedActivity()).setup();
		final View list = waitForPage(FavoriteListPage.class).getView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View name = list.findViewById(R.id.chfli_course_name_tv);
				return name != null && "Spoken English".equals(((TextView) name).getText().toString());
			}
		});
		// the live courses tab
		list.findViewById(R.id.live_course_btn).performClick();
		// Switching to the live courses tab must finish its loading.
		waitForLoaded();
	}

	@Test
	public void discussionSendsATextCommentAndShowsIt() throws Exception {
		View page = openMeeting(null, "H1001");
		// The top menu's buttons are static fields of TopMenuView, so they can be clicked without
		// a reference to the page.
		TopMenuView.topMenuTaoLunQuButton.performClick();
		View discussion = waitForPage(DiscussionPage.class).getView();
		AppRun.type(discussion, R.id.textInputEditText, "Hello class");
		click(discussion, R.id.sendTextButton);
		final View list = discussion.findViewById(R.id.ls_cn_communication);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The own-message text view of a row; it appears once the sent comment is listed.
				View word = list.findViewById(R.id.tv_dis_item_word_self);
				return word != null && "Hello class".equals(((TextView) word).getText().toString());
			}
		});
	}

	/** Joins the invite's course hour from its info page; returns the live meeting page. */
	private View joinMeeting(AppRun.SeedEdit edit) throws Exception {
		// Opening the info page and clicking enter joins the class; the details page only shows
		// once joining has finished.
		click(openMeeting(edit, "H1001"), R.id.meeting_content_enter_btn);
		View live = waitForPage(MeetingDetailsPage.class).getView();
		assertTrue(GlobalData.currentCourseHour.isJoinClass);
		return live;
	}

	/** What the teacher's side sends to the whole class over the message server. */
	private void teacherSends(String type, JSONObject data) throws Exception {
		// Must follow joinMeeting: the routing key, exchange and queue come from the joined course
		// hour.
		CourseHour hour = GlobalData.currentCourseHour;
		// A "notify" message carries the event type and its data inside "content", as the client's
		// queue consumer reads them.
		JSONObject msg = new JSONObject().put("type", "notify").put("from", hour.teacherRoutingKey).put("to", hour.exchangeStudentToTeacher)
				.put("content", new JSONObject().put("type", type).put("data", data));
		// Each send opens its own connection and closes it in finally, so no teacher-side
		// connection outlives the call.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri(GlobalData.messageCenterEndpoint);
		Connection connection = factory.newConnection();
		try {
			// Published to the class exchange with the student's queue name as routing key, so it
			// reaches the student's queue.
			connection.createChannel().basicPublish(hour.exchangeStudentToTeacher, hour.myQueue, null, msg.toString().getBytes("UTF-8"));
		} finally {
			connection.close();
		}
	}

	@Test
	public void enteringJoinsTheLiveMeetingAndQuittingLeavesIt() throws Exception {
		View live = joinMeeting(null);
		assertEquals("H1001", GlobalData.currentCourseHour.courseHourID);
		assertTrue(text(live, R.id.meetingdetails_meeting_info_name_tv).endsWith("Spoken English"));
		// leave: back asks, yes leaves the meeting
		TifActivity.back();
		// The leave confirmation is a plain dialog; its define button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgDefineButton).performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Leaving both clears the current course hour and leaves the details page.
				return GlobalData.currentCourseHour == null && fragment(MeetingDetailsPage.class) == null;
			}
		});
	}

	@Test
	public void liveMeetingSwitchesMicVideoSpeakingAndVolume() throws Exception {
		View live = joinMeeting(null);
		// After joining, uploading audio is on (1); the mic control turns it off (0).
		assertEquals(1, ConfPlayer.getUploadAudioSwitch());
		click(live, R.id.meetingdetails_mymic_ll);
		assertEquals(0, ConfPlayer.getUploadAudioSwitch());
		click(live, R.id.meetingdetails_myaction_iv);
		assertEquals(1, ConfPlayer.getUploadVideoSwitch());
		// video speaking keeps voice speaking shut
		click(live, R.id.meetingdetails_voiceaction_iv);
		// With video speaking on, the voice action must not open the talkies page.
		assertNull(fragment(TalkiesPage.class));
		click(live, R.id.meetingdetails_myaction_iv);
		assertEquals(0, ConfPlayer.getUploadVideoSwitch());
		click(live, R.id.meetingdetails_control_volume_down_iv);
		// Volume down first so the level is below the maximum and the increase is observable.
		int volume = Integer.parseInt(text(live, R.id.meetingdetails_control_volume_info_tv));
		click(live, R.id.meetingdetails_control_volume_up_iv);
		assertTrue(Integer.parseInt(text(live, R.id.meetingdetails_control_volume_info_tv)) > volume);
	}

	@Test
	public void walkieTalkieSpeaksWhileHeldAndTellsTheDirector() throws Exception {
		View live = joinMeeting(null);
		// Listens before anything is sent: a message published to an exchange with no bound queue
		// is dropped, so binding after the press would miss it.
		teacherListens();
		click(live, R.id.meetingdetails_voiceaction_iv);
		View talkies = waitForPage(TalkiesPage.class).getView();
		// on the talkies page own video and incoming audio are off
		assertEquals(0, ConfPlayer.getDownloadAudioSwitch());
		View speak = talkies.findViewById(R.id.talkiesSpeakButton_iv);
		// DOWN and UP at the same event time; the button reacts to press and release, not to their
		// length.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(1, ConfPlayer.getUploadAudioSwitch());
		// While held, the client tells the teacher's side to lower the volume; polling the queue
		// proves the message was sent.
		teacherGets("volume.reduce");
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, ConfPlayer.getUploadAudioSwitch());
	}

	/** The teacher's (director's) side listening to what the student's side sends to the class's exchange. */
	private void teacherListens() throws Exception {
		// Also needs the joined course hour; the connection is kept in mq so tearDown closes it.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri(GlobalData.messageCenterEndpoint);
		mq = factory.newConnection();
		teacher = mq.createChannel();
		// An unnamed queue declared this way is server-named, exclusive to this connection and
		// deleted when it closes.
		teacherQueue = teacher.queueDeclare().getQueue();
		// Bound with the student's queue name as routing key, so it gets a copy of everything the
		// student publishes to the class exchange under that key.
		teacher.queueBind(teacherQueue, GlobalData.currentCourseHour.exchangeStudentToTeacher, GlobalData.currentCourseHour.myQueue);
	}

	/** Waits for a message to the teacher's side that holds the text; returns it. */
	private String teacherGets(String text) throws Exception {
		// At most 200 polls, each waiting 10 ms of real time and 50 ms of looper time, so the
		// client's sends posted on the looper get to run.
		for (int i = 0; i < 200; i++) {
			// Auto-acknowledged: every message read is removed, including those without the text,
			// which are discarded.
			GetResponse got = teacher.basicGet(teacherQueue, true);
			// An empty queue gives null, treated as an empty body so the loop just waits again.
			String body = got == null ? "" : new String(got.getBody(), "UTF-8");
			if (body.contains(text)) {
				return body;
			}
			Thread.sleep(10);
			run.idle(50);
		}
		throw new AssertionError("the teacher got no " + text);
	}

	/** H1001's courseware as the teacher's side files it: a picture courseware and an attachment shared into the hour's folder, and the teacher's notes. */
	private static final AppRun.SeedEdit COURSEWARE = seed -> {
		// Each entry under "objects" becomes one stored object on the server, found by its path.
		JSONArray objects = seed.getJSONArray("objects");
		String wares = "/default/tif/courseware/H1001/";
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII=";
		// Each row is a folder suffix, the courseware name shown in the folder list and its
		// courseware_type.
		String[][] folders = {{"pictures/", "Greeting pictures", "1"}, {"handout/", "Handout", "3"}};
		for (String[] f : folders) {
			objects.put(new JSONObject().put("path", wares + f[0]).put("metadata", new JSONObject().put("courseware_name", f[1]).put("courseware_type", f[2])));
			// Each courseware is also shared into the course hour: a container object under the
			// course's H1001 path whose request_uri points back to the courseware folder.
			objects.put(new JSONObject().put("path", "/default/tif/courses/C100/H1001/" + f[0].replace("/", "")).put("metadata", new JSONObject()
					.put("access_type", "GET").put("content_type", "application/cdmi-container").put("request_uri", wares + f[0]).put("share_type", "download")));
		}
		// file_sequence orders a courseware's pages; this folder has one page, shown as "1/1".
		objects.put(new JSONObject().put("path", wares + "pictures/1.png").put("mimetype", "image/png").put("base64", png).put("metadata", new JSONObject().put("file_sequence", 1)));
		objects.put(new JSONObject().put("path", wares + "handout/words.txt").put("mimetype", "text/plain").put("value", "hello, goodbye")
				.put("metadata", new JSONObject().put("file_name", "words.txt")));
		// A teacher's note page is stored under the hour's space; the client lists it with the
		// coursewares and opens it first.
		objects.put(new JSONObject().put("path", "/default/tif/spaces/H1001/teachernotes/n1.png").put("mimetype", "image/png").put("base64", png)
				.put("metadata", new JSONObject().put("file_sequence", 1)));
	};

	/** The courseware page from the top menu, its folders listed and the first one opened. */
	private CourseWarePage openCourseware() throws Exception {
		TopMenuView.topMenuKeJianButton.performClick();
		CourseWarePage page = waitForPage(CourseWarePage.class);
		// Clicking "Handout" first loads a folder and returns once the page is no longer loading;
		// the tests then check which courseware or notes are showing.
		folder(page.getView(), "Handout");
		waitForLoaded();
		return page;
	}

	/** The row of the folder whose name starts with the text. */
	private View folder(View page, final String name) throws Exception {
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.courseWareFolder_lv)).getRefreshableView();
		// A one-element array carries the found row out of the lambda, which can only read
		// effectively final locals.
		final View[] row = new View[1];
		run.waitFor(() -> {
			// Only the list's current child views are searched, so a folder row scrolled out of
			// view would not be found.
			for (int i = 0; i < list.getChildCount(); i++) {
				View n = list.getChildAt(i).findViewById(R.id.courseWareFolderName_tv);
				if (n != null && ((TextView) n).getText().toString().startsWith(name)) {
					// The row's root view is returned because it is the view that takes the click.
					row[0] = list.getChildAt(i).findViewById(R.id.courseWareFolderRoot_rl);
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/** Taps an action of the brush bar and confirms it. */
	private void confirm(View page, int action) {
		click(page, action);
		// Every brush-bar action that asks first shows an alert dialog; its positive button
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A stroke of the pen across the canvas. */
	private void draw(View canvas) {
		// Lets the canvas finish pending layout work before touches arrive.
		run.idle(100);
		// One stroke from (5,5) to (40,30) over 20 ms of event time: DOWN, one MOVE, UP.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
	}

	@Test
	public void coursewareNoteOnABlankPageIsSavedSharedWithTheTeacherAndDeleted() throws Exception {
		joinMeeting(COURSEWARE);
		// Listening must start before the share, which is what sends the notes to the teacher.
		teacherListens();
		CourseWarePage courseware = openCourseware();
		final View page = courseware.getView();
		// the teacher's notes come first and open on their last page
		assertEquals("1/1", text(page, R.id.courseWareFilePageNumbers_tv));
		// A blank page gives the pen a canvas without a courseware page behind it.
		click(page, R.id.blankPage_tv);
		draw(courseware.screenPoorHandwriting_view);
		confirm(page, R.id.brushActionPopupwidowActionSave_ll);
		run.waitForToast("保存成功");
		// Selects the row of the note just saved, whose name is the notes folder's name followed
		// by " - 1".
		folder(page, "我的笔记 - 1");
		confirm(page, R.id.brushActionPopupwidowActionShare_ll);
		run.waitForToast("分享成功");
		// The share tells the teacher where the note is stored; the message's data gives the
		// folder URL.
		JSONObject shared = new JSONObject(teacherGets("set.pushdata.index")).getJSONObject("content").getJSONObject("data");
		assertEquals("/default/tif/spaces/H1001/studentnotes/", shared.getString("filecontainerurl"));
		// in my notes the note can be deleted
		folder(page, "我的笔记").performClick();
		waitForLoaded();
		// The edit action comes before delete, which is only offered in that mode.
		click(page, R.id.brushActionPopupwidowActionBian_ll);
		confirm(page, R.id.brushActionPopupwidowActionDelete_ll);
		run.waitForToast("删除成功");
		// After deleting the only note the prompt shows the empty-list text.
		run.waitFor(() -> text(page, R.id.courseWareFilePrompt_tv).equals(run.app.getString(R.string.load_empty)));
	}

	@Test
	public void coursewarePhotoNoteIsSavedButSharedOnlyWhenJoinedAndAnAttachmentOpens() throws Exception {
		// The meeting is opened but not joined, so saving works and sharing is refused.
		openMeeting(COURSEWARE, "H1001");
		CourseWarePage courseware = openCourseware();
		View page = courseware.getView();
		// a courseware shows its pages from the first
		folder(page, "Greeting pictures").performClick();
		waitForLoaded();
		assertEquals("1/1", text(page, R.id.courseWareFilePageNumbers_tv));
		click(page, R.id.camera_tv);
		assertEquals(View.VISIBLE, courseware.customCamera_view.getVisibility());
		// the camera hands over its picture
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real JPEG (40x30, quality 90) is what the camera view gets from the camera.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The camera argument is null; the callback only needs the bytes.
		courseware.customCamera_view.onPictureTaken(jpeg.toByteArray(), null);
		assertEquals(View.GONE, courseware.customCamera_view.getVisibility());
		draw(courseware.screenPoorHandwriting_view);
		confirm(page, R.id.brushActionPopupwidowActionSave_ll);
		run.waitForToast("保存成功");
		click(page, R.id.brushActionPopupwidowActionShare_ll);
		// Sharing without joining only shows a toast asking to join the course first.
		run.waitForToast(run.app.getString(R.string.qing_jin_ru_ke_cheng_hou_jin_xing_fen_xiang));
		// the attachment opens in the viewer of its kind, on a link that reads it
		folder(page, "Handout").performClick();
		waitForLoaded();
		// The open action starts a viewer for the attachment's MIME type.
		click(page, R.id.brushActionPopupwidowActionOpen_ll);
		Intent view = shadowOf(run.app).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		// The link must serve the file itself: reading it with the "\A" delimiter gets the whole
		// body, which is the seeded text.
		assertEquals("hello, goodbye", new Scanner(new URL(view.getDataString()).openStream(), "UTF-8").useDelimiter("\\A").next());
		// or is downloaded
		click(page, R.id.brushActionPopupwidowActionDownload_ll);
		// The download request is queued on DownloadManager with the same link; index 0 is the
		// first request of this test.
		assertEquals(view.getDataString(), shadowOf(shadowOf((DownloadManager) run.app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0)).getUri().toString());
	}

	@Test
	public void aCoursewareOfOnePageOpensAfterTheTwoPagesOfNotes() throws Exception {
		openMeeting(seed -> {
			COURSEWARE.apply(seed);
			// A second page for the teacher's notes: file_sequence 2 makes two pages, which open
			// on the last.
			seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/spaces/H1001/teachernotes/n2.png").put("mimetype", "image/png")
					.put("base64", "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII=")
					.put("metadata", new JSONObject().put("file_sequence", 2)));
		}, "H1001");
		View page = openCourseware().getView();
		// the teacher's notes open on their last page
		assertEquals("2/2", text(page, R.id.courseWareFilePageNumbers_tv));
		// Gives the notes' page change time to finish before the folder tap.
		run.idle(100);
		folder(page, "Greeting pictures").performClick();
		waitForLoaded();
		// Changing folders shows the new courseware from its first page, not the notes' last page
		// number.
		assertEquals("1/1", text(page, R.id.courseWareFilePageNumbers_tv));
	}

	@Test
	public void aConfirmationLeftWithBackGivesWayToTheNextAction() throws Exception {
		joinMeeting(COURSEWARE);
		CourseWarePage courseware = openCourseware();
		View page = courseware.getView();
		click(page, R.id.blankPage_tv);
		draw(courseware.screenPoorHandwriting_view);
		// share is asked, and the user goes back instead
		click(page, R.id.brushActionPopupwidowActionShare_ll);
		// Cancel, as back does, closes the share prompt without sharing.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		run.idle(100);
		// save asks for saving, and saves
		click(page, R.id.brushActionPopupwidowActionSave_ll);
		// The latest dialog must be the save prompt, shown by its title, not the cancelled share
		// prompt.
		assertEquals("确定保存吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.waitForToast("保存成功");
	}

	@Test
	public void leavingTheCoursewareBeforeItsListComesKeepsTheMeetingInfo() throws Exception {
		openMeeting(null, "H1001");
		// 课件, then 会议内容 at once: both page changes applied before the (empty) folder list is handled
		TopMenuView.topMenuKeJianButton.performClick();
		// Fragment transactions are committed asynchronously; executing them here applies the page
		// change before the folder list request can answer.
		tif.get().getFragmentManager().executePendingTransactions();
		assertNotNull(fragment(CourseWarePage.class));
		TopMenuView.topMenuMeetingContentButton.performClick();
		tif.get().getFragmentManager().executePendingTransactions();
		// the list's answer comes to the page left
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) aqua.fixedThreadPool;
		run.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// The folder list arrived while the info page was current and must not replace it.
		assertNotNull(waitForPage(MeetingContentPage.class));
	}

	@Test
	public void teachersExerciseIsAnsweredAndItsRollCallConfirmed() throws Exception {
		joinMeeting(null);
		// An exercise of four answers with a 60-unit time limit; the client shows it in the answer
		// view.
		teacherSends("set.exercise.index", new JSONObject().put("testoperator", "1").put("testid", "T1").put("testname", "Quiz")
				.put("testtime", 60).put("testtype", "1").put("testanswerscounts", 4).put("testanswers", "A"));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TifActivity.mDaTiView.isShowDaTiView();
			}
		});
		// back is held while the exercise shows
		TifActivity.back();
		assertNotNull(fragment(MeetingDetailsPage.class));
		LinearLayout answers = (LinearLayout) TifActivity.mDaTiView.findViewById(R.id.daTiDaAnRoot_ll);
		((LinearLayout) answers.getChildAt(0)).getChildAt(0).performClick();
		// Submitting closes the answer view.
		click(TifActivity.mDaTiView, R.id.daTiTiJiaoDaAn_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TifActivity.mDaTiView.isShowDaTiView();
			}
		});
		// A roll call; confirming it closes the roll-call view.
		teacherSends("set.signin.index", new JSONObject().put("signid", "S1").put("signname", "Roll call").put("signintime", 30));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TifActivity.mRollCallView.isShowRollCallView();
			}
		});
		click(TifActivity.mRollCallView, R.id.rollCallConfirmButton_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TifActivity.mRollCallView.isShowRollCallView();
			}
		});
	}

	@Test
	public void anUntimedExerciseAfterATimedOneStaysUntilTheTeacherEndsIt() throws Exception {
		joinMeeting(null);
		// A timed exercise with limit 1; its timer is still running when the second exercise
		// arrives.
		teacherSends("set.exercise.index", new JSONObject().put("testoperator", "1").put("testid", "T1").put("testname", "Quiz")
				.put("testtime", 1).put("testtype", "1").put("testanswerscounts", 4).put("testanswers", "A"));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TifActivity.mDaTiView.isShowDaTiView();
			}
		});
		teacherSends("set.exercise.index", new JSONObject().put("testoperator", "1").put("testid", "T2").put("testname", "Yes or no")
				.put("testtime", 0).put("testtype", "3").put("testanswerscounts", 2).put("testanswers", "yes"));
		final LinearLayout answers = (LinearLayout) TifActivity.mDaTiView.findViewById(R.id.daTiDaAnRoot_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first option reads "yes" once the second exercise has been drawn.
				return "yes".equals(((TextView) ((LinearLayout) answers.getChildAt(0)).getChildAt(0)).getText().toString());
			}
		});
		// the first exercise's minute runs out: the second, with no time limit, stays
		run.idle(61000);
		assertTrue(TifActivity.mDaTiView.isShowDaTiView());
	}

	private void waitForLoaded() throws Exception {
		// Polls until the client hides its rotating loading layout, i.e. the last request has
		// finished.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !tif.get().isShowRotatingLoadingLayout();
			}
		});
	}

	@Test
	public void aTooShortVoiceReleasedJustBeforeLeavingTheDiscussionIsToldWithoutACrash() throws Exception {
		openMeeting(null, "H1001");
		TopMenuView.topMenuTaoLunQuButton.performClick();
		View talk = waitForPage(DiscussionPage.class).getView().findViewById(R.id.sendVoiceButton);
		// DOWN and UP at the same event time give a recording too short to send.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// the page is left within the second the recording takes to stop
		TifActivity.back();
		run.waitForToast(run.app.getString(R.string.talk_time_is_too_short));
	}

	@Test
	public void aDiscussionVideoLeftWithBackIsNotSentWithTheNextComment() throws Exception {
		openMeeting(null, "H1001");
		TopMenuView.topMenuTaoLunQuButton.performClick();
		View discussion = waitForPage(DiscussionPage.class).getView();
		// a video from the camera, its prompt left with back
		click(discussion, R.id.videoRelativeLayout);
		// The option dialog's first button chooses recording a video with the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.optionOkButton1).performClick();
		// The camera intent carries the output file the client expects the video in
		// (EXTRA_OUTPUT).
		Intent camera = shadowOf(tif.get()).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a file at that path so the client finds a video there.
		Files.write(new File(output.getPath()).toPath(), "video".getBytes("UTF-8"));
		// Frames at times -1, 0 and 1 let the metadata retriever return a thumbnail for any of
		// those frame times.
		for (long t = -1; t <= 1; t++) {
			ShadowMediaMetadataRetriever.addFrame(output.getPath(), t, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}
		// Hands the camera's result back to the client, which then asks whether to send the video.
		shadowOf(tif.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// Cancelling the prompt, as back does, must drop the pending video.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		run.idle(100);
		// then a plain text comment: stored with no attachment
		AppRun.type(discussion, R.id.textInputEditText, "Hello class");
		click(discussion, R.id.sendTextButton);
		final Comment[] sent = new Comment[1];
		run.waitFor(() -> {
			// A new list on every poll reads the comments stored online for H1001, independent of
			// what the page shows.
			CommentList stored = new CommentList(AquaData.mAqua, "H1001", "comments/");
			stored.getOnline(true, IAquaBaseList.MODE_MORE);
			for (aquaObject o : stored.getList()) {
				// Keeps the matching comment with uploadStatus 0; if more than one matches, the
				// last in list order is kept.
				sent[0] = o.uploadStatus == 0 && "Hello class".equals(((Comment) o).content) ? (Comment) o : sent[0];
			}
			return sent[0] != null;
		});
		// The text comment must carry no attachment, so the cancelled video was not attached to
		// it.
		assertEquals(0, sent[0].attachmentObjects.size());
	}
}
