package com.syterix.campusdirectmy;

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
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.campusdirectmy.dialog.BindPhoneDialog;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.AppUnionLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The "My" module's jobs, each through InitMy and CommonMy into a host activity, logged in as
 * student01 against the stand-in servers, under the manifest's application.
 */
@RunWith(RobolectricTestRunner.class)
public class MyModuleTest {
	private static final String HOST = Host.class.getName();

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

	/** Records what the module hands back to the host app. */
	static class AppLogout implements InitMy.IAppLogout {
		String editedPassword = null;
		int logouts = 0;

		public void upLoadLogToAqua() {
		}

		public void userLogout() {
			logouts++;
		}

		public void editPassword(String password) {
			editedPassword = password;
		}

		public void onAdPlayerClick(String addressId) {
		}

		public void openMyCoursehourBookingPage(UnionGlobalData unionGlobalData, int CellType) {
		}

		public void openMyProductPage(UnionGlobalData unionGlobalData, int dataType) {
		}
	}

	/** Stands for the pay page under the coupon page (only its page name counts). */
	public static class PayPage extends MyFragment {
	}

	private StubServer server;
	private Host host;
	private SingleActivityPageManager manager;
	private AppLogout appLogout = new AppLogout();
	private UnionGlobalData ugd;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		// what the app's login does next: the global data the pages read
		assertTrue(AppGlobalData.setGlobalData());
		ugd = AppGlobalData.mLocalGlobalData;
		host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitMy(host, app, host, HOST, R.id.mainFrameLayout, "R.id.mainFrameLayout", R.id.mainFrameLayout2,
				"R.id.mainFrameLayout2", appLogout);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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

