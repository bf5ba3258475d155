/*
 * Runs the My module through the whole app: each test starts a fresh AppRun, logs in as student01
 * with optional SeedEdit changes to the server's seed data, opens the My page from the home tile
 * and then taps through pages, dialogs and keyboards. Checks look both at the screens and at what
 * the server stored, which student() reads back from the seeded user. open taps a view and waits
 * for the page class it leads to, and waitForText polls a TextView and reports what it showed
 * instead. Robolectric shadows provide the dialogs, toasts, started activities and the process
 * kill that the assertions inspect.
 */
package com.syterix.campusdirectmy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.adplayer.AdPlayer;
import com.syterix.aqua.aqua;
import com.syterix.campusdirectmy.dialog.BindPhoneDialog;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.dialog.UploadLogToAquaDialog;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseListPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.AppUnionLogin;

import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The "My" module's jobs, each from MainActivity's launch against the stand-in servers:
 * log in as student01, the home page's 个人中心 tile, the My page, and on as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyModuleTest {
	/**
	 * A new AppRun for every test, closed in tearDown so login state and pages do not leak between
	 * tests.
	 */
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** Logs in as student01 (with the seed change) and opens the My page from the home page's tile. */
	private View myPage(AppRun.SeedEdit edit) throws Exception {
		// A null edit leaves the seed data unchanged, which is how most tests call myPage.
		run.loginToHome(edit, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton2_rl);
		View page = run.waitForPage(MyPage.class);
		run.waitForLoaded();
		return page;
	}

	/** Taps the view and waits for the page it opens. */
	private View open(View root, int id, Class<? extends MyFragment> page) throws Exception {
		AppRun.click(root, id);
		return run.waitForPage(page);
	}

	/**
	 * waitFor signals a timeout with an AssertionError; it is rethrown with the text actually
	 * shown appended, so a failure says what was on screen.
	 */
	private void waitForText(final View root, final int id, final String expected) throws Exception {
		try {
			run.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(text(root, id));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", shows " + text(root, id) + " for " + expected);
		}
	}

	private static String text(View root, int id) {
		// The id has to name a TextView; any other view type fails the cast.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The server's record for student01, read after an action to check what was saved.
	 */
	private JSONObject student() {
		return run.server.seedUser("student01");
	}

	@Test
	public void myPageShowsTheUserAndItsRowsOpenTheOtherModulesPages() throws Exception {
		View page = myPage(null);
		assertEquals("Li Lei", text(page, R.id.app_mp_userName_tv));
		// The points start at 120; the sign-in tests wait for the value to rise above it.
		waitForText(page, R.id.tif_cwli_typeName_tv, "120");
		waitForText(page, R.id.app_mp_isbind_phone_tv, "已绑定");
		// The bound number is masked, keeping its first three and last three digits.
		assertEquals("138*****001", text(page, R.id.app_my_tv_number_2));
		// the manifest's APP_NAME is not the one the parents lock is for
		assertEquals(View.GONE, page.findViewById(R.id.app_mp_parentsLock_rl).getVisibility());

		int[] rows = { R.id.app_mp_myCourse_rl, R.id.app_mp_myFavorite_rl, R.id.app_mp_myPractice_rl, R.id.app_mp_myOrder_rl };
		String[] pages = { "com.syterix.liblivelecture.fragment.MyCourseListPage", "com.syterix.modulemyfavorite.",
				"com.syterix.libenglishcorner.fragment.MyProductPage", "com.syterix.libenglishcorner.fragment.MyCoursehourBookingPage" };
		// Each row opens a page from another module; after its load, back returns to the My page,
		// which is looked up again on every pass.
		for (int i = 0; i < rows.length; i++) {
			AppRun.click(run.waitForPage(MyPage.class), rows[i]);
			run.waitForPageOf(pages[i]);
			run.waitForLoaded();
			run.main.onBackPressed();
		}
		// After the last back, the My page is on top again.
		run.waitForPage(MyPage.class);
	}

	@Test
	public void signInMarksTodayOnTheCalendarAndItsAdOpensItsLink() throws Exception {
		View page = myPage(null);
		View signIn = open(page, R.id.cdm_mp_signIn_tv, SignInPage.class);
		final View calendar = signIn.findViewById(R.id.cdm_sip_calendar_cv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hasMark(calendar);
			}
		});
		// the sign-in earned points
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Points above the starting 120 show that the sign-in was recorded and rewarded.
				return AppGlobalData.mLocalGlobalData.getUserPoints().points > 120;
			}
		});
		// the ad XYZD_MOB_007 plays; its link (xyzd://home) goes through the app to the home page
		final AdPlayer ad = (AdPlayer) signIn.findViewById(R.id.cdm_sip_adPlayer_adp);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "xyzd://home".equals(ad.getCurrentAdLink());
			}
		});
		// The ad's link goes through the app, which is expected to land on the home page.
		ad.performClick();
		run.waitForPage(HomePage.class);
	}

	/** A day's mark icon is an ImageView with the mark drawable, shown. */
	private static boolean hasMark(View v) {
		// Depth-first search: a match is a shown ImageView whose drawable was created from the
		// calendar mark resource; any other ImageView is passed over.
		if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.cdm_sip_calendar_mark_bg) {
			return true;
		}
		// The instanceof check sits in the loop condition, so a view that is not a group ends the
		// loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasMark(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pointsHistoryListsTheSignInAndShowsTheHelpPage() throws Exception {
		View page = myPage(null);
		open(page, R.id.cdm_mp_signIn_tv, SignInPage.class);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppGlobalData.mLocalGlobalData.getUserPoints().points > 120;
			}
		});
		// Back to the My page, whose points row opens the points history.
		run.main.onBackPressed();
		View integral = open(run.waitForPage(MyPage.class), R.id.tif_cwli_typeName_tv1, MyIntegralPage.class);
		// The total shown equals the points held globally after the sign-in.
		waitForText(integral, R.id.my_integral_number, String.valueOf(AppGlobalData.mLocalGlobalData.getUserPoints().points));
		final ListView list = ((PullToRefreshListView) integral.findViewById(R.id.myIntegtalListView)).getRefreshableView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header views, so a history row exists only once the
				// count exceeds the header count.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		AppRun.click(integral, R.id.my_integral_help);
		MyIntegralPage fragment = run.fragment(MyIntegralPage.class);
		assertTrue(fragment.popupWindow.isShowing());
		// The help popup is open and its WebView loaded the score help page.
		assertTrue(shadowOf(fragment.mWebView.getWebView()).getLastLoadedUrl().contains("/courseobjects/help/score.html"));
	}

	@Test
	public void helpPageThatComesEmptyClosesItself() throws Exception {
		View integral = open(myPage(null), R.id.tif_cwli_typeName_tv1, MyIntegralPage.class);
		AppRun.click(integral, R.id.my_integral_help);
		final MyIntegralPage fragment = run.fragment(MyIntegralPage.class);
		// The object the page script reaches under the name "local_obj".
		final Object page = shadowOf(fragment.mWebView.getWebView()).getJavascriptInterface("local_obj");
		// the page's script reports its empty html on the WebView's own thread, not the UI thread
		final Throwable[] thrown = new Throwable[1];
		// showSource is called on a separate thread, as the page script would call it, and through
		// reflection because the bridge is typed only as Object here.
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				try {
					page.getClass().getMethod("showSource", String.class).invoke(page, "");
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		});
		bridge.start();
		bridge.join();
		// No exception escaped the call, even though it arrived outside the UI thread.
		assertNull(thrown[0]);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The empty page closed the popup and cleared the field.
				return fragment.popupWindow == null;
			}
		});
	}

	@Test
	public void settingsSaveTheProfileUploadTheLogAndExitLogsOut() throws Exception {
		View settings = open(myPage(null), R.id.app_mp_setting_rl, SettingPage.class);
		assertEquals("13800000001", text(settings, R.id.phone_tv));
		assertEquals("男", text(settings, R.id.sex_tv));

		View edit = open(settings, R.id.rl_setting_email, SettingEditPage.class);
		// Type the new value, save with the right title button, then wait until the settings page
		// shows it.
		AppRun.type(edit, R.id.et_setting, "lilei@example.com");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		waitForText(run.waitForPage(SettingPage.class), R.id.email_tv, "lilei@example.com");

		edit = open(run.waitForPage(SettingPage.class), R.id.rl_setting_english_name, SettingEditPage.class);
		AppRun.type(edit, R.id.et_setting, "Lei");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		waitForText(run.waitForPage(SettingPage.class), R.id.english_name_tv, "Lei");

		View sex = open(run.waitForPage(SettingPage.class), R.id.rl_setting_sex, SettingSexPage.class);
		AppRun.click(sex, R.id.rl_sex_woman);
		AppRun.click(sex, R.id.pageTitleViewRight_ib);
		waitForText(run.waitForPage(SettingPage.class), R.id.sex_tv, "女");

		// the log upload is the app's own dialog
		settings = run.waitForPage(SettingPage.class);
		AppRun.click(settings, R.id.tv_upload_log);
		// The latest dialog after the tap is the log upload dialog; it is dismissed so it does not
		// cover the later taps.
		Dialog upload = ShadowDialog.getLatestDialog();
		assertTrue(upload instanceof UploadLogToAquaDialog && upload.isShowing());
		upload.dismiss();

		// exit: the app forgets the saved login and ends
		AppRun.click(settings, R.id.rl_setting_exit);
		// The saved username is set to an empty string rather than removed, since a missing key
		// would return the default of null.
		assertEquals("", new MySysData(run.app, "user_data").getString("login_username", null));
		assertNull(AppGlobalData.mLocalGlobalData.getIecsAquaUser());
		// The app ends by killing its own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// a new login reads the profile back from the server
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		com.syterix.aqua.appobject.AppUser user = new UnionGlobalData(AppUnionLogin.mLocalService).getIecsAquaUser();
		assertEquals("lilei@example.com", user.mail);
		assertEquals("Lei", user.name_en);
		assertEquals("女", user.gender);
	}

	@Test
	public void aUserWithoutASexPicksOneAndItIsSaved() throws Exception {
		View settings = open(myPage(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					// Removes the gender only from this user's object, so the settings page shows
					// it empty.
					if (objects.getJSONObject(i).getString("path").equals("/school/总公司/users/student01")) {
						objects.getJSONObject(i).getJSONObject("metadata").remove("user_gender");
					}
				}
			}
		}), R.id.app_mp_setting_rl, SettingPage.class);
		assertEquals("", text(settings, R.id.sex_tv));
		View sex = open(settings, R.id.rl_setting_sex, SettingSexPage.class);
		AppRun.click(sex, R.id.rl_sex_man);
		AppRun.click(sex, R.id.pageTitleViewRight_ib);
		waitForText(run.waitForPage(SettingPage.class), R.id.sex_tv, "男");
	}

	@Test
	public void passwordChangeChecksTheOldOneRefusesTheSameThenSavesAndTheAppLogsOut() throws Exception {
		View settings = open(myPage(null), R.id.app_mp_setting_rl, SettingPage.class);
		AppRun.click(settings, R.id.rl_setting_password);
		Dialog dlg = ShadowDialog.getLatestDialog();
		AppRun.type(dlg.getWindow().getDecorView(), R.id.et_spi_psd, "wrong");
		// The wrong old password gives the error toast; the test then taps the row again and uses
		// the next dialog.
		dlg.findViewById(R.id.tv_spi_ok).performClick();
		assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());

		AppRun.click(settings, R.id.rl_setting_password);
		dlg = ShadowDialog.getLatestDialog();
		AppRun.type(dlg.getWindow().getDecorView(), R.id.et_spi_psd, "student01pass");
		dlg.findViewById(R.id.tv_spi_ok).performClick();
		View edit = run.waitForPage(SettingEditPage.class);
		AppRun.type(edit, R.id.et_setting, "student01pass");
		AppRun.type(edit, R.id.et_setting_psd, "student01pass");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		// Checked before anything is sent: the same password is refused first, then two entries
		// that do not match.
		assertEquals("新密码不能与原密码相同！！", ShadowToast.getTextOfLatestToast());

		AppRun.type(edit, R.id.et_setting, "newpass01");
		AppRun.type(edit, R.id.et_setting_psd, "newpass02");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		assertEquals("两次输人密码不一致！", ShadowToast.getTextOfLatestToast());
		AppRun.type(edit, R.id.et_setting_psd, "newpass01");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		run.waitForToast("密码修改成功！");
		// The server now holds the new password.
		assertEquals("newpass01", student().getString("password"));
		// 500 ms later the app logs out (the saved login is cleared) and ends
		run.idle(600);
		assertEquals("", new MySysData(run.app, "user_data").getString("login_password", null));
		assertNull(AppGlobalData.mLocalGlobalData.getIecsAquaUser());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void authorisationCodeShowsTheTemporaryIdAndRefreshesWhenItExpires() throws Exception {
		View settings = open(myPage(null), R.id.app_mp_setting_rl, SettingPage.class);
		final View code = open(settings, R.id.rl_setting_code, SettingCodePage.class);
		final SettingCodePage page = run.fragment(SettingCodePage.class);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The eight digits shown are the first eight characters of the temporary id; the
				// poll waits until the id is set and shown.
				return page.userTempID.id != null && digits(code).equals(page.userTempID.id.substring(0, 8));
			}
		});
		final String first = digits(code);
		assertNotNull(((ImageView) code.findViewById(R.id.code_img)).getDrawable());
		assertEquals("该授权码300秒内有效", text(code, R.id.text_tv_tip));
		// once the countdown runs out, a new id is fetched and shown
		run.idle(302000);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !digits(code).equals(first) && digits(code).equals(page.userTempID.id.substring(0, 8));
			}
		});
	}

	private static String digits(View code) {
		StringBuilder digits = new StringBuilder();
		// Reads the eight digit views in display order and joins their text.
		for (int id : new int[] { R.id.code_number_one, R.id.code_number_two, R.id.code_number_three, R.id.code_number_four,
				R.id.code_number_five, R.id.code_number_six, R.id.code_number_seven, R.id.code_number_eight }) {
			digits.append(text(code, id));
		}
		return digits.toString();
	}

	@Test
	public void parentsLockChecksTheCurrentPinThenSetsANewOne() throws Exception {
		// the row shows only for the app name the page names
		shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()).applicationInfo.metaData
				.putString("APP_NAME", "校园直达合肥");
		View my = myPage(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// The seed's first user gets the PIN 1234 that the dialog checks below.
				seed.getJSONArray("users").getJSONObject(0).put("parent_lock", "1234");
			}
		});
		assertEquals(View.VISIBLE, my.findViewById(R.id.app_mp_parentsLock_rl).getVisibility());
		open(my, R.id.app_mp_parentsLock_rl, ParentsLockPage.class);
		final Dialog dlg = ShadowDialog.getLatestDialog();
		View keys = dlg.findViewById(R.id.cdm_pldlg_numberKeyboardView_nkbv);
		// A wrong PIN gives the toast and leaves the dialog open.
		press(keys, "9999");
		run.waitForToast("请检查输入的密码是否正确");
		assertTrue(dlg.isShowing());
		// Four deletes clear the four digits entered before the correct PIN is typed.
		for (int i = 0; i < 4; i++) {
			AppRun.click(keys, R.id.cdm_nkbv_delete_ll);
		}
		press(keys, "1234");
		// Entering the right PIN closes the dialog without a separate submit.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dlg.isShowing();
			}
		});
		View page = run.waitForPage(ParentsLockPage.class);
		// The new PIN is typed on the page's own keyboard; submitting returns to the My page, and
		// the server stores it.
		press(page.findViewById(R.id.app_plp_numberKeyboardView_nkbv), "5678");
		AppRun.click(page, R.id.app_plp_submit_iv);
		run.waitForPage(MyPage.class);
		assertEquals("5678", student().getString("parent_lock"));
	}

	/** Taps the keyboard's keys of the digits. */
	private static void press(View keyboard, String digits) {
		int[] ids = { R.id.cdm_nkbv_0_tv, R.id.cdm_nkbv_1_tv, R.id.cdm_nkbv_2_tv, R.id.cdm_nkbv_3_tv, R.id.cdm_nkbv_4_tv,
				R.id.cdm_nkbv_5_tv, R.id.cdm_nkbv_6_tv, R.id.cdm_nkbv_7_tv, R.id.cdm_nkbv_8_tv, R.id.cdm_nkbv_9_tv };
		for (char c : digits.toCharArray()) {
			// c - '0' maps each digit to its key, so digits must hold only '0' to '9'; any other
			// character gives an index outside 0..9 and throws.
			keyboard.findViewById(ids[c - '0']).performClick();
		}
	}

	/** The coupon list's rows, once it has this many. */
	private ListView coupons(View page, final int count) throws Exception {
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.modm_mcp_couponList_prlv)).getRefreshableView();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the rows other than headers match the count.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == count;
			}
		});
		return list;
	}

	@Test
	public void couponsListAndRedeemACode() throws Exception {
		View page = open(myPage(null), R.id.app_mp_myCoupon_rl, MyCouponPage.class);
		coupons(page, 1);
		AppRun.type(page, R.id.modm_mcp_enterCodeEdit_et, "CP2");
		// Redeeming code CP2 adds a second coupon to the list.
		AppRun.click(page, R.id.modm_mcp_enterCodeBtn_tv);
		ListView list = coupons(page, 2);
		// opened from the My page, a tap picks nothing
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		run.idle(300);
		// Opened from the My page, a tap leaves the coupon page in place.
		assertEquals(MyCouponPage.class.getName(), run.page());
	}

	@Test
	public void aCouponPickedFromThePayPageIsUsedForThePurchase() throws Exception {
		// C100 takes coupons: its offering's price is a discount and the course is tagged for them
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray courses = seed.getJSONObject("paas").getJSONObject("search").getJSONArray("livecourse");
				for (int i = 0; i < courses.length(); i++) {
					if ("C100".equals(courses.getJSONObject(i).getString("courseid"))) {
						courses.getJSONObject(i).put("tags", "GET_BY_COUPON");
					}
				}
				// Sets the first purchase option of the first offering to a discount price.
				seed.getJSONObject("paas").getJSONArray("offerings").getJSONObject(0).getJSONArray("purchase_options").getJSONObject(0)
						.put("price_type", "discount");
			}
		}, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton3_rl);
		run.tapCourse(run.waitForPage(LiveCourseListPage.class), "C100");
		View pay = open(run.waitForPage(CourseDetailPage.class), R.id.lll_course_detail_pay_root_rl, PurchasePayPage.class);
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() > 0;
			}
		});
		// Picks the first purchase option, which makes the page count the usable coupons.
		options.getChildAt(0).findViewById(R.id.mll_ppp_smi_root_ll).performClick();
		run.waitForLoaded();
		// the coupon row goes through the app to the coupon page, for this course
		waitForText(pay, R.id.mll_ppp_spmv_statisticsCouponPrice_tv, "1张可用");
		AppRun.click(pay, R.id.mll_ppp_spmv_statisticsCoupon_rl);
		ListView list = coupons(run.waitForPage(MyCouponPage.class), 1);
		// Picking the coupon returns to the pay page, which then shows its discount.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		pay = run.waitForPage(PurchasePayPage.class);
		waitForText(pay, R.id.mll_ppp_spmv_statisticsCouponPrice_tv, "-¥10.0");
	}

	@Test
	public void bindPhoneRefusesAWrongCodeAndBindsWithTheRightOne() throws Exception {
		View my = myPage(null);
		waitForText(my, R.id.app_mp_isbind_phone_tv, "已绑定");
		// bound: the row shows the rebind panel, whose button opens the dialog
		AppRun.click(my, R.id.app_mp_bind_phone_rl);
		// When a phone is already bound, the row opens the rebind panel instead of the dialog.
		assertEquals(View.VISIBLE, my.findViewById(R.id.app_my_rebind_rl_root).getVisibility());
		AppRun.click(my, R.id.app_my_iv_re_bind_bg);
		final Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof BindPhoneDialog);
		View v = dlg.getWindow().getDecorView();
		AppRun.type(v, R.id.app_bpdlg_phone_et, "13900000002");
		AppRun.click(v, R.id.app_bpdlg_getVerificationCodeBt_tv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return run.server.authCode("13900000002") != null;
			}
		});
		String code = run.server.authCode("13900000002");
		// Enters a code that differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		AppRun.type(v, R.id.app_bpdlg_verificationCode_et, code.equals("000000") ? "111111" : "000000");
		AppRun.click(v, R.id.app_bpdlg_submitBt_tv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("绑定手机失败");
			}
		});
		// The refused code leaves the dialog open for another try.
		assertTrue(dlg.isShowing());
		AppRun.type(v, R.id.app_bpdlg_verificationCode_et, code);
		AppRun.click(v, R.id.app_bpdlg_submitBt_tv);
		// the dialog closes and the page asks the binding again
		waitForText(my, R.id.app_my_tv_number_2, "139*****002");
		assertFalse(dlg.isShowing());
		assertEquals("13900000002", student().getString("mobile"));
	}

	@Test
	public void avatarTakenWithTheCameraIsCroppedAndUploaded() throws Exception {
		View my = myPage(null);
		AppRun.click(my, R.id.app_mp_userAvatar_iv);
		assertEquals(View.VISIBLE, my.findViewById(R.id.uploadAvatarOperationsRoot_rl).getVisibility());
		AppRun.click(my, R.id.takePictures_bt);
		ShadowActivity shadow = shadowOf(run.main);
		// The avatar's take-picture button starts a camera capture for a result.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes its photo where it was told, the app hands it to the crop
		photo(camera, 400);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output, 300x300; its bytes are kept to compare with what is uploaded.
		byte[] cropped = photo(crop, 300);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		run.waitForLoaded();
		assertNotEquals("上传头像失败", ShadowToast.getTextOfLatestToast());
		// the server keeps the cropped picture as the user's avatar
		InputStream in = new URL(AppGlobalData.mLocalGlobalData.getIecsAquaUser().getAvatarURL()).openStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			got.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(cropped, got.toByteArray());

		// a picture picked from the gallery is copied and goes to the crop the same way
		AppRun.click(my, R.id.app_mp_userAvatar_iv);
		AppRun.click(my, R.id.selectPictures_bt);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content URI is served from the shadow content resolver with the cropped
		// bytes.
		shadowOf(run.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(cropped));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop reads a file copied from the picked picture with the same bytes.
		assertArrayEquals(cropped, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
	}

	@Test
	public void aRefusedAvatarUploadKeepsTheOldAvatar() throws Exception {
		View my = myPage(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// An existing avatar object with the text "old avatar", so a change would be
				// visible.
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/school/总公司/users/usericons/student01").put("value", "old avatar"));
			}
		});
		// The server refuses uploads from here on, so the avatar upload fails.
		run.server.failUploads = true;
		AppRun.click(my, R.id.app_mp_userAvatar_iv);
		AppRun.click(my, R.id.takePictures_bt);
		ShadowActivity shadow = shadowOf(run.main);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		photo(camera, 400);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		photo(crop, 300);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		run.waitForToast("上传头像失败");
		// the upload's worker has ended, so whatever it does after the failure is done
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cast reads the pool's active count; zero means the upload worker has
				// finished, including any work after the failure.
				return ((ThreadPoolExecutor) aqua.createAquaObjectHaveAttachmentTaskThreadPool).getActiveCount() == 0;
			}
		});
		// After the failed upload the avatar URL still returns the old text.
		assertEquals("old avatar", Okio.buffer(Okio.source(new URL(AppGlobalData.mLocalGlobalData.getIecsAquaUser().getAvatarURL()).openStream())).readUtf8());
	}

	/** Writes a JPEG of the size to where the intent's EXTRA_OUTPUT points; returns its bytes. */
	private static byte[] photo(Intent intent, int size) throws Exception {
		// The path comes from the intent's EXTRA_OUTPUT Uri; parent folders are created because
		// the file may not exist yet.
		File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank square bitmap of the given size, compressed to JPEG at quality 90.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Files.readAllBytes(file.toPath());
	}
}
