/*
 * Runs the order-confirmation and payment page for one purchasable item: a live course, a
 * course-hour booking or a product, read from the page manager's parameters. The flow goes from
 * the purchase-mode panel to the pay-mode panel, then to a free-pay or charge request on the item,
 * an optional Alipay or WeChat step, and a paid-order check that ends in paySuccess. Each
 * asynchronous step reports back through its own Handler, using msg.what 0 for success. The
 * Handlers share state between steps: selectPayModeItem chooses how charge and check results are
 * read, and isSendReqToWeiXin links the WeChat request to the check made in onResume.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libinteractivewatch.view.TipsDialog.OnClickListener;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.PayAlipay;
import com.syterix.liblivelecture.PayResult;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.view.SelectPayMode;
import com.syterix.liblivelecture.view.SelectPayModeItem;
import com.syterix.liblivelecture.view.SelectPayModeItem.PayMode;
import com.syterix.liblivelecture.view.SelectPurchaseMode;
import com.syterix.liblivelecture.view.SelectPurchaseMode.OnCallBackListener;
import com.syterix.liblivelecture.view.SelectPurchaseModeItem;
import com.syterix.liblivelecture.view.SelectPurchaseModeItem.PurchaseMode;
import com.syterix.mycontrol.imageview.RoundedImageView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Offering.PurchaseOption;
import com.syterix.mylibaquapaas.transaction.Order.ChargeResult;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.RegAgreement;
import com.syterix.unionlogin.aquapass.Points;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePayPage extends MyFragment {
	private static Logger Log = Logger.getLogger(PurchasePayPage.class);

	/**
	 * Keys into the current page's JSON parameter. The first four values are stored as live
	 * objects and cast back in onCreateView, so callers must put instances of the matching class,
	 * not strings. PARAM_COUPON_ID is read as a string in backOpen.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	public static final String PARAM_LIVECOURSE = "param_livecourse";
	public static final String PARAM_PRODUCT = "param_product";
	public static final String PARAM_COURSEHOUR_BOOKING = "param_coursehour_booking";
	public static final String PARAM_COUPON_ID = "param_coupon_id";

	/**
	 * At most one of the three items is expected. Every dispatch tests coursehourBooking first,
	 * then liveCourse, then product, so that order decides the target if more than one is set.
	 */
	private UnionGlobalData unionGlobalData = null;
	private LiveCourse liveCourse = null;
	private Product product = null;
	private CoursehourBooking coursehourBooking = null;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;

	private TextView title_tv = null;
	private RoundedImageView poster_iv = null;
	private TextView courseName_tv = null;
	private TextView userName_tv = null;
	private TextView validPeriod_tv = null;
	private SelectPurchaseMode selectPurchaseMode_spm = null;
	private SelectPayMode selectPayMode_spm = null;

	/**
	 * User taken from unionGlobalData. If it is missing, the page backs out before init runs, so
	 * the view fields below stay null.
	 */
	private ClassUser classUser = null;

	/**
	 * Computed once, before init. It picks the alternate title colours, back icon and dialog
	 * style.
	 */
	private boolean isGreenSkin = false;

	/**
	 * The single tips dialog. showTipsDialog replaces it, and each dialog button clears it again.
	 */
	private TipsDialog tipsDialog = null;

	/**
	 * The item from the last pay-mode submit. chargeHandler, checkOrderHasBeenPaidHandler and
	 * onResume read it. It stays null when payment ends on the purchase-mode panel's free path.
	 */
	private SelectPayModeItem selectPayModeItem = null;

	/**
	 * Created on the first WeChat pay. The flag is set only after sendReq succeeds, blocks a
	 * second request while one is pending, and is cleared in onResume.
	 */
	private IWXAPI wxApi = null;
	private boolean isSendReqToWeiXin = false;

	/**
	 * Overlay holding the agreement WebView. back(true) closes it before anything else.
	 */
	private LinearLayout protocol_root_ll = null;
	private WebView webView_wv = null;

	/**
	 * Callback for liveCourse.checkIsOwn when the answer is not ready at once. It is built with
	 * the no-looper Handler constructor, so it runs on the looper of the thread that creates the
	 * fragment.
	 */
	private Handler checkIsOwnHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// what 0 means the user already owns the course, so the page goes straight to the
			// success routing. what 1 loads the details and offerings. Any other value only hides
			// the loading layer.
			if (msg.what == 0) {
				MyToast.show("您已购买", Toast.LENGTH_LONG);
				paySuccess();
			} else if (msg.what == 1) {
				setDetailData();
				getOfferings();
			}
			return false;
		}
	});

	/**
	 * Result of freePay on any of the three items. Success still goes through checkOrder, so a
	 * free order ends on the same paid check as a charged one.
	 */
	private Handler freePayhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("freePayhandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				checkOrder();
			} else {
				showTipsDialog("支付失败", "确 认", null);
			}
			return false;
		}
	});

	private ChargeResult chargeResult = null;
	/**
	 * Result of charge(). The pay mode of selectPayModeItem decides how the message is read,
	 * because each mode returns a different follow-up in msg.obj.
	 */
	private Handler chargeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("chargeHandler msg.what=" + msg.what + ",msg.obj=" + msg.obj);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// Reading selectPayModeItem here assumes charge was only started from the pay-mode
			// submit, which sets this field before calling charge.
			PayMode payMode = selectPayModeItem.getPayMode();
			if (payMode == PayMode.integralPay) {
				if (msg.what == 0) {
					paySuccess();
				} else {
					showTipsDialog("积分支付失败", "确 认", null);
				}
			} else if (payMode == PayMode.aliPay) {
				if (msg.what == 0) {
					ChargeResult result = null;
					if (null != msg.obj) {
						result = (ChargeResult) msg.obj;
					}
					// For aliPay, a successful charge must carry request_str. PayAlipay.pay then
					// reports to payHandler, and the loading layer is shown again for that step.
					if (null != result && !TextUtils.isEmpty(result.request_str)) {
						InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
						PayAlipay.pay(InitLibLiveLecture.mainInterface, result.request_str, payHandler);
					} else {
						showTipsDialog("生成支付签名失败", "确 认", null);
					}
				} else {
					showTipsDialog("支付失败", "确 认", null);
				}
			} else if (payMode == PayMode.weiXinPay) {
				// Reset on every WeChat result so the background thread below never reads a stale
				// result from an earlier charge.
				chargeResult = null;
				if (msg.what == 0) {
					if (null != msg.obj) {
						chargeResult = (ChargeResult) msg.obj;
						Log.info("result.appid=" + chargeResult.appid + "; result.partnerid=" + chargeResult.partnerid
								+ "; result.prepayid=" + chargeResult.prepayid + "; result._package=" + chargeResult._package
								+ "; result.noncestr=" + chargeResult.noncestr + "; result.timestamp=" + chargeResult.timestamp
								+ "; result.sign=" + chargeResult.sign + "; isSendReqToWeiXin=" + isSendReqToWeiXin);
					}
					// All seven PayReq fields must be non-empty, and no request may be pending. If
					// any field is missing, the user sees the order-creation failure dialog
					// instead.
					if (null != chargeResult && !TextUtils.isEmpty(chargeResult.appid) && !TextUtils.isEmpty(chargeResult.partnerid)
							&& !TextUtils.isEmpty(chargeResult.prepayid) && !TextUtils.isEmpty(chargeResult._package)
							&& !TextUtils.isEmpty(chargeResult.noncestr) && !TextUtils.isEmpty(chargeResult.timestamp)
							&& !TextUtils.isEmpty(chargeResult.sign) && !isSendReqToWeiXin) {
						InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
						// sendReq runs off the main thread. It reads the chargeResult field, which
						// the next WeChat charge result replaces.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 调用微信
								PayReq req = new PayReq();
								req.appId = chargeResult.appid;
								req.partnerId = chargeResult.partnerid;
								req.prepayId = chargeResult.prepayid;
								req.packageValue = chargeResult._package;
								req.nonceStr = chargeResult.noncestr;
								req.timeStamp = chargeResult.timestamp;
								req.sign = chargeResult.sign;
								// On success the flag is set and the loading layer stays shown
								// until something hides it, for example onPause when another app
								// comes to the front. onResume then checks the order.
								if (wxApi.sendReq(req)) {
									isSendReqToWeiXin = true;
								} else {
									// The failure path posts to the main looper with a zero delay,
									// because the loading layer and dialog must be changed on the
									// UI thread, not on this worker thread.
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
											showTipsDialog("请求微信支付失败", "确 认", null);
										}
									}, 0);
								}
							}
						}).start();
					} else {
						showTipsDialog("生成订单失败", "确 认", null);
					}
				} else {
					showTipsDialog("支付失败", "确 认", null);
				}
			} else if (payMode == PayMode.courseBookingPay) {
				// Course-booking payment needs no client-side step, so a successful charge goes
				// directly to the paid-order check.
				if (msg.what == 0) {
					checkOrder();
				} else {
					showTipsDialog("支付失败", "确 认", null);
				}
			}
			return false;
		}
	});

	/**
	 * Result from PayAlipay.pay. msg.obj is expected to be a Map<String, String> wrapped in
	 * PayResult. Only what == SDK_PAY_FLAG together with result status "9000" leads to checkOrder;
	 * every other combination shows the failure dialog.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("payHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			PayResult payResult = null;
			if (null != msg.obj) {
				payResult = new PayResult((Map<String, String>) msg.obj);
			}
			if (msg.what == PayAlipay.SDK_PAY_FLAG && null != payResult && TextUtils.equals(payResult.getResultStatus(), "9000")) {
				checkOrder();
			} else {
				showTipsDialog("支付失败", "确 认", null);
			}
			return false;
		}
	});

	/**
	 * Final step of every flow: the server answers whether the order is paid. In each branch, what
	 * 0 leads to paySuccess, and any other value shows a dialog whose text depends on the pay
	 * mode.
	 */
	private Handler checkOrderHasBeenPaidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkOrderHasBeenPaidHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// When selectPayModeItem is null, for example after free pay from the purchase-mode
			// panel, only msg.what is used.
			if (null != selectPayModeItem) {
				PayMode payMode = selectPayModeItem.getPayMode();
				Offering offering = selectPayMode_spm.getOffering();
				// The offering is read again from selectPayMode_spm. If it has no purchase
				// options, the loading layer is hidden and nothing more happens.
				if (null != payMode && null != offering && null != offering.purchase_options && offering.purchase_options.length > 0) {
					PurchaseOption purchaseTypes = offering.purchase_options[0];
					if (null != purchaseTypes) {
						// The same free test as in the submit callbacks: a free or limited-free
						// mode, or an exe_price of 0 on the first option, counts as a free order.
						if (payMode == PayMode.freePay || payMode == PayMode.limitFreePay || purchaseTypes.exe_price == 0) {
							if (msg.what == 0) {
								paySuccess();
							} else {
								showTipsDialog("支付失败!", "确 认", null);
							}
						} else {
							if (payMode == PayMode.integralPay) {
								if (msg.what == 0) {
									paySuccess();
								} else {
									showTipsDialog("积分支付失败!", "确 认", null);
								}
							} else if (payMode == PayMode.aliPay) {
								if (msg.what == 0) {
									paySuccess();
								} else {
									showTipsDialog("支付失败!", "确 认", null);
								}
							} else if (payMode == PayMode.weiXinPay) {
								if (msg.what == 0) {
									paySuccess();
								} else {
									Log.info("weiXinPay 支付失败!");
									showTipsDialog("支付失败!", "确 认", null);
								}
							} else if (payMode == PayMode.courseBookingPay) {
								if (msg.what == 0) {
									paySuccess();
								} else {
									Log.info("courseBookingPay 支付失败!");
									showTipsDialog("支付失败!", "确 认", null);
								}
							}
						}
					}
				}
			} else {
				// This is the path taken after the purchase-mode free flow or the checkIsOwn
				// result, where no pay mode was ever chosen.
				if (msg.what == 0) {
					paySuccess();
				} else {
					showTipsDialog("支付失败!", "确 认", null);
				}
			}
			return false;
		}
	});

	/**
	 * Reads the page parameters, inflates the layout, and then either backs out or starts the
	 * purchase flow. The view is always returned, even when back(false) has already been
	 * requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The context comes from container, so a null container fails here.
		mContext = container.getContext();
		// The page is forced to portrait. The design sizes given to DisplayUtil below assume that
		// orientation.
		if (null != InitLibLiveLecture.mainInterface && InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Sets up scaling against a 720 by 1231 design. The design values used in init, such as 84
		// for a title bar or 30 for text, are converted by DisplayUtil and ViewUtils.
		new DisplayUtil(container.getContext(), 720, 1231);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (null != manager) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (null != currentPage) {
				JSONObject parameter = currentPage.getPageParameter();
				if (null != parameter) {
					try {
						// Each key is read only when present and non-null. A wrong type throws a
						// ClassCastException, which is logged, and every field not yet read stays
						// null.
						if (parameter.has(PARAM_UNION_GLOBAL_DATA) && !parameter.isNull(PARAM_UNION_GLOBAL_DATA)) {
							unionGlobalData = (UnionGlobalData) parameter.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (parameter.has(PARAM_LIVECOURSE) && !parameter.isNull(PARAM_LIVECOURSE)) {
							liveCourse = (LiveCourse) parameter.get(PARAM_LIVECOURSE);
						}
						if (parameter.has(PARAM_PRODUCT) && !parameter.isNull(PARAM_PRODUCT)) {
							product = (Product) parameter.get(PARAM_PRODUCT);
						}
						if (parameter.has(PARAM_COURSEHOUR_BOOKING) && !parameter.isNull(PARAM_COURSEHOUR_BOOKING)) {
							coursehourBooking = (CoursehourBooking) parameter.get(PARAM_COURSEHOUR_BOOKING);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		// The item must be read before this point, because isGreenSkin and the later dispatches
		// depend on which item is set.
		View thisView = inflater.inflate(R.layout.mll_purchase_pay_page, container, false);
		// Without unionGlobalData or a class user there is nothing to bill, so the page leaves at
		// once.
		if (null != unionGlobalData) {
			classUser = unionGlobalData.getPasSUser();
			if (null != classUser) {
				isGreenSkin = isGreenSkin();
				init(thisView);
				if (null != liveCourse) {
					// checkIsAllowOrder guards by the user's grade. A refused user gets a dialog
					// whose close icon and second button leave the page.
					if (liveCourse.checkIsAllowOrder()) {
						// A true return means ownership is known at once. A false return means the
						// answer comes later through checkIsOwnHandler, which hides the loading
						// layer shown here.
						if (liveCourse.checkIsOwn(checkIsOwnHandler)) {
							MyToast.show("您已购买", Toast.LENGTH_LONG);
							paySuccess();
						} else {
							InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
						}
					} else {
						// The grade name is included in the refusal text when the class user has
						// one. Otherwise a generic grade wording is used.
						String showText;
						if (!TextUtils.isEmpty(classUser.classUserGrade)) {
							showText = "对不起, 本课程不开放给" + classUser.classUserGrade + "学生报名";
						} else {
							showText = "对不起, 本课程不开放给你所在年级学生报名";
						}
						new TipsDialog(mContext, true, "close_icon_location_top", showText, null, "确 定", isGreenSkin, new OnClickListener() {
							@Override
							public void closeIconClick() {
								back(false);
							}

							@Override
							public void button1Click() {
							}

							@Override
							public void button2Click() {
								back(false);
							}
						}, false).show();
					}
				} else {
					// Booking and product items skip the ownership check and load straight away.
					setDetailData();
					getOfferings();
				}
			} else {
				back(false);
			}
		} else {
			back(false);
		}
		return thisView;
	}

	/**
	 * True for any product or course-hour booking. For a live course, it is true only if one
	 * category exactly equals one of the six strings listed. For example, categories {"a",
	 * "outofschool/liveroom_vip"} give true at index 1, and the loop stops there.
	 */
	private boolean isGreenSkin() {
		boolean ret = false;
		if (null != product || null != coursehourBooking) {
			ret = true;
		} else if (null != liveCourse && null != liveCourse.category && liveCourse.category.length > 0) {
			for (int index = 0; index < liveCourse.category.length; index++) {
				String category = liveCourse.category[index];
				// Each alternative repeats its own empty check. Because && binds tighter than ||,
				// the chain reads as six separate empty-and-equal tests.
				if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom") == 0
						|| !TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_vip") == 0
						|| !TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_signup") == 0
						|| !TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_xiaoban") == 0
						|| !TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0
						|| !TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0) {
					ret = true;
					break;
				}
			}
		}
		Log.info("isGreenSkin ret=" + ret);
		return ret;
	}

	/**
	 * Binds and sizes all views and installs the callbacks of both selection panels and the
	 * agreement overlay. It must run before setDetailData and getOfferings, which write into these
	 * views.
	 */
	private void init(View v) {
		Log.info("init");
		FrameLayout title_root_fl = (FrameLayout) v.findViewById(R.id.mll_ppp_title_fl);
		// 84 is a design height in the 720 by 1231 space set up in onCreateView.
		ViewUtils.setViewLayoutParams(title_root_fl, LayoutParams.MATCH_PARENT, 84);
		ImageView back_iv = (ImageView) v.findViewById(R.id.mll_ppp_back_tv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(true);
			}
		});
		title_tv = (TextView) v.findViewById(R.id.mll_ppp_title_tv);
		title_tv.setTextSize(DisplayUtil.px2sp(30));
		title_tv.setText(mContext.getResources().getString(R.string.ding_dan_que_ren));
		// The alternate skin changes only the title background and back icon. The same change is
		// repeated for the agreement overlay's title bar.
		if (isGreenSkin) {
			title_root_fl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
			back_iv.setImageResource(R.drawable.lec_back_btn_title);
		}

		RelativeLayout detail_root_rl = (RelativeLayout) v.findViewById(R.id.mll_ppp_detailRoot_rl);
		detail_root_rl.setPadding((int) DisplayUtil.widthpx2px(18), (int) DisplayUtil.heightpx2px(17),
				(int) DisplayUtil.widthpx2px(18), (int) DisplayUtil.heightpx2px(17));
		poster_iv = (RoundedImageView) v.findViewById(R.id.mll_ppp_poster_iv);
		ViewUtils.setViewLayoutParams(poster_iv, 173, 132, new float[] { 0, 0, (float) 18 });
		courseName_tv = (TextView) v.findViewById(R.id.mll_ppp_courseName_tv);
		courseName_tv.setTextSize(DisplayUtil.px2sp(32));
		userName_tv = (TextView) v.findViewById(R.id.mll_ppp_userName_tv);
		userName_tv.setTextSize(DisplayUtil.px2sp(22));
		validPeriod_tv = (TextView) v.findViewById(R.id.mll_ppp_validPeriod_tv);
		validPeriod_tv.setTextSize(DisplayUtil.px2sp(22));
		selectPurchaseMode_spm = (SelectPurchaseMode) v.findViewById(R.id.mll_ppp_selectPurchaseMode_spm);
		// Callbacks from the purchase-mode panel: submit after the user picks a purchase mode, and
		// couponBtnClick to choose a coupon.
		selectPurchaseMode_spm.setOnCallBackListener(new OnCallBackListener() {
			@Override
			public void submit(SelectPurchaseModeItem _selectedPurchaseModeItem) {
				Log.info("submit _selectedPurchaseModeItem=" + _selectedPurchaseModeItem);
				if (null != _selectedPurchaseModeItem) {
					PurchaseMode purchaseMode = _selectedPurchaseModeItem.getPurchaseMode();
					Offering offering = _selectedPurchaseModeItem.getOffering();
					if (null != purchaseMode && null != offering && null != offering.purchase_options && offering.purchase_options.length > 0) {
						PurchaseOption purchaseTypes = offering.purchase_options[0];
						if (null != purchaseTypes) {
							// Only the first purchase option is checked. A free or limited-free
							// mode, or a price of 0, skips the pay-mode panel and calls freePay
							// with the offering's coupon_id.
							if (purchaseMode == PurchaseMode.free || purchaseMode == PurchaseMode.limitFree || purchaseTypes.exe_price == 0) {
								if (null != coursehourBooking) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									coursehourBooking.freePay(offering, offering.coupon_id, freePayhandler);
								} else if (null != liveCourse) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									liveCourse.freePay(offering, offering.coupon_id, freePayhandler);
								} else if (null != product) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									product.freePay(offering, offering.coupon_id, freePayhandler);
								}
							} else {
								// A paid mode switches the title and opens the pay-mode panel over
								// this one. back(true) undoes both changes.
								title_tv.setText(mContext.getResources().getString(R.string.ding_dan_xiang_qing));
								selectPayMode_spm.setData(_selectedPurchaseModeItem, unionGlobalData, coursehourBooking);
								selectPayMode_spm.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

			@Override
			public void couponBtnClick() {
				Log.info("couponBtnClick");
				if (null != InitLibLiveLecture.mILibLiveLecture) {
					if (null != coursehourBooking) {
						InitLibLiveLecture.mILibLiveLecture.openMyCouponPage("coursehourbooking",
								unionGlobalData, coursehourBooking.asset_id);
					} else if (null != liveCourse) {
						InitLibLiveLecture.mILibLiveLecture.openMyCouponPage("livecourse",
								unionGlobalData, liveCourse.courseid);
					} else if (null != product) {
						InitLibLiveLecture.mILibLiveLecture.openMyCouponPage("product", unionGlobalData,
								product.product_id);
					}
				}
			}
		});

		selectPayMode_spm = (SelectPayMode) v.findViewById(R.id.mll_ppp_selectPayMode_spm);
		// Callbacks from the pay-mode panel: submit starts the free, points, ticket, Alipay or
		// WeChat request, and protocolClick shows the agreement.
		selectPayMode_spm.setOnCallBackListener(new SelectPayMode.OnCallBackListener() {
			@Override
			public void submit(SelectPayModeItem _selectPayModeItem, RegAgreement _regAgreement) {
				Log.info("submit _selectPayModeItem=" + _selectPayModeItem + "; _regAgreement=" + _regAgreement);
				// Stored before anything else, because the result Handlers and onResume read the
				// pay mode from this field.
				selectPayModeItem = _selectPayModeItem;
				if (null != selectPayModeItem) {
					PayMode payMode = selectPayModeItem.getPayMode();
					Offering offering = selectPayMode_spm.getOffering();
					if (null != payMode && null != offering && null != offering.purchase_options && offering.purchase_options.length > 0) {
						PurchaseOption purchaseTypes = offering.purchase_options[0];
						if (null != purchaseTypes) {
							// Free orders are checked again here with the pay mode, since a coupon
							// can bring exe_price down to 0.
							if (payMode == PayMode.freePay || payMode == PayMode.limitFreePay || purchaseTypes.exe_price == 0) {
								if (null != coursehourBooking) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									coursehourBooking.freePay(offering, offering.coupon_id, freePayhandler);
								} else if (null != liveCourse) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									liveCourse.freePay(offering, offering.coupon_id, freePayhandler);
								} else if (null != product) {
									InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
									product.freePay(offering, offering.coupon_id, freePayhandler);
								}
							} else {
								// When the agreement is shown, it must be ticked before any paid
								// request. If it is not ticked, only a toast appears and no
								// request is sent.
								boolean isClick = true;
								if (selectPayMode_spm.isShowProtocol()) {
									if (!selectPayMode_spm.isSelectProtocol()) {
										isClick = false;
										MyToast.show("请阅读并同意《慧英语用户协议》", Toast.LENGTH_LONG);
									} else {
										if (null != _regAgreement) {
											_regAgreement.registerAgreement();
										}
									}
								}
								// registerAgreement is called again here even when the agreement
								// branch above already called it.
								if (isClick) {
									if (null != _regAgreement) {
										_regAgreement.registerAgreement();
									}
									if (payMode == PayMode.integralPay) {
										// Points pay needs exe_price no greater than the user's
										// points. For example, a price of 300 with 250 points
										// shows the not-enough-points dialog, and a price of 250
										// goes through. With no Points object, the payment is
										// refused.
										boolean isEnough = false;
										Points myPoints = selectPayModeItem.getUserPoints();
										if (null != myPoints && purchaseTypes.exe_price <= myPoints.points) {
											isEnough = true;
										}
										if (isEnough) {
											if (null != coursehourBooking) {
												InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
												coursehourBooking.charge("score", offering, offering.coupon_id, null,
														chargeHandler);
											} else if (null != liveCourse) {
												InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
												liveCourse.charge("score", offering, offering.coupon_id, null,
														chargeHandler);
											} else if (null != product) {
												InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
												product.charge("score", offering, offering.coupon_id, null,
														chargeHandler);
											}
										} else {
											showTipsDialog("对不起，您剩余的积分不足，快去赚取更多积分吧~", "确 认", null);
										}
									} else if (payMode == PayMode.courseBookingPay) {
										// Ticket pay needs a product with a non-empty ticket_id,
										// which is sent as pay_ticket_id. Without one, nothing
										// happens and no dialog appears.
										MyProduct myProduct = selectPayModeItem.getMyProduct();
										// If the JSON put fails, the loading layer is hidden in
										// the catch block, so the user is not left waiting.
										if (null != myProduct && !TextUtils.isEmpty(myProduct.ticket_id)) {
											try {
												JSONObject payData = new JSONObject();
												payData.put("pay_ticket_id", myProduct.ticket_id);
												if (null != coursehourBooking) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													coursehourBooking.charge("ticket_time", offering, offering.coupon_id,
															payData, chargeHandler);
												} else if (null != liveCourse) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													liveCourse.charge("ticket_time", offering, offering.coupon_id,
															payData, chargeHandler);
												} else if (null != product) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													product.charge("ticket_time", offering, offering.coupon_id,
															payData, chargeHandler);
												}
											} catch (JSONException e) {
												InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
												ConfigureLog4J.printStackTrace(e, Log);
											}
										}
									} else if (payMode == PayMode.aliPay) {
										if (null != coursehourBooking) {
											InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
											coursehourBooking.charge("alipay_app_pay", offering, offering.coupon_id,
													null, chargeHandler);
										} else if (null != liveCourse) {
											InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
											liveCourse.charge("alipay_app_pay", offering, offering.coupon_id, null,
													chargeHandler);
										} else if (null != product) {
											InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
											product.charge("alipay_app_pay", offering, offering.coupon_id, null,
													chargeHandler);
										}
									} else if (payMode == PayMode.weiXinPay) {
										// The API object is created lazily with
										// InitLibLiveLecture.APP_ID and reused. APP_ID is also
										// sent in payData as app_id.
										if (null == wxApi) {
											wxApi = WXAPIFactory.createWXAPI(mContext, InitLibLiveLecture.APP_ID, true);
										}
										// isWXAppInstalled is checked before the charge, so no
										// order is created when the WeChat app is missing.
										if (null != wxApi && wxApi.isWXAppInstalled()) {
											try {
												JSONObject payData = new JSONObject();
												payData.put("app_id", InitLibLiveLecture.APP_ID);
												if (null != coursehourBooking) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													coursehourBooking.charge("weixin_app_pay", offering, offering.coupon_id,
															payData, chargeHandler);
												} else if (null != liveCourse) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													liveCourse.charge("weixin_app_pay", offering, offering.coupon_id,
															payData, chargeHandler);
												} else if (null != product) {
													InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
													product.charge("weixin_app_pay", offering, offering.coupon_id, payData,
															chargeHandler);
												}
											} catch (JSONException e) {
												InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
												ConfigureLog4J.printStackTrace(e, Log);
											}
										} else {
											showTipsDialog("对不起，您没有安装微信应用，无法通过微信支付！", "确 认", null);
										}
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void protocolClick(RegAgreement _regAgreement) {
				Log.info("protocolClick _regAgreement=" + _regAgreement);
				if (null != _regAgreement) {
					String url = _regAgreement.getURL();
					Log.info("protocolClick url=" + url);
					if (!TextUtils.isEmpty(url)) {
						webView_wv.loadUrl(url);
						protocol_root_ll.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The overlay views are bound after the panel callbacks, but the callbacks only use them
		// on a click, which comes later.
		protocol_root_ll = (LinearLayout) v.findViewById(R.id.mll_ppp_protocol_root_ll);
		RelativeLayout pageTitleRoot_rl = (RelativeLayout) v.findViewById(R.id.mll_ppp_protocol_pageTitleRoot_rl);
		ViewUtils.setViewLayoutParams(pageTitleRoot_rl, LayoutParams.MATCH_PARENT, 84);
		ImageView backBtn_iv = (ImageView) v.findViewById(R.id.mll_ppp_protocol_back_iv);
		backBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This back button also calls back(true), which hides the overlay first because it
				// is the topmost layer.
				back(true);
			}
		});
		TextView title_tv = (TextView) v.findViewById(R.id.mll_ppp_protocol_title_tv);
		title_tv.setTextSize(DisplayUtil.px2sp(30));
		if (isGreenSkin) {
			pageTitleRoot_rl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
			backBtn_iv.setImageResource(R.drawable.lec_back_btn_title);
		}
		webView_wv = (WebView) v.findViewById(R.id.mll_ppp_protocol_webView_wv);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.mll_ppp_protocol_progressBar_pb);
		// No cache, and a transparent background. progressBarHide clears the background again
		// after loading.
		webView_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView_wv.setBackgroundColor(0);
		//透明背景
		webView_wv.getBackground().setAlpha(0);
		webView_wv.setFocusable(false);
		webView_wv.setFocusableInTouchMode(false);
		webView_wv.clearFocus();
		MyWebChromeClient webChromeClient = new MyWebChromeClient(InitLibLiveLecture.mActivity, progressBar);
		webChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
			@Override
			public void progressBarHide() {
				webView_wv.setBackgroundColor(0);
				webView_wv.getBackground().setAlpha(0);
			}
		});
		webView_wv.setWebChromeClient(webChromeClient);
	}

	/**
	 * Fills the item name, validity period, user name and poster. The same item precedence
	 * applies. Dates are converted by dateFormat, which gives "" on failure, so the period can
	 * read with only one side filled.
	 */
	private void setDetailData() {
		Log.info("setDetailData");
		String name = null;
		String validPeriod = null;
		if (null != coursehourBooking) {
			if (!TextUtils.isEmpty(coursehourBooking.title)) {
				name = coursehourBooking.title;
			}
			String beginTime = "";
			if (!TextUtils.isEmpty(coursehourBooking.activatetime)) {
				beginTime = dateFormat(coursehourBooking.activatetime, "yyyy年MM月dd日");
			}
			String endTime = "";
			if (!TextUtils.isEmpty(coursehourBooking.deactivatetime)) {
				endTime = dateFormat(coursehourBooking.deactivatetime, "yyyy年MM月dd日");
			}
			validPeriod = mContext.getResources().getString(R.string.ke_cheng_you_xiao_qi) + beginTime + "-" + endTime;
		} else if (null != liveCourse) {
			if (!TextUtils.isEmpty(liveCourse.coursename)) {
				name = liveCourse.coursename;
			}
			String beginTime = "";
			if (!TextUtils.isEmpty(liveCourse.begindate)) {
				beginTime = dateFormat(liveCourse.begindate, "yyyy年MM月dd日");
			}
			String endTime = "";
			if (!TextUtils.isEmpty(liveCourse.offlinedate)) {
				endTime = dateFormat(liveCourse.offlinedate, "yyyy年MM月dd日");
			}
			validPeriod = mContext.getResources().getString(R.string.ke_cheng_you_xiao_qi) + beginTime + "-" + endTime;
		} else if (null != product) {
			if (!TextUtils.isEmpty(product.title)) {
				name = product.title;
			}
			String beginTime = "";
			// A product's period starts today. It ends at expire_time, or at today plus activedays
			// when there is no expire time; with neither, the end is blank.
			beginTime = TimeUtil.formatRingingDayTime(System.currentTimeMillis(), "yyyy年MM月dd日");
			String endTime = "";
			if (!TextUtils.isEmpty(product.expire_time)) {
				endTime = dateFormat(product.expire_time, "yyyy年MM月dd日");
			} else if (product.activedays > 0) {
				endTime = TimeUtil.formDateToDayFormatString(new Date(), product.activedays, "yyyy年MM月dd日");
			}
			validPeriod = "产品有效期: " + beginTime + "-" + endTime;
		}
		courseName_tv.setText(name);
		validPeriod_tv.setText(validPeriod);
		if (null != classUser && !TextUtils.isEmpty(classUser.classUserName)) {
			userName_tv.setText(mContext.getResources().getString(R.string.yong_hu) + classUser.classUserName);
		} else {
			userName_tv.setText(mContext.getResources().getString(R.string.yong_hu));
		}
		// Only a live course loads a remote poster, through ImageCache with a default placeholder
		// and error image. A product gets a fixed drawable, and a booking keeps whatever the
		// layout shows.
		if (null != liveCourse) {
			ImageCache.DisplayParameter imageDisplayParameter = new ImageCache.DisplayParameter();
			imageDisplayParameter.setImageView(poster_iv);
			imageDisplayParameter.imageUrl = liveCourse.getPosterURL1();
			imageDisplayParameter.loaderResId = R.drawable.mll_ppp_detail_poster_course_def;
			imageDisplayParameter.errorResId = R.drawable.mll_ppp_detail_poster_course_def;
			ImageCache.displayImage(imageDisplayParameter);
		} else if (null != product) {
			poster_iv.setImageResource(R.drawable.mll_ppp_detail_poster_product_def);
		}
	}

	/**
	 * Gets the offerings of whichever item is set and passes them to the purchase-mode panel. The
	 * panel also receives all three items, each of which may be null.
	 */
	private void getOfferings() {
		Log.info("getOfferings");
		Offering[] offerings = null;
		if (null != coursehourBooking) {
			offerings = coursehourBooking.getOfferings();
		} else if (null != liveCourse) {
			offerings = liveCourse.getOfferings();
		} else if (null != product) {
			offerings = product.getOfferings();
		}
		selectPurchaseMode_spm.setData(isGreenSkin, offerings, liveCourse, coursehourBooking, product);
	}

	/**
	 * Converts a server timestamp into the given display pattern. The output uses the device's
	 * default time zone and locale. A parse failure returns "".
	 */
	private String dateFormat(String _time, String _format) {
		String ret = "";
		// The input pattern expects a numeric zone offset after the seconds, as parsed by
		// SimpleDateFormat's Z.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			Date d = sdf.parse(_time);
			sdf = new SimpleDateFormat(_format);
			ret = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Asks the current item whether its order is paid. The answer goes to
	 * checkOrderHasBeenPaidHandler. When no item is set, nothing is sent and no loading layer is
	 * shown.
	 */
	private void checkOrder() {
		Log.info("checkOrder");
		if (null != coursehourBooking) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			coursehourBooking.checkOrderHasBeenPaid(checkOrderHasBeenPaidHandler);
		} else if (null != liveCourse) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			liveCourse.checkOrderHasBeenPaid(checkOrderHasBeenPaidHandler);
		} else if (null != product) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			product.checkOrderHasBeenPaid(checkOrderHasBeenPaidHandler);
		}
	}

	/**
	 * Decides where to go after a successful purchase, based on the previous page. It reads
	 * manager directly, so the page manager must have been found in onCreateView. With no previous
	 * page, or an empty page name, it does nothing.
	 */
	private void paySuccess() {
		Log.info("paySuccess");
		// The previous page name is compared with known page classes and the optional
		// addLianXiBaoPageName.
		SingleActivityPage prevPage = manager.getPrevPageLink();
		if (null != prevPage) {
			String pageName = prevPage.getPageName();
			if (!TextUtils.isEmpty(pageName)) {
				// From the course detail page, both that page and this one are marked
				// setIsBack(false) before opening the user's course page. The detail page is not
				// shown again on return.
				if (pageName.compareTo(CourseDetailPage.class.getName()) == 0) {
					prevPage.setIsBack(false);
					manager.getCurrentPageLink().setIsBack(false);
					CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, liveCourse, false);
				} else if (!TextUtils.isEmpty(InitLibLiveLecture.addLianXiBaoPageName)
						&& pageName.compareTo(InitLibLiveLecture.addLianXiBaoPageName) == 0
						|| pageName.compareTo(LiveCourseAboutPage.class.getName()) == 0) {
					// The condition groups as (name set and equal) or (LiveCourseAboutPage). Both
					// cases mark the previous page setIsBack(false) and then leave this page.
					prevPage.setIsBack(false);
					back(false);
				} else {
					back(false);
				}
			}
		}
	}

	/**
	 * Shows a dialog only when there is content and at least one button text. Every caller passes
	 * the confirm text as button 1 and null as button 2.
	 */
	public void showTipsDialog(String _content, String _button1Text, String _button2Text) {
		Log.info("showTipsDialog _content=" + _content);
		// An open dialog is hidden first, so at most one tips dialog is shown at a time.
		if (!TextUtils.isEmpty(_content) && (!TextUtils.isEmpty(_button1Text) || !TextUtils.isEmpty(_button2Text))) {
			if (null != tipsDialog && tipsDialog.isShowing()) {
				tipsDialog.hide();
			}
			// Each button and the close icon dismiss the dialog and clear the field, so a later
			// onDestroy sees null.
			tipsDialog = null;
			tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", _content, _button1Text, _button2Text, isGreenSkin,
					new OnClickListener() {
						@Override
						public void button1Click() {
							tipsDialog.dismiss();
							tipsDialog = null;
						}

						@Override
						public void button2Click() {
							tipsDialog.dismiss();
							tipsDialog = null;
						}

						@Override
						public void closeIconClick() {
							tipsDialog.dismiss();
							tipsDialog = null;
						}
					}, true);
			tipsDialog.show();
		}
	}

	/**
	 * Closes one layer per call when _closeOverlayFirst is true: first the agreement overlay, then
	 * the pay-mode panel (the title is restored), and only then the page itself. With false, the
	 * page closes at once.
	 */
	public void back(boolean _closeOverlayFirst) {
		Log.info("back");
		// Null checks let back(false) run from onCreateView before init has bound these views.
		if (_closeOverlayFirst && null != protocol_root_ll && protocol_root_ll.getVisibility() == View.VISIBLE) {
			protocol_root_ll.setVisibility(View.GONE);
		} else if (_closeOverlayFirst && null != selectPayMode_spm && selectPayMode_spm.getVisibility() == View.VISIBLE) {
			title_tv.setText(mContext.getResources().getString(R.string.ding_dan_que_ren));
			selectPayMode_spm.setVisibility(View.GONE);
		} else {
			// With no page manager, back does nothing at all.
			if (null != manager) {
				manager.back();
			}
		}
	}

	@Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		String couponID = null;
		if (null != manager) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (null != currentPage) {
				JSONObject parameter = currentPage.getPageParameter();
				if (null != parameter) {
					try {
						if (parameter.has(PARAM_COUPON_ID) && !parameter.isNull(PARAM_COUPON_ID)) {
							couponID = parameter.getString(PARAM_COUPON_ID);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		Log.info("backOpen couponID=" + couponID);
		// The panel is null if onCreateView backed out before init.
		if (null != selectPurchaseMode_spm) {
			if (!TextUtils.isEmpty(couponID)) {
				selectPurchaseMode_spm.updateUseCoupon(couponID);
			} else {
				selectPurchaseMode_spm.getMyCouponData();
			}
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
		// 从微信支付返回后查询订单状态
		if (null != selectPayModeItem) {
			PayMode payMode = selectPayModeItem.getPayMode();
			if (null != payMode && payMode == PayMode.weiXinPay) {
				if (isSendReqToWeiXin) {
					checkOrder();
				}
				isSendReqToWeiXin = false;
			}
		}
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		if (null != InitLibLiveLecture.mainInterface && InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		if (null != tipsDialog && tipsDialog.isShowing()) {
			tipsDialog.hide();
		}
		tipsDialog = null;
		if (null != webView_wv) {
			webView_wv.destroy();
		}
		super.onDestroy();
	}
}
