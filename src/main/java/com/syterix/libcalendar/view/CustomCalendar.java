/*
 * Builds and drives a month calendar widget: a left panel shows the selected day, year and month
 * with arrows to change month, and a right panel holds a 7×7 grid with a weekday header row and
 * six week rows. The view tree is built once, lazily, by init on the first drawMonth. After that,
 * drawMonth refills the grid for the month held in currYear and currMonth. Arrow taps, horizontal
 * flings and day taps all change currMonth or the selected day, redraw, and report the selected
 * date as YYYY-MM-DD through OnCallBack. setSelectDate is the public entry point that sets the
 * month and the meeting list before the first draw.
 */
package com.syterix.libcalendar.view;

import android.content.Context;
import android.text.TextUtils;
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

import com.syterix.libcalendar.R;
import com.syterix.mydatatif.wfestif.CourseHourList.DateCourseHourList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 自定义日历
 *
 */
public class CustomCalendar extends LinearLayout{
	private static Logger Log = Logger.getLogger(CustomCalendar.class);
	/**
	 * Guards init so the grid and left panel are created only once; later drawMonth calls only
	 * refill existing cells.
	 */
	private boolean isInit = false;//是否已经初始化过
	private GestureDetector mGestureDetector = null;//手势
	/**
	 * currYear and currMonth name the month shown in the grid; month is the zero-based Calendar
	 * index, so 0 is January and 11 is December.
	 */
	public int currYear = Calendar.getInstance().get(Calendar.YEAR);//当前年
	public int currMonth = Calendar.getInstance().get(Calendar.MONTH);//当前月份
	/**
	 * selectYear, selectMonth and selectDay hold the highlighted date; setLeftYearMonthDay copies
	 * currYear and currMonth into them and clamps selectDay to the shown month's length.
	 */
	public int selectYear = Calendar.getInstance().get(Calendar.YEAR);//选择的年
	public int selectMonth = Calendar.getInstance().get(Calendar.MONTH);//选择的月
	public int selectDay = Calendar.getInstance().get(Calendar.DATE);;//当前的日
	private TextView yearTextView = null;//左侧日历显示的年
	private TextView monthTextView = null;//左侧日历显示的月
	private TextView dayTextView = null;//左侧日历显示的日
	/**
	 * Fixed slot that wraps rightLinearLayout, so the slide-in animation on the inner grid plays
	 * inside a container whose size does not change.
	 */
	private LinearLayout rightLinearLayoutParent = null;
	private LinearLayout rightLinearLayout = null;//日历容器(动画容器)
	private boolean isSupportedSlidingMonthScrolling = true;//是否支持滑动月切换
	/**
	 * Cell currently styled as selected; drawMonth points it at the cell of the selected day, and
	 * a day tap moves it to the tapped cell.
	 */
	private TextView selectTextView = null;//选择的日历(textview)组件
	private Animation previousAnim = null;//向右滑入动画(上一个月)
	private Animation nextAnim = null;//向左滑入动画(下一个月)
	private Button createMeetingButton = null;
	private Context context = null;
	/**
	 * Entries whose DateTime (year-month-day) marks days drawn in the meeting style; the list
	 * passed to setSelectDate is stored as given.
	 */
	private ArrayList<DateCourseHourList> uiDateList = null;
	
	private OnCallBack onCallBack = null;//状态改变回调
	
	//状态改变回调定义
	public interface OnCallBack{
		/**
		 * 选择的日期改变后回调
		 * @param day String[YYYY-MM-DD]
		 */
		public void onSelectDate(String day);
	}
	
	/**
	 * 状态改变回调
	 * @param onCallBack
	 */
	public void setOnCallBack(OnCallBack onCallBack){
		this.onCallBack = onCallBack;
	}
	
	/**
	 * The constructors only create the gesture detector; no child views exist until drawMonth runs
	 * init.
	 */
	public CustomCalendar(Context context) {
		super(context);
		this.context = context;
		mGestureDetector = new GestureDetector(context, new LearnGestureListener());
	}

