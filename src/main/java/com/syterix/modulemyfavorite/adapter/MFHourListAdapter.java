/*
 * Binds each favorited course hour to a list row showing its poster, a title, and a date with
 * start and end times. Rows are recycled: a holder of the row's child views is stored as the
 * view's tag when the row is first inflated and read back afterwards. Every size, padding and text
 * value is reapplied on each call, so a reused row carries nothing over from its previous
 * position. All sizes pass through DisplayUtil before they are applied.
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
import com.syterix.mydatatif.aquapass.FavoriteCourseHour;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MFHourListAdapter extends MyBaseAdapter<FavoriteCourseHour> {

	private static Logger Log = Logger.getLogger(MFHourListAdapter.class);
	
	public MFHourListAdapter(Context pContext, List<FavoriteCourseHour> pData) {
		super(pContext, pData);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		MyItemView view;
		if(pConvertView == null){
			pConvertView = LayoutInflater.from(mContext).inflate(R.layout.mf_hour_list_item, null);
			view = new MyItemView();
			view.ll_lll_item = (LinearLayout)pConvertView.findViewById(R.id.ll_lll_item111);
			view.rl_lll_item = (RelativeLayout)pConvertView.findViewById(R.id.rl_lll_item111);
			view.iv_lll_item = (ImageView)pConvertView.findViewById(R.id.iv_lll_item111);
			view.tv_lll_item = (TextView)pConvertView.findViewById(R.id.tv_lll_item111);
			view.tv_lll_item_common = (TextView)pConvertView.findViewById(R.id.tv_lll_item_common111);
			pConvertView.setTag(view);
		}else{
			view = (MyItemView)pConvertView.getTag();
		}
		
		view.rl_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(166);
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		
		if(pPosition == 0 ){
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil
				.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		}
		
		if(pPosition == mData.size()-1){
		view.ll_lll_item.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil
				.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		}
        //图片
		view.iv_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(156);
		view.iv_lll_item.getLayoutParams().width = (int)DisplayUtil.widthpx2px(204);
		
		
		view.tv_lll_item.setTextSize(DisplayUtil.px2sp(40));
		view.tv_lll_item.getLayoutParams().height = (int)DisplayUtil.heightpx2px(86);
		view.tv_lll_item.setGravity(Gravity.CENTER_VERTICAL);
		view.tv_lll_item.setPadding((int)DisplayUtil.widthpx2px(30), (int)DisplayUtil.heightpx2px(18), (int)DisplayUtil
				.widthpx2px(30), (int)DisplayUtil.heightpx2px(8));
		view.tv_lll_item_common.setTextSize(DisplayUtil.px2sp(32));
		view.tv_lll_item_common.getLayoutParams().height = (int)DisplayUtil.heightpx2px(80);
		view.tv_lll_item_common.setGravity(Gravity.CENTER_VERTICAL);
		view.tv_lll_item_common.setPadding((int)DisplayUtil.widthpx2px(30), (int)DisplayUtil.heightpx2px(8), (int)DisplayUtil
				.widthpx2px(30), (int)DisplayUtil.heightpx2px(18));
		//设置图片的拉伸方式
		view.iv_lll_item.setScaleType(ScaleType.FIT_XY);
		
		// The position indexes mData directly, so it must be within the list's size.
		FavoriteCourseHour courseHour =mData.get(pPosition);
		System.out.println("courseHour"+courseHour);
		//图片
		ImageCache.displayImage(courseHour.getPosterURL(), view.iv_lll_item);
		//暂显示当前课时
		String hourName = courseHour.courseHourName;
		// The hour's own name is shown when it is non-empty; a null or empty name falls back to
		// the course name.
		if(hourName != null && hourName.length() > 0)
			view.tv_lll_item.setText(courseHour.courseHourName);
		else
			view.tv_lll_item.setText(courseHour.courseName);
		//设置时间
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d  HH:mm:ss");
        // Both times are read as milliseconds since the epoch. The two spaces in the pattern
        // separate the date from the time, so splitting on them gives the time as HH:mm:ss, and
        // substring(0, 5) keeps HH:mm.
        Date endDate = new Date(courseHour.eTime);
        Date beginDate = new Date(courseHour.bTime);
        String endText = sdf.format(endDate);
        String beginText = sdf.format(beginDate);
        String endTime = endText.split("  ")[1].substring(0, 5);
        String beginTime = beginText.split("  ")[1].substring(0, 5);
		// Month and day are not zero-padded, so the date part is 8 to 10 characters long. On a
		// shorter date, substring(0, 10) takes in some of the separating spaces, which trim
		// removes. For example, an 8-character date yields those 8 characters, then two spaces and
		// the start and end times.
		view.tv_lll_item_common.setText(beginText.substring(0, 10).trim()+"  "+beginTime+"-"+endTime);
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
