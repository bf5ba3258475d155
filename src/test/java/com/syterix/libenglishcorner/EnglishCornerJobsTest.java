package com.syterix.libenglishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.fragment.AddLianXiBaoPage;
import com.syterix.libenglishcorner.fragment.CoursehourCommentPage;
import com.syterix.libenglishcorner.fragment.FirstPage;
import com.syterix.libenglishcorner.fragment.LianXiBaoDetails;
import com.syterix.libenglishcorner.fragment.RegisteredSignupPage;
import com.syterix.libenglishcorner.fragment.ReservationPage;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.MyProductList;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.unionlogin.AppUnionLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The English corner jobs, each from InitLibEnglishCorner and CommonLibEnglishCorner into a host
 * activity, as student01 against the stand-in servers (seed: live course C100 with its course
 * hours, the booking stock of C100, the practice pack P1 and the student's ticket for it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnglishCornerJobsTest {
	private static final String HOST = Host.class.getName();
	private static final String FRAME = "R.id.mainFrameLayout";

	/** A host like MainActivity: three page frames, no loading overlay. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			int[] ids = { R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3 };
			for (int id : ids) {
				FrameLayout frame = new FrameLayout(this);
				frame.setId(id);
				root.addView(frame);
			}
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

	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;
	private Application app;
	private final ArrayList<UnionGlobalData> myPageOpened = new ArrayList<UnionGlobalData>();
	/** The program holds a caller's Handler only weakly: the test keeps its own alive here. */
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		StubServer server = StubServer.start(0);
		app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibEnglishCorner(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3,
				FRAME, "R.id.mainFrameLayout2", "R.id.mainFrameLayout3", new InitLibEnglishCorner.ICallback() {
					public void openMyPage(UnionGlobalData unionGlobalData) {
						myPageOpened.add(unionGlobalData);
					}

					public void onAdPlayerClick(String key) {
					}
				});
		new InitLibLiveLecture(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3,
				FRAME, "R.id.mainFrameLayout2", "R.id.mainFrameLayout3", AddLianXiBaoPage.class.getName(), "wx-app-id", null);
		new InitLibInteractiveWatch(host, app, host, HOST, R.id.mainFrameLayout, R.id.mainFrameLayout2, R.id.mainFrameLayout3,
				FRAME, "R.id.mainFrameLayout2", "R.id.mainFrameLayout3", null);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	// ------------------------------------------------------------------------------ helpers

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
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

	/** The view of the page once it is the current one and drawn. */
	private View page(final Class<? extends MyFragment> page) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				if (top == null || !page.getName().equals(top.getPageName())) {
					return false;
				}
				MyFragment f = top.getFragment(page.getName(), FRAME);
				v[0] = f == null ? null : f.getView();
				return v[0] != null;
			}
		});
		return v[0];
	}

	/** Waits until a visible TextView under root shows text, and returns it. */
	private static TextView text(final View root, final String text) throws Exception {
		final TextView[] found = new TextView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout(root);
				found[0] = find(root, text);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Lays the page out at a phone's size so that list rows are bound. */
	private static void layout(View root) {
		View top = root.getRootView();
		top.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		top.layout(0, 0, 720, 1280);
	}

	private static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The row of a list that holds the given view. */
	private static View row(View v) {
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private LiveCourse course(String courseId) throws Exception {
		final Message[] result = new Message[1];
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				result[0] = Message.obtain(msg);
			}
		};
		LiveCourse lc = new LiveCourse(ugd, courseId, handler);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		assertEquals(0, result[0].what);
		return lc;
	}

	// ------------------------------------------------------------------------------ jobs

	/** Home: the three tabs; a tab given as -1 is the one last shown, saved in "user_data". */
	@Test
	public void homeOpensTheLastShownTab() throws Exception {
		new MySysData(app, "user_data").putInt(FirstPage.PARAM_SELECT_TAB_INDEX, 1);
		CommonLibEnglishCorner.openFirstPage(ugd, -1, 0, false, false);
		View v = page(FirstPage.class);
		text(v, "知识课");
		text(v, "核心课");
		// tab 1 is the practice ground: its jump tabs are shown
		text(v, "小班");
		assertEquals(1, new MySysData(app, "user_data").getInt(FirstPage.PARAM_SELECT_TAB_INDEX, 2));

		v.findViewById(R.id.modm_ec_fp_userBtn_iv).performClick();
		assertEquals(1, myPageOpened.size());
		assertTrue(myPageOpened.get(0) == ugd);
	}

	/** Book a session: the course's sessions with the seats left; 预约 goes on to the pay page. */
	@Test
	public void bookingASessionOpensThePayPage() throws Exception {
		CommonLibEnglishCorner.openReservationPage(course("C100"), ugd);
		View v = page(ReservationPage.class);
		text(v, "Booking C100");
		TextView seats = text(v, "剩3人\n开班");
		View button = row(seats).findViewById(R.id.re_button);
		assertTrue(button.isEnabled());
		button.performClick();
		page(PurchasePayPage.class);
	}

	/** Buy packs: the pack with its stock and price; 购买 goes on to the pay page. */
	@Test
	public void buyingAPackOpensThePayPage() throws Exception {
		CommonLibEnglishCorner.openAddLianXiBaoPage(ugd, null);
		View v = page(AddLianXiBaoPage.class);
		TextView stock = text(v, "库存：10");
		View r = row(stock);
		assertEquals("English pack", ((TextView) r.findViewById(R.id.add_lianxibao_name)).getText().toString());
		r.findViewById(R.id.add_lianxibao_buy).performClick();
		page(PurchasePayPage.class);
	}

	/** Small-class sign-up: the course's page with 报名; the back key leaves it, as it does not other pages. */
	@Test
	public void signupPageAndTheBackKey() throws Exception {
		LiveCourse lc = course("C100");
		CommonLibEnglishCorner.openAddLianXiBaoPage(ugd, "C100");
		page(AddLianXiBaoPage.class);
		CommonLibEnglishCorner.openRegisteredSignupPage(ugd, lc);
		text(page(RegisteredSignupPage.class), "报名");
		assertTrue(CommonLibEnglishCorner.onBackPressed(manager));
		page(AddLianXiBaoPage.class);
		assertFalse(CommonLibEnglishCorner.onBackPressed(manager));
	}

	/** A pack's usage history: what is left, and each use with its course. */
	@Test
	public void packDetailsShowTheUses() throws Exception {
		MyProductList packs = new MyProductList(ugd.getPasSUser(), true);
		assertTrue(packs.update().isSuccess());
		MyProduct pack = packs.getList().get(0);
		Ticket ticket = new Ticket(ugd.getPasSUser(), new JSONObject().put("ticket_id", pack.ticket_id));
		JSONObject use = new JSONObject().put("coursehourID", "H1001").put("name", "Greetings").put("courseID", "C100");
		assertTrue(ticket.useTicket(use, true).isSuccess());
		assertTrue(packs.update().isSuccess());
		pack = packs.getList().get(0);

		CommonLibEnglishCorner.openLianXiBaoDetails(pack, ugd);
		View v = page(LianXiBaoDetails.class);
		text(v, "English pack");
		text(v, "编号:EXT-P1");
		text(v, String.valueOf(pack.product.quota - pack.product_used_quota));
		// the use, one lesson taken from the pack
		text(v, "-1");
		assertEquals(View.VISIBLE, v.findViewById(R.id.ticket_his_root).getVisibility());
	}

	/** Teacher comments: the course's hours, each marked commented or not. */
	@Test
	public void commentsListTheCourseHours() throws Exception {
		CommonLibEnglishCorner.openCoursehourCommentPage(ugd, course("C100"));
		View v = page(CoursehourCommentPage.class);
		text(v, "Spoken English");
		text(v, "Greetings");
	}
}
