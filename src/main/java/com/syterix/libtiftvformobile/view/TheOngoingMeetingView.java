/*
 * Shows one schedule row for the course hour currently in progress, or a message that no
 * conference is ongoing when it is given none. The two-argument constructor inflates the item
 * layout into itself, looks up its views, wires a click handler on the row and then fills the
 * views once through setData. A click on a row that has data stores that course hour in the static
 * InitLibraryTif.selectCourseHour before calling TopMenuView.openMeetingContentPage.
 */
package com.syterix.libtiftvformobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.CourseHour;

import java.text.SimpleDateFormat;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class TheOngoingMeetingView extends LinearLayout{
	private Context mContext = null;
	private CourseHour mData = null;
	
	private RelativeLayout meetingScheduleTheOngoingItem = null;
	private TextView theOngoingMeetingTextView = null;
	private RelativeLayout theOngoingMeetingConentRelativeLayout = null;
	private TextView nameTextView = null;
	private TextView timeTextView = null;
	
	// Inflates nothing and leaves every view field null, so setData must never run on an instance
	// built this way.
	public TheOngoingMeetingView(Context _context){
		super(_context);
	}
	
	public TheOngoingMeetingView(Context _context, CourseHour _data){
		super(_context, null);
		mContext = _context;
		mData = _data;
		// Attaching to this LinearLayout makes the inflated views its children, which the
		// findViewById calls below depend on.
		LayoutInflater.from(mContext).inflate(R.layout.meeting_schedule_the_ongoing_item, this, true);
		
		theOngoingMeetingTextView = (TextView)findViewById(R.id.theOngoingMeetingTextView);
		
		meetingScheduleTheOngoingItem = (RelativeLayout)findViewById(R.id.meetingScheduleTheOngoingItem);
		meetingScheduleTheOngoingItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no data the row is still shown, but clicks do nothing.
				if(mData != null){
					InitLibraryTif.selectCourseHour = mData;
					TopMenuView.openMeetingContentPage(null);
				}
			}
		});
		
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		timeTextView = (TextView)findViewById(R.id.timeTextView);
		theOngoingMeetingConentRelativeLayout = (RelativeLayout)findViewById(R.id.theOngoingMeetingConentRelativeLayout); 
		// Runs last because it reads every view field looked up above.
		setData();
	}

	private void setData() {
		if(null != mData){
			theOngoingMeetingTextView.setText(getResources().getString(R.string.the_ongoing) + ":");
			theOngoingMeetingConentRelativeLayout.setVisibility(View.VISIBLE);
			if((mData.courseName != null) && (mData.courseName.length() > 0)){
				nameTextView.setText(mData.courseName);
			}else{
				// Null text clears the name view when the course name is null or empty.
				nameTextView.setText(null);
			}
			
			String timeStr = null;
			// HH:mm gives 24-hour clock time in the device's default time zone; bTime and eTime
			// are formatted as epoch milliseconds, so a 9:00 start and a 10:30 end give "09:00 -
			// 10:30".
			SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
			// If either end is 0 or less, no range is shown at all rather than a single time.
			if((mData.bTime > 0) && (mData.eTime > 0)){
				String beginTime = formatTime.format(mData.bTime);
				String endTime = formatTime.format(mData.eTime);
				if((beginTime != null) && (beginTime.length() > 0) && (endTime != null) && (endTime.length() > 0)){
					timeStr = beginTime + " - " + endTime;
				}
			}
			if((timeStr != null) && (timeStr.length() > 0)){
				timeTextView.setText(timeStr);
			}else{
				timeTextView.setText(null);
			}
		}else{
			theOngoingMeetingConentRelativeLayout.setVisibility(View.GONE);
			theOngoingMeetingTextView.setText(getResources().getString(R.string.there_is_no_ongoing_conference));
		}
	}
}
