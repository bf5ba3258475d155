/*
 * Shows a list of purchase offerings for a live course, a course-hour booking or a product, lets
 * the user pick one, and fills in a total bar and an optional coupon summary for the pick. setData
 * sorts the offerings, builds one SelectPurchaseModeItem per offering and routes item clicks to
 * setSelectItem. setSelectItem updates the submit button and then the statistics. The statistics
 * may start a coupon fetch whose result comes back through getMyCouponListHandler and redraws
 * them. The source object is chosen with the same precedence everywhere: coursehourBooking, then
 * liveCourse, then product.
 */
package com.syterix.liblivelecture.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.view.SelectPurchaseModeItem.PurchaseMode;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Offering.PurchaseOption;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 选择购买模式页面
 */
public class SelectPurchaseMode extends RelativeLayout {

	private static Logger Log = Logger.getLogger(SelectPurchaseMode.class);

	/**
	 * Picks the accent color for the total, button and coupon text: 0xff11d19b when true,
	 * 0xffe77046 when false. It is only updated when setData gets a non-empty offerings array.
	 */
	private boolean isGreenSkin = false;

	/**
	 * Holds the caller's array itself, which setData sorts in place.
	 */
	private Offering[] offerings = null;
	private OnCallBackListener onCallBackListener = null;

	private RelativeLayout totalRoot_rl = null;
	private TextView submitBt_tv = null;
	private TextView totalValue_tv = null;
	private LinearLayout selectModeRoot_ll = null;
	private LinearLayout statisticsRoot_ll = null;
	private TextView statisticsOrgPriceValue_tv = null;
	private TextView statisticsCouponPrice_tv = null;
	private TextView statisticsExePriceValue_tv = null;

	/**
	 * The single selected item, or null when none; only setSelectItem assigns it.
	 */
	private SelectPurchaseModeItem selectedPurchaseModeItem = null;

	/**
	 * setData overwrites all three sources on every call, so a source from an earlier call never
	 * lingers.
	 */
	private LiveCourse liveCourse = null;
	private Product product = null;
	private CoursehourBooking coursehourBooking = null;

	/**
	 * Active coupons from the last fetch. While it is empty, the statistics show a placeholder and
	 * may trigger a new fetch.
	 */
	private ArrayList<Coupon> couponData = new ArrayList<Coupon>();

