/*
 * Turns a list of Coupon items into rows of my_coupon_list_item using the view holder pattern. The
 * first time a row is inflated, every child view is sized and scaled once and stored in a
 * MyItemView set as the row's tag, and reused rows fetch it back. Every bind first clears the
 * texts and hides the price symbol and suffix. It then fills them by coupon type: "free",
 * "discount" or "minus"; any other type leaves them cleared. isGreenSkin, fixed at construction,
 * picks one of two background drawables, and the expiry is parsed from a millisecond string and
 * printed through formatTimeToString.
 */
package com.syterix.campusdirectmy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCouponListAdapter
		extends MyBaseAdapter<Coupon> {
	private static Logger Log = Logger.getLogger(MyCouponListAdapter.class);
	/**
	 * Chooses between the green and the alternative row background for every row this adapter
	 * binds.
	 */
	boolean isGreenSkin = false;

	public MyCouponListAdapter(Context context, List<Coupon> data, boolean isGreenSkin) {
		super(context, data);
		this.isGreenSkin = isGreenSkin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView holder = null;
		// Sizes and text scaling are applied only on inflation, because a recycled row keeps its
		// layout params and text sizes.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_coupon_list_item, parent, false);
			holder = new MyItemView();
			holder.root_ll = (RelativeLayout) convertView.findViewById(R.id.modm_mcp_mcli_root_rl);
			ViewUtils.setViewLayoutParams(holder.root_ll, -1, 226);
			holder.leftSpace_v = convertView.findViewById(R.id.modm_mcp_mcli_leftSpace_v);
			ViewUtils.setViewLayoutParams(holder.leftSpace_v, 20, -1);
			holder.rightSpace_v = convertView.findViewById(R.id.modm_mcp_mcli_rightSpace_v);
			ViewUtils.setViewLayoutParams(holder.rightSpace_v, 17, -1);
			holder.contentRoot_ll = (LinearLayout) convertView.findViewById(R.id.modm_mcp_mcli_contentRoot_ll);
			holder.couponType_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_couponType_tv);
			ViewUtils.setViewLayoutParams(holder.couponType_tv, 46, -1);
			holder.couponType_tv.setPadding(0, (int) DisplayUtil.heightpx2px(15), 0,
					(int) DisplayUtil.heightpx2px(15));
			holder.couponType_tv.setTextSize(DisplayUtil.px2sp(28));
			holder.couponPrice_ll = (LinearLayout) convertView.findViewById(R.id.modm_mcp_mcli_couponPrice_ll);
			ViewUtils.setViewLayoutParams(holder.couponPrice_ll, 200, -1);
			holder.couponPrice_ll.setPadding(0, (int) DisplayUtil.heightpx2px(15), 0,
					(int) DisplayUtil.heightpx2px(15));
			holder.couponPriceSymbol_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_couponPriceSymbol_tv);
			ViewUtils.setViewLayoutParams(holder.couponPriceSymbol_tv, -1, -1, new float[] { 0, 10, 5 });
			holder.couponPriceSymbol_tv.setTextSize(DisplayUtil.px2sp(36));
			holder.couponPriceNumber_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_couponPriceNumber_tv);
			holder.couponPriceNumber_tv.setTextSize(DisplayUtil.px2sp(70));
			holder.couponPriceTxt_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_couponPriceTxt_tv);
			ViewUtils.setViewLayoutParams(holder.couponPriceTxt_tv, -1, -1, new float[] { 5, 10 });
			holder.couponPriceTxt_tv.setTextSize(DisplayUtil.px2sp(36));
			holder.spaceLine_v = convertView.findViewById(R.id.modm_mcp_mcli_spaceLine_v);
			ViewUtils.setViewLayoutParams(holder.spaceLine_v, 1, 180);
			holder.infoRoot_ll = (LinearLayout) convertView.findViewById(R.id.modm_mcp_mcli_infoRoot_ll);
			holder.infoRoot_ll.setPadding((int) DisplayUtil.widthpx2px(37), (int) DisplayUtil.heightpx2px(15),
					(int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(15));
			holder.couponName_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_couponName_tv);
			holder.couponName_tv.setTextSize(DisplayUtil.px2sp(30));
			holder.courseName_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_courseName_tv);
			holder.courseName_tv.setTextSize(DisplayUtil.px2sp(21));
			ViewUtils.setViewLayoutParams(holder.courseName_tv, -1, -1, new float[] { 0, 5 });
			holder.endTime_tv = (TextView) convertView.findViewById(R.id.modm_mcp_mcli_endTime_tv);
			holder.endTime_tv.setTextSize(DisplayUtil.px2sp(21));
			ViewUtils.setViewLayoutParams(holder.endTime_tv, -1, -1, new float[] { 0, 5 });
			convertView.setTag(holder);
		} else {
			holder = (MyItemView) convertView.getTag();
		}
		// Recycled rows still carry the previous coupon's text and visibility, so everything that
		// is set per type is reset first.
		holder.couponType_tv.setText(null);
		holder.couponPriceSymbol_tv.setVisibility(View.GONE);
		holder.couponPriceNumber_tv.setText(null);
		holder.couponPriceTxt_tv.setVisibility(View.GONE);
		holder.couponName_tv.setText(null);
		holder.courseName_tv.setText(null);
		holder.endTime_tv.setText(null);
		// Reads from mData held by MyBaseAdapter; a null item leaves the row in its cleared state.
		Coupon item = mData.get(position);
		if (item != null) {
			if (isGreenSkin) {
				holder.contentRoot_ll.setBackgroundResource(R.drawable.modm_mcp_coupon_list_item_root_bg);
			} else {
				holder.contentRoot_ll.setBackgroundResource(R.drawable.modm_mcp_coupon_list_item_root_bg_org);
			}
			if (!TextUtils.isEmpty(item.type)) {
				// A free coupon shows no number, only the suffix text, with its margins reset to
				// zero because a discount row may have changed them.
				if (item.type.compareTo("free") == 0) { // 限免券
					holder.couponType_tv.setText("限 免 券");
					ViewUtils.setViewLayoutParams(holder.couponPriceTxt_tv, -1, -1, new float[] { 0, 0 });
					holder.couponPriceTxt_tv.setText(
							mContext.getResources().getString(R.string.modm_mcp_mcli_xian_shi_mian_fei));
					holder.couponPriceTxt_tv.setVisibility(View.VISIBLE);
				} else if (item.type.compareTo("discount") == 0) { // 折扣券
					holder.couponType_tv.setText("折 扣 券");
					// The margins are set again here because a recycled row may carry the zero
					// margins from a free coupon.
					ViewUtils.setViewLayoutParams(holder.couponPriceTxt_tv, -1, -1, new float[] { 5, 10 });
					holder.couponPriceTxt_tv.setText(mContext.getResources().getString(R.string.modm_mcp_mcli_zhe));
					// The stored discount is divided by ten, so 85 becomes 8.5 and is shown as
					// "8.5", while 80 becomes 8.0 and its remainder of 0 makes it show as "8".
					double discountValue = item.discount / 10.0;
					if ((discountValue % 1) == 0) {
						holder.couponPriceNumber_tv.setText((int) discountValue + "");
					} else {
						holder.couponPriceNumber_tv.setText(discountValue + "");
					}
					holder.couponPriceTxt_tv.setVisibility(View.VISIBLE);
				} else if (item.type.compareTo("minus") == 0) { // 立减券
					holder.couponType_tv.setText("立 减 券");
					holder.couponPriceSymbol_tv.setVisibility(View.VISIBLE);
					// The same whole-number trim applies to the amount: 20.0 shows as "20", 19.5
					// as "19.5"; the suffix stays hidden and the currency symbol is shown.
					if ((item.minus_price % 1) == 0) {
						holder.couponPriceNumber_tv.setText((int) item.minus_price + "");
					} else {
						holder.couponPriceNumber_tv.setText(item.minus_price + "");
					}
				}
			}
			if (!TextUtils.isEmpty(item.batch_no)) holder.couponName_tv.setText(item.batch_no);
			if (!TextUtils.isEmpty(item.asset_name)) holder.courseName_tv.setText(item.asset_name);
			if (!TextUtils.isEmpty(item.expire_time)) {
				long endTime = 0;
				try {
					// expire_time must be a millisecond count; if parsing fails, the error is
					// logged and endTime stays 0, so the label is shown with an empty date.
					endTime = Long.valueOf(item.expire_time);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				holder.endTime_tv.setText("有效期至：" + formatTimeToString(endTime));
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation so that a reused row can be bound without
	 * repeated findViewById calls.
	 */
	private class MyItemView {
		public RelativeLayout root_ll = null;
		public View leftSpace_v = null;
		public View rightSpace_v = null;
		public LinearLayout contentRoot_ll = null;
		public TextView couponType_tv = null;
		public LinearLayout couponPrice_ll = null;
		public TextView couponPriceSymbol_tv = null;
		public TextView couponPriceNumber_tv = null;
		public TextView couponPriceTxt_tv = null;
		public View spaceLine_v = null;
		public LinearLayout infoRoot_ll = null;
		public TextView couponName_tv = null;
		public TextView courseName_tv = null;
		public TextView endTime_tv = null;
	}

	/**
	 * Only a positive millisecond value is formatted, as yyyy-MM-dd in the device's default time
	 * zone; zero or a negative value returns an empty string.
	 */
	public static String formatTimeToString(long time) {
		if (time > 0) {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
		} else {
			return "";
		}
	}
}
