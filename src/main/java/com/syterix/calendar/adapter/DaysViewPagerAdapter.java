/*
 * Pager adapter that imitates an endless month pager: it reports Integer.MAX_VALUE pages and maps
 * each position to a month offset from the middle position Integer.MAX_VALUE/2, which shows
 * middleCalendar's month. For a new position, instantiateItem builds a MyItemView, fills it with a
 * 42-cell MyMonth from createMyMonthBy, and caches it in myItemViewList. Later requests for the
 * same position reuse the cached view, found by getMyItemView. Each MyItemView binds cells to
 * DayView children, enables only the month's own days, and forwards day taps to the listener given
 * at construction. destroyItem only detaches views, so the cache lasts until destroy clears it.
 */
package com.syterix.calendar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syterix.calendar.R;
import com.syterix.calendar.data.MyDay;
import com.syterix.calendar.data.MyMonth;
import com.syterix.calendar.view.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DaysViewPagerAdapter extends PagerAdapter {

	/**
	 * Month shown at the middle position. Every page's month is derived from a clone of it, so
	 * this object is not changed here.
	 */
	private Calendar middleCalendar = null;
	/**
	 * Template day whose style fields are copied into every generated cell.
	 */
	private MyDay middleMyDay = null;
	public final static int COUNT = Integer.MAX_VALUE;
	private CallBackListener callBackListener = null;
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
	/**
	 * Scratch reference that holds the last view built or reused by instantiateItem.
	 */
	private MyItemView myItemView = null;

	public DaysViewPagerAdapter(Calendar middleCalendar, MyDay middleMyDay, CallBackListener callBackListener){
		this.middleCalendar = middleCalendar;
		this.middleMyDay = middleMyDay;
		this.callBackListener = callBackListener;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		myItemView = getMyItemView(position);
		if(myItemView == null){
			myItemView = new MyItemView(container.getContext(), position);
			//相对中间页的月份偏移，可能是负数
			int changeIndex = myItemView.position - Integer.MAX_VALUE/2;
			// Example: position Integer.MAX_VALUE/2 + 1 gives offset 1 and the month after
			// middleCalendar's, while Integer.MAX_VALUE/2 - 2 gives the month two earlier.
			// Calendar.add rolls the year as needed.
			Calendar calendar = (Calendar) middleCalendar.clone();
			if(changeIndex != 0){
				calendar.add(Calendar.MONTH, changeIndex);
			}
			MyMonth myMonth = createMyMonthBy(calendar, middleMyDay);
			myItemView.setData(myMonth, callBackListener);
			myItemViewList.add(myItemView);
		}
		// A cached view was removed from the container in destroyItem, so it is added again on
		// every instantiation.
		container.addView(myItemView);
		return myItemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object arg2) {
		if(container != null && arg2 != null){
			// The view stays in myItemViewList, so revisiting this position reuses it with its
			// data instead of rebuilding it.
			container.removeView((View) arg2);
		}
	}
	
	/**
	 * Builds a six-week grid of 42 days for the month of changeCalendar, or returns null if either
	 * argument is null. Each cell's date keeps the time of day of changeCalendar, which matters
	 * for the Calendar.equals lookup in changeDayViewsStyle.
	 */
	public MyMonth createMyMonthBy(Calendar changeCalendar, MyDay myday){
		MyMonth res = null;
		if(changeCalendar == null || myday == null){
		}else{
			res = new MyMonth();
			//当前月，设置为本月一号
			res.monthCalendar = (Calendar) changeCalendar.clone();
			res.monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
			Calendar calendar = (Calendar) res.monthCalendar.clone();
			//本月一号是星期几
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Maps DAY_OF_WEEK so that Monday to Saturday give 1 to 6 and Sunday gives 7. The
			// result is the cell index of the first day, so column 0 is always a Sunday, and a
			// month starting on Sunday leaves its whole first row to the previous month.
			dayOfWeek = dayOfWeek-1;
			if(dayOfWeek <= 0){
				dayOfWeek = 7;
			}
			calendar.add(Calendar.MONTH, 1);
			// Adding one month to the first and stepping back one day lands on the last day, whose
			// day number is the month length (28 to 31).
			calendar.add(Calendar.DATE, -1);
			//本月最后一天的天值
			int numberDayOfLastDay = calendar.get(Calendar.DAY_OF_MONTH);
			for(int i=0; i<6*7; i++){
				calendar = (Calendar) res.monthCalendar.clone();
				// Every branch shifts the first by i - dayOfWeek days. Example: a 30-day month
				// starting on Wednesday has dayOfWeek 3, so cells 3 to 32 hold days 1 to 30, cells
				// 0 to 2 hold the previous month's last three days, and cells 33 to 41 hold the
				// next month's first nine.
				if(i >= dayOfWeek && i < (dayOfWeek+numberDayOfLastDay)){
					calendar.add(Calendar.DATE, i-dayOfWeek);
				}else{
					if(i < dayOfWeek){
						calendar.add(Calendar.DATE, -(dayOfWeek-i));
					}else{
						calendar.add(Calendar.DATE, i-dayOfWeek);
					}
				}
				MyDay day = new MyDay();
				day.dayCalendar = calendar;
				//使用传递过来的配置属性对数据进行初始化
				//背景
				day.rootBgRes = myday.rootBgRes;
				//状态
				day.statusBgRes = myday.statusBgRes;			//状态背景图
				//日期值
				day.dayNumberColorRes = myday.dayNumberColorRes;
				day.dayNumberTextSize = myday.dayNumberTextSize;
				//特殊标记图片
				day.markIconRes = myday.markIconRes;
				day.markIconSize = myday.markIconSize;
				day.markLayoutGravity = myday.markLayoutGravity;
				day.isShowMark = myday.isShowMark;				//是否要展示特殊标记
				//今日号
				day.todayNumber = myday.todayNumber;
				day.todayNumberColorRes = myday.todayNumberColorRes;
				day.todayNumberTextSize = myday.todayNumberTextSize;
				res.dayData.add(day);
			}
		}
		return res;
	}
	
	/**
	 * Linear search of the cache by pager position. Returns null for a position not yet
	 * instantiated, or after destroy has cleared the cache.
	 */
	public MyItemView getMyItemView(int position){
		MyItemView res = null;
		if(myItemViewList != null && myItemViewList.size() > 0){
			int count = myItemViewList.size();
			for(int i=0; i<count; i++){
				if(position == myItemViewList.get(i).position){
					res = myItemViewList.get(i);
					break;
				}
			}
		}
		return res;
	}
	
	public class MyItemView extends FrameLayout{

		public int position = 0;
		public LinearLayout root_ll = null;
		public MyMonth myMonth;	//当前一页展示的数据
		private CallBackListener callBackListener = null;
		
		/**
		 * Inflates the page layout into this frame. root_ll holds one LinearLayout per week row,
		 * with one DayView per cell.
		 */
		public MyItemView(Context context, int position) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.utctm_cv_cvpa_item, this);
			root_ll = (LinearLayout) layout.findViewById(R.id.utctm_cv_cvpa_root_ll);
			this.position = position;
		}
		
		/**
		 * Binds the month's cells to the DayViews. firstDayIndex and totalNumber are derived the
		 * same way as in createMyMonthBy, so the in-month range matches the generated list.
		 */
		public void setData(MyMonth myMonth, CallBackListener callBackListener){
			this.myMonth = myMonth;
			this.callBackListener = callBackListener;
			int firstDayIndex = -1;
			int totalNumber = -1;
			if(this.myMonth == null || this.myMonth.monthCalendar == null){
				
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				Calendar calendar = (Calendar) this.myMonth.monthCalendar.clone();
				//本月一号是星期几
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfWeek = dayOfWeek-1;
				if(dayOfWeek <= 0){
					dayOfWeek = 7;
				}
				//表格中第几个cell是本月第一天
				firstDayIndex = dayOfWeek;
				calendar.add(Calendar.MONTH, 1);
				calendar.add(Calendar.DATE, -1);
				//本月最后一天的天值
				int numberDayOfLastDay = calendar.get(Calendar.DAY_OF_MONTH);
				totalNumber = numberDayOfLastDay;
			}
			for(int x=0; x<root_ll.getChildCount(); x++){
				LinearLayout linearLayout = (LinearLayout) root_ll.getChildAt(x);

				for(int y=0; y<linearLayout.getChildCount(); y++){
					DayView dayView = (DayView) linearLayout.getChildAt(y);

					// Row-major cell index, assuming every row has as many DayViews as the current
					// one. Cells past the 42 generated days are cleared with null.
					int i = linearLayout.getChildCount() * x + y  ;
					if(i < myMonth.dayData.size()){
						MyDay myDay = myMonth.dayData.get(i);
						// Only days of this month get normal status and a click listener. Leading
						// and trailing days from the neighbouring months are shown disabled.
						if(i >= firstDayIndex && i < (firstDayIndex+totalNumber)){
							//有效数据，之前已经加载过数据
							myDay.status = MyDay.Status.normal;
							dayView.setData(myDay);
							//点击事件
							dayView.setCallBackListener(new DayView.CallBackListener() {
								
								@Override
								public void onClick(DayView dayView, MyDay myDay) {
									if(MyItemView.this.callBackListener != null){
										MyItemView.this.callBackListener.dayViewOnClick(myDay);
									}
								}
							});
						}else{
							myDay.status = MyDay.Status.disabled;
							dayView.setData(myDay);
						}
					}else{
						dayView.setData(null);
					}
				}
			}
		}
		
		/**
		 * Replaces the DayView data for each custom day whose dayCalendar equals a generated
		 * cell's. Calendar.equals needs the same instant and calendar settings, so a different
		 * time of day never matches. Only the first matching cell is updated, found at row j / 7
		 * and column j % 7; for example, j = 16 is row 2, column 2.
		 */
		public void changeDayViewsStyle(ArrayList<MyDay> customMyDays){
			if(customMyDays != null && customMyDays.size() > 0 && myMonth != null && myMonth.dayData.size() > 0){
				for (int i = 0; i < customMyDays.size(); i++) {
					MyDay customDay = customMyDays.get(i);
					if(customDay != null && customDay.dayCalendar != null){
						for (int j = 0; j < myMonth.dayData.size(); j++) {
							MyDay myDay = myMonth.dayData.get(j);
							if(myDay != null && myDay.dayCalendar != null && myDay.dayCalendar.equals(customDay.dayCalendar)){
								int row = j / 7;
								int flag = j % 7;
								LinearLayout linearLayout = (LinearLayout)root_ll.getChildAt(row);
								DayView dayView = (DayView) linearLayout.getChildAt(flag);
								dayView.setData(customDay);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	public interface CallBackListener{

		public void dayViewOnClick(MyDay myDay);
	}
	
	/**
	 * Drops the cached pages and the adapter-level listener. Item views keep the listener
	 * reference set in their own setData.
	 */
	public void destroy(){
		myItemViewList.clear();
		callBackListener = null;
	}
}