	/**
	 * 更新优惠券使用状态结果回调,完成后重新获取优惠券列表
	 */
	public Handler updateUseCouponHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hides the spinner that updateUseCoupon showed, then refetches the coupon list so the
			// summary reflects the new usage state; msg is only logged. Returning false lets the
			// Handler's own handleMessage run after this callback.
			Log.info("updateUseCouponHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			getMyCouponData();
			return false;
		}
	});

	/**
	 * 获取我的优惠券列表结果回调
	 */
	private Handler getMyCouponListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getMyCouponListHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// Cleared first so coupons from a previous source or fetch never survive, even when no
			// source is set.
			couponData.clear();

			ArrayList<Coupon> temp = new ArrayList<Coupon>();
			// Reads the fetched list back from whichever source getMyCouponData asked, using the
			// same precedence.
			if (coursehourBooking != null) {
				coursehourBooking.getMyCouponList(temp);
			} else if (liveCourse != null) {
				liveCourse.getMyCouponList(temp);
			} else if (product != null) {
				product.getMyCouponList(temp);
			}
			// Inactive coupons are dropped, so the "N张可用" count only counts active ones.
			for (Coupon item : temp) {
				if (item.active) {
					couponData.add(item);
				}
			}
			// Passes false so an empty result does not call getMyCouponData again, which would
			// loop fetch after fetch.
			setStatisticsDataBySelectItem(false);
			return false;
		}
	});

	public SelectPurchaseMode(Context context) {
		this(context, null);
	}

	public SelectPurchaseMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectPurchaseMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout's children directly to this view.
		View content = LayoutInflater.from(context).inflate(R.layout.mll_ppp_select_purchase_mode_view, this);
		this.totalRoot_rl = (RelativeLayout) content.findViewById(R.id.mll_ppp_spmv_totalRoot_rl);
		ViewUtils.setViewLayoutParams(this.totalRoot_rl, LayoutParams.MATCH_PARENT, 82);
		TextView totalLable_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_totalLable_tv);
		ViewUtils.setViewLayoutParams(totalLable_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 18 });
		totalLable_tv.setTextSize(DisplayUtil.px2sp(36));
		this.submitBt_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_submitBt_tv);
		ViewUtils.setViewLayoutParams(this.submitBt_tv, 154, LayoutParams.MATCH_PARENT, new float[] { 18 });
		this.submitBt_tv.setTextSize(DisplayUtil.px2sp(28));
		// The current selection is passed as is, so the listener gets null when nothing is
		// selected.
		this.submitBt_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCallBackListener != null) {
					onCallBackListener.submit(selectedPurchaseModeItem);
				}
			}
		});
		this.totalValue_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_totalValue_tv);
		this.totalValue_tv.setTextSize(DisplayUtil.px2sp(38));
		TextView purchaseModeSelectLabel_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_purchaseModeSelectLabler_tv);
		ViewUtils.setViewLayoutParams(purchaseModeSelectLabel_tv, LayoutParams.MATCH_PARENT, 50);
		purchaseModeSelectLabel_tv.setPadding((int) DisplayUtil.widthpx2px(18), 0, 0, 0);
		this.selectModeRoot_ll = (LinearLayout) content.findViewById(R.id.mll_ppp_spmv_selectModeRoot_ll);

		this.statisticsRoot_ll = (LinearLayout) content.findViewById(R.id.mll_ppp_spmv_statisticsRoot_ll);
		View statisticsTopSpace_v = content.findViewById(R.id.mll_ppp_spmv_statisticsTopSpace_v);
		ViewUtils.setViewLayoutParams(statisticsTopSpace_v, LayoutParams.MATCH_PARENT, 21);
		TextView statisticsOrgPriceLable_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsOrgPriceLable_tv);
		ViewUtils.setViewLayoutParams(statisticsOrgPriceLable_tv, LayoutParams.MATCH_PARENT, 78, new float[] { 18 });
		statisticsOrgPriceLable_tv.setTextSize(DisplayUtil.px2sp(28));
		this.statisticsOrgPriceValue_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsOrgPriceValue_tv);
		ViewUtils.setViewLayoutParams(this.statisticsOrgPriceValue_tv, LayoutParams.MATCH_PARENT, 78, new float[] { 0, 0, 47 });
		this.statisticsOrgPriceValue_tv.setTextSize(DisplayUtil.px2sp(30));
		View statisticsOrgPriceLine_v = content.findViewById(R.id.mll_ppp_spmv_statisticsOrgPriceLine_v);
		ViewUtils.setViewLayoutParams(statisticsOrgPriceLine_v, LayoutParams.MATCH_PARENT, 2, new float[] { 7, 0, 7 });
		RelativeLayout statisticsCoupon_rl = (RelativeLayout) content.findViewById(R.id.mll_ppp_spmv_statisticsCoupon_rl);
		ViewUtils.setViewLayoutParams(statisticsCoupon_rl, LayoutParams.MATCH_PARENT, 78);
		// The view only reports the tap on the coupon row; the caller picks a coupon and can then
		// call updateUseCoupon.
		statisticsCoupon_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCallBackListener != null) {
					onCallBackListener.couponBtnClick();
				}
			}
		});
		ImageView statisticsCouponArrow_iv = (ImageView) content.findViewById(R.id.mll_ppp_spmv_statisticsCouponArrow_iv);
		ViewUtils.setViewLayoutParams(statisticsCouponArrow_iv, 14, 35, new float[] { 0, 0, 26 });
		this.statisticsCouponPrice_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsCouponPrice_tv);
		ViewUtils.setViewLayoutParams(this.statisticsCouponPrice_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 0, 20 });
		this.statisticsCouponPrice_tv.setTextSize(DisplayUtil.px2sp(24));
		ImageView statisticsCouponLogo_iv = (ImageView) content.findViewById(R.id.mll_ppp_spmv_statisticsCouponLogo_iv);
		ViewUtils.setViewLayoutParams(statisticsCouponLogo_iv, 36, 36, new float[] { 18 });
		TextView statisticsCouponName_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsCouponName_tv);
		ViewUtils.setViewLayoutParams(statisticsCouponName_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 10, 0, 10 });
		statisticsCouponName_tv.setTextSize(DisplayUtil.px2sp(28));
		View statisticsCouponLine_v = content.findViewById(R.id.mll_ppp_spmv_statisticsCouponLine_v);
		ViewUtils.setViewLayoutParams(statisticsCouponLine_v, LayoutParams.MATCH_PARENT, 2, new float[] { 7, 0, 7 });
		TextView statisticsExePriceLable_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsExePriceLable_tv);
		ViewUtils.setViewLayoutParams(statisticsExePriceLable_tv, LayoutParams.MATCH_PARENT, 78, new float[] { 18 });
		statisticsExePriceLable_tv.setTextSize(DisplayUtil.px2sp(28));
		this.statisticsExePriceValue_tv = (TextView) content.findViewById(R.id.mll_ppp_spmv_statisticsExePriceValue_tv);
		ViewUtils.setViewLayoutParams(this.statisticsExePriceValue_tv, LayoutParams.MATCH_PARENT, 78, new float[] { 0, 0, 47 });
		this.statisticsExePriceValue_tv.setTextSize(DisplayUtil.px2sp(30));
		View statisticsBottomLine_v = content.findViewById(R.id.mll_ppp_spmv_statisticsBottomLine_v);
		ViewUtils.setViewLayoutParams(statisticsBottomLine_v, LayoutParams.MATCH_PARENT, 1);
	}

	public void setOnCallBackListener(OnCallBackListener listener) {
		this.onCallBackListener = listener;
	}

	/**
	 * 设置购买选项数据并创建选项列表
	 * 
	 * @param _isGreenSkin 是否是绿色皮肤
	 * @param _offerings 购买选项数据
	 * @param _liveCourse 课程
	 * @param _coursehourBooking 课程
	 * @param _product 课程
	 */
	public void setData(boolean _isGreenSkin, Offering[] _offerings, LiveCourse _liveCourse, CoursehourBooking _coursehourBooking, Product _product) {
		Log.info("setData _isGreenSkin=" + _isGreenSkin + "; _offerings=" + _offerings);
		// Stays hidden until setStatisticsDataBySelectItem shows it, so null or empty offerings
		// leave an empty list with no total bar.
		this.totalRoot_rl.setVisibility(GONE);
		this.selectModeRoot_ll.removeAllViewsInLayout();
		this.liveCourse = _liveCourse;
		this.coursehourBooking = _coursehourBooking;
		this.product = _product;
		// With null or empty offerings, isGreenSkin and offerings keep their values from the last
		// successful call.
		if (_offerings != null && _offerings.length > 0) {
			this.isGreenSkin = _isGreenSkin;
			if (this.isGreenSkin) {
				this.totalValue_tv.setTextColor(0xff11d19b);
			} else {
				this.totalValue_tv.setTextColor(0xffe77046);
			}
			this.offerings = _offerings;
			// Sorts ascending by the first purchase option's exe_price, so the cheapest offering
			// is listed first.
			Arrays.sort(this.offerings, new OfferingsComparator());
			for (int i = 0; i < this.offerings.length; i++) {
				final SelectPurchaseModeItem item = new SelectPurchaseModeItem(getContext());
				// Only a live course passes its tags to the item; the other two sources pass null.
				if (this.coursehourBooking != null) {
					item.setData(this.isGreenSkin, this.offerings[i], null);
				} else if (this.liveCourse != null) {
					item.setData(this.isGreenSkin, this.offerings[i], liveCourse.tags);
				} else if (this.product != null) {
					item.setData(this.isGreenSkin, this.offerings[i], null);
				}
				item.setSelectStatus(false);
				item.setJianIcon(false);
				// Only the last item gets setLine(true).
				if (i == this.offerings.length - 1) {
					item.setLine(true);
				} else {
					item.setLine(false);
				}
				item.setOnCallBackListener(new SelectPurchaseModeItem.OnCallBackListener() {
					@Override
					public void itemClick(SelectPurchaseModeItem _payModeItemView) {
						Log.info("itemClick _payModeItemView=" + _payModeItemView);
						setSelectItem(_payModeItemView);
					}
				});
				this.selectModeRoot_ll.addView(item);
			}
			// A single offering is selected automatically. With several, none is selected: the
			// total bar still shows, but the button is gray.
			if (this.selectModeRoot_ll.getChildCount() == 1) {
				this.setSelectItem((SelectPurchaseModeItem) this.selectModeRoot_ll.getChildAt(0));
			} else {
				this.setSelectItem(null);
			}
		}
	}

	/**
	 * 设置 提交按钮 文本.
	 */
	private void setSubmitBtStatus() {
		Log.info("setSubmitBtStatus");
		// Does nothing while the list is empty. If the selected item lacks a mode, an offering or
		// a first option, the button keeps its previous text and color.
		if (selectModeRoot_ll != null && selectModeRoot_ll.getChildCount() > 0) {
			if (selectedPurchaseModeItem != null) {
				SelectPurchaseModeItem.PurchaseMode pm = selectedPurchaseModeItem.getPurchaseMode();
				Offering _offering = selectedPurchaseModeItem.getOffering();
				if (pm != null && _offering != null && _offering.purchase_options != null && _offering.purchase_options.length > 0) {
					PurchaseOption selectPurchaseOption = _offering.purchase_options[0];
					if (selectPurchaseOption != null) {
						// "立即报名" is shown for free or limitFree modes, or when the first option's
						// exe_price is exactly 0.0f; any other price shows "去结算".
						if (pm == PurchaseMode.free || pm == PurchaseMode.limitFree || selectPurchaseOption.exe_price == 0.0f) {
							this.submitBt_tv.setText(getContext().getResources().getString(R.string.li_ji_bao_ming));
						} else {
							this.submitBt_tv.setText(getContext().getResources().getString(R.string.qu_jie_suan));
						}
						if (this.isGreenSkin) {
							this.submitBt_tv.setBackgroundColor(0xff11d19b);
						} else {
							this.submitBt_tv.setBackgroundColor(0xffe77046);
						}
					}
				}
			} else {
				// With no selection the button shows "去结算" on gray 0xffbebebe.
				this.submitBt_tv.setText(getContext().getResources().getString(R.string.qu_jie_suan));
				this.submitBt_tv.setBackgroundColor(0xffbebebe);
			}
		}
	}

	/**
	 * 设置 选中哪一条的数据.
	 * 
	 * @param _selectedPurchaseModeItem 选中数据
	 */
	private void setSelectItem(SelectPurchaseModeItem _selectedPurchaseModeItem) {
		Log.info("setSelectItem _selectedPurchaseModeItem=" + _selectedPurchaseModeItem);
		// Clearing the old selection first keeps at most one item marked. Clicking the same item
		// again clears it and then sets it again.
		if (this.selectedPurchaseModeItem != null) {
			this.selectedPurchaseModeItem.setSelectStatus(false);
		}
		if (_selectedPurchaseModeItem != null) {
			_selectedPurchaseModeItem.setSelectStatus(true);
		}
		this.selectedPurchaseModeItem = _selectedPurchaseModeItem;
		this.setSubmitBtStatus();
		// Passes true so an empty coupon list may start a fetch.
		this.setStatisticsDataBySelectItem(true);
	}

	/**
	 * 设置统计数据.
	 * 
	 * @param _isHasGetCouponData 优惠券数据为空时是否去获取优惠券数据
	 */
	private void setStatisticsDataBySelectItem(boolean _isHasGetCouponData) {
		Log.info("setStatisticsDataBySelectItem selectedPurchaseModeItem=" + this.selectedPurchaseModeItem + "; _isHasGetCouponData=" + _isHasGetCouponData);
		// Each call resets to a visible total bar with the statistics hidden and the total blank,
		// so a selection without a usable option shows an empty total.
		this.totalRoot_rl.setVisibility(VISIBLE);
		this.statisticsRoot_ll.setVisibility(GONE);
		this.totalValue_tv.setText(null);
		if (this.selectedPurchaseModeItem != null) {
			Offering _offering = this.selectedPurchaseModeItem.getOffering();
			PurchaseMode pm = this.selectedPurchaseModeItem.getPurchaseMode();
			if (_offering != null && pm != null && _offering.purchase_options != null && _offering.purchase_options.length > 0) {
				PurchaseOption selectPurchaseOption = _offering.purchase_options[0];
				if (selectPurchaseOption != null) {
					/* 优惠券统计 */
					if (this.selectedPurchaseModeItem.isCanCoupon() == true) {
						this.statisticsRoot_ll.setVisibility(VISIBLE);
						// In the summary, free and limitFree prices are shown in ¥ like rmb, with
						// the real price and exe_price. The total below still shows ¥0 for them.
						if (pm == PurchaseMode.free || pm == PurchaseMode.limitFree || pm == PurchaseMode.rmb) {
							this.statisticsOrgPriceValue_tv.setText("¥" + selectPurchaseOption.price);
							this.statisticsExePriceValue_tv.setText("¥" + selectPurchaseOption.exe_price);
						} else if (pm == PurchaseMode.integral) {
							this.statisticsOrgPriceValue_tv.setText(selectPurchaseOption.price + "积分");
							this.statisticsExePriceValue_tv.setText(selectPurchaseOption.exe_price + "积分");
						} else if (pm == PurchaseMode.courseBooking) {
							this.statisticsOrgPriceValue_tv.setText(selectPurchaseOption.price + "练习包次数");
							this.statisticsExePriceValue_tv.setText(selectPurchaseOption.exe_price + "练习包次数");
						}
						// With coupons loaded, the text shows the coupon matched to this offering,
						// or else how many active coupons are available.
						if (this.couponData.size() > 0) {
							Coupon coupon = this.findCouponByCouponData();
							if (coupon != null && TextUtils.isEmpty(coupon.type) == false) {
								if (coupon.type.compareTo("free") == 0) {
									this.statisticsCouponPrice_tv.setText("限时免费");
								} else if (coupon.type.compareTo("discount") == 0) {
									// The discount is divided by ten: a discount of 85 gives 8.5
									// and shows "8.5折".
									this.statisticsCouponPrice_tv.setText(coupon.discount / 10.0 + "折");
								} else if (coupon.type.compareTo("minus") == 0) {
									this.statisticsCouponPrice_tv.setText("-¥" + coupon.minus_price);
								}
								if (this.isGreenSkin) {
									this.statisticsCouponPrice_tv.setTextColor(0xff11d19b);
								} else {
									this.statisticsCouponPrice_tv.setTextColor(0xffe77046);
								}
							} else {
								// No matching coupon: gray text with the count, e.g. three active
								// coupons shows "3张可用".
								this.statisticsCouponPrice_tv.setTextColor(0xffa5a5a5);
								this.statisticsCouponPrice_tv.setText(this.couponData.size() + "张可用");
							}
						} else {
							this.statisticsCouponPrice_tv.setTextColor(0xffa5a5a5);
							this.statisticsCouponPrice_tv.setText("进入兑换课程劵");
							// A fetch starts only when the caller allows it; the fetch result
							// redraws with false.
							if (_isHasGetCouponData == true) {
								this.getMyCouponData();
							}
						}
					}
					/* 统计总价 */
					if (pm == PurchaseMode.free) {
						this.totalValue_tv.setText("¥0");
					} else if (pm == PurchaseMode.limitFree) {
						this.totalValue_tv.setText("¥0");
					} else if (pm == PurchaseMode.integral) {
						this.totalValue_tv.setText(selectPurchaseOption.exe_price + "积分");
					} else if (pm == PurchaseMode.courseBooking) {
						this.totalValue_tv.setText(selectPurchaseOption.exe_price + "练习包次数");
					} else if (pm == PurchaseMode.rmb) {
						this.totalValue_tv.setText("¥" + selectPurchaseOption.exe_price);
					}
				}
			}
		}
	}

	/**
	 * 更新此优惠券的状态.
	 */
	public void updateUseCoupon(String _couponID) {
		Log.info("updateUseCoupon _couponID=" + _couponID);
		// Without a selection or with an empty id, no request is made and no spinner is shown.
		if (this.selectedPurchaseModeItem != null && TextUtils.isEmpty(_couponID) == false) {
			Offering _offering = this.selectedPurchaseModeItem.getOffering();
			if (_offering != null) {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				// updateUseCouponHandler receives the result, hides the spinner and refetches
				// coupons.
				_offering.updateUseCoupon(_couponID, this.updateUseCouponHandler);
			}
		}
	}

	/**
	 * 获取我的优惠券列表.
	 */
	public void getMyCouponData() {
		Log.info("getMyCouponData");
		// The spinner is shown only when a source exists; getMyCouponListHandler hides it again.
		if (this.coursehourBooking != null) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			this.coursehourBooking.getMyCouponList(this.getMyCouponListHandler);
		} else if (this.liveCourse != null) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			this.liveCourse.getMyCouponList(this.getMyCouponListHandler);
		} else if (this.product != null) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			this.product.getMyCouponList(this.getMyCouponListHandler);
		}
	}

	/**
	 * 通过优惠券列表,找到此Offering使用的优惠券.
	 * 
	 * @return 此Offering可用的优惠券
	 */
	private Coupon findCouponByCouponData() {
		Log.info("findCouponByCouponData selectedPurchaseModeItem=" + this.selectedPurchaseModeItem);
		Coupon result = null;
		// Returns null when nothing is selected, no coupons are loaded, the item cannot use
		// coupons or the offering has no coupon_id.
		if (this.selectedPurchaseModeItem != null && this.couponData.size() > 0) {
			boolean _isCanCoupon = this.selectedPurchaseModeItem.isCanCoupon();
			Offering _offering = this.selectedPurchaseModeItem.getOffering();
			if (_isCanCoupon == true && _offering != null && TextUtils.isEmpty(_offering.coupon_id) == false) {
				// The loop does not stop at the first match, so if two coupons share the
				// offering's coupon_id, the later one in the list is returned.
				for (int i = 0; i < this.couponData.size(); i++) {
					final Coupon coupon = this.couponData.get(i);
					if (coupon != null && TextUtils.isEmpty(coupon.coupon_id) == false) {
						if (coupon.coupon_id.compareTo(_offering.coupon_id) == 0) {
							result = coupon;
						}
					}
				}
			}
		}
		return result;
	}

	public interface OnCallBackListener {
		public void submit(final SelectPurchaseModeItem _selectedPurchaseModeItem);

		public void couponBtnClick();
	}

	/**
	 * Orders offerings by the exe_price of their first purchase option, e.g. 30 against 0 gives 1,
	 * so 30 goes after 0.
	 */
	class OfferingsComparator implements Comparator<Offering> {

		@Override
		public int compare(Offering lhs, Offering rhs) {
			Offering.PurchaseOption selectPurchaseOption1 = null;
			if (lhs != null && lhs.purchase_options != null && lhs.purchase_options.length > 0) {
				selectPurchaseOption1 = lhs.purchase_options[0];
			}
			Offering.PurchaseOption selectPurchaseOption2 = null;
			if (rhs != null && rhs.purchase_options != null && rhs.purchase_options.length > 0) {
				selectPurchaseOption2 = rhs.purchase_options[0];
			}
			// Equal prices, and any offering that is null or has no options, give 0. Arrays.sort
			// on objects is stable, so such offerings keep their relative input order.
			int result = 0;
			if (selectPurchaseOption1 != null && selectPurchaseOption2 != null) {
				if (selectPurchaseOption1.exe_price > selectPurchaseOption2.exe_price) {
					result = 1;
				} else if (selectPurchaseOption1.exe_price < selectPurchaseOption2.exe_price) {
					result = -1;
				}
			}
			return result;
		}
	}

}
