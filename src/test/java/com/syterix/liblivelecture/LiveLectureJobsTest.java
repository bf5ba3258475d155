package com.syterix.liblivelecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.liblivelecture.view.SelectPayMode;
import com.syterix.liblivelecture.view.SelectPayModeItem;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseSearch;
import com.syterix.mylibaquapaas.transaction.Order;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The live-lecture jobs, each through InitLibLiveLecture and CommonLibLiveLecture into a host
 * activity, logged in as student01 against the stand-in servers (course C100, offering OF1 at 30
 * RMB).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveLectureJobsTest {
	private static final String HOST = Host.class.getName();

	/** A host like MainActivity: the page frame, no loading overlay. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.mainFrameLayout);
			setContentView(frame);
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

	private StubServer server;
	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;
	/** The program holds a caller's Handler only weakly: the test keeps its own alive here. */
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibLiveLecture(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout, R.id.mainFrameLayout,
				"R.id.mainFrameLayout", "R.id.mainFrameLayout", "R.id.mainFrameLayout", null, "wx-test-app", null);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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

	/** The view of the page when it is the current one and drawn. */
	private View page(final Class<? extends MyFragment> page) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				if (top == null || !page.getName().equals(top.getPageName())) {
					return false;
				}
				MyFragment f = top.getFragment(page.getName(), "R.id.mainFrameLayout");
				v[0] = f == null ? null : f.getView();
				return v[0] != null;
			}
		});
		return v[0];
	}

	/** The position of the first row of a list that holds a course, once one is there. */
	private static int courseRow(final ListView list) throws Exception {
		final int[] pos = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					if (list.getItemAtPosition(i) instanceof LiveCourse) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return pos[0];
	}

	/** The text of the dialog on top, once one shows. */
	private static String dialogText() throws Exception {
		final String[] text = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d == null || !d.isShowing()) {
					return false;
				}
				StringBuilder b = new StringBuilder();
				texts(d.getWindow().getDecorView(), b);
				text[0] = b.toString();
				return true;
			}
		});
		return text[0];
	}

	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** The course C100 as the course search (all categories) hands it out. */
	private LiveCourse course() throws Exception {
		LiveCourseSearch search = new LiveCourseSearch(ugd, ugd.getPasSUser(), null);
		assertTrue(search.getList(1, true).isSuccess());
		for (LiveCourse lc : search.list) {
			if ("C100".equals(lc.courseid)) {
				return lc;
			}
		}
		throw new AssertionError("no course C100");
	}

	/** The course list of the pager's tab in view. */
	private static ListView visibleList(final View page) throws Exception {
		final ListView[] lv = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				lv[0] = find(page, PullToRefreshListView.class);
				return lv[0] != null;
			}
		});
		return lv[0];
	}

	private static ListView find(View v, Class<PullToRefreshListView> type) {
		if (type.isInstance(v) && v.isShown()) {
			return ((PullToRefreshListView) v).getRefreshableView();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView r = find(((ViewGroup) v).getChildAt(i), type);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Opens the pay page of C100 and picks its only offering, OF1, then the pay mode at index. */
	private View payWith(LiveCourse lc, String modeName) throws Exception {
		CommonLibLiveLecture.openPurchasePayPage(ugd, lc, null, null);
		final View pay = page(PurchasePayPage.class);
		final TextView submit = (TextView) pay.findViewById(R.id.mll_ppp_spmv_submitBt_tv);
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() > 0;
			}
		});
		options.getChildAt(0).findViewById(R.id.mll_ppp_smi_root_ll).performClick();
		submit.performClick();
		final SelectPayMode payMode = (SelectPayMode) pay.findViewById(R.id.mll_ppp_selectPayMode_spm);
		assertEquals(View.VISIBLE, payMode.getVisibility());
		final ViewGroup modes = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmodev_selectModeRoot_ll);
		final SelectPayModeItem[] item = new SelectPayModeItem[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < modes.getChildCount(); i++) {
					View m = modes.getChildAt(i);
					TextView name = (TextView) m.findViewById(R.id.mll_ppp_spmi_name_tv);
					if (name != null && modeName.contentEquals(name.getText())) {
						item[0] = (SelectPayModeItem) m;
						return true;
					}
				}
				return false;
			}
		});
		item[0].findViewById(R.id.mll_ppp_spmi_root_ll).performClick();
		pay.findViewById(R.id.mll_ppp_spmodev_submitBt_tv).performClick();
		return pay;
	}

	/** The order that the course's last charge created. */
	private static Order order(LiveCourse lc) throws Exception {
		Field f = LiveCourse.class.getDeclaredField("order");
		f.setAccessible(true);
		return (Order) f.get(lc);
	}

	private boolean paid(LiveCourse lc) throws Exception {
		final int[] what = { -1 };
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		assertTrue(lc.checkOrderHasBeenPaid(handler));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return what[0] != -1;
			}
		});
		return what[0] == 0;
	}

	@Test
	public void courseListTapOnACourseNotOwnedOpensItsDetailPage() throws Exception {
		CommonLibLiveLecture.openLiveCourseListPage(ugd, false);
		View list = page(LiveCourseListPage.class);
		ListView lv = visibleList(list);
		int row = courseRow(lv);
		assertEquals("C100", ((LiveCourse) lv.getItemAtPosition(row)).courseid);
		lv.performItemClick(null, row, 0);
		page(CourseDetailPage.class);
	}

	@Test
	public void buyOnTheDetailPageOpensTheOrderPageWithTheCourseAndItsOffering() throws Exception {
		LiveCourse lc = course();
		CommonLibLiveLecture.openCourseDetailPage(ugd, lc, false);
		View detail = page(CourseDetailPage.class);
		detail.findViewById(R.id.lll_course_detail_pay_root_rl).performClick();
		View pay = page(PurchasePayPage.class);
		final TextView validity = (TextView) pay.findViewById(R.id.mll_ppp_validPeriod_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return validity.getText().toString().startsWith("课程有效期");
			}
		});
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() == 1;
			}
		});
	}

	@Test
	public void alipayAnswersUnpaidSoTheOrderStaysUnpaidAndThePageSaysSo() throws Exception {
		LiveCourse lc = course();
		payWith(lc, "支付宝支付");
		assertTrue(dialogText().contains("支付失败"));
		Order order = order(lc);
		assertTrue(order.get(true).isSuccess());
		assertNotEquals("paid", order.pay_status);
		assertNotEquals(Order.STATUS_DELIVERED, order.status);
		assertEquals(PurchasePayPage.class.getName(), manager.getCurrentPageLink().getPageName());
	}

	@Test
	public void wechatWithoutTheWechatAppSendsNoChargeAndSaysSo() throws Exception {
		LiveCourse lc = course();
		payWith(lc, "微信支付");
		assertTrue(dialogText().contains("没有安装微信"));
		assertEquals(null, order(lc));
	}

	@Test
	public void anOrderPaidOnTheServerMakesTheCourseOneOfMyCourses() throws Exception {
		LiveCourse lc = course();
		payWith(lc, "支付宝支付");
		dialogText();
		assertTrue(server.markOrderPaid(order(lc).order_id));
		assertTrue(paid(lc));

		CommonLibLiveLecture.openMyCourseListPage(ugd);
		View mine = page(MyCourseListPage.class);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.lv_mc)).getRefreshableView();
		int row = courseRow(lv);
		assertEquals("C100", ((LiveCourse) lv.getItemAtPosition(row)).courseid);
		lv.performItemClick(null, row, 0);
		page(MyCourseSpecificPage.class);
	}
}
