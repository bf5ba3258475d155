/*
 * Composite calendar widget that inflates a year-month header, a weekday row and a month-paging
 * ViewPager, then drives all three from one setData call. setData picks the base date, shows or
 * hides each part depending on whether its attributes were given, and builds a
 * DaysViewPagerAdapter whose middle page is that date's month. Page selections go through
 * onPageChangeListener, which records the selected page index, updates the header and reports the
 * month to the CallBackListener. Day taps reach the same listener through the adapter.
 * changeSelectMonthStyle depends on the recorded index, so it does nothing until a page has been
 * selected.
 */
package com.syterix.calendar;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syterix.calendar.adapter.DaysViewPagerAdapter;
import com.syterix.calendar.data.MyDay;
import com.syterix.calendar.data.MyMonth;
import com.syterix.calendar.view.WeekGroupView;
import com.syterix.calendar.view.YearMonthView;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarView extends RelativeLayout {

	private static Logger Log = Logger.getLogger(CalendarView.class);
	
	private YearMonthView yearMonthView_ymv = null;
	private WeekGroupView weekGroupView_wgv = null;
	private ViewPager daysView_vp = null;
	private DaysViewPagerAdapter daysViewAdapter = null;
	/**
	 * Pager position of the month currently shown. It stays -1 until onPageSelected has accepted a
	 * page, which keeps changeSelectMonthStyle inert before then.
	 */
	private int selectMonthIndex = -1;
	private CallBackListener callBackListener = null;
	
	public void setCallBackListener(CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	/**
	 * Inflates the layout with this view as parent, so the three child views are looked up inside
	 * this widget. The other two constructors delegate here.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.utctm_cv_calendar_view, this);
		yearMonthView_ymv = (YearMonthView) layout.findViewById(R.id.utctm_cv_yearMonthView_ymv);
		weekGroupView_wgv = (WeekGroupView) layout.findViewById(R.id.utctm_cv_weekGroupView_wgv);
		daysView_vp = (ViewPager) layout.findViewById(R.id.utctm_cv_daysView_vp);
		
	}

	public CalendarView(Context context) {
		this(context, null);
		
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// A page only counts once the adapter has built its item view. An unknown position is
			// ignored and selectMonthIndex keeps its previous value.
			if (position >= 0 && daysViewAdapter != null){
				DaysViewPagerAdapter.MyItemView myItemView = daysViewAdapter.getMyItemView(position);
				if (myItemView != null && myItemView.myMonth != null) {
					selectMonthIndex = position;
					//根据当前选择的月份修改年月展示
					yearMonthView_ymv.setYearMonthValue((Calendar) myItemView.myMonth.monthCalendar.clone());
					if(callBackListener != null){
						callBackListener.selectedMonth(myItemView.myMonth);
					}
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	public void setData(String date, MyDay dayData, WeekGroupView.WeekGroupAttr weekGroupAttr, YearMonthView.YearMonthAttr yearMonthAttr) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		if(TextUtils.isEmpty(date)){
			//为空使用当前时间
		}else{
			calendar = formatStringToCalendar(date);
		}
		if(yearMonthAttr != null){
			yearMonthView_ymv.setVisibility(View.VISIBLE);
			yearMonthView_ymv.setData((Calendar) calendar.clone(), yearMonthAttr);
		}else{
			yearMonthView_ymv.setVisibility(View.GONE);
		}
		// The weekday row is shown only with exactly seven entries. Any other count hides it
		// rather than drawing a partial header.
		if(weekGroupAttr != null && weekGroupAttr.myWeeks != null && weekGroupAttr.myWeeks.size() == 7){
			weekGroupView_wgv.setVisibility(View.VISIBLE);
			weekGroupView_wgv.setData(weekGroupAttr);
		}else{
			weekGroupView_wgv.setVisibility(View.GONE);
		}
		if(dayData != null){
			daysView_vp.setVisibility(View.VISIBLE);
			// A new adapter is built on every call, with the chosen date as its middle month. Its
			// day-tap callback forwards to this view's listener, which is read at tap time, so
			// setCallBackListener may be called after setData.
			daysViewAdapter = new DaysViewPagerAdapter(calendar, dayData, new DaysViewPagerAdapter.CallBackListener() {
				
				@Override
				public void dayViewOnClick(MyDay myDay) {
					if(callBackListener != null){
						callBackListener.dayViewOnClick(myDay);
					}
				}
			});
			daysView_vp.setAdapter(daysViewAdapter);
			daysView_vp.setOffscreenPageLimit(0);
			daysViewAdapter.notifyDataSetChanged();
			// Jumps to the middle of the huge page range so the user can page both back and
			// forward. The listener is attached only afterwards, so this jump does not report a
			// selection.
			daysView_vp.setCurrentItem(Integer.MAX_VALUE/2);
			daysView_vp.addOnPageChangeListener(onPageChangeListener);
			//手动触发一次页面改变
			Handler handler = new Handler();
			// The delay gives the pager time to instantiate the middle page. Before that,
			// getMyItemView returns null for it and the call would be ignored.
			handler.postDelayed(new Runnable(){
				public void run() {
					onPageChangeListener.onPageSelected(Integer.MAX_VALUE/2);
				}
			}, 200);
			
		}else{
			daysView_vp.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restyles matching days on the currently selected page only. A null or empty list, or no
	 * selection yet, makes this a no-op.
	 */
	public void changeSelectMonthStyle(ArrayList<MyDay> list){
		if(list != null && list.size() > 0 && selectMonthIndex >= 0 && daysViewAdapter != null){
			DaysViewPagerAdapter.MyItemView myItemView = daysViewAdapter.getMyItemView(selectMonthIndex);
			if (myItemView != null && myItemView.myMonth != null) {
				myItemView.changeDayViewsStyle(list);
			}
		}
	}
	
	/**
	 * Only the adapter's cached pages and its callback are released here. The pager and its
	 * listeners are not touched.
	 */
	public void destroy(){
		if(daysViewAdapter != null){
			daysViewAdapter.destroy();
		}
	}
	
	/**
	 * Parses yyyy-MM-dd into a calendar at midnight in the default time zone. On a ParseException
	 * the stack trace is logged and the calendar keeps the current date and time, so the result is
	 * never null.
	 */
	private Calendar formatStringToCalendar(String strDate){
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		//解析失败时保留当前时间
		if(date != null){
			calendar.setTime(date);
		}
		return calendar;
	}
	
	public interface CallBackListener{

		public void dayViewOnClick(MyDay myDay);
		
		public void selectedMonth(MyMonth myMonth);
	}
}
