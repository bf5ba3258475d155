/*
 * A month calendar widget built in code: a left pane shows the selected day, year and month with
 * arrows to change month, and a right pane is a 7×7 grid of week day names and day cells.
 * drawMonth fills the grid from java.util.Calendar and marks days listed by GlobalData and the
 * selected day. Tapping a cell, changing month or refreshing reports the selected date as a
 * yyyy-MM-dd string through a Handler to the listener. init must build the views before any
 * drawing, and drawMonth, refresh and setSelectDate call it themselves, so callers can start with
 * refresh or setSelectDate.
 */
package com.syterix.libtiftvformobile.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CustomCalendar extends LinearLayout{
	/**
	 * Guards init so the view tree is built and added only once, however many times drawMonth or
	 * refresh run.
	 */
	private boolean isInit = false;
	private GestureDetector mGestureDetector = null;
	/**
	 * Year and 0-based month currently drawn in the grid; the arrows and swipes step these.
	 */
	public int currYear = Calendar.getInstance().get(Calendar.YEAR);
	public int currMonth = Calendar.getInstance().get(Calendar.MONTH);
	/**
	 * The selected date; setLeftYearMonthDay copies the drawn year and month into it and clamps
	 * the day to the month's length.
	 */
	public int selectYear = Calendar.getInstance().get(Calendar.YEAR);
	public int selectMonth = Calendar.getInstance().get(Calendar.MONTH);
	public int selectDay = Calendar.getInstance().get(Calendar.DATE);
	private TextView yearTextView = null;
	private TextView monthTextView = null;
	private TextView dayTextView = null;
	/**
	 * The parent holds the grid so the grid itself can be animated when the month changes.
	 */
	private LinearLayout rightLinearLayoutParent = null;
	private LinearLayout rightLinearLayout = null;
	/**
	 * Always true here, so swipes over the calendar always change month.
	 */
	private boolean isSupportedSlidingMonthScrolling = true;
	/**
	 * Cell showing the selected day, so the next tap can restore its old look.
	 */
	private TextView selectTextView = null;
	private Animation previousAnim = null;
	private Animation nextAnim = null;
	private Button createMeetingButton = null;
	private Context context = null;
	/**
	 * Stays null until setOnHandlerListener runs, and every sender checks for null, so date events
	 * are dropped until a listener is set.
	 */
	private Handler mHandler = null;
	
	public CustomCalendar(Context context) {
		super(context);
		this.context = context;
		mGestureDetector = new GestureDetector(context, new LearnGestureListener());
	}

	public CustomCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Each constructor creates the gesture detector that onTouchEvent and the cell touch
		// listeners call.
		mGestureDetector = new GestureDetector(context, new LearnGestureListener());
	}
	
	/**
	 * A Handler built with no Looper binds to the calling thread's Looper, so onHandler runs on
	 * that thread, later, after the sender's message is queued.
	 */
	@SuppressLint("HandlerLeak")
	public void setOnHandlerListener(final onHandlerListener listener){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				listener.onHandler(b.getString("date"));
			}
		};
	}
	
	public interface onHandlerListener{
		/**
		 * @param date	date format is yyyy-MM-dd
		 */
		public void onHandler(String date);
	}
	
	/**
	 * Builds the layout only: texts, tags and colours of the cells are filled in by drawMonth and
	 * setLeftYearMonthDay.
	 */
	public void init(){
		if(!isInit){
			isInit = true;
			
			new DisplayUtil(context, 720, 1280);
			
			LinearLayout rootLinearLayout = new LinearLayout(getContext());
			LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rootLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rootLinearLayout.setLayoutParams(rootLp);
			
			LinearLayout leftLinearLayout = new LinearLayout(getContext());
			LayoutParams leftLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			leftLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftLinearLayout.setLayoutParams(leftLp);
			leftLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			LinearLayout leftTopLinearLayout = new LinearLayout(getContext());
			// Weight 17 with zero height lets this block take the height left over after the
			// wrap-content bottom block holding the button.
			LayoutParams leftTopLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 17);
			leftTopLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftTopLinearLayout.setLayoutParams(leftTopLp);
			leftTopLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			dayTextView = new TextView(getContext());
			LayoutParams dayTextViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dayTextView.setLayoutParams(dayTextViewLp);
			dayTextView.setTextColor(getResources().getColor(R.color.calendar_left_day_text));
			dayTextView.setTextSize(DisplayUtil.px2sp(60));
			TextPaint dayTextViewtp = dayTextView.getPaint();
			dayTextViewtp.setFakeBoldText(true);
			dayTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			leftTopLinearLayout.addView(dayTextView);
			
			yearTextView = new TextView(getContext());
			LayoutParams yearTextViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			yearTextView.setLayoutParams(yearTextViewLp);
			yearTextView.setTextColor(getResources().getColor(R.color.calendar_left_year_text));
			yearTextView.setTextSize(DisplayUtil.px2sp(40));
			dayTextView.getPaint().setFakeBoldText(true);
			yearTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			leftTopLinearLayout.addView(yearTextView);
			
			LinearLayout leftMonthLL = new LinearLayout(getContext());
			LayoutParams leftMonthLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			leftMonthLL.setOrientation(LinearLayout.HORIZONTAL);
			leftMonthLL.setLayoutParams(leftMonthLp);
			leftMonthLL.setGravity(Gravity.CENTER);
			ImageView previousMonthIV = new ImageView(getContext());
			LayoutParams previousMonthLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
			previousMonthIV.setLayoutParams(previousMonthLp);
			previousMonthIV.setImageResource(R.drawable.left_arrow_2);
			previousMonthIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					previousMonth();
				}
			});
			leftMonthLL.addView(previousMonthIV);
			monthTextView = new TextView(getContext());
			LayoutParams monthTextViewLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
			monthTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			monthTextView.setLayoutParams(monthTextViewLp);
			monthTextView.setTextColor(getResources().getColor(R.color.calendar_left_month_text));
			monthTextView.setTextSize(DisplayUtil.px2sp(40));
			TextPaint monthTextViewtp = dayTextView.getPaint();
			monthTextViewtp.setFakeBoldText(true);
			leftMonthLL.addView(monthTextView);
			ImageView nextMonthIV = new ImageView(getContext());
			LayoutParams nextMonthLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
			nextMonthIV.setLayoutParams(nextMonthLp);
			nextMonthIV.setImageResource(R.drawable.right_arrow_2);
			nextMonthIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nextMonth();
				}
			});
			leftMonthLL.addView(nextMonthIV);
			leftTopLinearLayout.addView(leftMonthLL);
			
			LinearLayout leftBottomLinearLayout = new LinearLayout(getContext());
			LayoutParams leftBottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			leftBottomLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftBottomLinearLayout.setLayoutParams(leftBottomLp);
			leftBottomLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			// The button starts hidden, and nothing in this class shows it or gives it a click
			// listener.
			createMeetingButton = new Button(getContext());
			LayoutParams createMeetingLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			createMeetingButton.setLayoutParams(createMeetingLp);
			createMeetingButton.setBackgroundResource(R.drawable.create_meeting_button_normal_2);
			createMeetingButton.setText(R.string.create_meeting_2);
			createMeetingButton.setTextColor(getResources().getColor(R.color.white));
			createMeetingButton.setTextSize(DisplayUtil.px2sp(40));
			createMeetingButton.setVisibility(View.GONE);
			leftBottomLinearLayout.addView(createMeetingButton);
			
			leftLinearLayout.addView(leftTopLinearLayout);
			leftLinearLayout.addView(leftBottomLinearLayout);
			
			
			rightLinearLayoutParent = new LinearLayout(getContext());
			// Weight 3 against the left pane's weight 1 gives the grid three quarters of the
			// width.
			LayoutParams rightLinearLayoutParentLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 3);
			rightLinearLayoutParent.setLayoutParams(rightLinearLayoutParentLp);
			rightLinearLayout = new LinearLayout(getContext());
			rightLinearLayoutParent.addView(rightLinearLayout);
			LayoutParams rightLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
			rightLinearLayout.setLayoutParams(rightLp);
			// first row holds the week day names, the other six the days of the month
			for(int i = 0; i < 7; i++){
				LinearLayout rowLinearLayout = new LinearLayout(getContext());
				LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
				rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLinearLayout.setLayoutParams(rowLp);
				for(int j = 0; j < 7; j++){
					TextView tv = new TextView(getContext());
					LayoutParams tvLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
					// Margins between cells come from dimension resources, so cell spacing can
					// change without code.
					tvLp.bottomMargin = (int)getResources().getDimension(R.dimen.tiflibrary_custom_calendar_bottom_margin);
					tvLp.rightMargin = (int)getResources().getDimension(R.dimen.tiflibrary_custom_calendar_right_margin);
					tv.setLayoutParams(tvLp);
					// Row 0 holds week day names and has no click listener; only the six day rows
					// react to taps.
					if(i == 0){
						tv.setTextSize(DisplayUtil.px2sp(25));
						tv.setTextColor(getResources().getColor(R.color.calendar_weeks_text));
					}else{
						tv.setTextColor(getResources().getColor(R.color.calendar_day_text_def));
						tv.setTextSize(DisplayUtil.px2sp(30));
						tv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Empty cells and name cells have a null day tag, so tapping them
								// does nothing.
								if(v.getTag(R.id.tag_custom_calendar_day_number) != null){
									if(selectTextView != null){
										// The meeting tag is "0" or "1" as set by drawMonth;
										// restoring by it brings the old cell back to its plain or
										// meeting look.
										if(selectTextView.getTag(R.id.tag_custom_calendar_day_are_there_meeting) == "0"){
											selectTextView.setBackgroundResource(0);
											selectTextView.setTextColor(getResources().getColor(R.color.calendar_day_text_def));
										}else if(selectTextView.getTag(R.id.tag_custom_calendar_day_are_there_meeting) == "1"){
											selectTextView.setBackgroundResource(R.drawable.calendar_day_bg_have_meeting_2);
											selectTextView.setTextColor(getResources().getColor(R.color.calendar_day_have_meeting_text));
										}
									}
									((TextView)v).setBackgroundResource(R.drawable.calendar_day_bg_select_2);
									((TextView)v).setTextColor(getResources().getColor(R.color.calendar_day_text_select));
									selectTextView = (TextView) v;
									// The day comes from the tag, and setLeftYearMonthDay then
									// updates the left pane and copies currYear and currMonth into
									// the selection.
									selectDay = Integer.parseInt((String) v.getTag(R.id.tag_custom_calendar_day_number));
									setLeftYearMonthDay(currYear, currMonth);
									if(selectTextView !=null && mHandler != null){
										Bundle b = new Bundle();
										// Pads month and day to two digits, e.g. currMonth 2 and
										// day 5 give "2024-03-05" for currYear 2024.
										String tmpcurrMonth = ((currMonth + 1 < 10) ? ("0" + (currMonth + 1)) : (currMonth + 1) + "");
										int tmpSelectDay = Integer.parseInt((String) v.getTag(R.id.tag_custom_calendar_day_number));
										String dayStr = (tmpSelectDay < 10) ? ("0" + tmpSelectDay) : (tmpSelectDay + "");
										b.putString("date", currYear + "-" + tmpcurrMonth + "-" + dayStr);
										Message msg=new Message();
										msg.setData(b);
										mHandler.sendMessage(msg);
									}
								}
							}
						});
					}
					// Feeding each cell's touches to the shared detector lets a swipe that starts
					// on a cell still change month; onDown returns false, so the cell's own click
					// handling also runs.
					tv.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});
					tv.setGravity(Gravity.CENTER);
					rowLinearLayout.addView(tv);
				}
				rightLinearLayout.addView(rowLinearLayout);
			}
			
			rootLinearLayout.addView(leftLinearLayout);
			rootLinearLayout.addView(rightLinearLayoutParent);
			
			addView(rootLinearLayout);
		}
	}
	
	/**
	 * Computes the 6×7 day layout into string lists first, then applies texts, tags and colours to
	 * the existing cells, resetting every cell before marking meeting days and the selected day.
	 */
	public void drawMonth(int year, int month){
		init();
		
		Calendar currCal = Calendar.getInstance();
		currCal.set(year, month, 1);
		
		// DAY_OF_WEEK is 1 for Sunday, so this is the count of blank cells before day 1; a month
		// starting on Wednesday (4) gives 3 blanks.
		int firstWeek = currCal.get(Calendar.DAY_OF_WEEK) - 1;
		int cMonth = month;
		int cDay = 1; 
		Long cMilliseconds = currCal.getTime().getTime(); 
		
		// "0" marks a cell without a day of this month
		ArrayList <ArrayList <String> > list = new ArrayList <ArrayList <String> >();
		// Six day rows give 42 cells, enough for any month even when it starts on Saturday.
		for(int i = 0; i < 7; i++){
			ArrayList <String> subList = new ArrayList <String>();
			if(i == 0){
				subList.add(getResources().getString(R.string.sun));
				subList.add(getResources().getString(R.string.mon));
				subList.add(getResources().getString(R.string.tue));
				subList.add(getResources().getString(R.string.wed));
				subList.add(getResources().getString(R.string.thu));
				subList.add(getResources().getString(R.string.fri));
				subList.add(getResources().getString(R.string.sat));
			}else{
				for(int j = 0; j < 7; j++){
					// Blanks fill the first row until its weekday is reached; once day 1 is
					// placed, cDay is no longer 1, so the test stops matching.
					if(j < firstWeek && cDay == 1 && cMonth == month){
						subList.add("0");
					}else if(cMonth != month){
						subList.add("0");
					}else{
						subList.add(cDay + "");
						// Steps one day in milliseconds and reads the new date and month back;
						// when the month changes, the cMonth test turns every remaining cell into
						// a blank.
						cMilliseconds += 86400000;
						currCal.setTime(new Date(cMilliseconds));
						cDay = currCal.get(Calendar.DATE);
						cMonth = currCal.get(Calendar.MONTH);
					}
				}
			}
			list.add(subList);
		}
		for(int i = 0; i < 7; i++){
			LinearLayout rowLinearLayout = (LinearLayout) rightLinearLayout.getChildAt(i);
			ArrayList <String> subList = list.get(i);
			// A day row with blanks at both ends has no days, so rows that fall wholly after the
			// month are hidden; a partial first row always ends on Saturday, and a partial last
			// row always starts on Sunday.
			if(subList.get(0) == "0" && subList.get(6) == "0")
				rowLinearLayout.setVisibility(View.GONE);
			else
				rowLinearLayout.setVisibility(View.VISIBLE);
			for(int j = 0; j < 7; j++){
				TextView tv = (TextView) rowLinearLayout.getChildAt(j);
				// Every cell starts as "no meeting"; the loop below may set it to "1".
				tv.setTag(R.id.tag_custom_calendar_day_are_there_meeting, "0");
				if(subList.get(j) == "0"){
					tv.setText(null);
					tv.setTag(R.id.tag_custom_calendar_day_number, null);
				}else{
					// Week name cells show text but keep a null day tag so their clicks are
					// ignored.
					if(i == 0){
						tv.setTag(R.id.tag_custom_calendar_day_number, null);
					}else{
						tv.setTag(R.id.tag_custom_calendar_day_number, subList.get(j));
					}
					tv.setText(subList.get(j));
				}
				tv.setBackgroundResource(0);
				tv.setTextColor(getResources().getColor(R.color.calendar_day_text_def));
				// Builds the yyyy-MM key for GlobalData from year, month and selectDay, once per
				// cell.
				SimpleDateFormat formatSF = new SimpleDateFormat("yyyy-MM");
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, selectDay);
				String tmpDate = formatSF.format(cal.getTime());
				ArrayList<String> retList = GlobalData.getMonthHaveCourseHourDayList(tmpDate);
				if(retList != null && retList.size() > 0 && i > 0 && subList.get(j) != "0"){
					for(int k = 0; k < retList.size(); k++){
						String haveDate = retList.get(k);
						if(haveDate != null && haveDate.length() > 0){
							// Entries are split on "-", and the day is parsed to drop leading
							// zeros, so "2024-03-05" matches the cell "5" of month 2 in 2024.
							String[] haveDateArray = haveDate.split("-");
							int tmpYear = Integer.valueOf(haveDateArray[0]);
							int tmpMonth = Integer.valueOf(haveDateArray[1]) - 1;
							String tmpDay = Integer.valueOf(haveDateArray[2]).toString();
							if(tmpYear == year && tmpMonth == month && tmpDay.equals(subList.get(j))){
								tv.setBackgroundResource(R.drawable.calendar_day_bg_have_meeting_2);
								tv.setTextColor(getResources().getColor(R.color.calendar_day_have_meeting_text));
								tv.setTag(R.id.tag_custom_calendar_day_are_there_meeting, "1");
								tv.setTag(R.id.tag_custom_calendar_day_number, subList.get(j));
								break;
							}
						}
					}
				}
				// Marked after the meeting check, so the selected look overrides the meeting look;
				// selectTextView points at this cell for the next tap.
				if(selectYear == year && selectMonth == month && String.valueOf(selectDay).equals(subList.get(j))){
					tv.setBackgroundResource(R.drawable.calendar_day_bg_select_2);
					tv.setTextColor(getResources().getColor(R.color.calendar_day_text_select));
					tv.setTag(R.id.tag_custom_calendar_day_number, subList.get(j));
					selectTextView = tv;
				}
			}
		}
	}
	
	/**
	 * Touches on the widget itself, outside the cells, also go to the gesture detector for swipes.
	 */
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		return mGestureDetector.onTouchEvent(event);  
	}  
	
	/**
	 * Only onFling acts; the other callbacks return fixed values.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent ev) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent ev) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {  
			return false;
		}  

		/**
		 * Returning true claims scroll events, so a drag goes on to be recognised as a fling.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(isSupportedSlidingMonthScrolling){
				// A leftward move of more than 120 pixels shows the next month, and a rightward
				// one the previous month; shorter moves do nothing.
				if(e1.getX() - e2.getX() > 120f){
					nextMonth();
				}else if(e1.getX() - e2.getX() < -120f){
					previousMonth();
				}
			}
			return true;
		}
	}
	
	/**
	 * The earliest month allowed is the one containing the current time minus
	 * TifDefaultValue.coursehoursCurrTimeBefore; TimeUtil supplies the current time.
	 */
	private void previousMonth(){
		Date tmpDate = new Date(TimeUtil.currentTimeMillis() - TifDefaultValue.coursehoursCurrTimeBefore);
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTime(tmpDate);
		int tmpYear = tmpCalendar.get(Calendar.YEAR);
		int tmpMonth = tmpCalendar.get(Calendar.MONTH);
		// Moves back only while the drawn month is after that limit month; e.g. with limit March
		// 2024, April 2024 may go back but March may not.
		if(currYear > tmpYear || (currYear == tmpYear && currMonth > tmpMonth)){
			// Clearing first drops any running animation before the new slide-in is set.
			rightLinearLayout.clearAnimation();
			previousAnim = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
			rightLinearLayout.setAnimation(previousAnim);
			
			// Month 0 wraps to 11 of the previous year.
			if(currMonth > 0){
				--currMonth;
			} else {
				currMonth = 11;
				--currYear;
			}
			
			// Runs before drawMonth so selectDay is clamped to the new month before the grid marks
			// the selected cell.
			setLeftYearMonthDay(currYear, currMonth);
			drawMonth(currYear, currMonth);
			
			// The reported date is the clamped day in the newly drawn month, since
			// setLeftYearMonthDay has just copied currYear and currMonth into the selection.
			if(mHandler != null){
				Bundle b = new Bundle();
				String tmpcurrMonth = ((selectMonth + 1 < 10) ? ("0" + (selectMonth + 1)) : (selectMonth + 1) + "");
				String dayStr = (selectDay < 10) ? ("0" + selectDay) : (selectDay + "");
				b.putString("date", selectYear + "-" + tmpcurrMonth + "-" + dayStr);
				Message msg=new Message();
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			// The message is shown as a short toast when the limit is reached.
			MyToast.show("已达最大时间范围！", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Mirrors previousMonth with the latest month taken from the current time plus
	 * TifDefaultValue.coursehoursCurrTimeAfter.
	 */
	private void nextMonth(){
		Date tmpDate = new Date(TimeUtil.currentTimeMillis() + TifDefaultValue.coursehoursCurrTimeAfter);
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTime(tmpDate);
		int tmpYear = tmpCalendar.get(Calendar.YEAR);
		int tmpMonth = tmpCalendar.get(Calendar.MONTH);
		// Moves forward only while the drawn month is before the limit month.
		if(currYear < tmpYear || (currYear == tmpYear && currMonth < tmpMonth)){
			rightLinearLayout.clearAnimation();
			nextAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
			rightLinearLayout.setAnimation(nextAnim);
			
			// Month 11 wraps to 0 of the next year.
			if(currMonth < 11){
				++currMonth;
	        } else {
	        	currMonth = 0;
	        	++currYear;
	        }
			
			setLeftYearMonthDay(currYear, currMonth);
			drawMonth(currYear, currMonth);
			
			if(mHandler != null){
				Bundle b = new Bundle();
				String tmpcurrMonth = ((selectMonth + 1 < 10) ? ("0" + (selectMonth + 1)) : (selectMonth + 1) + "");
				String dayStr = (selectDay < 10) ? ("0" + selectDay) : (selectDay + "");
				b.putString("date", selectYear + "-" + tmpcurrMonth + "-" + dayStr);
				Message msg = new Message();
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			MyToast.show("已达最大时间范围！", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * The parameters are used only to find the month length; the selected year and month are
	 * copied from the currYear and currMonth fields.
	 */
	private void setLeftYearMonthDay(int _year, int _month){
		Calendar cal = Calendar.getInstance();
		cal.set(_year, _month, 1);
		int endDay = cal.getActualMaximum(Calendar.DATE);
		// Keeps the day inside the month, e.g. day 31 becomes 29 when moving to February 2024.
		if(selectDay > endDay){
			selectDay = endDay;
		}
		selectMonth = currMonth;
		selectYear = currYear;
		dayTextView.setText(String.valueOf(selectDay));
		yearTextView.setText(String.valueOf(selectYear));
		// Adds 1 to show the 0-based month as 1 to 12.
		monthTextView.setText(String.valueOf(selectMonth + 1));
	}

	/**
	 * Sets the drawn month and the selected day from the date; selectYear and selectMonth follow
	 * through refresh.
	 */
	public void setSelectDate(Date date) {
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTime(date);
		currMonth = tmpCalendar.get(Calendar.MONTH);
		currYear = tmpCalendar.get(Calendar.YEAR);
		selectDay = tmpCalendar.get(Calendar.DATE);
		refresh();
	}
	
	/**
	 * Unlike a month change, this reports the selected date only when its cell is marked as having
	 * a meeting.
	 */
	public void refresh(){
		init();
		setLeftYearMonthDay(currYear, currMonth);
		drawMonth(currYear, currMonth);
		// The tag is compared with the same "1" literal drawMonth stored, which is why this
		// identity test matches.
		if(selectTextView !=null && selectTextView.getTag(R.id.tag_custom_calendar_day_are_there_meeting) == "1" && mHandler != null){
			Bundle b = new Bundle();
			String tmpcurrMonth = ((selectMonth + 1 < 10) ? ("0" + (selectMonth + 1)) : (selectMonth + 1) + "");
			String dayStr = (selectDay < 10) ? ("0" + selectDay) : (selectDay + "");
			b.putString("date", selectYear + "-" + tmpcurrMonth + "-" + dayStr);
			Message msg = new Message();
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
