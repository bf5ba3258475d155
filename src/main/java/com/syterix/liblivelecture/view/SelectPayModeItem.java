/*
 * Shows one payment choice as a row with a select icon, a logo, a name and a tip, and reports taps
 * on the whole row to its listener. setData fills the row according to the pay mode. A
 * course-booking row shows the product and its validity dates, a points row shows the balance and
 * refreshes it asynchronously, and the Alipay and WeChat rows show fixed labels. The owner then
 * sets the selected state and the separator style. Because the selected icon color depends on the
 * skin passed to setData, setData must be called first.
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

import com.syterix.liblivelecture.R;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.Points;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPayModeItem extends LinearLayout {

	private static Logger Log = Logger.getLogger(SelectPayModeItem.class);

	/**
	 * Null until setData gets a non-null mode; it is read back through getPayMode.
	 */
	private PayMode payMode = null;
	private boolean isGreenSkin = false;
	private MyProduct myProduct = null;
	private Points points = null;
	private boolean isSelected = false;
	
	private OnCallBackListener onCallBackListener = null;

	private ImageView selectStatus_iv = null;
	private ImageView logoIcon_iv = null;
	private TextView name_tv = null;
	private TextView tip_tv = null;
	private View listItemLine = null;
	private View listBottomLine = null;

	public SelectPayModeItem(Context context) {
		this(context, null);
	}

	public SelectPayModeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SelectPayModeItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		View rootView = LayoutInflater.from(context).inflate(R.layout.mll_ppp_select_pay_mode_item, this);

		LinearLayout root_ll = (LinearLayout)rootView.findViewById(R.id.mll_ppp_spmi_root_ll);
		// The whole row is the tap target, and it passes this row so the owner can mark it
		// selected.
		root_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCallBackListener != null){
					onCallBackListener.itemClick(SelectPayModeItem.this);
				}
			}
		});

		RelativeLayout contentRoot_rl = (RelativeLayout)rootView.findViewById(R.id.mll_ppp_spmi_contentRoot_rl);
		ViewUtils.setViewLayoutParams(contentRoot_rl, -1, 78);

		selectStatus_iv = (ImageView)rootView.findViewById(R.id.mll_ppp_spmi_selectStatus_iv);
		ViewUtils.setViewLayoutParams(selectStatus_iv, 34, 35, new float[]{10, 0, 48});

		logoIcon_iv = (ImageView)rootView.findViewById(R.id.mll_ppp_spmi_logoIcon_iv);
		ViewUtils.setViewLayoutParams(logoIcon_iv, 51, 51, new float[]{18, 0, 10});

		name_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmi_name_tv);
		ViewUtils.setViewLayoutParams(name_tv, -1, -1, new float[]{0, 0, 20});
		name_tv.setTextSize(DisplayUtil.px2sp(27));

		tip_tv = (TextView)rootView.findViewById(R.id.mll_ppp_spmi_tip_tv);
		tip_tv.setTextSize(DisplayUtil.px2sp(22));

		listItemLine = rootView.findViewById(R.id.mll_ppp_spmi_listItemLine);
		ViewUtils.setViewLayoutParams(listItemLine, -1, 2, new float[]{7, 0, 7});

		listBottomLine = rootView.findViewById(R.id.mll_ppp_spmi_listBottomLine);
		ViewUtils.setViewLayoutParams(listBottomLine, -1, 1);
	}
	
	public void setOnCallBackListener(OnCallBackListener _onCallBackListener){
		onCallBackListener = _onCallBackListener;
	}

	public void setData(boolean _isGreenSkin, PayMode _payMode, MyProduct _myProduct, Points _points){
		Log.info("setData _isGreenSkin=" + _isGreenSkin + "; _payMode=" + _payMode + "; _myProduct=" + _myProduct + "; _points=" + _points);
		// A null mode returns before any field changes, so the data and display from a previous
		// call stay as they were.
		if(_payMode == null){
			return;
		}
		payMode = _payMode;
		isGreenSkin = _isGreenSkin;
		myProduct = _myProduct;
		points = _points;
		// freePay and limitFreePay match no branch, so such a row keeps the layout's default icon
		// and text; SelectPayMode never adds these rows to its list.
		if(payMode != null) {
			if(payMode == PayMode.courseBookingPay) {
				// A product without a ticket_id is stored, but the display is left untouched.
				if (myProduct != null && !TextUtils.isEmpty(myProduct.ticket_id)) {
					logoIcon_iv.setImageResource(R.drawable.mll_ppp_spvi_course_booking_icon);

					name_tv.setText(myProduct.title);
					String effective_time = "";
					String expire_time = "";
					if (!TextUtils.isEmpty(myProduct.effective_time)) {
						effective_time = dateFormat(myProduct.effective_time, "yyyy.MM.dd");
					}
					if (!TextUtils.isEmpty(myProduct.expire_time)) {
						expire_time = dateFormat(myProduct.expire_time, "yyyy.MM.dd");
					}
					// A missing or unparsable date gives an empty string, which leaves that side
					// of the range blank.
					tip_tv.setText("有效期间: " + effective_time + "   " + expire_time);
				}
			}else if(payMode == PayMode.integralPay){
				if(points != null){
					logoIcon_iv.setImageResource(R.drawable.mll_ppp_spvi_integral_icon);
					name_tv.setText("积分支付");
					// Shows the balance held now, then asks Points to refresh it; getPointsHandler
					// rewrites the tip when the reply arrives.
					tip_tv.setText("当前积分余额：" + points.points);
					points.get(getPointsHandler);
				}
			}else if(payMode == PayMode.aliPay){
				logoIcon_iv.setImageResource(R.drawable.mll_ppp_spvi_alipay_icon);
				name_tv.setText(getContext().getResources().getString(R.string.zhi_fu_bao_zhi_fu));
				tip_tv.setText(getContext().getResources().getString(R.string.tui_jian_zhi_fu_bao_yong_hu_shi_yong));
			}else if(payMode == PayMode.weiXinPay){
				logoIcon_iv.setImageResource(R.drawable.mll_ppp_spvi_weixinpay_icon);
				name_tv.setText(getContext().getResources().getString(R.string.wei_xin_zhi_fu));
				tip_tv.setText(getContext().getResources().getString(R.string.tui_jian_wei_xin_yong_hu_shi_yong));
			}
		}
	}

	/**
	 * The icon color comes from isGreenSkin, so calling this before setData always shows the
	 * non-green selected icon.
	 */
	public void setSelectStatus(boolean _isSelect){
		Log.info("setSelectStatus isSelect=" + _isSelect);
		isSelected = _isSelect;
		if(isSelected){
			if(isGreenSkin){
				selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_s_gre);
			}else{
				selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_s_org);
			}
		}else{
			selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_n);
		}
	}

	/**
	 * true shows the full-width bottom line and hides the inset separator; false does the reverse.
	 * SelectPayMode passes true for the last row of a list.
	 */
	public void setLine(boolean _isShowBottomLine){
		Log.info("setLine _isShowBottomLine=" + _isShowBottomLine);
		if(_isShowBottomLine){
			listBottomLine.setVisibility(View.VISIBLE);
			listItemLine.setVisibility(View.GONE);
		}else{
			listBottomLine.setVisibility(View.GONE);
			listItemLine.setVisibility(View.VISIBLE);
		}
	}

	public PayMode getPayMode(){
		return payMode;
	}

	public MyProduct getMyProduct(){
		return myProduct;
	}

	public Points getUserPoints(){
		return points;
	}

	/**
	 * Reads the points field when the reply arrives; the request is only started when points was
	 * non-null in setData.
	 */
	private Handler getPointsHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getPointsHandler msg.what=" + msg.what);
			tip_tv.setText("当前积分余额：" + points.points);
			return false;
		}
	});

	/**
	 * Parses a timestamp of date and time joined by T with a numeric zone offset such as +0800,
	 * then formats it with dm in the device's default zone. A ParseException gives an empty
	 * string.
	 */
	private String dateFormat(String date, String dm) {
		// UTC时间转换为当前时区
		String result = "";
		try {
			String eventdate = date;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date event_date = sdf.parse(eventdate);
			SimpleDateFormat sdf2 = new SimpleDateFormat(dm);
			result = sdf2.format(event_date);
		} catch (ParseException e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	/**
	 * SelectPayMode picks one of these per purchase mode; setData gives only the first four their
	 * own icon and text.
	 */
	public enum PayMode{
		aliPay,
		weiXinPay,
		courseBookingPay,
		integralPay,
		freePay,
		limitFreePay
	}

	public interface OnCallBackListener{
		void itemClick(SelectPayModeItem _selectPayModeItem);
	}

}
