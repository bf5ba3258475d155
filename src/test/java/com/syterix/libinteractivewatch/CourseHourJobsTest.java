package com.syterix.libinteractivewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.CourseWarePage;
import com.syterix.libinteractivewatch.fragment.DiscussionPage;
import com.syterix.libinteractivewatch.fragment.InteractiveRecordPage;
import com.syterix.libinteractivewatch.fragment.WordCardPage;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView.CourseHourType;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.aquapass.InteractiveRecord;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.playerview.PlayerView;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aquapass.LearningState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Course hours and the interactive class, each job run from MainActivity's launch
 * against the stand-in servers: the course-hour page opened by its deep link (as MainActivity's
 * ACTION_OPEN_PAGE message) or from the page itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseHourJobsTest {
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// a headset plugged in by a test is unplugged (ConfPlayer keeps it in a static)
		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		run.idle(100);
		run.close();
		ShadowMediaPlayer.resetStaticState();
	}

	/** Logs in (first time, with the seed change) and opens the course hour's page by its deep link; returns its player. */
	private CoursehourPlayerView open(AppRun.SeedEdit edit, String courseId, String hourId) throws Exception {
		return open(edit, "mooc", courseId, hourId);
	}

	/** The same, for a course of another module (the English corner's live rooms: not "mooc"). */
	private CoursehourPlayerView open(AppRun.SeedEdit edit, String module, String courseId, String hourId) throws Exception {
		if (run.main == null) {
			run.loginToHome(edit, "student01", "student01pass");
		}
		final CourseHourDetailPage before = run.fragment(CourseHourDetailPage.class);
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message",
				"xyzd://coursehourpage?module=" + module + "&courseid=" + courseId + "&coursehourid=" + hourId));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CourseHourDetailPage now = run.fragment(CourseHourDetailPage.class);
				return now != null && now != before;
			}
		});
		run.waitForLoaded();
		return (CoursehourPlayerView) run.fragment(CourseHourDetailPage.class).getView().findViewById(R.id.liw_chdp_player_pv);
	}

	/** Opens the player's list of the course's hours and taps the given one. */
	private void pickInList(CoursehourPlayerView hour, final String hourId) throws Exception {
		hour.findViewById(R.id.liw_chdpv_tbShowCourseHourList_iv).performClick();
		final TabDialog list = (TabDialog) ShadowDialog.getLatestDialog();
		// (a course of a category shows its hours in the green list)
		View shown = list.findViewById(R.id.liw_tdbc_courseHourList_prlv);
		shown = shown.getVisibility() == View.VISIBLE ? shown : list.findViewById(R.id.liw_tdbc_courseHourList_prlv_gre);
		final ListView hours = ((PullToRefreshListView) shown).getRefreshableView();
		final int[] at = {-1};
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < hours.getCount(); i++) {
					Object item = hours.getItemAtPosition(i);
					if (item instanceof CourseHour && hourId.equals(((CourseHour) item).courseHourID)) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		hours.performItemClick(null, at[0], 0);
	}

	/** The device turns as the page asked (the courseware pages ask for landscape and load once it has turned). */
	private void turnTo(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		run.controller.configurationChange();
		run.idle(300);
	}

	/** How many comments the course hour has on the server. */
	private int commentsOnServer(String hourId) {
		CommentList list = new CommentList(AppGlobalData.mLocalGlobalData, AppGlobalData.mLocalGlobalData.getTifAqua(), hourId, "comments/", false);
		return list.getOnline(true, 1).isSuccess() ? list.getList().size() : -1;
	}

	private void waitForComments(final String hourId, final int count) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return commentsOnServer(hourId) == count;
			}
		});
	}

	/** Waits until no comment upload of the hour is left (the next login would resume it). */
	private void waitForUploadsEnded(final String hourId) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(AppGlobalData.mLocalGlobalData.getTifAqua(),
						MyDataTifDefaultValue.getCommentRootFolderPath(hourId) + "comments/").isEmpty();
			}
		});
	}

	/** The row of the page's comment list holding the comment of this text. */
	private View commentRow(final ListView list, final String text) throws Exception {
		final int[] at = {-1};
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					if (item instanceof Comment && text.equals(((Comment) item).content)) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		return list.getAdapter().getView(at[0], null, list);
	}

	/** Holds the page's voice button, has the microphone write the file, and releases it. */
	private static void sendVoice(View page) throws Exception {
		AppRun.click(page, R.id.toggleImageButton);
		View voice = page.findViewById(R.id.sendVoiceButton);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field recording = MyAudioRecord.class.getDeclaredField("mFile");
		recording.setAccessible(true);
		Files.write(((File) recording.get(null)).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The discussion's photo button, the camera on its sheet, and the picture that the camera app writes. */
	private void takePhoto(View page) throws Exception {
		AppRun.click(page, R.id.photoRelativeLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.optionOkButton1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(run.main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		File shot = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(run.main).receiveResult(asked.intent, Activity.RESULT_OK, null);
	}

	/** Sends a text comment in the lesson discussion, waits until its list shows it stored, and returns it as the server has it. */
	private Comment sendInDiscussion(View page, String hourId, final String text) throws Exception {
		AppRun.type(page, R.id.textInputEditText, text);
		AppRun.click(page, R.id.sendTextButton);
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.liw_dp_discussionList_prlv)).getRefreshableView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					if (item instanceof Comment && text.equals(((Comment) item).content)
							&& ((Comment) item).uploadStatus != com.syterix.aqua.object.aquaObject.UPLOAD_STATUS_UPLOADING) {
						return true;
					}
				}
				return false;
			}
		});
		CommentList onServer = new CommentList(AppGlobalData.mLocalGlobalData, AppGlobalData.mLocalGlobalData.getTifAqua(), hourId, "comments/", false);
		assertTrue(onServer.getOnline(true, 1).isSuccess());
		Comment sent = null;
		for (Object item : onServer.getList()) {
			if (text.equals(((Comment) item).content)) {
				sent = (Comment) item;
			}
		}
		return sent;
	}

	/** A seed edit: student01's ticket of a live course, for so many interactions (0: no limit). */
	private static AppRun.SeedEdit ticket(final String id, final String course, final int quota) {
		return new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONObject("paas").getJSONArray("tickets").put(new JSONObject().put("ticket_id", id).put("type", "normal")
						.put("title", "Live course " + course).put("asset_type", "livecourse").put("asset_id", course).put("user_id", "PU1001")
						.put("order_id", "").put("offering_id", "OF1").put("offering_quota", quota).put("offering_used_quota", 0)
						.put("create_time", "${utc-1d}").put("effective_time", "${zone-1d}").put("expire_time", "${zone+30d}").put("metadata", new JSONObject()));
			}
		};
	}

	/** Puts a courseware of the course (its folder) into the hour's folder as a share; returns the courseware's folder. */
	private static String courseware(JSONObject seed, String course, String hour, String id, String name, String type) throws Exception {
		String folder = "/default/tif/courses/" + course + "/courseware/" + id + "/";
		seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/" + course + "/" + hour + "/" + id).put("value", "")
				.put("metadata", new JSONObject().put("share_type", "view").put("access_type", "GET")
						.put("content_type", "application/cdmi-container").put("request_uri", folder)))
				.put(new JSONObject().put("path", folder).put("metadata", new JSONObject().put("courseware_name", name)
						.put("courseware_type", type).put("file_count", "1")));
		return folder;
	}

	private void waitForType(final CoursehourPlayerView player, final CourseHourType type) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.getCurrentCourseHourType() == type;
			}
		});
	}

	private void waitForState(final PlayerView player, final int state) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.getState() == state;
			}
		});
	}

	@Test
	public void theServersClockMakesTheHourLiveReplayOrCountdown() throws Exception {
		waitForType(open(null, "C100", "H1001"), CourseHourType.live);
		CoursehourPlayerView player = open(null, "C100", "H1002");
		waitForType(player, CourseHourType.future);
		assertEquals("直播尚未开始", ((TextView) player.findViewById(R.id.liw_chdpv_jiangLaiImgTxt1_tv)).getText().toString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.liw_chdpv_jiangLaiImgRoot_ll).getVisibility());
		// the next-live tip lies clear of the player's 课件/评论/重点/分享 row
		run.idle(100);
		Rect tip = new Rect(), row = new Rect();
		assertTrue(player.findViewById(R.id.liw_chdpv_jiangLaiTip_ll).getGlobalVisibleRect(tip) && player.findViewById(R.id.liw_chdpv_mabRoot_ll).getGlobalVisibleRect(row));
		assertFalse(tip + " " + row, Rect.intersects(tip, row));
		waitForType(open(null, "C200", "H2001"), CourseHourType.lookBack);
	}

	@Test
	public void aLiveHourWhoseVideoAddressIsOnlySchemeAndHostOpens() throws Exception {
		waitForType(open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				for (int i = 0; i < hours.length(); i++) {
					if ("H1001".equals(hours.getJSONObject(i).getString("@courseHourID"))) {
						hours.getJSONObject(i).put("@videoURLHLS", "http://${host}");
					}
				}
			}
		}, "C100", "H1001"), CourseHourType.live);
	}

	@Test
	public void theReplayPlaysPausesAndSeeksAndItsWatchedTimeIsReported() throws Exception {
		AppRun.mediaLasts(120000);
		// the recorded hour's playlist on the video server (here the public course folder)
		CoursehourPlayerView hour = open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				for (int i = 0; i < hours.length(); i++) {
					if ("H2001".equals(hours.getJSONObject(i).getString("@courseHourID"))) {
						hours.getJSONObject(i).put("@videoURLHLS", "http://${host}/aqua/rest/cdmi/default/tif/courses/C200/H2001/video");
					}
				}
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/C200/H2001/video/index.m3u8")
						.put("mimetype", "application/vnd.apple.mpegurl").put("value", "#EXTM3U\n#EXTINF:120,\nseg0.ts\n#EXT-X-ENDLIST\n"));
			}
		}, "C200", "H2001");
		waitForType(hour, CourseHourType.lookBack);
		PlayerView player = (PlayerView) hour.findViewById(R.id.liw_chdpv_player_pv);
		View playPause = player.findViewById(R.id.ctm_plv_pbPlayStatus_iv);
		if (player.getState() != 4) {
			playPause.performClick();
		}
		waitForState(player, 4);
		playPause.performClick();
		waitForState(player, 5);
		// dragging the bar to 1:30 plays from there
		SeekBar bar = (SeekBar) player.findViewById(R.id.ctm_plv_pbVideoSeekBar_sb);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90000, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitForState(player, 4);
		assertTrue("position " + player.getPosition(), player.getPosition() >= 90000);
		final int duration = player.getDuration() / 1000;
		// leaving the page reports how far the student watched
		run.main.onBackPressed();
		run.waitForPage(HomePage.class);
		final LearningState state = new LearningState(AppGlobalData.mLocalGlobalData.getPasSUser(), "H2001", 0, 0);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				state.get(true);
				return state.totalLengthOfTime == duration;
			}
		});
		// the seed's earlier watch (25 min of 40) stays the longest; the last watch is now
		assertEquals(1500, state.longestWatchTime);
		assertTrue(state.lastWatchTime.compareTo(aqua.LongTimeToAquaTime(System.currentTimeMillis() - 60000)) > 0);
	}

	@Test
	public void theListOfTheCoursesOtherHoursSendsOneWhoHasNotPaidToThePayPage() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		waitForType(hour, CourseHourType.live);
		pickInList(hour, "H1002");
		// student01 holds no ticket of C100: a tip whose second button opens the pay page
		TipsDialog tip = (TipsDialog) ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		run.waitForPageOf("com.syterix.liblivelecture.");
	}

	@Test
	public void aTapOnAnOwnedHourOfTheListSwitchesThePageInPlace() throws Exception {
		CoursehourPlayerView hour = open(ticket("T950", "C100", 0), "C100", "H1001");
		waitForType(hour, CourseHourType.live);
		CourseHourDetailPage page = run.fragment(CourseHourDetailPage.class);
		pickInList(hour, "H1002");
		waitForType(hour, CourseHourType.future);
		assertEquals(page, run.fragment(CourseHourDetailPage.class));
		assertEquals("Numbers", ((TextView) page.getView().findViewById(R.id.liw_chdp_title_tv)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-mdpi")
	public void switchingToAnHourWithoutHomeworkEmptiesTheHomeworkStrip() throws Exception {
		// the core course's picture-book hour H8601 with two homework, an earlier hour H8603 without; a ticket of C300
		CoursehourPlayerView hour = open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				ticket("T970", "C300", 0).apply(seed);
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				for (int i = hours.length() - 1; i >= 0; i--) {
					if ("H3001".equals(hours.getJSONObject(i).getString("@courseHourID"))) {
						hours.put(new JSONObject(hours.getJSONObject(i).toString()).put("@courseHourID", "H8601").put("@courseHourName", "Picture book: Spring")
								.put("@beginTime", "${now-1d}").put("@endTime", "${now-23h}"))
								.put(new JSONObject(hours.getJSONObject(i).toString()).put("@courseHourID", "H8603").put("@courseHourName", "Picture book: Snow")
										.put("@beginTime", "${now-2d}").put("@endTime", "${now-47h}"));
					}
				}
				// two homework of H8601, each a share of a picture book
				JSONArray objects = seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courseware/cw861/")
						.put("metadata", new JSONObject().put(Homework.META_COURSE_WARE_NAME, "春天").put(Homework.META_COURSE_WARE_TYPE, 1)));
				for (int i = 1; i <= 2; i++) {
					objects.put(new JSONObject().put("path", "/default/tif/homeworks/w86" + i + "/").put("objectID", "000000000000000000000000000W861" + i)
							.put("metadata", new JSONObject().put(Homework.META_WORK_SUBJECT, "Spring " + i).put(Homework.META_WORK_TYPE, 2)
									.put(Homework.META_ACCESS_TYPE, "GET").put(Homework.META_CONTENT_TYPE, "application/cdmi-container")
									.put(Homework.META_REQUEST_URI, "/default/tif/courseware/cw861/").put(Homework.META_SHARETYPE, "read")
									.put(Homework.META_WORK_COURSEID, "C300").put(Homework.META_WORK_COURSEHOURID, "H8601")));
				}
				objects.put(new JSONObject().put("path", "/default/tif/courses/C300/H8601/").put("metadata", new JSONObject().put("course_id", "C300")
						.put("coursehour_id", "H8601").put("homeworks", "000000000000000000000000000W8611,000000000000000000000000000W8612")));
			}
		}, "C300", "H8601");
		final View page = run.fragment(CourseHourDetailPage.class).getView();
		final AdapterView<?> strip = (AdapterView<?>) page.findViewById(R.id.liw_chdp_homeWorkList_hlv);
		waitForCount(strip, 2);
		// 全屏, then the 课时 list: the earlier hour
		AppRun.click(hour, R.id.liw_chdpv_showFullScreenPlayer_iv);
		pickInList(hour, "H8603");
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Picture book: Snow".equals(((TextView) page.findViewById(R.id.liw_chdp_title_tv)).getText().toString());
			}
		});
		waitForCount(strip, 0);
	}

	private void waitForCount(final AdapterView<?> list, final int count) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void aQuizBubbleDriftsInAtItsTimeAndATapOpensItsQuestion() throws Exception {
		AppRun.mediaLasts(3600000);
		// the live hour's playlist, and its quiz 11 min after the start (the hour began 10 min ago; cookie style 1 of the seed)
		CoursehourPlayerView hour = open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				hours.getJSONObject(0).put("@videoURLHLS", "http://${host}/aqua/rest/cdmi/default/tif/courses/C100/H1001/video");
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/C100/H1001/video/live.m3u8")
						.put("mimetype", "application/vnd.apple.mpegurl").put("value", "#EXTM3U\n#EXTINF:10,\nseg0.ts\n"));
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/spaces/H1001/H1001_quicktest").put("mimetype", "application/json")
						.put("value", new JSONArray().put(new JSONObject().put("cookiestyle", "1").put("cookietime", "660s").put("testid", "Q1")
								.put("testname", "2 + 2").put("testtype", 1).put("testanswerscounts", 4).put("testanswers", "B")
								.put("fileurl", "/default/tif/courseobjects/cookiestyle/images/star.png"))));
			}
		}, "C100", "H1001");
		waitForType(hour, CourseHourType.live);
		final PlayerView player = (PlayerView) hour.findViewById(R.id.liw_chdpv_player_pv);
		waitForState(player, 4);
		final DriftView bubble = (DriftView) run.fragment(CourseHourDetailPage.class).getView().findViewById(R.id.liw_chdp_driftview_dv);
		run.idle(45000);
		assertEquals(DriftView.Status.none, bubble.getStatus());
		// then it drifts in (a pass of 3 s)
		for (int i = 0; i < 40 && bubble.getStatus() == DriftView.Status.none; i++) {
			run.idle(500);
		}
		assertEquals(DriftView.Status.playing, bubble.getStatus());
		bubble.getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AnswerDialog);
	}

	@Test
	public void aQuizBubbleOfAStillImageCanBeDrawn() throws Exception {
		AppRun.mediaLasts(3600000);
		// the live hour's quiz of cookie style 1 (no animation: its icon is shown whole), the icon stored under its file name
		CoursehourPlayerView hour = open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					if (objects.getJSONObject(i).getString("path").endsWith("/cookiestyle/cookiestyle")) {
						objects.getJSONObject(i).getJSONArray("value").getJSONObject(0).put("iconurl", "star.png");
					}
				}
				objects.put(new JSONObject().put("path", "/default/tif/courseobjects/cookiestyle/images/star.png").put("mimetype", "image/png")
						.put("base64", "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII="));
				seed.getJSONObject("wfes").getJSONArray("courseHours").getJSONObject(0).put("@videoURLHLS", "http://${host}/aqua/rest/cdmi/default/tif/courses/C100/H1001/video");
				objects.put(new JSONObject().put("path", "/default/tif/courses/C100/H1001/video/live.m3u8")
						.put("mimetype", "application/vnd.apple.mpegurl").put("value", "#EXTM3U\n#EXTINF:10,\nseg0.ts\n"));
				objects.put(new JSONObject().put("path", "/default/tif/spaces/H1001/H1001_quicktest").put("mimetype", "application/json")
						.put("value", new JSONArray().put(new JSONObject().put("cookiestyle", "1").put("cookietime", "660s").put("testid", "Q1")
								.put("testname", "2 + 2").put("testtype", 1).put("testanswerscounts", 4).put("testanswers", "B")
								.put("fileurl", "/default/tif/courseobjects/cookiestyle/images/star.png"))));
			}
		}, "C100", "H1001");
		waitForType(hour, CourseHourType.live);
		waitForState((PlayerView) hour.findViewById(R.id.liw_chdpv_player_pv), 4);
		final DriftView bubble = (DriftView) run.fragment(CourseHourDetailPage.class).getView().findViewById(R.id.liw_chdp_driftview_dv);
		final ViewGroup image = (ViewGroup) bubble.getChildAt(0);
		run.idle(45000);
		for (int i = 0; i < 40 && bubble.getStatus() == DriftView.Status.none; i++) {
			run.idle(500);
		}
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getChildCount() > 0;
			}
		});
		// a screen drawn with the bubble on it (a recycled image throws here)
		image.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void commentsAreSentAsTextOrVoiceAndOwnOnesRevoked() throws Exception {
		// (H1002: the other tests' uploads to H1001 left unfinished are resumed by the next login)
		open(null, "C100", "H1002");
		View page = run.fragment(CourseHourDetailPage.class).getView();
		AppRun.type(page, R.id.textInputEditText, "Hello class");
		AppRun.click(page, R.id.sendTextButton);
		waitForComments("H1002", 1);
		// a voice comment: hold the button, the microphone writes the file, release
		sendVoice(page);
		waitForComments("H1002", 2);
		// revoking one's own text comment (a student's sit on the left: long press, then the option)
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.liw_chdp_discussionList_prlv)).getRefreshableView();
		commentRow(list, "Hello class").findViewById(R.id.liw_chdp_otherContentRoot_rl).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cmodlg_ob_revokeBtn_ll).performClick();
		waitForComments("H1002", 1);
	}

	@Test
	public void aVoiceCommentReleasedJustBeforeLeavingTheHourIsStillSent() throws Exception {
		open(null, "C100", "H1002");
		View page = run.fragment(CourseHourDetailPage.class).getView();
		// hold the voice button, the microphone writes the file, release, and leave with back within the second
		sendVoice(page);
		run.main.onBackPressed();
		run.waitForPage(HomePage.class);
		// the recording stops a second after the release, on the page left
		waitForComments("H1002", 1);
		waitForUploadsEnded("H1002");
	}

	@Test
	public void aListeningHourWithoutItsCommentsContainerYetTakesAComment() throws Exception {
		// the listening course's (知识课) hour H2001 whose comments container is not made yet
		open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = objects.length() - 1; i >= 0; i--) {
					if ("/default/tif/spaces/H2001/comments/".equals(objects.getJSONObject(i).getString("path"))) {
						objects.remove(i);
					}
				}
			}
		}, "C200", "H2001");
		View page = run.fragment(CourseHourDetailPage.class).getView();
		AppRun.type(page, R.id.textInputEditText, "Was it a cat?");
		AppRun.click(page, R.id.sendTextButton);
		waitForComments("H2001", 1);
	}

	@Test
	public void thePlayerGoesFullScreenAndBackMakesItSmallAgain() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		waitForType(hour, CourseHourType.live);
		AppRun.click(hour, R.id.liw_chdpv_showFullScreenPlayer_iv);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, run.main.getRequestedOrientation());
		assertTrue((run.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// back leaves full screen and stays on the page
		run.main.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.main.getRequestedOrientation());
		assertEquals(0, run.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, hour.findViewById(R.id.liw_chdpv_showFullScreenPlayer_iv).getVisibility());
		run.idle(500);
		assertTrue(run.fragment(CourseHourDetailPage.class) != null);
	}

	@Test
	public void aUsedUpTicketOffersTheInteractionRecords() throws Exception {
		// student01's ticket of the small class C400: one interaction
		CoursehourPlayerView hour = open(ticket("T960", "C400", 1), "lianxi", "C400", "H4001");
		// meanwhile it is used on another device
		CheckTicket other = new CheckTicket(AppGlobalData.mLocalGlobalData.getPasSUser(), "livecourse", "C400", false);
		assertTrue(other.check(null, true).isSuccess());
		assertTrue(other.ticket.useTicket(new JSONObject().put("courseID", "C400").put("coursehourID", "H4001").put("name", "Small class: Shopping"), true).isSuccess());
		// with a headset plugged in, 互动 finds the ticket used up and offers the records
		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		run.idle(100);
		AppRun.click(hour, R.id.liw_chdpv_huDongBtn_iv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		final ListView records = (ListView) run.waitForPage(InteractiveRecordPage.class).findViewById(R.id.ir_list);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.getCount() == 1;
			}
		});
		assertEquals("Small class: Shopping", ((InteractiveRecord) records.getItemAtPosition(0)).name);
	}

	@Test
	public void theLessonDiscussionTakesTextAndPhotoComments() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		AppRun.click(hour, R.id.liw_chdpv_mabComment_iv);
		View page = run.waitForPage(DiscussionPage.class);
		AppRun.type(page, R.id.textInputEditText, "Who has the homework?");
		AppRun.click(page, R.id.sendTextButton);
		waitForComments("H1001", 1);
		// a photo taken with the camera, confirmed, then uploaded
		takePhoto(page);
		AppRun.click(page, com.syterix.cameralibrary.R.id.lib_ctrl_cp_confirmBtn_iv);
		waitForComments("H1001", 2);
	}

	@Test
	public void aVideoRefusedWithBackInTheLessonDiscussionIsNotSentWithTheNextTextComment() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		AppRun.click(hour, R.id.liw_chdpv_mabComment_iv);
		View page = run.waitForPage(DiscussionPage.class);
		// a video taken with the camera, its "use it?" left with back
		AppRun.click(page, R.id.videoRelativeLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.optionOkButton1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(run.main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
		Files.write(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(run.main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		ShadowDialog.getLatestDialog().onBackPressed();
		run.idle(100);
		Comment sent = sendInDiscussion(page, "H1001", "Who has the homework?");
		assertEquals("the text comment carries no video", 0, sent.attachmentObjects.size());
	}

	@Test
	public void aPhotoWhosePreviewIsClosedWithBackInTheLessonDiscussionIsNotSentWithTheNextTextComment() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		AppRun.click(hour, R.id.liw_chdpv_mabComment_iv);
		View page = run.waitForPage(DiscussionPage.class);
		// a photo taken with the camera, its preview closed with back
		takePhoto(page);
		run.main.onBackPressed();
		assertEquals(DiscussionPage.class.getName(), run.page());
		Comment sent = sendInDiscussion(page, "H1001", "Who has the homework?");
		assertEquals("the text comment carries no photo", 0, sent.attachmentObjects.size());
	}

	@Test
	public void aVoiceCommentReleasedJustBeforeLeavingTheLessonDiscussionIsStillSent() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		AppRun.click(hour, R.id.liw_chdpv_mabComment_iv);
		View page = run.waitForPage(DiscussionPage.class);
		// hold the voice button, the microphone writes the file, release, and leave with back within the second
		sendVoice(page);
		run.main.onBackPressed();
		run.waitForPage(CourseHourDetailPage.class);
		// the recording stops a second after the release, on the page left
		waitForComments("H1001", 1);
		waitForUploadsEnded("H1001");
	}

	/** 重点 (the teacher's and my notes) of the hour's page: the courseware page, turned to landscape as it asks. */
	private View openNotes(CoursehourPlayerView hour) throws Exception {
		turnTo("port");
		AppRun.click(hour, R.id.liw_chdpv_mabMessage_iv);
		View page = run.waitForPage(CourseWarePage.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, run.main.getRequestedOrientation());
		turnTo("land");
		run.waitForLoaded();
		return page;
	}

	@Test
	public void notesDrawnOnABlankPageOrOnAPhotoAreSavedToMyNotesAndDeleted() throws Exception {
		CoursehourPlayerView hour = open(null, "C100", "H1001");
		View page = openNotes(hour);
		AppRun.click(page, R.id.liw_cwp_maBlankPageBtn_iv);
		run.idle(300);
		final ScreenPoorHandwriting board = (ScreenPoorHandwriting) page.findViewById(R.id.liw_cwp_screenPoorHandwriting_sph);
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 120, 90, 0));
		AppRun.click(page, R.id.liw_cwp_maSaveBtn_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv).performClick();
		run.waitForToast("保存成功");
		// a photo from the gallery, saved as a note too
		AppRun.click(page, R.id.liw_cwp_maCamearBtn_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_spdlg_selectButton_tv).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(run.main).getNextStartedActivityForResult();
		File photo = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(run.main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// the photo is decoded on a worker: save only once it is on the board and the pen is open again
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return board.getDrawable() != null && board.getMark();
			}
		});
		ShadowToast.reset();
		AppRun.click(page, R.id.liw_cwp_maSaveBtn_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv).performClick();
		run.waitForToast("保存成功");
		// opened again, my notes hold both: delete one
		AppRun.click(page, R.id.liw_cwp_tbBack_iv);
		run.waitForPage(CourseHourDetailPage.class);
		page = openNotes(hour);
		assertEquals("1/2", ((TextView) page.findViewById(R.id.liw_cwp_pageNumber_tv)).getText().toString());
		AppRun.click(page, R.id.liw_cwp_maBianBtn_iv);
		run.idle(300);
		AppRun.click(page, R.id.liw_cwp_maDeleteBtn_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_tipsDlgBodyContentBtn1_tv).performClick();
		run.waitForToast("删除成功");
	}

	@Test
	public void eachCourseCategoryShowsItsOwnPanels() throws Exception {
		// a courseware in an hour of the core course (核心课) and in one of the listening course (知识课)
		open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				courseware(seed, "C300", "H3001", "RD1", "The Little Cat", "1");
				courseware(seed, "C200", "H2001", "LS1", "Hello Song", "1");
			}
		}, "C300", "H3001");
		// the core course: its learning resources (the hour's courseware) and the homework strip, no comments
		View page = run.fragment(CourseHourDetailPage.class).getView();
		waitForCourseware(((PullToRefreshListView) page.findViewById(R.id.liw_chdp_learningResourcesList_prlv)).getRefreshableView(), "The Little Cat");
		assertEquals(View.VISIBLE, page.findViewById(R.id.liw_chdp_homeWorkRoot_ll).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.liw_chdp_commentRoot_rl).getVisibility());
		// the listening course: the courseware strip above the comments with their title, no learning resources
		open(null, "C200", "H2001");
		page = run.fragment(CourseHourDetailPage.class).getView();
		waitForCourseware((AdapterView<?>) page.findViewById(R.id.liw_chdp_courseWareList_hlv), "Hello Song");
		assertEquals(View.VISIBLE, page.findViewById(R.id.liw_chdp_courseWareRoot_fl).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.liw_chdp_commentTitleRoot_ll).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.liw_chdp_learningResourcesRoot_fl).getVisibility());
	}

	/** Waits for the list's courseware of this name (a list item, or the strip's courseware item). */
	private void waitForCourseware(final AdapterView<?> list, final String name) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof CourseWareAndHomeWorkData) {
						item = ((CourseWareAndHomeWorkData) item).data;
					}
					if (item instanceof CourseWare && name.equals(((CourseWare) item).coursewareName)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void wordCardsOpenFromTheHoursCoursewareAndASwipeTurnsTheCard() throws Exception {
		// the hour's courseware: a share of the word cards "Animals" (type 6, HTML5) kept in the course's folder
		open(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				String cards = courseware(seed, "C100", "H1001", "WC1", "Animals", "6");
				seed.getJSONArray("objects").put(new JSONObject().put("path", cards + "coursewarethumbnails/html/index.html").put("mimetype", "text/html")
						.put("value", "<html><body>cat</body></html>"));
			}
		}, "C100", "H1001");
		final View hourPage = run.fragment(CourseHourDetailPage.class).getView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hourPage.findViewById(R.id.liw_chdp_openCourseWarePageBtn_iv).getVisibility() == View.VISIBLE;
			}
		});
		AppRun.click(hourPage, R.id.liw_chdp_openCourseWarePageBtn_iv);
		WebView cardsView = (WebView) run.waitForPage(WordCardPage.class).findViewById(R.id.liw_wcp_courseWare_wb);
		assertTrue(shadowOf(cardsView).getLastLoadedUrl(), shadowOf(cardsView).getLastLoadedUrl().contains("/courseware/WC1/coursewarethumbnails/html/index.html"));
		// a swipe from right to left: the next card
		cardsView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 280, 100, 0));
		cardsView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 180, 100, 0));
		cardsView.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 40, 100, 0));
		assertEquals("javascript:wordExtendgoNext();", shadowOf(cardsView).getLastLoadedUrl());
	}
}
