/*
 * Builds the order-confirmation panel: it shows the total price, lists payment choices as
 * SelectPayModeItem rows and can show an agreement checkbox row. setData resets the panel and
 * builds rows from the first purchase option and the purchase mode. It selects the first row by
 * default, and row taps go through setSelectPayModeItem, so at most one row is highlighted.
 * setData also starts an agreement lookup whose two handlers run in a chain: the list reply picks
 * the first agreement, and that agreement's version reply decides whether the checkbox row becomes
 * visible. The submit button passes the chosen item and that agreement to the listener.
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

import com.syterix.aqua.object.aquaObject;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.view.SelectPayModeItem.PayMode;
import com.syterix.liblivelecture.view.SelectPurchaseModeItem.PurchaseMode;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.RegAgreement;
import com.syterix.unionlogin.aqua.RegAgreementList;

import java.util.ArrayList;

public class SelectPayMode extends RelativeLayout{

	private static Logger Log = Logger.getLogger(SelectPayMode.class);
	
	/**
	 * Set on each setData call with a purchase item. It picks the accent color and is passed to
	 * every row, so each row's selected icon matches.
	 */
	private boolean isGreenSkin = false;
	
	/**
	 * Receives submit and agreement-link taps; while it is null, both do nothing.
	 */
	private OnCallBackListener onCallBackListener = null;
	
	private RelativeLayout totalRoot_rl = null;
	private TextView submitBt_tv = null;
	private TextView totalValue_tv = null;
	private LinearLayout selectModeRoot_ll = null;

	/**
	 * The highlighted row. Only setSelectPayModeItem gives it a non-null value, and setData clears
	 * it.
	 */
	private SelectPayModeItem selectPayModeItem = null;
	/**
	 * Set only for the free and limited-free modes. It is never added to the layout, and while it
	 * is non-null, submit sends it instead of the highlighted row.
	 */
	private SelectPayModeItem freeSelectPayModeItem = null;
	
	/**
	 * Assigned only when setData gets a non-null purchase item, so a null item leaves the previous
	 * offering in place for getOffering.
	 */
	private Offering offering = null;
	private LinearLayout protocolRoot_ll;
	private ImageView protocolGo_iv;
	
	/**
	 * Cleared by setData together with regAgreement, so a submit made before the lookup finishes
	 * passes a null agreement.
	 */
	private RegAgreementList regAgreementList = null;
	private RegAgreement regAgreement = null;

	private UnionGlobalData unionGlobalData = null;
	
	public SelectPayMode(Context context) {
		this(context, null);
	}

	public SelectPayMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SelectPayMode(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		// Inflating with this as the root attaches the layout to the panel itself, so rootView is
		// this view and the lookups below search its children.
		View rootView = LayoutInflater.from(context).inflate(R.layout.mll_ppp_select_pay_mode_view, this);
		
		totalRoot_rl = (RelativeLayout)rootView.findViewById(R.id.mll_ppp_spmodev_totalRoot_rl);
		ViewUtils.setViewLayoutParams(totalRoot_rl, -1, 82);
		TextView totalLable_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_totalLable_tv);
		ViewUtils.setViewLayoutParams(totalLable_tv, -1, -1, new float[]{18});
		totalLable_tv.setTextSize(DisplayUtil.px2sp(36));
		
		submitBt_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_submitBt_tv);
		ViewUtils.setViewLayoutParams(submitBt_tv, 154, -1, new float[]{18});
		submitBt_tv.setTextSize(DisplayUtil.px2sp(28));
		submitBt_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCallBackListener != null){
					// Free modes take priority: a free item built by setData is submitted even
					// though it has no visible row. Otherwise the highlighted row is sent, which
					// may be null.
					if(freeSelectPayModeItem != null){
						onCallBackListener.submit(freeSelectPayModeItem, regAgreement);
					}else{
						onCallBackListener.submit(selectPayModeItem, regAgreement);
					}
				}
			}
		});
		
		totalValue_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_totalValue_tv);
		totalValue_tv.setTextSize(DisplayUtil.px2sp(38));
		
		TextView payModeSelectLabel_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_payModeSelectLabler_tv);
		ViewUtils.setViewLayoutParams(payModeSelectLabel_tv, -1, 50);
		payModeSelectLabel_tv.setPadding((int)DisplayUtil.widthpx2px(18), 0, 0, 0);
		selectModeRoot_ll = (LinearLayout)rootView.findViewById(R.id.mll_ppp_spmodev_selectModeRoot_ll);

		protocolRoot_ll = (LinearLayout)rootView.findViewById(R.id.mll_ppp_spmodev_protocolRoot_ll);
		ViewUtils.setViewLayoutParams(protocolRoot_ll, -1, -1);
		protocolGo_iv = (ImageView)rootView.findViewById(R.id.mll_ppp_spmodev_protocolGo_iv);
		ViewUtils.setViewLayoutParams(protocolGo_iv, 60, 60);
		protocolGo_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only ticks the box, and a second tap does not untick it; only setData
				// clears it.
				if(!protocolGo_iv.isSelected()){
					protocolGo_iv.setSelected(true);
					protocolGo_iv.setImageResource(R.drawable.mll_ppp_spmodev_protocol_s);
				}
			}
		});
		TextView protocolTip1_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_protocolTip1_iv);
		protocolTip1_tv.setTextSize(DisplayUtil.px2sp(26));
		TextView protocolTip2_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmodev_protocolTip2_iv);
		protocolTip2_tv.setTextSize(DisplayUtil.px2sp(26));
		// The second tip text works as the agreement link and forwards the current agreement,
		// possibly null.
		protocolTip2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCallBackListener != null){
					onCallBackListener.protocolClick(regAgreement);
				}
			}
		});

	}
	
	public void setOnCallBackListener(OnCallBackListener _onCallBackListener){
		onCallBackListener = _onCallBackListener;
	}

	/**
	 * Rebuilds the panel for a new purchase and can be called repeatedly, because the first block
	 * undoes what a previous call built. The total and rows stay hidden unless the item, its mode,
	 * its offering and a non-null first purchase option all exist.
	 */
	public void setData(SelectPurchaseModeItem _selectPurchaseModeItem, UnionGlobalData _unionGlobalData, CoursehourBooking _coursehourBooking){
		Log.info("setData _selectPurchaseModeItem=" + _selectPurchaseModeItem + "; _unionGlobalData=" + _unionGlobalData + "; _coursehourBooking=" + _coursehourBooking);

		totalRoot_rl.setVisibility(View.GONE);
		selectModeRoot_ll.removeAllViewsInLayout();
		freeSelectPayModeItem = null;
		selectPayModeItem = null;
		regAgreementList = null;
		regAgreement = null;
		protocolRoot_ll.setVisibility(View.GONE);
		protocolGo_iv.setSelected(false);
		protocolGo_iv.setImageResource(R.drawable.mll_ppp_spmodev_protocol_n);

		unionGlobalData = _unionGlobalData;

		// The agreement lookup does not depend on the purchase data, and its reply arrives later
		// on regAgreementListHandler.
		if(unionGlobalData != null){
			regAgreementList = new RegAgreementList(unionGlobalData.getUnionLogin(), unionGlobalData.getTifAqua());
			regAgreementList.update(regAgreementListHandler);
		}

		if(_selectPurchaseModeItem != null){
			isGreenSkin = _selectPurchaseModeItem.getIsGreenSkin();
			offering = _selectPurchaseModeItem.getOffering();
			if(isGreenSkin){
				totalValue_tv.setTextColor(0xff11d19b);
				submitBt_tv.setBackgroundColor(0xff11d19b);
			}else{
				totalValue_tv.setTextColor(0xffe77046);
				submitBt_tv.setBackgroundColor(0xffe77046);
			}
			Offering _offering = _selectPurchaseModeItem.getOffering();
			PurchaseMode purchaseMode = _selectPurchaseModeItem.getPurchaseMode();
			// Only the first purchase option is read, for both the price and the rows.
			if(purchaseMode != null && _offering != null && _offering.purchase_options != null && _offering.purchase_options.length > 0){
				Offering.PurchaseOption purchaseOption = _offering.purchase_options[0];
				if(purchaseOption != null){
					totalRoot_rl.setVisibility(View.VISIBLE);
					// A zero price takes this branch whatever the mode. For example, a cash option
					// priced 0 shows a zero total and no Alipay or WeChat rows. Free items get no
					// visible row, so the list stays empty.
					if(purchaseMode == PurchaseMode.free || purchaseOption.exe_price == 0){
						totalValue_tv.setText("\u00a50");
						freeSelectPayModeItem = new SelectPayModeItem(getContext());
						freeSelectPayModeItem.setData(isGreenSkin, PayMode.freePay, null, null);
					}else if(purchaseMode == PurchaseMode.limitFree){
						totalValue_tv.setText("\u00a50");
						freeSelectPayModeItem = new SelectPayModeItem(getContext());
						freeSelectPayModeItem.setData(isGreenSkin, PayMode.limitFreePay, null, null);
					}else if(purchaseMode == PurchaseMode.integral){
						// Shows the price with a points suffix. The single points row needs the
						// global data for the user's balance, so without it the list stays empty.
						totalValue_tv.setText(purchaseOption.exe_price + "积分");
						if(unionGlobalData != null){
							SelectPayModeItem selectPayModeItem = new SelectPayModeItem(getContext());
							selectPayModeItem.setData(isGreenSkin, PayMode.integralPay, null, unionGlobalData.getUserPoints());
							selectPayModeItem.setSelectStatus(false);
							selectPayModeItem.setLine(true);
							selectPayModeItem.setOnCallBackListener(new SelectPayModeItem.OnCallBackListener() {
								@Override
								public void itemClick(SelectPayModeItem _selectPayModeItem) {
									Log.info("itemClick _selectPayModeItem=" + _selectPayModeItem);
									setSelectPayModeItem(_selectPayModeItem);
								}
							});
							selectModeRoot_ll.addView(selectPayModeItem);
						}
					}else if(purchaseMode == PurchaseMode.courseBooking){
						// Adds one row per product with a non-empty ticket_id. Only the product at
						// the list's last index gets the full bottom line, so if that product is
						// skipped, no added row has one.
						totalValue_tv.setText(purchaseOption.exe_price + "练习包次数");
						if(_coursehourBooking != null){
							ArrayList<MyProduct> myProductList = _coursehourBooking.getProductList();
							if(myProductList != null && myProductList.size() > 0){
								for(int i=0; i<myProductList.size(); i++){
									MyProduct myProduct = myProductList.get(i);
									if(myProduct != null && !TextUtils.isEmpty(myProduct.ticket_id)){
										SelectPayModeItem selectPayModeItem = new SelectPayModeItem(getContext());
										selectPayModeItem.setData(isGreenSkin, PayMode.courseBookingPay, myProduct, null);
										selectPayModeItem.setSelectStatus(false);
										if(i == myProductList.size() - 1){
											selectPayModeItem.setLine(true);
										}else{
											selectPayModeItem.setLine(false);
										}
										selectPayModeItem.setOnCallBackListener(new SelectPayModeItem.OnCallBackListener() {
											@Override
											public void itemClick(SelectPayModeItem _selectPayModeItem) {
												Log.info("itemClick _selectPayModeItem=" + _selectPayModeItem);
												setSelectPayModeItem(_selectPayModeItem);
											}
										});
										selectModeRoot_ll.addView(selectPayModeItem);
									}
								}
							}
						}
					}else if(purchaseMode == PurchaseMode.rmb){
						// Cash mode adds two rows: WeChat first, then Alipay last with the bottom
						// line. That makes WeChat the row selected by default below.
						totalValue_tv.setText("\u00a5" + purchaseOption.exe_price);

						SelectPayModeItem selectPayModeItem = new SelectPayModeItem(getContext());
						selectPayModeItem.setData(isGreenSkin, PayMode.weiXinPay, null, null);
						selectPayModeItem.setSelectStatus(false);
						selectPayModeItem.setLine(false);
						selectPayModeItem.setOnCallBackListener(new SelectPayModeItem.OnCallBackListener() {
							@Override
							public void itemClick(SelectPayModeItem _selectPayModeItem) {
								Log.info("itemClick _selectPayModeItem=" + _selectPayModeItem);
								setSelectPayModeItem(_selectPayModeItem);
							}
						});
						selectModeRoot_ll.addView(selectPayModeItem);

						// The local variable is reused for the second row; the first row is
						// already attached to the layout.
						selectPayModeItem = new SelectPayModeItem(getContext());
						selectPayModeItem.setData(isGreenSkin, PayMode.aliPay, null, null);
						selectPayModeItem.setSelectStatus(false);
						selectPayModeItem.setLine(true);
						selectPayModeItem.setOnCallBackListener(new SelectPayModeItem.OnCallBackListener() {
							@Override
							public void itemClick(SelectPayModeItem _selectPayModeItem) {
								Log.info("itemClick _selectPayModeItem=" + _selectPayModeItem);
								setSelectPayModeItem(_selectPayModeItem);
							}
						});
						selectModeRoot_ll.addView(selectPayModeItem);
					}
					// Highlights the first row by default. With no rows, as in the free modes,
					// nothing is highlighted and submit sends the free item or null.
					if(selectModeRoot_ll.getChildCount() > 0) {
						setSelectPayModeItem((SelectPayModeItem)selectModeRoot_ll.getChildAt(0));
					}
				}
			}
		}
	}

	/**
	 * True only after the user has ticked the box since the last setData.
	 */
	public boolean isSelectProtocol(){
		return protocolGo_iv.isSelected();
	}

	/**
	 * Only regAgreementHandler makes this row visible, and setData hides it again.
	 */
	public boolean isShowProtocol(){
		return protocolRoot_ll.getVisibility() == View.VISIBLE;
	}

	public Offering getOffering(){
		return offering;
	}

	/**
	 * 设置选中的item
	 * @param _selectPayModeItem item
	 */
	private void setSelectPayModeItem(SelectPayModeItem _selectPayModeItem){
		Log.info("setSelectPayModeItem _selectPayModeItem=" + _selectPayModeItem);
		// Deselects the previous row before selecting the new one, so at most one row is
		// highlighted; a null argument changes nothing.
		if(_selectPayModeItem != null){
			if(this.selectPayModeItem != null){
				this.selectPayModeItem.setSelectStatus(false);
			}
			_selectPayModeItem.setSelectStatus(true);
			this.selectPayModeItem = _selectPayModeItem;
		}
	}

	/**
	 * Handler(Callback) binds to the Looper of the thread that builds the view, so the reply runs
	 * there. It reads the regAgreementList field at reply time, which means it uses whichever list
	 * the latest setData created, or nothing if that list is null.
	 */
	private Handler regAgreementListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("regAgreementListHandler msg.what=" + msg.what);

			if(regAgreementList != null) {
				ArrayList<aquaObject> _list = regAgreementList.getList();
				if(_list != null && _list.size() > 0){
					// Only the first agreement is used; its version request replies on
					// regAgreementHandler.
					regAgreement = (RegAgreement)_list.get(0);
					regAgreement.getUserRegisterAgreementVersion(regAgreementHandler);
				}
			}
			return false;
		}
	});

	private Handler regAgreementHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("regAgreementHandler msg.what=" + msg.what + "; msg.obj=" + msg.obj);
			String version = null;
			// A null obj leaves version null, and it is passed to compareVersion as it is.
			if(msg.obj != null){
				version = (String)msg.obj;
			}

			if(regAgreement != null){
				int result = RegAgreement.compareVersion(version, regAgreement.objectName);
				// Only a positive result shows the row; zero or a negative result leaves it
				// hidden, as setData left it.
				if(result > 0){
					protocolRoot_ll.setVisibility(View.VISIBLE);
				}
			}

			return false;
		}
	});

	/**
	 * submit receives the free item or the highlighted row, either of which may be null, together
	 * with the agreement found so far.
	 */
	public interface OnCallBackListener{
		void submit(SelectPayModeItem _selectPayModeItem, RegAgreement _regAgreement);
		void protocolClick(RegAgreement _regAgreement);
	}

}
