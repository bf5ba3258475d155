/*
 * Binds live courses to list rows with a poster, a course name and a description, using the same
 * holder and recycling scheme as the hour list. Each call first resets the outer padding, then
 * adds extra top space on the first row and extra bottom space on the last. This way a recycled
 * row does not keep edge padding from a position it held before.
 */
package com.syterix.modulemyfavorite.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.modulemyfavorite.R;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.List;

public class MFListAdapter extends MyBaseAdapter<LiveCourse> {

	private static Logger Log = Logger.getLogger(MFListAdapter.class);
	
	public MFListAdapter(Context pContext, List<LiveCourse> pData) {
		super(pContext, pData);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		MyItemView view;
		if(pConvertView == null){
			pConvertView = LayoutInflater.from(mContext).inflate(R.layout.mf_course_list_item, null);
			view = new MyItemView();
			view.ll_lll_item = (LinearLayout)pConvertView.findViewById(R.id.ll_lll_item111_course);
			view.rl_lll_item = (RelativeLayout)pConvertView.findViewById(R.id.rl_lll_item111_course);
			view.iv_lll_item = (ImageView)pConvertView.findViewById(R.id.iv_lll_item111_course);
			view.tv_lll_item = (TextView)pConvertView.findViewById(R.id.tv_lll_item111_course);
			view.tv_lll_item_common = (TextView)pConvertView.findViewById(R.id.tv_lll_item_common111_course);
			pConvertView.setTag(view);
		}else{
			view = (MyItemView)pConvertView.getTag();
		}
		
		view.rl_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(166);
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		
		if(pPosition == 0 ){
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(10), (int)DisplayUtil
				.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		}
		
		// With a single item both branches match, and this call overwrites the first one. That
		// leaves top padding at 5 and bottom padding at 10 before scaling.
		if(pPosition == mData.size()-1){
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil
				.widthpx2px(10), (int)DisplayUtil.heightpx2px(10));
		}
		view.rl_lll_item.setPadding((int)DisplayUtil.widthpx2px(5), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil
				.widthpx2px(5), (int)DisplayUtil.heightpx2px(0));
		
		view.iv_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(156);
		view.iv_lll_item.getLayoutParams().width = (int)DisplayUtil.widthpx2px(258);
		
		
		view.tv_lll_item.setTextSize(DisplayUtil.px2sp(31));
		view.tv_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(56);
		view.tv_lll_item.setGravity(Gravity.CENTER_VERTICAL);
		view.tv_lll_item.setPadding((int)DisplayUtil.widthpx2px(30), (int)DisplayUtil.heightpx2px(8), (int)DisplayUtil
				.widthpx2px(30), (int)DisplayUtil.heightpx2px(0));
		
		view.tv_lll_item_common.setTextSize(DisplayUtil.px2sp(26));
		view.tv_lll_item_common.getLayoutParams().height = (int)DisplayUtil.heightpx2px(90);
		view.tv_lll_item_common.setGravity(Gravity.CENTER_VERTICAL);
		view.tv_lll_item_common.setPadding((int)DisplayUtil.widthpx2px(30), 0, (int)DisplayUtil
				.widthpx2px(30), 0);

		//设置图片的拉伸方式
		view.iv_lll_item.setScaleType(ScaleType.FIT_XY);
		
		LiveCourse course =mData.get(pPosition);
		
		//图片
		ImageCache.displayImage(course.getPosterURL2(), view.iv_lll_item);
		view.tv_lll_item.setText(course.coursename);
		// The description is set as given, with no fallback for empty text, unlike the hour list's
		// title.
		view.tv_lll_item_common.setText(course.desc);
		return pConvertView;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	private class MyItemView {
		public LinearLayout ll_lll_item = null;
		public RelativeLayout rl_lll_item = null;
		public ImageView iv_lll_item = null;
		public TextView tv_lll_item = null;
		public TextView tv_lll_item_common = null;
	}
}