	/**
	 * Both constructors create the gesture detector.
	 */
	public CustomCalendar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mGestureDetector = new GestureDetector(context, new LearnGestureListener());
	}
	
	/**
	 * Creates the left panel and the 7×7 grid of TextViews and wires their click and touch
	 * listeners; later calls do nothing.
	 */
	private void init(){
		if(!isInit){
			Log.info("init");
			isInit = true;
			//主容器
			LinearLayout mainLinearLayout = new LinearLayout(getContext());
			LayoutParams mainLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			mainLinearLayout.setLayoutParams(mainLinearLayoutParams);
			
			//左侧容器(年月日，创建会议按钮)
			LinearLayout leftMainLinearLayout = new LinearLayout(getContext());
			// Weight 1 here against the grid's weight 3 gives the left panel a quarter of the
			// width.
			LayoutParams leftMainLinearLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);//左侧：年月日
			leftMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftMainLinearLayout.setLayoutParams(leftMainLinearLayoutParams);
			leftMainLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			//左侧年月日容器
			LinearLayout leftDateLinearLayout = new LinearLayout(getContext());
			// Date area weight 17 against the meeting area's weight 10 splits the left panel's
			// height 17 to 10.
			LayoutParams leftDateLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 17);//左侧：年月日
			leftDateLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftDateLinearLayout.setLayoutParams(leftDateLinearLayoutParams);
			leftDateLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			//左侧-日
			dayTextView = new TextView(getContext());
			LayoutParams dayTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dayTextView.setLayoutParams(dayTextViewLayoutParams);
			dayTextView.setTextColor(getResources().getColor(R.color.lc_calendar_left_day_text_org));
			dayTextView.setTextSize(DisplayUtil.px2sp(60));
			dayTextView.getPaint().setFakeBoldText(true);//加粗
			dayTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			leftDateLinearLayout.addView(dayTextView);
			//左侧-年
			yearTextView = new TextView(getContext());
			LayoutParams yearTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			yearTextView.setLayoutParams(yearTextViewLayoutParams);
			yearTextView.setTextColor(getResources().getColor(R.color.lc_calendar_left_year_text_org));
			yearTextView.setTextSize(DisplayUtil.px2sp(40));
			dayTextView.getPaint().setFakeBoldText(true);//加粗
			yearTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			leftDateLinearLayout.addView(yearTextView);
			//左侧-加减月层
			LinearLayout gearLinearLayout = new LinearLayout(getContext());
			LayoutParams gearLinearLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			gearLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			gearLinearLayout.setLayoutParams(gearLinearLayoutLayoutParams);
			gearLinearLayout.setGravity(Gravity.CENTER);
			//左侧-减按钮
			final ImageView previousImageView = new ImageView(getContext());
			LayoutParams previousImageViewLayoutParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT,2);
			previousImageView.setLayoutParams(previousImageViewLayoutParams);
			previousImageView.setImageResource(R.drawable.lc_left_arrow_org);
			previousImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					previousMonth();
				}
			});
			gearLinearLayout.addView(previousImageView);
			//左侧-月
			monthTextView = new TextView(getContext());
			LayoutParams monthTextViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT,3);
			monthTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			monthTextView.setLayoutParams(monthTextViewLayoutParams);
			monthTextView.setTextColor(getResources().getColor(R.color.lc_calendar_left_month_text_org));
			monthTextView.setTextSize(DisplayUtil.px2sp(40));
			dayTextView.getPaint().setFakeBoldText(true);//加粗
			gearLinearLayout.addView(monthTextView);
			//左侧+按钮
			final ImageView nextImageView = new ImageView(getContext());
			LayoutParams nextImageViewLayoutParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT,2);
			nextImageView.setLayoutParams(nextImageViewLayoutParams);
			nextImageView.setImageResource(R.drawable.lc_right_arrow_org);
			nextImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					nextMonth();
				}
			});
			gearLinearLayout.addView(nextImageView);
			
			leftDateLinearLayout.addView(gearLinearLayout);
			
			//左侧-创建会议容器
			LinearLayout leftMeetingLinearLayout = new LinearLayout(getContext());
			LayoutParams leftMeetingLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 10);
			leftMeetingLinearLayout.setOrientation(LinearLayout.VERTICAL);
			leftMeetingLinearLayout.setLayoutParams(leftMeetingLinearLayoutParams);
			leftMeetingLinearLayout.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			//左侧-创建会议按钮
			createMeetingButton = new Button(getContext());
			LayoutParams createMeetingButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			createMeetingButton.setLayoutParams(createMeetingButtonLayoutParams);
			createMeetingButton.setBackgroundResource(R.drawable.lc_create_meeting_button_n_org);
			createMeetingButton.setText(R.string.lc_create_meeting);
			createMeetingButton.setTextColor(getResources().getColor(R.color.white));
			createMeetingButton.setTextSize(DisplayUtil.px2sp(40));
			// The button starts hidden, and nothing in this class makes it visible.
			createMeetingButton.setVisibility(View.GONE);//隐藏
			leftMeetingLinearLayout.addView(createMeetingButton);
			
			leftMainLinearLayout.addView(leftDateLinearLayout);
			leftMainLinearLayout.addView(leftMeetingLinearLayout);
			
			rightLinearLayoutParent = new LinearLayout(getContext());//右侧：月日历
			rightLinearLayoutParent.setLayoutParams(new LayoutParams(0,LayoutParams.MATCH_PARENT,3));//右侧:月日历
			
			rightLinearLayout = new LinearLayout(getContext());//右侧：月日历
			rightLinearLayoutParent.addView(rightLinearLayout);
			LayoutParams rightLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);//右侧：月日历
			rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
			rightLinearLayout.setLayoutParams(rightLinearLayoutParams);
			
			//月日历
			int i = 0;
			int j = 0;
			// One header row plus six week rows covers every month; for example, a 31-day month
			// starting on a Saturday puts day 1 in row 1, days 2 to 29 in rows 2 to 5, and 30 and
			// 31 in row 6.
			final int rowCount = 7;
			final int columnCount = 7;
			for(i = 0; i < rowCount; i++){//行
				LinearLayout linearLayout = new LinearLayout(getContext());//右侧：月日历
				LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);//右侧:月日历
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(linearLayoutParams);
				for(j = 0; j < columnCount; j++){//列
					TextView textView = new TextView(getContext());
					LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT,1);
					layoutParams.bottomMargin = 1;
					layoutParams.rightMargin = 1;
					textView.setLayoutParams(layoutParams);
					// Header cells get no click listener, so only day cells respond to taps.
					if(i == 0){//如果是标题
						textView.setTextSize(DisplayUtil.px2sp(25));
						textView.setTextColor(getResources().getColor(R.color.lc_calendar_weeks_text_org));//设置标题字体
					}else{
						textView.setTextColor(getResources().getColor(R.color.lc_calendar_day_text_def_org));//默认字体
						textView.setTextSize(DisplayUtil.px2sp(30));//默认字号
						textView.setOnClickListener(new View.OnClickListener() {//各个日期单击事件
							@Override
							public void onClick(View view) {
								// drawMonth leaves the number tag null on blank and header cells,
								// so tapping them does nothing.
								if(view.getTag(R.id.lc_tag_custom_calendar_day_number) != null){//有数据的
									// The previous selection goes back to the plain or meeting
									// style according to the "0" or "1" tag drawMonth gave it.
									if(selectTextView.getTag(R.id.lc_tag_custom_calendar_day_are_there_meeting)=="0"){//没会议
										selectTextView.setBackgroundResource(0);//重置上一个元素背景色
										selectTextView.setTextColor(getResources().getColor(R.color.lc_calendar_day_text_def_org));//重置上一个元素字体
									}else if(selectTextView.getTag(R.id.lc_tag_custom_calendar_day_are_there_meeting)=="1"){//有会议
										selectTextView.setBackgroundResource(R.drawable.lc_calendar_day_bg_have_meeting_org);//重置上一个元素背景色(有会议)
										selectTextView.setTextColor(getResources().getColor(R.color.lc_calendar_day_have_meeting_text_org));//重置上一个元素字体(有会议)
									}
									TextView textView = (TextView)view;
									textView.setBackgroundResource(R.drawable.lc_calendar_day_bg_select_org);//更改当前元素背景色
									textView.setTextColor(getResources().getColor(R.color.lc_calendar_day_text_select_org));//更改当前元素文字颜色
									selectTextView = textView;
									selectDay = Integer.parseInt((String)view.getTag(R.id.lc_tag_custom_calendar_day_number));
									// Besides refreshing the left panel, this sets selectYear and
									// selectMonth to the displayed month, so the tapped day
									// belongs to it.
									setLeftYearMonthDay(currYear, currMonth);//显示左侧年月日
									if(selectTextView!=null && onCallBack!=null){
										String selectMonthStr = "";
										// Month and day are padded to two digits; for example,
										// month index 2 with day 7 gives "03" and "07".
										int selectMonthInt = currMonth + 1;
										if(selectMonthInt < 10){
											selectMonthStr = "0"+selectMonthInt;
										}else{
											selectMonthStr = selectMonthInt+"";
										}
										
										String selectDayStr = "";
										int selectDayInt = Integer.parseInt((String)view.getTag(R.id.lc_tag_custom_calendar_day_number));
										if(selectDayInt < 10){
											selectDayStr = "0"+selectDayInt;
										}else{
											selectDayStr = selectDayInt+"";
										}
										
										onCallBack.onSelectDate(currYear+"-"+selectMonthStr+"-"+selectDayStr);
									}
								}
							}
						});
					}
					// Every cell, header included, passes its touches to the gesture detector, so
					// a fling anywhere over the grid changes month; a touch the detector does not
					// consume still reaches the cell's own click handling.
					textView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(mGestureDetector.onTouchEvent(event)){
								return true;
							} 
							return false;
						}
					});
					textView.setGravity(Gravity.CENTER);
					linearLayout.addView(textView);
				}
				rightLinearLayout.addView(linearLayout);
			}
			
			mainLinearLayout.addView(leftMainLinearLayout);
			mainLinearLayout.addView(rightLinearLayoutParent);
			addView(mainLinearLayout);
		}
	}
	
	/**
	 * Builds a 7×7 table of strings (weekday names, day numbers, "0" for blanks) by stepping a
	 * Calendar one day at a time, then applies it to the grid. It hides empty edge rows, marks
	 * days that appear in uiDateList, and highlights the selected day.
	 */
	private void drawMonth(int year, int month){
		Log.info("drawMonth");
		init();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives the number of blank
		// cells before day 1 in a header that starts on Sunday; for example, a Wednesday gives
		// 4−1=3 leading blanks.
		int week = calendar.get(Calendar.DAY_OF_WEEK)-1;//week值范围 0-6
		int firstDay = 1;//当月的1号
		int tempMonth = month;//当月
		// Days are walked by adding one calendar day and reading the date and month back.
		// Once the month read back differs from month, every remaining cell is "0".
		Long currentDataTimeMillis = calendar.getTime().getTime();
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		for(int i = 0; i < 7; i++){
			ArrayList<String> week_array = new ArrayList<String>();
			if(i == 0){//如果是标题位
				week_array.add(getResources().getString(R.string.lc_sun));
				week_array.add(getResources().getString(R.string.lc_mon));
				week_array.add(getResources().getString(R.string.lc_tue));
				week_array.add(getResources().getString(R.string.lc_wed));
				week_array.add(getResources().getString(R.string.lc_thu));
				week_array.add(getResources().getString(R.string.lc_fri));
				week_array.add(getResources().getString(R.string.lc_sat));
			}else{
				for(int j = 0; j < 7; j++){
					// This is true only before day 1 has been written. After that, firstDay moves
					// past 1, and when the month rolls over firstDay is 1 again but tempMonth no
					// longer equals month.
					if(j < week && firstDay ==1 && tempMonth == month){//1号之前的空位
						week_array.add("0");
					}else{
						if(tempMonth != month){//当月结束之后的空位
							week_array.add("0");
						}else{//如果是当月
							week_array.add(String.valueOf(firstDay));//日历日期
							
							//重新赋值tempMonth,firstDay
							calendar.add(Calendar.DATE, 1);//下一天
							currentDataTimeMillis = calendar.getTime().getTime();//下一天的毫秒
							firstDay = calendar.get(Calendar.DATE);//日
							tempMonth = calendar.get(Calendar.MONTH);	//月
						}
					}
				}
			}
			data.add(week_array);
		}
		
		for(int i = 0; i < 7; i++){//行
			LinearLayout weekRow = (LinearLayout) rightLinearLayout.getChildAt(i);//周
			ArrayList<String> rArray = data.get(i);
			// A row is hidden only when both its Sunday and Saturday cells are blank, so the
			// header row is never hidden. For example, a 28-day month starting on Sunday fills
			// rows 1 to 4 exactly, and rows 5 and 6 are hidden.
			if(rArray.get(0) == "0" && rArray.get(6) == "0"){//如果第一天和最后一天都是空的则隐藏第一行或者最后一行
				weekRow.setVisibility(View.GONE);
			}else{
				weekRow.setVisibility(View.VISIBLE);
			}
			for(int j = 0; j < 7; j++){//列
				TextView day_textView = (TextView) weekRow.getChildAt(j);//日
				// Each cell is reset to the no-meeting tag and the default style before the
				// meeting and selection styles are applied again, so nothing from the previously
				// drawn month carries over.
				day_textView.setTag(R.id.lc_tag_custom_calendar_day_are_there_meeting, "0");
				if(rArray.get(j)=="0"){//如果当前元素为0
					day_textView.setText(null);
					day_textView.setTag(R.id.lc_tag_custom_calendar_day_number,null);
				}else{
					if(i==0){
						// Header cells show weekday names but keep a null number tag, which keeps
						// them out of the tap and selection logic.
						day_textView.setTag(R.id.lc_tag_custom_calendar_day_number,null);
					}else{
						day_textView.setTag(R.id.lc_tag_custom_calendar_day_number,rArray.get(j));
					}
					day_textView.setText(rArray.get(j));
				}
				//设置默认样式
				day_textView.setBackgroundResource(0);
				day_textView.setTextColor(getResources().getColor(R.color.lc_calendar_day_text_def_org));
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
				Calendar calendar1 = Calendar.getInstance();
				calendar1.set(year, month, selectDay);
				String time= dateFormat.format(calendar1.getTime());//当前年月
				if(uiDateList!=null && uiDateList.size()>0){//有要显示的数据
					if(i>0 && rArray.get(j) != "0"){//如果当前结点不是标题结点以及不是空元素
						for (int k = 0,len = uiDateList.size(); k < len; k++) {//更改元素样式和添加元素属性
							DateCourseHourList dateCourseHourList = uiDateList.get(k);
							// DateTime is split on "-" into year, one-based month and day; the
							// month is shifted to zero-based to compare with the drawn month.
							if(dateCourseHourList!=null && TextUtils.isEmpty(dateCourseHourList.DateTime)==false){
								String dateTime = dateCourseHourList.DateTime;
								if(dateTime!=null && dateTime.length()>0){
									String str[] = dateTime.split("-");
									int syear = Integer.valueOf(str[0]);//年(服务器返回的年)
									int smonth = Integer.valueOf(str[1])-1;//月(服务器返回的月)
									// Converting through Integer drops leading zeros, so a day of
									// "05" matches the cell text "5".
									String sday = Integer.valueOf(str[2]).toString();//日(服务器返回的日)
									if(syear==year && smonth==month && sday.equals(rArray.get(j))){//当服务器返回的数据和循环中该遍历到的年月日数据相等的情况
										day_textView.setBackgroundResource(R.drawable.lc_calendar_day_bg_have_meeting_org);
										day_textView.setTextColor(getResources().getColor(R.color.lc_calendar_day_have_meeting_text_org));
										day_textView.setTag(R.id.lc_tag_custom_calendar_day_are_there_meeting, "1");
										day_textView.setTag(R.id.lc_tag_custom_calendar_day_number,rArray.get(j));//重置此元素number属性
										break;//匹配结果只有一个,找到后即可退出循环
									}
								}
							}
						}
					}
				}
				
				// The selection check runs after the meeting styling, so a selected day that also
				// has a meeting shows the selected style.
				if(selectYear==year&& selectMonth==month && String.valueOf(selectDay).equals(rArray.get(j))){//判断selectTextView
					day_textView.setBackgroundResource(R.drawable.lc_calendar_day_bg_select_org);//更改当前元素背景色
					day_textView.setTextColor(getResources().getColor(R.color.lc_calendar_day_text_select_org));//更改当前元素文字颜色
					day_textView.setTag(R.id.lc_tag_custom_calendar_day_number,rArray.get(j));//重置此元素number属性
					selectTextView = day_textView;
				}
			}
		}
	}
	
	/**
	 *	滑动监听
	 *
	 */
	 class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning false leaves the down event unconsumed by the cell's touch listener, so the
		 * cell's click handling still gets it.
		 */
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			// The threshold is in raw pixels between the fling's start and end x; for example,
			// starting at 500 and ending at 300 gives 200 > 120, which moves to the next month.
			if(isSupportedSlidingMonthScrolling){
				if(arg0.getX() - arg1.getX() > 120){//向左滑动
					nextMonth();
					return true;
				}else if(arg0.getX() - arg1.getX() < -120){//向右滑动
					previousMonth();
				}
			}
			// The fling is reported as handled even when it is too short or month switching by
			// sliding is turned off.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.info("onTouchEvent");
		if(mGestureDetector.onTouchEvent(event)){
			return true;
		}
		return false;
	}
	
	/**
	 * 切换到上一个月
	 */
	private void previousMonth(){
		Log.info("previousMonth");
		// Clearing before setting the animation restarts the slide-in on each switch, even while
		// an earlier one is still running.
		rightLinearLayout.clearAnimation();
		previousAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lc_right_in);
		rightLinearLayout.setAnimation(previousAnim);
		// January (0) wraps to December (11) of the previous year.
		if(currMonth > 0){
			currMonth--;
		}else{
			currMonth = 11;
			currYear--;
		}
		// Must run before drawMonth: it clamps selectDay and moves selectYear and selectMonth to
		// the new month, so the highlight lands in the redrawn grid. For example, a selected 31st
		// becomes the 30th in a 30-day month.
		setLeftYearMonthDay(currYear, currMonth);
		drawMonth(currYear, currMonth);
		// Reports the selection after the switch, now in the new month, using the same zero-padded
		// format as the day tap handler.
		if(onCallBack!=null){
			String selectMonthStr = "";
			int selectMonthInt = selectMonth + 1;
			if(selectMonthInt < 10){
				selectMonthStr = "0"+selectMonthInt;
			}else{
				selectMonthStr = selectMonthInt+"";
			}
			String selectDayStr = "";
			int selectDayInt = selectDay;
			if(selectDayInt < 10){
				selectDayStr = "0"+selectDayInt;
			}else{
				selectDayStr = selectDayInt+"";
			}
			onCallBack.onSelectDate(selectYear+"-"+selectMonthStr+"-"+selectDayStr);
		}
	}
	
	/**
	 * 切换到下一个月
	 */
	private void nextMonth(){
		Log.info("nextMonth");
		rightLinearLayout.clearAnimation();
		nextAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lc_left_in);
		rightLinearLayout.setAnimation(nextAnim);
		// December (11) wraps to January (0) of the next year.
		if(currMonth < 11){
			currMonth++;
		}else{
			currMonth = 0;
			currYear++;
		}
		setLeftYearMonthDay(currYear, currMonth);
		drawMonth(currYear, currMonth);
		if(onCallBack!=null){
			String selectMonthStr = "";
			int selectMonthInt = selectMonth + 1;
			if(selectMonthInt < 10){
				selectMonthStr = "0"+selectMonthInt;
			}else{
				selectMonthStr = selectMonthInt+"";
			}
			String selectDayStr = "";
			int selectDayInt = selectDay;
			if(selectDayInt < 10){
				selectDayStr = "0"+selectDayInt;
			}else{
				selectDayStr = selectDayInt+"";
			}
			onCallBack.onSelectDate(selectYear+"-"+selectMonthStr+"-"+selectDayStr);
		}
	}
	
	/**
	 * 设置左侧的年月日
	 * @param year
	 * @param month
	 */
	private void setLeftYearMonthDay(int year, int month){
		Log.info("setLeftYearMonthDay");
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		// getActualMaximum gives that month's real length: 28 or 29 for February, otherwise 30 or
		// 31.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//当前月的最大日(天数)
		if(selectDay > maxDays){
			selectDay = maxDays;
		}
		selectMonth = currMonth;
		selectYear = currYear;
		dayTextView.setText(String.valueOf(selectDay));
		yearTextView.setText(String.valueOf(selectYear));
		monthTextView.setText(String.valueOf(selectMonth + 1));
	}
	
	/**
	 * 显示当前的日历
	 * @param yyyy_MM_dd
	 * @param liveList
	 */
	public void setSelectDate(String yyyy_MM_dd,ArrayList<DateCourseHourList> liveList){
		Log.info("yyyy_MM_dd="+yyyy_MM_dd);
		if(TextUtils.isEmpty(yyyy_MM_dd)==false){
			String str[] = yyyy_MM_dd.split("-");
			if(str.length==3){
				this.currYear = Integer.valueOf(str[0]);
				this.currMonth = Integer.valueOf(str[1])-1;
				this.selectDay = Integer.valueOf(str[2]);
				this.selectMonth = this.currMonth;
				this.selectYear = this.currYear;
			}
		}
		this.uiDateList = liveList;
		// drawMonth runs first because it calls init, which creates the TextViews that
		// setLeftYearMonthDay writes to.
		drawMonth(this.currYear, this.currMonth);
		setLeftYearMonthDay(this.currYear, this.currMonth);
	}

	/**
	 * Clears the stored meeting list; because the list reference was stored, not copied, this also
	 * empties the list the caller passed to setSelectDate.
	 */
	public void destroy(){
		Log.info("destroy");
		if(uiDateList!=null && uiDateList.size()>0){
			uiDateList.clear();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		Log.info("finalize");
		super.finalize();
		destroy();
	}
}
