package com.syterix.liblivelecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syterix.campusdirectmy.MyPage;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.libenglishcorner.fragment.FirstPage;
import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseAboutPage;
import com.syterix.liblivelecture.fragment.LiveCourseListPage;
import com.syterix.liblivelecture.fragment.MedalWallPage;
import com.syterix.liblivelecture.fragment.MyCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.liblivelecture.fragment.PingFenPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.liblivelecture.fragment.VoiceTestHListPage;
import com.syterix.liblivelecture.view.SelectPayModeItem;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.libtopic.TopicCreatePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteLiveCourseList;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibaquapaas.transaction.Order;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The live-lecture jobs, each from MainActivity's start as student01 against the stand-in servers
 * (course C100 with offering OF1 at 30 RMB; C200 a knowledge course with categories and medals;
 * C500 a booking-class course), reached from the home page's 精品直播课 tile, the My page or a
 * deep link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveLectureJobsTest {
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** Logs in; with a course id, student01 also holds a ticket for that live course. */
	private void start(final String ownedCourse) throws Exception {
		start(ownedCourse, "student01", "PU1001", null);
	}

	/** Logs in as the user (PaaS id), who holds a ticket for the course if one is named; C100's search entry (and, for beonlook, its course object) takes the changes. */
	private void start(final String ownedCourse, String user, final String userId, final JSONObject c100) throws Exception {
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				if (ownedCourse != null) {
					seed.getJSONObject("paas").getJSONArray("tickets").put(new JSONObject().put("ticket_id", "TL" + ownedCourse)
							.put("type", "normal").put("title", ownedCourse).put("asset_type", "livecourse").put("asset_id", ownedCourse)
							.put("user_id", userId).put("order_id", "").put("create_time", "${utc-1d}")
							.put("effective_time", "${zone-1d}").put("expire_time", "${zone+365d}").put("metadata", new JSONObject()));
				}
				if (c100 != null && c100.has("beonlook")) {
					seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/C100/").put("metadata", c100));
				}
				JSONObject doc = seed.getJSONObject("paas").getJSONObject("search").getJSONArray("livecourse").getJSONObject(0);
				for (int i = 0; c100 != null && i < c100.names().length(); i++) {
					doc.put(c100.names().getString(i), c100.get(c100.names().getString(i)));
				}
			}
		}, user, user + "pass");
	}

	/** The dialog shown, once one shows with the text. */
	private void dialogWith(final String text) throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.find(d.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** Tile 精品直播课 → C100's detail page → 购买 → the order page; returns its view. */
	private View orderPageOfC100() throws Exception {
		run.openTile(R.id.homeOptionButton3_rl);
		run.tapCourse(run.waitForPage(LiveCourseListPage.class), "C100");
		run.waitForPage(CourseDetailPage.class).findViewById(R.id.lll_course_detail_pay_root_rl).performClick();
		return run.waitForPage(PurchasePayPage.class);
	}

	/** On the order page: the only offering, then the pay mode of that name, then pay. */
	private LiveCourse payWith(final View pay, final String modeName) throws Exception {
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() > 0;
			}
		});
		options.getChildAt(0).findViewById(R.id.mll_ppp_smi_root_ll).performClick();
		pay.findViewById(R.id.mll_ppp_spmv_submitBt_tv).performClick();
		View mode = run.waitForText(pay.findViewById(R.id.mll_ppp_spmodev_selectModeRoot_ll), modeName);
		while (!(mode instanceof SelectPayModeItem)) {
			mode = (View) mode.getParent();
		}
		mode.findViewById(R.id.mll_ppp_spmi_root_ll).performClick();
		pay.findViewById(R.id.mll_ppp_spmodev_submitBt_tv).performClick();
		return (LiveCourse) run.top().getPageParameter().get("param_livecourse");
	}

	/** The order that the course's last charge created, or null. */
	private static Order order(LiveCourse lc) throws Exception {
		Field f = LiveCourse.class.getDeclaredField("order");
		f.setAccessible(true);
		return (Order) f.get(lc);
	}

	@Test
	public void courseListTapOpensTheDetailPageWhoseBuyOpensTheOrderPageWithItsOffering() throws Exception {
		start(null);
		View pay = orderPageOfC100();
		run.waitForText(pay, "Spoken English");
		final TextView validity = (TextView) pay.findViewById(R.id.mll_ppp_validPeriod_tv);
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return validity.getText().toString().startsWith("课程有效期") && options.getChildCount() == 1;
			}
		});
	}

	@Test
	public void alipayAnswersUnpaidSoTheOrderStaysUnpaidAndThePageSaysSo() throws Exception {
		start(null);
		LiveCourse lc = payWith(orderPageOfC100(), "支付宝支付");
		dialogWith("支付失败");
		Order order = order(lc);
		assertTrue(order.get(true).isSuccess());
		assertNotEquals("paid", order.pay_status);
		assertNotEquals(Order.STATUS_DELIVERED, order.status);
		assertEquals(PurchasePayPage.class.getName(), run.page());
	}

	@Test
	public void wechatWithoutTheWechatAppSendsNoChargeAndSaysSo() throws Exception {
		start(null);
		LiveCourse lc = payWith(orderPageOfC100(), "微信支付");
		dialogWith("对不起，您没有安装微信应用，无法通过微信支付！");
		assertNull(order(lc));
	}

	/** My page → 我的课程 → the owned booking-class course: its course hours, and 练习 opens the English corner. */
	@Test
	public void myCoursesOpenTheOwnedCourseWhosePracticeTabOpensTheEnglishCorner() throws Exception {
		start("C500");
		run.openTile(R.id.homeOptionButton2_rl);
		AppRun.click(run.waitForPage(MyPage.class), R.id.app_mp_myCourse_rl);
		run.tapCourse(run.waitForPage(MyCourseListPage.class), "C500");
		View course = run.waitForPage(MyCourseSpecificPage.class);
		AppRun.click(course, R.id.tv_inc_content);
		run.waitForText(course, "VIP: At the airport");
		AppRun.click(course, R.id.tv_inc_practice);
		run.waitForPage(FirstPage.class);
		run.waitForLoaded();
		run.main.onBackPressed();
		run.waitForPage(MyCourseSpecificPage.class);
	}

	/** Deep link → the owned knowledge course C200's about page → its voice test tab: the page of sentence s1. */
	private View voiceTest() throws Exception {
		start("C200");
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://coursepage?module=mooc&courseid=C200"));
		View about = run.waitForPage(LiveCourseAboutPage.class);
		run.waitForLoaded();
		AppRun.click(about, R.id.mll_lcap_tab3_rl);
		View v = run.waitForPage(VoiceTestHListPage.class);
		run.waitForLoaded();
		run.waitForText(v, "Good morning");
		return v;
	}

	/** The teacher's sentence plays; a recording (a tone from the microphone) is uploaded and scored anew. */
	@Test
	public void voiceTestPlaysTheTeachersSentenceAndScoresARecording() throws Exception {
		AppRun.mediaLasts(1100);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t;

			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				int n = Math.min(size, 640) & ~1;
				for (int i = 0; i < n; i += 2, t++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
					b[offset + i] = (byte) v;
					b[offset + i + 1] = (byte) (v >> 8);
				}
				return n;
			}
		});
		View v = voiceTest();
		AppRun.click(v, R.id.lll_vthlpli_orgVoiceBtn_iv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED;
			}
		});
		final TextView score = (TextView) v.findViewById(R.id.lll_vthlpli_score_tv);
		final String before = score.getText().toString();
		AppRun.click(v, R.id.lll_vthlpli_recordVoiceBtn_iv);
		Thread.sleep(1500);
		AppRun.click(v, R.id.lll_vthlpli_recordVoiceBtn_iv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return score.isShown() && !before.contentEquals(score.getText());
			}
		});
	}

	/** 评分对比: the teacher's and student01's scores of s1 side by side (总分 90 against 76). */
	@Test
	public void scoreComparisonShowsTheTeachersAndMyScores() throws Exception {
		AppRun.click(voiceTest(), R.id.lll_vthlpli_ratingContrast_tv);
		View total = run.waitForText(run.waitForPage(PingFenPage.class), "总分");
		run.waitForText((View) total.getParent(), "90");
		run.waitForText((View) total.getParent(), "76");
	}

	/** A deep link to an owned knowledge course opens its about page: categories, medals, then the medal wall. */
	@Test
	public void aboutPageOfAnOwnedKnowledgeCourseShowsCategoriesAndMedalsAndOpensTheMedalWall() throws Exception {
		start("C200");
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://coursepage?module=mooc&courseid=C200"));
		View about = run.waitForPage(LiveCourseAboutPage.class);
		run.waitForLoaded();
		run.waitForText(about, "Unit 1 Hello");
		run.waitForText(about, "50%");
		assertEquals(View.VISIBLE, about.findViewById(R.id.mll_lcap_tab3_rl).getVisibility());
		AppRun.click(about, R.id.mll_lcap_medal_ll);
		run.waitForPage(MedalWallPage.class);
	}

	/** Taps 收藏 on the detail page; waits for the label; the stand-in's favourites then hold C100 or not. */
	private void favourite(View detail, final String label, boolean stored) throws Exception {
		final TextView tv = (TextView) detail.findViewById(R.id.lll_course_detail_collect_tv);
		AppRun.click(detail, R.id.lll_course_detail_collect_root_rl);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return label.contentEquals(tv.getText());
			}
		});
		FavoriteLiveCourseList list = ((UnionGlobalData) run.top().getPageParameter().get("unionGlobalData")).getLivecourseFavoriteList();
		assertTrue(list.getList(true).isSuccess());
		assertEquals(stored, list.list.size() == 1 && "C100".equals(list.list.get(0).courseid));
	}

	/** The deep link to C100; its detail page, loaded. */
	private View c100ByLink() throws Exception {
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://coursepage?module=mooc&courseid=C100"));
		View detail = run.waitForPage(CourseDetailPage.class);
		run.waitForLoaded();
		return detail;
	}

	/** Deep link to C100 (open to audit): favourite on, then off, on the stand-in; 旁听 opens the course. */
	@Test
	public void detailPageFavouriteIsStoredAndRemovedAndAuditOpensTheCourse() throws Exception {
		start(null, "student01", "PU1001", new JSONObject().put("beonlook", "1"));
		View detail = c100ByLink();
		favourite(detail, "取消收藏", true);
		favourite(detail, "收藏", false);
		AppRun.click(detail, R.id.lll_course_detail_watch_root_rl);
		run.waitForPage(MyCourseSpecificPage.class);
	}

	/** C100 open to grade G9 only (the course list hides it; a deep link opens it): student01 (Grade 1) is told so on 购买 and stays. */
	@Test
	public void buyRefusesAStudentOfAGradeTheCourseDoesNotAdmit() throws Exception {
		start(null, "student01", "PU1001", new JSONObject().put("access_grade", "G9"));
		AppRun.click(c100ByLink(), R.id.lll_course_detail_pay_root_rl);
		dialogWith("对不起, 本课程不开放给Grade 1学生报名");
		assertEquals(CourseDetailPage.class.getName(), run.page());
	}

	/** An Alipay order is paid after all (the provider's notice): back on the detail page, 购买 says it is bought and leaves. */
	@Test
	public void buyOfACourseBoughtMeanwhileSaysSoAndLeaves() throws Exception {
		start(null);
		LiveCourse lc = payWith(orderPageOfC100(), "支付宝支付");
		dialogWith("支付失败");
		assertTrue(run.server.markOrderPaid(order(lc).order_id));
		ShadowDialog.getLatestDialog().dismiss();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (PurchasePayPage.class.getName().equals(run.page())) {
					run.main.onBackPressed();
				}
				return run.fragment(CourseDetailPage.class) != null;
			}
		});
		AppRun.click(run.waitForPage(CourseDetailPage.class), R.id.lll_course_detail_pay_root_rl);
		run.waitForToast("您已购买");
		run.waitForPage(LiveCourseListPage.class);
	}

	/** teacher01 owns C100: its forum tab, on its first showing, offers a new subject, which the forum then lists. */
	@Test
	public void aTeacherAddsASubjectOnTheOwnedCoursesForum() throws Exception {
		start("C100", "teacher01", "PU1002", null);
		run.openTile(R.id.homeOptionButton3_rl);
		run.tapCourse(run.waitForPage(LiveCourseListPage.class), "C100");
		View course = run.waitForPage(MyCourseSpecificPage.class);
		AppRun.click(course, R.id.tv_inc_favourite);
		assertEquals(View.VISIBLE, course.findViewById(R.id.ll_specific_forum_add_theme_rl).getVisibility());
		run.waitForLoaded();
		AppRun.click(course, R.id.ll_specific_forum_add_theme_rl);
		View create = run.waitForPage(TopicCreatePage.class);
		((EditText) create.findViewById(R.id.lt_tcp_topicName_et)).setText("My weekend");
		AppRun.click(create, R.id.lt_tcp_queDing_ib);
		run.waitForText(run.waitForPage(MyCourseSpecificPage.class), "My weekend");
	}
}