	private void waitForPage(final Class<?> page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				return top != null && page.getName().equals(top.getPageName()) && view(R.id.mainFrameLayout, page) != null;
			}
		});
	}

	/** The view of the page's fragment when it is drawn. */
	private View view(int frame, Class<?> page) {
		SingleActivityPage top = manager.getCurrentPageLink();
		MyFragment f = top.getFragment(page.getName(), frame == R.id.mainFrameLayout ? "R.id.mainFrameLayout" : "R.id.mainFrameLayout2");
		return f == null ? null : f.getView();
	}

	private TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	private void waitForText(final View root, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(root, id).getText().toString());
			}
		});
	}

	private View openMyPage() throws Exception {
		CommonMy.openMyPage(ugd, MyPage.SKIN_ORANGE);
		waitForPage(MyPage.class);
		return view(R.id.mainFrameLayout, MyPage.class);
	}

	/** Runs an async client call and waits for its reply message. */
	private static Message await(AsyncCall call) throws Exception {
		final Message[] reply = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		call.run(h);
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

	@Test
	public void myPageShowsTheUserAndSignInOpensTheCalendarWithTodayMarked() throws Exception {
		View page = openMyPage();
		assertEquals("Li Lei", text(page, R.id.app_mp_userName_tv).getText().toString());
		waitForText(page, R.id.tif_cwli_typeName_tv, "120");
		waitForText(page, R.id.app_mp_isbind_phone_tv, "已绑定");
		assertEquals("138*****001", text(page, R.id.app_my_tv_number_2).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.app_mp_parentsLock_rl).getVisibility());

		page.findViewById(R.id.cdm_mp_signIn_tv).performClick();
		waitForPage(SignInPage.class);
		// once the sign-in is booked (its points came back), the calendar asks 200 ms after it shows
		// for the month's sign-ins and marks today
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ugd.getUserPoints().points > 120;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		final View calendar = view(R.id.mainFrameLayout, SignInPage.class).findViewById(R.id.cdm_sip_calendar_cv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hasMark(calendar);
			}
		});
	}

	/** A day's mark icon is an ImageView with the mark drawable, shown. */
	private static boolean hasMark(View v) {
		if (v instanceof android.widget.ImageView && v.getVisibility() == View.VISIBLE
				&& ((android.widget.ImageView) v).getDrawable() != null && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.cdm_sip_calendar_mark_bg) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasMark(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void settingsSaveTheEmailToTheServerAndShowItAgain() throws Exception {
		View my = openMyPage();
		my.findViewById(R.id.app_mp_setting_rl).performClick();
		waitForPage(SettingPage.class);
		View settings = view(R.id.mainFrameLayout, SettingPage.class);
		assertEquals("13800000001", text(settings, R.id.phone_tv).getText().toString());

		settings.findViewById(R.id.rl_setting_email).performClick();
		waitForPage(SettingEditPage.class);
		View edit = view(R.id.mainFrameLayout, SettingEditPage.class);
		((EditText) edit.findViewById(R.id.et_setting)).setText("lilei@example.com");
		edit.findViewById(R.id.pageTitleViewRight_ib).performClick();
		waitForPage(SettingPage.class);
		waitForText(view(R.id.mainFrameLayout, SettingPage.class), R.id.email_tv, "lilei@example.com");
		// a new login reads the user back from the server
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		assertEquals("lilei@example.com", new UnionGlobalData(AppUnionLogin.mLocalService).getIecsAquaUser().mail);
	}

	@Test
	public void passwordChangeChecksTheOldOneRefusesTheSameAndLogsOut() throws Exception {
		View my = openMyPage();
		my.findViewById(R.id.app_mp_setting_rl).performClick();
		waitForPage(SettingPage.class);
		View settings = view(R.id.mainFrameLayout, SettingPage.class);

		settings.findViewById(R.id.rl_setting_password).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_spi_psd)).setText("wrong");
		dlg.findViewById(R.id.tv_spi_ok).performClick();
		assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.rl_setting_password).performClick();
		dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_spi_psd)).setText("student01pass");
		dlg.findViewById(R.id.tv_spi_ok).performClick();
		waitForPage(SettingEditPage.class);
		View edit = view(R.id.mainFrameLayout, SettingEditPage.class);
		((EditText) edit.findViewById(R.id.et_setting)).setText("student01pass");
		((EditText) edit.findViewById(R.id.et_setting_psd)).setText("student01pass");
		edit.findViewById(R.id.pageTitleViewRight_ib).performClick();
		assertEquals("新密码不能与原密码相同！！", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.et_setting)).setText("newpass01");
		((EditText) edit.findViewById(R.id.et_setting_psd)).setText("newpass01");
		edit.findViewById(R.id.pageTitleViewRight_ib).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return appLogout.editedPassword != null;
			}
		});
		assertEquals("newpass01", appLogout.editedPassword);
		// the logout follows 500 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, appLogout.logouts);
		AppUnionLogin.logout();
		assertTrue(AppUnionLogin.Login("student01", "newpass01", false).isSuccess());
	}

	@Test
	public void authorisationCodeShowsTheTemporaryId() throws Exception {
		View my = openMyPage();
		my.findViewById(R.id.app_mp_setting_rl).performClick();
		waitForPage(SettingPage.class);
		view(R.id.mainFrameLayout, SettingPage.class).findViewById(R.id.rl_setting_code).performClick();
		waitForPage(SettingCodePage.class);
		View code = view(R.id.mainFrameLayout, SettingCodePage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(code(), R.id.code_number_eight).length() == 1;
			}

			private View code() {
				return view(R.id.mainFrameLayout, SettingCodePage.class);
			}
		});
		StringBuilder digits = new StringBuilder();
		for (int id : new int[] { R.id.code_number_one, R.id.code_number_two, R.id.code_number_three, R.id.code_number_four,
				R.id.code_number_five, R.id.code_number_six, R.id.code_number_seven, R.id.code_number_eight }) {
			digits.append(text(code, id).getText());
		}
		SettingCodePage codePage = (SettingCodePage) manager.getCurrentPageLink().getFragment(SettingCodePage.class.getName(), "R.id.mainFrameLayout");
		assertEquals(codePage.userTempID.id.substring(0, 8), digits.toString());
		assertNotNull(((android.widget.ImageView) code.findViewById(R.id.code_img)).getDrawable());
		assertTrue(text(code, R.id.text_tv_tip).getText().toString().endsWith("秒内有效"));
	}

	@Test
	public void parentsLockChecksTheCurrentPinThenSetsANewOne() throws Exception {
		// the first check of a user without a PIN sets it (stand-in server): the current PIN is now 1234
		assertEquals(0, await(new AsyncCall() {
			public void run(Handler h) {
				ugd.getPasSUser().checkParentLock("1234", h);
			}
		}).what);
		CommonMy.openParentsLockPage(ugd);
		waitForPage(ParentsLockPage.class);
		Dialog dlg = ShadowDialog.getLatestDialog();
		for (String key : new String[] { "9", "9", "9", "9" }) {
			press(dlg.findViewById(R.id.cdm_pldlg_numberKeyboardView_nkbv), key);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请检查输入的密码是否正确".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(dlg.isShowing());
		dlg.dismiss();

		CommonMy.openParentsLockPage(ugd);
		waitForPage(ParentsLockPage.class);
		final Dialog dlg2 = ShadowDialog.getLatestDialog();
		for (String key : new String[] { "1", "2", "3", "4" }) {
			press(dlg2.findViewById(R.id.cdm_pldlg_numberKeyboardView_nkbv), key);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dlg2.isShowing();
			}
		});
		View page = view(R.id.mainFrameLayout, ParentsLockPage.class);
		for (String key : new String[] { "5", "6", "7", "8" }) {
			press(page.findViewById(R.id.app_plp_numberKeyboardView_nkbv), key);
		}
		page.findViewById(R.id.app_plp_submit_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.getCurrentPageLink() == null
						|| !ParentsLockPage.class.getName().equals(manager.getCurrentPageLink().getPageName());
			}
		});
		assertEquals(0, await(new AsyncCall() {
			public void run(Handler h) {
				ugd.getPasSUser().checkParentLock("5678", h);
			}
		}).what);
	}

	/** Taps the keyboard key whose label is the digit. */
	private static void press(View keyboard, String digit) {
		int[] ids = { R.id.cdm_nkbv_0_tv, R.id.cdm_nkbv_1_tv, R.id.cdm_nkbv_2_tv, R.id.cdm_nkbv_3_tv, R.id.cdm_nkbv_4_tv,
				R.id.cdm_nkbv_5_tv, R.id.cdm_nkbv_6_tv, R.id.cdm_nkbv_7_tv, R.id.cdm_nkbv_8_tv, R.id.cdm_nkbv_9_tv };
		keyboard.findViewById(ids[Integer.parseInt(digit)]).performClick();
	}

	@Test
	public void pointsHistoryListsTheScoreActions() throws Exception {
		// a daily sign-in earns points, so the history has an entry
		final com.syterix.unionlogin.aquapass.Points points = ugd.getUserPoints();
		assertTrue(points.loginAppOnce("1_0"));
		for (int i = 0; i < 100 && points.points <= 120; i++) {
			await(new AsyncCall() {
				public void run(Handler h) {
					points.get(h);
				}
			});
			Thread.sleep(50);
		}
		final String shown = String.valueOf(points.points);
		View my = openMyPage();
		my.findViewById(R.id.tif_cwli_typeName_tv1).performClick();
		waitForPage(MyIntegralPage.class);
		final View page = view(R.id.mainFrameLayout, MyIntegralPage.class);
		waitForText(page, R.id.my_integral_number, shown);
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.myIntegtalListView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
	}

	@Test
	public void couponsListRedeemAndPickForThePayPage() throws Exception {
		// the shell constructs the live-lecture module too: the coupon page reaches the keyboard through its activity
		new InitLibLiveLecture(host, RuntimeEnvironment.getApplication(), host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2,
				R.id.mainFrameLayout2, "R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout2", null, null, null);
		// the pay page the coupon page returns to (only its page name is read)
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			public MyFragment getFragment() {
				return new PayPage();
			}

			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}

			public String getFragmentClassName() {
				return PayPage.class.getName();
			}

			public String getActivityClassName() {
				return HOST;
			}
		});
		final SingleActivityPage pay = new SingleActivityPage(HOST, com.syterix.liblivelecture.fragment.PurchasePayPage.class.getName());
		pay.setFragment(PayPage.class.getName(), "R.id.mainFrameLayout");
		pay.open();

		CommonMy.openMyCouponPage(MyCouponPage.TYPE_LIVE_COURSE, ugd, "C100");
		final View[] page = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				MyFragment f = top.getFragment(MyCouponPage.class.getName(), "R.id.mainFrameLayout2");
				page[0] = f == null ? null : f.getView();
				return page[0] != null;
			}
		});
		final ListView list = ((PullToRefreshListView) page[0].findViewById(R.id.modm_mcp_couponList_prlv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
			}
		});

		((EditText) page[0].findViewById(R.id.modm_mcp_enterCodeEdit_et)).setText("CP2");
		page[0].findViewById(R.id.modm_mcp_enterCodeBtn_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
			}
		});

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pay, manager.getCurrentPageLink());
		assertFalse(pay.getPageParameter().optString("param_coupon_id").isEmpty());
	}

	@Test
	public void bindPhoneRefusesAWrongCodeAndBindsWithTheRightOne() throws Exception {
		final boolean[] closed = { false };
		BindPhoneDialog dlg = new BindPhoneDialog(host, new BindPhoneDialog.OnCallBackListener() {
			public void dismiss() {
				closed[0] = true;
			}
		});
		dlg.show();
		((EditText) dlg.findViewById(R.id.app_bpdlg_phone_et)).setText("13900000002");
		dlg.findViewById(R.id.app_bpdlg_getVerificationCodeBt_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.authCode("13900000002") != null;
			}
		});
		String code = server.authCode("13900000002");

		((EditText) dlg.findViewById(R.id.app_bpdlg_verificationCode_et)).setText(code.equals("000000") ? "111111" : "000000");
		dlg.findViewById(R.id.app_bpdlg_submitBt_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("绑定手机失败");
			}
		});
		assertFalse(closed[0]);

		((EditText) dlg.findViewById(R.id.app_bpdlg_verificationCode_et)).setText(code);
		dlg.findViewById(R.id.app_bpdlg_submitBt_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return closed[0];
			}
		});
		Message bound = await(new AsyncCall() {
			public void run(Handler h) {
				ugd.getPasSUser().getBindMobile(h);
			}
		});
		assertTrue(String.valueOf(bound.obj).contains("13900000002"));
	}
}
