/*
 * Renders each LiveCourse as a list row with a poster, a course name and an optional description
 * line. Every call reapplies all sizes, paddings and gravity before binding, because some of them
 * depend on the position and on whether a description exists. A recycled row therefore never keeps
 * the layout of its earlier position. The holder cached as the view tag only saves the view
 * lookups. Text is bound directly, and the poster load is handed to ImageCache.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.R;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.List;

public class LllListAdapter extends MyBaseAdapter<LiveCourse> {
	private static Logger Log = Logger.getLogger(LllListAdapter.class);

	public LllListAdapter(Context context, List<LiveCourse> datalist) {
		super(context, datalist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView MyItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lll_list_item, null);
			MyItemView = new MyItemView();
			MyItemView.ll_lll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_lll_item);
			MyItemView.rl_lll_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_lll_item);
			MyItemView.iv_lll_item = (ImageView) convertView
					.findViewById(R.id.iv_lll_item);
			MyItemView.tv_lll_item = (TextView) convertView
					.findViewById(R.id.tv_lll_item);
			MyItemView.tv_lll_item_common = (TextView) convertView
					.findViewById(R.id.tv_lll_item_common);
			convertView.setTag(MyItemView);
		} else {
			MyItemView = (MyItemView) convertView.getTag();
		}
		
		// Sizing is redone on every bind, not just on inflation, because the padding and name
		// height set further down vary per row and must be reset on a reused view.
		MyItemView.rl_lll_item.getLayoutParams().height  = (int) DisplayUtil
				.heightpx2px(166);
		
		// The outer padding defaults to 5 at top and bottom. The first row gets 10 on top and the
		// last row 10 at the bottom, so the list has larger margins at its ends. With a single
		// row, position 0 is also the last, so the second branch overwrites the first and leaves 5
		// on top and 10 at the bottom.
		MyItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10),
				(int) DisplayUtil.heightpx2px(5),
				(int) DisplayUtil.widthpx2px(10),
				(int) DisplayUtil.heightpx2px(5));
		if (position == 0) {
			MyItemView.ll_lll_item
					.setPadding((int) DisplayUtil.widthpx2px(10),
							(int) DisplayUtil.heightpx2px(10),
							(int) DisplayUtil.widthpx2px(10),
							(int) DisplayUtil.heightpx2px(5));
		}
		if(position==mData.size()-1){
			MyItemView.ll_lll_item
					.setPadding((int) DisplayUtil.widthpx2px(10),
							(int) DisplayUtil.heightpx2px(5),
							(int) DisplayUtil.widthpx2px(10),
							(int) DisplayUtil.heightpx2px(10));
		}
		MyItemView.rl_lll_item.setPadding((int) DisplayUtil.widthpx2px(5),
				(int) DisplayUtil.heightpx2px(5),
				(int) DisplayUtil.widthpx2px(5),
				(int) DisplayUtil.heightpx2px(0));
		
		MyItemView.iv_lll_item.getLayoutParams().height = (int) DisplayUtil
				.heightpx2px(156);
		MyItemView.iv_lll_item.getLayoutParams().width = (int) DisplayUtil
				.widthpx2px(258);
		MyItemView.tv_lll_item.setTextSize(DisplayUtil.px2sp(31));
		MyItemView.tv_lll_item.setGravity(Gravity.CENTER_VERTICAL);
		// This zero vertical padding suits the no-description case; the non-empty branch below
		// replaces it with a top padding of 13.
		MyItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30),
				(int) DisplayUtil.heightpx2px(0),
				(int) DisplayUtil.widthpx2px(30),
				(int) DisplayUtil.heightpx2px(0));
		MyItemView.tv_lll_item_common.setTextSize(DisplayUtil.px2sp(26));
		MyItemView.tv_lll_item_common.getLayoutParams().height  = (int) DisplayUtil
				.heightpx2px(90);
		MyItemView.tv_lll_item_common.setGravity(Gravity.CENTER_VERTICAL);
		MyItemView.tv_lll_item_common
				.setPadding((int) DisplayUtil.widthpx2px(30), 0,
						(int) DisplayUtil.widthpx2px(30), 0);
		// FIT_XY stretches the poster to fill the fixed 258 by 156 box without keeping its aspect
		// ratio.
		MyItemView.iv_lll_item.setScaleType(ImageView.ScaleType.FIT_XY);
		LiveCourse data = mData.get(position);
		MyItemView.tv_lll_item.setText(data.coursename);
		MyItemView.tv_lll_item_common.setText(data.desc);
		ImageCache.displayImage(data.getPosterURL2(), MyItemView.iv_lll_item);
		// With no description, the line is set to GONE and the name takes a height of 146.
		// Otherwise the name gets 56 and the description keeps the 90 set above. Since 56 plus 90
		// equals 146, the text column keeps the same total height in both cases.
		if (TextUtils.isEmpty(data.desc)) {
			MyItemView.tv_lll_item_common.setVisibility(View.GONE);
			MyItemView.tv_lll_item.getLayoutParams().height = (int) DisplayUtil
					.heightpx2px(146);
		} else {
			MyItemView.tv_lll_item_common.setVisibility(View.VISIBLE);
			MyItemView.tv_lll_item.getLayoutParams().height = (int) DisplayUtil
					.heightpx2px(56);
			MyItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30),
					(int) DisplayUtil.heightpx2px(13),
					(int) DisplayUtil.widthpx2px(30), 0);
		}

		return convertView;
	}

	private class MyItemView {
		public LinearLayout ll_lll_item = null;
		public RelativeLayout rl_lll_item = null;
		public ImageView iv_lll_item = null;
		public TextView tv_lll_item = null;
		public TextView tv_lll_item_common = null;
	}
}
