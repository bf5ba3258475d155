/*
 * Drives the interactive class end to end through AppRun. Each test seeds the data, logs in as
 * student01, opens hour H1001 by its deep link and taps interact. It then passes the headset, quiz
 * and ticket checks into VideoConversationPage. From there the tests act on the page and watch
 * ShadowTIFPlayer, ConfPlayer's switches, the MCU's HTTP operations and the RabbitMQ queue the
 * teacher reads. Helpers wait through run.waitFor and run.idle instead of assuming timing.
 * tearDown unplugs the headset and closes the run after every test.
 */
package com.syterix.interactioncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.interactioncenterplayer.InteractionCenterPlayer;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.CourseWarePage;
import com.syterix.libinteractivewatch.fragment.VideoConversationPage;
import com.syterix.libinteractivewatch.fragment.WordCardPage;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.DaTiDialog;
import com.syterix.libinteractivewatch.view.MySurfaceView;
import com.syterix.libinteractivewatch.view.RollCallDialog;
import com.syterix.libinteractivewatch.view.TalkTipsDialog;
import com.syterix.libinteractivewatch.view.TeacherPushKeyPointDlg;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.ShadowTIFPlayer;

/**
 * The interactive video class, run from MainActivity's launch against the stand-ins:
 * the live course hour's page opened by its deep link, its interact button, the class page with
 * the conference engine's stand-in (stubs.ShadowTIFPlayer) and RabbitMQ carrying the teacher's
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveClassJobsTest {
	/**
	 * A fresh AppRun for each test. The helpers use its app, its activity controller, its server
	 * and its main page.
	 */
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		plugHeadset(0);
		run.close();
	}

	/** Course C100 as a practice course of core course C300 (the quiz and ticket checks), one quiz question (answer B), student01's ticket of C300. */
	private static AppRun.SeedEdit practiceCourse(final int usedQuota) {
		return new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONObject paas = seed.getJSONObject("paas");
				// Sets the category of the first searched live course.
				// aSmallClassOpensOnceItsTicketIsValidated sets liveroom_xiaoban here instead and
				// reaches the class without a quiz.
				paas.getJSONObject("search").getJSONArray("livecourse").getJSONObject(0).put("category", new JSONArray().put("outofschool/liveroom"));
				// The related metadata ties C100 to C300, so the ticket the check looks for is one
				// whose asset_id is C300.
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/C100/").put("metadata", new JSONObject().put("related", "C300")));
				paas.getJSONArray("tickets").put(new JSONObject().put("ticket_id", "T951").put("type", "normal").put("title", "Core Reading")
						.put("asset_type", "livecourse").put("asset_id", "C300").put("user_id", "PU1001").put("order_id", "").put("offering_id", "OF1")
						.put("offering_quota", 3).put("offering_used_quota", usedQuota).put("create_time", "${utc-1d}").put("effective_time", "${zone-1d}")
						.put("expire_time", "${zone+30d}").put("metadata", new JSONObject()));
				// H1001's quick test holds one question: testtype 1, 4 options, answer B.
				// answer(1) picks the second option, B, and passes; answer(0) picks A and fails.
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/spaces/H1001/H1001_quicktest").put("mimetype", "application/json")
						.put("value", new JSONArray().put(new JSONObject().put("testid", "Q1").put("testname", "2 + 2").put("testtype", 1).put("testanswerscounts", 4)
								.put("testanswers", "B").put("interactEntry", 1).put("fileurl", "/default/tif/courseobjects/cookiestyle/images/star.png"))));
			}
		};
	}

	/**
	 * Sends a headset broadcast with state 1 to plug or 0 to unplug. The idle lets the app's
	 * receivers handle it before the next step.
	 */
	private void plugHeadset(int state) {
		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", "h").putExtra("microphone", 1));
		run.idle(10);
	}

	/** Logs in, opens the live hour H1001 by its deep link and taps its interact button. */
	private void tapInteract(AppRun.SeedEdit edit, int headset) throws Exception {
		run.loginToHome(edit, "student01", "student01pass");
		plugHeadset(headset);
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message",
				"xyzd://coursehourpage?module=mooc&courseid=C100&coursehourid=H1001"));
		run.waitForFragment(CourseHourDetailPage.class);
		run.waitForLoaded();
		// Only starts the checks. What follows depends on the seed and the headset, so each caller
		// waits for the dialog or page it expects.
		run.fragment(CourseHourDetailPage.class).getView().findViewById(R.id.liw_chdpv_huDongBtn_iv).performClick();
	}

	/** Answers the open quiz question with the option at this index. */
	private void answer(int option) throws Exception {
		// The dialog shows only after the quiz loads, so it is waited for rather than read at
		// once.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AnswerDialog;
			}
		});
		AnswerDialog dialog = (AnswerDialog) ShadowDialog.getLatestDialog();
		// Options are the children of the first answer row, counted from 0.
		android.widget.LinearLayout row = (android.widget.LinearLayout) dialog.findViewById(R.id.liw_adl_ll_answer_1);
		row.getChildAt(option).performClick();
		// After the option is chosen, this view closes the dialog. The idle gives the answer check
		// time to finish before the caller looks for its outcome.
		dialog.findViewById(R.id.liw_adl_tv_cancel).performClick();
		run.idle(2500);
	}

	/** With a headset, passes the quiz and the ticket into the class page; returns it once the class is joined. */
	private VideoConversationPage enterClass(AppRun.SeedEdit edit) throws Exception {
		// Headset state 1, so the headset check passes and the first tip offers the quiz.
		tapInteract(edit, 1);
		// The tip's second button goes on to the quiz.
		waitForDialog(TipsDialog.class).findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		answer(1);
		return joined();
	}

	/** The class page once the class is joined. */
	private VideoConversationPage joined() throws Exception {
		// The page can show before the join ends, so this also waits for the player to record an
		// interactive joined hour.
		final VideoConversationPage page = run.waitForFragment(VideoConversationPage.class);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InteractionCenterPlayer.getInstance().courseHourJoined != null && InteractionCenterPlayer.getInstance().courseHourJoined.isInteractive;
			}
		});
		return page;
	}

	/** What the teacher's side sends to the class over the message server (the hour's fanout exchange). */
	private void teacherSends(String type, JSONObject data) throws Exception {
		// The message goes to the hour's exchange with an empty routing key, so the class's bound
		// queue receives it. content.type selects what the class shows, such as a key point, an
		// exercise or a roll call.
		JSONObject msg = new JSONObject().put("type", "notify").put("from", "queue_teacher_H1001").put("to", "coursehour.H1001")
				.put("content", new JSONObject().put("type", type).put("data", data));
		Connection connection = amqp();
		// finally closes the connection, so each send leaves no open connection to the broker.
		try {
			connection.createChannel().basicPublish("coursehour.H1001", "", null, msg.toString().getBytes("UTF-8"));
		} finally {
			connection.close();
		}
	}

	private Connection amqp() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		// Takes the broker URI from the joined hour's message configuration, so it only works once
		// courseHourJoined is set.
		factory.setUri(InteractionCenterPlayer.getInstance().courseHourJoined.messageConf.configurationItemValue);
		return factory.newConnection();
	}

	/** Waits for a message in the teacher's queue that holds the text; returns it. */
	private String teacherGets(String text) throws Exception {
		Connection connection = amqp();
		try {
			com.rabbitmq.client.Channel teacher = connection.createChannel();
			String got = "";
			for (int i = 0; i < 200; i++) {
				GetResponse r = teacher.basicGet("queue_teacher_H1001", true);
				// basicGet gives null when the queue is empty, which counts as empty text.
				String body = r == null ? "" : new String(r.getBody(), "UTF-8");
				if (body.contains(text)) {
					return body;
				}
				// Bodies that don't match are kept only to build the failure message.
				got += body;
				Thread.sleep(10);
				run.idle(50);
			}
			throw new AssertionError("the teacher got no " + text + ": " + got);
		} finally {
			connection.close();
		}
	}

	/** The MCU's answer about a peer (the teacher's client and the checks use the MCU's own operations). */
	private JSONObject mcu(String query) throws Exception {
		// The run's server answers the MCU's operations as HTTP queries on /mcu and replies with
		// JSON, read whole before parsing.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + run.server.address() + "/mcu?" + query).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new JSONObject(new String(readAll(in), "UTF-8"));
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read blocks until bytes arrive and gives -1 at the end of the stream, which ends the
		// loop.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private <T extends Dialog> T waitForDialog(final Class<T> cls) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both checks are needed, because the latest dialog can be of the right class but
				// already dismissed.
				return cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutAHeadsetInteractOnlyShowsTheTip() throws Exception {
		// usedQuota 1 keeps the ticket valid, so only the unplugged headset (state 0) stops the
		// interact.
		tapInteract(practiceCourse(1), 0);
		assertEquals("请插入耳机才能进入互动", waitForDialog(TipsDialog.class).getContent());
		// After a second of idling, the hour page is still the one shown, so the tip did not lead
		// on.
		run.idle(1000);
		assertEquals(CourseHourDetailPage.class.getName(), run.page());
	}

	@Test
	public void aWrongQuizAnswerKeepsTheStudentOutOfTheClass() throws Exception {
		tapInteract(practiceCourse(1), 1);
		waitForDialog(TipsDialog.class).findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		answer(0);
		assertEquals("很遗憾答错了,等2分钟后再来试一试吧~", waitForDialog(TipsDialog.class).getContent());
		assertEquals(CourseHourDetailPage.class.getName(), run.page());
	}

	@Test
	public void aYesNoQuizAnsweredNoLeadsIntoTheClass() throws Exception {
		tapInteract(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// Reuses practiceCourse and then edits the quiz, which is the last object
				// practiceCourse added to objects.
				practiceCourse(1).apply(seed);
				// the quiz question is a yes/no one (type 3) whose answer is no
				JSONArray objects = seed.getJSONArray("objects");
				objects.getJSONObject(objects.length() - 1).getJSONArray("value").getJSONObject(0)
						.put("testtype", 3).put("testanswerscounts", 2).put("testanswers", "no");
			}
		}, 1);
		waitForDialog(TipsDialog.class).findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		AnswerDialog dialog = waitForDialog(AnswerDialog.class);
		// upright, 是 is in the upper row and 否 in the lower one
		android.widget.LinearLayout lower = (android.widget.LinearLayout) dialog.findViewById(R.id.liw_adl_ll_answer_2);
		lower.getChildAt(0).performClick();
		dialog.findViewById(R.id.liw_adl_tv_cancel).performClick();
		joined();
	}

	@Test
	public void aStudentWhoseCoreCourseTicketIsUsedUpIsSentToSignUp() throws Exception {
		// usedQuota 3 equals the quota of 3, so the C300 ticket counts as used up.
		tapInteract(practiceCourse(3), 1);
		TipsDialog tip = waitForDialog(TipsDialog.class);
		assertEquals("只有报名了核心课的同学才可以参与互动,快去报名吧~", tip.getContent());
		tip.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		// The sign-up page lives in the live lecture library, so only the package prefix of the
		// shown page is checked.
		run.waitForPageOf("com.syterix.liblivelecture.");
	}

	@Test
	public void aSmallClassOpensOnceItsTicketIsValidated() throws Exception {
		tapInteract(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONObject paas = seed.getJSONObject("paas");
				// A small class checks a ticket for C100 itself. This seed has no quiz and no link
				// to C300, and joined() follows straight from the interact tap.
				paas.getJSONObject("search").getJSONArray("livecourse").getJSONObject(0).put("category", new JSONArray().put("outofschool/liveroom_xiaoban"));
				paas.getJSONArray("tickets").put(new JSONObject().put("ticket_id", "T952").put("type", "normal").put("title", "Live course C100")
						.put("asset_type", "livecourse").put("asset_id", "C100").put("user_id", "PU1001").put("order_id", "").put("offering_id", "OF1")
						.put("offering_quota", 3).put("offering_used_quota", 1).put("create_time", "${utc-1d}").put("effective_time", "${zone-1d}")
						.put("expire_time", "${zone+30d}").put("metadata", new JSONObject()));
			}
		}, 1);
		assertEquals("Greetings", ((TextView) joined().getView().findViewById(R.id.liw_vcp_tbTXT_iv)).getText().toString());
	}

	@Test
	public void theQuizAndTheTicketLeadIntoTheClassWhichJoinsConferenceAndMessages() throws Exception {
		enterClass(practiceCourse(1));
		// the student's peer is in the hour's conference on the MCU
		assertFalse(mcu("operation=getpeerbypeername&peername=W2001").getString("ConfID").isEmpty());
		// and the teacher's queue got the student's conf.join
		assertTrue(InteractionCenterPlayer.getInstance().mCourseHourMessage.isConnectMessage);
		teacherGets("conf.join");
	}

	@Test
	public void aNoteOnTheCoursewareInClassIsSharedToTheTeacher() throws Exception {
		// The courseware button opens CourseWarePage, and the blank-page button gives a board to
		// draw on.
		enterClass(practiceCourse(1)).getView().findViewById(R.id.liw_vcp_mabCourseWare_iv).performClick();
		View page = run.waitForPage(CourseWarePage.class);
		run.waitForLoaded();
		page.findViewById(R.id.liw_cwp_maBlankPageBtn_iv).performClick();
		run.idle(300);
		View board = page.findViewById(R.id.liw_cwp_screenPoorHandwriting_sph);
		// Down at (20,20), move and up at (120,90) draw one stroke, so there is a note to share.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 120, 90, 0));
		// the teacher's queue outlives the test: what an earlier run left in it goes first
		Connection connection = amqp();
		connection.createChannel().queuePurge("queue_teacher_H1001");
		connection.close();
		// This button brings a tip whose first button shares the note; a toast then confirms the
		// share.
		page.findViewById(R.id.liw_cwp_maShapeBtn_iv).performClick();
		waitForDialog(TipsDialog.class).findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv).performClick();
		run.waitForToast("分享成功");
		// the teacher's queue gets the push of the note (it also holds what the teacher's side sends to the class)
		JSONObject push = new JSONObject(teacherGets("studentnotes")).getJSONObject("content");
		assertEquals("set.pushdata.index", push.getString("type"));
		// which points at the note uploaded into the hour's student notes
		JSONObject data = push.getJSONObject("data");
		// fileurl carries the REST prefix /aqua/rest/cdmi. Cutting it off leaves the CDMI path
		// that aquaObject.get reads, and the object read must have the id given as fileobjid.
		String url = data.getString("fileurl");
		assertTrue(url, url.startsWith("/aqua/rest/cdmi/default/tif/spaces/H1001/studentnotes/"));
		aquaObject note = new aquaObject(AppGlobalData.mLocalGlobalData.getTifAqua());
		assertTrue(note.get(url.substring("/aqua/rest/cdmi".length()), true).isSuccess());
		assertEquals(data.getString("fileobjid"), note.objectID);
	}

	/** Where getLocalURL unpacks its copies of HTML5 pages. */
	private File html5() {
		return new File(StoragePathHelper.getRootFilePath(), run.app.getPackageName() + "/html5");
	}

	/** The download pool has one thread: wordCardsInClass keeps it waiting on this until release(). */
	private final CountDownLatch downloads = new CountDownLatch(1);

	/** The class's courseware page on H1001's one courseware: word cards (type 6) with the zip of its HTML5 page, not downloaded yet. */
	private View wordCardsInClass() throws Exception {
		// A zip with one index.html entry, stored by the seed in base64 as the courseware's
		// index.zip.
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("index.html"));
		z.write("<html>cards</html>".getBytes("UTF-8"));
		z.close();
		// A task waiting up to 30 seconds on the latch occupies the pool's one thread. The
		// courseware download queues behind it until release() counts down.
		CourseWare.fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					downloads.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		// cw6 is described under /courseware with type 6. A link object with request_uri pointing
		// at it shares it into H1001, and its zip sits under coursewarethumbnails/html.
		VideoConversationPage cls = enterClass(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				practiceCourse(1).apply(seed);
				JSONArray objects = seed.getJSONArray("objects");
				objects.put(new JSONObject().put("path", "/default/tif/courseware/cw6/").put("metadata", new JSONObject()
						.put(CourseWare.META_COURSE_WARE_NAME, "Word cards").put(CourseWare.META_COURSE_WARE_TYPE, 6)));
				objects.put(new JSONObject().put("path", "/default/tif/courses/C100/H1001/cw6").put("metadata", new JSONObject().put("access_type", "GET")
						.put("content_type", "application/cdmi-container").put("request_uri", "/default/tif/courseware/cw6/").put("share_type", "view")));
				objects.put(new JSONObject().put("path", "/default/tif/courseware/cw6/coursewarethumbnails/html/index.zip").put("mimetype", "application/zip")
						.put("base64", java.util.Base64.getEncoder().encodeToString(zip.toByteArray())));
			}
		});
		// no copy from an earlier test or run
		assertFalse(html5().exists());
		cls.getView().findViewById(R.id.liw_vcp_mabCourseWare_iv).performClick();
		return run.waitForPage(CourseWarePage.class);
	}

	/** Lets the held downloads run and waits for their end (their results go to the main looper, where an exception fails the test). */
	private void release() throws Exception {
		downloads.countDown();
		// This empty task can only run after the held task frees the single thread, so get()
		// returns once the queued download has run.
		CourseWare.fixedThreadPool.submit(new Runnable() {
			public void run() {
			}
		}).get();
	}

	@Test
	public void leavingAWordCardCoursewareBeforeItsDownloadEndsIsSafe() throws Exception {
		View page = wordCardsInClass();
		// The folder appears while the download is still held, so the test leaves the page before
		// the download ends.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return html5().exists();
			}
		});
		page.findViewById(R.id.liw_cwp_tbBack_iv).performClick();
		run.waitForFragment(VideoConversationPage.class);
		release();
		// After the late download runs, the folder holds exactly one entry even though its page is
		// gone.
		assertEquals(1, html5().list().length);
		run.idle(1000);
		// The main page's rotating loading layout must not be left showing by the result that
		// arrives after the page closed.
		assertFalse(run.main.isShowRotatingLoadingLayout());
	}

	@Test
	public void leavingTheWordCardPageBeforeItsDownloadEndsIsSafe() throws Exception {
		// 课时 lists the hour's coursewares; the word cards open on their own page, which asks for a local copy
		wordCardsInClass().findViewById(R.id.liw_cwp_tbShowCourseHourList_iv).performClick();
		// The list sits in the dialog's window, so it is found from the decor view. Rows load
		// later, so the test waits for more items than headers and footers.
		final View list = waitForDialog(CourseWareListDialog.class).getWindow().getDecorView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = AppRun.shownList(list);
				return rows != null && rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		ListView rows = AppRun.shownList(list);
		// The first row after the headers is cw6, the hour's only courseware, of type 6.
		assertEquals(6, ((CourseWare) rows.getItemAtPosition(rows.getHeaderViewsCount())).coursewareType);
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		run.waitForPage(WordCardPage.class).findViewById(R.id.liw_wcp_tbBack_iv).performClick();
		run.waitForFragment(VideoConversationPage.class);
		// the word-card page's download ends after the page is gone
		release();
		run.idle(1000);
		assertFalse(run.main.isShowRotatingLoadingLayout());
	}

	@Test
	public void theTeacherInTheConferenceIsPlayedAndOwnVideoShowsOnItsToggle() throws Exception {
		VideoConversationPage page = enterClass(practiceCourse(1));
		// the teacher's client logs in to the MCU (by its live-class id) and joins the hour's conference
		String teacherPeer = mcu("operation=login&peername=W2002&peerdisplayname=Wang%20Fang").getString("PeerID");
		mcu("operation=joinconf&peerid=" + teacherPeer + "&confname=R01_H1001_conf");
		final long teacher = Long.parseLong(teacherPeer, 16);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowTIFPlayer.playing.contains(teacher);
			}
		});
		MySurfaceView own = (MySurfaceView) page.getView().findViewById(R.id.liw_vcp_mySurfacView_sv);
		// Own video starts at the none size. One click of the toggle sets the switch to 1 and the
		// small expansion size.
		assertEquals("change_window_size_none", own.getCurrentWindowSize());
		page.getView().findViewById(R.id.liw_vcp_myVideoSwich_iv).performClick();
		assertEquals(1, ConfPlayer.getShowMyVideoSwitch());
		assertEquals("change_window_size_small_expansion_status", own.getCurrentWindowSize());
	}

	@Test
	public void theOnlineStudentsAndTheTalkTurnShow() throws Exception {
		final VideoConversationPage page = enterClass(practiceCourse(1));
		// in the conference the MCU lets the student upload: it is his turn to talk
		waitForDialog(TalkTipsDialog.class);
		assertEquals("发言中...", ((TextView) page.getView().findViewById(R.id.liw_vcp_raiseHandStatus_tv)).getText().toString());
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView().findViewById(R.id.liw_vcp_onlineStudentHListRoot_ll).getVisibility() == View.VISIBLE;
			}
		});
		// The online students list holds exactly one row in this seed.
		assertEquals(1, ((android.widget.AdapterView<?>) page.getView().findViewById(R.id.liw_ldbc_onlineStudentHList_hlv)).getAdapter().getCount());
	}

	@Test
	public void aStudentOutOfTheConferenceWaitsInTheHandsUpQueue() throws Exception {
		final View page = enterClass(practiceCourse(1)).getView();
		waitForDialog(TalkTipsDialog.class);
		// the teacher's side takes the student's peer out of the conference: he waits, first in the queue
		mcu("operation=leaveconf&peerid=" + mcu("operation=getpeerbypeername&peername=W2001").getString("PeerID"));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.liw_vcp_myHandsUpQueueInfo_ll).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("等待发言", ((TextView) page.findViewById(R.id.liw_vcp_raiseHandStatus_tv)).getText().toString());
		// Queue position is shown as " 0" with its leading space, and the right-hand text gives 1
		// student interacting.
		assertEquals(" 0", ((TextView) page.findViewById(R.id.liw_vcp_myHandsUpQueueInfo_tv)).getText().toString());
		assertEquals("人, 当前互动1人)", ((TextView) page.findViewById(R.id.liw_vcp_myHandsUpQueueInfoRight_tv)).getText().toString());
	}

	@Test
	public void theTogglesSwitchTheConferencePlayer() throws Exception {
		View page = enterClass(practiceCourse(1)).getView();
		// Each click turns the matching ConfPlayer switch off, which reads back as 0.
		page.findViewById(R.id.liw_vcp_downloadAudioSwich_iv).performClick();
		assertEquals(0, ConfPlayer.getDownloadAudioSwitch());
		page.findViewById(R.id.liw_vcp_downloadVideoSwich_iv).performClick();
		assertEquals(0, ConfPlayer.getDownloadVideoSwitch());
		page.findViewById(R.id.liw_vcp_myAudioSwich_iv).performClick();
		assertEquals(0, ConfPlayer.getUploadAudioSwitch());
		// Clicking profile 3 and then profile 1 leaves the upload profile mode at 3.
		page.findViewById(R.id.liw_vcp_profile3_iv).performClick();
		page.findViewById(R.id.liw_vcp_profile1_iv).performClick();
		assertEquals(3, ConfPlayer.getUploadProfileIdMode());
		((Switch) page.findViewById(R.id.liw_vcp_mabVoiceRTC_sc)).setChecked(true);
		assertEquals(1, ConfPlayer.getVoiceRecognitionSwitch());
		// without the headset the microphone stays off and the tip asks for it
		plugHeadset(0);
		page.findViewById(R.id.liw_vcp_myAudioSwich_iv).performClick();
		assertEquals(0, ConfPlayer.getUploadAudioSwitch());
	}

	@Test
	public void leavingAfterTheConfirmationLeavesTheHourAndTheConference() throws Exception {
		enterClass(practiceCourse(1)).getView().findViewById(R.id.liw_vcp_tbBack_iv).performClick();
		TipsDialog confirm = waitForDialog(TipsDialog.class);
		// Back first asks for confirmation with this text, and the tip's second button confirms
		// leaving.
		assertEquals(VideoConversationPage.CONFIRM_QUIT_INTERACTIVE, confirm.getContent());
		confirm.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		run.waitForFragment(CourseHourDetailPage.class);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InteractionCenterPlayer.getInstance().courseHourJoined == null;
			}
		});
		// After the leave, the MCU answers rc 1 for W2001, where before it gave a conference id.
		assertEquals(1, mcu("operation=getpeerbypeername&peername=W2001").getInt("rc"));
	}

	@Test
	public void theTeachersKeyPointShowsLocked() throws Exception {
		enterClass(practiceCourse(1));
		// isLock "true" in the pushed key point makes its dialog show the lock icon.
		teacherSends("set.pushdata.index", new JSONObject().put("coursewareobjid", "CW1").put("filesequece", "1").put("isLock", "true")
				.put("fileurl", "/default/tif/courseobjects/cookiestyle/images/star.png"));
		TeacherPushKeyPointDlg point = waitForDialog(TeacherPushKeyPointDlg.class);
		assertEquals(View.VISIBLE, point.findViewById(R.id.liw_tpkpdlg_lock_iv).getVisibility());
	}

	@Test
	public void theTeachersExerciseIsAnsweredAndSubmitted() throws Exception {
		enterClass(practiceCourse(1));
		// One question with 4 options and answer A; daTi0 is the first option, so this answer is
		// right.
		teacherSends("set.exercise.index", new JSONObject().put("testoperator", "1").put("testid", "T1").put("testname", "Quiz")
				.put("testtime", 60).put("testtype", "1").put("testanswerscounts", 4).put("testanswers", "A")
				.put("fileurl", "/default/tif/courseobjects/cookiestyle/images/star.png"));
		DaTiDialog exercise = waitForDialog(DaTiDialog.class);
		exercise.findViewById(R.id.daTi0_tv).performClick();
		exercise.findViewById(R.id.liw_dtdlg_daTiTiJiaoDaAn_tv).performClick();
		// The submission is checked on the server: waitForResult looks for T1 in the recorded
		// online test results, then the dialog must be closed.
		waitForResult("T1");
		assertFalse(exercise.isShowing());
	}

	@Test
	public void theTeachersRollCallIsSignedIn() throws Exception {
		enterClass(practiceCourse(1));
		// The roll call is confirmed in its dialog, and its id S1 must then reach the same results
		// the exercise uses.
		teacherSends("set.signin.index", new JSONObject().put("signid", "S1").put("signname", "Roll call").put("signintime", 1));
		waitForDialog(RollCallDialog.class).findViewById(R.id.liw_rcdlg_confirmButton_tv).performClick();
		waitForResult("S1");
	}

	/** Waits for the live-class server to hold the student's result of this test or sign-in. */
	private void waitForResult(final String id) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The results are matched as text, so the id counts wherever it appears in them.
				return run.server.onlineTestResults().toString().contains(id);
			}
		});
	}
}
