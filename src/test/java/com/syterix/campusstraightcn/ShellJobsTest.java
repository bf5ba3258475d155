/*
 * Drives the app shell end to end under Robolectric. Each test builds a fresh AppRun in setUp,
 * starts the server from the seed (optionally through a SeedEdit that rewrites seed objects
 * first), writes the server settings, launches MainActivity, and then polls the main looper
 * through AppRun.waitFor until pages, dialogs, toasts or stored values appear. The shared state is
 * the AppRun, its Application and the launched MainActivity, which launch and loginToHome copy
 * into the main field. Order matters: startServer must come before settings, which reads
 * server.address(), and both must come before launch. Several tests destroy the controller and
 * launch again to check what the MySysData stores kept across a start.
 */
package com.syterix.campusstraightcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.campusdirectmy.dialog.BindPhoneDialog;
import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.campusstraightcn.dialog.IntegralDialog;
import com.syterix.campusstraightcn.dialog.UploadLogToAquaDialog;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.campusstraightcn.fragment.LectrueForumPage;
import com.syterix.campusstraightcn.fragment.LoginPage;
import com.syterix.campusstraightcn.fragment.SelfSettingsPage;
import com.syterix.campusstraightcn.fragment.SettingEditPage;
import com.syterix.campusstraightcn.fragment.SettingPage;
import com.syterix.confplayer.ConfPlayerDefaultValue;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.aquapass.Points;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The app shell's jobs, each run from MainActivity's launch against the stand-in
 * servers: the start, the login page, the server settings, the home page and its tiles, the log
 * upload, the points overlay, the disable window and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {
	private static final String MAIN = MainActivity.class.getName();
	private static final String FRAME = "R.id.mainFrameLayout";

	/**
	 * One per test, made in setUp; it holds the server, controller and activity that every helper
	 * acts on.
	 */
	private AppRun run;
	private Application app;
	/**
	 * Set only by launch and loginToHome, so a test must call one of them before reading it.
	 */
	private MainActivity main;

	/**
	 * A new AppRun per test clears UserLogin.loginPass and registers the idle handler that creates
	 * started services, so it must exist before any launch.
	 */
	@Before
	public void setUp() {
		run = new AppRun();
		app = run.app;
	}

	/**
	 * Closing logs out, drains the looper, destroys the activity and stops the server, so the next
	 * test finds no live page or server.
	 */
	@After
	public void tearDown() {
		run.close();
	}

	/**
	 * Keeps main in step with the controller's newest activity; tests call it again after a
	 * destroy to relaunch.
	 */
	private MainActivity launch() {
		return main = run.launch();
	}

	/**
	 * Uses the unchanged seed and the student account; main is copied afterwards because
	 * AppRun.loginToHome launches on its own.
	 */
	private View loginToHome() throws Exception {
		View home = run.loginToHome("student01", "student01pass");
		main = run.main;
		return home;
	}

	@Test
	public void startShowsAdAndCountdownThenAutoLoginAsksToBindPhoneThenHome() throws Exception {
		run.startServer(null);
		run.settings(true);
		// Called after settings and before launch: it rebuilds the application's UserLogin from
		// the stored name and password, so the start logs in without the login page.
		run.savedUser("teacher01", "teacher01pass");
		launch();
		// the splash, under it no page yet
		assertEquals(View.VISIBLE, main.findViewById(R.id.appStartFramLayout).getVisibility());
		assertEquals("EXAMPLE 示例软件", ((TextView) main.findViewById(R.id.logoTextView)).getText().toString());
		// the start ad's picture is downloaded and kept for the splash and the login page
		final MySysData userData = new MySysData(app, "user_data");
		// Polls until the stored path names an existing file, so both the key and the finished
		// download are checked; a path without its file keeps waiting up to AppRun's 20 s limit.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String file = userData.getString(MainActivity.SP_LoginBGFile, null);
				return file != null && new File(file).isFile();
			}
		});
		// teacher01 has no mobile: the bind-phone prompt, the skip countdown, then home
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof BindPhoneDialog && d.isShowing();
			}
		});
		// Checked while the bind-phone dialog is showing and before home is awaited, so the skip
		// countdown is seen during the prompt.
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_skipADroot_ll).getVisibility());
		run.waitForPage(HomePage.class);
		assertEquals(View.GONE, main.findViewById(R.id.appStartFramLayout).getVisibility());
		// no newer version on the server: no update dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The seed's update package raised to version 00002, forced from 00002 when force is set. */
	private static AppRun.SeedEdit newerVersion(final boolean force) {
		return new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					// Matches by path prefix, so each seed object under that upgrade path gets the
					// raised version; when force is false, force_update becomes the empty string
					// rather than being removed.
					if (objects.getJSONObject(i).getString("path").startsWith("/default/netdisk/upgradeuser/CampusDirect_Changning/CampusDirect")) {
						objects.getJSONObject(i).getJSONObject("metadata").put("version", "00002").put("force_update", force ? "00002" : "");
					}
				}
			}
		};
	}

	/**
	 * Waits for the latest alert dialog to show, then checks that its title is the app name
	 * followed by the upgrade suffix.
	 */
	private void waitForUpdateDialog() throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertEquals(SettingDefaultValue.getAppName(app) + "应用升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndTheStartGoesOn() throws Exception {
		// Unforced: the dialog shows, and the start still reaches the login page without the
		// dialog being answered.
		run.startServer(newerVersion(false));
		run.settings(true);
		launch();
		waitForUpdateDialog();
		run.waitForPage(LoginPage.class);
	}

	@Test
	public void aForcedUpdateKeepsTheSplashAndAForeignPackageFailsTheSignatureCheck() throws Exception {
		run.startServer(newerVersion(true));
		run.settings(true);
		launch();
		waitForUpdateDialog();
		// the start's own check (a second query) has answered too: no page comes
		Thread.sleep(1000);
		run.idle(4000);
		assertNull(run.page());
		assertEquals(View.VISIBLE, main.findViewById(R.id.appStartFramLayout).getVisibility());
		// 确定: the package is downloaded; not signed as this app, it is not installed
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file lies under the shadow external storage that AppRun's constructor marks as
		// mounted; its name carries version 00001.
		final File apk = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/installApk/CampusDirect_Changning_00001.apk");
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CharSequence title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
				return title != null && "正在下载更新失败".equals(title.toString());
			}
		});
		// The file holds exactly the bytes the server served, so the download finished; no
		// activity start was recorded, so no install screen opened.
		assertEquals("placeholder, not an installable package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theLoginPageShowsTheStartAdAsItsBackground() throws Exception {
		run.startServer(null);
		run.settings(true);
		launch();
		run.waitForPage(LoginPage.class);
		final MySysData userData = new MySysData(app, "user_data");
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String file = userData.getString(MainActivity.SP_LoginBGFile, null);
				return file != null && new File(file).isFile();
			}
		});
		// The bytes are read before the relaunch, so the comparison uses the picture as first
		// downloaded.
		byte[] ad = Files.readAllBytes(new File(userData.getString(MainActivity.SP_LoginBGFile, null)).toPath());
		// the next start's login page has the picture behind it
		run.controller.pause().stop().destroy();
		launch();
		ImageView bg = (ImageView) run.waitForPage(LoginPage.class).findViewById(R.id.loginPageADImage_iv);
		Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		Bitmap expected = BitmapFactory.decodeByteArray(ad, 0, ad.length);
		// Width and one pixel compared against a fresh decode check for the same picture without
		// needing the same Bitmap object.
		assertEquals(expected.getWidth(), shown.getWidth());
		assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0));
	}

	@Test
	public void loginPageWarnsOnEmptyFieldAndWrongPasswordThenOpensHome() throws Exception {
		run.startServer(null);
		run.settings(true);
		launch();
		// An empty password fails before any request: the toast is present without running the
		// looper, and the page stays on login.
		run.loginOnPage("student01", "");
		assertEquals(app.getString(R.string.login_password_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginPage.class.getName(), run.page());

		// Reset so that the wait below can only see the wrong-password reply, not the earlier
		// warning, which would still count as the latest toast.
		ShadowToast.reset();
		run.loginOnPage("student01", "wrong-password");
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both a toast and a hidden loading overlay are required, so the failed login's
				// reply has been fully handled before the page is checked.
				return ShadowToast.getTextOfLatestToast() != null && !main.isShowRotatingLoadingLayout();
			}
		});
		assertEquals(LoginPage.class.getName(), run.page());

		run.loginOnPage("student01", "student01pass");
		run.waitForPage(HomePage.class);
		// After the successful login, the name typed on the page is stored in user_data.
		assertEquals("student01", new MySysData(app, "user_data").getString(UserLogin.SP_USERNAME, null));
	}

	@Test
	public void serverSettingsAreStoredAndUsedAtTheNextStart() throws Exception {
		run.startServer(null);
		// With false, no domain is written, so the domain edit page below shows the default
		// domain.
		run.settings(false);
		launch();
		// 设置 on the login page: the address and the domain
		AppRun.click(run.waitForPage(LoginPage.class), R.id.tv_login_setting);
		AppRun.click(run.waitForPage(SettingPage.class), R.id.app_rl_setting_ip);
		View edit = run.waitForPage(SettingEditPage.class);
		assertEquals(run.server.address(), ((EditText) edit.findViewById(R.id.app_sep_ISbenDiValue_ev)).getText().toString());
		// The left title button goes back to the settings page without saving the address.
		AppRun.click(edit, R.id.pageTitleViewLeft_ib);
		AppRun.click(run.waitForPage(SettingPage.class), R.id.app_rl_setting_domain);
		edit = run.waitForPage(SettingEditPage.class);
		assertEquals("/cdmi_domains/default/", ((EditText) edit.findViewById(R.id.app_sep_ISbenDiValue_ev)).getText().toString());
		// an emptied field keeps the domain
		AppRun.type(edit, R.id.app_sep_ISbenDiValue_ev, " ");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		AppRun.click(run.waitForPage(SettingPage.class), R.id.app_rl_setting_domain);
		edit = run.waitForPage(SettingEditPage.class);
		assertEquals("/cdmi_domains/default/", ((EditText) edit.findViewById(R.id.app_sep_ISbenDiValue_ev)).getText().toString());
		AppRun.type(edit, R.id.app_sep_ISbenDiValue_ev, "/cdmi_domains/school/");
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		// the network
		AppRun.click(run.waitForPage(SettingPage.class), R.id.app_rl_setting_network);
		edit = run.waitForPage(SettingEditPage.class);
		// Tapping the intranet row and then saving stores the value intranet, checked below.
		AppRun.click(edit, R.id.app_sep_NWbenDiNeiWang_rl);
		AppRun.click(edit, R.id.pageTitleViewRight_ib);
		run.waitForPage(SettingPage.class);
		MySysData userData = new MySysData(app, "user_data");
		// The page saves into user_data, while AppRun.settings wrote default_data.
		assertEquals("/cdmi_domains/school/", userData.getString(SettingDefaultValue.SP_domainUri, null));
		assertEquals("intranet", userData.getString(SettingDefaultValue.SP_network, null));

		// the next start logs in to the school domain over the intranet addresses
		run.controller.pause().stop().destroy();
		launch();
		// Right after the relaunch, and before any login, the static SettingDefaultValue fields
		// already hold the saved values.
		assertEquals("/cdmi_domains/school/", SettingDefaultValue.domainUri);
		assertEquals("intranet", SettingDefaultValue.network);
		run.loginOnPage("student01", "student01pass");
		run.waitForPage(HomePage.class);
	}

	@Test
	public void atSignsOpenTheHiddenAvSettingsWhichSaveAndQuit() throws Exception {
		run.startServer(null);
		run.settings(true);
		launch();
		// The @ pair as both name and password opens the self-settings page instead of logging in.
		run.loginOnPage("@", "@");
		View self = run.waitForPage(SelfSettingsPage.class);
		// cancel goes back to the login page, nothing saved
		AppRun.click(self, R.id.cancelButton);
		run.loginOnPage("@", "@");
		self = run.waitForPage(SelfSettingsPage.class);
		AppRun.type(self, R.id.CameraFrameWidthEditText, "320");
		AppRun.click(self, R.id.defineButton);
		// The width is saved to default_data and then the process is killed; ShadowProcess records
		// the kill instead of ending the JVM.
		assertEquals(320, new MySysData(app, "default_data").getInt(ConfPlayerDefaultValue.SP_CameraFrameWidth, 0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void homeShowsTheUserAndEachTileOpensItsModuleThenBack() throws Exception {
		View home = loginToHome();
		assertEquals("Li Lei", ((TextView) home.findViewById(R.id.userName_tv)).getText().toString());
		// the organization has no homework setting: the class photo tile
		assertEquals(app.getString(R.string.ban_ji_xiang_ce), ((TextView) home.findViewById(R.id.homeOptionButton7_tv)).getText().toString());
		// Each row pairs a tile id with the package prefix of the page it opens; tile 4 opens a
		// page of this app and is handled after the loop.
		Object[][] tiles = {
				{R.id.homeOptionButton1_rl, "com.syterix.libmicrocourse."},
				{R.id.homeOptionButton2_rl, "com.syterix.campusdirectmy."},
				{R.id.homeOptionButton3_rl, "com.syterix.liblivelecture."},
				{R.id.homeOptionButton5_rl, "com.syterix.libenglishcorner."},
				{R.id.homeOptionButton6_rl, "com.syterix.libcalendar."},
				{R.id.homeOptionButton7_rl, "com.syterix.classphotoalbum."}};
		for (Object[] tile : tiles) {
			// 300 ms of looper time lets the home page settle before the tap, as AppRun.openTile
			// does.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			AppRun.click(run.waitForPage(HomePage.class), (Integer) tile[0]);
			run.waitForPageOf((String) tile[1]);
			// Waits until the module's loading overlay has stayed hidden through three checks, so
			// the back press does not cut its loading short.
			run.waitForLoaded();
			main.onBackPressed();
			run.waitForPage(HomePage.class);
		}
		// the lecture forum and its two topic lists
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppRun.click(run.waitForPage(HomePage.class), R.id.homeOptionButton4_rl);
		// Each forum button opens a topic page; back returns to the forum, which the next round
		// waits for.
		for (int button : new int[] {R.id.wodeHomeButton2_rl, R.id.wodeHomeButton3_rl}) {
			View forum = run.waitForPage(LectrueForumPage.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			AppRun.click(forum, button);
			run.waitForPageOf("com.syterix.libtopic.");
			main.onBackPressed();
		}
		// A last back leaves the forum for home.
		main.onBackPressed();
		run.waitForPage(HomePage.class);
	}

	@Test
	public void homeworkTileWhenTheOrganizationSetsHomework() throws Exception {
		run.startServer(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					// Only the object at exactly this path gets company_homework_type 1.
					if ("/school/示范学校/".equals(objects.getJSONObject(i).getString("path"))) {
						objects.getJSONObject(i).getJSONObject("metadata").put("company_homework_type", "1");
					}
				}
			}
		});
		run.settings(true);
		launch();
		run.loginOnPage("student01", "student01pass");
		View home = run.waitForPage(HomePage.class);
		// With the setting, tile 7 is labelled as homework instead of class photos and opens the
		// homework module.
		assertEquals("我的作业", ((TextView) home.findViewById(R.id.homeOptionButton7_tv)).getText().toString());
		AppRun.click(home, R.id.homeOptionButton7_rl);
		run.waitForPageOf("com.syterix.libmyhomework.");
	}

	@Test
	public void uploadLogDialogSendsTheLogFilesToTheServer() throws Exception {
		run.startServer(null);
		run.settings(true);
		launch();
		View login = run.waitForPage(LoginPage.class);
		// no user name: the code's message, no dialog
		AppRun.click(login, R.id.tv_login_upLoadLog);
		assertEquals(app.getString(R.string.upload_log_user_name_no_can_null), ShadowToast.getTextOfLatestToast());
		AppRun.type(login, R.id.loginPageUserNameEditText, "student01");
		AppRun.click(login, R.id.tv_login_upLoadLog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UploadLogToAquaDialog && dialog.isShowing());
		dialog.findViewById(R.id.app_tv_set_logok).performClick();
		run.waitForToast("上传日志成功！");

		// A separate client on the same server and domain logs in as the upgrade account and lists
		// the log folder; exactly one zip whose name contains the user name proves a single
		// upload.
		aqua store = new aqua(app, run.server.address(), "/cdmi_domains/default/");
		assertTrue(store.login("upgradeuser", "CHANGE_ME_PASSWORD"));
		xhr.xhrResponse r = xhr.requestToServer(store.getRequestParameter("GET", "/default/netdisk/upgradeuser/logs/com_syterix_campusstraightcn/",
				null, null, "application/cdmi-container", false));
		assertEquals(200, r.code);
		JSONArray children = new JSONObject(r.result).getJSONArray("children");
		assertEquals(1, children.length());
		assertTrue(children.getString(0).contains("_student01_") && children.getString(0).endsWith(".zip"));
	}

	@Test
	public void dailyLoginPointsShowTheDialogAndOtherPointsTheChest() throws Exception {
		loginToHome();
		final View animRoot = main.findViewById(R.id.activity_main_animRoot_fl);
		// Awards points as the logged-in user from the test side; the app's reaction is then
		// watched on the main looper.
		Points points = new Points(AppUnionLogin.mLocalService.getPasSUser());
		assertTrue(points.loginAppOnce("1.0"));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof IntegralDialog && d.isShowing();
			}
		});
		IntegralDialog dialog = (IntegralDialog) ShadowDialog.getLatestDialog();
		// While the dialog shows, the chest overlay is invisible; the receive button closes the
		// dialog and shows the overlay.
		assertEquals(View.INVISIBLE, animRoot.getVisibility());
		// 领取奖励: the points as the chest animation
		dialog.findViewById(R.id.app_igdlg_receiveRewardBtn_tv).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, animRoot.getVisibility());
		// a second daily login earns nothing and shows no dialog
		assertTrue(points.loginAppOnce("1.0"));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void oneTapOnTheChestSkipsOnlyTheAwardItShows() throws Exception {
		loginToHome();
		final View animRoot = main.findViewById(R.id.activity_main_animRoot_fl);
		Points points = new Points(AppUnionLogin.mLocalService.getPasSUser());
		assertTrue(points.submitQuickTest("Q1", "C100", "A"));
		assertTrue(points.submitQuickTest("Q2", "C100", "A"));
		// both awards reach the overlay while its clock stands still, so the first chest is still showing
		long end = System.currentTimeMillis() + 20000;
		while (awards() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, awards());
		assertEquals(View.VISIBLE, animRoot.getVisibility());
		// one tap (down, up) skips the first award; the second one shows
		View chest = main.findViewById(R.id.activity_main_animRoot_ll);
		// Down at 0 ms and up at 80 ms on the same point form one tap; the overlay staying visible
		// shows that the second award took over.
		chest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		chest.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, animRoot.getVisibility());
	}

	/**
	 * Counts every broadcast with the points response action sent so far; the count is cumulative,
	 * so two submissions give 2.
	 */
	private int awards() {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Points.EXECUTE_ACTION_RESPONSE.equals(sent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theServersDisableWindowBlocksTheAppThenReleasesIt() throws Exception {
		long now = System.currentTimeMillis();
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		// The window runs from a minute ago to 6 s ahead in HH:mm:ss; for example, now at 10:00:00
		// gives 09:59:00-10:00:06. It is appended after a fixed range, so the setting holds two
		// comma-separated ranges.
		final String window = hms.format(new Date(now - 60000)) + "-" + hms.format(new Date(now + 6000));
		run.startServer(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					if (objects.getJSONObject(i).getString("path").startsWith("/school/示范学校/businessconfig/app.")) {
						objects.getJSONObject(i).getJSONObject("value").put("appDisableTimeQuantum", "01:00-01:01," + window);
					}
				}
			}
		});
		run.settings(true);
		launch();
		run.loginOnPage("student01", "student01pass");
		run.waitForPage(HomePage.class);
		final View disabled = main.findViewById(R.id.disableAPP_iv);
		// The block appears first; then, within waitFor's 20 s real-time limit, the window's end
		// passes and the block goes.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return disabled.getVisibility() == View.VISIBLE;
			}
		});
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return disabled.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void deepLinksOpenTheirPagesAndBackReturnsHome() throws Exception {
		run.startServer(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// The link keeps ${host} for the server to fill in; the assert below expects the
				// server's address in its place.
				seed.getJSONObject("ads").getJSONObject("positions").getJSONObject("XYZD_MOB_002").getJSONArray("listOfPlacement")
						.getJSONObject(0).put("link", "http://${host}/ads/XYZD_MOB_002");
			}
		});
		run.settings(true);
		run.savedUser("student01", "student01pass");
		launch();
		// the start ad's http link goes to the browser; back from it, the app goes on to home
		final View startBg = main.findViewById(R.id.app_startBg_iv);
		// The start image gets its click listener only once the ad is shown, so the tap waits for
		// it.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startBg.hasOnClickListeners();
			}
		});
		startBg.performClick();
		// The tap starts an ACTION_VIEW activity for the link; Robolectric only records it, so the
		// app stays in front.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://" + run.server.address() + "/ads/XYZD_MOB_002", browser.getDataString());
		// Auto-login from the saved user goes on behind the browser; pause and resume then stand
		// for returning from it before home is expected.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserLogin.loginPass;
			}
		});
		run.controller.pause().resume();
		run.waitForPage(HomePage.class);
		// an unknown page leaves the screen as it is
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://nosuchpage"));
		shadowOf(Looper.getMainLooper()).idle();
		// After a full looper run the top page is still home, so an unknown host is ignored.
		assertEquals(HomePage.class.getName(), run.page());
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://modulepage?module=mooc"));
		run.waitForPageOf("com.syterix.liblivelecture.");
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", "xyzd://home"));
		run.waitForPage(HomePage.class);
		// Each link opens a page in its module's package; back then returns straight to home.
		String[][] links = {
				{"xyzd://coursepage?module=mooc&courseid=C100", "com.syterix.liblivelecture."},
				{"xyzd://coursehourpage?module=mooc&courseid=C100&coursehourid=H1001", "com.syterix.libinteractivewatch."}};
		for (String[] link : links) {
			run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE).putExtra("message", link[0]));
			run.waitForPageOf(link[1]);
			main.onBackPressed();
			run.waitForPage(HomePage.class);
		}
	}
}
