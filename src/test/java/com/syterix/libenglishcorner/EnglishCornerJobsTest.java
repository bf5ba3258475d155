package com.syterix.libenglishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.adplayer.AdPlayer;
import com.syterix.campusdirectmy.MyPage;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.libenglishcorner.fragment.AddLianXiBaoPage;
import com.syterix.libenglishcorner.fragment.CommentDetails;
import com.syterix.libenglishcorner.fragment.CoursehourCommentPage;
import com.syterix.libenglishcorner.fragment.FirstPage;
import com.syterix.libenglishcorner.fragment.LianXiBaoDetails;
import com.syterix.libenglishcorner.fragment.MyCoursehourBookingPage;
import com.syterix.libenglishcorner.fragment.MyProductPage;
import com.syterix.libenglishcorner.fragment.RegisteredSignupPage;
import com.syterix.libenglishcorner.fragment.ReservationPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibbase.MySysData;
import com.syterix.refreshlibrary.PullToRefreshListView;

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

import java.util.concurrent.Callable;

/**
 * The English corner jobs, each from MainActivity's start as student01 against the stand-in
 * servers (seed: the practice courses C400 small class, 4 of 6 seats left, and C500 booking
 * class; student01's booking O900 of C400 paid with 50 points, 120 points, practice pack P1 with its ticket T900),
 * reached from the home page's 英语角 tile or the My page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnglishCornerJobsTest {
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** Logs in with the seed change and opens the English corner on its practice ground (tab 1, the last one shown). */
	private View practiceGround(AppRun.SeedEdit edit) throws Exception {
		return englishCorner(edit, 1);
	}

	/** Logs in with the seed change and opens the English corner on the tab last shown (0 知识课, 1 练习园地, 2 核心课). */
	private View englishCorner(AppRun.SeedEdit edit, int tab) throws Exception {
		new MySysData(run.app, "user_data").putInt(FirstPage.PARAM_SELECT_TAB_INDEX, tab);
		run.loginToHome(edit, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton5_rl);
		View v = run.waitForPage(FirstPage.class);
		run.waitForLoaded();
		return v;
	}

	/** Home → 我的 page → the row. */
	private void myPageRow(int row) throws Exception {
		myPageRow(null, row);
	}

	private void myPageRow(AppRun.SeedEdit edit, int row) throws Exception {
		run.loginToHome(edit, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton2_rl);
		AppRun.click(run.waitForPage(MyPage.class), row);
	}

	/** Waits until a shown TextView in root's window holds the text. */
	private TextView text(View root, String text) throws Exception {
		return run.waitForText(root.getRootView(), text);
	}

	/** Taps what shows the text as a user would: its list row, or the nearest view that takes clicks. */
	private void tap(View root, String text) throws Exception {
		View v = text(root, text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AbsListView && !v.hasOnClickListeners()) {
			AbsListView list = (AbsListView) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
	}

	/** The row of a list that holds the view. */
	private static View row(View v) {
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The view of the dialog on top, once one shows. */
	private View dialog() throws Exception {
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** A seed change: student01 holds a ticket for the live course. */
	private static AppRun.SeedEdit owns(final String courseId) {
		return new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONObject("paas").getJSONArray("tickets").put(new JSONObject().put("ticket_id", "TL" + courseId)
						.put("type", "normal").put("title", courseId).put("asset_type", "livecourse").put("asset_id", courseId)
						.put("user_id", "PU1001").put("order_id", "").put("create_time", "${utc-1d}")
						.put("effective_time", "${zone-1d}").put("expire_time", "${zone+365d}").put("metadata", new JSONObject()));
			}
		};
	}

	/** Home: the tabs, the practice ground (the last tab shown) and the user icon opening the My page. */
	@Test
	public void homeOpensTheLastShownTabAndTheUserIconOpensTheMyPage() throws Exception {
		View v = practiceGround(null);
		text(v, "知识课");
		text(v, "核心课");
		text(v, "VIP Travel Talk");
		AppRun.click(v, R.id.modm_ec_fp_userBtn_iv);
		run.waitForPage(MyPage.class);
	}

	/**
	 * Practice ground: the owned small class C400, its hour H4001 live with 2 students in it, under 我的练习课
	 * with its live tag and online count 2 (refreshed on the page's timer); the banner of student01's booking
	 * of C400 that has begun; the booking tab jumps to 全部预约班 with C500 below it.
	 */
	@Test
	public void practiceGroundShowsALiveCourseWithItsOnlineCountAndTheBookingBanner() throws Exception {
		final View v = practiceGround(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				owns("C400").apply(seed);
				JSONArray hours = seed.getJSONObject("wfes").getJSONArray("courseHours");
				for (int i = 0; i < hours.length(); i++) {
					if ("H4001".equals(hours.getJSONObject(i).getString("@courseHourID"))) {
						hours.getJSONObject(i).put("@beginTime", "${now-10m}").put("@endTime", "${now+50m}").put("online", new JSONArray()
								.put(new JSONObject().put("@studentID", "W3001").put("@studentName", "Han Meimei"))
								.put(new JSONObject().put("@studentID", "W3002").put("@studentName", "Lin Tao")));
					}
				}
				seed.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/courses/C400/").put("metadata", new JSONObject().put("special_course_type", "0")));
				seed.getJSONObject("paas").getJSONArray("orders").getJSONObject(0).put("specification", "${zone-1m}--${zone+1h}").put("use_time_end", "${utc+1h}");
			}
		});
		View card = text(v, "live Small Class Talk");
		while (card.findViewById(R.id.modm_ecfprv_mlxki_onlineValue_tv) == null) {
			card = (View) card.getParent();
		}
		final TextView online = (TextView) card.findViewById(R.id.modm_ecfprv_mlxki_onlineValue_tv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView banner = (TextView) v.getRootView().findViewById(R.id.modm_ecfp_rvyyt_tip2_tv);
				return "2".contentEquals(online.getText()) && online.isShown() && banner != null && "Small Class Talk".contentEquals(banner.getText());
			}
		});
		AppRun.click(v, R.id.modm_ecfp_lxp_tab3_rl);
		int[] title = new int[2];
		int[] vip = new int[2];
		text(v, "全部预约班").getLocationInWindow(title);
		text(v, "VIP Travel Talk").getLocationInWindow(vip);
		assertTrue(vip[1] > title[1]);
	}

	/** A sign-up class (here C400) not owned, with seats left → the sign-up page with 报名; the back key returns. */
	@Test
	public void aSignupClassNotOwnedOpensItsSignupPage() throws Exception {
		tap(practiceGround(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray courses = seed.getJSONObject("paas").getJSONObject("search").getJSONArray("livecourse");
				for (int i = 0; i < courses.length(); i++) {
					if ("C400".equals(courses.getJSONObject(i).getString("courseid"))) {
						courses.getJSONObject(i).put("category", new JSONArray().put("outofschool/liveroom_signup"));
					}
				}
			}
		}), "Small Class Talk");
		text(run.waitForPage(RegisteredSignupPage.class), "报名");
		run.main.onBackPressed();
		run.waitForPage(FirstPage.class);
	}

	/** Booking class C500 (3 seats left on one session, with the seed change) → its dialog → 预约 → the pay page; returns its view, its offering shown. */
	private View payPageOfABooking(final AppRun.SeedEdit more) throws Exception {
		View v = practiceGround(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONObject("paas").getJSONArray("inventory").put(new JSONObject().put("asset_id", "C500")
						.put("asset_type", "coursehourbooking").put("title", "Booking C500").put("current", 3).put("total", 20)
						.put("enable", "true").put("specification", "${zone+1d}--${zone+25h}")
						.put("activatetime", "${zone-1d}").put("deactivatetime", "${zone+30d}"));
				if (more != null) {
					more.apply(seed);
				}
			}
		});
		tap(v, "VIP Travel Talk");
		dialog().findViewById(R.id.liw_lxk_tabDlgBodyYuYueBtn_iv).performClick();
		View booking = run.waitForPage(ReservationPage.class);
		row(text(booking, "剩3人\n开班")).findViewById(R.id.re_button).performClick();
		View pay = run.waitForPage(PurchasePayPage.class);
		final ViewGroup options = (ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() > 0;
			}
		});
		return pay;
	}

	/** On the pay page: the offering, the pay mode of that name (once its balance or validity shows), pay; then back on the booking page, the session booked and one seat fewer. */
	private void payTheBookingWith(View pay, String mode) throws Exception {
		pay(pay, mode);
		final ListView sessions = (ListView) run.waitForPage(ReservationPage.class).findViewById(R.id.mListview);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CoursehourBooking b = sessions.getCount() == 1 ? (CoursehourBooking) sessions.getItemAtPosition(0) : null;
				return b != null && b.getOrderStatus() == 2 && b.current == 2;
			}
		});
	}

	private void pay(View pay, String mode) throws Exception {
		((ViewGroup) pay.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll)).getChildAt(0).findViewById(R.id.mll_ppp_smi_root_ll).performClick();
		AppRun.click(pay, R.id.mll_ppp_spmv_submitBt_tv);
		tap(pay, mode);
		final TextView tip = (TextView) ((View) text(pay, mode).getParent()).findViewById(R.id.mll_ppp_spmi_tip_tv);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().length() > 0 && !"当前积分余额：0".contentEquals(tip.getText());
			}
		});
		AppRun.click(pay, R.id.mll_ppp_spmodev_submitBt_tv);
	}

	/** The booking's offering (50 points) paid with points. */
	@Test
	public void payingABookingWithPointsTakesASeatAndGoesBack() throws Exception {
		payTheBookingWith(payPageOfABooking(null), "积分支付");
	}

	/** With fewer points (10) than the booking's price (50), paying with points is refused on the page. */
	@Test
	public void payingABookingWithTooFewPointsIsRefused() throws Exception {
		View pay = payPageOfABooking(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONArray("users").getJSONObject(0).put("points", 10);
			}
		});
		pay(pay, "积分支付");
		text(dialog(), "对不起，您剩余的积分不足，快去赚取更多积分吧~");
		assertEquals(PurchasePayPage.class.getName(), run.page());
	}

	/** The booking priced in practice-pack time, paid from student01's pack P1 (made valid for C500). */
	@Test
	public void payingABookingFromAPracticePackTakesASeatAndGoesBack() throws Exception {
		payTheBookingWith(payPageOfABooking(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONObject("paas").getJSONArray("offerings").getJSONObject(1).getJSONArray("purchase_options").getJSONObject(0)
						.put("price", 1).put("price_currency", "ticket_time");
				seed.getJSONObject("paas").getJSONArray("products").getJSONObject(0).getJSONArray("property_id").put("C500");
			}
		}), "English pack");
	}

	/** My page → 我的预约 → 已预约 → cancel of the booking of C400 (paid with 50 points). */
	private void cancelTheBooking(AppRun.SeedEdit edit) throws Exception {
		myPageRow(edit, R.id.app_mp_myOrder_rl);
		View v = run.waitForPage(MyCoursehourBookingPage.class);
		tap(v, "已预约");
		row(text(v, "Small Class Talk")).findViewById(R.id.cacle_yuyue_iv).performClick();
	}

	/** My page → 我的预约 → 确认中: a booking of C500 paid but not yet confirmed (O901). */
	@Test
	public void aBookingPaidButNotYetConfirmedIsListedAsConfirming() throws Exception {
		myPageRow(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray orders = seed.getJSONObject("paas").getJSONArray("orders");
				orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("order_id", "O901").put("status", "paid")
						.put("assets", new JSONArray().put(new JSONObject().put("asset_type", "coursehourbooking").put("asset_id", "C500"))));
			}
		}, R.id.app_mp_myOrder_rl);
		View v = run.waitForPage(MyCoursehourBookingPage.class);
		tap(v, "确认中");
		View row = row(text(v, "VIP Travel Talk"));
		AbsListView list = (AbsListView) row.getParent();
		assertEquals("paid", ((MyCoursehourBooking) list.getItemAtPosition(list.getPositionForView(row))).status);
	}

	/** A booking whose session is in 3 days: canceled, with the refund message. */
	@Test
	public void cancellingABookingPaidWithPointsSaysThePointsAreGivenBack() throws Exception {
		cancelTheBooking(null);
		text(dialog(), "您的预约已经成功取消，并已退还您50.0积分。");
	}

	/** After the canceled booking's tip, a pull down the list: the booking is no longer listed. */
	@Test
	public void aPullDownAfterCancellingTheOnlyBookingLeavesTheListEmpty() throws Exception {
		cancelTheBooking(null);
		dialog();
		ShadowDialog.getLatestDialog().dismiss();
		final View page = run.waitForPage(MyCoursehourBookingPage.class);
		View v = row(text(page, "Small Class Talk"));
		while (!(v instanceof PullToRefreshListView)) {
			v = (View) v.getParent();
		}
		final PullToRefreshListView pull = (PullToRefreshListView) v;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, 200, 100 + 40 * Math.min(i, 10), 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
		assertTrue(pull.isRefreshing());
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing() && AppRun.find(page.getRootView(), "Small Class Talk") == null;
			}
		});
	}

	/** A booking whose session has begun cannot be canceled (409): the reason. */
	@Test
	public void aBookingWhoseSessionHasBegunCannotBeCanceled() throws Exception {
		cancelTheBooking(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				seed.getJSONObject("paas").getJSONArray("orders").getJSONObject(0).put("specification", "${zone-1h}--${zone+1h}").put("use_time_end", "${utc+1h}");
			}
		});
		run.waitForToast("已经支付或者失效，无法取消");
	}

	/** My page → 我的练习包: the pack → its use history; "+" → buy packs with stock and price → 购买 → the pay page. */
	@Test
	public void myPacksOpenTheirHistoryAndBuyingMoreOpensThePayPage() throws Exception {
		myPageRow(R.id.app_mp_myPractice_rl);
		View v = run.waitForPage(MyProductPage.class);
		tap(v, "English pack");
		text(run.waitForPage(LianXiBaoDetails.class), "编号:EXT-P1");
		run.main.onBackPressed();
		AppRun.click(run.waitForPage(MyProductPage.class), R.id.modm_ec_mpp_moreBtn_iv);
		View buy = run.waitForPage(AddLianXiBaoPage.class);
		row(text(buy, "库存：10")).findViewById(R.id.add_lianxibao_buy).performClick();
		run.waitForPage(PurchasePayPage.class);
	}

	/** An owned small class → its dialog → 评语: the course hours; a commented hour → the comment's details. */
	@Test
	public void teacherCommentsOfAnOwnedSmallClassOpenTheCommentDetails() throws Exception {
		tap(practiceGround(owns("C400")), "Small Class Talk");
		dialog().findViewById(R.id.liw_lxk_tabDlgBodyPingYuBtn_iv).performClick();
		tap(run.waitForPage(CoursehourCommentPage.class), "Small class: Shopping");
		run.waitForPage(CommentDetails.class);
	}

	/** The core-course tab: its ad, the bought course C300 under 我的核心课 and every core course under 全部核心课. */
	@Test
	public void theCoreCourseTabShowsItsAdTheBoughtAndAllCourses() throws Exception {
		View v = englishCorner(owns("C300"), 2);
		text(v, "我的核心课");
		text(v, "全部核心课");
		final AdPlayer ad = (AdPlayer) text(v, "全部核心课").getRootView().findViewById(R.id.modm_ecfprv_adi_adplayer_ap);
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "xyzd://modulepage?module=hexin".equals(ad.getCurrentAdLink());
			}
		});
	}

	/** My page → 我的练习包 → 历史练习包: the pack past its validity (T899, 4 of 10 used, so 6 left). */
	@Test
	public void myPacksHistoryTabListsThePacksPastTheirValidity() throws Exception {
		myPageRow(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray tickets = seed.getJSONObject("paas").getJSONArray("tickets");
				for (int i = 0; i < tickets.length(); i++) {
					if ("T900".equals(tickets.getJSONObject(i).getString("ticket_id"))) {
						tickets.put(new JSONObject(tickets.getJSONObject(i).toString()).put("ticket_id", "T899").put("offering_used_quota", 4)
								.put("effective_time", "${zone-400d}").put("expire_time", "${zone-35d}"));
					}
				}
			}
		}, R.id.app_mp_myPractice_rl);
		View v = run.waitForPage(MyProductPage.class);
		tap(v, "历史练习包");
		View row = row(text(v, "6"));
		assertEquals("T899", ((MyProduct) ((AbsListView) row.getParent()).getItemAtPosition(((AbsListView) row.getParent()).getPositionForView(row))).ticket_id);
	}
}
