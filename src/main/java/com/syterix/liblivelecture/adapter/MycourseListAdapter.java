/*
 * Binds LiveCourse entries to list rows showing a poster image, the course name and an optional
 * description. getView caches a MyItemView holder in each row's tag and re-applies every size and
 * padding on each bind, because recycled rows keep the previous item's layout. The description's
 * presence switches the row between two layouts.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class MycourseListAdapter extends MyBaseAdapter<LiveCourse> {

	private static final Logger Log = Logger.getLogger(MycourseListAdapter.class);

	public MycourseListAdapter(Context context, List<LiveCourse> data) {
		super(context, data);

	}

	/**
	 * Holder for the row's views, created once per inflated row and read back through getTag on
	 * reuse.
	 */
	private class MyItemView {
		public LinearLayout ll_lll_item = null;
		public RelativeLayout rl_lll_item = null;
		public ImageView iv_lll_item = null;
		public TextView tv_lll_item = null;
		public TextView tv_lll_item_common = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView myItemView = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mc_list_item, null);
			myItemView = new MyItemView();
			myItemView.ll_lll_item = (LinearLayout) convertView.findViewById(R.id.ll_mc_item);
			myItemView.rl_lll_item = (RelativeLayout) convertView.findViewById(R.id.rl_lll_item1);
			myItemView.iv_lll_item = (ImageView) convertView.findViewById(R.id.iv_lll_item1);
			myItemView.tv_lll_item = (TextView) convertView.findViewById(R.id.tv_lll_item1);
			myItemView.tv_lll_item_common = (TextView) convertView.findViewById(R.id.tv_lll_item_common1);
			convertView.setTag(myItemView);
		} else {
			myItemView = (MyItemView) convertView.getTag();
		}

		myItemView.rl_lll_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(166);
		myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
				.heightpx2px(5));
		// Edge rows get 10 instead of 5 of outer padding: top for the first row, bottom for the
		// last. In a one-item list the last-row rule overrides, giving top 5 and bottom 10.
		if (position == 0) {
			myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(10), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
					.heightpx2px(5));
		}
		if (position == mData.size() - 1) {
			myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
					.heightpx2px(10));
		}
		myItemView.rl_lll_item.setPadding((int) DisplayUtil.widthpx2px(5), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(5), (int) DisplayUtil
				.heightpx2px(0));
		myItemView.iv_lll_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(156);
		myItemView.iv_lll_item.getLayoutParams().width = (int) DisplayUtil.widthpx2px(258);

		myItemView.tv_lll_item.setTextSize(DisplayUtil.px2sp(31));
		myItemView.tv_lll_item.setGravity(android.view.Gravity.CENTER_VERTICAL);

		myItemView.tv_lll_item_common.setTextSize(DisplayUtil.px2sp(26));
		myItemView.tv_lll_item_common.getLayoutParams().height = (int) DisplayUtil.heightpx2px(90);
		myItemView.tv_lll_item_common.setGravity(android.view.Gravity.CENTER_VERTICAL);
		myItemView.tv_lll_item_common.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(30), 0);

		// FIT_XY stretches the poster to the fixed 258 by 156 scaled box, ignoring its aspect
		// ratio.
		myItemView.iv_lll_item.setScaleType(ImageView.ScaleType.FIT_XY);
		final LiveCourse liveCourse = mData.get(position);

		// The poster is loaded through ImageCache for every bind, so a recycled row is pointed at
		// the new course's poster URL.
		ImageCache.displayImage(liveCourse.getPosterURL2(), myItemView.iv_lll_item);
		// Without a description the name fills the row: up to 3 lines in a 146-high box with the
		// description view hidden. Otherwise the name is cut to one 56-high line with 13 of top
		// padding, and the description shows in its 90-high box.
		if (TextUtils.isEmpty(liveCourse.desc)) {

			myItemView.tv_lll_item.setText(liveCourse.coursename);
			// The description is still set while hidden, so a recycled row never keeps the
			// previous item's text.
			myItemView.tv_lll_item_common.setText(liveCourse.desc);
			myItemView.tv_lll_item_common.setVisibility(View.GONE);
			myItemView.tv_lll_item.setMaxLines(3);
			myItemView.tv_lll_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(146);
			myItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(30), 0);
		} else {
			myItemView.tv_lll_item_common.setVisibility(View.VISIBLE);
			myItemView.tv_lll_item.setText(liveCourse.coursename);
			myItemView.tv_lll_item_common.setText(liveCourse.desc);
			myItemView.tv_lll_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(56);
			myItemView.tv_lll_item.setMaxLines(1);
			myItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(13), (int) DisplayUtil.widthpx2px(30), 0);
		}

		Log.info("liveCourse.desc= " + liveCourse.desc);
		return convertView;
	}

}
